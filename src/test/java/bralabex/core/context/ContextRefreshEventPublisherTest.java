/*
 * Checks that a listener added before refresh is called with the refreshed context. The publisher
 * keeps that context, and a listener added afterwards is called at once with it.
 */
package bralabex.core.context;

import static org.junit.jupiter.api.Assertions.assertSame;

import java.util.concurrent.atomic.AtomicReference;

import org.junit.jupiter.api.Test;
import org.springframework.context.ApplicationContext;
import org.springframework.context.annotation.AnnotationConfigApplicationContext;

class ContextRefreshEventPublisherTest {

    @Test
    void listenersAreCalledOnRefreshAndTheContextIsKept() {
        AtomicReference<ApplicationContext> called = new AtomicReference<>();
        // Added before any context exists; this listener is only called later, on refresh.
        ContextRefreshEventPublisher.addListener(called::set);
        // The publisher class itself serves as the only component, so refreshing the context fires
        // it.
        AnnotationConfigApplicationContext context = new AnnotationConfigApplicationContext(ContextRefreshEventPublisher.class);
        assertSame(context, called.get());
        assertSame(context, ContextRefreshEventPublisher.getLastRefreshedContext());
        AtomicReference<ApplicationContext> late = new AtomicReference<>();
        // Added after refresh, this listener is called immediately with the last refreshed
        // context.
        ContextRefreshEventPublisher.addListener(late::set);
        assertSame(context, late.get());
    }
}
