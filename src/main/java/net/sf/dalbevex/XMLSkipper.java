package net.sf.dalbevex;

/**
 * A special implementation of XMLSerializable that does nothing (it skips an entire XML tag, simply
 * ignoring issued events). It is a placeholder useful when one don't need objects
 * representation for some parts of XML (typically sequences of tags not needed by the client application).
 * 
 */
public class XMLSkipper implements XMLSerializable {

    /** The name space URI of the element we are skipping */
    private String elementUri;

    /** The local name of the element we are skipping */
    private String elementLocalName;


    /**
     * {@inheritDoc}
     */
    public void startElement(String uri, String localName, XMLEventParser parser)
            throws XMLParseException {
        // Only the name seen on the parser's first event is recorded. Later calls leave it
        // unchanged, so any nested tags are ignored.
        if (parser.isFirstEvent()) {
            elementUri = uri;
            elementLocalName = localName;
        }
    }


    /**
     * {@inheritDoc}
     */
    public void endElement(String uri, String localName, XMLEventParser parser) throws XMLParseException {
        // Do nothing...
    }


    /**
     * {@inheritDoc}
     */
    public void serialize(XMLSerializer serializer) throws XMLSerializeException {
        // A skipper that never received a start event writes nothing. Otherwise it writes one
        // element with a marker text in place of the skipped content.
        if (elementLocalName != null) {
            serializer.simpleElement(elementUri, elementLocalName, " ...(skipped)... ");
        }
    }
}
