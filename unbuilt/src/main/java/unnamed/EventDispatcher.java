/*
 * Tracks handlers and pending requests for an EventHost and leaves ordering and current-handler
 * state to a HandlerChain. register adds a handler only once, puts it at the front of the chain's
 * queue and binds it to this dispatcher; a handler already bound to a scheduler only causes a
 * warning. Each enqueue method passes a request to the chain only the first time it enters
 * pending.
 */
package unnamed;

import java.util.LinkedHashSet;

public final class EventDispatcher {
   public final EventHost host;
   public final HandlerChain handlerChain;
   public final LinkedHashSet handlers;
   public final LinkedHashSet pending;

   public EventDispatcher(EventHost host) {
      this.host = host;
      this.handlerChain = new HandlerChain();
      new LinkedHashSet();
      this.handlers = new LinkedHashSet();
      this.pending = new LinkedHashSet();
   }

   public static void register(EventDispatcher dispatcher, BaseNode handler) {
      handler.getClass();
      if (dispatcher.handlers.add(handler)) {
         HandlerChain chain = dispatcher.handlerChain;
         if (handler.scheduler == null) {
            chain.queue.addFirst(handler);
            handler.scheduler = dispatcher;
            chain.refresh();
            return;
         }

         ErrorReporter.warn("Handler '", handler, "' is already registered with a dispatcher");
      }
   }

   public final void enqueue(DispatchEvent request) {
      if (this.pending.add(request)) {
         this.handlerChain.add(this, request, -1);
      }
   }

   public final void enqueueWithPriority(PriorityEvent request, int priority) {
      // Only priorities 0 and 1 are accepted; any other value goes to ErrorReporter.fail and the
      // request is not queued.
      if (priority != 1 && priority != 0) {
         ErrorReporter.fail(Messages.withValue(priority, "Unsupported priority value: "));
         return;
      }

      if (this.pending.add(request)) {
         this.handlerChain.add(this, request, priority);
      }
   }

   public final void beginDispatch(DispatchEvent request, Task task) {
      HandlerChain chain = this.handlerChain;
      // Proceeds only while the chain's state is 0 and then sets it to -1, so repeated calls do
      // nothing until the state returns to 0.
      if (chain.state == 0) {
         BaseNode handler = chain.findHandler(-1);
         chain.current = handler;
         chain.state = -1;
         chain.event = request;
         if (task != null) {
            if (handler != null) {
               handler.handleEvent(task);
            }

            chain.host.post(null, new TaskMessage(task));
         }
      }
   }
}
