/*
 * Lets JAXB carry a Class as its name and look the name up again through a chosen class loader;
 * null passes through in both directions.
 */
package bralabex.core.xml;

import javax.xml.bind.annotation.adapters.XmlAdapter;

import bralabex.core.util.ZReflectionUtils;

/**
 * <pre>
 *  JAXB 에서 <code>java.lang.Class</code> 를 처리하기 위해서 문자열로 변환하여 처리한다.
 * </pre>
 *
 */
public class ClassAdapter extends XmlAdapter<String, Class<?>> {

    public static final ClassAdapter DEFAULT_INSTANCE = new ClassAdapter();

    private final ClassLoader classLoader;

    public ClassAdapter() {
        // The default loader is the one that loaded ZReflectionUtils.
        this(ZReflectionUtils.class.getClassLoader());
    }

    public ClassAdapter(ClassLoader classLoader) {
        this.classLoader = classLoader;
    }

    @Override
    public Class<?> unmarshal(String v) throws Exception {
        return (v != null) ? ZReflectionUtils.resolveClassName(v, classLoader) : null;
    }

    @Override
    public String marshal(Class<?> v) throws Exception {
        // getName gives names such as java.lang.String, or Outer$Inner for a nested class.
        return (v != null) ? v.getName() : null;
    }

}
