/*
 * Exposes an XMLSerializable as a SAXSource that a transformer can read as if it were parsed
 * input. The transformer takes the inner reader and registers its ContentHandler, which goes to an
 * owned SaxXMLSerializer, then calls parse. parse ignores its input and serializes the root, so
 * the root's own calls become the event stream. The reader, input source and system id are fixed
 * by the root, so their setters throw.
 */
package net.sf.dalbevex.transform;

import java.io.IOException;

import javax.xml.transform.sax.SAXSource;

import net.sf.dalbevex.XMLSerializable;
import net.sf.dalbevex.XMLSerializeException;
import net.sf.dalbevex.sax.SaxXMLSerializer;

import org.xml.sax.ContentHandler;
import org.xml.sax.DTDHandler;
import org.xml.sax.EntityResolver;
import org.xml.sax.ErrorHandler;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.SAXNotRecognizedException;
import org.xml.sax.SAXNotSupportedException;
import org.xml.sax.XMLReader;

/**
 * {@link javax.xml.transform.Source} implementation that allows directly reading XMLSerializable objects as transformation inputs
 */
public class XMLSerializableSource extends SAXSource {
    private InternalXmlReader reader;

    private XMLSerializable root;

    private SaxXMLSerializer serializer;

    private InputSource dummySource;

    public XMLSerializableSource(XMLSerializable rootSerializable) {
        root = rootSerializable;
        reader = new InternalXmlReader();
        serializer = new SaxXMLSerializer();
    }

    protected SaxXMLSerializer getXMLSerializer() {
        return serializer;
    }

    protected void serialize()
            throws SAXException {
        try {
            // Failures are rethrown as SAXException, with the original kept as the cause, because
            // that is the type parse declares.
            serializer.serialize(root);
        } catch (XMLSerializeException xse) {
            throw new SAXException("Inner serialization exception", xse);
        }
    }

    /**
     * Goes straight to the current content handler, so a handler must already be set through the
     * reader. Called before parse, the mapping reaches the handler ahead of startDocument.
     */
    public void startPrefixMapping(String prefix, String namespaceUri)
            throws XMLSerializeException {
        serializer.startPrefixMapping(prefix, namespaceUri);
    }


    @Override
    public void setXMLReader(XMLReader xreader) {
        throw new UnsupportedOperationException("Cannot set a reader on TransformationSourceSerializer");
    }

    @Override
    public XMLReader getXMLReader() {
        return this.reader;
    }

    @Override
    public void setInputSource(InputSource inputSource) {
        throw new UnsupportedOperationException("Cannot set a input source on TransformationSourceSerializer");
    }

    @Override
    public InputSource getInputSource() {
        // Created on first request and then reused. It carries only the generated system id and no
        // stream, because parse never reads it.
        if (dummySource == null) {
            dummySource = new InputSource(getSystemId());
        }
        return dummySource;
    }

    @Override
    public void setSystemId(String systemId) {
        throw new UnsupportedOperationException("Cannot set a system ID on TransformationSourceSerializer");
    }

    @Override
    public String getSystemId() {
        // A root of class a.B with identity hash 42 gives XMLSerializable/a.B/42. The same root
        // always yields the same id.
        return "XMLSerializable/" + root.getClass().getName() + "/" + System.identityHashCode(root);
    }


    class InternalXmlReader implements XMLReader {
        // Implement XMLReader

        public ContentHandler getContentHandler() {
            return getXMLSerializer().getContentHandler();
        }

        public DTDHandler getDTDHandler() {
            return null;
        }

        public EntityResolver getEntityResolver() {
            return null;
        }

        public ErrorHandler getErrorHandler() {
            return null;
        }

        /**
         * Features always read as false and properties as null, and the matching setters discard
         * their values.
         */
        public boolean getFeature(String name)
                throws SAXNotRecognizedException, SAXNotSupportedException {
            return false;
        }

        public Object getProperty(String name)
                throws SAXNotRecognizedException, SAXNotSupportedException {
            return null;
        }

        public void parse(InputSource input)
                throws IOException, SAXException {
            serialize();
        }

        public void parse(String systemId)
                throws IOException, SAXException {
            // Only null or this source's own generated id is accepted, because there is no
            // external input to read.
            if (systemId != null && !systemId.equals(getSystemId())) {
                throw new UnsupportedOperationException("Cannot parse external input: " + systemId);
            }

            serialize();
        }

        public void setContentHandler(ContentHandler handler) {
            // The serializer also hands this handler a Locator, and getContentHandler reads the
            // handler back from the serializer.
            getXMLSerializer().setContentHandler(handler);
        }

        public void setDTDHandler(DTDHandler newHandler) {
            // Cannot handle this one...
        }

        public void setEntityResolver(EntityResolver newResolver) {
            // Cannot handle this one...
        }

        public void setErrorHandler(ErrorHandler newHandler) {
            // Cannot handle this one
        }

        public void setFeature(String newName, boolean newValue)
                throws SAXNotRecognizedException, SAXNotSupportedException {
            // Features are ignored
        }

        public void setProperty(String newName, Object newValue)
                throws SAXNotRecognizedException, SAXNotSupportedException {
        }
    }
}
