/*
 * Finds a concrete class for a model class that may be abstract. After
 * ZReflectionUtils.findOriginalClass, a non-abstract class is returned as is. Otherwise the first
 * class in @XmlSeeAlso wins, and failing that a naming rule maps pkg.generated.AbstractFoo to
 * pkg.Foo, loaded with the abstract class's loader. Failures throw UnsupportedOperationException
 * or return null, depending on throwOnFailed.
 */
package bralabex.core.util;

import javax.xml.bind.annotation.XmlSeeAlso;

/**
 * 针对数据模型的工具类
 */
public abstract class WamUtils
{
	public static final String PREFIX_ABSTRACT = "Abstract";

	public static final String SUFFIX_GENERATED = ".generated";

	private WamUtils()
	{
	}

	/**
	 * 通过抽象类来找到具体的实现类：优先取 {@link XmlSeeAlso} 中声明的第一个类，
	 * 否则按命名约定由 xxx.generated.AbstractFoo 查找 xxx.Foo
	 * @param maybeAbstractClass 抽象类
	 * @return
	 */
	public static Class<?> findConcreteClass(Class<?> maybeAbstractClass)
	{
		// Throws by default when no concrete class is found.
		return findConcreteClass(maybeAbstractClass, true);
	}

	public static Class<?> findConcreteClass(Class<?> maybeAbstractClass, boolean throwOnFailed)
	{
		if (maybeAbstractClass == null)
		{
			throw new NullPointerException("[maybeAbstractClass] is requried");
		}
		// The class as passed is kept for the error messages, while the checks run on the class
		// that findOriginalClass returns.
		Class<?> originalClass = maybeAbstractClass;
		maybeAbstractClass = ZReflectionUtils.findOriginalClass(maybeAbstractClass);
		if (!ZReflectionUtils.isAbstract(maybeAbstractClass))
		{
			// 原本就是具体类
			return maybeAbstractClass;
		}

		final XmlSeeAlso seeAlso = maybeAbstractClass.getAnnotation(XmlSeeAlso.class);
		if (seeAlso != null && seeAlso.value().length > 0)
		{
			// Only the first listed class is used, and it is not checked for being abstract.
			return seeAlso.value()[0];
		}

		String abstractClsSimpleName = maybeAbstractClass.getSimpleName();
		if (!abstractClsSimpleName.startsWith(PREFIX_ABSTRACT))
		{
			if (throwOnFailed)
			{
				throw new UnsupportedOperationException("can not find concrete sub class for super " + originalClass);
			}
			else
			{
				return null;
			}
		}
		String abstractClsPkgName = maybeAbstractClass.getPackage().getName();
		if (!abstractClsPkgName.endsWith(SUFFIX_GENERATED))
		{
			if (throwOnFailed)
			{
				throw new UnsupportedOperationException("can not find concrete sub class for super " + originalClass);
			}
			else
			{
				return null;
			}
		}

		// AbstractOrder becomes Order. For the package "a.b.generated" (13 chars), 13-10+1 = 4
		// keeps "a.b." with its trailing dot.
		String subClsSimpleName = abstractClsSimpleName.substring(PREFIX_ABSTRACT.length());
		// 去掉 generated 后缀，保留末尾的点
		String subClsPkgPrefix = abstractClsPkgName.substring(0, abstractClsPkgName.length() - SUFFIX_GENERATED.length() + 1);
		Class<?> subClass = null;
		try
		{
			// Any exception from resolving the name is swallowed, which leaves subClass null.
			subClass = ZReflectionUtils.resolveClassName(subClsPkgPrefix + subClsSimpleName, maybeAbstractClass.getClassLoader());
		}
		catch (Exception e)
		{
			// 无法解析时不视为错误，交由下面统一处理
		}
		// A null or abstract result throws when throwOnFailed is set.
		if (subClass == null || ZReflectionUtils.isAbstract(subClass))
		{
			if (throwOnFailed)
			{
				throw new UnsupportedOperationException("can not find concrete sub class for super " + originalClass);
			}
			return subClass;
		}
		return subClass;
	}
}
