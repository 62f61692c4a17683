package net.sf.dalbevex.transform;

import javax.xml.transform.sax.SAXResult;

import net.sf.dalbevex.XMLObjectFactory;
import net.sf.dalbevex.XMLParseException;
import net.sf.dalbevex.XMLSerializable;
import net.sf.dalbevex.sax.SaxXMLEventParser;
import net.sf.dalbevex.impl.RootHolder;

import org.xml.sax.XMLReader;

/**
 * {@link javax.xml.transform.Result} implementation that allows for the parsing of Result document to {@link XMLSerializable} objects
 */
public class XMLEventParserResult extends SAXResult {

    private SaxXMLEventParser parser;

    private XMLSerializable root;

    /**
     * Set only by the no-argument constructor, and tells getParsedObject to unwrap the RootHolder.
     */
    private boolean useRootHolder;

    /**
     * Creates a new instance of result with the default behaviour, creating a default data holder for the root object
     */
    public XMLEventParserResult() {
        this(new RootHolder());
        // Assigned after this(...) because the delegating call must come first.
        this.useRootHolder = true;
    }

    /**
     * Creates a new instance of result, with the provided {@link XMLSerializable} instance that should act as a
     * transformation result Result holder
     *
     * @param rootObject The data holder that will hold the result of the transformation
     */
    public XMLEventParserResult(XMLSerializable rootObject) {
        if (rootObject == null) {
            throw new IllegalArgumentException("Root XMLSerializable object cannot be null");
        }

        root = rootObject;
        // The parser has no XMLReader of its own. Its handler from initForExternalRead receives
        // the transformer's output events.
        parser = new SaxXMLEventParser((XMLReader) null);
        setHandler(parser.initForExternalRead(root));
    }

    /**
     * Sets the XMLObjectFactory to be used for this parser
     *
     * @param factory The new factory implementation this parser will use
     */
    public void setXmlObjectFactory(XMLObjectFactory factory) {
        parser.setFactory(factory);
    }

    /**
     * Gets the current {@link XMLObjectFactory} this parser is using to create new elements
     *
     * @return The {@link XMLObjectFactory} this parser is using
     * @throws net.sf.dalbevex.XMLParseException If the parser fails to provide its factory
     */
    public XMLObjectFactory getXmlObjectFactory()
            throws XMLParseException {
        return parser.getFactory();
    }

    /**
     * Returns the object held by the default RootHolder, or the caller's root object otherwise.
     */
    public XMLSerializable getParsedObject() {
        if (useRootHolder) {
            return ((RootHolder) root).getRoot();
        }

        return root;
    }
}
