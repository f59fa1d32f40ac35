/*
 * Implements Predicate by forwarding each of its four methods to delegate with the same arguments
 * and returning the delegate's result unchanged.
 */
package unnamed;

import java.util.Map;

public final class ForwardingProvider implements Predicate {
   /**
    * No method checks this for null before calling it.
    */
   public final ProviderDelegate delegate;
   public final ExtrasHolder extras;

   public ForwardingProvider(ProviderDelegate delegate, ExtrasHolder extras) {
      this.delegate = delegate;
      this.extras = extras;
   }

   @Override
   public final ProfileStore createBinding(String kind, Callback0 cb) {
      return this.delegate.createBinding(kind, cb);
   }

   @Override
   public final boolean containsKey(Object value) {
      return this.delegate.containsKey(value);
   }

   @Override
   public final Map getMap() {
      return this.delegate.getMap();
   }

   @Override
   public final Object getValue(String key) {
      return this.delegate.getValue(key);
   }
}
