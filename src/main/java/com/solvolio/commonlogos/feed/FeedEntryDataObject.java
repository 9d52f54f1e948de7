/*
 * Holds one parsed feed entry and the feed it came from, with an id derived from its text.
 * FeedHandler fills the public fields while parsing and then sets id through makeId, so id depends
 * only on title, link and summary. equals and hashCode use the same fields (id, title, summary,
 * content, link and feed), which keeps them consistent; date is left out of both.
 */
package com.solvolio.commonlogos.feed;

import android.text.Html;
import android.text.Spanned;

import com.google.common.base.Objects;
import com.solvolio.utility.HashCodeUtility;

public final class FeedEntryDataObject
{
    public int id;
    public long date;
    public String link;
    public String title;
    public String summary;
    public String content;

    public FeedInfo feed;
    
    // Lazily built from summary on first request.
    private Spanned htmlSummary;
    
    /**
     * Null fields hash as 0, so an entry with none of the three set still gets a stable id. Date
     * and content don't affect the result, so two entries that differ only there get the same id.
     */
    public static int makeId(final FeedEntryDataObject feedEntry)
    {
        int[] hashes = new int[3];
        hashes[0] = feedEntry.title == null ? 0 : feedEntry.title.hashCode();
        hashes[1] = feedEntry.link == null ? 0 : feedEntry.link.hashCode();
        hashes[2] = feedEntry.summary == null ? 0 : feedEntry.summary.hashCode();
        
        return HashCodeUtility.combineHashCodes(hashes);
    }
    
    public Spanned getHtmlSummar()
    {
        // The Spanned is cached on the first call, so any change to summary made afterwards is not
        // reflected here.
        if(htmlSummary == null)
        {
            htmlSummary = Html.fromHtml(summary);
        }
        
        return htmlSummary;
    }
    
    @Override
    public String toString()
    {
        int length = content != null ? content.length() : 0;
        int htmlSummaryLength = summary != null ? summary.length() : 0;
        
        return "FeedEntryDataObject[" +
                    "id=" + id + ", " +
                    "date=" + date + ", " +
                    "title=" + title + ", " +
                    "summary.length=" + htmlSummaryLength +
                    "content.length=" + length + ", " + 
                    "link=" + link + 
                "]";
    }

    @Override
    public boolean equals(Object o)
    {
        if (!(o instanceof FeedEntryDataObject))
            return false;
        
        FeedEntryDataObject that = (FeedEntryDataObject)o;
        
        return id == that.id &&
                Objects.equal(title, that.title) &&
                Objects.equal(summary, that.summary) &&
                Objects.equal(content, that.content) &&
                Objects.equal(link, that.link) &&
                Objects.equal(feed, that.feed);
    }
    
    @Override
    public int hashCode()
    {
        int[] hashes = {
                            id,
                            title == null ? 0 : title.hashCode(),
                            summary == null ? 0 : summary.hashCode(),
                            content == null ? 0 : content.hashCode(), 
                            link == null ? 0 : link.hashCode(),
                            feed == null ? 0 : feed.hashCode(),
                       };
        
        return HashCodeUtility.combineHashCodes(hashes);
    }
}
