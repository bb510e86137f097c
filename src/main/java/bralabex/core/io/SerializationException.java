/*
 * Unchecked wrapper for a failed marshal or unmarshal, so callers need no throws clause, and the
 * cause is always kept.
 */
package bralabex.core.io;

/**
 * Thrown when an object fails to be marshalled or unmarshalled.
 */
public class SerializationException extends RuntimeException {

    public SerializationException(String message, Throwable cause) {
        super(message, cause);
    }

    public SerializationException(Throwable cause) {
        super(cause);
    }
}
