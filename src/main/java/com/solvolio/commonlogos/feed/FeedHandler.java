package com.solvolio.commonlogos.feed;

import android.text.Html;
import android.text.Spanned;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * This is the SAX DefaultHandler for the web feed, it handles the Rss and Atom feed
 * formats as described below:
 * 
 * Note: This implementation handles RSS and ATOM OBJECTS from news feeds
 * and the formats must conform to the Atom and RSS specifications outlined
 * at: http://www.atomenabled.org/developers/syndication/
 * and http://www.rssboard.org/rss-specification
 *
 * Both Atom and RSS feed XML's can contain different data tags. 
 * 
 * Here are a list of the commonly used tags I could find that are used in blogs:
 * 
 * Atom: feed, entry, link(href), title, summary, content
 * Rss : rss, channel, item, link, title, description
 * 
 * One other thing, if it's Rss feed it has item and channel tags. 
 * If it's an Atom feed it has entry tags.
 * 
 */
public final class FeedHandler extends DefaultHandler
{
    /**
     * Decided by the root element in startElement; stays null until a feed or rss root is seen.
     */
    @SuppressWarnings("synthetic-access")
    private enum FeedType
    {
        ATOM,
        RSS
    };
    
    private final FeedInfo m_feed;
    /**
     * Entries are appended in document order as each entry or item element closes.
     */
    private List<FeedEntryDataObject> m_feedDataObjects = new ArrayList<FeedEntryDataObject>();
    private FeedEntryDataObject m_currentFeedDataObject;
    private FeedType m_feedType;
    /**
     * Holds only the text since the last start or end tag, because both handlers clear it.
     */
    private StringBuilder m_builder;
    private Pattern m_htmlPattern;
    private DateFormat m_dateFormat;
    
    /**
     * This constructor initializes a new FeedHandler that collects the entries of the specified feed.
     */
    public FeedHandler(final FeedInfo feed)
    {
        super();
        
        m_feed = feed;
        m_builder = new StringBuilder();
    }
 
    /**
     * This method will return the list of FeedEntryDataObjects that are acquired by this FeedHandler.
     * getFeedData is intended to be called after parsing but not during parsing...
     * ie. startDocument().... after endDocument().call this method.
     */
    public List<FeedEntryDataObject> getFeedData()
    {
        return m_feedDataObjects;
    }

    @Override
    public void characters(char[] ch, int start, int length) throws SAXException
    {
        super.characters(ch, start, length);
        // SAX may split one text node across several calls, so text is accumulated rather than
        // assigned.
        m_builder.append(ch, start, length);
    }
    
    @Override
    public void endElement(String uri, String localName, String qName) throws SAXException
    {
        super.endElement(uri, localName, qName);

        // If the root was neither feed nor rss, no branch matches and nothing is ever collected.
        if(m_feedType == FeedType.ATOM)
        {
            //Alright kids, since we are dealing with ATOM classes we have to look
            //for entry end tags so we can set the values of the FeedEntryDataObject from the string
            //builder.
            
            if(m_currentFeedDataObject != null)
            {
                if(localName.equalsIgnoreCase("title"))
                {
                    m_currentFeedDataObject.title = m_builder.toString();
                }
                else if(localName.equalsIgnoreCase("summary"))
                {
                    m_currentFeedDataObject.summary = m_builder.toString();
                }
                else if(localName.equalsIgnoreCase("content"))
                {
                    m_currentFeedDataObject.content = m_builder.toString();
                }
                else if(localName.equalsIgnoreCase("published")
                        || (localName.equalsIgnoreCase("updated") && m_currentFeedDataObject.date == 0))
                {
                    // Atom entries use ISO 8601 dates; a value that fails to parse
                    // leaves date 0, later replaced by the current time.
                    m_currentFeedDataObject.date = setAtomDate(m_builder.toString());
                }
                else if(localName.equalsIgnoreCase("entry"))
                {
                    // The current object is not cleared, so later tags after an entry can still
                    // overwrite its fields.
                    addFeedData(m_feedDataObjects, m_currentFeedDataObject);
                }
            }
        }
        else if(m_feedType == FeedType.RSS)
        {
            if(m_currentFeedDataObject != null)
            {
                if(localName.equalsIgnoreCase("title"))
                {
                    setRssTitle(m_currentFeedDataObject, m_builder.toString());
                }
                else if(localName.equalsIgnoreCase("description"))
                {
                    m_currentFeedDataObject.summary = m_builder.toString();
                }
                else if(localName.equalsIgnoreCase("encoded"))
                {
                    // Matched by local name, so any namespace's "encoded" element fills content.
                    m_currentFeedDataObject.content = m_builder.toString();
                }
                else if(localName.equalsIgnoreCase("pubDate"))
                {
                    m_currentFeedDataObject.date = setDate(m_builder.toString());
                }
                else if(localName.equalsIgnoreCase("link"))
                {
                    m_currentFeedDataObject.link = m_builder.toString();
                }
                else if(localName.equalsIgnoreCase("item"))
                {
                    addFeedData(m_feedDataObjects, m_currentFeedDataObject);
                }
            }
        }
        
        // Clearing here means text between a child's end and the parent's end is all the parent
        // sees.
        m_builder.setLength(0);
    }
    
    @Override
    public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException
    {
        super.startElement(uri, localName, qName, attributes);

        // Only the first element can set the type; once set, later feed or rss tags are treated as
        // ordinary elements.
        if(m_feedType == null)
        {
            // The root element tells us what type of feed we are dealing with.
            if(localName.equalsIgnoreCase("feed"))
                m_feedType = FeedType.ATOM;
            else if(localName.equalsIgnoreCase("rss"))
                m_feedType = FeedType.RSS;
        }
        else if(m_feedType == FeedType.ATOM)
        {
            if(localName.equalsIgnoreCase("entry"))
            {
                //We start the impromptu entry object when we hit the first entry in the atom
                //feed where we then initialize the new Feed object.
                m_currentFeedDataObject = new FeedEntryDataObject();
                m_currentFeedDataObject.feed = m_feed;
            }
            else if(localName.equalsIgnoreCase("link"))
            {
                // Each link seen inside an entry overwrites the previous one, so the last href
                // wins.
                if(m_currentFeedDataObject != null)
                    m_currentFeedDataObject.link = attributes.getValue("href");
            }
        }
        else if(m_feedType == FeedType.RSS)
        {
            if(localName.equalsIgnoreCase("item"))
            {
                m_currentFeedDataObject = new FeedEntryDataObject();
                m_currentFeedDataObject.feed = m_feed;
            }
        }
        
        // Clears text so a parent's leading text does not leak into a child's value.
        m_builder.setLength(0);
    }
    
    /**
     * This method finishes a FeedEntryDataObject after its field values have been parsed
     * into the object, and adds the object to the passed List<FeedEntryDataObject>.
     */
    private static void addFeedData(List<FeedEntryDataObject> feedDataObjects, FeedEntryDataObject feedDataObject)
    {
        //Default the date to now if none was parsed, then derive the id from the entry's data.
        if(feedDataObject.date == 0)
            feedDataObject.date = System.currentTimeMillis();

        // Computed after all fields are set, since makeId reads title, link and summary.
        feedDataObject.id = FeedEntryDataObject.makeId(feedDataObject);
        
        feedDataObjects.add(feedDataObject);
    }
    
    /**
     * Problem: We don't want RSS feeds to have HTML tags parsed anywhere in them,
     * we are fetching all the HTML from the content, and all we want from the title tag 
     * is the plain old string.
     * 
     * Solution: Using regular expressions we can see if it looks like our text is HTML,
     * if so we'll go ahead and scrap the HTML and send the plain old text for the title.
     * 
     * @param feedData
     * @param currentString
     */
    private void setRssTitle(FeedEntryDataObject feedData, String currentString)
    {
        if(m_htmlPattern == null)
        {
            // a simple regular expression
            // if it has any opening tags the '<' sign and then some stuff then
            // any closing tags '>' then '<' and any word then '>' to close the
            // closing tag. Ex: <p>This is a title bruh!</p>
            
            m_htmlPattern = Pattern.compile(".*<.*>.*</.*>");
        }
        
        Matcher matcher = m_htmlPattern.matcher(currentString);
        
        if(!matcher.lookingAt())
        {
            feedData.title = currentString;
        }
        else
        {
            Spanned spanned = Html.fromHtml(currentString);
            
            // Falls back to the raw text if the HTML conversion yields null.
            if(spanned != null)
                currentString = spanned.toString();
            
            feedData.title = currentString;
        }
    }

    private long setAtomDate(String value)
    {
        String s = value.trim().replaceFirst("\\.\\d+", "").replaceFirst("[Zz]$", "+0000")
                .replaceFirst("([+-]\\d\\d):(\\d\\d)$", "$1$2");
        try
        {
            return new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ", Locale.US).parse(s).getTime();
        }
        catch(ParseException ex)
        {
            ex.printStackTrace();
            return 0;
        }
    }

    private long setDate(String pubDate)
    {
        if(m_dateFormat == null)
        {
            // Locale.US keeps English day and month names parsing on devices in other locales;
            // e.g. "Tue, 3 Jun 2008 11:05:30 GMT".
            m_dateFormat = new SimpleDateFormat("EEE, d MMM yyyy HH:mm:ss Z", Locale.US);
        }
        
        Date date;
        long result = 0;
        
        try
        {
            //do some custom date formatting to acquire the date as a long.
            date = m_dateFormat.parse(pubDate);
            result = date.getTime();
        }
        catch(ParseException ex)
        {
            // Failure returns 0, which addFeedData treats as no date.
            ex.printStackTrace();
        }
        
        return result;
    }
}
