package net.sf.dalbevex.dom;

import javax.xml.transform.TransformerConfigurationException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMResult;
import javax.xml.transform.sax.SAXTransformerFactory;
import javax.xml.transform.sax.TransformerHandler;

import net.sf.dalbevex.XMLSerializable;
import net.sf.dalbevex.XMLSerializeException;
import net.sf.dalbevex.sax.SaxXMLSerializer;

import org.w3c.dom.Document;

/**
 * Builds DOM documents from XMLSerializable objects, by sending their SAX events to a JAXP
 * transformer handler.
 * 
 */
public class DomXMLSerializer {

    /**
     * Serializes an object as a new DOM document.
     * 
     * @param root the object to serialize
     * @return the document
     * @throws XMLSerializeException exception during serialization
     */
    public Document serializeToDOM(XMLSerializable root) throws XMLSerializeException {
        TransformerHandler handler;
        try {
            handler = ((SAXTransformerFactory) TransformerFactory.newInstance()).newTransformerHandler();
        } catch (TransformerConfigurationException e) {
            throw new XMLSerializeException("Unable to create a DOM builder", e);
        }
        DOMResult result = new DOMResult();
        handler.setResult(result);
        new SaxXMLSerializer(handler).serialize(root);
        return (Document) result.getNode();
    }
}
