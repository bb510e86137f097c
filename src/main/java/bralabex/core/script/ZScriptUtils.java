/*
 * Static entry points for evaluating SpEL and JavaScript text. SpEL calls parse with a new
 * SpelExpressionParser each time and evaluate either without context or with the root object
 * inside a new StandardEvaluationContext. JavaScript calls build a new JavaScriptingEvaluator that
 * compiles the script with the builtin imports and runs it against the given bindings. Nothing is
 * cached between calls.
 */
package bralabex.core.script;

import org.springframework.expression.EvaluationContext;
import org.springframework.expression.Expression;
import org.springframework.expression.spel.standard.SpelExpressionParser;
import org.springframework.expression.spel.support.StandardEvaluationContext;

import bralabex.core.script.support.JavaScriptingEvaluator;
import bralabex.core.util.ZCollectionUtils;

/**
 * spring 表达式与java script使用
 */
public abstract class ZScriptUtils {

    private ZScriptUtils() {
    }

    /*
	 * Spring Expressions
	 */

    public static <T> T evalSpringExpression(String script) {
        // Evaluated without a root object, e.g. "1 + 2" yields Integer 3; the cast to T is
        // unchecked, so a type mismatch shows up as a ClassCastException where the caller assigns
        // the result.
        return (T) parseSpringExpression(script).getValue();
    }

    /**
     * 使用rootObject 来求值
     */
    public static <T> T evalSpringExpression(String script, Object rootObject) {
        // Property names in the script resolve against rootObject, e.g. "name" reads the root's
        // name property.
        return evalSpringExpression(parseSpringExpression(script),
                createSpringEvaluationContext(rootObject));
    }

    /**
     * 使用rootObject 来求值
     */
    public static <T> T evalSpringExpression(Expression scriptExp, Object rootObject) {
        return evalSpringExpression(scriptExp,
                createSpringEvaluationContext(rootObject));
    }

    public static Expression parseSpringExpression(String script) {
        return new SpelExpressionParser().parseExpression(script);
    }


    // private helpers
    // ---------------------------------------------------------

    private static <T> T evalSpringExpression(Expression scriptExp, EvaluationContext ctx) {
        return (T) scriptExp.getValue(ctx);
    }

    private static StandardEvaluationContext createSpringEvaluationContext(Object rootObject) {
        return new StandardEvaluationContext(rootObject);
    }

    /*
     * JavaScript
     */

    public static <T> T evalJavaScript(String script) {
        // The null selects the (String, Object) overload, so the script runs without caller
        // bindings.
        return evalJavaScript(script, null);
    }

    /**
     * 使用jsRootMap 来求值
     */
    public static <T> T evalJavaScript(String script,
                                       String key0, Object value0) {
        return evalJavaScript(script, ZCollectionUtils.toMap(key0, value0));
    }

    /**
     * 使用jsRootMap 来求值
     */
    public static <T> T evalJavaScript(String script,
                                       String key0, Object value0, String key1, Object value1) {
        return evalJavaScript(script, ZCollectionUtils.toMap(key0, value0, key1, value1));
    }

    /**
     * 使用rootBindings/jsRootMap来求值
     *
     * @param rootBindings 接受Bindings/Map
     */
    public static <T> T evalJavaScript(String script, Object rootBindings) {
        // A Map argument is copied into fresh bindings, while a Bindings argument is used as is
        // and is emptied by postEval once the script finishes.
        return (T) new JavaScriptingEvaluator(script, true).eval(rootBindings);
    }

}
