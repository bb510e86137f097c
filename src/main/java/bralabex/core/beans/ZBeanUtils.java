/*
 * Wraps Spring bean and definition lookups so that an absent bean yields null while an ambiguous
 * match still throws; other failures propagate unchanged.
 */
package bralabex.core.beans;

import org.springframework.beans.factory.BeanFactory;
import org.springframework.beans.factory.NoSuchBeanDefinitionException;
import org.springframework.beans.factory.NoUniqueBeanDefinitionException;
import org.springframework.beans.factory.config.BeanDefinition;
import org.springframework.beans.factory.support.BeanDefinitionRegistry;

/**
 *
 * Utilities for spring bean manipulation
 *
 */
public final class ZBeanUtils {

    private ZBeanUtils() {}

    public static <T> T findBean(BeanFactory factory, Class<T> requiredType) {
        try {
            return factory.getBean(requiredType);
        } catch (NoUniqueBeanDefinitionException e) {
            throw e;
        } catch (NoSuchBeanDefinitionException e) {
            return null;
        }
    }

    /**
     * A bean found under name but of another type is not caught here, so Spring's type mismatch
     * exception reaches the caller.
     */
    public static <T> T findBean(BeanFactory factory, String name, Class<T> requiredType) {
        try {
            return factory.getBean(name, requiredType);
        } catch (NoUniqueBeanDefinitionException e) {
            throw e;
        } catch (NoSuchBeanDefinitionException e) {
            return null;
        }
    }

    public static Object findBean(BeanFactory factory, String name) {
        try {
            return factory.getBean(name);
        } catch (NoUniqueBeanDefinitionException e) {
            throw e;
        } catch (NoSuchBeanDefinitionException e) {
            return null;
        }
    }

    /**
     * Null means the registry has no definition under that name.
     */
    public static BeanDefinition findBeanDefinition(BeanDefinitionRegistry registry, String name) {
        try {
            return registry.getBeanDefinition(name);
        } catch (NoUniqueBeanDefinitionException e) {
            throw e;
        } catch (NoSuchBeanDefinitionException e) {
            return null;
        }
    }
}
