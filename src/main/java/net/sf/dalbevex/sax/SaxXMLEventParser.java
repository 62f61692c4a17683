package net.sf.dalbevex.sax;

import java.io.IOException;
import java.util.ArrayDeque;
import java.util.Deque;

import javax.xml.XMLConstants;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import net.sf.dalbevex.XMLEventParser;
import net.sf.dalbevex.XMLObjectFactory;
import net.sf.dalbevex.XMLParseException;
import net.sf.dalbevex.XMLSerializable;
import net.sf.dalbevex.impl.ClassObjectFactory;

import org.xml.sax.Attributes;
import org.xml.sax.ContentHandler;
import org.xml.sax.InputSource;
import org.xml.sax.Locator;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Parses XML documents into XMLSerializable objects from SAX events. Each event goes to the
 * current object, the top of a stack that starts with the root object; an object may hand a
 * start tag to a new object, created by the factory, with parseElement.
 * 
 */
public class SaxXMLEventParser implements XMLEventParser {

    /** The reader, null when events come from outside */
    private XMLReader reader;

    /** The factory creating the objects */
    private XMLObjectFactory factory = new ClassObjectFactory();

    /** The handler turning SAX events into object events */
    private EventHandler handler = new EventHandler();

    /** The objects receiving events, the current one first */
    private Deque<XMLSerializable> objects = new ArrayDeque<XMLSerializable>();

    /** The depth of the element each object of the stack was created for */
    private Deque<Integer> objectDepths = new ArrayDeque<Integer>();

    /** The depth of the element being delivered (1 for the document element) */
    private int depth;

    /** Flag telling that the start tag being delivered opens the current object's element */
    private boolean firstEvent;

    /** Attributes of the start tag being delivered, null while an end tag is delivered */
    private Attributes attributes;

    /** Character data received since the last start or end tag */
    private StringBuilder text = new StringBuilder();

    /** The name space URI of the tag being delivered */
    private String elementUri;

    /** The local name of the tag being delivered */
    private String elementLocalName;

    /** The locator of the reader, if it gave one */
    private Locator locator;


    /**
     * Creates a parser with a namespace aware reader.
     * 
     * @throws XMLParseException if no reader can be created
     */
    public SaxXMLEventParser() throws XMLParseException {
        this(createReader(null));
    }


    /**
     * Creates a parser with a namespace aware reader, validating against W3C XML Schemas.
     * 
     * @param schemaLocations pairs of namespace and schema location, separated by spaces
     * @throws XMLParseException if no reader can be created
     */
    public SaxXMLEventParser(String schemaLocations) throws XMLParseException {
        this(createReader(schemaLocations));
    }


    /**
     * Creates a parser with a given reader.
     * 
     * @param xmlReader the reader, null when the parser is only fed through initForExternalRead
     */
    public SaxXMLEventParser(XMLReader xmlReader) {
        this.reader = xmlReader;
    }


    /**
     * Creates a namespace aware reader.
     * 
     * @param schemaLocations schema locations to validate against, or null not to validate
     * @return the reader
     * @throws XMLParseException if no reader can be created
     */
    private static XMLReader createReader(String schemaLocations) throws XMLParseException {
        try {
            SAXParserFactory parserFactory = SAXParserFactory.newInstance();
            parserFactory.setNamespaceAware(true);
            parserFactory.setValidating(schemaLocations != null);
            SAXParser parser = parserFactory.newSAXParser();
            if (schemaLocations != null) {
                parser.setProperty("http://java.sun.com/xml/jaxp/properties/schemaLanguage",
                        XMLConstants.W3C_XML_SCHEMA_NS_URI);
                parser.setProperty("http://apache.org/xml/properties/schema/external-schemaLocation",
                        schemaLocations);
            }
            return parser.getXMLReader();
        } catch (ParserConfigurationException | SAXException e) {
            throw new XMLParseException("Unable to create an XML reader", e);
        }
    }


    /**
     * Sets the factory creating the objects.
     * 
     * @param newFactory the factory
     */
    public void setFactory(XMLObjectFactory newFactory) {
        this.factory = newFactory;
    }


    /**
     * Gets the factory creating the objects.
     * 
     * @return the factory
     * @throws XMLParseException never here
     */
    public XMLObjectFactory getFactory() throws XMLParseException {
        return factory;
    }


    /**
     * Parses a document into objects.
     * 
     * @param source the document
     * @param root the object receiving the events of the document element
     * @throws XMLParseException if the document cannot be read or parsed, or an object rejects it
     */
    public void parse(InputSource source, XMLSerializable root) throws XMLParseException {
        reader.setContentHandler(initForExternalRead(root));
        reader.setErrorHandler(handler);
        try {
            reader.parse(source);
        } catch (SAXException e) {
            // An object's own exception passes unchanged.
            if (e.getException() instanceof XMLParseException) {
                throw (XMLParseException) e.getException();
            }
            String where = "";
            if (e instanceof SAXParseException) {
                SAXParseException spe = (SAXParseException) e;
                where = position(spe.getLineNumber(), spe.getColumnNumber());
            }
            throw new XMLParseException(e.getMessage() + where, e);
        } catch (IOException e) {
            throw new XMLParseException("Unable to read the document", e);
        }
    }


    /**
     * Prepares the parser for events given from outside, by a transformation for example.
     * 
     * @param root the object receiving the events of the document element
     * @return the handler to give the SAX events to
     */
    public ContentHandler initForExternalRead(XMLSerializable root) {
        objects.clear();
        objectDepths.clear();
        objects.push(root);
        objectDepths.push(1);
        depth = 0;
        text.setLength(0);
        locator = null;
        return handler;
    }


    /**
     * {@inheritDoc}
     */
    public boolean isFirstEvent() {
        return firstEvent;
    }


    /**
     * {@inheritDoc}
     */
    public XMLSerializable parseElement(String uri, String localName) throws XMLParseException {
        XMLSerializable object = factory.createObject(uri, localName, this);
        objects.push(object);
        objectDepths.push(depth);

        boolean delegatorFirstEvent = firstEvent;
        firstEvent = true;
        object.startElement(uri, localName, this);
        firstEvent = delegatorFirstEvent;
        return object;
    }


    /**
     * {@inheritDoc}
     */
    public String getText() {
        return text.toString();
    }


    /**
     * {@inheritDoc}
     */
    public String getAttribute(String namespaceUri, String localName) {
        if (attributes == null) {
            return null;
        }
        return attributes.getValue(namespaceUri == null ? "" : namespaceUri, localName);
    }


    /**
     * {@inheritDoc}
     */
    public void throwParseException(String message, Exception cause) throws XMLParseException {
        String where = "";
        if (locator != null) {
            where = position(locator.getLineNumber(), locator.getColumnNumber());
        }
        throw new XMLParseException(message + where, cause);
    }


    /**
     * {@inheritDoc}
     */
    public void throwUnexpectedNamespaceException(String expectedUri) throws XMLParseException {
        throwParseException("Unexpected namespace " + elementUri + " for <" + elementLocalName
                + ">, expected " + expectedUri, null);
    }


    /**
     * {@inheritDoc}
     */
    public void throwUnexpectedElementException(String expectedLocalName) throws XMLParseException {
        throwParseException("Unexpected element <" + elementLocalName + ">, expected <"
                + expectedLocalName + ">", null);
    }


    /**
     * Formats a position in the document.
     * 
     * @param line the line number
     * @param column the column number
     * @return the position, to append to a message
     */
    private static String position(int line, int column) {
        return " (line " + line + ", column " + column + ")";
    }


    /**
     * Turns SAX events into the events of the objects.
     */
    private class EventHandler extends DefaultHandler {

        /**
         * {@inheritDoc}
         */
        @Override
        public void setDocumentLocator(Locator documentLocator) {
            locator = documentLocator;
        }


        /**
         * {@inheritDoc}
         */
        @Override
        public void startElement(String uri, String localName, String qName, Attributes atts)
                throws SAXException {
            depth++;
            elementUri = (uri == null || uri.isEmpty() ? null : uri);
            elementLocalName = localName;
            attributes = atts;
            firstEvent = (objectDepths.peek() == depth);
            try {
                objects.peek().startElement(elementUri, localName, SaxXMLEventParser.this);
            } catch (XMLParseException e) {
                throw new SAXException(e);
            }
            firstEvent = false;
            attributes = null;
            text.setLength(0);
        }


        /**
         * {@inheritDoc}
         * Once an object received its own end tag, it is dropped, and the object that handed it
         * the element receives the end tag too.
         */
        @Override
        public void endElement(String uri, String localName, String qName) throws SAXException {
            elementUri = (uri == null || uri.isEmpty() ? null : uri);
            elementLocalName = localName;
            try {
                objects.peek().endElement(elementUri, localName, SaxXMLEventParser.this);
                while (objectDepths.peek() == depth && objects.size() > 1) {
                    objects.pop();
                    objectDepths.pop();
                    objects.peek().endElement(elementUri, localName, SaxXMLEventParser.this);
                }
            } catch (XMLParseException e) {
                throw new SAXException(e);
            }
            depth--;
            text.setLength(0);
        }


        /**
         * {@inheritDoc}
         */
        @Override
        public void characters(char[] ch, int start, int length) {
            text.append(ch, start, length);
        }


        /**
         * {@inheritDoc}
         * Validation errors end the parse.
         */
        @Override
        public void error(SAXParseException e) throws SAXException {
            throw e;
        }
    }
}
