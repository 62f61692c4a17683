package net.sf.dalbevex.dom;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.xml.XMLConstants;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Attr;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.xml.sax.SAXException;

/**
 * Utilities to read DOM documents and to compare them as XMLSerializable objects see them:
 * elements by namespace and local name, attributes in any order, namespace declarations, comments
 * and processing instructions aside, adjacent text and CDATA as one text.
 * 
 */
public final class DomUtils {

    /** Comparison flag: whitespace-only text is dropped and other text is trimmed */
    public static final int IGNORE_WHITESPACE = 1;


    /**
     * No instances.
     */
    private DomUtils() {
    }


    /**
     * Reads a stream as a namespace aware DOM document.
     * 
     * @param stream the stream
     * @return the document
     * @throws IOException if the stream cannot be read
     * @throws SAXException if the document is not well-formed
     * @throws ParserConfigurationException if no DOM builder can be created
     */
    public static Document streamToDom(InputStream stream)
            throws IOException, SAXException, ParserConfigurationException {
        DocumentBuilderFactory builderFactory = DocumentBuilderFactory.newInstance();
        builderFactory.setNamespaceAware(true);
        return builderFactory.newDocumentBuilder().parse(stream);
    }


    /**
     * Checks that two documents are equivalent.
     * 
     * @param actual the document to check
     * @param expected the expected document
     * @param flags comparison flags, 0 or IGNORE_WHITESPACE
     * @throws AssertionError naming the first difference and where it is
     */
    public static void documentsAreEquals(Document actual, Document expected, int flags) {
        compareElements(actual.getDocumentElement(), expected.getDocumentElement(), flags, "");
    }


    /**
     * Checks that two elements are equivalent.
     * 
     * @param actual the element to check
     * @param expected the expected element
     * @param flags comparison flags
     * @param parentPath the path of the parent element
     * @throws AssertionError naming the first difference and where it is
     */
    private static void compareElements(Element actual, Element expected, int flags, String parentPath) {
        String path = parentPath + "/" + expected.getLocalName();
        if (!namespace(actual).equals(namespace(expected))
                || !actual.getLocalName().equals(expected.getLocalName())) {
            fail(path, "element {" + namespace(expected) + "}" + expected.getLocalName(),
                    "{" + namespace(actual) + "}" + actual.getLocalName());
        }

        Map<String, String> actualAttributes = attributes(actual);
        for (Map.Entry<String, String> attribute : attributes(expected).entrySet()) {
            String value = actualAttributes.remove(attribute.getKey());
            if (!attribute.getValue().equals(value)) {
                fail(path, "attribute " + attribute.getKey() + "=\"" + attribute.getValue() + "\"",
                        value == null ? "none" : "\"" + value + "\"");
            }
        }
        if (!actualAttributes.isEmpty()) {
            fail(path, "no other attribute", actualAttributes.keySet().toString());
        }

        List<Object> actualChildren = children(actual, flags);
        List<Object> expectedChildren = children(expected, flags);
        for (int i = 0; i < Math.max(actualChildren.size(), expectedChildren.size()); i++) {
            Object actualChild = (i < actualChildren.size() ? actualChildren.get(i) : null);
            Object expectedChild = (i < expectedChildren.size() ? expectedChildren.get(i) : null);
            if (actualChild instanceof Element && expectedChild instanceof Element) {
                compareElements((Element) actualChild, (Element) expectedChild, flags, path);
            } else if (actualChild == null || !actualChild.equals(expectedChild)) {
                fail(path, describe(expectedChild), describe(actualChild));
            }
        }
    }


    /**
     * Gets the attributes of an element, namespace declarations aside.
     * 
     * @param element the element
     * @return map ({namespace}localName>value) of the attributes
     */
    private static Map<String, String> attributes(Element element) {
        Map<String, String> result = new HashMap<String, String>();
        NamedNodeMap attributes = element.getAttributes();
        for (int i = 0; i < attributes.getLength(); i++) {
            Attr attribute = (Attr) attributes.item(i);
            if (!XMLConstants.XMLNS_ATTRIBUTE_NS_URI.equals(attribute.getNamespaceURI())) {
                result.put("{" + namespace(attribute) + "}" + attribute.getLocalName(), attribute.getValue());
            }
        }
        return result;
    }


    /**
     * Gets the children of an element that are compared: elements, and the texts between them.
     * 
     * @param element the element
     * @param flags comparison flags
     * @return the child elements and the texts, as strings
     */
    private static List<Object> children(Element element, int flags) {
        List<Object> result = new ArrayList<Object>();
        StringBuilder text = new StringBuilder();
        for (Node child = element.getFirstChild(); child != null; child = child.getNextSibling()) {
            if (child.getNodeType() == Node.TEXT_NODE || child.getNodeType() == Node.CDATA_SECTION_NODE) {
                text.append(child.getNodeValue());
            } else if (child.getNodeType() == Node.ELEMENT_NODE) {
                addText(result, text, flags);
                result.add(child);
            }
        }
        addText(result, text, flags);
        return result;
    }


    /**
     * Adds a text to the compared children, and empties it.
     * 
     * @param children the compared children
     * @param text the text
     * @param flags comparison flags
     */
    private static void addText(List<Object> children, StringBuilder text, int flags) {
        String value = ((flags & IGNORE_WHITESPACE) != 0 ? text.toString().trim() : text.toString());
        if (!value.isEmpty()) {
            children.add(value);
        }
        text.setLength(0);
    }


    /**
     * Describes a compared child.
     * 
     * @param child an element, a text or null
     * @return the description
     */
    private static String describe(Object child) {
        if (child instanceof Element) {
            return "element <" + ((Element) child).getLocalName() + ">";
        }
        return (child == null ? "nothing" : "text \"" + child + "\"");
    }


    /**
     * Gets the namespace of a node, "" when it has none.
     * 
     * @param node the node
     * @return the namespace
     */
    private static String namespace(Node node) {
        return (node.getNamespaceURI() == null ? "" : node.getNamespaceURI());
    }


    /**
     * Reports a difference.
     * 
     * @param path the path of the element where it is
     * @param expected what was expected
     * @param found what was found
     * @throws AssertionError always
     */
    private static void fail(String path, String expected, String found) {
        throw new AssertionError("Documents differ at " + path + ": expected " + expected + ", found " + found);
    }
}
