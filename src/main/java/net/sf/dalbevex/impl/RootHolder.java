package net.sf.dalbevex.impl;

import net.sf.dalbevex.XMLEventParser;
import net.sf.dalbevex.XMLParseException;
import net.sf.dalbevex.XMLSerializable;
import net.sf.dalbevex.XMLSerializeException;
import net.sf.dalbevex.XMLSerializer;

/**
 * This is a special holder allowing to perform parsing and serialisation
 * of documents when we don't know the actual type of our root element.
 * 
 * A typical use case is :
 * 
 * <pre>
 * XMLSerializable root = new RootHolder();
 * the client app handlers knows nothing about the root element
 * handlers.readXMLDocument(rootSerial);
 * same when serializing (rootSerial is RootHolder)
 * </pre>
 * 
 */
public class RootHolder implements XMLSerializable {

    /** The root */
    private XMLSerializable root;

    /** The URI of the container */
    private String rootURI;

    /** The name of the container element */
    private String rootTag;


    /**
     * Gets the parsed root object.
     * 
     * @return the root object, or null if nothing was parsed
     */
    public XMLSerializable getRoot() {
        return root;
    }


    /**
     * {@inheritDoc}
     */
    public void startElement(String uri, String localName, XMLEventParser parser)
            throws XMLParseException {

        // A holder accepts only one root. A second start element, for example when the holder is
        // reused for another parse, throws.
        if (root != null) {
            throw new IllegalStateException("Root!=null");
        }

        this.rootURI = uri;
        this.rootTag = localName;
        // The parser builds the object for this unknown element. The holder keeps only that result
        // and the element's name and namespace.
        this.root = parser.parseElement(uri, localName);
    }


    /**
     * {@inheritDoc}
     */
    public void endElement(String uri, String localName, XMLEventParser parser) throws XMLParseException {

        // RootHolder is an utility to be able to parse documents with
        // unknown root element (allowing both unknown namespace and
        // tagname). But the close tag must be the same...
        if (rootURI != null && !rootURI.equals(uri)) {
            // The namespace is checked only when one was recorded at the start. The local name
            // must always match.
            parser.throwUnexpectedNamespaceException(rootURI);
        }

        if (!rootTag.equals(localName)) {
            parser.throwUnexpectedElementException(rootTag);
        }
    }


    /**
     * {@inheritDoc}
     */
    public void serialize(XMLSerializer serializer) throws XMLSerializeException {

        // An empty holder fails here instead of producing an empty document.
        if (root == null) {
            throw new XMLSerializeException("Empty RootHolder cannot be serialized");
        }

        // The holder writes no element of its own. The output is exactly the root's own
        // serialization.
        root.serialize(serializer);
    }
}
