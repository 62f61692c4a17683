package net.sf.dalbevex;

/**
 * Test object for a book element in no namespace, keeping its id attribute and its text.
 */
public class Book implements XMLSerializable {

    /** The id attribute */
    public String id;

    /** The text */
    public String title;


    /**
     * {@inheritDoc}
     */
    public void startElement(String uri, String localName, XMLEventParser parser) {
        id = parser.getAttribute(null, "id");
    }


    /**
     * {@inheritDoc}
     */
    public void endElement(String uri, String localName, XMLEventParser parser) {
        title = parser.getText();
    }


    /**
     * {@inheritDoc}
     */
    public void serialize(XMLSerializer serializer) throws XMLSerializeException {
        serializer.startElement(null, "book");
        serializer.attribute("id", id);
        if (!title.isEmpty()) {
            serializer.characters(title);
        }
        serializer.endElement(null, "book");
    }
}
