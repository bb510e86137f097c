/*
 * Runtime-retained annotation for fields and methods that carries the text to show for true and
 * for false, with two Chinese words for yes and no as the defaults.
 */
package bralabex.core.util;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 辅助布尔值的格式化
 * 提供更简便的方式来指定 true/false 的显示方式，比如中文，默认的中文是 是/否
 */
@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.FIELD, ElementType.METHOD})
public @interface BooleanFormat
{
	String trueText() default "是";
	String falseText() default "否";
}
