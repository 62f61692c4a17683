package net.sf.dalbevex.impl;

import java.io.IOException;
import java.util.ArrayDeque;
import java.util.Deque;
import java.util.HashMap;
import java.util.Map;

import net.sf.dalbevex.XMLSerializeException;
import net.sf.dalbevex.XMLSerializer;

/**
 * Base implementation of an XMLSerializer that writes XML as text. Subclasses say where the text
 * goes. A start tag is held until the first text, child or end tag, so attributes can follow
 * startElement, and an element with nothing inside is written as an empty tag.
 * 
 */
public abstract class FlowXMLSerializer implements XMLSerializer {

    /** Flag to begin start tags, and end tags of elements holding elements, on a new line */
    private boolean usingLineBreaks = true;

    /** Objects shared while serializing */
    private Map<Object, Object> customObjects;

    /** Map (namespace>prefix) of the prefixes declared so far, the first one for a namespace wins */
    private Map<String, String> prefixes = new HashMap<String, String>();

    /** Namespace declarations for the next start tag */
    private StringBuilder declarations = new StringBuilder();

    /** Attributes of the pending start tag */
    private StringBuilder attributes = new StringBuilder();

    /** The name space URI of the pending start tag */
    private String elementUri;

    /** The local name of the pending start tag, null when none is pending */
    private String elementTag;

    /** Qualified names of the open elements, the innermost first */
    private Deque<String> openElements = new ArrayDeque<String>();

    /** Default namespaces in force in the open elements ("" for none), the innermost first */
    private Deque<String> defaultNamespaces = new ArrayDeque<String>();

    /** Flag telling that a start tag was written in this document */
    private boolean tagWritten;

    /** Flag telling that the innermost open element holds an element */
    private boolean childWritten;


    /**
     * Tests if line breaks are written before start tags and before end tags of elements holding
     * elements.
     * 
     * @return true if line breaks are used
     */
    public boolean isUsingLineBreaks() {
        return usingLineBreaks;
    }


    /**
     * Sets if line breaks are written before start tags and before end tags of elements holding
     * elements.
     * 
     * @param newUsingLineBreaks true to use line breaks
     */
    public void setUsingLineBreaks(boolean newUsingLineBreaks) {
        this.usingLineBreaks = newUsingLineBreaks;
    }


    /**
     * Writes a line break.
     * 
     * @throws IOException if an IO error occurs
     */
    protected abstract void writeNewLine() throws IOException;


    /**
     * Writes a string as it is.
     * 
     * @param text the string
     * @throws IOException if an IO error occurs
     */
    protected abstract void writeString(String text) throws IOException;


    /**
     * Writes a character as it is.
     * 
     * @param ch the character
     * @throws IOException if an IO error occurs
     */
    protected abstract void writeCharacter(char ch) throws IOException;


    /**
     * Writes text content, escaping the characters that XML reserves.
     * 
     * @param text the text
     * @throws IOException if an IO error occurs
     */
    protected void writeDataCharacters(String text) throws IOException {
        writeString(escape(text));
    }


    /**
     * Writes the start of the document: the XML declaration.
     * 
     * @throws IOException if an IO error occurs
     */
    protected void startDocumentImpl() throws IOException {
        writeString("<?xml version=\"1.0\"?>");
        if (usingLineBreaks) {
            writeNewLine();
        }
    }


    /**
     * Writes the end of the document: nothing here.
     * 
     * @throws IOException if an IO error occurs
     */
    protected void endDocumentImpl() throws IOException {
    }


    /**
     * {@inheritDoc}
     */
    public void startDocument() throws XMLSerializeException {
        tagWritten = false;
        try {
            startDocumentImpl();
        } catch (IOException e) {
            throw new XMLSerializeException("Output exception", e);
        }
    }


    /**
     * {@inheritDoc}
     */
    public void endDocument() throws XMLSerializeException {
        try {
            endDocumentImpl();
        } catch (IOException e) {
            throw new XMLSerializeException("Output exception", e);
        }
    }


    /**
     * {@inheritDoc}
     */
    public void startElement(String namespaceUri, String localName) throws XMLSerializeException {
        try {
            flushStartedElement(false);
        } catch (IOException e) {
            throw new XMLSerializeException("Output exception", e);
        }
        elementUri = namespaceUri;
        elementTag = localName;
    }


    /**
     * {@inheritDoc}
     */
    public void attribute(String localName, String value) throws XMLSerializeException {
        attribute(null, localName, value);
    }


    /**
     * {@inheritDoc}
     */
    public void attribute(String namespaceUri, String localName, String value)
            throws XMLSerializeException {
        String prefix = prefixes.get(namespaceUri);
        attributes.append(' ').append(prefix == null ? "" : prefix + ":").append(localName);
        attributes.append("=\"").append(escape(value).replace("\"", "&quot;")).append('"');
    }


    /**
     * {@inheritDoc}
     */
    public void characters(String text) throws XMLSerializeException {
        try {
            flushStartedElement(false);
            writeDataCharacters(text);
        } catch (IOException e) {
            throw new XMLSerializeException("Output exception", e);
        }
    }


    /**
     * {@inheritDoc}
     * Each line break inside the text is written with writeNewLine.
     */
    public void charactersMultiLine(String text) throws XMLSerializeException {
        try {
            flushStartedElement(false);
            String[] lines = text.split("\r\n|\r|\n", -1);
            for (int i = 0; i < lines.length; i++) {
                if (i > 0) {
                    writeNewLine();
                }
                writeDataCharacters(lines[i]);
            }
        } catch (IOException e) {
            throw new XMLSerializeException("Output exception", e);
        }
    }


    /**
     * {@inheritDoc}
     */
    public void endElement(String namespaceUri, String localName) throws XMLSerializeException {
        try {
            // An element with nothing inside is still pending: it becomes an empty tag.
            if (elementTag != null) {
                flushStartedElement(true);
                return;
            }
            if (usingLineBreaks && childWritten) {
                writeNewLine();
            }
            writeString("</" + openElements.pop() + ">");
        } catch (IOException e) {
            throw new XMLSerializeException("Output exception", e);
        }
        defaultNamespaces.pop();
        childWritten = true;
    }


    /**
     * {@inheritDoc}
     */
    public void simpleElement(String namespaceUri, String localName, String text)
            throws XMLSerializeException {
        startElement(namespaceUri, localName);
        if (text != null) {
            characters(text);
        }
        endElement(namespaceUri, localName);
    }


    /**
     * {@inheritDoc}
     */
    public void startPrefixMapping(String prefix, String namespaceUri) throws XMLSerializeException {
        if (!prefixes.containsKey(namespaceUri)) {
            prefixes.put(namespaceUri, prefix);
        }
        declarations.append(" xmlns:").append(prefix).append("=\"").append(escape(namespaceUri))
                .append('"');
    }


    /**
     * {@inheritDoc}
     */
    public Object getCustomObject(Object key) {
        return customObjects == null ? null : customObjects.get(key);
    }


    /**
     * {@inheritDoc}
     */
    public void putCustomObject(Object key, Object value) {
        if (customObjects == null) {
            customObjects = new HashMap<Object, Object>();
        }
        customObjects.put(key, value);
    }


    /**
     * Writes the pending start tag, if any, with its namespace declarations and attributes.
     * 
     * @param empty true to write it as an empty element
     * @throws IOException if an IO error occurs
     */
    private void flushStartedElement(boolean empty) throws IOException {
        if (elementTag == null) {
            return;
        }
        if (usingLineBreaks && tagWritten) {
            writeNewLine();
        }

        String prefix = prefixes.get(elementUri);
        String qualifiedName = (prefix == null ? elementTag : prefix + ":" + elementTag);
        String defaultNamespace = (defaultNamespaces.isEmpty() ? "" : defaultNamespaces.peek());
        String uri = (elementUri == null ? "" : elementUri);
        // An unprefixed element declares its namespace where it differs from the one in force.
        if (prefix == null && !uri.equals(defaultNamespace)) {
            declarations.append(" xmlns=\"").append(escape(uri)).append('"');
            defaultNamespace = uri;
        }

        writeCharacter('<');
        writeString(qualifiedName + declarations + attributes);
        writeString(empty ? "/>" : ">");
        declarations.setLength(0);
        attributes.setLength(0);
        elementTag = null;
        tagWritten = true;
        childWritten = empty;
        if (!empty) {
            openElements.push(qualifiedName);
            defaultNamespaces.push(defaultNamespace);
        }
    }


    /**
     * Escapes the characters &amp;, &lt; and &gt;.
     * 
     * @param text the text
     * @return the escaped text
     */
    private static String escape(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }
}
