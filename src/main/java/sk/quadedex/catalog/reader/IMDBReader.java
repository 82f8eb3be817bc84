/*
 * Fetches movie pages over HTTP and turns them into readable text by feeding the stream to Swing's
 * HTML parser with stateful callbacks. The constructor writes proxy settings into the JVM-wide
 * system properties and picks HTML or plain output for getInfo. getInfo watches a title page for
 * label texts such as "Directors:", collects the text after each label, and writes it as one
 * labeled row when a closing tag of the right kind arrives. getLinks turns a search result page
 * into a sorted map from numbered titles to page addresses. convertHTMLToString flattens HTML,
 * including getInfo's HTML output, into plain text, and the shared EOL separator ends lines in
 * every mode.
 */
package sk.quadedex.catalog.reader;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.StringReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.text.BreakIterator;
import java.util.Properties;
import java.util.TreeMap;

import javax.swing.text.MutableAttributeSet;
import javax.swing.text.html.HTML;
import javax.swing.text.html.HTMLEditorKit;
import javax.swing.text.html.parser.ParserDelegator;

public class IMDBReader
{
    /**
     * The proxy values go into the process-wide system properties, so they apply to every later
     * URL connection in the JVM, not just this reader's; proxyHost is stored as an empty string
     * unless useProxy equals "true" in any case.
     */
    public IMDBReader(String contentType, String useProxy, String proxyHost, String proxyPort)
    {
        // The same Properties object is changed and then set back, so all other system properties
        // stay as they were.
        Properties systemSettings = System.getProperties();
        systemSettings.put("proxySet", useProxy);
        systemSettings.put("proxyHost", "true".equalsIgnoreCase(useProxy) ? proxyHost : "");
        systemSettings.put("proxyPort", proxyPort);
        System.setProperties(systemSettings);

        // Only "text/html" in any letter case makes getInfo emit HTML; any other value, null
        // included, gives plain text because equalsIgnoreCase(null) is false.
        _contentType = contentType;
    }

    /**
     * Builds plain text as the parser walks the markup: each text run is trimmed and appended as
     * is, so spaces come only from cell ends, and line breaks only from br tags and row ends.
     */
    public static String convertHTMLToString(String htmlText)
    {
        final StringBuffer plainText = new StringBuffer();

        try
        {
            Reader rd = new StringReader(htmlText);

            HTMLEditorKit.ParserCallback callback = new HTMLEditorKit.ParserCallback()
            {
                public void handleText(char[] data, int position)
                {
                    String stringData = new String(data);
                    plainText.append(stringData.trim());
                }

                public void handleSimpleTag(HTML.Tag tag, MutableAttributeSet attributes, int position)
                {
                    // A br adds one line break unless the text already ends with one, so a run of
                    // br tags gives a single break.
                    if (tag.equals(HTML.Tag.BR)
                            && !plainText.toString().endsWith(EOL))
                    {
                        plainText.append(EOL);
                    }
                }

                public void handleEndTag(HTML.Tag tag, int position)
                {
                    // Ending a row works like br: at most one line separator in a row.
                    if (tag.equals(HTML.Tag.TR)
                            && !plainText.toString().endsWith(EOL))
                    {
                        plainText.append(EOL);
                    }

                    // Each cell end leaves exactly one trailing space, so cells on one row read "a
                    // b c".
                    if (tag.equals(HTML.Tag.TD))
                    {
                        if (!plainText.toString().endsWith(" "))
                        {
                            plainText.append(" ");
                        }
                        // getInfo's HTML output writes the label cell "Cast:"; after its cell end
                        // the text ends in "Cast: ", and the break here puts the first cast row on
                        // its own line.
                        if (plainText.toString().endsWith("Cast: ")) {
                            plainText.append(EOL);
                        }
                    }
                }
            };

            ParserDelegator delegator = new ParserDelegator();
            // The callbacks run during parse, so plainText is complete when parse returns; true
            // tells the parser to ignore any charset declared in the markup.
            delegator.parse(rd, callback, true);

        }
        catch (MalformedURLException e)
        {
            e.printStackTrace();
        }
        catch (IOException e)
        {
            e.printStackTrace();
        }

        // On an I/O failure the trace is printed and whatever text was built so far is returned.
        return plainText.toString();
    }

    /**
     * Demo entry point that prints the details of one fixed title page, fetched through a proxy.
     */
    public static void main(String[] args)
    {
        try
        {
            IMDBReader reader = new IMDBReader("text/html", "true", "proxy.example", "3128");
            System.out.println(reader.getInfo("http://www.imdb.com/title/tt0110357/"));
        }
        catch (Exception exc)
        {
        }

    }

    /**
     * Streams the page once; each label text raises a flag and starts a new _buffer, following
     * text is collected there, and the next closing tag for that section (h5 for most, table for
     * user rating, an anchor for plot and awards, table end for cast) writes the row through
     * appendInfo and clears the flag. On failure, the stack trace is printed and whatever was
     * gathered is returned.
     */
    public String getInfo(String link)
    {
        final boolean html = "text/html".equalsIgnoreCase(_contentType);

        final StringBuffer info = new StringBuffer();

        try
        {
            // Only spaces are escaped; every other character must already be valid in a URL.
            URL url = new URL(link.replaceAll(" ", "%20"));
            // The reader uses the platform default charset to decode the page.
            Reader rd = new InputStreamReader(url.openStream());

            HTMLEditorKit.ParserCallback callback = new HTMLEditorKit.ParserCallback()
            {
                private boolean _trBlock = false;
                // True from a table start tag to the next table end tag; the "Cast overview" check
                // needs it to be true.
                private boolean _tableBlock = false;

                // Each flag is set by its label text and cleared once its section has been
                // written, so each of them picks up text only between those two points.
                private boolean _director = false;
                private boolean _writer = false;
                private boolean _genre = false;
                private boolean _tagline = false;
                private boolean _plot = false;
                private boolean _userRating = false;
                private boolean _runtime = false;
                private boolean _country = false;
                private boolean _awards = false;
                private boolean _cast = false;
                private boolean _castLastLine = false;
                // Three states: null before the first h1, true inside it until its first text run,
                // then false, so only the first h1's first text run becomes the title.
                private Boolean _title = null;

                // _buffer holds the text of the section being collected and is replaced at every
                // new label; _castBuffer holds only the cast row being built.
                private StringBuffer _buffer = null;
                private StringBuffer _castBuffer = null;



                // Splits at word boundaries, where whitespace runs and punctuation are segments of
                // their own; every segment is followed by one added space. lineSize counts length
                // plus one per segment, and a break goes after the segment that pushes it past 80.
                // For example, at 78 a five-letter word makes 84, so the break follows that word,
                // and lines can run a little over 80.
                private String wrapData(String data, boolean html)
                {
                    StringBuffer outData = new StringBuffer("");
                    BreakIterator boundary = BreakIterator.getWordInstance();
                    boundary.setText(data);
                    int start = boundary.first();
                    int lineSize = 0;

                    for (int end = boundary.next();
                         end != BreakIterator.DONE;
                         start = end, end = boundary.next())
                    {
                        String word = data.substring(start, end);
                        outData.append(word);
                        outData.append(" ");
                        lineSize += word.length() + 1;

                        if (lineSize > 80)
                        {
                            if (html)
                            {
                                outData.append("<br>");
                            }
                            else
                            {
                                outData.append(EOL);
                            }
                            lineSize = 0;
                        }
                    }
                    return outData.toString();
                }

                // Writes one labeled row from _buffer, which must already exist, so it is only
                // called while a section flag is set. In HTML mode the label goes in a bold
                // top-aligned cell and the data in the next cell.
                private void appendInfo(String title, boolean wrap)
                {
                    if (html)
                    {
                        info.append("<tr><td valign=\"top\"><b>");
                    }
                    info.append(title);
                    info.append(" ");
                    if (html)
                    {
                        info.append("</b></td><td>");
                    }
                    // Trimming first keeps trailing whitespace from hiding a final "(more)" link
                    // text, which is cut off once.
                    String data = _buffer.toString().trim();

                    if (data.endsWith("(more)"))
                    {
                        data = data.substring(0, data.length() - "(more)".length());
                    }

                    if (wrap)
                    {
                        data = wrapData(data, html);
                    }

                    info.append(data);
                    if (html)
                    {
                        info.append("</td></tr>\n");
                    }
                }

                public void handleText(char[] data, int position)
                {
                    // The title row is written at once from this single text run, bypassing the
                    // label and flag path.
                    if (_title != null && _title.booleanValue())
                    {
                        _buffer =  new StringBuffer();
                        _buffer.append(data);
                        appendInfo("Title          :", false);
                        _title = false;
                    }
                    // Inside a table, a text starting with "Cast overview" opens the cast section;
                    // the !_cast check keeps a repeat from discarding rows already collected.
                    if (_tableBlock && !_cast && new String(data).startsWith("Cast overview"))
                    {
                        _cast =true;
                        _buffer = new StringBuffer();
                        if (html)
                        {
                            _buffer.append("<table>");
                        }

                    }

                    // Labels must match a whole text run exactly, so a label split across runs or
                    // padded with spaces is not recognized; the label run itself is never
                    // collected.
                    if (new String(data).equals("Directors:"))
                    {
                        _director = true;
                        _buffer = new StringBuffer();
                    }
                    else if (new String(data).equals("Writers:"))
                    {
                        _writer = true;
                        _buffer = new StringBuffer();
                    }
                    else if (new String(data).equals("Genre:"))
                    {
                        _genre = true;
                        _buffer = new StringBuffer();
                    }
                    else if (new String(data).equals("Tagline:"))
                    {
                        _tagline = true;
                        _buffer = new StringBuffer();
                    }
                    else if (new String(data).equals("Plot Outline:"))
                    {
                        _plot = true;
                        _buffer = new StringBuffer();
                    }
                    else if (new String(data).equals("User Rating:"))
                    {
                        _userRating= true;
                        _buffer = new StringBuffer();
                    }
                    else if (new String(data).equals("Runtime:"))
                    {
                        _runtime = true;
                        _buffer = new StringBuffer();
                    }
                    else if (new String(data).equals("Country:"))
                    {
                        _country= true;
                        _buffer = new StringBuffer();
                    }
                    else if (new String(data).equals("Awards:"))
                    {
                        _awards= true;
                        _buffer = new StringBuffer();
                    }
                    else if (new String(data).indexOf("(Cast overview, first billed only)") != -1)
                    {
                       _cast =true;
                        _buffer = new StringBuffer();
                        if (html)
                        {
                            _buffer.append("<table>");
                        }

                    }
                    else
                    {
                        // Text that is not a label goes to _buffer, space separated, while any
                        // section other than cast is open.
                        if (_director
                                || _writer
                                || _genre
                                || _tagline
                                || _plot
                                || _userRating
                                || _runtime
                                || _country
                                || _awards)
                        {
                            _buffer.append(data);
                            _buffer.append(" ");
                        }
                        // Cast text is kept per cell; "(more)" marks the last cast line, and once
                        // _castLastLine is set it stays set, so later rows are no longer added at
                        // row end.
                        if (_cast)
                        {
                            String stringData = new String(data).trim();
                            if (stringData.endsWith("(more)"))
                            {
                                _castLastLine = true;
                                stringData = stringData.substring(0, stringData.length() - "(more)".length());

                            }

                            // Text before the first cast row, such as the heading's own row,
                            // has no row buffer and is left out.
                            if (stringData.length() > 0 && _castBuffer != null)
                            {
                                if (html)
                                {
                                    _castBuffer.append("<td>");
                                }
                                _castBuffer.append(stringData);
                                if (html)
                                {
                                    _castBuffer.append("</td>");
                                }
                            }
                        }
                    }
                }

                public void handleStartTag(HTML.Tag tag, MutableAttributeSet attributes, int position)
                {
                    // Only an h1 seen while _title is still null starts the title, so later h1
                    // tags are ignored.
                    if (_title == null && tag.equals(HTML.Tag.H1))
                    {
                        _title = true;
                    }
                    // An h5 closes at most one section; the else-if order decides which one if
                    // several flags are set together.
                    if (tag.equals(HTML.Tag.H5))
                    {
                        if (_director)
                        {
                            appendInfo("Directed by    :", false);
                            _director = false;
                        }
                        else if (_genre)
                        {
                            appendInfo("Genre          :", false);
                            _genre = false;
                        }
                        else if (_tagline)
                        {
                            appendInfo("Tagline        :", true);
                            _tagline = false;
                        }
                        else if (_runtime)
                        {
                            appendInfo("Runtime        :", false);
                            _runtime = false;
                        }
                        else if (_country)
                        {
                            appendInfo("Country        :", false);
                            _country = false;
                        }
                        else if (_writer)
                        {
                            appendInfo("Writing credits:", false);
                            _writer = false;
                        }


                    }
                    // User rating text is collected until the next table starts, and that table
                    // start writes the row.
                    if (tag.equals(HTML.Tag.TABLE))
                    {
                        _tableBlock = true;


                        if (_userRating)
                        {
                            appendInfo("User rating    :", false);
                            _userRating = false;
                        }
                    }
                    // Each row start during the cast opens a fresh row buffer, so a row not yet
                    // added to _buffer is dropped.
                    if (tag.equals(HTML.Tag.TR))
                    {
                        _trBlock = true;
                        if (_cast)
                        {
                            _castBuffer = new StringBuffer();
                            if (html)
                            {
                                _castBuffer.append("<tr>");
                            }
                        }
                    }

                    // Plot and awards keep only the text before the next link.
                    if (tag.equals(HTML.Tag.A))
                    {
                        if (_plot)
                        {
                            appendInfo("Plot Outline   :", true);
                            _plot = false;
                        }
                        else if (_awards)
                        {
                            appendInfo("Awards         :", false);
                            _awards = false;
                        }
                    }

                }

                public void handleEndTag(HTML.Tag tag, int position)
                {
                    // The first table end after the cast opens writes the whole cast list as one
                    // row, closing the inner table in HTML mode.
                    if (tag.equals(HTML.Tag.TABLE))
                    {
                        _tableBlock = false;
                        if (_cast)
                        {
                            if (html)
                            {
                                _buffer.append("</table>");
                            }
                            appendInfo("Cast:", false);
                            _cast = false;
                        }

                    }
                    // A finished cast row is added with a trailing EOL, even in HTML mode; rows
                    // that stayed empty are skipped.
                    if (tag.equals(HTML.Tag.TR))
                    {
                        _trBlock = false;
                        if (_cast && !_castLastLine)
                        {
                            if (_castBuffer != null && _castBuffer.length() > 0)
                            {
                                if (html)
                                {
                                    _castBuffer.append("</tr>");
                                }
                                _castBuffer.append(EOL);
                                _buffer.append(_castBuffer);
                            }
                        }
                    }
                }
            };

            // The outer table wraps every row appendInfo writes during the parse.
            if (html)
            {
                info.append("<html><body><table>");
            }

            ParserDelegator delegator = new ParserDelegator();
            delegator.parse(rd, callback, true);

            if (html)
            {
                info.append("</table></body></html>");
            }
        }
        catch (MalformedURLException e)
        {
            e.printStackTrace();
        }
        catch (IOException e)
        {
            e.printStackTrace();
        }
        return info.toString();
    }

    /**
     * Runs a site search and maps "NNN. link text" to absolute title addresses; the zero-padded
     * number makes the TreeMap's key order match discovery order. The movie text is appended raw,
     * with only spaces escaped.
     */
    public TreeMap<String, String> getLinks(String movie)
    {
        final TreeMap<String, String> links = new TreeMap<String, String>();

        final StringBuffer query = new StringBuffer("http://www.imdb.com/find?q=");
        query.append(movie);
        query.append(";s=all");

        try
        {
            URL url = new URL(query.toString().replaceAll(" ", "%20"));
            // The cast holds for http URLs, which this query always is.
            HttpURLConnection connection = (HttpURLConnection) url.openConnection();

            InputStream is = null;
            // An HTTP error status makes getInputStream throw. The error body is parsed in its
            // place; with no body (no connection) it is an I/O failure.
            try
            {
                is = connection.getInputStream ();
            }
            catch (IOException e)
            {
                // The failing query address is printed before falling back to the error stream.
                System.out.println(query.toString());
                is = connection.getErrorStream ();
                if (is == null)
                {
                    throw e;
                }
            }
            Reader rd = new InputStreamReader(is);

            HTMLEditorKit.ParserCallback callback = new HTMLEditorKit.ParserCallback()
            {

                // Stays true until the page title shows a page other than the search results;
                // after that no links are collected.
                private boolean _searchPage = true;
                private boolean _link = false;
                private boolean _title = false;
                private StringBuffer _linkText = null;
                private String _linkAddress = null;


                public void handleText(char[] data, int position)
                {
                    // If the search redirected to a single title page, that page is recorded under
                    // number 001 with the query address as its link.
                    if (_title)
                    {
                        // a title other than the search page means IMDb redirected straight to the movie
                        String stringData = new String(data);
                        if (!stringData.equalsIgnoreCase("IMDb Search"))
                        {
                            links.put("001. " + movie, query.toString());
                            _searchPage = false;
                        }
                        _title = false;
                    }

                    // Link text may arrive in several runs, so it is appended until the anchor
                    // ends.
                    if (_searchPage && _link)
                    {
                        _linkText.append(data);
                    }
                }

                public void handleStartTag(HTML.Tag tag, MutableAttributeSet attributes, int position)
                {
                    if (tag.equals(HTML.Tag.TITLE))
                    {
                        _title = true;
                    }
                    // Only anchors whose href starts with "/title/t" count as results, and their
                    // relative address is made absolute.
                    if (_searchPage && tag.equals(HTML.Tag.A))
                    {
                        String linkAddress = (String) attributes.getAttribute(HTML.Attribute.HREF);

                        if (linkAddress != null && linkAddress.startsWith("/title/t"))
                        {
                            _link = true;
                            _linkAddress = "http://www.imdb.com" + linkAddress;
                            _linkText = new StringBuffer();
                        }
                    }
                }

                public void handleEndTag(HTML.Tag tag, int position)
                {
                    // Each closing anchor that ends a result adds one entry.
                    if (_searchPage && tag.equals(HTML.Tag.A))
                    {
                        if (_link)
                        {
                            // The entry is added only if its address is not already in the map.
                            if (!links.containsValue(_linkAddress))
                            {
                                // The number is the next map size padded to three digits: with 4
                                // entries movieID is "5", "000".substring(0, 2) gives "00", and
                                // the key becomes "005. " plus the link text.
                                String movieID = "" + (links.size() + 1);
                                String movieName = "000".substring(0, 3 - movieID.length());
                                movieName += movieID;
                                movieName += ". ";
                                movieName += _linkText.toString();
                                links.put(movieName, _linkAddress);
                            }
                            _link = false;
                        }
                    }
                }
            };

         ParserDelegator delegator = new ParserDelegator();
            delegator.parse(rd, callback, true);
        }
        catch (MalformedURLException e)
        {
            e.printStackTrace();
        }
        catch (IOException e)
        {
            e.printStackTrace();
        }
        // After a failure the map holds whatever was found before it and may be empty.
        return links;
    }

    /**
     * Decides in getInfo whether the output is HTML or plain text.
     */
    private String _contentType = null;
    /**
     * The platform line separator, used for plain-text breaks and to end cast rows.
     */
    public static final String EOL = System.getProperty("line.separator");

}
