/*
 * Tests the Strings helpers. encodeUTF output is read back from XML text by a SAX parser and
 * decoded with decodeUTF, and the test also checks literal replacement, case-insensitive search
 * and map formatting.
 */
package com.lanrerel.util;

import static org.junit.jupiter.api.Assertions.*;

import java.io.StringReader;
import java.util.Map;
import java.util.TreeMap;

import javax.xml.parsers.SAXParserFactory;

import org.junit.jupiter.api.Test;
import org.xml.sax.InputSource;
import org.xml.sax.helpers.DefaultHandler;

class StringsTest {

    /**
     * Reads element text the way the call center's readers do: each SAX chunk is trimmed and
     * decoded on its own.
     */
    static String readBack(String xml) throws Exception {
        // SAX may deliver one element's text in several characters() calls, and each call's chunk
        // is decoded separately here.
        final StringBuilder sb = new StringBuilder();
        SAXParserFactory.newInstance().newSAXParser().parse(
            new InputSource(new StringReader(xml)), new DefaultHandler() {
                public void characters(char[] ch, int start, int length) {
                    sb.append(Strings.decodeUTF(new String(ch, start, length).trim()));
                }
            });
        return sb.toString();
    }

    @Test
    void encodedTextSurvivesXmlAndTrimmedChunks() throws Exception {
        String text = "Guten Tag,  Frau Müller & <Co> \"quoted\" 'x'\r\nline two\t100% + €";
        String encoded = Strings.encodeUTF(text);
        // The encoded text must hold no whitespace and no XML-special characters. Whitespace would
        // be lost to the trim in readBack, and the others would be changed or rejected by the
        // parser.
        assertFalse(encoded.matches("(?s).*[\\s<>&\"'].*"), encoded);
        assertEquals(text, readBack("<display>" + encoded + "</display>"));
        // Plain text made of letters, digits and underscore decodes to itself.
        assertEquals("segment_1", Strings.decodeUTF("segment_1"));
    }

    @Test
    void literalReplaceIgnoreCaseAndMaps() {
        // The replacement is literal: $ and backslash are copied as they stand, unlike in
        // String.replaceAll, and every occurrence is replaced.
        assertEquals("Dear a$b\\c, hi a$b\\c",
            Strings.replaceAll("Dear ${email}, hi ${email}", "${email}", "a$b\\c"));
        assertEquals(4, Strings.indexOfIgnoreCase("The BEATLES", "beat"));
        // A search string longer than the text gives -1.
        assertEquals(-1, Strings.indexOfIgnoreCase("abc", "abcd"));
        Map<String, Integer> m = new TreeMap<>(Map.of("a", 1, "b", 2));
        // Each entry is written as key, separator, value and terminator. The TreeMap puts "a"
        // before "b".
        assertEquals("a\t1\nb\t2\n", Strings.mapAsString(m, "\t", "\n"));
    }

}
