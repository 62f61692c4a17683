package net.sf.dalbevex;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;

import net.sf.dalbevex.impl.ClassObjectFactory;
import net.sf.dalbevex.impl.RootHolder;
import net.sf.dalbevex.sax.SaxXMLEventParser;

import org.xml.sax.InputSource;

/**
 * Test object for an element holding the objects of its child elements, and the sample document
 * that the tests bind: a shelf with a prefix, books in no namespace, a part bound to XMLSkipper
 * and a note in a namespace without a prefix.
 */
public class Shelf implements XMLSerializable {

    /** The namespace of the shelf, written with the prefix s */
    public static final String NS = "urn:shelf";

    /** The sample document */
    public static final String SAMPLE = "<s:shelf xmlns:s=\"urn:shelf\" name=\"A &amp; &quot;B&quot;\">\n"
            + "  <book id=\"1\">T &lt;1&gt;</book>\n"
            + "  <s:skip>x<book/></s:skip>\n"
            + "  <n:note xmlns:n=\"urn:note\" name=\"n\"><book id=\"2\"/></n:note>\n"
            + "</s:shelf>";

    /** The namespace of the element */
    public String uri;

    /** The local name of the element */
    public String localName;

    /** The name attribute */
    public String name;

    /** The objects of the child elements */
    public final List<XMLSerializable> items = new ArrayList<XMLSerializable>();


    /**
     * Creates the factory binding the sample's elements, by class and by class name.
     * 
     * @return the factory
     */
    public static ClassObjectFactory factory() {
        ClassObjectFactory factory = new ClassObjectFactory();
        factory.defineElement(NS, "shelf", Shelf.class);
        factory.defineElement("urn:note", "note", Shelf.class);
        factory.defineElement(NS, "skip", XMLSkipper.class);
        factory.defineElement(null, "book", "net.sf.dalbevex.Book");
        return factory;
    }


    /**
     * Parses a document with SaxXMLEventParser and the sample's factory.
     * 
     * @param xml the document
     * @return the holder of the parsed root
     * @throws XMLParseException on error
     */
    public static RootHolder parse(String xml) throws XMLParseException {
        SaxXMLEventParser parser = new SaxXMLEventParser();
        parser.setFactory(factory());
        RootHolder holder = new RootHolder();
        parser.parse(new InputSource(new StringReader(xml)), holder);
        return holder;
    }


    /**
     * {@inheritDoc}
     */
    public void startElement(String elementUri, String elementLocalName, XMLEventParser parser)
            throws XMLParseException {
        if (parser.isFirstEvent()) {
            uri = elementUri;
            localName = elementLocalName;
            name = parser.getAttribute(null, "name");
            items.clear();
        } else {
            items.add(parser.parseElement(elementUri, elementLocalName));
        }
    }


    /**
     * {@inheritDoc}
     */
    public void endElement(String elementUri, String elementLocalName, XMLEventParser parser) {
    }


    /**
     * {@inheritDoc}
     */
    public void serialize(XMLSerializer serializer) throws XMLSerializeException {
        if (NS.equals(uri)) {
            serializer.startPrefixMapping("s", NS);
        }
        serializer.startElement(uri, localName);
        serializer.attribute("name", name);
        for (XMLSerializable item : items) {
            item.serialize(serializer);
        }
        serializer.endElement(uri, localName);
    }
}
