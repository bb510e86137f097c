/*
 * Registers default core bean definitions when the registry lacks them: an application listener, a
 * formatting conversion service with a number converter added to its converters, and a properties
 * factory bean named "externalProperties" whose resource locations come from the constants. After
 * the superclass has post-processed the bean factory, a context listener is added to
 * ZSpringApplicationListener.
 */
package bralabex.core.beans;

import org.springframework.beans.BeansException;
import org.springframework.beans.MutablePropertyValues;
import org.springframework.beans.factory.config.ConfigurableListableBeanFactory;
import org.springframework.beans.factory.config.PropertiesFactoryBean;
import org.springframework.beans.factory.support.GenericBeanDefinition;
import org.springframework.beans.factory.support.ManagedSet;
import org.springframework.core.convert.ConversionService;
import org.springframework.format.support.FormattingConversionServiceFactoryBean;

import bralabex.core.context.ZSpringApplicationListener;
import bralabex.core.util.NumberConverter;
import bralabex.core.util.ZStringUtils;

/**
 * This post-processor adds missing core beans to the registry
 */
public class CoreBeanDefinitionRegistryPostProcessor extends BaseBeanDefinitionRegistryPostProcessor {

	@Override
	protected void addDefaultBeanDefs() {
		super.addDefaultBeanDefs();
		addBeanDefIfLocalAbsent(ZSpringApplicationListener.class);
		addConversionServiceIfLocalAbsent();
		processExternalProperties();
	}
	
	/**
	 * Add conversion service bean def if not configured
	 */
	protected GenericBeanDefinition addConversionServiceIfLocalAbsent() {
		GenericBeanDefinition conversionSvcBean = addBeanDefIfLocalAbsent(ConversionService.class, FormattingConversionServiceFactoryBean.class);
		// A null result means no definition was added here, so nothing is changed.
		if (conversionSvcBean != null) {
			MutablePropertyValues props = conversionSvcBean.getPropertyValues();
			if (props == null) {
				props = new MutablePropertyValues();
				conversionSvcBean.setPropertyValues(props);
			}
			// An existing converters set is reused so that converters configured earlier are kept
			// alongside the custom ones.
			ManagedSet<Object> converters = (ManagedSet) props.get("converters");
			if (converters == null) {
				converters = new ManagedSet(4);
			}
			// The set is stored back so that a newly created set becomes part of the definition.
			props.add("converters", addCustomConverters(converters));
		}
		return conversionSvcBean;
	}
	
	/**
	 * Overridable hook that adds converters to the given set and returns that same set.
	 */
	protected Object addCustomConverters(ManagedSet<Object> converters) {
		converters.add(new NumberConverter());
		return converters;
	}
	
	/**
	 * Add a default external properties bean if not already registered
	 */
	protected void processExternalProperties() {
		String beanName = "externalProperties";
		// An existing definition of this name is left unchanged, with no properties added.
		if (registry.containsBeanDefinition(beanName)) {
			return;
		}
		
		GenericBeanDefinition beanDef = doAddBeanDef(beanName, PropertiesFactoryBean.class);
		MutablePropertyValues props = new MutablePropertyValues();
		beanDef.setPropertyValues(props);
		// Missing resource files are then skipped instead of failing bean creation.
		props.add("ignoreResourceNotFound", Boolean.TRUE);
		
		String locations = (String) (getConstants().get(beanName));
		// With no locations in the constants, the bean is still registered but has no locations
		// set.
		if (ZStringUtils.isEmpty(locations)) {
			return;
		}
		props.add("locations", ZStringUtils.split(locations));
	}
	
	@Override
	public void postProcessBeanFactory(ConfigurableListableBeanFactory beanFactory) throws BeansException {
		super.postProcessBeanFactory(beanFactory);
		ZSpringApplicationListener.addListener(new CachedIntrospectionResultsProxy.ContextListener());
	}

}
