package net.sf.dalbevex.impl;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import net.sf.dalbevex.Book;
import net.sf.dalbevex.Shelf;
import net.sf.dalbevex.XMLSerializable;
import net.sf.dalbevex.XMLSerializeException;
import net.sf.dalbevex.XMLSkipper;

import org.junit.jupiter.api.Test;

/**
 * Tests of the serializers writing XML text.
 */
public class FlowXMLSerializerTest {

    /** The sample document as the serializers write it */
    static final String WRITTEN = "<?xml version=\"1.0\"?>\n"
            + "<s:shelf xmlns:s=\"urn:shelf\" name=\"A &amp; &quot;B&quot;\">\n"
            + "<book id=\"1\">T &lt;1&gt;</book>\n"
            + "<s:skip> ...(skipped)... </s:skip>\n"
            + "<note xmlns=\"urn:note\" name=\"n\">\n"
            + "<book xmlns=\"\" id=\"2\"/>\n"
            + "</note>\n"
            + "</s:shelf>";


    /**
     * A stream that records that it was closed.
     */
    static class RecordingStream extends ByteArrayOutputStream {

        /** Flag telling that the stream was closed */
        boolean closed;


        /**
         * {@inheritDoc}
         */
        @Override
        public void close() {
            closed = true;
        }
    }


    /**
     * Objects are written as a string, with and without line breaks.
     * 
     * @throws Exception on error
     */
    @Test
    public void writesObjectsAsString() throws Exception {
        XMLSerializable root = Shelf.parse(Shelf.SAMPLE);
        StringXMLSerializer serializer = new StringXMLSerializer();
        serializer.serializeObject(root);
        assertEquals(WRITTEN, serializer.getSerializedDocument());

        serializer.setUsingLineBreaks(false);
        serializer.serializeObject(root);
        assertEquals(WRITTEN.replace("\n", ""), serializer.getSerializedDocument());
    }


    /**
     * A skipper that never received its start tag writes nothing.
     * 
     * @throws Exception on error
     */
    @Test
    public void skipperWithoutStartTagWritesNothing() throws Exception {
        StringXMLSerializer serializer = new StringXMLSerializer();
        serializer.serializeObject(new XMLSkipper());
        assertEquals("<?xml version=\"1.0\"?>\n", serializer.getSerializedDocument());
    }


    /**
     * Objects are written to a stream in its encoding, which is closed at the end unless told
     * otherwise; a null object writes nothing.
     * 
     * @throws Exception on error
     */
    @Test
    public void writesObjectsToStream() throws Exception {
        Book book = new Book();
        book.id = "\u00e9";
        book.title = "";
        String written = "<?xml version=\"1.0\" encoding=\"ISO-8859-1\"?><book id=\"\u00e9\"/>";

        RecordingStream stream = new RecordingStream();
        StreamXMLSerializer serializer = new StreamXMLSerializer(stream, "ISO-8859-1");
        serializer.setUsingLineBreaks(false);
        serializer.setAutoCloseWriter(false);
        serializer.serializeObject(book);
        serializer.serializeObject(book);
        assertFalse(stream.closed);
        assertEquals(2 * written.length(), stream.size());
        assertEquals(written + written, stream.toString("ISO-8859-1"));

        RecordingStream closedStream = new RecordingStream();
        StreamXMLSerializer closingSerializer = new StreamXMLSerializer(closedStream);
        assertThrows(XMLSerializeException.class, () -> closingSerializer.serializeObject(null));
        assertEquals(0, closedStream.size());
        closingSerializer.serializeObject(book);
        assertTrue(closedStream.closed);
    }


    /**
     * Objects are dumped on the console with their text as it is, and a null root as a marker.
     * 
     * @throws Exception on error
     */
    @Test
    public void dumpsObjectsOnConsole() throws Exception {
        XMLSerializable root = Shelf.parse(Shelf.SAMPLE);
        ByteArrayOutputStream console = new ByteArrayOutputStream();
        PrintStream out = System.out;
        System.setOut(new PrintStream(console, true, "UTF-8"));
        try {
            ConsoleXMLSerializer.dump(root);
            ConsoleXMLSerializer.dump(null);
        } finally {
            System.setOut(out);
        }
        String newLine = System.lineSeparator();
        assertEquals(WRITTEN.replace("&lt;1&gt;", "<1>").replace("\n", newLine) + "[null]" + newLine,
                console.toString("UTF-8"));
    }
}
