/*
 * Tests ZSpringApplicationListener's static listener list and last-context record. A listener
 * added before refresh is called on refresh, and one added after is called at once with the last
 * context. A listener bean is called only once per context, even with two publisher beans and a
 * refresh event published by hand.
 */
package bralabex.core.context;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.springframework.context.ApplicationContext;
import org.springframework.context.annotation.AnnotationConfigApplicationContext;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.event.ContextRefreshedEvent;

class ZSpringApplicationListenerTest {

    /**
     * Keeps every context it receives, in order, so the list size reveals duplicate calls.
     */
    static class Recorder implements ContextRefreshEventListener {
        final List<ApplicationContext> calls = new ArrayList<>();

        @Override
        public void postContextRefresh(ApplicationContext applicationContext) {
            calls.add(applicationContext);
        }
    }

    /**
     * A second publisher bean and a listener bean, to show the bean is not called twice.
     */
    @Configuration
    static class TwoPublishersAndAListenerBean {
        @Bean
        ZSpringApplicationListener secondPublisher() {
            return new ZSpringApplicationListener();
        }

        @Bean
        Recorder recorder() {
            return new Recorder();
        }
    }

    @Test
    void listenerAddedBeforeRefreshIsCalledWithTheContext() {
        Recorder recorder = new Recorder();
        ZSpringApplicationListener.addListener(recorder);
        AnnotationConfigApplicationContext context = new AnnotationConfigApplicationContext(ZSpringApplicationListener.class);
        // The list is checked at its last entry because the listener list is static. If an earlier
        // test left a last context, this recorder is called with it on addListener, then again on
        // refresh.
        assertSame(context, recorder.calls.get(recorder.calls.size() - 1));
    }

    @Test
    void listenerBeanIsCalledOnceEvenWithTwoPublishersAndARepeatedEvent() {
        AnnotationConfigApplicationContext context = new AnnotationConfigApplicationContext(
                ZSpringApplicationListener.class, TwoPublishersAndAListenerBean.class);
        // A second ContextRefreshedEvent for the same context, beyond the one refresh published.
        context.publishEvent(new ContextRefreshedEvent(context));
        Recorder recorder = context.getBean(Recorder.class);
        // One call despite two publishers and a repeated event, so each context reaches the
        // listener bean only once.
        assertEquals(1, recorder.calls.size());
        assertSame(context, recorder.calls.get(0));
    }

    @Test
    void listenerAddedAfterRefreshIsCalledAtOnceWithTheLastContext() {
        AnnotationConfigApplicationContext context = new AnnotationConfigApplicationContext(ZSpringApplicationListener.class);
        Recorder recorder = new Recorder();
        ZSpringApplicationListener.addListener(recorder);
        // Called inside addListener itself, with no new refresh.
        assertEquals(1, recorder.calls.size());
        assertSame(context, recorder.calls.get(0));
        assertSame(context, ZSpringApplicationListener.getLastApplicationContext());
    }
}
