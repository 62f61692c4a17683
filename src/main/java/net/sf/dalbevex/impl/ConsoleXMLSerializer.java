package net.sf.dalbevex.impl;

import java.io.IOException;

import net.sf.dalbevex.XMLSerializable;
import net.sf.dalbevex.XMLSerializeException;

/**
 * A serializer, based on the FlowXMLSerializer base implementation, that writes
 * on the standard console. It is often usefull for debugging.
 * 
 */
public class ConsoleXMLSerializer extends FlowXMLSerializer {

    /**
     * Dumps a serializable representation of an XML object.
     * 
     * @param root the root object
     */
    public static void dump(XMLSerializable root) {
        // Errors are printed rather than thrown, so dump can be called from debugging code without
        // handling exceptions.
        try {
            // A null root prints a marker line instead of a document.
            if (root == null) {
                System.out.println("[null]");
            } else {
                // A new serializer is created for each call, so no state carries over between
                // dumps.
                new ConsoleXMLSerializer().writeDocument(root);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Dumps a serializable representation of an XML object.
     * 
     * @param root the root object
     * @throws XMLSerializeException 
     */
    public void writeDocument(XMLSerializable root) throws XMLSerializeException {
        startDocument();
        root.serialize(this);
        endDocument();
    }


    /**
     * {@inheritDoc}
     */
    @Override
    protected void writeNewLine() throws IOException {
        // println ends the line with the platform line separator. System.out is never closed by
        // this serializer.
        System.out.println("");
    }


    /**
     * {@inheritDoc}
     */
    @Override
    protected void writeString(String text) throws IOException {
        System.out.print(text);
    }


    /**
     * {@inheritDoc}
     */
    @Override
    protected void writeDataCharacters(String text) throws IOException {
        System.out.print(text);
    }


    /**
     * {@inheritDoc}
     */
    @Override
    protected void writeCharacter(char ch) throws IOException {
        System.out.print(ch);
    }
}
