/*
 * Contract: initialise once from script text, then evaluate against a caller context.
 */
package bralabex.core.script;

public interface ScriptEvaluator {

    String getScript();

    void init(String script);

    /**
     *
     * 通过callerContext对script求值
     */
    Object eval(Object callerContext);

}
