/*
 * Callback invoked with the Spring application context after it refreshes.
 */
package bralabex.core.context;

import org.springframework.context.ApplicationContext;

public interface ContextRefreshEventListener {

    void postContextRefresh(ApplicationContext applicationContext);

}
