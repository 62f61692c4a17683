package net.sf.dalbevex;

/**
 * Exception raised when an XML document cannot be parsed into objects: a malformed or invalid
 * document, an input error, or an object that rejects what it receives.
 * 
 */
public class XMLParseException extends Exception {

    /**
     * Creates an exception with a message.
     * 
     * @param message the message
     */
    public XMLParseException(String message) {
        super(message);
    }


    /**
     * Creates an exception with a message and a cause.
     * 
     * @param message the message
     * @param cause the cause of the exception
     */
    public XMLParseException(String message, Throwable cause) {
        super(message, cause);
    }
}
