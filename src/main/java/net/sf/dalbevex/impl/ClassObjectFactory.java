package net.sf.dalbevex.impl;

import java.util.HashMap;
import java.util.Map;

import net.sf.dalbevex.XMLEventParser;
import net.sf.dalbevex.XMLObjectFactory;
import net.sf.dalbevex.XMLParseException;
import net.sf.dalbevex.XMLSerializable;

/**
 * This object factory does a direct binding between a pair (namespace,local name) identifying an element and
 * a class, that will be instantiated for hold the object defined by that element. Object classes must implement
 * the XMLSerializable interface.
 * 
 */
public class ClassObjectFactory implements XMLObjectFactory {

    /** Map (namespace>localName>class) defining the binding */
    private Map<String, Map<String, String>> elementClasses;


    /**
     * Binds an element to a class implementing XMLSerializable.
     * 
     * @param namespaceUri namespace of the element
     * @param localName local name of the element
     * @param clazz class to instantiate for this element
     */
    public void defineElement(String namespaceUri, String localName, Class<?> clazz) {
        // This check makes a wrong binding fail when it is defined, rather than when the element
        // is parsed.
        if (!XMLSerializable.class.isAssignableFrom(clazz)) {
            throw new IllegalArgumentException("The " + clazz
                    + " must implement XMLSerializable interface");
        }
        // Only the class name is stored. The class is looked up again with Class.forName on every
        // createObject call.
        defineElement(namespaceUri, localName, clazz.getName());
    }


    /**
     * Binds an element to a class name.
     * 
     * @param namespaceUri namespace of the element
     * @param localName local name of the element
     * @param className name of the class to instantiate for this element
     */
    public void defineElement(String namespaceUri, String localName, String className) {
        // A null namespace is stored under a fixed marker key. createObject maps null the same
        // way, so the two must stay in step.
        String namespaceKey = (namespaceUri == null ? "@@null@@" : namespaceUri);

        // The map is created lazily. createObject treats a null map as having no bindings at all.
        if (elementClasses == null) {
            elementClasses = new HashMap<String, Map<String, String>>();
        }

        Map<String, String> namespaceClasses = elementClasses.get(namespaceKey);
        if (namespaceClasses == null) {
            namespaceClasses = new HashMap<String, String>();
            elementClasses.put(namespaceKey, namespaceClasses);
        }

        // Defining the same element twice replaces the earlier class name.
        namespaceClasses.put(localName, className);
    }


    /**
     * {@inheritDoc}
     */
    public XMLSerializable createObject(String namespaceUri, String localName, XMLEventParser parser)
            throws XMLParseException {

        XMLSerializable result = null;

        String namespaceKey = (namespaceUri == null ? "@@null@@" : namespaceUri);
        Map<String, String> namespaceClasses = ((elementClasses == null) ? null : elementClasses
                .get(namespaceKey));
        String className = (namespaceClasses == null ? null : namespaceClasses.get(localName));

        // This is reached for any unbound element, and for every element when nothing was ever
        // defined.
        if (className == null) {
            throwException("Unknown element <", namespaceUri, localName, "> in ClassObjectFactory",
                    parser, null);
        }

        try {
            // A new instance is created on each call. The bound class needs an accessible
            // no-argument constructor.
            result = (XMLSerializable) Class.forName(className).newInstance();
        } catch (ClassCastException cce) {
            // This only happens for classes bound by name, because the Class overload of
            // defineElement rejects them up front.
            throwException("Element <", namespaceUri, localName, "> = " + className
                    + " does not implement the XMLSerializable interface", parser, null);
        } catch (Exception e) {
            // This covers a class that is not found, a missing or inaccessible constructor, and a
            // failing constructor. The original exception is kept as the cause.
            throwException("The element <", namespaceUri, localName, "> = " + className
                    + " cannot be instantiated by ClassObjectFactory", parser, e);
        }

        return result;
    }


    /**
     * Throws an exception.
     * 
     * @param messagePrefix message prefix
     * @param namespaceUri namespace identifier
     * @param localName local name
     * @param messagePostfix message postfix
     * @param parser the XML parser
     * @param cause the cause of the exception
     * @throws XMLParseException exception to throw
     */
    private void throwException(String messagePrefix, String namespaceUri, String localName,
            String messagePostfix, XMLEventParser parser, Exception cause) throws XMLParseException {

        // Builds the message
        StringBuilder sb = new StringBuilder(messagePrefix);
        // An empty namespace is treated like null. For example, "item" gives "Unknown element
        // <item> in ClassObjectFactory", while "urn:a" gives "<urn:a:item>".
        if (namespaceUri != null && !namespaceUri.equals("")) {
            sb.append(namespaceUri);
            sb.append(":");
        }
        sb.append(localName);
        sb.append(messagePostfix);
        String message = sb.toString();

        // Throws the exception
        if (parser != null) {
            // When a parser is given, it is left to build and raise the exception. Without one, a
            // plain XMLParseException is thrown.
            parser.throwParseException(message, cause);
        } else {
            throw new XMLParseException(message, cause);
        }
    }
}
