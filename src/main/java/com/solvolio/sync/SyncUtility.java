/*
 * Static helpers for sync ids. IsLegalId accepts ids of 1 to 100 chars, each from '!' to '~'.
 * createLegalIdFromText URL-encodes text with the settings built in the static block and, when the
 * result is too long, shortens it with a SHA-1 hash. Guava functions map items, milestones and
 * changes to ids, or ids to milestones. A shared click listener starts a sync from UI views.
 */
package com.solvolio.sync;

import android.content.Context;
import android.view.View;

import com.google.common.base.Function;
import com.solvolio.commonlogos.CommonLogosServices;
import com.solvolio.sync.client.SyncManagerBase;
import com.solvolio.sync.client.SyncManagerState;
import com.solvolio.sync.client.database.SyncItemChange;
import com.solvolio.utility.CharPredicate;
import com.solvolio.utility.OurFunction;
import com.solvolio.utility.StringUtility;
import com.solvolio.utility.UrlEncoding;
import com.solvolio.utility.UrlEncodingSettings;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public final class SyncUtility
{
    public static final int MaxIdLength = 100;

    private static final UrlEncodingSettings s_urlEncodingSettings = new UrlEncodingSettings();
    
    /**
     * Configures the encoder used by createLegalIdFromText: chars that isLegalIdChar rejects are
     * marked for encoding, '`' prefixes each encoded byte, and '+' is the space char.
     */
    static
    {
        s_urlEncodingSettings.encodedBytePrefixChar = '`';
        s_urlEncodingSettings.encodedSpaceChar = '+';
        s_urlEncodingSettings.shouldEncodeChar = new CharPredicate(){
            @Override
            public boolean apply(char ch) {
                return !isLegalIdChar(ch);
            }
        };
    }
    
    /**
     * Starts a sync from any clicked view, but only when the shared sync manager reports Idle; in
     * any other state the click does nothing.
     */
    public static View.OnClickListener SYNC_NOW_ON_CLICK_LISTENER = new View.OnClickListener() 
    {
        @Override
        public void onClick(View v) 
        {
            Context context = v.getContext();
            context.getApplicationContext();
            
            SyncManagerBase syncManager = CommonLogosServices.getSyncManager();
            
            // make sure sync manager isn't running
            if(syncManager.getState() == SyncManagerState.Idle)
            {
                syncManager.syncNow();
            }
        }
    };
    
	/**
	 * @param id
	 * @return true when the id is legal, false otherwise
	 */
	public static boolean IsLegalId(String id)
	{
        // Null, empty or over-long ids fail, as does any id holding a char outside '!'..'~'; for
        // example "a b" fails because space sorts below '!'.
        return StringUtility.isNullOrEmpty(id) == false 
                && (id.length() <= MaxIdLength)
                && containsLegalCharacters(id);
	}
	
	/**
	 * Returns function to transform from an item to id. 
	 * This is useful in calls to Collections2.transform() and 
	 * Iterables.transform().
	 */
	public static <T extends SyncItem> Function<T, String> transformItemToId()
	{
	    return new OurFunction<T, String>(){
	        @Override
	        public String apply(T item) {
	            return item.getId();
	        }
	    };
	}
	
	/**
	 * Returns function to transform from a sync milestone to sync milestone Id. 
	 */
	public static Function<SyncMilestone, String> transformMilestoneToId()
	{
	    return new OurFunction<SyncMilestone, String>() {
            @Override
            public String apply(SyncMilestone item) {
                return item.getItemId();
            }
        };
	}
	
	/**
	 * Returns function to transform from a SyncItemChange to item Id. 
	 */
	public static Function<SyncItemChange, String> transformItemChangedToId()
	{
	    return new OurFunction<SyncItemChange, String>() {
            @Override
            public String apply(SyncItemChange item) {
                return item.getId();
            }
        };
	}
	
	
	/**
	 * Returns a function that transforms an item Id into a milestone
	 * with the given revision number.
	 * 
	 * @param newRevisionNumber
	 */
    public static Function<String, SyncMilestone> transformItemIdsToMilestones(final Long newRevisionNumber)
    {
    	return new OurFunction<String, SyncMilestone>(){

    		@Override
    		public SyncMilestone apply(String itemId) {
    			// Every id mapped by this function gets the same revision number, the one captured
    			// from the factory argument.
    			return SyncMilestone.fromRevisionNumberAndItemId(newRevisionNumber, itemId);
    		}			
    	};    	    	
    }
    
	public static String createLegalIdFromText(String input)
	{
		String encoded = UrlEncoding.encode(input, s_urlEncodingSettings);
		if(encoded.length() <= MaxIdLength)
		{
			return encoded;
		}
		else
		{
		    // If we exceed the max allowable length, we'll hash that 
		    // base URL encoded text.
		    //
			try
			{
				// The hex hash is 40 chars, so a 150-char encoding keeps its first 59 chars (100 -
				// 40 - 1), then '~', then the hash: 100 chars in all.
				String hash = sha1(encoded);
				String result = encoded.substring(0, MaxIdLength - hash.length() - 1);
				result += "~";
				result += hash;
				return result;
			}
			catch (Exception e)
			{
			    // Checked exceptions from hashing are rethrown unchecked, so callers need no
			    // throws clause.
			    throw new RuntimeException(e);
			}
		}
	}
	
	
	
	
	private static String sha1(String input) 
	        throws UnsupportedEncodingException, NoSuchAlgorithmException 
	{
		MessageDigest mDigest = MessageDigest.getInstance("SHA-1");
		mDigest.update(input.getBytes("UTF-8"), 0, input.length());
		byte[] result = mDigest.digest();
		return toHexString(result);
	}
	
	private static boolean containsLegalCharacters(String input)
	{
		int inputLength = input.length();
		boolean isLegal = true;
		// The loop stops at the first illegal char. An empty string counts as legal here, which is
		// why IsLegalId checks for emptiness first.
		for(int i=0; i<inputLength && isLegal; i++)
		{
			isLegal = isLegalIdChar(input.charAt(i));
		}
		return isLegal;
	}
	
	private static String toHexString(byte[] result) 
	{
		if(result == null)
			return null;
		
		StringBuffer buf = new StringBuffer(result.length*2);
		for(int i=0; i<result.length; i++)
		{
			// Masking with 0xff turns a negative byte into 0..255. Values below 0x10 get a leading
			// zero so each byte gives two hex digits, for example 0x0a becomes "0a".
			int intVal = (result[i]) & 0xff;
			if(intVal < 0x10)
			{
				buf.append('0');
			}
			buf.append(Integer.toHexString(intVal));
		}
		return buf.toString();
	}

	
	private static boolean isLegalIdChar(char ch)
	{
		// Accepts printable ASCII from 0x21 to 0x7E, which excludes space and control chars.
		return ch >= '!' && ch <= '~';
	}


	/**
	 * Constant used for indicating there is no revisionNumber
	 */
    public static final int SYNC_REVISION_NONE = -1;
}
