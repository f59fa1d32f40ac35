/*
 * Abstract node that is attached to an EventDispatcher through m_scheduler; detach and setActive
 * keep that dispatcher's handler chain consistent and flush it after each change. Subclasses must
 * implement requestUpdate, while end, serializeInternalState and onRemoved are empty hooks by
 * default.
 */
package unnamed;

public abstract class BaseNode
{
	public ViewUtils tag;
	public boolean m_isActive;
	public EventDispatcher m_scheduler;

	public void end(Task event)
	{
	}

	public abstract void requestUpdate();

	public void serializeInternalState(Task serializer)
	{
	}

	public void onRemoved()
	{
	}

	public final void detach()
	{
		EventDispatcher currentScheduler = m_scheduler;

		// Cleanup runs only when the dispatcher actually held this node, so calling detach twice
		// or on an unattached node does nothing.
		if (currentScheduler != null && currentScheduler.handlers.remove(this))
		{
			ChainState handlerChain = currentScheduler.handlerChain;
			if (this.equals(handlerChain.current))
			{
				int depth = handlerChain.depth;
				// A depth of -1 for the current handler is the only case where onRemoved is called
				// before the chain is reset.
				if (depth == -1)
				{
					onRemoved();
				}
				handlerChain.current = null;
				handlerChain.depth = 0;
				handlerChain.last = null;
			}
			handlerChain.queueA.remove(this);
			handlerChain.queueB.remove(this);
			m_scheduler = null;
			handlerChain.flush();
		}
	}

	public final void setActive(boolean isActive)
	{
		// Setting the same value again does nothing, and the flush happens only while attached.
		if (m_isActive != isActive)
		{
			m_isActive = isActive;
			EventDispatcher scheduler = m_scheduler;
			if (scheduler != null)
			{
				scheduler.handlerChain.flush();
			}
		}
	}

}
