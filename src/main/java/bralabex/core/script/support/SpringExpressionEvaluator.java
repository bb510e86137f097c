/*
 * Wraps one SpEL expression parsed by init and evaluates it on each call with the caller context
 * as root object of a fresh evaluation context.
 */
package bralabex.core.script.support;

import org.springframework.expression.Expression;

import bralabex.core.script.ScriptEvaluator;
import bralabex.core.script.ZScriptUtils;

public class SpringExpressionEvaluator implements ScriptEvaluator {

    private Expression expression;

    @Override
    public String getScript() {
        // Null until init has parsed an expression.
        return expression != null ? expression.getExpressionString() : null;
    }

    @Override
    public void init(String script) {
        expression = ZScriptUtils.parseSpringExpression(script);
    }

    @Override
    public Object eval(Object callerContext) {
        if (expression == null) {
            throw new IllegalStateException("[expression] is not specified yet");
        }
        return ZScriptUtils.evalSpringExpression(expression, callerContext);
    }

}
