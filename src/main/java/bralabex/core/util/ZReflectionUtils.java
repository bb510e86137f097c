package bralabex.core.util;

import java.beans.PropertyDescriptor;
import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import org.springframework.core.GenericTypeResolver;
import org.springframework.core.ResolvableType;
import org.springframework.core.convert.Property;
import org.springframework.core.convert.TypeDescriptor;
import org.springframework.core.io.Resource;
import org.springframework.core.io.support.PathMatchingResourcePatternResolver;
import org.springframework.core.io.support.ResourcePatternResolver;
import org.springframework.core.type.classreading.MetadataReaderFactory;
import org.springframework.core.type.classreading.SimpleMetadataReaderFactory;
import org.springframework.util.ClassUtils;
import org.springframework.util.ReflectionUtils;

import bralabex.core.beans.CachedIntrospectionResultsProxy;

public abstract class ZReflectionUtils {

    /** identifier for the reflection cache */
    public static final String CACHE_NAME = "reflect";

    public static final Class<?>[] EMPTY_CLASS_ARRAY = new Class<?>[0];
    public static final Method[] EMPTY_METHOD_ARRAY = new Method[0];
    /**
     * Unlike the empty arrays above, this array has one slot holding null. Passed as the varargs
     * of invokeMethod, it supplies a single null argument, e.g. to clear a value through a
     * one-parameter setter.
     */
    public static final Object[] NULL_ARGS = new Object[1];

    /**
     * create a new instance with default constructor.
     *
     * @param clazz the class
     */
    public static <T> T newInstance(Class<?> clazz) {
        try {
            // Needs an accessible no-arg constructor. Any failure, including one thrown by the
            // constructor, is wrapped. The cast is unchecked, so a wrong T fails only at the
            // caller's assignment.
            return (T) clazz.newInstance();
        }catch (Exception e){
            throw new IllegalArgumentException("failed to new instance from : " + clazz, e);
        }
    }


    /**
     * check if the given {@link Class} is abstract class.
     */
    public static boolean isAbstract(Class<?> clazz) {
        // A null class counts as not abstract. Interfaces carry the abstract modifier, so they
        // report true.
        if (clazz == null) {
            return false;
        }
        int modifiers = clazz.getModifiers();
        return Modifier.isAbstract(modifiers);
    }


    /**
     * get default {@link ClassLoader}: the thread context one, then this class's one, then the system one.
     */
    public static ClassLoader getDefaultClassLoader() {
        ClassLoader cl = null;
        // Reading the context loader can throw under a restrictive security manager. That is
        // swallowed so the fallbacks below still run.
        try {
            cl = Thread.currentThread().getContextClassLoader();
        } catch (Throwable ex) {
        }
        if (cl == null) {
            cl = ZReflectionUtils.class.getClassLoader();
            // A null loader here means this class came from the bootstrap loader.
            if (cl == null) {
                try {
                    cl = ClassLoader.getSystemClassLoader();
                } catch (Throwable ex) {
                    throw new IllegalStateException("can not find default ClassLoader", ex);
                }
            }
        }
        return cl;
    }


    /**
     * find the given {@link Method} for the argument types declared.
     *
     * @param clazz          the clazz for searching the method
     * @param name           the method name
     * @param paramTypes     method argument types
     */
    public static Method findMethod(Class<?> clazz, String name, Class<?>... paramTypes) {
        try {
            // getMethod sees only public methods, inherited ones included, and parameter types
            // must match exactly. Anything else gives null instead of throwing.
            return clazz.getMethod(name, paramTypes);
        } catch (NoSuchMethodException ex) {
            return null;
        }
    }

    /**
     * find getter for the given property field name and throw exception when not found.
     */
    public static Method getGetter(final Class<?> clazz, final String fieldName) {
        return getGetter(clazz, fieldName, true);
    }

    /**
     * find getter for the given property field name.
     *
     * @param throwExceptionIfCanNotFound whether throwing exception when can't find getter on the given class.
     */
    public static Method getGetter(final Class<?> clazz, final String fieldName, boolean throwExceptionIfCanNotFound) {
        // With the flag false, a missing property and a missing accessor both yield null.
        final PropertyDescriptor pd = getPropertyDescriptor(clazz, fieldName, throwExceptionIfCanNotFound);
        // A write-only property has a descriptor but no read method, so it is treated like a
        // missing property.
        final Method m = pd != null ? pd.getReadMethod() : null;
        if (m == null && throwExceptionIfCanNotFound) {
            throw new IllegalArgumentException("could not find getter for [" + fieldName + "] from " + clazz);
        }
        return m;
    }

    /**
     * find setter for the given property field name and throw exception when not found.
     */
    public static Method getSetter(final Class<?> clazz, final String fieldName) {
        return getSetter(clazz, fieldName, true);
    }

    /**
     * find setter for the given property field name.
     *
     * @param throwExceptionIfCanNotFound whether throwing exception when can't find setter on the given class.
     */
    public static Method getSetter(final Class<?> clazz, final String fieldName, boolean throwExceptionIfCanNotFound) {
        final PropertyDescriptor pd = getPropertyDescriptor(clazz, fieldName, throwExceptionIfCanNotFound);
        final Method m = pd != null ? pd.getWriteMethod() : null;
        if (m == null && throwExceptionIfCanNotFound) {
            throw new IllegalArgumentException("could not find setter for [" + fieldName + "] from " + clazz);
        }
        return m;
    }


    /**
     * invoke the given {@link Method} on the specified target.
     *
     * @param method the method to invoke
     * @param target the target object on which to invoke the method
     * @param args   the invocation arguments (may be <code>null</code>)
     * @return the invocation result, if any
     * @throws IllegalStateException if the method invocation fails
     */
    public static <T> T invokeMethod(Method method, Object target, Object... args) {
        try {
            // A null args array is passed through as-is, which Method.invoke accepts for a no-arg
            // method. Exceptions thrown by the method itself arrive wrapped in
            // InvocationTargetException, which is kept as the cause.
            return (T) method.invoke(target, args);
        } catch (Exception ex) {
            throw new IllegalStateException(String.format(
                    "failed to invoke method[%s] on target[%s]",
                    method.toString(), (target != null ? target.getClass().getName() : "null")
            ), ex);
        }
    }

    /**
     * invoke the getter for the given property on the given bean.
     */
    public static <T> T invokeGetter(Object target, String fieldName) {
        // Lookup uses the runtime class, so accessors declared only on a subclass are found.
        // target must not be null.
        final Method getter = getGetter(target.getClass(), fieldName);
        return invokeMethod(getter, target);
    }

    /**
     * invoke the setter for the given property on the given bean.
     */
    public static void invokeSetter(Object target, String fieldName, Object value) {
        final Method setter = getSetter(target.getClass(), fieldName);
        invokeMethod(setter, target, value);
    }

    /**
     * get the value by the given {@link Field} object.
     *
     * @param f the {@link Field}
     * @param o the object to extract the value from
     * @throws IllegalStateException if field get fails
     */
    public static <T> T getFieldValue(final Field f, final Object o) {
        try {
            // Making the field accessible allows reading private fields. The flag stays set on the
            // given Field afterwards.
            f.setAccessible(true);
            return (T) f.get(o);
        } catch (Exception e) {
            throw new IllegalStateException("failed to get value of field [" + f + "]", e);
        }
    }

    /**
     * set the given value into object's field.
     *
     * @param field  the field name of the given type   /  or the field object
     * @param target the given type           /  or the target object
     * @param value  the value need to set {@link Field}
     * @throws IllegalStateException if field set fails
     */
    public static void setFieldValue(final Object field, final Object target, Object value) {
        // field is either a field name or a Field. With a name, target may be a class name String
        // or a Class, and both set a static field with a null instance. Any other target object
        // has its own field set. With a Field, target is the instance, or null for a static field.
        if (field instanceof String) {
            Field fieldObj = null;
            Class<?> targetClass = null;
            Object realTarget = null;
            if (target instanceof String) {
                // A String target is always read as a class name, so this form can't reach a field
                // of a String instance.
                targetClass = resolveClassName(target.toString(), getDefaultClassLoader());
            } else if (target instanceof Class<?>) {
                targetClass = (Class<?>) target;
            } else {
                targetClass = target.getClass();
                realTarget = target;
            }
            // An unknown name leaves fieldObj null, and the failure then surfaces as
            // IllegalStateException from doSetFieldValue.
            fieldObj = findField(targetClass, field.toString());
            doSetFieldValue(fieldObj, realTarget, value);
        } else {
            doSetFieldValue((Field) field, target, value);
        }
    }

    private static void doSetFieldValue(Field field, Object target, Object value) {
        try {
            field.setAccessible(true);
            field.set(target, value);
        } catch (Exception e) {
            throw new IllegalStateException("failed to set field [" + field +
                    "] with value : " + value, e);
        }
    }

    /**
     * invoke the getter for the given property on the given bean.
     */
    public static <T> T getPropertyValue(final Object target, PropertyDescriptor pd) {
        return invokeMethod(pd.getReadMethod(), target);
    }

    /**
     * set the given value into object's field which the property name.
     */
    public static void setPropertyValue(final Object target, PropertyDescriptor pd, Object propertyValue) {
        invokeMethod(pd.getWriteMethod(), target, propertyValue);
    }

    /**
     * resolve the given class name as {@link Class},
     * throws {@link IllegalArgumentException} if not resolvable.
     */
    public static Class<?> resolveClassName(String className, ClassLoader classLoader) {
        // Spring's resolver also accepts primitive and array names such as "int" or
        // "java.lang.String[]".
        return ClassUtils.resolveClassName(className, classLoader);
    }


    public static boolean isPresent(String clazz, ClassLoader classLoader){
        return ClassUtils.isPresent(clazz, classLoader);
    }

    /**
     * get {@link Field} object which founded from by the type and the field name.
     *
     * @param clazz the type should find from
     * @param name  the field name
     * @return the {@link Field}  /  <b>{@code null}</b> if not found
     */
    public static Field findField(Class<?> clazz, String name) {
        return ReflectionUtils.findField(clazz, name);
    }


    /**
     * resolve the return argument type (genericType) of {@code java.util.List}
     * or {@code java.util.Set}
     * such as : <br>
     * if the give getter method declared like :
     * <pre>
     *     <code>public List<Integer> getIds(){...}</code>
     * </pre>
     * then the return method-class will be {@code java.lang.Integer}
     */
    public static Class<?> resolveReturnCollectionArgType(Method getter) {
        // find the type from getter declared by List<Type>
        Class<?> argClass = GenericTypeResolver.resolveReturnTypeArgument(getter, List.class);
        // List is tried before Set. A raw collection or any other return type yields null.
        if (argClass == null) {
            // find the type from getter declared by Set<Type>
            argClass = GenericTypeResolver.resolveReturnTypeArgument(getter, Set.class);
        }
        return argClass;
    }


    /**
     * Retrieve the JavaBeans {@code PropertyDescriptor}s of a given class.
     *
     * @param beanClass the JavaBeans bean class
     * @return the corresponding PropertyDescriptors
     */
    public static PropertyDescriptor[] getPropertyDescriptors(Class<?> beanClass) {
        return CachedIntrospectionResultsProxy.forClass(beanClass).getPropertyDescriptors();
    }

    /**
     * get property descriptor by property field name.
     */
    public static PropertyDescriptor getPropertyDescriptor(Class<?> beanClass, String propertyName, boolean throwExceptionIfCanNotFound) {
        return CachedIntrospectionResultsProxy.getPropertyDescriptor(beanClass, propertyName, throwExceptionIfCanNotFound);
    }


    /**
     * Reports whether the target-type can be assignable from the source-type.
     *
     * @param targetType the target-type, expected assign into.
     *                   e.g. super-class
     * @param sourceType the source-type, expected assign from.
     *                   e.g. sub-class
     */
    public static boolean isAssignable(Class<?> targetType, Class<?> sourceType) {
        return ClassUtils.isAssignable(targetType, sourceType);
    }


    /**
     * check if the given class is a generated proxy (e.g. cglib's or hibernate's).
     */
    public static boolean isProxyClass(Class<?> cls) {
        // Only the simple name is checked, so any class whose name contains "$$", as generated
        // proxy subclasses do, counts as a proxy.
        String className = cls.getSimpleName();
        // compatible with hibernate proxy class
        if (className.contains("$$") || className.contains("HibernateProxy$")) {
            return true;
        }
        return false;
    }

    /**
     * find the original class from the given cglib proxy class.
     */
    public static Class<?> findOriginalClass(Class<?> cls) {
        Class<?> superCls = cls;
        // Climbs through stacked proxies, e.g. a proxy of a proxy, to the first superclass that
        // isn't one. It stops at Object, and a null input comes back as null.
        while (superCls != null && superCls != Object.class && isProxyClass(superCls)) {
            superCls = superCls.getSuperclass();
        }
        return superCls;
    }

    /**
     * get all the classes under the given package (recursion, included nested sub packages).
     *
     * @param pkgOrPath the given package or the path which the '.class' files under.
     */
    public static List<Class> getClassesUnderPackage(Object pkgOrPath) {
        String path = null;
        if (pkgOrPath instanceof String || pkgOrPath instanceof Path) {
            path = pkgOrPath.toString();
        } else if (pkgOrPath instanceof Package) {
            path = ZFileUtils.pkgNameToPathFormat((Package) pkgOrPath);
        } else {
            throw new IllegalArgumentException("only Path, String or Package are acceptable");
        }
        String locationPattern = ZStringUtils.sb(100)
                .append("classpath*:")
                .append(path)
                .append("/**/*.class")
                .toString();
        // all class resources files in the given pkg path
        ResourcePatternResolver resourceResolver = new PathMatchingResourcePatternResolver();
        Resource[] resources = null;
        try {
            resources = resourceResolver.getResources(locationPattern);
        } catch (IOException e) {
            throw new IllegalStateException("failed to get class files from : " + locationPattern, e);
        }

        // The metadata reader parses class file bytes without loading the class, so the name is
        // known before any class loader is involved.
        MetadataReaderFactory readerFactory = new SimpleMetadataReaderFactory(resourceResolver);
        // the class list returned
        List<Class> classes = new ArrayList<>(resources.length);
        ClassLoader classLoader = getDefaultClassLoader();
        // Each nested class has its own .class file and so appears as its own entry. A single name
        // that fails to resolve throws and aborts the whole scan.
        for (Resource resource : resources) {
            try {
                // full name of class
                final String className = readerFactory.getMetadataReader(resource).getClassMetadata().getClassName();
                // get the class object with default classLoader
                classes.add(resolveClassName(className, classLoader));
            } catch (IOException ioe) {
                throw new IllegalStateException("failed to load class from : " + resource, ioe);
            }
        }
        return classes;
    }


    /**
     * Return the generic type information for this type.
     */
    public static TypeDescriptor toTypeDescriptor(Class<?> clazz) {
        // The nulls let the raw type be taken from the ResolvableType and attach no annotations.
        return new TypeDescriptor(ResolvableType.forClass(clazz), null, null);
    }

    public static TypeDescriptor toTypeDescriptor(PropertyDescriptor pd) {
        // The declaring class comes from the read method, so pd must have a getter. The write
        // method may be null.
        return new TypeDescriptor(new Property(pd.getReadMethod().getDeclaringClass(), pd.getReadMethod(), pd.getWriteMethod()));
    }
}
