/*
 * Passes Spring context-refresh events on to ContextRefreshEventListener callbacks. Listeners
 * registered through the static addListener run first, in registration order, and then context
 * beans of that type that are not already registered. A listener added after a refresh is called
 * at once with the last refreshed context. The registry and the last context are static, so all
 * instances share them, and one lock serialises registration against dispatch.
 */
package bralabex.core.context;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import org.springframework.context.ApplicationContext;
import org.springframework.context.ApplicationListener;
import org.springframework.context.event.ContextRefreshedEvent;

public final class ZSpringApplicationListener implements ApplicationListener<ContextRefreshedEvent> {

    private static final LinkedHashSet<ContextRefreshEventListener> builtinListeners = new LinkedHashSet<>();

    private static ApplicationContext lastApplicationContext;

    /**
     * Reentrant, so a callback running inside onApplicationEvent can call addListener on the same
     * thread without deadlocking.
     */
    private static final Lock lockObj = new ReentrantLock();

    /**
     * Null until the first refresh event arrives.
     */
    public static ApplicationContext getLastApplicationContext() {
        return lastApplicationContext;
    }

    /**
     * A listener already in the set is not added twice, yet it is still called here again if a
     * context exists.
     */
    public static void addListener(ContextRefreshEventListener listener) {
        if (listener == null) {
            return;
        }
        lockObj.lock();
        try {
            builtinListeners.add(listener);
            if (lastApplicationContext != null) { // 如果监听器延迟初始化，则立即执行onContextRefresh回调
                listener.postContextRefresh(lastApplicationContext);
            }
        }
        finally {
            lockObj.unlock();
        }
    }

    @Override
    public void onApplicationEvent(ContextRefreshedEvent event) {
        ApplicationContext applicationContext = event.getApplicationContext();
        // A repeated event for the identical context object returns here; an event from another
        // context replaces it and runs the callbacks again.
        if (lastApplicationContext == applicationContext) {
            return;
        }
        lockObj.lock();
        try {
            lastApplicationContext = applicationContext;
            // Iterates a copy: a listener that adds another during its callback calls it in addListener.
            for (ContextRefreshEventListener contextRefreshEventListener : new ArrayList<>(builtinListeners)) {
                contextRefreshEventListener.postContextRefresh(applicationContext);
            }

            Map<String, ContextRefreshEventListener> listeners = applicationContext
                    .getBeansOfType(ContextRefreshEventListener.class);
            // 因build-in已先回调过，所以过滤掉已执行的
            for (ContextRefreshEventListener contextRefreshEventListener : listeners.values()) {
                if (!builtinListeners.contains(contextRefreshEventListener)) {
                    contextRefreshEventListener.postContextRefresh(applicationContext);
                }
            }
        }
        finally {
            lockObj.unlock();
        }
    }

}
