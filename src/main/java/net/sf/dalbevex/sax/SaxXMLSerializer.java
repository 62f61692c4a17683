/*
 * Turns calls on the XMLSerializer interface into SAX events for a ContentHandler. A started
 * element is held back instead of being sent at once. startElement stores its name and clears a
 * shared attribute list, and later attribute calls add to that list. The next startElement,
 * characters or endElement call then sends it as one handler.startElement. Each element sent
 * raises a counter, which the attached Locator reports as its line number. Prefixes registered
 * through startPrefixMapping decide the qualified names built for elements and attributes.
 */
package net.sf.dalbevex.sax;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.sf.dalbevex.XMLSerializable;
import net.sf.dalbevex.XMLSerializeException;
import net.sf.dalbevex.XMLSerializer;

import org.xml.sax.Attributes;
import org.xml.sax.ContentHandler;
import org.xml.sax.Locator;

public class SaxXMLSerializer implements XMLSerializer {
    private int elementIndex;
    private ContentHandler handler;
    private Map<Object, Object> customObjects;
    /**
     * Maps a namespace URI to the prefix used in qualified names. It is created lazily and holds
     * only the first prefix seen for each URI.
     */
    private Map<String, String> prefixMappings;
    /**
     * Pending start tag: a non-null elementTag means startElement was called but the tag has not
     * been sent yet.
     */
    private String elementUri;
    private String elementTag;
    /**
     * One instance is reused for every element. startElement clears it, so a handler must copy any
     * attribute it needs after its own startElement call returns.
     */
    private AttributesImpl attributes = new AttributesImpl();

    public SaxXMLSerializer() {
    }

    public SaxXMLSerializer(ContentHandler theHandler) {
        setContentHandler(theHandler);
    }

    /**
     * Swapping handlers detaches the old one by giving it a null locator and gives the new one a
     * fresh LocatorProxy. Passing the handler already set does nothing.
     */
    public void setContentHandler(ContentHandler theHandler) {
        if (handler != theHandler) {
            if (handler != null) {
                handler.setDocumentLocator(null);
            }
            handler = theHandler;
            handler.setDocumentLocator(new LocatorProxy());
        }
    }

    public ContentHandler getContentHandler() {
        return handler;
    }

    /**
     * The root drives every element event through this instance, between the startDocument and
     * endDocument events.
     */
    public void serialize(XMLSerializable root)
            throws XMLSerializeException {
        startDocument();
        root.serialize(this);
        endDocument();
    }

    public void startDocument()
            throws XMLSerializeException {
        if (handler == null) {
            throw new XMLSerializeException("Handler not set");
        }

        try {
            handler.startDocument();
        } catch (Exception e) {
            throw new XMLSerializeException("Handler exception", e);
        }
    }

    public void startElement(String namespaceUri, String localName)
            throws XMLSerializeException {
        // Any element still pending is sent before the new one is recorded, so two startElement
        // calls in a row nest the second inside the first.
        flushStartedElement();
        elementUri = namespaceUri;
        elementTag = localName;
        attributes.clear();
    }

    public void attribute(String localName, String value)
            throws XMLSerializeException {
        // Stores a null namespace, which getQualifiedName turns into the bare local name unless a
        // prefix was registered for a null URI.
        attributes.addAttribute(null, localName, value);
    }

    public void attribute(String namespaceUri, String localName, String value)
            throws XMLSerializeException {
        attributes.addAttribute(namespaceUri, localName, value);
    }

    private void flushStartedElement()
            throws XMLSerializeException {
        if (elementTag != null) {
            elementIndex++;
            try {
                handler.startElement(elementUri, elementTag, getQualifiedName(elementUri, elementTag), attributes);
            } catch (Exception e) {
                throw new XMLSerializeException("Handler exception", e);
            }
            elementUri = null;
            elementTag = null;
        }
    }

    public void characters(String text)
            throws XMLSerializeException {
        flushStartedElement();

        try {
            handler.characters(text.toCharArray(), 0, text.length());
        } catch (Exception e) {
            throw new XMLSerializeException("Handler exception", e);
        }
    }

    public void charactersMultiLine(String text)
            throws XMLSerializeException {
        // Sends the pending start tag first so the text falls inside it. The text then goes to the
        // handler unchanged, just as in characters.
        flushStartedElement();

        try {
            handler.characters(text.toCharArray(), 0, text.length());
        } catch (Exception e) {
            throw new XMLSerializeException("Handler exception", e);
        }
    }

    public void endElement(String namespaceUri, String localName)
            throws XMLSerializeException {
        // Flushing here means an element with no content produces a start event followed directly
        // by its end event.
        flushStartedElement();
        try {
            handler.endElement(namespaceUri, localName, getQualifiedName(namespaceUri, localName));
        } catch (Exception e) {
            throw new XMLSerializeException("Handler exception", e);
        }
    }

    public void endDocument()
            throws XMLSerializeException {
        try {
            handler.endDocument();
        } catch (Exception e) {
            throw new XMLSerializeException("Handler exception", e);
        }
    }

    /**
     * With urn:a mapped to a, (urn:a, item) gives a:item. An unmapped URI or an empty prefix gives
     * the bare local name, so (urn:b, item) gives item.
     */
    String getQualifiedName(String namespaceUri, String localName) {
        String prefix = null;

        if (prefixMappings != null) {
            prefix = prefixMappings.get(namespaceUri);
        }

        if (prefix == null || prefix.equals("")) {
            return localName;
        }

        return prefix + ":" + localName;
    }

    public Object getCustomObject(Object key) {
        if (customObjects == null) {
            return null;
        }
        return customObjects.get(key);
    }

    public void putCustomObject(Object key, Object value) {
        if (customObjects == null) {
            customObjects = new HashMap<>();
        }
        customObjects.put(key, value);
    }

    public void simpleElement(String namespaceUri, String localName, String text)
            throws XMLSerializeException {
        startElement(namespaceUri, localName);
        // A null text skips the characters event entirely, while an empty string still sends a
        // zero-length one.
        if (text != null) {
            characters(text);
        }
        endElement(namespaceUri, localName);
    }

    public void startPrefixMapping(String prefix, String namespaceUri)
            throws XMLSerializeException {
        if (prefixMappings == null) {
            prefixMappings = new HashMap<>();
        }
        // The first prefix wins for naming: mapping urn:x to p and then to q still yields p:name.
        // Both mappings are still passed on to the handler.
        if (!prefixMappings.containsKey(namespaceUri)) {
            prefixMappings.put(namespaceUri, prefix);
        }

        try {
            handler.startPrefixMapping(prefix, namespaceUri);
        } catch (Exception e) {
            throw new XMLSerializeException("Handler exception", e);
        }
    }

    int getElementIndex() {
        return elementIndex;
    }

    /**
     * Null counts as an empty string and both sides are trimmed, so null equals "  " and " a"
     * equals "a". Non-strings are compared by their toString.
     */
    public static boolean stringEquals(Object obj1, Object obj2) {
        if (obj1 == obj2) {
            return true;
        }

        String str1 = (obj1 == null ? "" : obj1.toString().trim());
        String str2 = (obj2 == null ? "" : obj2.toString().trim());

        return str1.equals(str2);
    }

    class LocatorProxy implements Locator {
        public int getColumnNumber() {
            return 0;
        }

        public int getLineNumber() {
            return getElementIndex();
        }

        public String getPublicId() {
            return "generated-sax-xml";
        }

        public String getSystemId() {
            return "generated-sax-xml";
        }
    }

    /**
     * Every attribute is typed CDATA and duplicates are all kept, with lookups returning the first
     * match. The index accessors throw IndexOutOfBoundsException outside 0 to getLength()-1.
     */
    class AttributesImpl implements Attributes {
        private List<SimpleAttribute> attrs = new ArrayList<>();

        void clear() {
            attrs.clear();
        }

        void addAttribute(String uri, String name, String value) {
            attrs.add(new SimpleAttribute(uri, name, value));
        }

        /**
         * Qualified names are matched case-insensitively, so A:Id finds an attribute named a:id.
         */
        public int getIndex(String qName) {
            for (int i = 0; i < attrs.size(); i++) {
                if (attrs.get(i).hasQualifiedName(qName)) {
                    return i;
                }
            }

            return -1;
        }

        /**
         * Compares through stringEquals, so a null URI matches an empty one and surrounding
         * whitespace is ignored.
         */
        public int getIndex(String uri, String localName) {
            for (int i = 0; i < attrs.size(); i++) {
                if (attrs.get(i).hasName(uri, localName)) {
                    return i;
                }
            }

            return -1;
        }

        public int getLength() {
            return attrs.size();
        }

        public String getLocalName(int index) {
            return attrs.get(index).getLocalName();
        }

        public String getQName(int index) {
            return attrs.get(index).getQName();
        }

        public String getType(int index) {
            return "CDATA";
        }

        public String getType(String name) {
            return "CDATA";
        }

        public String getType(String uri, String localName) {
            return "CDATA";
        }

        public String getURI(int index) {
            return attrs.get(index).getURI();
        }

        public String getValue(int index) {
            return attrs.get(index).getValue();
        }

        public String getValue(String qName) {
            int index = getIndex(qName);
            if (index < 0) {
                return null;
            }
            return attrs.get(index).getValue();
        }

        public String getValue(String uri, String localName) {
            int index = getIndex(uri, localName);
            if (index < 0) {
                return null;
            }
            return attrs.get(index).getValue();
        }
    }

    class SimpleAttribute {
        private String uri;
        private String name;
        private String value;
        private String qName;

        public SimpleAttribute(String uri, String name, String value) {
            this.uri = uri;
            this.name = name;
            this.value = value;
        }

        public String getValue() {
            return value;
        }

        public String getURI() {
            return uri;
        }

        /**
         * Computed on the first call and cached, so it reflects only the prefix mappings present
         * at that moment.
         */
        public String getQName() {
            if (qName == null) {
                qName = getQualifiedName(uri, name);
            }
            return qName;
        }

        public String getLocalName() {
            return name;
        }

        public boolean hasName(String namespaceUri, String localName) {
            if (!stringEquals(uri, namespaceUri)) {
                return false;
            }

            return stringEquals(name, localName);
        }

        public boolean hasQualifiedName(String comparedQName) {
            return comparedQName.equalsIgnoreCase(getQName());
        }
    }
}
