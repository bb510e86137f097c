package bralabex.core;

/**
 *
 * Exception interface for readable exception
 *
 */
public interface ReadableException {

    /**
     * Message for this exception in a form meant to be read by people.
     */
    public String getReadableMessage();
}
