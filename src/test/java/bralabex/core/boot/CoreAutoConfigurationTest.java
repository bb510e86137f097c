/*
 * Starts real Spring Boot applications with auto-configuration. A bare app gets the core beans
 * (NumberConverter, a ForkJoinPool and a single ZSpringApplicationListener) from
 * CoreAutoConfiguration, and the listener records the started context. An app that declares its
 * own NumberConverter keeps it as the only one.
 */
package bralabex.core.boot;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertSame;

import java.util.concurrent.ForkJoinPool;

import org.junit.jupiter.api.Test;
import org.springframework.boot.SpringApplication;
import org.springframework.boot.SpringBootConfiguration;
import org.springframework.boot.autoconfigure.EnableAutoConfiguration;
import org.springframework.context.ConfigurableApplicationContext;
import org.springframework.context.annotation.Bean;

import bralabex.core.context.ZSpringApplicationListener;
import bralabex.core.util.NumberConverter;

class CoreAutoConfigurationTest {

    /**
     * Declares no beans, so every bean checked below must come from auto-configuration.
     */
    @SpringBootConfiguration
    @EnableAutoConfiguration
    static class BareApp {
    }

    @SpringBootConfiguration
    @EnableAutoConfiguration
    static class AppWithOwnConverter {
        /**
         * Shared instance, so the test can check that the context returns this very object.
         */
        static final NumberConverter OWN = new NumberConverter();

        @Bean
        NumberConverter myNumberConverter() {
            return OWN;
        }
    }

    // Contexts stay open: the refresh publishers remember the last context for later listeners.
    @Test
    void bareBootAppGetsTheCoreBeansFromSpringFactories() {
        ConfigurableApplicationContext context = SpringApplication.run(BareApp.class);
        assertNotNull(context.getBean(NumberConverter.class));
        assertNotNull(context.getBean(ForkJoinPool.class));
        // Exactly one listener, so the auto-configuration does not add a second publisher.
        assertEquals(1, context.getBeansOfType(ZSpringApplicationListener.class).size());
        assertSame(context, ZSpringApplicationListener.getLastApplicationContext());
    }

    @Test
    void appsOwnNumberConverterIsKept() {
        ConfigurableApplicationContext context = SpringApplication.run(AppWithOwnConverter.class);
        // One NumberConverter means the default one stood back when the app defined its own.
        assertEquals(1, context.getBeansOfType(NumberConverter.class).size());
        assertSame(AppWithOwnConverter.OWN, context.getBean(NumberConverter.class));
    }
}
