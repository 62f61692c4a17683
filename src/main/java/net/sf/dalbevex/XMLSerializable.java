package net.sf.dalbevex;

/**
 * An object bound to an XML element. The parser hands it the events of its element, and the
 * object writes itself back through a serializer.
 * 
 */
public interface XMLSerializable {

    /**
     * Receives a start tag: the object's own one (see {@link XMLEventParser#isFirstEvent()}) or
     * a nested one, which the object may hand to a new object with
     * {@link XMLEventParser#parseElement(String, String)}.
     * 
     * @param uri namespace of the element, null when it has none
     * @param localName local name of the element
     * @param parser the parser delivering the event
     * @throws XMLParseException when the object rejects the element
     */
    void startElement(String uri, String localName, XMLEventParser parser) throws XMLParseException;


    /**
     * Receives an end tag: the object's own one or a nested one.
     * 
     * @param uri namespace of the element, null when it has none
     * @param localName local name of the element
     * @param parser the parser delivering the event
     * @throws XMLParseException when the object rejects the element
     */
    void endElement(String uri, String localName, XMLEventParser parser) throws XMLParseException;


    /**
     * Writes the object as XML.
     * 
     * @param serializer the serializer to write to
     * @throws XMLSerializeException when the object cannot be written
     */
    void serialize(XMLSerializer serializer) throws XMLSerializeException;
}
