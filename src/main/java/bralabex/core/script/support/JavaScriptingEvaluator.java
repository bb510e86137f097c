/*
 * Compiles JavaScript with the engine named "nashorn", optionally behind a bundled nashorn.js
 * prelude, and runs the compiled script against caller data. init must run before eval, and it
 * stores one CompiledScript per instance. Each eval converts its argument into Bindings through
 * prepareBindings, which also publishes them in a per-thread slot that getCurrentBindings reads
 * while the script runs. Afterwards postEval empties those bindings and the slot, and the finally
 * block restores whatever an enclosing eval on the same thread had published.
 */
package bralabex.core.script.support;

import java.io.IOException;
import java.time.LocalTime;
import java.util.Map;

import javax.script.Bindings;
import javax.script.Compilable;
import javax.script.CompiledScript;
import javax.script.ScriptContext;
import javax.script.ScriptEngine;
import javax.script.ScriptEngineManager;
import javax.script.ScriptException;
import javax.script.SimpleBindings;

import bralabex.core.script.ScriptEvaluator;
import bralabex.core.script.ScriptExecutionException;
import bralabex.core.util.ZFileUtils;
import bralabex.core.util.ZReflectionUtils;
import bralabex.core.util.ZStringUtils;

public class JavaScriptingEvaluator implements ScriptEvaluator {

    /**
     * getEngineByName returns null when no engine has this name, and init then fails with a
     * NullPointerException at the compile call.
     */
    public static final String ENGINE_NAME = "nashorn";

    /**
     * Created lazily on first use and shared by all instances.
     */
    private static ScriptEngineManager engineManager;
    private static ThreadLocal<Bindings> currentBindings = new ThreadLocal<>();

    /**
     * Prelude text, read once from the classpath and then reused.
     */
    private static String builtinImports;




    /**
     * Returns the bindings of the eval running on the calling thread, or null outside an eval or
     * when that eval's argument was null.
     */
    public static Bindings getCurrentBindings() {
        return currentBindings.get();
    }

    // Helpers
    // -----------------------------------------------------------

    public static ScriptEngineManager getEngineManager() {
        if (engineManager == null) {
            engineManager = new ScriptEngineManager();
        }
        return engineManager;
    }

    /**
     * The resource is resolved relative to this class; an IOException becomes an
     * IllegalStateException and leaves the field null, so the next call tries again.
     */
    public static String getBuiltinImports() {
        if (builtinImports == null) {
            try {
				builtinImports = ZFileUtils.getClassResourceAsString(JavaScriptingEvaluator.class, "nashorn.js");
			} catch (IOException e) {
				throw new IllegalStateException("failed to load builtin imports", e);
			}
        }
        return builtinImports;
    }

    /**
     * @param args   参数名，多个参数以逗号分隔
     */
    public static String getClosureDefinition(String args, String script) {
        // Wraps the prelude and the script in a function that is invoked at once with the same
        // names, e.g. args "a,b" and script "return a+b;" give "(function(a,b)
        // {\n\n<prelude>return a+b;\n\n})(a,b);"; the length sum plus 100 only presizes the
        // builder.
        return ZStringUtils.sb(getBuiltinImports().length() + args.length() + script.length() + 100)
                .append("(function(").append(args).append(") {\n\n")
                .append(getBuiltinImports()).append(script)
                .append("\n\n")
                .append("})(").append(args).append(");")
                .toString();
    }

    /**
     * 只有JDK8及以上才可使用
     */
    static {
        try {
            LocalTime.now();
        } catch (Exception e) {
            throw new UnsupportedOperationException(JavaScriptingEvaluator.class.getName() + " requires jdk1.8 or higher");
        }
    }

    // instance fields & methods
    //------------------------------------------------------------

    protected CompiledScript compiledScript;

    public JavaScriptingEvaluator() {
    }

    public JavaScriptingEvaluator(String script, boolean includeBuiltinImports) {
        init(script, includeBuiltinImports);
    }

    protected ScriptEngine createScriptEngine() {
        return getEngineManager().getEngineByName(ENGINE_NAME);
    }

    @Override
    public String getScript() {
        return null;
    }

    public ScriptEngine getEngine() {
        return compiledScript.getEngine();
    }

    @Override
    public void init(String script) {
        init(script, true /*enable builtinImports*/);
    }

    /**
     * The prelude is placed directly in front of the script with no separator, and a compile
     * failure reports the combined text.
     */
    public void init(String script, boolean includeBuiltinImports) {
        if (ZStringUtils.isEmpty(script)) {
            throw new IllegalArgumentException("[script] is required");
        }
        if (includeBuiltinImports) {
            script = getBuiltinImports() + script;
        }
        ScriptEngine engine = createScriptEngine();
        try {
            // The engine must implement Compilable, otherwise this cast throws ClassCastException.
            compiledScript = ((Compilable) engine).compile(script);
        } catch (ScriptException e) {
            throw new ScriptExecutionException("failed to compile script :\r\n" + script, e);
        }
    }

    /**
     * Runs in the engine's default context, whose engine-scope bindings are published and then
     * emptied by postEval, so values placed there do not last to the next run.
     */
    public Object eval() {
        if (compiledScript == null) {
            throw new IllegalStateException("[script] is not specified yet");
        }
        // An eval started from Java code that a running script calls gives the outer bindings back.
        Bindings outerBindings = currentBindings.get();
        try {
            ScriptContext context = getEngine().getContext();
            prepareBindings(context.getBindings(ScriptContext.ENGINE_SCOPE));
            return compiledScript.eval(context);
        } catch (Exception e) {
            // Every exception, ScriptException included, is wrapped in ScriptExecutionException.
            throw new ScriptExecutionException("failed to execute scripts", e);
        } finally {
            postEval();
            currentBindings.set(outerBindings);
        }
    }

    @Override
    public Object eval(Object scriptContextOrBindings) {
        if (compiledScript == null) {
            throw new IllegalStateException("[script] is not specified yet");
        }
        // An eval started from Java code that a running script calls gives the outer bindings back.
        Bindings outerBindings = currentBindings.get();
        try {
            if (scriptContextOrBindings instanceof ScriptContext) {
                ScriptContext context = (ScriptContext) scriptContextOrBindings;
                prepareBindings(context.getBindings(ScriptContext.ENGINE_SCOPE));
                return compiledScript.eval(context);
            } else {
                return compiledScript.eval(prepareBindings(scriptContextOrBindings));
            }
        } catch (Exception e) {
            throw new ScriptExecutionException("failed to execute scripts", e);
        } finally {
            // Runs on failure as well, so no bindings of this eval stay attached to this thread.
            postEval();
            currentBindings.set(outerBindings);
        }
    }

    /**
     * A Bindings is used directly, a Map is copied into SimpleBindings, and any other non-null
     * object becomes the single entry keyed by ZStringUtils.uncapitalizeSimpleName of the class
     * ZReflectionUtils.findOriginalClass returns; null yields null.
     */
    protected Bindings prepareBindings(Object scriptContextOrBindings) {
        Bindings bindings = null;
        if (scriptContextOrBindings instanceof Bindings) {
            bindings = (Bindings) scriptContextOrBindings;
        } else if (scriptContextOrBindings != null) {
            bindings = new SimpleBindings();
            if (scriptContextOrBindings instanceof Map) {
                // SimpleBindings rejects null, empty or non-String keys with an exception, which
                // eval wraps as ScriptExecutionException.
                bindings.putAll((Map) scriptContextOrBindings);
            } else {
                // 设置默认root object
                Class<?> rootObjectClass = ZReflectionUtils.findOriginalClass(scriptContextOrBindings.getClass());
                bindings.put(ZStringUtils.uncapitalizeSimpleName(rootObjectClass), scriptContextOrBindings);
            }
        }
        // Set even for null, so a stale value from an earlier eval is not reported.
        currentBindings.set(bindings);
        return bindings;
    }

    public void postEval() {
        Bindings data = currentBindings.get();
        if (data != null) {
            data.clear();
            currentBindings.set(null);
        }
    }

}
