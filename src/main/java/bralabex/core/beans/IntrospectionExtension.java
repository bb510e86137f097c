/*
 * Holds a bean class and two untyped slots, extData0 and extData1, for data attached to that
 * class; CachedIntrospectionResultsProxy.getExtension returns one from the fetcher bean.
 */
package bralabex.core.beans;

/**
 *
 * An extension class for a bean, used by {@link CachedIntrospectionResultsProxy}
 *
 */
public class IntrospectionExtension {
    private final Class<?> beanClass;
    private Object extData0;
    private Object extData1;

    public IntrospectionExtension(Class<?> beanClass) {
        this.beanClass = beanClass;
    }

    @Override
    public String toString() {
        // For String this gives "String IntrospectionExtension".
        StringBuilder sb = new StringBuilder(beanClass.getSimpleName())
                .append(" ")
                .append(getClass().getSimpleName());
        return sb.toString();
    }

    public Class<?> getBeanClass() {
        return beanClass;
    }

    public Object getExtData0() {
        return extData0;
    }

    public void setExtData0(Object extData0) {
        this.extData0 = extData0;
    }

    /**
     * returnClass only fixes T; the cast is unchecked, so a wrong type fails with
     * ClassCastException where the caller uses the result.
     */
    public <T> T getExtData0(Class<T> returnClass) {
        @SuppressWarnings("unchecked")
        T result = (T) extData0;
        return result;
    }

    public Object getExtData1() {
        return extData1;
    }

    public void setExtData1(Object extData1) {
        this.extData1 = extData1;
    }

    public <T> T getExtData1(Class<T> returnClass) {
        @SuppressWarnings("unchecked")
        T result = (T) extData1;
        return result;
    }
}
