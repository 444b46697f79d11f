/*
 * Reads a toilet export XML stream with a pull parser. parse sets up the parser and steps to the
 * root tag, and readToilets walks the root's direct children. Entry reads or skips each child. The
 * input stream is closed in every case, including when parsing throws.
 */
package toilets.australia.utils;

import android.util.Xml;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import toilets.australia.commons.Tags;

/**
 * Parses a ToiletMapExport document into one Entry per ToiletDetails tag.
 */
public class XmlParser {

    /**
     * A null namespace makes require accept any namespace, and namespace processing is switched
     * off as well.
     */
    private static final String ns = null;

    public List<Entry> parse(InputStream inputStream) throws XmlPullParserException, IOException {
        try {
            XmlPullParser parser = Xml.newPullParser();
            parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, false);
            parser.setInput(inputStream, null);
            // nextTag moves past the prolog and any whitespace to the root start tag, so the
            // require that follows can find it.
            parser.nextTag();
            return readToilets(parser);
        } finally {
            inputStream.close();
        }
    }

    private List<Entry> readToilets(XmlPullParser parser) throws XmlPullParserException, IOException {
        List<Entry> entries = new ArrayList<>();

        parser.require(XmlPullParser.START_TAG, ns, Tags.TOILET_MAP_EXPORT);
        // The loop ends at the next END_TAG it sees. Each call into Entry must therefore leave the
        // parser on that child's end tag, or the loop would stop inside the document.
        while (parser.next() != XmlPullParser.END_TAG) {
            if (parser.getEventType() != XmlPullParser.START_TAG) {
                continue;
            }
            if (parser.getName().equals(Tags.TOILET_DETAILS)) {
                entries.add(Entry.readEntry(parser));
            } else {
                Entry.skip(parser);
            }
        }
        return entries;
    }
}
