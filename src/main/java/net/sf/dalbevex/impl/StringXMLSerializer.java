package net.sf.dalbevex.impl;

import java.io.IOException;

import net.sf.dalbevex.XMLSerializable;
import net.sf.dalbevex.XMLSerializeException;

/**
 * Implementation of an XMLSerializer that produce string representations of
 * XML using the FlowXMLSerializer base implementation.
 * 
 */
public class StringXMLSerializer extends FlowXMLSerializer {

    /** String buffer where is generated the serialized document */
    private StringBuffer document;


    /**
     * Serializes an object as a complete XML document.
     * 
     * @param serial object to serialize
     * @throws XMLSerializeException exception during serialization
     */
    public void serializeObject(XMLSerializable serial) throws XMLSerializeException {

        if (serial == null) {
            throw new XMLSerializeException("Cannot serialize null object");
        }

        startDocument();
        serial.serialize(this);
        endDocument();
    }


    /**
     * Gets the serialized document.
     * 
     * @return The serialized document.
     */
    public String getSerializedDocument() {
        // This is only valid once a document has been started, because the buffer is created in
        // startDocumentImpl.
        return document.toString();
    }


    /**
     * {@inheritDoc}
     * Initializes the string buffer.
     */
    @Override
    protected void startDocumentImpl() throws IOException {
        // The buffer is reused. Each new document discards the previous text, so read the earlier
        // result first.
        if (document == null) {
            document = new StringBuffer();
        } else {
            document.setLength(0);
        }
        // The base implementation is called after the buffer is ready, so anything it writes lands
        // in the new buffer.
        super.startDocumentImpl();
    }


    /**
     * {@inheritDoc}
     */
    @Override
    protected void writeNewLine() throws IOException {
        // The line break is always "\n", whatever the platform.
        document.append("\n");
    }


    /**
     * {@inheritDoc}
     */
    @Override
    protected void writeString(String text) throws IOException {
        document.append(text);
    }


    /**
     * {@inheritDoc}
     */
    @Override
    protected void writeCharacter(char ch) throws IOException {
        document.append(ch);
    }
}
