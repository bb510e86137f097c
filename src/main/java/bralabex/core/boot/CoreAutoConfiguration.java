/*
 * Registers default NumberConverter and ForkJoinPoolFactoryBean beans, each created only when the
 * context holds no bean of that type, and imports the context-refresh listener so its callbacks
 * run.
 */
package bralabex.core.boot;

import org.springframework.boot.autoconfigure.condition.ConditionalOnMissingBean;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.annotation.Import;
import org.springframework.scheduling.concurrent.ForkJoinPoolFactoryBean;

import bralabex.core.context.ZSpringApplicationListener;
import bralabex.core.util.NumberConverter;

@Import({ ZSpringApplicationListener.class })
@Configuration
public class CoreAutoConfiguration  {

    // With no attributes the condition matches on the method's return type, so an
    // application-defined bean of that type replaces this default.
    @ConditionalOnMissingBean
    @Bean
    public NumberConverter numberConverter() {
        return new NumberConverter();
    }

    @ConditionalOnMissingBean
    @Bean
    public ForkJoinPoolFactoryBean forkJoinPool() {
        return new ForkJoinPoolFactoryBean();
    }

    // Skipped when the listener is already defined, e.g. through the @Import above.
    @ConditionalOnMissingBean
    @Bean
    public ZSpringApplicationListener contextRefreshEventPublisher() {
        return new ZSpringApplicationListener();
    }


}
