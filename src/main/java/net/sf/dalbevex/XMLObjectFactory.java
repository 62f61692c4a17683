package net.sf.dalbevex;

/**
 * Creates the object that holds an element, when an object hands the element to the parser.
 * 
 */
public interface XMLObjectFactory {

    /**
     * Creates the object for an element.
     * 
     * @param namespaceUri namespace of the element, null when it has none
     * @param localName local name of the element
     * @param parser the parser asking for the object
     * @return the new object
     * @throws XMLParseException when no object can be created for the element
     */
    XMLSerializable createObject(String namespaceUri, String localName, XMLEventParser parser)
            throws XMLParseException;
}
