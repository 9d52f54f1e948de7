/*
 * Turns resource ids into display titles and filename fragments, and parses a verse map XML stream
 * into VerseMapData. The title methods ask the library catalog for only the title fields they need
 * and fall back to the raw resource id when no non-empty title comes back. loadVerseMap walks the
 * verseMap, books, book, chapters and chapter elements with a pull parser and hands attribute
 * reading to two private helpers. Parse and number errors are logged and turned into a null result
 * rather than thrown. Two of the three title methods check that they run on a background thread.
 */
package com.solvolio.digitallibrary;

import android.util.Log;
import android.util.Pair;

import com.solvolio.commonlogos.CanonInfo;
import com.solvolio.commonlogos.LogosServices;
import com.solvolio.utility.StringUtility;
import com.solvolio.utility.XmlUtility;
import com.solvolio.utility.android.CrashUtility;
import com.solvolio.utility.android.ThreadUtility;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public final class ResourceUtility {
	private static final String TAG = ResourceUtility.class.getName();

	/**
	 * Every colon in both parts becomes an underscore and the parts are joined by a hyphen, so
	 * "a:b" and "1:2" give "a_b-1_2". Other characters pass through unchanged, and a null argument
	 * throws NullPointerException.
	 */
	public static String formatResourceIdAndVersionForFilename( final String resourceId, final String resourceVersion ) {
		return resourceId.replace( ':', '_' ) + "-" + resourceVersion.replace( ':', '_' );
	}

	/**
	 * Requests only the title and custom title fields. Returns resourceId when the catalog has no
	 * info or the chosen title is null or empty. Unlike the other title methods, it does not check
	 * the calling thread.
	 */
	public static String getBestResourceTitle( final String resourceId ) {
		String bestTitle = null;

		IResourceInfo resourceInfo = LogosServices.getLibraryCatalog().getResourceInfo( resourceId, new ResourceFieldSet( ResourceField.TITLE, ResourceField.CUSTOM_TITLE ) );
		if( resourceInfo != null ) {
			bestTitle = IResourceInfoUtility.getBestTitle( resourceInfo );
		}

		return StringUtility.isNullOrEmpty( bestTitle ) ? resourceId : bestTitle;
	}

	/**
	 * Only the full title falls back to resourceId, so the second element of the pair may be null
	 * or empty.
	 */
	public static Pair<String,String> getBestResourceTitles( final String resourceId ) {
		ThreadUtility.verifyThreadIsInBackground();

		String bestTitle = null;
		String bestAbbreviatedTitle = null;

		final IResourceInfo resourceInfo = LogosServices.getLibraryCatalog().getResourceInfo( resourceId, new ResourceFieldSet( 
				ResourceField.TITLE,
				ResourceField.ABBREVIATED_TITLE,
				ResourceField.CUSTOM_TITLE,
				ResourceField.CUSTOM_ABBREVIATED_TITLE ) );
		
		if( resourceInfo != null ) {
			bestTitle = IResourceInfoUtility.getBestTitle( resourceInfo );
			bestAbbreviatedTitle = IResourceInfoUtility.getBestAbbreviatedTitle( resourceInfo );
		}

		if( StringUtility.isNullOrEmpty( bestTitle ) ) {
			bestTitle = resourceId;
		}

		return Pair.create( bestTitle, bestAbbreviatedTitle );
	}

	/**
	 * Result is the nested title, a colon and space, then the outer resource's abbreviated title.
	 * For example, nested title "Book" and abbreviation "Ser" give "Book: Ser". Each part falls
	 * back to its own id.
	 */
	public static String getBestResourceTitle( final String resourceId, final String nestedResourceId ) {
		ThreadUtility.verifyThreadIsInBackground();

		String bestAbbreviatedTitle = null;

		final IResourceInfo resourceInfo = LogosServices.getLibraryCatalog().getResourceInfo( resourceId, new ResourceFieldSet( 
				ResourceField.ABBREVIATED_TITLE,
				ResourceField.CUSTOM_ABBREVIATED_TITLE ) );
		
		// Looked up even when the outer catalog lookup returned null. The one-argument overload
		// already substitutes nestedResourceId for a missing title.
		String nestedResourceTitle = getBestResourceTitle( nestedResourceId );

		if( resourceInfo != null ) {
			bestAbbreviatedTitle = IResourceInfoUtility.getBestAbbreviatedTitle( resourceInfo );
		}

		return nestedResourceTitle + ": " + ( StringUtility.isNullOrEmpty( bestAbbreviatedTitle ) ? resourceId : bestAbbreviatedTitle );
	}

	/**
	 * Returns null on IOException, XmlPullParserException or NumberFormatException.
	 * NumberFormatException is also reported with the resource id. The stream is not closed here.
	 */
	public static VerseMapData loadVerseMap( String resourceId, InputStream inputStream, boolean requireRelativePosition ) {
		VerseMapData verseMapData = null;

		try {
			XmlPullParserFactory factory = XmlPullParserFactory.newInstance();

			XmlPullParser xpp = factory.newPullParser();
			// A null encoding lets the parser work out the encoding from the stream itself.
			xpp.setInput( inputStream, null );

			VerseMapData newVerseMapData = new VerseMapData();
			newVerseMapData.resourceId = resourceId;

			ArrayList<VerseMapBookEntryData> bookEntriesArray = new ArrayList<VerseMapBookEntryData>();

			// Start document.
			xpp.nextTag();
			// require throws XmlPullParserException when the root is not verseMap. The catch below
			// turns that into a null result.
			xpp.require( XmlPullParser.START_TAG, null, "verseMap" );

			newVerseMapData.dataType = XmlUtility.readRequiredAttribute( xpp, "dataType" );
			
			xpp.nextTag();
			xpp.require( XmlPullParser.START_TAG, null, "books" );

			// Each pass starts on whatever event the body left the parser on. A book start tag is
			// parsed, any other start tag is skipped with its children, and other events just
			// advance with nextTag. The loop ends on the books end tag or end of document. nextTag
			// throws on non-whitespace text, which aborts the whole load.
			for( int bookEventType = xpp.nextTag(); ; bookEventType = xpp.getEventType() ) {
				if( bookEventType == XmlPullParser.START_TAG ) {
					if( xpp.getName().equals( "book" ) ) {
						VerseMapBookEntryData bookEntryData = readVerseMapBookEntryData( xpp );
						// The section is derived here rather than read from the XML, so it always
						// matches canonicalNumber.
						bookEntryData.canonSection = CanonInfo.getCanonicalSectionFromCanonicalBookNumber( bookEntryData.canonicalNumber );
						bookEntriesArray.add( bookEntryData );

						// Start chapters.
						int chaptersEventType = xpp.nextTag();

						ArrayList<VerseMapChapterEntryData> chapterEntriesArray = new ArrayList<VerseMapChapterEntryData>();

						// The tag after book is not checked by name. An empty chapters element, or
						// a book with no child, leaves the chapter list empty. The outer loop then
						// skips or steps past that tag.
						if( chaptersEventType == XmlPullParser.START_TAG && !xpp.isEmptyElementTag() ) {
							// Same pattern as the book loop. Each chapter is read from its start
							// tag, then nextTag moves to its end tag. The loop stops at the
							// chapters end tag or end of document.
							for( int chapterEventType = xpp.nextTag(); ; chapterEventType = xpp.getEventType() ) {
								if( chapterEventType == XmlPullParser.START_TAG ) {
									if( xpp.getName().equals( "chapter" ) ) {
										VerseMapChapterEntryData chapterEntryData = readVerseMapChapterEntryData( xpp, requireRelativePosition );
										chapterEntriesArray.add( chapterEntryData );

										// End chapter.
										xpp.nextTag();
									} else {
										XmlUtility.skipNodeAndChildren( xpp );
									}
								} else {
									xpp.nextTag();
								}

								chapterEventType = xpp.getEventType();
								if( chapterEventType == XmlPullParser.END_DOCUMENT || 
										( chapterEventType == XmlPullParser.END_TAG && xpp.getName().equals( "chapters" ) ) ) {
									break;
								}
							}
						}

						// Every parsed book gets a non-null chapters array, possibly of length
						// zero. toArray sizes the result itself.
						bookEntryData.chapters = chapterEntriesArray.toArray( new VerseMapChapterEntryData[ 0 ] );

					} else {
							XmlUtility.skipNodeAndChildren( xpp );
					}
				} else {
					xpp.nextTag();
				}

				bookEventType = xpp.getEventType();
				if( bookEventType == XmlPullParser.END_DOCUMENT || 
						( bookEventType == XmlPullParser.END_TAG && xpp.getName().equals( "books" ) ) ) {
					break;
				}
			}

			// Empty when the books element held no book elements.
			newVerseMapData.books = bookEntriesArray.toArray( new VerseMapBookEntryData[ bookEntriesArray.size() ] );

			return newVerseMapData;
		} catch( IOException | XmlPullParserException e ) {
			Log.w( TAG, e );
		} catch( NumberFormatException e ) {
			Log.w( TAG, e );
			// The wrapper names the resource id so the report identifies which verse map had a
			// malformed number.
			CrashUtility.reportCaughtException( new RuntimeException( "Caught NFE for ResourceId=" + resourceId, e ) );
		}

		return verseMapData;
	}
	
	/**
	 * Reads attributes of the current book start tag without moving the parser. A non-numeric
	 * canonicalNumber throws NumberFormatException, which loadVerseMap catches.
	 */
	private static VerseMapBookEntryData readVerseMapBookEntryData( XmlPullParser xpp ) throws XmlPullParserException {

		VerseMapBookEntryData bookEntryData = new VerseMapBookEntryData();

		bookEntryData.canonicalNumber = Integer.parseInt( XmlUtility.readRequiredAttribute( xpp, "canonicalNumber" ) );
		bookEntryData.grouping = XmlUtility.readRequiredAttribute( xpp, "grouping" );

		return bookEntryData;
	}

	/**
	 * The chapter number stays a string. The verse bounds are parsed as ints. When
	 * relativePosition is optional and readAttribute yields null, the field keeps its default of
	 * 0. A bad number throws NumberFormatException, which loadVerseMap catches.
	 */
	private static VerseMapChapterEntryData readVerseMapChapterEntryData( XmlPullParser xpp, boolean requireRelativePosition ) throws XmlPullParserException {
		VerseMapChapterEntryData chapterEntryData = new VerseMapChapterEntryData();

		chapterEntryData.number = XmlUtility.readRequiredAttribute( xpp, "number" );
		chapterEntryData.firstVerse = Integer.parseInt( XmlUtility.readRequiredAttribute( xpp, "firstVerse" ) );
		chapterEntryData.lastVerse = Integer.parseInt( XmlUtility.readRequiredAttribute( xpp, "lastVerse" ) );

		String relativePositionString = XmlUtility.readAttribute( xpp, "relativePosition", requireRelativePosition );
		if( relativePositionString != null ) {
			chapterEntryData.relativePosition = Float.parseFloat( relativePositionString );
		}

		return chapterEntryData;
	}
	
	/**
	 * Private so the class cannot be instantiated; all members are static.
	 */
	private ResourceUtility() {}
}
