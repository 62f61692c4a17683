package net.sf.dalbevex;

/**
 * Exception raised when objects cannot be written as XML: a missing output, an output error,
 * or an object that cannot be serialized.
 * 
 */
public class XMLSerializeException extends Exception {

    /**
     * Creates an exception with a message.
     * 
     * @param message the message
     */
    public XMLSerializeException(String message) {
        super(message);
    }


    /**
     * Creates an exception with a message and a cause.
     * 
     * @param message the message
     * @param cause the cause of the exception
     */
    public XMLSerializeException(String message, Throwable cause) {
        super(message, cause);
    }
}
