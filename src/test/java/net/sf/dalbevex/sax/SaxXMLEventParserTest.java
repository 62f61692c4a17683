/*
 * Runs SaxXMLEventParser end to end on the Shelf sample and its factory. The tests cover parsing
 * into nested objects, the position appended to error messages, the factory's binding errors,
 * schema validation, and replaying parsed objects as SAX events through SaxXMLSerializer. Most
 * error cases go through parseError, which builds a new parser with a RootHolder root for each
 * call and returns only the message of the XMLParseException thrown. Expected positions end with
 * "(line L, column C)", as the parser's position helper formats them.
 */
package net.sf.dalbevex.sax;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.StringReader;

import net.sf.dalbevex.Book;
import net.sf.dalbevex.Shelf;
import net.sf.dalbevex.XMLParseException;
import net.sf.dalbevex.XMLSerializeException;
import net.sf.dalbevex.XMLSkipper;
import net.sf.dalbevex.impl.ClassObjectFactory;
import net.sf.dalbevex.impl.RootHolder;

import org.junit.jupiter.api.Test;
import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.Locator;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Tests of the SAX parser, the object factory and the SAX serializer.
 */
public class SaxXMLEventParserTest {

    /**
     * Parses a document bound by a factory, and returns the message of the exception it ends with.
     * 
     * @param xml the document
     * @param factory the factory
     * @return the message
     */
    private static String parseError(String xml, ClassObjectFactory factory) {
        // assertThrows fails the test unless an XMLParseException escapes, whether it is raised by
        // the reader, the factory or a bound object.
        return assertThrows(XMLParseException.class, () -> {
            SaxXMLEventParser parser = new SaxXMLEventParser();
            parser.setFactory(factory);
            parser.parse(new InputSource(new StringReader(xml)), new RootHolder());
        }).getMessage();
    }


    /**
     * A document is parsed into the objects bound to its elements, a skipped part aside.
     * 
     * @throws Exception on error
     */
    @Test
    public void parsesDocumentIntoObjects() throws Exception {
        // The factory binds shelf in urn:shelf to Shelf, so the object the holder received can be
        // cast to Shelf.
        Shelf shelf = (Shelf) Shelf.parse(Shelf.SAMPLE).getRoot();
        assertEquals(Shelf.NS, shelf.uri);
        assertEquals("A & \"B\"", shelf.name);
        // The three items are the first book, the skip part and the note; the whitespace between
        // children gives no item, because Shelf only adds objects returned by parseElement.
        assertEquals(3, shelf.items.size());
        Book book = (Book) shelf.items.get(0);
        assertEquals("1", book.id);
        assertEquals("T <1>", book.title);
        // The skip element is handed to XMLSkipper, so the book inside it yields no Book of its
        // own.
        assertInstanceOf(XMLSkipper.class, shelf.items.get(1));
        Shelf note = (Shelf) shelf.items.get(2);
        assertEquals("urn:note", note.uri);
        assertEquals("2", ((Book) note.items.get(0)).id);
        // The second book has no characters, and the text buffer is cleared after its start tag,
        // so its title is empty rather than null.
        assertEquals("", ((Book) note.items.get(0)).title);

        String message = parseError("<s:shelf xmlns:s=\"urn:shelf\">\n<book></s:shelf>", Shelf.factory());
        assertTrue(message.endsWith("(line 2, column 9)"), message);
    }


    /**
     * The factory reports unbound elements and classes that it cannot use.
     */
    @Test
    public void factoryReportsBindingErrors() {
        String shelf = "<s:shelf xmlns:s=\"urn:shelf\" name=\"n\">\n<other/></s:shelf>";
        ClassObjectFactory factory = Shelf.factory();
        // The position is already part of the factory's own exception, which parse rethrows
        // unchanged because it passes XMLParseException causes through.
        assertEquals("Unknown element <other> in ClassObjectFactory (line 2, column 9)",
                parseError(shelf, factory));

        // Defining the same name again replaces the binding, so each assertion sees only the
        // latest class.
        factory.defineElement(null, "other", "java.lang.String");
        assertTrue(parseError(shelf, factory).startsWith(
                "Element <other> = java.lang.String does not implement the XMLSerializable interface"));

        factory.defineElement(null, "other", "java.util.AbstractList");
        assertTrue(parseError(shelf, factory).startsWith(
                "The element <other> = java.util.AbstractList cannot be instantiated"));

        // A binding given by Class is checked when it is defined, whereas a class name fails only
        // while parsing, as the two cases above show.
        assertThrows(IllegalArgumentException.class,
                () -> factory.defineElement(null, "other", String.class));
    }


    /**
     * A document is validated against its schema while it is parsed.
     * 
     * @throws Exception on error
     */
    @Test
    public void validatesAgainstSchema() throws Exception {
        // The string pairs the namespace with the schema's URL, separated by a space, as the
        // schema location constructor expects.
        String schemaLocations = Shelf.NS + " " + getClass().getResource("/shelf.xsd");
        String valid = "<s:shelf xmlns:s=\"urn:shelf\" name=\"n\"><book id=\"1\">T</book></s:shelf>";
        SaxXMLEventParser parser = new SaxXMLEventParser(schemaLocations);
        parser.setFactory(Shelf.factory());
        RootHolder holder = new RootHolder();
        parser.parse(new InputSource(new StringReader(valid)), holder);
        assertEquals("n", ((Shelf) holder.getRoot()).name);

        // The changed id makes the document invalid, and the handler's error method rethrows
        // validation errors, so parse ends with an XMLParseException.
        assertThrows(XMLParseException.class, () -> parser.parse(
                new InputSource(new StringReader(valid.replace("id=\"1\"", "id=\"x\""))), new RootHolder()));
    }


    /**
     * Objects are sent as SAX events to a content handler, which needs to be set.
     * 
     * @throws Exception on error
     */
    @Test
    public void sendsObjectsAsSaxEvents() throws Exception {
        StringBuilder events = new StringBuilder();
        DefaultHandler handler = new DefaultHandler() {
            private Locator locator;

            @Override
            public void setDocumentLocator(Locator newLocator) {
                locator = newLocator;
            }

            @Override
            public void startPrefixMapping(String prefix, String uri) {
                events.append(prefix).append('=').append(uri);
            }

            @Override
            public void startElement(String uri, String localName, String qName, Attributes atts) {
                events.append('<').append(qName).append(" #").append(locator.getLineNumber());
                for (int i = 0; i < atts.getLength(); i++) {
                    events.append(' ').append(atts.getQName(i)).append('=').append(atts.getValue(i));
                }
                events.append('>');
            }

            @Override
            public void characters(char[] ch, int start, int length) {
                events.append(ch, start, length);
            }

            @Override
            public void endElement(String uri, String localName, String qName) {
                events.append("</").append(qName).append('>');
            }
        };
        RootHolder root = Shelf.parse(Shelf.SAMPLE);
        new SaxXMLSerializer(handler).serialize(root);
        // The prefix mapping comes before the shelf start tag, text arrives unescaped, and the
        // line numbers come from the locator that the serializer supplies.
        assertEquals("s=urn:shelf<s:shelf #1 name=A & \"B\"><book #2 id=1>T <1></book>"
                + "<s:skip #3> ...(skipped)... </s:skip><note #4 name=n><book #5 id=2></book></note></s:shelf>",
                events.toString());

        // A serializer created without a content handler refuses to serialize.
        assertThrows(XMLSerializeException.class, () -> new SaxXMLSerializer().serialize(root));
    }
}
