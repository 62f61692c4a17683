package net.sf.dalbevex.utils;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import net.sf.dalbevex.Shelf;
import net.sf.dalbevex.dom.DomUtils;

import org.junit.jupiter.api.Test;

/**
 * Tests of the round trip checks.
 */
public class XMlSerializationTesterTest {

    /**
     * Objects that carry the document whole pass both round trips, with and without a root
     * object; objects that drop an attribute fail, naming it.
     * 
     * @throws Exception on error
     */
    @Test
    public void checksRoundTrips() throws Exception {
        String xml = "<s:shelf xmlns:s=\"urn:shelf\" name=\"n\">\n  <book id=\"1\">T</book>\n"
                + "  <book id=\"2\"/>\n</s:shelf>";
        XMlSerializationTester tester = new XMlSerializationTester();
        tester.setXmlSource(xml);
        tester.setXMLObjectFactory(Shelf.factory());
        tester.setComparisonFlags(DomUtils.IGNORE_WHITESPACE);
        tester.testXMLSerialization();

        tester.setRootObject(new Shelf());
        tester.testXMLSerialization();

        tester.setXmlSource(xml.replace("id=\"1\"", "id=\"1\" lang=\"en\""));
        AssertionError error = assertThrows(AssertionError.class, tester::testXMLSerialization);
        assertEquals("Documents differ at /shelf/book: expected attribute {}lang=\"en\", found none",
                error.getMessage());
    }
}
