/*
 * Checks that domain objects can stand at either end of a JAXP Transformer. An
 * XMLSerializableSource wrapping a parsed Shelf feeds an XSLT stylesheet. An XMLEventParserResult,
 * given the Shelf factory, turns the output of an identity transform back into objects.
 */
package net.sf.dalbevex.transform;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;

import java.io.StringReader;
import java.io.StringWriter;

import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.stream.StreamResult;
import javax.xml.transform.stream.StreamSource;

import net.sf.dalbevex.Shelf;

import org.junit.jupiter.api.Test;

/**
 * Tests of objects as the source and the result of JAXP transformations.
 */
public class TransformTest {

    /**
     * Objects are the source of an XSLT transformation.
     * 
     * @throws Exception on error
     */
    @Test
    public void objectsAreTransformationSource() throws Exception {
        // Matches the root shelf in the urn:shelf namespace and writes its name attribute, a
        // colon, then the text of each unprefixed book child. The text output method leaves & "
        // and < unescaped, as the expected string shows.
        String stylesheet = "<xsl:stylesheet version=\"1.0\" xmlns:xsl=\"http://www.w3.org/1999/XSL/Transform\""
                + " xmlns:s=\"urn:shelf\"><xsl:output method=\"text\"/><xsl:template match=\"/s:shelf\">"
                + "<xsl:value-of select=\"@name\"/>:<xsl:for-each select=\"book\"><xsl:value-of select=\".\"/>"
                + "</xsl:for-each></xsl:template></xsl:stylesheet>";
        Transformer transformer = TransformerFactory.newInstance()
                .newTransformer(new StreamSource(new StringReader(stylesheet)));
        StringWriter output = new StringWriter();
        transformer.transform(new XMLSerializableSource(Shelf.parse(Shelf.SAMPLE)), new StreamResult(output));
        assertEquals("A & \"B\":T <1>", output.toString());
    }


    /**
     * A transformation's result is read into objects: a new root, or the caller's own object.
     * 
     * @throws Exception on error
     */
    @Test
    public void transformationResultIsReadIntoObjects() throws Exception {
        Transformer transformer = TransformerFactory.newInstance().newTransformer();
        XMLEventParserResult result = new XMLEventParserResult();
        result.setXmlObjectFactory(Shelf.factory());
        // A transformer made without a stylesheet copies the sample unchanged, so the result
        // receives the sample's own content.
        transformer.transform(new StreamSource(new StringReader(Shelf.SAMPLE)), result);
        assertEquals("A & \"B\"", ((Shelf) result.getParsedObject()).name);

        Shelf shelf = new Shelf();
        // Passing an existing Shelf makes the result fill it rather than create a new root, so
        // getParsedObject returns that very instance.
        result = new XMLEventParserResult(shelf);
        result.setXmlObjectFactory(Shelf.factory());
        transformer.transform(new StreamSource(new StringReader(Shelf.SAMPLE)), result);
        assertSame(shelf, result.getParsedObject());
        assertEquals(3, shelf.items.size());
    }
}
