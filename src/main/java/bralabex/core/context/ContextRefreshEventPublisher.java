package bralabex.core.context;

import java.util.ArrayList;
import java.util.List;

import org.springframework.context.ApplicationContext;
import org.springframework.context.ApplicationListener;
import org.springframework.context.event.ContextRefreshedEvent;
import org.springframework.util.Assert;

/**
 * Provides a single entry point for context-refresh-aware tasks
 */
public final class ContextRefreshEventPublisher implements ApplicationListener<ContextRefreshedEvent> {
	
	private static ApplicationContext lastRefreshedContext;
	
	private static List<ContextRefreshEventListener> listeners = new ArrayList<ContextRefreshEventListener>();
	
	public static void addListener(ContextRefreshEventListener listener) {
		Assert.notNull(listener);
		listeners.add(listener);
		// A listener added after a refresh is called at once with the last context.
		if (lastRefreshedContext != null) {
			listener.postContextRefresh(lastRefreshedContext);
		}
	}
	
	/**
	 * Throws until the first refresh event has arrived.
	 */
	public static ApplicationContext getLastRefreshedContext() {
		if (lastRefreshedContext == null) {
			throw new IllegalStateException("no context");
		}
		return lastRefreshedContext;
	}
	
	@Override
	public void onApplicationEvent(ContextRefreshedEvent event) {
		Assert.notNull(event);
		ApplicationContext context = event.getApplicationContext();
		
		// Set before notifying so listeners can call getLastRefreshedContext.
		lastRefreshedContext = context;
		
		// Iterates a copy, so a listener may register others during the callback; addListener calls
		// those at once, and this loop does not.
		for (Object listener : listeners.toArray()) {
			((ContextRefreshEventListener) listener).postContextRefresh(context);
		}
	}

}
