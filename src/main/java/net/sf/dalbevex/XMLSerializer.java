package net.sf.dalbevex;

/**
 * The output that objects write themselves to as XML. A start tag is held until the first text,
 * child or end tag, so attributes can follow {@link #startElement(String, String)}.
 * 
 */
public interface XMLSerializer {

    /**
     * Starts the document.
     * 
     * @throws XMLSerializeException on output error
     */
    void startDocument() throws XMLSerializeException;


    /**
     * Ends the document.
     * 
     * @throws XMLSerializeException on output error
     */
    void endDocument() throws XMLSerializeException;


    /**
     * Starts an element.
     * 
     * @param namespaceUri namespace of the element, null when it has none
     * @param localName local name of the element
     * @throws XMLSerializeException on output error
     */
    void startElement(String namespaceUri, String localName) throws XMLSerializeException;


    /**
     * Adds an attribute in no namespace to the element just started.
     * 
     * @param localName name of the attribute
     * @param value value of the attribute
     * @throws XMLSerializeException on output error
     */
    void attribute(String localName, String value) throws XMLSerializeException;


    /**
     * Adds an attribute to the element just started.
     * 
     * @param namespaceUri namespace of the attribute, null when it has none
     * @param localName local name of the attribute
     * @param value value of the attribute
     * @throws XMLSerializeException on output error
     */
    void attribute(String namespaceUri, String localName, String value) throws XMLSerializeException;


    /**
     * Writes text.
     * 
     * @param text the text
     * @throws XMLSerializeException on output error
     */
    void characters(String text) throws XMLSerializeException;


    /**
     * Writes text that may hold line breaks.
     * 
     * @param text the text
     * @throws XMLSerializeException on output error
     */
    void charactersMultiLine(String text) throws XMLSerializeException;


    /**
     * Ends an element.
     * 
     * @param namespaceUri namespace of the element, null when it has none
     * @param localName local name of the element
     * @throws XMLSerializeException on output error
     */
    void endElement(String namespaceUri, String localName) throws XMLSerializeException;


    /**
     * Writes an element holding only text.
     * 
     * @param namespaceUri namespace of the element, null when it has none
     * @param localName local name of the element
     * @param text the text, or null for an empty element
     * @throws XMLSerializeException on output error
     */
    void simpleElement(String namespaceUri, String localName, String text) throws XMLSerializeException;


    /**
     * Declares a prefix for a namespace, from the next start tag on.
     * 
     * @param prefix the prefix
     * @param namespaceUri the namespace
     * @throws XMLSerializeException on output error
     */
    void startPrefixMapping(String prefix, String namespaceUri) throws XMLSerializeException;


    /**
     * Gets an object shared by the objects being serialized.
     * 
     * @param key the key of the object
     * @return the object, or null when none was put under the key
     */
    Object getCustomObject(Object key);


    /**
     * Puts an object shared by the objects being serialized.
     * 
     * @param key the key of the object
     * @param value the object
     */
    void putCustomObject(Object key, Object value);
}
