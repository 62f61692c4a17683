package net.sf.dalbevex.impl;

import java.io.BufferedWriter;
import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;

import net.sf.dalbevex.XMLSerializable;
import net.sf.dalbevex.XMLSerializeException;

/**
 * Implementation of an XMLSerializer for output streams, based on the FlowSerializer
 * implementation.
 * 
 */
public class StreamXMLSerializer extends FlowXMLSerializer {

    /** Encoding name used */
    private String writerEncoding;

    /** Writer used to write on output */
    private BufferedWriter writer;

    /** Flag to automatically close the buffered writer on endDocument */
    private boolean autoCloseWriter = true;


    /**
     * Creates a serializer for a Stream, using UTF-8 as encoding.
     * 
     * @param stream The output Stream used to write XML, must not be null.
     * @throws IOException if an IO error occurs
     */
    public StreamXMLSerializer(OutputStream stream) throws IOException {
        // The default encoding is UTF-8, and the same name appears in the XML declaration.
        this(stream, "UTF-8");
    }


    /**
     * Creates a serializer for a Stream, using a specified encoding
     * 
     * @param stream The output Stream used to write XML, must not be null.
     * @param encoding the encoding used by this stream
     * @throws IOException if an IO error occurs
     */
    public StreamXMLSerializer(OutputStream stream, String encoding) throws IOException {
        this.writerEncoding = encoding;
        // One encoding name feeds both the writer and the declaration, so they always agree. An
        // unknown name fails here with UnsupportedEncodingException.
        this.writer = new BufferedWriter(new OutputStreamWriter(stream, encoding));
    }


    /**
     * Serializes an object as a complete XML document.
     * 
     * @param serial object to serialize
     * @throws XMLSerializeException exception during serialization
     */
    public void serializeObject(XMLSerializable serial) throws XMLSerializeException {

        // A null object is rejected before startDocument, so no header is written.
        if (serial == null) {
            throw new XMLSerializeException("Cannot serialize null object");
        }
        startDocument();
        serial.serialize(this);
        endDocument();
    }


    /**
     * Tests if the writer will be automatically closed at end of document. Useful to
     * know if the writer you passed to serializer should be closed by you.
     * 
     * @return true if the writer is automatically closed 
     */
    public boolean getAutoCloseWriter() {
        return this.autoCloseWriter;
    }


    /**
     * Sets if the writer will be automatically closed at end document. A common
     * case would be to set it to false and to reuse the writer again after end
     * of document, to append elements to it.
     * 
     * @param newAutoCloseWriter true to automatically close the serialized stream.
     */
    public void setAutoCloseWriter(boolean newAutoCloseWriter) {
        this.autoCloseWriter = newAutoCloseWriter;
    }


    /**
     * {@inheritDoc}
     * Writes the specific XML header.
     */
    @Override
    protected void startDocumentImpl() throws IOException {
        // The declaration comes first. For example, "ISO-8859-1" gives <?xml version="1.0"
        // encoding="ISO-8859-1"?>.
        writer.write("<?xml version=\"1.0\" encoding=\"");
        writer.write(writerEncoding);
        writer.write("\"?>");
        if (isUsingLineBreaks()) {
            writeNewLine();
        }
    }


    /**
     * {@inheritDoc}
     * Closes the writer.
     */
    @Override
    protected void endDocumentImpl() throws IOException {
        // Closing the BufferedWriter also closes the underlying OutputStream. No further document
        // can then be written with this serializer.
        if (autoCloseWriter) {
            writer.close();
        } else {
            // The stream stays open for appending. The flush is needed because BufferedWriter may
            // still hold unwritten text.
            writer.flush(); // Ensures all data is written in upper writer.
        }
    }


    /**
     * {@inheritDoc}
     */
    @Override
    protected void writeNewLine() throws IOException {
        // BufferedWriter.newLine writes the platform line separator, so the output differs between
        // systems.
        writer.newLine();
    }


    /**
     * {@inheritDoc}
     */
    @Override
    protected void writeString(String text) throws IOException {
        writer.write(text);
    }


    /**
     * {@inheritDoc}
     */
    @Override
    protected void writeCharacter(char ch) throws IOException {
        writer.write(ch);
    }
}
