package bralabex.core.beans;

/**
 *
 * Spring bean to fetch {@link IntrospectionExtension} instance for a bean class
 *
 */
public interface IntrospectionExtensionFetcher {

    /**
     * Called with the class that CachedIntrospectionResultsProxy.getExtension resolves.
     */
    public IntrospectionExtension fetch(Class<?> beanClass);
}
