package net.sf.dalbevex.utils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;

import net.sf.dalbevex.XMLObjectFactory;
import net.sf.dalbevex.XMLSerializable;
import net.sf.dalbevex.dom.DomUtils;
import net.sf.dalbevex.dom.DomXMLEventParser;
import net.sf.dalbevex.dom.DomXMLSerializer;
import net.sf.dalbevex.impl.RootHolder;
import net.sf.dalbevex.impl.StreamXMLSerializer;
import net.sf.dalbevex.sax.SaxXMLEventParser;

import org.w3c.dom.Document;
import org.xml.sax.InputSource;

/**
 * Utility to check that an XMLSerializable object is able to correctly perform
 * roundtrips, i;e. reading the representation of an object (XML document) to an
 * object, and then, writing this object to an XML document, and both the XML
 * documents are equivalent.
 * 
 * XMLSerializationTester represents a test, that has for parameters :
 *  - An XML source ... keep in memory (much easier for tiny XML files, normally
 * used in serialization tests ...
 *  - A schema location
 *  - A root object
 *  - Comparison flags (see DomUtils)
 * 
 * The test consists to :
 * 
 *  - Build a SAX XML event parser with the specified configuration, and give it
 * the XML source we want to test. it will generate the appropriated object tree.
 *  - Serialize the newly generated object tree to a stream (serialize(root))
 *  - Reparse this output as DOM, and check initial DOM & final
 * DOM are equivalent with the given comparison falgs
 *  - Do the same roundtrip with DomXMLEventParser and DomXMLSerializer
 * 
 */
public class XMlSerializationTester {

    /** The test xml buffer */
    private byte[] xmlSource;

    /** The root object */
    private XMLSerializable root;

    /** The optional schema location */
    private String schemaLocations;

    /** The optional XML object factory */
    private XMLObjectFactory factory;

    /** Flags to be used for comparisons */
    private int comparisonFlags;


    /**
     * Constructor that takes no initial parameters.
     */
    public XMlSerializationTester() {
    }


    /**
     * Constructor with the desired parameters.
     * The xmlSourceStream is closed after treatment.
     * 
     * @param xmlSourceStream the stream used for the serialization test
     * @param rootObject the root object to test
     */
    public XMlSerializationTester(InputStream xmlSourceStream, XMLSerializable rootObject) {
        // The stream is read fully and closed right here, not when the test runs.
        setXmlSource(xmlSourceStream);
        setRootObject(rootObject);
    }


    /**
     * Defines the root object to test. If not defined, we will use a RootHolder
     * instead.
     * 
     * @param rootObject the root object
     */
    public void setRootObject(XMLSerializable rootObject) {
        this.root = rootObject;
    }


    /**
     * Defines the Xml stream source of the serialization test.
     * The xmlSourceStream is closed after treatment.
     * 
     * @param xmlSourceStream the xml stream source
     */
    public void setXmlSource(InputStream xmlSourceStream) {

        try {
            ByteArrayOutputStream baos = new ByteArrayOutputStream();

            byte[] buffer = new byte[1024];
            int readCount;
            // For a non-empty buffer, InputStream.read returns at least one byte or -1, so this
            // loop ends only at end of stream.
            while ((readCount = xmlSourceStream.read(buffer)) > 0) {
                baos.write(buffer, 0, readCount);
            }

            xmlSourceStream.close();
            baos.close();

            // The raw bytes are kept so that the reference parse and the SAX roundtrip each read
            // the same input from a fresh stream.
            xmlSource = baos.toByteArray();

        } catch (IOException ioe) {
            // The IOException is rethrown unchecked, so callers of the setter do not have to
            // declare it.
            throw new IllegalArgumentException("Unable to read xml source stream", ioe);
        }
    }


    /**
     * Defines the Xml string source of the serialization test.
     * Using UTF-8 encoding.
     * 
     * @param xmlSourceString the xml string source
     */
    public void setXmlSource(String xmlSourceString) {
        setXmlSource(xmlSourceString, "UTF-8");
    }


    /**
     * Defines the Xml string source of the serialisation test, using the specified
     * encoding
     * 
     * @param xmlSourceString the xml string source
     * @param encoding the encoding name of theXML file
     */
    public void setXmlSource(String xmlSourceString, String encoding) {
        try {
            // The parsers read these bytes, not the string, so this encoding decides what they
            // actually receive.
            xmlSource = xmlSourceString.getBytes(encoding);
        } catch (UnsupportedEncodingException ex) {
            throw new IllegalArgumentException("Unsupported encoding", ex);
        }
    }


    /**
     * Defines the string defining the associations between namespaces and schemas,
     * that are used to specifiy the location of schemas in XML input files (used
     * only if not null).
     * 
     * @param newSchemaLocations associations between namespaces and schemas
     */
    public void setSchemaLocations(String newSchemaLocations) {
        this.schemaLocations = newSchemaLocations;
    }


    /**
     * Defines the XML object factory used for this test (used only if not null).
     * 
     * @param newFactory the new XML object factory
     */
    public void setXMLObjectFactory(XMLObjectFactory newFactory) {
        this.factory = newFactory;
    }


    /**
     * Allows to define the flags that will be used for tests of XML conformance
     * 
     * @param newComparisonFlags flags of comparisons
     */
    public void setComparisonFlags(int newComparisonFlags) {
        this.comparisonFlags = newComparisonFlags;
    }


    /**
     * Checks with the specified configuration if roundtrips are correctly
     * performed.
     * @throws Exception on error
     */
    public void testXMLSerialization() throws Exception {

        // Create a test file as synthetic DOM
        Document referenceDomDocument = DomUtils.streamToDom(new ByteArrayInputStream(xmlSource));

        // Try to perform a test with different roundtrips
        checkWithSaxRoundtrip(referenceDomDocument);
        // Both roundtrips are compared against the same reference DOM, which is parsed only once.
        checkWithDomRoundtrip(referenceDomDocument);
    }


    /**
     * Performs a roundtrip with the SAX type xml parser.
     * 
     * @param referenceDomDocument the reference DOM document
     * @throws Exception on error
     */
    private void checkWithSaxRoundtrip(Document referenceDomDocument) throws Exception {

        // Create a root object: a RootHolder lets the test run without knowing the type of the
        // root element. Each roundtrip parses into its own holder.
        XMLSerializable object = (root == null ? new RootHolder() : root);

        // Create the input source stream
        InputSource src = new InputSource(new ByteArrayInputStream(xmlSource));

        // Parse the source
        SaxXMLEventParser saxParser;
        // Schema locations apply only to the SAX roundtrip. The DOM parser is built without them.
        if (schemaLocations == null) {
            saxParser = new SaxXMLEventParser();
        } else {
            saxParser = new SaxXMLEventParser(schemaLocations);
        }
        // Without a factory, the parser keeps its own default.
        if (factory != null) {
            saxParser.setFactory(factory);
        }

        // We do the parsing
        saxParser.parse(src, object);

        // Serialize the obtained root object
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        // This uses UTF-8 and auto-close by default, so serializeObject closes baos when the
        // document ends.
        StreamXMLSerializer streamSerializer = new StreamXMLSerializer(baos);
        streamSerializer.serializeObject(object);

        // Parse the generated document
        baos.close();
        // Closing a ByteArrayOutputStream has no effect, so its bytes are still available after
        // close.
        byte[] saxRoundtripResult = baos.toByteArray();
        // The output is reparsed as DOM so the comparison looks at document structure rather than
        // raw text.
        Document saxRoundtripDocument = DomUtils.streamToDom(new ByteArrayInputStream(saxRoundtripResult));

        // Check for equality of both documents
        DomUtils.documentsAreEquals(saxRoundtripDocument, referenceDomDocument, comparisonFlags);
    }


    /**
     * Performs a roundtrip with the DOM document serializer.
     * 
     * @param referenceDomDocument the reference DOM document
     * @throws Exception on error
     */
    private void checkWithDomRoundtrip(Document referenceDomDocument) throws Exception {

        // Create a root object
        XMLSerializable object = (root == null ? new RootHolder() : root);

        // Parse the reference DOM document into the root object
        DomXMLEventParser domParser = new DomXMLEventParser();
        if (factory != null) {
            domParser.setFactory(factory);
        }
        // The DOM roundtrip starts from the already-parsed reference document, not from the source
        // bytes.
        domParser.parse(referenceDomDocument, object);

        // Serializes this root object as a DOM document
        DomXMLSerializer serializer = new DomXMLSerializer();
        // The result is compared as a DOM directly, with no text output or reparse in between.
        Document domRoundtripDocument = serializer.serializeToDOM(object);

        // Check for equality of the two documents
        DomUtils.documentsAreEquals(domRoundtripDocument, referenceDomDocument, comparisonFlags);
    }
}
