package net.sf.dalbevex.dom;

import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.sax.SAXResult;

import net.sf.dalbevex.XMLObjectFactory;
import net.sf.dalbevex.XMLParseException;
import net.sf.dalbevex.XMLSerializable;
import net.sf.dalbevex.sax.SaxXMLEventParser;

import org.w3c.dom.Document;
import org.xml.sax.XMLReader;

/**
 * Parses DOM documents into XMLSerializable objects. A JAXP transformation sends the document's
 * SAX events to the event handling of a SaxXMLEventParser.
 * 
 */
public class DomXMLEventParser {

    /** The parser handling the events */
    private SaxXMLEventParser parser = new SaxXMLEventParser((XMLReader) null);


    /**
     * Sets the factory creating the objects.
     * 
     * @param factory the factory
     */
    public void setFactory(XMLObjectFactory factory) {
        parser.setFactory(factory);
    }


    /**
     * Parses a document into objects.
     * 
     * @param document the document
     * @param root the object receiving the events of the document element
     * @throws XMLParseException if an object rejects the document
     */
    public void parse(Document document, XMLSerializable root) throws XMLParseException {
        try {
            TransformerFactory.newInstance().newTransformer()
                    .transform(new DOMSource(document), new SAXResult(parser.initForExternalRead(root)));
        } catch (TransformerException e) {
            // An object's own exception passes unchanged.
            for (Throwable cause = e; cause != null; cause = cause.getCause()) {
                if (cause instanceof XMLParseException) {
                    throw (XMLParseException) cause;
                }
            }
            throw new XMLParseException("Unable to parse the document", e);
        }
    }
}
