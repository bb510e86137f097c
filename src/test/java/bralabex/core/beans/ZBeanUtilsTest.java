/*
 * Tests ZBeanUtils.findBean against a context holding one String bean and two Integer beans. A
 * lookup by type or by name returns the bean, and an absent bean gives null rather than an
 * exception. Two candidates of one type still throw.
 */
package bralabex.core.beans;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.NoUniqueBeanDefinitionException;
import org.springframework.context.annotation.AnnotationConfigApplicationContext;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

class ZBeanUtilsTest {

    /**
     * Two Integer beans make a lookup by type ambiguous, while a lookup by name still finds one of
     * them.
     */
    @Configuration
    static class App {
        @Bean
        String greeting() {
            return "hello";
        }

        @Bean
        Integer one() {
            return 1;
        }

        @Bean
        Integer two() {
            return 2;
        }
    }

    @Test
    void findsABeanOrNullAndRefusesTwoCandidates() {
        AnnotationConfigApplicationContext context = new AnnotationConfigApplicationContext(App.class);
        assertEquals("hello", ZBeanUtils.findBean(context, String.class));
        assertEquals(Integer.valueOf(2), ZBeanUtils.findBean(context, "two", Integer.class));
        // No Long bean exists, so the result is null, not NoSuchBeanDefinitionException.
        assertNull(ZBeanUtils.findBean(context, Long.class));
        assertNull(ZBeanUtils.findBean(context, "three"));
        // Ambiguity is not turned into null: Spring's NoUniqueBeanDefinitionException comes
        // through unchanged.
        assertThrows(NoUniqueBeanDefinitionException.class, () -> ZBeanUtils.findBean(context, Integer.class));
    }
}
