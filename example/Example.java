import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.List;

import net.sf.dalbevex.XMLEventParser;
import net.sf.dalbevex.XMLParseException;
import net.sf.dalbevex.XMLSerializable;
import net.sf.dalbevex.XMLSerializeException;
import net.sf.dalbevex.XMLSerializer;
import net.sf.dalbevex.impl.ClassObjectFactory;
import net.sf.dalbevex.impl.ConsoleXMLSerializer;
import net.sf.dalbevex.impl.RootHolder;
import net.sf.dalbevex.sax.SaxXMLEventParser;

import org.xml.sax.InputSource;

/**
 * Example caller of the library: reads a list of items from the XML file named on the command
 * line into its own objects, and prints them back as XML.
 */
public class Example {

    /**
     * The list element, holding its items.
     */
    public static class ItemList implements XMLSerializable {

        /** The items */
        private final List<XMLSerializable> items = new ArrayList<XMLSerializable>();


        /**
         * {@inheritDoc}
         */
        public void startElement(String uri, String localName, XMLEventParser parser) throws XMLParseException {
            // Each nested start tag is an item, handed to a new object.
            if (!parser.isFirstEvent()) {
                items.add(parser.parseElement(uri, localName));
            }
        }


        /**
         * {@inheritDoc}
         */
        public void endElement(String uri, String localName, XMLEventParser parser) {
        }


        /**
         * {@inheritDoc}
         */
        public void serialize(XMLSerializer serializer) throws XMLSerializeException {
            serializer.startElement(null, "list");
            for (XMLSerializable item : items) {
                item.serialize(serializer);
            }
            serializer.endElement(null, "list");
        }
    }


    /**
     * An item element, keeping its name attribute and its text.
     */
    public static class Item implements XMLSerializable {

        /** The name attribute */
        private String name;

        /** The text */
        private String text;


        /**
         * {@inheritDoc}
         */
        public void startElement(String uri, String localName, XMLEventParser parser) {
            name = parser.getAttribute(null, "name");
        }


        /**
         * {@inheritDoc}
         */
        public void endElement(String uri, String localName, XMLEventParser parser) {
            text = parser.getText();
        }


        /**
         * {@inheritDoc}
         */
        public void serialize(XMLSerializer serializer) throws XMLSerializeException {
            serializer.startElement(null, "item");
            serializer.attribute("name", name);
            serializer.characters(text);
            serializer.endElement(null, "item");
        }
    }


    /**
     * Reads the file named by the first argument and prints its objects.
     * 
     * @param args the XML file to read
     * @throws Exception on error
     */
    public static void main(String[] args) throws Exception {
        ClassObjectFactory factory = new ClassObjectFactory();
        factory.defineElement(null, "list", ItemList.class);
        factory.defineElement(null, "item", Item.class);

        SaxXMLEventParser parser = new SaxXMLEventParser();
        parser.setFactory(factory);
        RootHolder holder = new RootHolder();
        try (FileInputStream input = new FileInputStream(args[0])) {
            parser.parse(new InputSource(input), holder);
        }
        ConsoleXMLSerializer.dump(holder.getRoot());
        System.out.println();
    }
}
