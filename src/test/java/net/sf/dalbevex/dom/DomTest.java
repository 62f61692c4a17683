package net.sf.dalbevex.dom;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;

import net.sf.dalbevex.Shelf;
import net.sf.dalbevex.XMLSerializable;
import net.sf.dalbevex.impl.RootHolder;
import net.sf.dalbevex.impl.StringXMLSerializer;

import org.junit.jupiter.api.Test;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Tests of the DOM parser, the DOM serializer and the document comparison.
 */
public class DomTest {

    /**
     * Reads a document.
     * 
     * @param xml the document
     * @return the DOM document
     * @throws Exception on error
     */
    private static Document dom(String xml) throws Exception {
        return DomUtils.streamToDom(new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8)));
    }


    /**
     * Writes objects as a string.
     * 
     * @param root the root object
     * @return the document
     * @throws Exception on error
     */
    private static String write(XMLSerializable root) throws Exception {
        StringXMLSerializer serializer = new StringXMLSerializer();
        serializer.serializeObject(root);
        return serializer.getSerializedDocument();
    }


    /**
     * A DOM document is parsed into the same objects as with the SAX parser.
     * 
     * @throws Exception on error
     */
    @Test
    public void parsesDomIntoObjects() throws Exception {
        DomXMLEventParser parser = new DomXMLEventParser();
        parser.setFactory(Shelf.factory());
        RootHolder holder = new RootHolder();
        parser.parse(dom(Shelf.SAMPLE), holder);
        assertEquals(write(Shelf.parse(Shelf.SAMPLE)), write(holder));
    }


    /**
     * Objects are built into a DOM document.
     * 
     * @throws Exception on error
     */
    @Test
    public void serializesObjectsToDom() throws Exception {
        Element shelf = new DomXMLSerializer().serializeToDOM(Shelf.parse(Shelf.SAMPLE)).getDocumentElement();
        assertEquals(Shelf.NS, shelf.getNamespaceURI());
        assertEquals("shelf", shelf.getLocalName());
        assertEquals("A & \"B\"", shelf.getAttribute("name"));
        Element book = (Element) shelf.getFirstChild();
        assertNull(book.getNamespaceURI());
        assertEquals("1", book.getAttribute("id"));
        assertEquals("T <1>", book.getTextContent());
    }


    /**
     * Documents compare whatever their prefixes and attribute order; a difference is named.
     * 
     * @throws Exception on error
     */
    @Test
    public void comparesDocuments() throws Exception {
        Document expected = dom("<a xmlns=\"urn:a\" x=\"1\" y=\"2\"><b>t<![CDATA[u]]></b></a>");
        DomUtils.documentsAreEquals(dom("<p:a xmlns:p=\"urn:a\" y=\"2\" x=\"1\"><p:b>tu</p:b></p:a>"), expected, 0);

        String[][] differences = {
            {"<a xmlns=\"urn:a\" x=\"1\" y=\"2\"><c>tu</c></a>", "at /a/b: expected element {urn:a}b, found {urn:a}c"},
            {"<a xmlns=\"urn:a\" x=\"1\" y=\"3\"><b>tu</b></a>", "at /a: expected attribute {}y=\"2\", found \"3\""},
            {"<a xmlns=\"urn:a\" x=\"1\" y=\"2\"><b>tv</b></a>", "at /a/b: expected text \"tu\", found text \"tv\""},
        };
        for (String[] difference : differences) {
            AssertionError error = assertThrows(AssertionError.class,
                    () -> DomUtils.documentsAreEquals(dom(difference[0]), expected, 0));
            assertEquals("Documents differ " + difference[1], error.getMessage());
        }

        Document indented = dom("<a>\n  <b> t </b>\n</a>");
        DomUtils.documentsAreEquals(dom("<a><b>t</b></a>"), indented, DomUtils.IGNORE_WHITESPACE);
        assertThrows(AssertionError.class, () -> DomUtils.documentsAreEquals(dom("<a><b>t</b></a>"), indented, 0));
    }
}
