package bralabex.core.util;

/**
 * Unchecked, so callers are not forced to catch it.
 */
public class ConditionEvaluationException extends RuntimeException
{
	/**
	 * Create a new condition evaluation exception.
	 * @param msg the exception message
	 */
	public ConditionEvaluationException(String msg)
	{
		super(msg);
	}

	/**
	 * Create a new condition evaluation exception.
	 * @param msg the exception message
	 * @param cause the cause of the exception
	 */
	public ConditionEvaluationException(String msg, Throwable cause)
	{
		super(msg, cause);
	}
}
