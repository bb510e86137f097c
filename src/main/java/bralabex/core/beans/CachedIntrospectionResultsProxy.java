/*
 * Gives reflective access to Spring's CachedIntrospectionResults, reaching its forClass,
 * getPropertyDescriptor and getPropertyDescriptors methods and its propertyDescriptorCache field
 * through setAccessible. The Method and Field handles are looked up once and kept in static fields
 * shared by all instances, while each instance from forClass keeps its own map and array of
 * descriptors after first use. On top of these it reads, writes and copies bean properties by
 * name. A static block registers a listener so that after each context refresh the
 * IntrospectionExtensionFetcher bean is looked up for getExtension.
 */
package bralabex.core.beans;

import java.beans.PropertyDescriptor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Map;

import org.springframework.beans.CachedIntrospectionResults;
import org.springframework.context.ApplicationContext;
import org.springframework.util.Assert;

import bralabex.core.context.ContextRefreshEventListener;
import bralabex.core.context.ZSpringApplicationListener;
import bralabex.core.util.WamUtils;
import bralabex.core.util.ZReflectionUtils;

/**
 *
 * Proxy class of {@link org.springframework.beans.CachedIntrospectionResults}
 *
 */
public class CachedIntrospectionResultsProxy {
    private static Method forClassMethod;
    private static Method getPdsMethod;
    private static Method getPdByNameMethod;
    private static Field cacheField;
    /**
     * Null until a context refresh finds an IntrospectionExtensionFetcher bean; a later refresh
     * overwrites it, with null if that context has no such bean.
     */
    private static IntrospectionExtensionFetcher extensionFetcher;
    static {
        ZSpringApplicationListener.addListener(new ContextListener());
    }

    public static class ContextListener implements ContextRefreshEventListener {
        @Override
        public void postContextRefresh(ApplicationContext context) {
            extensionFetcher = ZBeanUtils.findBean(context, IntrospectionExtensionFetcher.class);
        }
    }

    private final Class<?> beanClass;
    private final CachedIntrospectionResults introspectionResults;
    private Map<String, PropertyDescriptor> propertyDescriptorMap;
    private PropertyDescriptor[] propertyDescriptors;

    private CachedIntrospectionResultsProxy(Class<?> clazz, CachedIntrospectionResults introspectionResults) {
        beanClass = clazz;
        this.introspectionResults = introspectionResults;
    }

    public Class<?> getBeanClass() {
        return beanClass;
    }

    /**
     * Any reflection failure, including an exception thrown by Spring inside forClass, is rethrown
     * as UnsupportedOperationException carrying the cause.
     */
    private static CachedIntrospectionResults getIntrospectionResults(Class<?> clazz) {
        try {
            if (forClassMethod == null) {
                Method method = CachedIntrospectionResults.class.getDeclaredMethod("forClass",
                        Class.class);
                method.setAccessible(true);
                forClassMethod = method;
            }
            return (CachedIntrospectionResults) forClassMethod.invoke(null, clazz);
        } catch (Exception e) {
            throw new UnsupportedOperationException("failed to get CachedIntrospectionResults by : " + clazz, e);
        }
    }

    public static CachedIntrospectionResultsProxy forClass(Class<?> clazz) {
        return new CachedIntrospectionResultsProxy(clazz, getIntrospectionResults(clazz));
    }

    /**
     * Throws until a refresh has supplied the fetcher; the fetcher is asked about the class
     * returned by WamUtils.findConcreteClass, not the one passed in.
     */
    public static IntrospectionExtension getExtension(Class<?> beanClass) {
        if (extensionFetcher == null)
            throw new IllegalStateException(IntrospectionExtensionFetcher.class.getName() + " instance is not found from spring context");
        beanClass = WamUtils.findConcreteClass(beanClass);
        return extensionFetcher.fetch(beanClass);
    }

    @Override
    public String toString() {
        // For a proxy of java.lang.String this gives
        // CachedIntrospectionResultsProxy[java.lang.String].
        StringBuilder sb = new StringBuilder(getClass().getSimpleName()).append("[").append(beanClass.getName()).append("]");
        return sb.toString();
    }

    /**
     * Returns Spring's own cache map read from the field, not a copy, so changes made through it
     * reach Spring's cache; it is read once per instance.
     */
    public Map<String, PropertyDescriptor> getPropertyDescriptorMap() {
        try {
            if (propertyDescriptorMap == null) {
                if (cacheField == null) {
                    Field field = CachedIntrospectionResults.class.getDeclaredField("propertyDescriptorCache");
                    field.setAccessible(true);
                    cacheField = field;
                }
                @SuppressWarnings("unchecked")
                Map<String, PropertyDescriptor> map = (Map<String, PropertyDescriptor>) cacheField.get(introspectionResults);
                propertyDescriptorMap = map;
            }
            return propertyDescriptorMap;
        } catch (Exception e) {
            throw new UnsupportedOperationException("failed to get PropertyDescriptors from " + beanClass.getName(), e);
        }
    }

    private static Method ensureGetPdByNameMethod() throws Exception {
        if (getPdByNameMethod == null) {
            Method method = CachedIntrospectionResults.class.getDeclaredMethod(
                    "getPropertyDescriptor", String.class);
            method.setAccessible(true);
            getPdByNameMethod = method;
        }
        return getPdByNameMethod;
    }

    /**
     * Unlike the instance method, this resolves the introspection results on every call and asks
     * Spring's getPropertyDescriptor by name instead of reading the cache map. A missing property
     * gives null, or IllegalArgumentException when onNotFoundThrow is set; reflection failures
     * become UnsupportedOperationException.
     */
    public static PropertyDescriptor getPropertyDescriptor(Class<?> beanClass, String propertyName, boolean onNotFoundThrow) {
        CachedIntrospectionResults introspectionResults = getIntrospectionResults(beanClass);
        try {
            Method method = ensureGetPdByNameMethod();
            PropertyDescriptor result = (PropertyDescriptor) method.invoke(introspectionResults, propertyName);
            if (result != null)
                return result;
        } catch (Exception e) {
            throw new UnsupportedOperationException(
                    "failed to get PropertyDescriptor of " + beanClass.getName() + "." + propertyName,
                    e);
        }
        if (onNotFoundThrow)
            throw new IllegalArgumentException(String.format("could not find property[%s] from [%s]", propertyName, beanClass));
        return null;
    }

    /**
     * The IllegalArgumentException for a missing name is thrown outside the try, so it is not
     * rewrapped as UnsupportedOperationException.
     */
    public PropertyDescriptor getPropertyDescriptor(String propertyName, boolean onNotFoundThrow) {
        try {
            PropertyDescriptor result = getPropertyDescriptorMap().get(propertyName);
            if (result != null)
                return result;
        } catch (Exception e) {
            throw new UnsupportedOperationException(
                    "failed to get PropertyDescriptor of " + beanClass.getName() + "." + propertyName,
                    e);
        }
        if (onNotFoundThrow)
            throw new IllegalArgumentException(String.format("could not find property[%s] from [%s]", propertyName, beanClass));
        return null;
    }

    public PropertyDescriptor[] getPropertyDescriptors(String[] propertyNames) {
        return getPropertyDescriptors(propertyNames, true);
    }

    /**
     * Keeps input order. A null array gives null, and with onNotFoundThrow false an unknown name
     * leaves null at its index, so ["name", "nope"] yields [descriptor of name, null].
     */
    public PropertyDescriptor[] getPropertyDescriptors(String[] propertyNames, boolean onNotFoundThrow) {
        if (propertyNames == null)
            return null;
        PropertyDescriptor[] result = new PropertyDescriptor[propertyNames.length];
        for (int i = 0; i < result.length; i++) {
            result[i] = getPropertyDescriptor(propertyNames[i], onNotFoundThrow);
        }
        return result;
    }

    /**
     * Fetched once per instance, and the same array is returned on every later call.
     */
    public PropertyDescriptor[] getPropertyDescriptors() {
        try {
            if (propertyDescriptors == null) {
                if (getPdsMethod == null) {
                    Method method = CachedIntrospectionResults.class.getDeclaredMethod("getPropertyDescriptors");
                    method.setAccessible(true);
                    getPdsMethod = method;
                }
                propertyDescriptors = (PropertyDescriptor[]) getPdsMethod.invoke(introspectionResults);
            }
            return propertyDescriptors;
        } catch (Exception e) {
            throw new UnsupportedOperationException("failed to get PropertyDescriptors from " + beanClass.getName(), e);
        }
    }

    /**
     * An unknown name throws IllegalArgumentException before any method is invoked on bean.
     */
    public <T> T getPropertyValue(Object bean, String propertyName) {
        PropertyDescriptor pd = getPropertyDescriptor(propertyName, true);
        return ZReflectionUtils.invokeMethod(pd.getReadMethod(), bean);
    }

    public void setPropertyValue(Object bean, String propertyName, Object value) {
        PropertyDescriptor pd = getPropertyDescriptor(propertyName, true);
        ZReflectionUtils.invokeMethod(pd.getWriteMethod(), bean, value);
    }

    /**
     * Walks the descriptors of this proxy's class, not of sourceBean's runtime class, and copies
     * each value to the target property of the same name. A target property that is missing or has
     * no write method is skipped, and with noSetNull a null source value leaves the target's
     * current value in place. Target descriptors come from a new proxy for targetBean's runtime
     * class.
     */
    public void copyPropertyValues(Object sourceBean, Object targetBean, boolean noSetNull) {
        Assert.notNull(targetBean, "[targetObject] is required");
        CachedIntrospectionResultsProxy targetProxy = forClass(targetBean.getClass());
        Map<String, PropertyDescriptor> targetPdMap = targetProxy.getPropertyDescriptorMap();
        for (PropertyDescriptor pd : getPropertyDescriptors()) {
            PropertyDescriptor targetPd = targetPdMap.get(pd.getName());
            if (targetPd == null)
                continue;
            if (targetPd.getWriteMethod() == null)
                continue;
            Object value = ZReflectionUtils.getPropertyValue(sourceBean, pd);
            if (value == null && noSetNull)
                continue;
            ZReflectionUtils.setPropertyValue(targetBean, targetPd, value);
        }
    }
}
