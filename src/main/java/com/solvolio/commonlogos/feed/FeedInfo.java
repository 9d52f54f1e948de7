/*
 * Describes a web feed by name and URL, with an int id used to tell feeds apart. The two-argument
 * constructor derives id from name and url through makeId, while the three-argument one keeps
 * whatever id it is given.
 */
package com.solvolio.commonlogos.feed;

import com.google.common.base.Objects;
import com.solvolio.utility.HashCodeUtility;
import com.solvolio.utility.KeepForProguard;

@KeepForProguard
public final class FeedInfo
{
    public int id;
    public String name;
    public String url;
    
    public static int makeId(final FeedInfo feed)
    {
        int[] hashes = new int[2];
        hashes[0] = feed.name == null ? 0 : feed.name.hashCode();
        hashes[1] = feed.url == null ? 0 : feed.url.hashCode();
        
        return HashCodeUtility.combineHashCodes(hashes);
    }
    
    public FeedInfo()
    {
    }
    
    public FeedInfo(int id, String name, String url)
    {
        this.id = id;
        this.name = name;
        this.url = url;
    }
    
    public FeedInfo(String name, String url)
    {
        this.name = name;
        this.url = url;
        // Assigned last, after name and url, since makeId reads both.
        this.id = makeId(this);
    }
    
    @Override
    public String toString()
    {
        return "FeedInfo[id=" + id + ", name=" + name + ", url=" + url + "]";
    }
    
    @Override
    public boolean equals(Object o)
    {
        if (!(o instanceof FeedInfo))
            return false;
        
        FeedInfo that = (FeedInfo)o;
        
        // id is compared too, so two feeds with the same name and url but different ids are not
        // equal.
        return id == that.id &&
                Objects.equal(name, that.name) &&
                Objects.equal(url, that.url);
    }

    @Override
    public int hashCode()
    {
        int[] hashes = new int[3];
        hashes[0] = id;
        hashes[1] = name == null ? 0 : name.hashCode();
        hashes[2] = url == null ? 0 : url.hashCode();
        
        return HashCodeUtility.combineHashCodes(hashes);
    }
}
