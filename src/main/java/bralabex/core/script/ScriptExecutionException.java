/*
 * Unchecked wrapper for a script that fails to compile or run; it always carries both a message
 * and the cause.
 */
package bralabex.core.script;

/**
 * Thrown when a script fails to compile or to run.
 */
public class ScriptExecutionException extends RuntimeException {

    public ScriptExecutionException(String message, Throwable cause) {
        super(message, cause);
    }
}
