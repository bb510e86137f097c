/*
 * Base for Spring registry post-processors that add default bean definitions only when the
 * application has not defined its own. Spring passes the registry to
 * postProcessBeanDefinitionRegistry, which stores it, also stores it as the factory when it is a
 * ConfigurableListableBeanFactory, and then calls the empty addDefaultBeanDefs hook that
 * subclasses override. Inside that hook, addBeanDefIfLocalAbsent runs containsLocalBeanDefFor
 * before doAddBeanDef registers a GenericBeanDefinition, and registerAlias adds extra names. The
 * registry field is null until that callback runs, so these helpers work only from it or later.
 */
package bralabex.core.beans;

import java.util.Properties;

import org.springframework.beans.BeansException;
import org.springframework.beans.factory.BeanFactory;
import org.springframework.beans.factory.FactoryBean;
import org.springframework.beans.factory.annotation.AnnotatedBeanDefinition;
import org.springframework.beans.factory.config.BeanDefinition;
import org.springframework.beans.factory.config.ConfigurableListableBeanFactory;
import org.springframework.beans.factory.support.BeanDefinitionRegistry;
import org.springframework.beans.factory.support.BeanDefinitionRegistryPostProcessor;
import org.springframework.beans.factory.support.GenericBeanDefinition;
import org.springframework.context.ApplicationContext;
import org.springframework.context.ApplicationContextAware;

import bralabex.core.util.ZCollectionUtils;
import bralabex.core.util.ZReflectionUtils;
import bralabex.core.util.ZStringUtils;

/**
 *
 * Base {@link org.springframework.beans.factory.support.BeanDefinitionRegistryPostProcessor}
 *
 */
public abstract class BaseBeanDefinitionRegistryPostProcessor
        implements
        BeanDefinitionRegistryPostProcessor,
        ApplicationContextAware {
    protected BeanDefinitionRegistry registry;
    /**
     * Set from the registry only when the registry is also a factory, then replaced by the factory
     * given to postProcessBeanFactory; findBeanNameFor starts its search here.
     */
    protected ConfigurableListableBeanFactory factory;
    protected ApplicationContext context;

    public BaseBeanDefinitionRegistryPostProcessor() {}

    @Override
    public void setApplicationContext(ApplicationContext applicationContext)
            throws BeansException {
        context = applicationContext;
    }

    protected void registerAlias(Class<?> beanType, String... aliases) {
        registerAlias(ZStringUtils.uncapitalizeSimpleName(beanType), aliases);
    }

    /**
     * Does nothing when beanName has no definition in this registry; an alias already in use as a
     * bean name or alias is skipped, so this method never rebinds an existing name and a clash
     * does not throw.
     */
    protected void registerAlias(String beanName, String... aliases) {
        if (!registry.containsBeanDefinition(beanName))
            return;
        for (String a : aliases) {
            if (registry.isBeanNameInUse(a))
                continue;
            if (registry.isAlias(a))
                continue;
            registry.registerAlias(beanName, a);
        }
    }

    @Override
    public void postProcessBeanDefinitionRegistry(BeanDefinitionRegistry registry)
            throws BeansException {
        this.registry = registry;
        if (registry instanceof ConfigurableListableBeanFactory)
            factory = (ConfigurableListableBeanFactory) registry;
        addDefaultBeanDefs();
    }

    /**
     * Returns the first name whose bean type matches beanClass, counting non-singletons but
     * without eager init; with andParents it climbs parent factories until one matches. Any
     * exception, including the one getParentFactory throws for a parent of another type, gives
     * null.
     */
    protected String findBeanNameFor(Class<?> beanClass, boolean andParents) {
        String[] names = null;
        try {
            ConfigurableListableBeanFactory f = factory;
            while (f != null) {
                names = f.getBeanNamesForType(beanClass, true, false);
                if (ZCollectionUtils.notEmpty(names) || !andParents)
                    break;
                f = getParentFactory(f);
            }
            if (ZCollectionUtils.notEmpty(names))
                return names[0];
            return null;
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * A null parent ends the loop in findBeanNameFor; a parent that is not a
     * ConfigurableListableBeanFactory throws rather than being skipped.
     */
    private static ConfigurableListableBeanFactory getParentFactory(ConfigurableListableBeanFactory factory) {
        if (factory == null)
            return null;
        BeanFactory parentFactory = factory.getParentBeanFactory();
        if (parentFactory != null && !(parentFactory instanceof ConfigurableListableBeanFactory)) {
            throw new IllegalStateException("parenFactory is : "
                    + parentFactory.getClass().getName()
                    + ", can not convert to : "
                    + ConfigurableListableBeanFactory.class.getName());
        }
        return (ConfigurableListableBeanFactory) parentFactory;
    }

    protected void addDefaultBeanDefs() {}

    /**
     * The JVM's system properties, so that -DexternalProperties=... names the external files.
     */
    protected Properties getConstants() {
        return System.getProperties();
    }

    protected GenericBeanDefinition addBeanDefIfLocalAbsent(Class<?> beanClass) {
        return addBeanDefIfLocalAbsent(beanClass, beanClass);
    }

    protected GenericBeanDefinition addBeanDefIfLocalAbsent(Class<?> superClass, Class<?> implBeanClass) {
        return addBeanDefIfLocalAbsent(
                ZStringUtils.uncapitalizeSimpleName(superClass),
                superClass,
                implBeanClass);
    }

    /**
     * Returns null when a matching definition already exists locally; otherwise it returns the new
     * definition so the caller can configure it further. The check uses superClass, while the new
     * definition gets implBeanClass.
     */
    protected GenericBeanDefinition addBeanDefIfLocalAbsent(String beanName, Class<?> superClass, Class<?> implBeanClass) {
        if (containsLocalBeanDefFor(superClass))
            return null;
        return doAddBeanDef(beanName, implBeanClass);
    }

    /**
     * True if this registry already holds a definition for superClass, checked in turn by the
     * generated name, by the derived name and then by type, without consulting parent factories.
     */
    protected boolean containsLocalBeanDefFor(Class<?> superClass) {
        //check for a generated bean name
        if (!superClass.isInterface() && registry.containsBeanDefinition(superClass.getName() + "#0"))
            return true;

        String beanName = ZStringUtils.uncapitalizeSimpleName(superClass);
        //check for name
        if (registry.containsBeanDefinition(beanName)) {
            BeanDefinition def = registry.getBeanDefinition(beanName);
            if (def != null) {
                //dig out bean class
                if (def instanceof GenericBeanDefinition) {
                    Class<?> beanClass = null;
                    try {
                        // Spring throws here when the definition holds only a class name that has
                        // not been resolved yet, hence the empty catch and the fallback that loads
                        // the class through this class's loader.
                        beanClass = ((GenericBeanDefinition) def).getBeanClass();
                    } catch (Exception e) {}
                    if (beanClass == null) {
                        String className = ((GenericBeanDefinition) def).getBeanClassName();
                        try {
                            beanClass = ZReflectionUtils.resolveClassName(className, getClass().getClassLoader());
                        } catch (Exception e) {}
                        if (beanClass == null)
                            throw new IllegalStateException("failed to load class : " + className);
                    }
                    // A bean with that name counts only if its class is superClass or a subtype of
                    // it, or a FactoryBean (such as the conversionService added here), whose product
                    // type is not known before it is created.
                    return superClass.isAssignableFrom(beanClass) || FactoryBean.class.isAssignableFrom(beanClass);
                } else if (def instanceof AnnotatedBeanDefinition) {
                    // A factory-method definition matches only when its declared return type name
                    // equals superClass's name exactly; a subtype return type falls through to the
                    // exception below.
                    AnnotatedBeanDefinition annoDef = (AnnotatedBeanDefinition) def;
                    if (superClass.getName().equals(
                            annoDef.getFactoryMethodMetadata().getReturnTypeName()))
                        return true;
                }
                // Reached when the name is held by a definition type not handled above, or by an
                // annotated definition with another return type, so such a holder is reported
                // rather than read as absent or present.
                throw new UnsupportedOperationException("unsupported bean definition: " + def);
            }
        }

        //check by type in the local factory only
        if (findBeanNameFor(superClass, false) != null)
            return true;

        return false;
    }

    protected GenericBeanDefinition doAddBeanDef(Class<?> superClass, Class<?> implBeanClass) {
        String name = ZStringUtils.uncapitalizeSimpleName(superClass);
        return doAddBeanDef(name, implBeanClass);
    }

    /**
     * implBeanClass may be a Class or any object whose toString gives a class name, such as a
     * String, which Spring resolves later.
     */
    protected GenericBeanDefinition doAddBeanDef(String beanName, Object implBeanClass) {
        GenericBeanDefinition result = new GenericBeanDefinition();
        if (implBeanClass instanceof Class)
            result.setBeanClass((Class<?>) implBeanClass);
        else
            result.setBeanClassName(implBeanClass.toString());
        registry.registerBeanDefinition(beanName, result);
        return result;
    }

    /**
     * The factory passed here replaces any earlier one, so findBeanNameFor can search even when
     * the registry was not a ConfigurableListableBeanFactory.
     */
    @Override
    public void postProcessBeanFactory(ConfigurableListableBeanFactory beanFactory) throws BeansException {
        factory = beanFactory;
    }
}
