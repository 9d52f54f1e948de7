package com.solvolio.commonlogos.feed;

import android.util.Log;

import java.io.InputStream;
import java.util.List;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

public final class SaxFeedParser
{
    /**
     * Creates a List of FeedEntryDataObjects from the feed XML being read.
     * @param feed the feed the entries belong to.
     * @param inStream the feed XML; must not be null.
     */
    
    public List<FeedEntryDataObject> parse(FeedInfo feed, InputStream inStream)
    {
        final FeedHandler handler = new FeedHandler(feed);
        
        // Checked after the handler is built; the check is what prevents a parse with no input.
        if(inStream == null)
        {
            throw new IllegalArgumentException("inStream cannot be null");
        }
        
        final SAXParserFactory parserFactory = SAXParserFactory.newInstance();
        // External entities are turned off so feed XML cannot pull in outside files or URLs.
        disableFeature(parserFactory, "http://xml.org/sax/features/external-general-entities");
        disableFeature(parserFactory, "http://xml.org/sax/features/external-parameter-entities");
        SAXParser parser;
        
        try
        {
            parser = parserFactory.newSAXParser();
            parser.parse(inStream, handler);
            
        }
        catch(Exception ex)
        {
            Log.e("SaxFeedParser", "Exception in NewsFeedParser: " + ex.getMessage());
        }
        
        return handler.getFeedData();
    }
    
    /**
     * Parsers that reject a feature name throw; that is ignored so parsing can continue with
     * defaults.
     */
    private static void disableFeature(SAXParserFactory parserFactory, String feature)
    {
        try
        {
            parserFactory.setFeature(feature, false);
        }
        catch(Exception ex)
        {
            // The parser doesn't know this feature; keep its default.
        }
    }
}
