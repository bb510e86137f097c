/*
 * Tests ZScriptUtils and its two evaluators. Spring expressions run with or without a root object,
 * and JavaScript runs with variables bound from pairs, a Map or Bindings. Closure scripts built
 * from a parameter list and a body can call the built-in utility objects. Compile and run errors
 * become ScriptExecutionException, while empty or never-initialized scripts are refused earlier.
 */
package bralabex.core.script;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.HashMap;
import java.util.Map;

import javax.script.Bindings;
import javax.script.SimpleBindings;

import org.junit.jupiter.api.Test;

import bralabex.core.script.support.JavaScriptingEvaluator;
import bralabex.core.script.support.SpringExpressionEvaluator;

class ZScriptUtilsTest {

    /**
     * Root object: the expression "quantity" resolves to getQuantity(), which is 3.
     */
    public static class Order {
        public int getQuantity() {
            return 3;
        }
    }

    @Test
    void springExpressionsWithAndWithoutRootObject() {
        assertEquals(Integer.valueOf(3), ZScriptUtils.<Integer>evalSpringExpression("1 + 2"));
        // With Order as root, "quantity * 2" gives 3 * 2 = 6.
        assertEquals(Integer.valueOf(6), ZScriptUtils.<Integer>evalSpringExpression("quantity * 2", new Order()));

        SpringExpressionEvaluator evaluator = new SpringExpressionEvaluator();
        // Evaluating before init has set an expression throws IllegalStateException.
        assertThrows(IllegalStateException.class, () -> evaluator.eval(new Order()));
        evaluator.init("quantity + 1");
        // After init, 3 + 1 = 4.
        assertEquals(4, evaluator.eval(new Order()));
    }

    @Test
    void javaScriptWithBoundVariablesCallsABuiltinImport() {
        // "bob" is capitalized to "Bob", and 7 is appended by string concatenation, giving "Bob7".
        Object result = ZScriptUtils.evalJavaScript("ZStringUtils.capitalize(name) + n", "name", "bob", "n", 7);
        assertEquals("Bob7", result);
    }

    @Test
    void mapArgumentIsLeftIntactWhileBindingsComeBackEmpty() {
        Map<String, Object> map = new HashMap<>();
        map.put("x", 2);
        assertEquals(4, ((Number) ZScriptUtils.evalJavaScript("x * 2", map)).intValue());
        // The caller's map still holds its one entry after evaluation.
        assertEquals(1, map.size());

        Bindings bindings = new SimpleBindings();
        bindings.put("x", 5);
        assertEquals(10, ((Number) ZScriptUtils.evalJavaScript("x * 2", bindings)).intValue());
        // Bindings passed in directly are empty after the call.
        assertTrue(bindings.isEmpty());
        // After evaluation, getCurrentBindings returns null.
        assertEquals(null, JavaScriptingEvaluator.getCurrentBindings());
    }

    @Test
    void closureDefinitionRunsWithItsArgumentsAndTheBuiltinImports() {
        // Builds a script from the parameter list "a,b" and a function body.
        String script = JavaScriptingEvaluator.getClosureDefinition("a,b", "return ZNumberUtils.formatSize(a) + b;");
        Map<String, Object> args = new HashMap<>();
        args.put("a", 2048);
        args.put("b", "!");
        // a = 2048 is formatted as "2.00KB", and b appends "!".
        assertEquals("2.00KB!", new JavaScriptingEvaluator(script, false).eval(args));
    }

    @Test
    void badScriptsAreRefused() {
        // A syntax error and a call to an undefined function both arrive as
        // ScriptExecutionException.
        assertThrows(ScriptExecutionException.class, () -> ZScriptUtils.evalJavaScript("var = ;"));
        assertThrows(ScriptExecutionException.class, () -> ZScriptUtils.evalJavaScript("undefinedFunction()"));
        // Empty text is rejected before any compile, with IllegalArgumentException.
        assertThrows(IllegalArgumentException.class, () -> ZScriptUtils.evalJavaScript(""));
        // An evaluator built with no script throws IllegalStateException on eval.
        assertThrows(IllegalStateException.class, () -> new JavaScriptingEvaluator().eval(null));
    }
}
