package net.sf.dalbevex;

/**
 * The parser, as seen by the objects it feeds with the events of an XML document.
 * 
 */
public interface XMLEventParser {

    /**
     * Tests if the start tag being delivered opens the current object's own element.
     * 
     * @return true only while the object receives its own start tag
     */
    boolean isFirstEvent();


    /**
     * Hands the start tag being delivered to a new object created by the factory. The new object
     * receives this start tag and every event up to its end tag.
     * 
     * @param uri namespace of the element, null when it has none
     * @param localName local name of the element
     * @return the new object
     * @throws XMLParseException when the object cannot be created or rejects the element
     */
    XMLSerializable parseElement(String uri, String localName) throws XMLParseException;


    /**
     * Gets the character data received since the last start or end tag.
     * 
     * @return the text, empty when there is none
     */
    String getText();


    /**
     * Gets an attribute of the start tag being delivered.
     * 
     * @param namespaceUri namespace of the attribute, null when it has none
     * @param localName local name of the attribute
     * @return the value, or null when the attribute is absent
     */
    String getAttribute(String namespaceUri, String localName);


    /**
     * Throws a parse exception, giving the position in the document where it is known.
     * 
     * @param message the message
     * @param cause the cause, or null
     * @throws XMLParseException always
     */
    void throwParseException(String message, Exception cause) throws XMLParseException;


    /**
     * Throws a parse exception for a tag found in another namespace than the expected one.
     * 
     * @param expectedUri the expected namespace
     * @throws XMLParseException always
     */
    void throwUnexpectedNamespaceException(String expectedUri) throws XMLParseException;


    /**
     * Throws a parse exception for a tag found with another name than the expected one.
     * 
     * @param expectedLocalName the expected local name
     * @throws XMLParseException always
     */
    void throwUnexpectedElementException(String expectedLocalName) throws XMLParseException;
}
