/*
 * Keeps the app's library catalog in an SQLite database: one Records row per resource, plus side
 * tables for alternate ids, milestone indexes and custom metadata, and name tables for authors and
 * user tags linked to records through RecordAuthors and RecordUserTags. Catalog data enters
 * through submitRecordTitleStubs and submitRecords, which write inside a transaction while holding
 * this object's lock. submitRecords then reapplies stored CustomMetadata overrides, so user edits
 * survive a metadata refresh. Queries turn ResourceFieldSet values into column lists through the
 * s_resourceFieldColumns map, select _id first, and convert rows with
 * createResourceInfoFromRecord. The nested LibraryCatalogOpenHelper creates the schema or steps it
 * up to version 33, and needsUpgrade followed by runUpgrades fills the author and tag tables that
 * the version 26 step leaves empty.
 */
package com.solvolio.digitallibrary;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteStatement;
import android.util.Log;
import android.util.Pair;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.common.base.Joiner;
import com.google.common.base.Preconditions;
import com.google.common.base.Stopwatch;
import com.google.common.base.Strings;
import com.google.common.base.Verify;
import com.google.common.collect.ComparisonChain;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.Iterables;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.google.common.collect.Sets;
import com.solvolio.digitallibrary.custommetadata.CustomMetadataSyncItem;
import com.solvolio.digitallibrary.web.LanguageSpecificString;
import com.solvolio.digitallibrary.web.LanguageSpecificXml;
import com.solvolio.digitallibrary.web.MilestoneIndex;
import com.solvolio.digitallibrary.web.QualifiedString;
import com.solvolio.digitallibrary.web.ResourceMetadata;
import com.solvolio.digitallibrary.web.ResourceTitleMetadata;
import com.solvolio.utility.DateUtility;
import com.solvolio.utility.FileUtility;
import com.solvolio.utility.IWorkState;
import com.solvolio.utility.OurFunction;
import com.solvolio.utility.ParametersDictionary;
import com.solvolio.utility.RunnableOfT;
import com.solvolio.utility.SortTitleUtility;
import com.solvolio.utility.StringUtility;
import com.solvolio.utility.android.ApplicationUtility;
import com.solvolio.utility.android.DatabaseUtility;
import com.solvolio.utility.android.ThreadUtility;
import com.solvolio.utility.data.CursorUtility;

import java.io.Closeable;
import java.io.File;
import java.net.URI;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.regex.Pattern;

/**
 * Implements Closeable so callers can release the open helper with close(). Most query methods
 * read their rows fully into lists. getRecords, getGroupedSortRecords,
 * getPreferredBibleCandidates, getDownloadedBibles and getTypesByPriority instead return live
 * cursors that stay open for the caller.
 */
final class LibraryCatalogDatabaseHelper implements Closeable {
  /**
   * Maps each supported ResourceField to its Records column and value loader; only fields in this
   * map can be requested through a ResourceFieldSet. AUTHORS and USER_TAGS also name a group table
   * and its id column, and the join table name is formed by prefixing "Record", so AUTHORS uses
   * Authors, AuthorId and RecordAuthors. NEEDS_REFRESH is the only field read as a Boolean; every
   * other field is read as a String, including numeric columns such as AddedUtc and UserRating.
   */
  private static final ImmutableMap<ResourceField, ResourceFieldColumnInfo<?>> s_resourceFieldColumns =
      ImmutableMap.<ResourceField, ResourceFieldColumnInfo<?>>builder()
          .put( ResourceField.ABBREVIATED_TITLE, ResourceFieldColumnInfo.forString( "AbbreviatedTitle" ) )
          .put( ResourceField.ADDED_UTC, ResourceFieldColumnInfo.forString( "AddedUtc" ) )
          .put( ResourceField.AUTHORS, ResourceFieldColumnInfo.forString( "Authors", "Authors", "AuthorId" ) )
          .put( ResourceField.COPYRIGHT, ResourceFieldColumnInfo.forString( "Copyright" ) )
          .put( ResourceField.DESCRIPTION, ResourceFieldColumnInfo.forString( "Description" ) )
          .put( ResourceField.DOWNLOAD_STATE, ResourceFieldColumnInfo.forString( "DownloadState" ) )
          .put( ResourceField.DOWNLOAD_REASON, ResourceFieldColumnInfo.forString( "DownloadReason" ) )
          .put( ResourceField.LANGUAGES, ResourceFieldColumnInfo.forString( "Languages" ) )
          .put( ResourceField.LAST_UPDATED_UTC, ResourceFieldColumnInfo.forString( "LastUpdatedUtc" ) )
          .put( ResourceField.NEEDS_REFRESH, ResourceFieldColumnInfo.forBoolean( "NeedsRefresh" ) )
          .put( ResourceField.REFERENCE_SUPERSETS, ResourceFieldColumnInfo.forString( "ReferenceSupersets" ) )
          .put( ResourceField.RESOURCE_ID, ResourceFieldColumnInfo.forString( "ResourceId" ) )
          .put( ResourceField.RESOURCE_FILE_URL, ResourceFieldColumnInfo.forString( "ResourceFileUrl" ) )
          .put( ResourceField.SERIES, ResourceFieldColumnInfo.forString( "Series" ) )
          .put( ResourceField.SORT_TITLE, ResourceFieldColumnInfo.forString( "SortTitle" ) )
          .put( ResourceField.SUPPORTED_PLATFORMS, ResourceFieldColumnInfo.forString( "SupportedPlatforms" ) )
          .put( ResourceField.TITLE, ResourceFieldColumnInfo.forString( "Title" ) )
          .put( ResourceField.TRAITS, ResourceFieldColumnInfo.forString( "Traits" ) )
          .put( ResourceField.TYPE, ResourceFieldColumnInfo.forString( "Type" ) )
          .put( ResourceField.VERSION, ResourceFieldColumnInfo.forString( "Version" ) )
          .put( ResourceField.CUSTOM_ABBREVIATED_TITLE, ResourceFieldColumnInfo.forString( "CustomAbbreviatedTitle" ) )
          .put( ResourceField.CUSTOM_TITLE, ResourceFieldColumnInfo.forString( "CustomTitle" ) )
          .put( ResourceField.USER_RATING, ResourceFieldColumnInfo.forString( "UserRating" ) )
          .put( ResourceField.USER_SERIES_SORT_TITLE, ResourceFieldColumnInfo.forString( "UserSeriesSortTitle" ) )
          .put( ResourceField.USER_SERIES_TITLE, ResourceFieldColumnInfo.forString( "UserSeriesTitle" ) )
          .put( ResourceField.USER_TAGS, ResourceFieldColumnInfo.forString( "UserTags", "UserTags", "UserTagId" ) )
          .build();
  /**
   * Resolved once through DatabaseUtility.getDatabasePath. LibraryCatalogOpenHelper passes it to
   * SQLiteOpenHelper and also uses it as the destination when it moves an existing file out of the
   * default database directory.
   */
  private static final String DATABASE_NAME = DatabaseUtility.getDatabasePath( "LibraryCatalog.db" );

  private final LibraryCatalogOpenHelper m_openHelper;
  /**
   * Supplies the searched column for a text filter and the extra where-clause fragments that
   * getRecords and the query-matching methods use.
   */
  private final LibraryCatalogSqlHelper m_sqlHelper = new LibraryCatalogSqlHelper();
  /**
   * Caches isRecognizedResourceId answers by resource id. It is a plain HashMap with no locking
   * and lives only as long as this object; setAllMetadataNeedsRefresh empties it.
   */
  private final Map<String, Boolean> m_recognizedResourceIds;

  /**
   * Creating the open helper does not open the database; SQLiteOpenHelper opens the file lazily on
   * the first getReadableDatabase or getWritableDatabase call.
   */
  LibraryCatalogDatabaseHelper( Context context ) {
    m_openHelper = new LibraryCatalogOpenHelper( context );
    m_recognizedResourceIds = Maps.newHashMap();
  }

  @Override
  public void close() {
    // Closes any database the open helper has opened; a later query reopens it through the same
    // helper.
    m_openHelper.close();
  }

  /**
   * Reports whether runUpgrades still needs to fill the author tables: true when the count query
   * gives no row or counts zero AuthorId values. A catalog whose records have no authors at all
   * therefore keeps reporting true.
   */
  public boolean needsUpgrade() {
    Log.d( "LibraryCatalogDatabaseHelper", "Checking if v27 migration is needed" );
    // Uses the writable database, so this first call can trigger schema creation or onUpgrade in
    // the open helper.
    Cursor cursor = m_openHelper.getWritableDatabase().rawQuery( "select count(AuthorId) from Authors", null );
    try {
      return !cursor.moveToFirst() || cursor.getInt( 0 ) == 0;
    } finally {
      DatabaseUtility.closeQuietly( cursor );
    }
  }

  // Composite all library catalog upgrades
  public void runUpgrades( RunnableOfT<Integer> progressPublisher, int maxProgress ) {
    // runV27Migration gets the whole range from 0 to maxProgress; it reports the first half while
    // filling authors and the second half while filling user tags.
    runV27Migration( progressPublisher, 0, maxProgress );
  }

  /**
   * Builds one where clause from the search operation: the text filter or download states,
   * downloadable-only, types, record ids, resource ids, trait text, audio and facet clauses,
   * joined with "and". Values for the text filter and download states go in as ? parameters, in
   * the same order as their placeholders. Record ids are written as numbers, and resource ids and
   * trait text are escaped inline. Returns a live cursor over the requested fields plus _id,
   * ordered by the operation's sort column.
   */
  public Cursor getRecords( LibraryCatalogSearchOperation searchOp ) {
    EnumSet<DownloadState> requestedStates = searchOp.getDownloadStates();
    ImmutableList<String> filteredIds = searchOp.getResourceIdFilter();
    List<Long> recordIds = searchOp.getRecordIds();

    // Return an empty result if filtering on an empty set
    if ((requestedStates != null && requestedStates.isEmpty() )
        || (filteredIds != null && filteredIds.isEmpty() )
        || (recordIds != null && recordIds.size() == 0)) {
      return DatabaseUtility.createEmptyCursor();
    }

    // set the sql parameters
    String tables = "Records";
    List<String> sqlParameters = Lists.newArrayList();
    StringBuilder whereClause;
    // Without a text filter the clause starts with the download-state test. That test is an empty
    // string when requestedStates is null, so the later steps add "and" only when the clause
    // already holds something.
    if (StringUtility.isNullOrEmpty( searchOp.getFilter() )) {
      whereClause = new StringBuilder( buildDownloadStatesQuery( sqlParameters, requestedStates, null, false ) );
    } else {
      String filter = searchOp.getFilter();
      // The returned name is used directly as the searched column, and the filter with its prefix
      // removed becomes the like pattern.
      String searchAttr = m_sqlHelper.getSearchAttrFromFilter( filter );
      whereClause = new StringBuilder( searchAttr );
      filter = m_sqlHelper.removeFilterPrefix( filter, searchAttr ).trim();
      // Spaces become % and straight or curly quotes become the single-character wildcard _. So
      // "god's word" becomes "%god_s%word%", which matches either apostrophe form with any text
      // between the words.
      filter = filter.replace( ' ', '%' );
      filter = filter.replaceAll( "[\"'\u2018\u2019\u201c\u201d]", "_" );
      sqlParameters.add( "%" + filter + "%" );
      whereClause.append( " like ?" );
      // requiresAnd is true because the like test already opened the clause. The state names are
      // appended after the filter pattern, matching the placeholder order.
      whereClause.append( buildDownloadStatesQuery( sqlParameters, requestedStates, null, true ) );
    }
    if (searchOp.isDownloadableOnly()) {
      if (whereClause.length() > 0) {
        whereClause.append( " and " );
      }
      // A record is downloadable when its SupportedPlatforms text contains internet-offline;
      // getDownloadableRecordsCount uses the same literal test.
      whereClause.append( "SupportedPlatforms like '%internet-offline%'" );
    }

    // m_sqlHelper.append adds the type clause to whereClause; the audio and facet clauses below go
    // through the same call.
    m_sqlHelper.append( whereClause, m_sqlHelper.getTypeClause( searchOp.getTypes() ) );

    if( recordIds != null && recordIds.size() != 0 ) {
      if( whereClause.length() > 0 ) {
        whereClause.append( " and " );
      }

      // Record ids are Long values written as plain numbers, so no quoting is needed.
      whereClause.append( "_Id in (" );
      boolean first = true;
      for (Long id : recordIds) {
        if( first ) {
          first = false;
        } else {
          whereClause.append( ',' );
        }
        whereClause.append( id );
      }
      whereClause.append( ')' );
    }

    if( filteredIds != null && filteredIds.size() > 0 ) {
      if( whereClause.length() > 0 ) {
        whereClause.append( " and " );
      }
      whereClause.append( "ResourceId in (" );
      boolean first = true;
      for(String resourceId : filteredIds) {
        if( first ) {
          first = false;
        } else {
          whereClause.append( ',' );
        }
        // Each resource id is quoted and escaped with sqlEscapeString because these values are
        // written into the SQL text rather than passed as parameters.
        whereClause.append( DatabaseUtils.sqlEscapeString( resourceId ) );
      }
      whereClause.append( ')' );
    }

    if( !StringUtility.isNullOrEmpty( searchOp.getTraitText() ) ) {
      if( whereClause.length() > 0 ) {
        whereClause.append( " and " );
      }
      // The trait text is wrapped in % and escaped, so any record whose Traits contain it as a
      // substring matches.
      whereClause.append( "Traits Like " + DatabaseUtils.sqlEscapeString( "%" + searchOp.getTraitText() + "%" ) );
    }

    m_sqlHelper.append( whereClause, m_sqlHelper.getAudioClause( searchOp.isAudio() ) );
    m_sqlHelper.append( whereClause, searchOp.getFacetClauses() );

    // getColumnsFromFields puts _id first, which createResourceInfoFromRecord needs when it reads
    // rows from this cursor.
    String[] columns = getColumnsFromFields( searchOp.getFields() );
    return m_openHelper.getReadableDatabase().query( tables, columns,
            whereClause.toString(), sqlParameters.toArray( new String[0] ), null, null, searchOp.getSortColumn() );
  }

  /**
   * Lists the names in a field's group table that contain the constraint. For example, AUTHORS
   * with "c s" runs "select AuthorId as _id, Name from Authors where Name like ? order by
   * NameSortKey" with "%c%s%". The field must have a group table in s_resourceFieldColumns, which
   * holds for AUTHORS and USER_TAGS, and the constraint must not be null because it is trimmed
   * first.
   */
  public Cursor getGroupedSortRecords( ResourceField resourceField, String constraint ) {
    SQLiteDatabase db = m_openHelper.getReadableDatabase();

    ResourceFieldColumnInfo<?> fi = s_resourceFieldColumns.get( resourceField );

    constraint = constraint.trim().replace( ' ', '%' );
    String[] sqlParameters = { "%" + constraint + "%" };

    // The id column is aliased to _id because Android cursor adapters require a column of that
    // name.
    String query = "select " + fi.getGroupTableIdColumnName() + " as _id"
                 + ", Name from ";
    query += fi.getGroupTableName() + " where Name like ?";
    query += " order by NameSortKey";
    return db.rawQuery( query, sqlParameters );
  }

  /**
   * Finds records linked to the exactly named tag through the RecordUserTags join rows, so the
   * result depends on updateTagsGroupValues keeping those rows in step with the UserTags column.
   * ThreadUtility rejects calls made on the main thread.
   */
  public ImmutableList<Long> getRecordIdsByUserTag( String userTag ) {
    ThreadUtility.verifyThreadIsInBackground();

    ImmutableList.Builder<Long> builder = ImmutableList.builder();
    Cursor cursor = m_openHelper.getReadableDatabase().rawQuery(
        "select RecordId from RecordUserTags join UserTags on RecordUserTags.UserTagId = UserTags.UserTagId " +
        "where Name = ?",
        new String[] { userTag } );
    try {
      while (cursor.moveToNext()) {
        builder.add( cursor.getLong( 0 ) );
      }
    } finally {
      DatabaseUtility.closeQuietly( cursor );
    }

    return builder.build();
  }

  /**
   * The rating is passed as text such as "4.0". Because UserRating is declared double, SQLite
   * converts that text to a number before comparing, so it matches a stored 4.
   */
  public ImmutableList<Long> getRecordIdsByRating( double rating) {
    ThreadUtility.verifyThreadIsInBackground();

    ImmutableList.Builder<Long> builder = ImmutableList.builder();
    Cursor cursor = m_openHelper.getReadableDatabase().rawQuery(
        "select _Id from Records where UserRating = ?",
        new String[] { String.valueOf( rating ) } );
    try {
      while (cursor.moveToNext()) {
        builder.add( cursor.getLong( 0 ) );
      }
    } finally {
      DatabaseUtility.closeQuietly( cursor );
    }

    return builder.build();
  }

  /**
   * A record's own UserSeriesTitle takes precedence: Series is matched only when UserSeriesTitle
   * is null. So a record with user series "A" and series "B" is found for "A" but not for "B". An
   * empty UserSeriesTitle is not null and therefore also hides Series.
   */
  public ImmutableList<Long> getRecordIdsBySeries( String series ) {
    ThreadUtility.verifyThreadIsInBackground();
    Preconditions.checkArgument( !StringUtility.isNullOrEmpty( series ) );

    ImmutableList.Builder<Long> builder = ImmutableList.builder();
    Cursor cursor = m_openHelper.getReadableDatabase().rawQuery(
        "select _Id from Records where " +
            "(UserSeriesTitle = ? or (UserSeriesTitle is null and Series = ?));",
        new String[] { series, series } );
    try {
      while (cursor.moveToNext()) {
        builder.add( cursor.getLong( 0 ) );
      }
    } finally {
      DatabaseUtility.closeQuietly( cursor );
    }

    return builder.build();
  }

  /**
   * Matches any record whose tab-joined Traits text contains the trait as a substring, so "audio"
   * also matches a longer trait that begins with "audio-".
   */
  public ImmutableList<Long> getRecordIdsByTrait( String trait ) {
    ThreadUtility.verifyThreadIsInBackground();
    Preconditions.checkArgument( !StringUtility.isNullOrEmpty( trait ) );

    ImmutableList.Builder<Long> builder = ImmutableList.builder();
    Cursor cursor = m_openHelper.getReadableDatabase().rawQuery(
        "select _Id from Records where " +
            "Traits like ?;", new String[] { "%" + trait + "%" } );
    try {
      while (cursor.moveToNext()) {
        builder.add( cursor.getLong( 0 ) );
      }
    } finally {
      DatabaseUtility.closeQuietly( cursor );
    }

    return builder.build();
  }

  /**
   * Searches one column chosen from the filter. When that column is not SearchText, everything up
   * to the first colon is dropped, so a prefixed filter such as "Authors: C S" becomes "%C%S%".
   * Without a colon, indexOf gives -1 and substring(0) keeps the whole filter.
   */
  public ImmutableList<Long> getRecordIdsMatchingQuery( String filter ) {
    ThreadUtility.verifyThreadIsInBackground();

    ImmutableList.Builder<Long> builder = ImmutableList.builder();
    String searchAttr = m_sqlHelper.getSearchAttrFromFilter( filter );
    // Remove filter prepend if appended (ex: "Authors:")
    if( !searchAttr.equals( "SearchText" ) ) {
      int colonIndex = filter.indexOf( (int)':' );
      filter = filter.substring( colonIndex+1 );
    }
    filter = filter.trim().replace( ' ', '%' );
    Cursor cursor = m_openHelper.getReadableDatabase().rawQuery( "select _Id from Records where " + searchAttr + " like ?",
            new String[] { "%" + filter + "%" } );
    try {
      while (cursor.moveToNext()) {
        builder.add( cursor.getLong( 0 ) );
      }
    } finally {
      DatabaseUtility.closeQuietly( cursor );
    }

    return builder.build();
  }

  /**
   * Runs caller-supplied SQL, which must return the value as its first column and an integer count
   * as its second; both are read by position.
   */
  public ImmutableList<ValueCount> getValueCounts( String query, String[] params ) {
    ThreadUtility.verifyThreadIsInBackground();

    ImmutableList.Builder<ValueCount> builder = ImmutableList.builder();
    Cursor cursor = m_openHelper.getReadableDatabase().rawQuery( query, params );
    try {
      while (cursor.moveToNext()) {
        builder.add( new ValueCount( cursor.getString( 0 ), cursor.getInt( 1 ) ) );
      }
    } finally {
      DatabaseUtility.closeQuietly( cursor );
    }

    return builder.build();
  }

  /**
   * Uses the same column choice and pattern rules as getRecordIdsMatchingQuery, with maxResults
   * bound as the limit. The work state is checked before each row, and a cancelled run returns an
   * empty list even if some ids were already read, so callers never receive a partial result.
   */
  public List<String> getResourceIdsMatchingQuery( String filter, int maxResults, IWorkState workState ) {
    ThreadUtility.verifyThreadIsInBackground();

    List<String> resourceIds = Lists.newArrayList();
    String searchAttr = m_sqlHelper.getSearchAttrFromFilter( filter );
    // Remove filter prepend if appended (ex: "Authors:")
    if( !searchAttr.equals( "SearchText" ) ) {
      int colonIndex = filter.indexOf( (int)':' );
      filter = filter.substring( colonIndex+1 );
    }
    filter = filter.trim().replace( ' ', '%' );
    Cursor cursor = m_openHelper.getReadableDatabase().rawQuery(
        "select ResourceId from Records where " + searchAttr + " like ? limit ?",
        new String[] { "%" + filter + "%", String.valueOf( maxResults ) } );
    try {
      while (!workState.isCancelled() && cursor.moveToNext()) {
        String resourceId = cursor.getString( 0 );
        resourceIds.add( resourceId );
      }
    } finally {
      DatabaseUtility.closeQuietly( cursor );
    }

    if (workState.isCancelled()) {
      return Collections.emptyList();
    }
    return resourceIds;
  }

  /**
   * Counts records that pass the download-state, text-filter and resource-id tests and whose
   * SupportedPlatforms contain internet-offline. Unlike getRecords, only a null filter skips the
   * text test; an empty string still builds a like clause.
   */
  public int getDownloadableRecordsCount( EnumSet<DownloadState> requestedStates, String filter, List<String> filteredIds ) {
    // Return an empty result if filtering on an empty set
    if ((requestedStates != null && requestedStates.isEmpty() )
            || (filteredIds != null && filteredIds.isEmpty())) {
      // An empty state set or id list can match nothing, so the count is zero without a query.
      return 0;
    }

    // set the sql parameters
    List<String> sqlParameters = Lists.newArrayList();
    StringBuilder whereClause;
    if (filter != null) {
      String searchAttr = m_sqlHelper.getSearchAttrFromFilter( filter );
      whereClause = new StringBuilder( searchAttr );
      // Remove filter prepend if appended (ex: "Authors:")
      if( !searchAttr.equals( "SearchText" ) ) {
        int colonIndex = filter.indexOf( (int)':' );
        filter = filter.substring( colonIndex+1 );
      }
      filter = filter.trim().replace( ' ', '%' );
      whereClause.append( " like ?" );
      sqlParameters.add( "%" + filter + "%" );
      whereClause.append( buildDownloadStatesQuery( sqlParameters, requestedStates, null, true ) );
    } else {
      whereClause = new StringBuilder( buildDownloadStatesQuery( sqlParameters, requestedStates, null, false ) );
    }

    if( filteredIds != null && filteredIds.size() > 0 ) {
      if( whereClause.length() > 0 ) {
        whereClause.append( " and " );
      }
      whereClause.append( "ResourceId in (" );
      boolean first = true;
      for(String resourceId : filteredIds) {
        if( first ) {
          first = false;
        } else {
          whereClause.append( ',' );
        }
        whereClause.append( DatabaseUtils.sqlEscapeString( resourceId ) );
      }
      whereClause.append( ')' );
    }

    // The internet-offline test is always appended, so the clause is never empty when the query
    // runs.
    if( whereClause.length() > 0 ) {
      whereClause.append( " and " );
    }
    whereClause.append( "SupportedPlatforms like '%internet-offline%'" );

    int count = 0;
    String[] columns = { "count(SupportedPlatforms)" };
    Cursor cursor = m_openHelper.getReadableDatabase().query( "Records", columns,
            whereClause.toString(), sqlParameters.toArray( new String[0] ), null, null, null );
    if (cursor.moveToFirst()) {
      count = cursor.getInt( 0 );
    }
    cursor.close();

    return count;
  }


  /**
   * Returns a live cursor over Bible records sorted by SortTitle, leaving out records whose traits
   * mention aramaic-targum or fragment-group.
   */
  public Cursor getPreferredBibleCandidates( ResourceFieldSet fields ) {
    List<String> sqlParameters = Lists.newArrayList( CommonResourceType.Bible.toString() );

    String tables = "Records";
    String[] columns = getColumnsFromFields( fields );
    String selection = "Type = ? and Traits not like '%aramaic-targum%'";
    selection += " and Traits not like '%fragment-group%'";
    String[] selectionArgs = sqlParameters.toArray( new String[0] );
    return m_openHelper.getWritableDatabase().query( tables, columns, selection, selectionArgs, null, null, "SortTitle" );
  }

  /**
   * The type is bound first and the local download states after it, matching the placeholder order
   * in "Type = ?  and Records.DownloadState in (...) ". Results are sorted by Title rather than
   * SortTitle.
   */
  public Cursor getDownloadedBibles( ResourceFieldSet fields ) {
    List<String> sqlParameters = Lists.newArrayList( CommonResourceType.Bible.toString() );

    String tables = "Records";
    String[] columns = getColumnsFromFields( fields );
    String selection = "Type = ? " + buildDownloadStatesQuery( sqlParameters, DownloadState.getLocalSet(), "Records", true );
    String[] selectionArgs = sqlParameters.toArray( new String[0] );
    return m_openHelper.getReadableDatabase().query( tables, columns, selection, selectionArgs, null, null, "Title" );
  }

  /**
   * Joins each record to its milestone indexes, so records without any index are left out, and
   * runs a distinct query so identical rows collapse. The types are written into the SQL as quoted
   * enum text, and rows are ordered by type, then by milestone priority.
   */
  public Cursor getTypesByPriority( ResourceFieldSet fields, CommonResourceType[] typeList ) {
    String tables = "Records r inner join MilestoneIndexes mi on r._id = mi.RecordId";
    String[] columns = getColumnsFromFields( fields );

    StringBuilder typesSelection = new StringBuilder();
    // Each type is prefixed with "or " and the first three characters are removed afterwards, so
    // types A and B give "r.Type = 'A'or r.Type = 'B'". An empty array leaves the selection empty.
    for (CommonResourceType type : typeList) {
      typesSelection.append( "or r.Type = '" );
      typesSelection.append( type.toString() );
      typesSelection.append( '\'' );
    }
    // Remove first 'or' statement before returning the selection string
    if (typesSelection.length() > 4) {
      typesSelection.delete( 0, 3 );
    }
    String selection = typesSelection.toString();

    String groupBy = null;
    String having = null;
    String orderBy = "r.Type, mi.Priority";
    String limit = null;
    return m_openHelper.getReadableDatabase().query( true, tables, columns, selection, null, groupBy, having, orderBy, limit );
  }

  /**
   * Reads the first record with this resource id, or returns null when there is none. The fields
   * decide both the selected columns and what the ResourceInfo holds.
   */
  public ResourceInfo getResourceInfo( String resourceId, ResourceFieldSet fields ) {
    String tables = "Records";
    String[] columns = getColumnsFromFields( fields );
    String selection = "ResourceId = ?";
    String[] selectionArgs = { resourceId };
    Cursor c = m_openHelper.getReadableDatabase().query(tables, columns, selection, selectionArgs, null, null, null);
    ResourceInfo resourceInfo = null;
    if( c.moveToNext() ) {
      resourceInfo = createResourceInfoFromRecord( c, fields );
    }
    c.close();
    return resourceInfo;
  }

  /**
   * Returns an empty list for empty input before any SQL is built. The ids are escaped into an
   * in-list, and ids with no record are simply absent. There is no order by, so the result order
   * need not follow resourceIds.
   */
  public List<IResourceInfo> getResourceInfosForResourceIds( List<String> resourceIds, ResourceFieldSet fields ) {
    if( resourceIds.isEmpty() ) {
      return Collections.emptyList();
    }

    String tables = "Records";
    String[] columns = getColumnsFromFields( fields );
    StringBuilder resourceIdSelection = new StringBuilder();
    for( String resourceId : resourceIds ) {
      if( resourceIdSelection.length() > 0 ) {
        resourceIdSelection.append( ", " );
      }
      resourceIdSelection.append( DatabaseUtils.sqlEscapeString( resourceId ) );
    }
    String selection = String.format( "ResourceId in (%s)", resourceIdSelection );
    Cursor c = m_openHelper.getReadableDatabase().query(tables, columns, selection, null, null, null, null);

    List<IResourceInfo> infos = new ArrayList<>();
    while( c.moveToNext() ) {
      IResourceInfo info = createResourceInfoFromRecord( c, fields );
      infos.add( info );
    }
    c.close();
    return infos;
  }

  /**
   * Same as the resource-id lookup but keyed by the _id primary key; returns null when no row has
   * that id.
   */
  public ResourceInfo getResourceInfo( long recordId, ResourceFieldSet fields ) {
    String tables = "Records";
    String[] columns = getColumnsFromFields( fields );
    String selection = "_id = ?";
    String[] selectionArgs = { String.valueOf( recordId ) };
    Cursor c = m_openHelper.getReadableDatabase().query(tables, columns, selection, selectionArgs, null, null, null);
    ResourceInfo resourceInfo = null;
    if( c.moveToNext() ) {
      resourceInfo = createResourceInfoFromRecord( c, fields );
    }
    c.close();
    return resourceInfo;
  }

  public List<IResourceInfo> getResourceInfos( List<Long> recordIds, ResourceFieldSet fields ) {
    String tables = "Records";
    String[] columns = getColumnsFromFields( fields );
    // Record ids are joined into the in-list as plain numbers, so [3, 7] gives "_id in (3, 7)".
    String selection = String.format( "_id in (%s)", Joiner.on( ", " ).join( recordIds ) );
    Cursor c = m_openHelper.getReadableDatabase().query(tables, columns, selection, null, null, null, null);

    List<IResourceInfo> infos = new ArrayList<>();
    while( c.moveToNext() ) {
      IResourceInfo info = createResourceInfoFromRecord( c, fields );
      infos.add( info );
    }
    c.close();
    return infos;
  }

  /**
   * Returns records of the type that have a milestone index with the data type, highest Priority
   * first. A record with several matching index rows appears once per row. The aliases give the
   * column names that createResourceInfoFromRecord looks up for the four fields built below, and
   * r._id comes back as _id.
   */
  public List<ResourceInfo> getResourceInfos( CommonResourceType resourceType, String milestoneDataType ) {
    List<ResourceInfo> infos = Lists.newArrayList();

    String query = "select r._id, r.ResourceId as ResourceId, r.Title as Title, r.CustomTitle as CustomTitle, " +
                   "r.Type as Type from Records r join MilestoneIndexes mi on mi.RecordId = r._id " +
                   "where r.Type = ? and mi.DataType = ? order by mi.Priority desc";

    Cursor c = m_openHelper.getReadableDatabase().rawQuery( query, new String[] {resourceType.toString(), milestoneDataType } );
    try {
      ResourceFieldSet fields = new ResourceFieldSet(
          ResourceField.RESOURCE_ID,
          ResourceField.TITLE,
          ResourceField.CUSTOM_TITLE,
          ResourceField.TYPE
      );

      while( c.moveToNext() ) {
        ResourceInfo info = createResourceInfoFromRecord( c, fields );
        infos.add( info );
      }
    } finally {
      DatabaseUtility.closeQuietly( c );
    }

    return infos;
  }

  public List<ResourceInfo> getAssociatedMediaResourceInfos( String associatedMedia, ResourceFieldSet fields ) {
    // A null or empty media name returns an empty list without querying. Otherwise AssociatedMedia
    // must match exactly; submitRecords fills that column from the traits.
    if( StringUtility.isNullOrEmpty( associatedMedia ) ) {
      return Collections.emptyList();
    }
    List<ResourceInfo> resourceInfos = Lists.newArrayList();

    String tables = "Records";
    String[] columns = getColumnsFromFields( fields );
    String selection = "AssociatedMedia = ?";

    Cursor c = m_openHelper.getReadableDatabase().query(tables, columns, selection, new String[] { associatedMedia }, null, null,null);
    try {
      while (c.moveToNext()) {
        ResourceInfo resourceInfo = createResourceInfoFromRecord(c, fields);
        resourceInfos.add( resourceInfo );
      }
    } finally {
      DatabaseUtility.closeQuietly( c );
    }
    return resourceInfos;
  }

  public List<ResourceInfo> getAudioInfos( ResourceFieldSet fields ) {
    List<ResourceInfo> resourceInfos = Lists.newArrayList();

    String tables = "Records";
    String[] columns = getColumnsFromFields( fields );
    // Selects records whose Traits text contains "audio-" anywhere.
    String selection = "Traits like '%audio-%'";

    Cursor c = m_openHelper.getReadableDatabase().query(tables, columns, selection, null, null, null,null);
    try {
      while (c.moveToNext()) {
        ResourceInfo resourceInfo = createResourceInfoFromRecord(c, fields);
        resourceInfos.add( resourceInfo );
      }
    } finally {
      DatabaseUtility.closeQuietly( c );
    }
    return resourceInfos;
  }

  public ImmutableList<String> getUserTags() {
    ThreadUtility.verifyThreadIsInBackground();

    // Joining RecordUserTags leaves out tag names that no record uses any more, and distinct
    // removes repeats across records; names come back in NameSortKey order.
    String query = "select distinct Name from UserTags " +
        "join RecordUserTags on UserTags.UserTagId=RecordUserTags.UserTagId " +
        "order by NameSortKey";
    Cursor cursor = m_openHelper.getReadableDatabase().rawQuery( query, null );
    try {
      ImmutableList.Builder<String> tags = ImmutableList.builder();
      while( cursor.moveToNext()) {
        tags.add( cursor.getString( 0 ) );
      }
      return tags.build();
    } finally {
      DatabaseUtility.closeQuietly( cursor );
    }
  }

  /**
   * @param apply
   * true to add this resource to the tag.
   * false to remove this resource from the tag.
   * @return number of resources updated.
   */
  public int applyUserTag( String tag, List<String> resourceIds, boolean apply ) {
    // All updates share one transaction, so either every changed record and its tag rows are
    // written or none are.
    SQLiteDatabase database = m_openHelper.getWritableDatabase();
    int recordsChanged = 0;
    database.beginTransactionNonExclusive();
    try {
      ResourceFieldSet fields = new ResourceFieldSet(
          ResourceField.RESOURCE_ID,
          ResourceField.USER_TAGS
      );
      for( IResourceInfo info : getResourceInfosForResourceIds( resourceIds, fields ) ) {
        List<String> userTags = info.getUserTags();
        // Only records whose tag membership differs from apply are touched. Applying "Greek" to
        // resources tagged [] and ["Greek"] changes only the first and returns 1. Removing drops
        // only the first occurrence of the tag.
        if( userTags.contains( tag ) != apply ) {
          List<String> changedTags = new ArrayList<>( userTags );
          if( apply ) {
            changedTags.add( tag );
          } else {
            changedTags.remove( tag );
          }

          ContentValues values = new ContentValues();
          // The Records column keeps the tags joined with ";". updateTagsGroupValues then rebuilds
          // the UserTags and RecordUserTags rows from the same list, so both forms agree.
          values.put( "UserTags", StringUtility.join( changedTags, ";" ) );
          database.update( "Records", values, "ResourceId = ?", new String[] { info.getResourceId() } );

          // Add tags to UserTags tables and RecordUserTags tie
          updateTagsGroupValues( database, info.getResourceId(), changedTags );

          recordsChanged++;
        }
      }
      database.setTransactionSuccessful();
    } finally {
      database.endTransaction();
    }
    return recordsChanged;
  }

  public ImmutableList<Double> getUserRatings() {
    ThreadUtility.verifyThreadIsInBackground();

    // Returns the distinct non-null ratings in ascending order.
    String query = "select distinct UserRating from Records where UserRating is not null order by UserRating";
    Cursor cursor = m_openHelper.getReadableDatabase().rawQuery( query, null );
    try {
      ImmutableList.Builder<Double> ratings = ImmutableList.builder();
      while( cursor.moveToNext()) {
        ratings.add( cursor.getDouble( 0 ) );
      }
      return ratings.build();
    } finally {
      DatabaseUtility.closeQuietly( cursor );
    }
  }

  /**
   * Collects each row's effective series: the user series title with its stored sort title, or
   * else the Series column with a sort title computed by SortTitleUtility. Blank results are
   * dropped, and the rest are sorted in Java because no single column holds the effective sort
   * key.
   */
  public ImmutableList<String> getAllSeries() {
    ThreadUtility.verifyThreadIsInBackground();

    String query = "select distinct UserSeriesTitle, Series, UserSeriesSortTitle from Records;";
    Cursor cursor = m_openHelper.getReadableDatabase().rawQuery( query, null );
    try {
      ImmutableList.Builder<String> builder = ImmutableList.builder();

      // fill a List with all the series values before sorting
      List<Pair<String,String>> allSeries = Lists.newArrayList();

      while( cursor.moveToNext()) {
        String userSeriesTitle = cursor.getString( 0 );
        String userSeriesSortTitle;
        if( StringUtility.isNullOrWhitespace( userSeriesTitle )) {
          userSeriesTitle = cursor.getString( 1 );
          userSeriesSortTitle = SortTitleUtility.createSortTitle( userSeriesTitle );
        } else {
          userSeriesSortTitle = cursor.getString( 2 );
        }
        if( !StringUtility.isNullOrWhitespace( userSeriesTitle )) {
          allSeries.add( Pair.create( userSeriesTitle, userSeriesSortTitle ) );
        }
      }

      // compare sort titles, falling back to the series title when there is none
      Collections.sort( allSeries, new Comparator<Pair<String, String>>() {
        // A null sort title falls back to the series name itself. The name is never null here
        // because blank titles were filtered out above.
        @Override public int compare( Pair<String, String> lhs, Pair<String, String> rhs ) {
          return ComparisonChain.start()
              .compare( (lhs.second != null ? lhs.second : lhs.first),
                        (rhs.second != null ? rhs.second : rhs.first) )
              .result();
        }
      });
      for( Pair<String, String> series : allSeries ) {
        builder.add( series.first );
      }

      return builder.build();
    } finally {
      DatabaseUtility.closeQuietly( cursor );
    }
  }

  public boolean hasCourseWare() {
    boolean hasCourseware = false;
    // True when any record's Type contains courseware.
    String query = "select ResourceId from Records where Type like '%courseware%'";
    Cursor cursor = m_openHelper.getReadableDatabase().rawQuery( query, null );
    try {
      if( cursor.moveToFirst() && cursor.getCount() != 0 ) {
        hasCourseware = true;
      }
    } finally {
      DatabaseUtility.closeQuietly( cursor );
    }
    return hasCourseware;
  }

  /**
   * Escapes each resource id and runs one in-list query, returning the matching _id values.
   * Unknown ids add nothing, and the order follows the database rather than the input.
   */
  public List<Long> getRecordIds( Iterable<String> resourceIds ) {
    List<Long> recordIds = Lists.newArrayList();
    String escapedResourceIds = StringUtility.join( Iterables.transform( resourceIds, new OurFunction<String, String>() {
      @Override public String apply( String resourceId ) {
        return DatabaseUtils.sqlEscapeString( resourceId );
      }
    } ), ", " );
    String resourceIdSelection = String.format( "ResourceId in (%s)", escapedResourceIds );
    Cursor cursor = m_openHelper.getReadableDatabase().query( 
        false, "Records", new String[] { "_id" }, resourceIdSelection,
        null, null, null, null, null );
    try {
      while (cursor.moveToNext()) {
        recordIds.add( cursor.getLong( 0 ) );
      }
    } finally {
      cursor.close();
    }
    return recordIds;
  }

  public List<String> getAnyDownloadingResources( DownloadReason downloadReason ) {

    List<String> list = new ArrayList<>();

    List<String> sqlParameters = Lists.newArrayList();
    // The reason is bound first and the downloading states after it, matching the placeholders.
    // The query returns the resource ids of records in any downloading state for that reason.
    sqlParameters.add( downloadReason.name() );
    String selection = "DownloadReason = ? " +
        buildDownloadStatesQuery( sqlParameters, DownloadState.getDownloadingSet(), null, true );

    Cursor cursor;
    String[] selectionArgs;
    String[] columns = { "ResourceId" };
    selectionArgs = sqlParameters.toArray( new String[0] );
    cursor =  m_openHelper.getWritableDatabase().query(
        "Records", columns, selection, selectionArgs, null, null, null );

    while (cursor.moveToNext()) {
      String resourceId = cursor.getString( 0 );
      list.add( resourceId );
    }
    cursor.close();

    return list;
  }

  /**
   * Maps each resource id to its stored Version text; if two rows share an id, the row read later
   * wins.
   */
  public Map<String, String> getResourcesAndMetadataVersions() {
    Cursor cursor = m_openHelper.getReadableDatabase().rawQuery( "select ResourceId, Version from Records", null );
    HashMap<String,String> resourceVersions = new HashMap<>();
    while( cursor.moveToNext()) {
      String resourceId = cursor.getString( 0 );
      String version = cursor.getString( 1 );
      resourceVersions.put( resourceId, version );
    }
    cursor.close();

    return resourceVersions;
  }

  /**
   * Returns alternate resource ID strings for any identified resource.
   */
  public List<String> getAlternateResourceIds( String resourceId ) {
    // A null id throws NullPointerException and an empty one IllegalArgumentException, before any
    // query runs.
    Preconditions.checkNotNull( resourceId );
    Preconditions.checkArgument( !resourceId.isEmpty(),
        "resourceId cannot be empty" );
    List<String> alternateResourceIds = new ArrayList<>();
    Cursor cursor = m_openHelper.getReadableDatabase().rawQuery(
        "select AlternateResourceId from Records join AlternateResourceIds " +
            "on AlternateResourceIds.RecordId = Records._id where Records.ResourceId = ?",
        new String[] { resourceId }
    );
    try {
      while (cursor.moveToNext()) {
        String alternateId = cursor.getString( 0 );
        alternateResourceIds.add( alternateId );
      }
    } finally {
      cursor.close();
    }

    return alternateResourceIds;
  }

  /**
   * Looks in two places and returns the first hit. It checks the ResourceIdAsAlternate column,
   * which submitRecords fills with LibraryCatalog.normalizeAlternateResourceId of the resource id,
   * and then the AlternateResourceIds table, filled from each resource's alternateIds. Returns
   * null when neither holds the value.
   */
  public String getResourceIdFromAlternateId( String alternateResourceId ) {
    // Check the records' own normalized ids first, then the alternate ids table
    Cursor cursor = m_openHelper.getReadableDatabase().rawQuery(
        "select ResourceId from Records where ResourceIdAsAlternate = ? limit 1",
        new String[] { alternateResourceId }
    );
    try {
      if( cursor.moveToNext() )
        return cursor.getString( 0 );
    } finally {
      cursor.close();
    }

    cursor = m_openHelper.getReadableDatabase().rawQuery(
        "select ResourceId from Records join AlternateResourceIds " +
            "on AlternateResourceIds.RecordId = Records._id where AlternateResourceId = ? limit 1",
        new String[] { alternateResourceId }
    );
    try {
      if( cursor.moveToNext() )
        return cursor.getString( 0 );
    } finally {
      cursor.close();
    }

    return null;
  }

  /**
   * Returns the first record by SortTitle, or null for an empty catalog.
   */
  public String getFirstResource() {
    String resourceId;
    Cursor cursor = m_openHelper.getReadableDatabase().rawQuery(
        "select ResourceId from Records order by SortTitle limit 1",
        null
    );
    if( cursor.moveToFirst() )
      resourceId = cursor.getString( 0 );
    else
      resourceId = null;
    cursor.close();
    return resourceId;
  }


  /**
   * Like getFirstResource, but restricted to one type, which is passed as a parameter.
   */
  public String getFirstResourceOfType( CommonResourceType resourceType ) {
    String resourceId;
    Cursor cursor = m_openHelper.getReadableDatabase().rawQuery(
        "select ResourceId from Records where Type = ? order by SortTitle limit 1",
        new String[] { resourceType.toString() }
    );
    if( cursor.moveToFirst() )
      resourceId = cursor.getString( 0 );
    else
      resourceId = null;
    cursor.close();
    return resourceId;
  }


  /**
   * Records never opened have a null LastUse and are skipped. LastUse is text written by
   * setLastUse, so "most recent" relies on that text sorting in time order. The type is quoted
   * into the SQL, and the empty argument array binds nothing.
   */
  public String getMostRecentlyUsedResource( CommonResourceType resourceType ) {
    String query = "select ResourceId from Records where Type is '" + resourceType.toString()
        + "' and LastUse is not null order by LastUse desc limit 1";
    Cursor cursor = m_openHelper.getReadableDatabase().rawQuery( query, new String[0] );
    String resourceId = null;
    if( cursor.moveToFirst() ) {
      resourceId = cursor.getString( 0 );
    }
    cursor.close();

    return resourceId;
  }

  /**
   * Among LOCAL records that have a milestone index of the data type, returns the one whose index
   * has the smallest Priority value, since the order is ascending. Returns null when no record
   * qualifies.
   */
  public String getHighestPriorityLocalResource( String dataType ) {
    Stopwatch.createStarted();
    // the inner join filters out resources that don't contain the requested DataType
    String query = "Select Records.ResourceId "
        + "FROM MilestoneIndexes "
        + "INNER JOIN Records ON "
        + "(Records._id == MilestoneIndexes.RecordID) "
        + "WHERE MilestoneIndexes.DataType=? AND Records.DownloadState='LOCAL' "
        + "ORDER BY MilestoneIndexes.Priority LIMIT 1";
    Cursor cursor = m_openHelper.getReadableDatabase().rawQuery( query, new String[] { dataType } );
    String result = null;
    if( cursor.moveToFirst() ) {
      result = cursor.getString( 0 );
    }
    DatabaseUtility.closeQuietly( cursor );

    return result;
  }
  /**
   * Returns LOCAL lexicons in ascending milestone priority. A lexicon with several index rows
   * appears several times in the cursor, and the LinkedHashSet keeps only its first,
   * lowest-priority position.
   */
  public List<String> getHighestPriorityLocalLexicons() {
    Stopwatch.createStarted();

    String query = "Select Records.ResourceId "
        + "FROM MilestoneIndexes "
        + "INNER JOIN Records ON "
        + "(Records._id == MilestoneIndexes.RecordID) "
        + "WHERE Records.Type='" + CommonResourceType.Lexicon.toString() + "' AND Records.DownloadState='LOCAL' "
        + "ORDER BY MilestoneIndexes.Priority";
    Cursor cursor = m_openHelper.getReadableDatabase().rawQuery( query, null  );
    LinkedHashSet<String> results = new LinkedHashSet<>();
    if( cursor.moveToFirst() ) {
      // Walks exactly getCount rows after moveToFirst, advancing after each read.
      for (int i = 0; i < cursor.getCount(); ++i) {
        results.add(cursor.getString( 0 ));
        cursor.moveToNext();
      }
    }
    DatabaseUtility.closeQuietly( cursor );
    return new ArrayList<>(results);
  }
  /**
   * Returns up to maxReturned pairs of resource id and priority for the data type, one per
   * matching index row. The query has no order by, so it does not define which rows are kept when
   * more than maxReturned match. Each entry is built with false as its first argument.
   */
  public Collection<ResourcePrioritiesAndIdentifier> getPrioritizedResourcesForDataType(String dataType, int maxReturned ) {
    Stopwatch.createStarted();
    String query = "Select Records.ResourceId, MilestoneIndexes.Priority "
        + "FROM MilestoneIndexes "
        + "INNER JOIN Records ON "
        + "(Records._id == MilestoneIndexes.RecordID) "
        + "WHERE MilestoneIndexes.DataType=? "
        + "LIMIT ?";
    Cursor cursor = m_openHelper.getReadableDatabase().rawQuery( query,
        new String[] { dataType, String.valueOf( maxReturned ) } );
    Collection<ResourcePrioritiesAndIdentifier> toReturn = new ArrayList<>();
    while( cursor.moveToNext() ) {
      String result = cursor.getString( 0 );
      double priority = cursor.getDouble(1);
      toReturn.add( new ResourcePrioritiesAndIdentifier( false, priority, result ) );
    }
    DatabaseUtility.closeQuietly( cursor );
    return toReturn;
  }

  public String getFirstLocalResource() {
    List<String> sqlParameters = Lists.newArrayList();

    // The state clause ends with a space, which separates it from "order by". With local states A
    // and B the SQL reads "... where  DownloadState in (?, ?) order by SortTitle limit 1".
    String selection = "select ResourceId from Records where " +
        buildDownloadStatesQuery( sqlParameters, DownloadState.getLocalSet(), null, false );
    selection += "order by SortTitle limit 1";
    String[] selectionArgs = sqlParameters.toArray( new String[0] );
    Cursor cursor = m_openHelper.getReadableDatabase().rawQuery( selection, selectionArgs );

    String resourceId = null;
    if( cursor.moveToFirst() ) {
      resourceId = cursor.getString( 0 );
    }
    cursor.close();

    return resourceId;
  }

  /**
   * Uses like, so the data type may contain % or _ wildcards. Returns true as soon as one matching
   * row exists.
   */
  public boolean hasMilestonesLikeType( String resourceId, String milestoneDataType ) {

    String query = "select 1 from MilestoneIndexes join Records on Records._id = MilestoneIndexes.RecordId " +
        "where Records.ResourceId = ? and MilestoneIndexes.DataType like ?";
    Cursor cursor = m_openHelper.getReadableDatabase().rawQuery( query,
        new String[] { resourceId, milestoneDataType } );

    boolean hasIt = cursor.moveToFirst();
    cursor.close();
    return hasIt;
  }

  /**
   * Returns the data types of the resource's milestone indexes, highest Priority first, skipping
   * null types. CursorUtility reads the first column of each row.
   */
  public List<String> getMilestoneDataTypes( String resourceId ) {
    String query = "select DataType from MilestoneIndexes join Records on Records._id = MilestoneIndexes.RecordId " +
        "where Records.ResourceId = ? AND DataType is not null ORDER BY Priority DESC";
    Cursor cursor = m_openHelper.getReadableDatabase().rawQuery( query,
        new String[] {resourceId } );

    List<String> dataTypes = CursorUtility.toList( cursor, CursorUtility.<String>toStringScalar() );

    cursor.close();

    return dataTypes;
  }

  /**
   * Reads the same rows as getMilestoneDataTypes but also returns language and priority, looked up
   * by column name.
   */
  public List<ResourceMilestoneIndexInfo> getMilestoneIndexInfos( String resourceId ) {
    String query = "select DataType, Language, Priority from MilestoneIndexes join Records on Records._id = MilestoneIndexes.RecordId " +
        "where Records.ResourceId = ? AND DataType is not null ORDER BY Priority DESC";
    Cursor cursor = m_openHelper.getReadableDatabase()
                                .rawQuery(query,
                                    new String[] { resourceId });
    List<ResourceMilestoneIndexInfo> indexInfos = Lists.newArrayList();
    try {
      while (cursor.moveToNext()) {
        String dataType = cursor.getString( cursor.getColumnIndex( "DataType" ) );
        String language = cursor.getString( cursor.getColumnIndex( "Language" ) );
        int priority = cursor.getInt( cursor.getColumnIndex( "Priority" ) );
        indexInfos.add( new ResourceMilestoneIndexInfo( dataType, language, priority ) );
      }
    } finally {
      DatabaseUtility.closeQuietly( cursor );
    }

    return indexInfos;
  }

  /**
   * False when no record has the id. Otherwise the stored DownloadState text must be a
   * DownloadState name, as setDownloadState and submitRecords write it, or valueOf throws
   * IllegalArgumentException.
   */
  public boolean isResourceLocal( String resourceId ) {
    boolean isLocal = false;
    SQLiteDatabase db = m_openHelper.getReadableDatabase();
    String[] columns = { "DownloadState" };
    String selection = "ResourceId = ?";
    String[] selectionArgs = { resourceId };
    Cursor cursor = db.query( "Records", columns, selection, selectionArgs, null, null, null );
    try {
      if( cursor.moveToFirst() ) {
        String state = cursor.getString( 0 );
        isLocal = DownloadState.getLocalSet().contains( DownloadState.valueOf( state ) );
      }
    } finally {
      DatabaseUtility.closeQuietly(cursor);
    }

    return isLocal;
  }

  /**
   * ContentValues stores a Boolean as 1 or 0 in SQLite, so setEmbeddedResource(id, true) makes
   * this test match; a null IsEmbedded never matches.
   */
  public boolean isEmbeddedResource( String resourceId ) {
    SQLiteDatabase db = m_openHelper.getReadableDatabase();
    String[] columns = { "1" };
    String selection = " ResourceId = ? and IsEmbedded = 1";
    String[] selectionArgs = { resourceId };
    Cursor cursor = db.query( "Records", columns, selection, selectionArgs, null, null,
        null );
    boolean isEmbedded = cursor.moveToFirst();
    cursor.close();

    return isEmbedded;
  }

  public List<String> getEmbeddedResourceIds() {
    SQLiteDatabase db = m_openHelper.getReadableDatabase();
    String[] columns = { "ResourceId" };
    String selection = "IsEmbedded = 1";
    Cursor cursor = db.query( "Records", columns, selection, null, null, null, null );
    List<String> embeddedIDs = new ArrayList<>();
    while( cursor.moveToNext() ) {
      embeddedIDs.add( cursor.getString( 0 ) );
    }
    cursor.close();

    return embeddedIDs;
  }

  /**
   * Commits only when exactly one row changed; an unknown id, or an id shared by several rows,
   * rolls the update back.
   */
  public void setEmbeddedResource( String resourceId, boolean embedded ) {
    SQLiteDatabase db = m_openHelper.getWritableDatabase();
    db.beginTransactionNonExclusive();
    try {
      ContentValues values = new ContentValues();
      values.put( "IsEmbedded", embedded );
      String whereClause = "ResourceId = ?";
      String[] selectionArgs = { resourceId };
      int numRowsUpdated = db.update( "Records", values, whereClause, selectionArgs );
      if( numRowsUpdated == 1 ) {
        db.setTransactionSuccessful();
      }
    } finally {
      db.endTransaction();
    }
  }

  /**
   * Answers whether the alternate id appears in AlternateResourceIds or the resource id appears in
   * Records, checking in that order. Positive answers are always cached under resourceId. A
   * negative answer is cached only once libraryUpdateIsComplete is true, so an id asked about
   * while the catalog is still filling is looked up again later. The cache key ignores
   * altResourceId.
   */
  public boolean isRecognizedResourceId( String resourceId, String altResourceId, boolean libraryUpdateIsComplete ) {
    // This is a transient lookup cache. No transaction is used to perform cache updates.
    if( m_recognizedResourceIds.containsKey( resourceId ) ) {
      return m_recognizedResourceIds.get( resourceId );
    }

    boolean isRecognized = false;
    SQLiteDatabase db = m_openHelper.getReadableDatabase();

    Cursor cursor = db.rawQuery( "select 1 from AlternateResourceIds where AlternateResourceId = ? limit 1",
        new String[] { altResourceId } );
    try {
      isRecognized = cursor.moveToFirst();
      // The first cursor is closed here so the variable can be reused; the finally block closes
      // whichever cursor it holds at the end.
      DatabaseUtility.closeQuietly( cursor );

      if( !isRecognized ) {
        cursor = db.rawQuery( "select 1 from Records where ResourceId = ? limit 1",
            new String[] { resourceId } );
        if( cursor.moveToFirst() ) {
          isRecognized = true;
        }
      }

      // do not cache if the database is not yet hydrated
      if( isRecognized || libraryUpdateIsComplete ) {
        m_recognizedResourceIds.put( resourceId, isRecognized );
      }
    } finally {
      DatabaseUtility.closeQuietly(cursor);
    }

    return isRecognized;
  }

  /**
   * Updates both state and reason by record id. Only when exactly one row changed does it send the
   * local broadcast carrying the resource id and state name, and then commit. The resourceId
   * argument is used only for the broadcast; nothing checks it against recordId.
   */
  public boolean setDownloadState( long recordId, String resourceId, DownloadState downloadState, DownloadReason downloadReason ) {
    boolean success = false;
    SQLiteDatabase db = m_openHelper.getWritableDatabase();
    try {
      db.beginTransactionNonExclusive();
      ContentValues values = new ContentValues();
      values.put( "DownloadState", downloadState.name() );
      values.put( "DownloadReason", downloadReason.name() );
      String whereClause = "_id = ?";
      String[] selectionArgs = { String.valueOf( recordId ) };
      int numRowsUpdated = db.update( "Records", values, whereClause, selectionArgs );
      if( numRowsUpdated == 1 ) {
        success = true;
      }
      if( success ) {
        Intent intent = new Intent( "ILibraryCatalog.ACTION_RESOURCE_DOWNLOAD_STATE_CHANGED" );
        intent.putExtra( "ILibraryCatalog.EXTRA_RESOURCE_ID", resourceId );
        intent.putExtra( "ILibraryCatalog.EXTRA_DOWNLOAD_STATE", downloadState.name() );
        LocalBroadcastManager manager = LocalBroadcastManager.getInstance( ApplicationUtility.getApplicationContext() );
        // LocalBroadcastManager.sendBroadcast queues delivery to the main thread rather than
        // calling receivers here, while the transaction is still open.
        manager.sendBroadcast( intent );

        db.setTransactionSuccessful();
      }
    } finally {
      db.endTransaction();
    }

    return success;
  }

  /**
   * Retrieves all the Resource Ids of items which needs to be refreshed.
   * They are sorted alphabetically on sort title.
   */
  public List<String> getSortedResourcesNeedingRefresh() {
    // NeedsRefresh is set by submitRecordTitleStubs, by a missing file URL in submitRecords, by
    // setAllMetadataNeedsRefresh and by several upgrade steps.
    SQLiteDatabase db = m_openHelper.getReadableDatabase();
    String[] columns = new String[] { "ResourceId" };
    String selection = "NeedsRefresh = 1";
    Cursor cursor = db.query( "Records", columns, selection, null, null, null, "SortTitle" );

    List<String> sortedList = new ArrayList<>();
    while( cursor.moveToNext() ) {
      sortedList.add( cursor.getString( 0 ) );
    }

    cursor.close();

    return sortedList;
  }

  /**
   * Empties the recognition cache first, then flags every record; the transaction commits only
   * when at least one row was updated.
   */
  public void setAllMetadataNeedsRefresh() {
    m_recognizedResourceIds.clear();
    SQLiteDatabase db = m_openHelper.getWritableDatabase();
    db.beginTransactionNonExclusive();
    try {
      ContentValues values = new ContentValues();
      values.put( "NeedsRefresh", true );
      int rowsUpdated = db.update( "Records", values, null, null );
      if( rowsUpdated > 0 ) {
        db.setTransactionSuccessful();
      }
    } finally {
      db.endTransaction();
    }
  }

  /**
   * Resolves the resource ids to record ids first because AlternateResourceIds is keyed by
   * RecordId. Both deletes run in one transaction under this object's lock, and alternate ids are
   * removed only when at least one Records row was deleted. When nothing was deleted, it rolls
   * back and returns false.
   */
  public boolean deleteRecords( Iterable<String> resourceIds ) {
    SQLiteDatabase db = m_openHelper.getWritableDatabase();
    synchronized (this) {
      db.beginTransactionNonExclusive();
      boolean deleteSuccessful = false;
      try {
        List<Long> recordIds = getRecordIds( resourceIds );

        String resourceIdSelection = StringUtility.join( recordIds, ", " );
        resourceIdSelection = String.format( "_id in (%s)", resourceIdSelection );
        int rowsDeleted = db.delete( "Records", resourceIdSelection, null );
        if( rowsDeleted > 0 ) {
          deleteSuccessful = true;
        }

        if( deleteSuccessful ) {
          String recordIdSelection = StringUtility.join( recordIds, ", " );
          recordIdSelection = String.format( "RecordId in (%s)", recordIdSelection );

          db.delete( "AlternateResourceIds", recordIdSelection, null );

          db.setTransactionSuccessful();
        }
      } finally {
        db.endTransaction();
      }

      return deleteSuccessful;
    }
  }

  /**
   * Reads the single LibraryInfo row; returns null when the table is empty.
   */
  public String getETag() {
    String eTag = null;
    SQLiteDatabase db = m_openHelper.getReadableDatabase();
    String[] columns = { "Etag" };
    Cursor c = db.query( "LibraryInfo", columns, null, null, null, null, null );
    if (c.moveToFirst()) {
      eTag = c.getString( 0 );
    }
    c.close();

    return eTag;
  }

  /**
   * Deleting every row before the insert keeps LibraryInfo at one row. Both steps share a
   * transaction, so a failure leaves the old value in place.
   */
  public void setETag( String eTag ) {
    SQLiteDatabase db = m_openHelper.getWritableDatabase();
    db.beginTransactionNonExclusive();
    try {
      db.delete( "LibraryInfo", null, null );
      ContentValues values = new ContentValues();
      values.put( "ETag", eTag );
      db.insert( "LibraryInfo", null, values );
      db.setTransactionSuccessful();
    } finally {
      db.endTransaction();
    }
  }

  /**
   * Stores the date as text from DateUtility.toIso8601, and commits only if a record with this id
   * exists.
   */
  public void setLastUse( String resourceId, Date date ) {
    SQLiteDatabase db = m_openHelper.getWritableDatabase();
    db.beginTransactionNonExclusive();
    try {
      ContentValues values = new ContentValues();
      values.put( "LastUse", DateUtility.toIso8601( date, false ) );
      int rowsUpdated = db.update( "Records", values, "ResourceId = ?", new String[] { resourceId } );
      if( rowsUpdated > 0 ) {
        db.setTransactionSuccessful();
      }
    } finally {
      db.endTransaction();
    }
  }

  /**
   * Adds a placeholder Records row for each entry whose resource id is not yet present, and flags
   * existing rows with NeedsRefresh=1, all in one transaction under this object's lock.
   * Placeholders fill the not-null columns with empty strings, take both timestamps from the
   * current time in seconds, start REMOTE with reason USER, and are flagged for refresh so a later
   * submitRecords can complete them.
   */
  public void submitRecordTitleStubs( Iterable<ResourceTitleMetadata> resourceMetadatas ) {
    // An empty input returns before the database is opened or the lock taken.
    if( Iterables.size( resourceMetadatas ) == 0 )
      return;

    SQLiteDatabase db = m_openHelper.getWritableDatabase();
    synchronized ( this ) {
      db.beginTransactionNonExclusive();
      try {
        Stopwatch watch = Stopwatch.createStarted();

        // select all the resource ids
        Cursor cursor = db.rawQuery( "select ResourceId from Records", null );
        HashSet<String> resourceIds = Sets.newHashSet();
        while( cursor.moveToNext() ) {
          resourceIds.add( cursor.getString( 0 ) );
        }
        cursor.close();
        Log.e( "LibraryCatalogDatabaseHelper", "title stubs " + "select " + resourceIds.size() + " resourceids "
                + watch.elapsed( TimeUnit.MILLISECONDS ) );

        for( ResourceTitleMetadata resourceMetadata : resourceMetadatas ) {
          String resourceId = resourceMetadata.resourceId;
          if( !resourceIds.contains( resourceId ) ) {
            int unixTime = getTimeSince1970();
            String abbreviatedTitle = resourceMetadata.abbreviatedTitle == null ? "" : resourceMetadata.abbreviatedTitle;
            String title = resourceMetadata.title == null ? "" : resourceMetadata.title;
            // The values array lines up, in order, with the 26 listed columns; NeedsRefresh is
            // bound as true.
            db.execSQL( "insert into Records "
                + "(Authors, AbbreviatedTitle, AddedUtc, CommunityTags, ElectronicPublicationDate, Languages, "
                + "LastUpdatedUtc, MetadataLanguage, Publishers, PublicationDate, ReferenceSupersets,"
                + " ResourceId, ResourceIdAsAlternate, ResourceFileUrl, SortTitle, SearchText, Series, Subjects,"
                + " SupportedPlatforms, Title, Traits, Type, Version, NeedsRefresh, DownloadState, DownloadReason) "
                + "values(?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)",
                new Object[] { "", abbreviatedTitle, unixTime, "", "","",
                               unixTime, "", "", "", "",
                               resourceMetadata.resourceId, resourceMetadata.resourceIdAsAlternate, "www.library.example", resourceMetadata.sortTitle, resourceMetadata.searchText, "", "",
                               "", title, "", "", resourceMetadata.version, true, DownloadState.REMOTE.name(), DownloadReason.USER.name() } );
          } else {
            // Existing rows are only flagged, not overwritten, so their full metadata stays until
            // submitRecords replaces it.
            db.execSQL( "update Records set NeedsRefresh=1 where ResourceId = ?",
                new Object[] { resourceMetadata.resourceId } );
          }
        }
        db.setTransactionSuccessful();
      } finally {
        db.endTransaction();
      }
    }
  }

  /**
   * Inserts or updates one Records row per metadata entry, keeping the AddedUtc and download state
   * of existing rows, and rebuilds each record's author links, alternate ids and milestone
   * indexes. After all entries, setCustomMetadataOnRecords copies stored user overrides back onto
   * the same rows. Everything runs in one transaction under this object's lock, so a failure
   * leaves the catalog as it was.
   */
  public void submitRecords( Iterable<ResourceMetadata> resourceMetadatas ) {
    SQLiteDatabase db = m_openHelper.getWritableDatabase();
    synchronized ( this ) {
      db.beginTransactionNonExclusive();
      try {
        // One SubjectAdjuster is shared across the batch to adjust each record's subjects before
        // they are joined.
        SubjectAdjuster subjectAdjuster = new SubjectAdjuster();
        for( ResourceMetadata resourceMetadata : resourceMetadatas ) {
          if( resourceMetadata.resourceFileUrl == null ) {
            Log.w( "LibraryCatalogDatabaseHelper",
                "Metadata had null ResourceFileUrl...will use default and flag for refresh: " + resourceMetadata.resourceId );
          }
          Long recordId = null;
          int addedUtc = 0;
          int lastUpdateUtc = 0;
          String previousVersion = null;
          // Looks up the existing row to keep its _id, timestamps and previous version. With no
          // row, recordId stays null and the entry is inserted below.
          Cursor cursor = db.query( "Records", new String[] { "_id", "AddedUtc", "LastUpdatedUtc", "Version" },
              "ResourceId = ?", new String[] { resourceMetadata.resourceId }, null, null, null );
          if( cursor.moveToFirst() ) {
            // existing values of the record
            recordId = cursor.getLong( cursor.getColumnIndex( "_id" ) );
            addedUtc = cursor.getInt( cursor.getColumnIndex( "AddedUtc" ) );
            lastUpdateUtc = cursor.getInt( cursor.getColumnIndex( "LastUpdatedUtc" ) );
            previousVersion = cursor.getString( cursor.getColumnIndex( "Version" ) );
          }
          cursor.close();

          // pick just the first value for abbreviated title, title, description
          LanguageSpecificString[] abbrevList = resourceMetadata.abbreviatedTitles;
          // Only the first language entry is stored for abbreviated title, description and title;
          // an empty array gives an empty string.
          String abbreviatedTitle = ( abbrevList.length == 0 ) ? "" : abbrevList[0].value;
          // The audio source id and associated media name come from the traits and are stored in
          // their own indexed columns, which getAudioSourceResourceIds and
          // getAssociatedMediaResourceInfos query.
          String audioSourceId = IResourceInfoUtility.getTrait( "audio-source:",
              Arrays.asList( resourceMetadata.traits ) );
          String associatedMedia = IResourceInfoUtility.getAssociatedMediaName(
              Arrays.asList( resourceMetadata.traits ) );
          LanguageSpecificXml[] descriptionsList = resourceMetadata.descriptions;
          String description = descriptionsList.length == 0 ? "" : descriptionsList[0].content;
          LanguageSpecificString[] titlesList = resourceMetadata.titles;
          String title = titlesList.length == 0 ? "" : titlesList[0].value;
          ContentValues values = new ContentValues();
          values.put( "Authors", joinFields( resourceMetadata.authors ) );
          values.put( "AddedUtc", addedUtc );
          values.put( "AbbreviatedTitle", abbreviatedTitle );
          values.put( "AssociatedMedia", associatedMedia );
          values.put( "AudioSource", audioSourceId );
          values.put( "BundleVersion", resourceMetadata.bundleVersion );
          // Citation fields are stored as the text form of a ParametersDictionary, or null when
          // absent.
          values.put( "CitationFields", resourceMetadata.citationFields == null ? null : new ParametersDictionary( resourceMetadata.citationFields.entrySet() ).toString() );
          values.put( "CommunityRating", resourceMetadata.communityRating );
          values.put( "CommunityTags", joinFields( resourceMetadata.communityTags ) );
          values.put( "Copyright", resourceMetadata.copyright );
          values.put( "Description", description );
          values.put( "ElectronicPublicationDate", resourceMetadata.electronicPublicationDate );
          values.put( "ExtendedCopyright", resourceMetadata.extendedCopyright );
          values.put( "Languages", joinFields( resourceMetadata.languages ) );
          values.put( "LastUpdatedUtc", lastUpdateUtc );
          values.put( "MetadataLanguage", resourceMetadata.metadataLanguage );
          values.put( "Publishers", joinFields( resourceMetadata.publishers ) );
          values.put( "PublicationDate", resourceMetadata.publicationDate );
          String[] referenceSupersets = resourceMetadata.referenceSupersets;
          // A null reference superset array is stored as an empty string because the column is
          // declared not null.
          values.put( "ReferenceSupersets", referenceSupersets == null ? "" : joinFields( referenceSupersets ) );
          values.put( "ResourceId", resourceMetadata.resourceId );
          // The normalized id stored here is what getResourceIdFromAlternateId checks first.
          values.put( "ResourceIdAsAlternate", LibraryCatalog.normalizeAlternateResourceId( resourceMetadata.resourceId ) );
          URI resourceFileUrl = resourceMetadata.resourceFileUrl;
          values.put( "ResourceFileUrl", resourceFileUrl != null ? resourceFileUrl.toString() : "www.library.example" );
          values.put( "SortTitle", SortTitleUtility.createSortTitle( title ) );
          values.put( "SearchText", createSearchText( resourceMetadata ) );
          values.put( "Series", resourceMetadata.series );
          values.put( "Subjects", joinFields( subjectAdjuster.adjustSubjects( QualifiedString.toStrings( resourceMetadata.subjects ) ) ) );
          values.put( "SupportedPlatforms", joinFields( resourceMetadata.supportedPlatforms ) );
          values.put( "Title", title );
          values.put( "Traits", joinFields( resourceMetadata.traits ) );
          values.put( "Type", resourceMetadata.resourceType );
          values.put( "Version", resourceMetadata.version );
          // flag for refresh when the resource file url is missing
          values.put( "NeedsRefresh", resourceMetadata.resourceFileUrl == null );
          // LastUpdatedUtc changes only when the version changes or the row is new. An existing
          // row at version "3" resubmitted as "3" keeps its old value, while "4" sets it to the
          // current seconds.
          int nowUtc = getTimeSince1970();
          if( previousVersion == null ||
              !previousVersion.equals( resourceMetadata.version ) ) {
            values.put( "LastUpdatedUtc", nowUtc );
          }
          // New rows get both timestamps set to now and start REMOTE with reason USER. Updates
          // leave DownloadState and DownloadReason untouched because values does not contain them.
          if (recordId == null) {
            values.put( "AddedUtc", nowUtc );
            values.put( "LastUpdatedUtc", nowUtc );
            values.put( "DownloadState", DownloadState.REMOTE.name() );
            values.put( "DownloadReason", DownloadReason.USER.name() );
            // insert returns -1 on failure, which is checked below.
            recordId = db.insert( "Records", null, values );
          } else {
            String whereClause = "_id = ?";
            String[] selectionArgs = { String.valueOf( recordId ) };
            // Only updated rows can already have author links, so only they are cleared before the
            // links are added again below.
            db.update( "Records", values, whereClause, selectionArgs );

            // Clear many-to-many tables prior to (re)population
            clearGroupValues( db, recordId, ResourceField.AUTHORS );
          }

          // A failed insert skips the child tables because there is no record id to attach them
          // to.
          if ( recordId == -1 ) {
            Log.e( "LibraryCatalogDatabaseHelper", "Error inserting record for resource: " + resourceMetadata.resourceId );
          } else {
            // (Re)populate the many-to-many tables
            ResourceFieldColumnInfo<?> fi = s_resourceFieldColumns.get( ResourceField.AUTHORS );
            // addGroupValues reuses an Authors row with the same trimmed name or creates one, then
            // adds a RecordAuthors link.
            for( String author : resourceMetadata.authors ) {
              addGroupValues( db, recordId, fi, author, null );
            }

            // Alternate ids and milestone indexes are replaced wholesale: the record's old rows
            // are deleted and the submitted ones inserted.
            db.delete( "AlternateResourceIds", "RecordId = ?", new String[] { recordId.toString() } );
            for( QualifiedString alternateId : resourceMetadata.alternateIds ) {
              values = new ContentValues();
              values.put( "RecordId", recordId );
              values.put( "AlternateResourceId", alternateId.value );
              db.insert( "AlternateResourceIds", null, values );
            }

            db.delete( "MilestoneIndexes", "RecordId = ?", new String[] { recordId.toString() } );
            for( MilestoneIndex milestoneIndex : resourceMetadata.milestoneIndexes ) {
              values = new ContentValues();
              values.put( "RecordId", recordId );
              values.put( "DataType", milestoneIndex.dataType );
              values.put( "Language", milestoneIndex.language );
              values.put( "Priority", milestoneIndex.priority );
              db.insert( "MilestoneIndexes", null, values );
            }
          }
        }

        // Runs after all records exist, so the overrides can be matched by resource id, and inside
        // the same transaction.
        setCustomMetadataOnRecords( resourceMetadatas, db );
        db.setTransactionSuccessful();
      } finally {
        db.endTransaction();
      }
    }
  }

  /**
   * Converts the cursor's current row into a ResourceInfo keyed by field. The cursor must have an
   * _id column and, for each requested field, the column named in s_resourceFieldColumns; a field
   * missing from the map or not selected throws IllegalArgumentException. Download state and
   * reason text is turned back into enums, with null read as REMOTE and USER.
   */
  public static ResourceInfo createResourceInfoFromRecord( Cursor c, ResourceFieldSet fields ) {
    long recordId = c.getLong( c.getColumnIndex( "_id" ) );

    Map<ResourceField, Object> fieldMap = new HashMap<>();
    for( ResourceField field : fields.getFields() ) {
      ResourceFieldColumnInfo<?> fi = s_resourceFieldColumns.get( field );
      if( fi == null ) {
        throw new IllegalArgumentException( "Unsupported field: " + field.name() );
      }
      int columnIndex = c.getColumnIndex( fi.getColumnName() );
      if( columnIndex == -1 ) {
        throw new IllegalArgumentException( "Field was not returned by query: " + field.name() );
      }
      Object fieldValue = fi.getValue( c, columnIndex );
      switch( field ) {
        case DOWNLOAD_STATE:
          fieldMap.put( field, fieldValue != null ? DownloadState.valueOf( (String)fieldValue ) : DownloadState.REMOTE );
          break;
        case DOWNLOAD_REASON:
          fieldMap.put( field, fieldValue != null ? DownloadReason.valueOf( (String)fieldValue ) : DownloadReason.USER );
          break;
        default:
          fieldMap.put( field, fieldValue );
          break;
      }
    }

    return new ResourceInfo( recordId, fieldMap );
  }

  public static List<String> splitFields( String fields ) {
    // Splits tab-joined columns such as Authors, Traits or Languages, as written by joinFields.
    return splitFields( fields, "\t" );
  }

  /**
   * The delimiter is quoted, so it is matched literally rather than as a regular expression. Null
   * or empty input gives an empty list. Otherwise the list is fixed-size, and String.split drops
   * trailing empty pieces, so "a\t\tb\t" gives [a, , b].
   */
  public static List<String> splitFields( String fields, String delimiter ) {
    List<String> result;
    if( fields != null && !fields.isEmpty() ) {
      result = Arrays.asList( fields.split( Pattern.quote( delimiter ) ) );
    } else {
      result = Collections.emptyList();
    }
    return result;
  }

  public List<String> getAudioSourceResourceIds( String audioSourceId ) {
    List<String> list = Lists.newArrayList();
    // Returns the resource ids whose AudioSource column equals the id; submitRecords fills that
    // column from the audio-source trait.
    String query = "select ResourceId from Records where AudioSource = ?";
    Cursor c = m_openHelper.getReadableDatabase().rawQuery( query, new String[] {audioSourceId} );
    while( c.moveToNext() ) {
      list.add( c.getString( 0 ) );
    }
    DatabaseUtility.closeQuietly( c );
    return list;
  }
  
  /**
   * Deletes the record's rows from the join table named "Record" plus the field's group table,
   * such as RecordAuthors for AUTHORS. The names in the group table itself are kept. Verify throws
   * when the field has no group table.
   */
  private static void clearGroupValues( SQLiteDatabase db, long recordId, ResourceField field ) {
    ResourceFieldColumnInfo<?> fi = s_resourceFieldColumns.get( field );
    String groupTableName = Verify.verifyNotNull( fi.getGroupTableName() );
    db.execSQL( "delete from Record" + groupTableName + " where RecordId = ?",
        new Object[] { recordId } );
  }

  /**
   * Links a record to a trimmed name. It reuses the group-table row with exactly that Name, or
   * inserts one whose NameSortKey is the trimmed optional sort value or else the name itself, then
   * adds a join row. Blank names are skipped, and calling it twice with the same name for one
   * record adds two join rows.
   */
  private static void addGroupValues( SQLiteDatabase db, long recordId, ResourceFieldColumnInfo<?> fi,
      String value, String optionalSortValue ) {
    value = value.trim();
    if (StringUtility.isNullOrEmpty( value )) {
      return;
    }

    String query = "select " + fi.getGroupTableIdColumnName() + " from "
    + fi.getGroupTableName() + " where Name = ?;";
    Cursor c = db.rawQuery( query, new String[] { value } );
    Long id = null;
    if( c.moveToFirst() ) {
      id = c.getLong( 0 );
    }
    DatabaseUtility.closeQuietly( c );

    if( id == null ) {
      String nameSortKey = optionalSortValue != null ? optionalSortValue.trim() : value;
      ContentValues values = new ContentValues();
      values.put( "Name", value );
      values.put( "NameSortKey", nameSortKey );
      id = db.insert( fi.getGroupTableName(), null, values );
    }

    String joinStatement = "insert into Record" + fi.getGroupTableName()
        + " (RecordId, " + fi.getGroupTableIdColumnName() + ") values (?, ?);";
    db.execSQL( joinStatement, new Object[] { recordId, id } );
  }

  /**
   * Replaces the user tag group rows of the resource with the given tags.
   */
  private void updateTagsGroupValues( SQLiteDatabase database, String resourceId, List<String> tags ) {
    // Clear many-to-many tables prior to (re)population
    List<Long> recordIds = getRecordIds( Lists.newArrayList( resourceId ) );
    // Does nothing when no record has the resource id. Otherwise it clears the record's
    // RecordUserTags rows and adds one per tag, so an empty list removes every link. Empty
    // strings, such as the one "".split(";") yields, are skipped by addGroupValues.
    Long recordId = null;
    if( recordIds.size() > 0 ) {
      recordId = recordIds.get( 0 );
    }
    if( recordId == null ) {
      return;
    }

    clearGroupValues( database, recordId, ResourceField.USER_TAGS );

    ResourceFieldColumnInfo<?> fi = s_resourceFieldColumns.get( ResourceField.USER_TAGS );

    for( String tag : tags ) {
      addGroupValues( database, recordId, fi, tag, null );
    }
  }



  /***
   *
   * @return sql query that provides download states as a search filter.
   * Adds downloadstates into passed list in order, so that can be used in sql parameters
   *
   * ex: requiresAnd = true
   *     table = mytable
   *     " and mytable.DownloadState in (?, ?, ?, ?) "
   *
   */
  private static String buildDownloadStatesQuery( List<String> sqlParameters,
      EnumSet<DownloadState> requestedStates, String table, boolean requiresAnd ) {
    // Null states give an empty string and add no parameters. Otherwise the fragment ends with a
    // space, so callers can append "order by" directly, as getFirstLocalResource does. The state
    // names are added to sqlParameters in EnumSet order, matching the placeholders.
    StringBuilder selection = new StringBuilder( "" );
    if (requestedStates != null) {
      if( requiresAnd ) {
        selection.append( " and " );

      } else {
        selection.append( ' ' );
      }
      // filter by download states
      if( requestedStates.size() == 0 ) {
        // force no results if no download states are specified
        selection.append( "1=0 " );
      } else {
        if( table != null ) {
          selection.append( table );
          selection.append( '.' );
        }
        selection.append( "DownloadState" );
        selection.append( " in (" );
        boolean first = true;
        for (DownloadState state : requestedStates) {
          if (first) {
            first = false;
            selection.append( '?' );
          } else {
            selection.append( ", ?" );
          }
          sqlParameters.add( state.name() );
        }
        selection.append( ") " );
      }
    }
    return selection.toString();
  }

  private static String joinFields( String[] fields ) {
    // Used for metadata arrays such as authors, traits, languages and platforms before they are
    // stored.
    return joinFields( Arrays.asList( fields ) );
  }

  /**
   * Trims each entry, drops blank ones and joins the rest with tabs, so [" A ", "", "B"] becomes
   * "A\tB"; splitFields reverses this.
   */
  private static String joinFields( List<String> fields ) {
    StringBuilder sb = new StringBuilder();
    for( String field : fields ) {
      field = field.trim();
      if( field.length() == 0 ) {
        // Skip empty fields
        continue;
      }

      if( sb.length() != 0 ) {
        sb.append( "\t" );
      }
      sb.append( field );
    }

    return sb.toString();
  }

  /**
   * Joins abbreviated titles, authors and titles with tabs into the SearchText column that text
   * filters match against. Unlike joinFields, it neither trims nor drops empty entries.
   */
  private static String createSearchText( ResourceMetadata resourceMetadata ) {
    List<String> searchList = new ArrayList<>();
    searchList.addAll( LanguageSpecificString.toStrings( resourceMetadata.abbreviatedTitles ) );
    searchList.addAll( Arrays.asList( resourceMetadata.authors ) );
    searchList.addAll( LanguageSpecificString.toStrings( resourceMetadata.titles ) );

    return StringUtility.join( searchList, "\t" );
  }

  /*package*/ static String createSearchText( ResourceTitleMetadata resourceMetadata ) {
    // Skips a null or empty abbreviated title or title, so a stub with only a title gives that
    // title alone.
    List<String> searchList = new ArrayList<>();
    if( !Strings.isNullOrEmpty( resourceMetadata.abbreviatedTitle )) {
      searchList.add( resourceMetadata.abbreviatedTitle );
    }
    if( !Strings.isNullOrEmpty( resourceMetadata.title ) ) {
      searchList.add( resourceMetadata.title );
    }

    return StringUtility.join( searchList, "\t" );
  }

  /**
   * Puts _id first and then each field's column in field order, so TITLE and TYPE give [_id,
   * Title, Type]. Every field must be in s_resourceFieldColumns.
   */
  private static String[] getColumnsFromFields( ResourceFieldSet fields ) {
    String[] columns = new String[fields.getFieldCount() + 1];
    int i = 1;
    columns[0] = "_id";
    for( ResourceField field : fields.getFields() ) {
      ResourceFieldColumnInfo<?> fi = s_resourceFieldColumns.get( field );
      columns[i++] = fi.getColumnName();
    }

    return columns;
  }

  private void setCustomMetadataOnRecords( Iterable<ResourceMetadata> resourceMetadatas,
      SQLiteDatabase db ) {
    // For each submitted resource that has a CustomMetadata row, copies its title overrides,
    // rating, series and tags onto the Records row and rebuilds its user-tag links. Resources
    // without such a row keep the custom columns Records already had, since submitRecords does not
    // write them.
    for( ResourceMetadata resourceMetadata : resourceMetadatas ) {
      String resourceId = resourceMetadata.resourceId;
      String tables = "CustomMetadata";
      String[] columns = { "CustomAbbreviatedTitle", "CustomTitle", "UserRating", "UserSeriesTitle", "UserTags" };
      String selection = "ResourceId = ?";
      String limit = null;

      Cursor customMetdataCursor = db.query( tables, columns, selection, new String[] { resourceId }, null, null, limit );
      ContentValues cursorValues = new ContentValues();

      // If the row exists, update the values with the ones provided by the cursor
      if( customMetdataCursor.moveToNext() ) {
        cursorValues.put( "CustomAbbreviatedTitle", customMetdataCursor.getString( 0 ) );
        cursorValues.put( "CustomTitle", customMetdataCursor.getString( 1 ) );
        // A null rating is left out, so the record's current UserRating stays; the other null
        // values are written as null.
        if( !customMetdataCursor.isNull( 2 ) ) {
          cursorValues.put( "UserRating", customMetdataCursor.getDouble( 2 ) );
        }
        String userSeriesTitle = customMetdataCursor.getString( 3 );
        cursorValues.put( "UserSeriesTitle", userSeriesTitle );
        // The series sort title is derived here because CustomMetadata stores only the series
        // title.
        String userSeriesSortTitle = !Strings.isNullOrEmpty( userSeriesTitle ) ?
            SortTitleUtility.createSortTitle( userSeriesTitle ) : null;
        cursorValues.put( "UserSeriesSortTitle", userSeriesSortTitle );
        cursorValues.put( "UserTags", customMetdataCursor.getString( 4 ) );

        // insert the user tags database
        List<String> tags = Lists.newArrayList( StringUtility.emptyIfNull( customMetdataCursor.getString( 4 ) ).split( ";" ) );

        db.update( "Records", cursorValues, "ResourceId = ?", new String[] { resourceId } );
        updateTagsGroupValues( db, resourceId, tags );
      }
      customMetdataCursor.close();
    }
  }

  /**
   * Fills Authors and RecordAuthors from each record's tab-joined Authors column, then UserTags
   * and RecordUserTags from its ";"-joined UserTags column, and adds the indexes, all inside one
   * exclusive transaction. Name ids are found only in an in-memory map that starts empty, so the
   * group tables are expected to hold no names yet, which needsUpgrade checks for authors.
   */
  private void runV27Migration( RunnableOfT<Integer> progressPublisher, int progressLower, int progressUpper ) {
    ThreadUtility.verifyThreadIsInBackground();

    Log.d( "LibraryCatalogDatabaseHelper", "Starting v27 migration" );
    Stopwatch stopwatch = Stopwatch.createStarted();
    SQLiteDatabase database = m_openHelper.getWritableDatabase();

    ResourceFieldColumnInfo<?> authorFieldInfo = s_resourceFieldColumns.get( ResourceField.AUTHORS );
    Map<String, Long> authorIdMap = Maps.newHashMap();

    SQLiteStatement authorStatement =
        database.compileStatement( "insert into " + authorFieldInfo.getGroupTableName() + " "
            + "(Name, NameSortKey) values (?, ?);" );

    SQLiteStatement recordAuthorStatement =
        database.compileStatement( "insert into Record" + authorFieldInfo.getGroupTableName() + " "
            + "(RecordId, " + authorFieldInfo.getGroupTableIdColumnName() + ") values (?, ?);" );

    Cursor recordsCursor = database.rawQuery( "select _Id, Authors from Records", null );
    int recordCount = recordsCursor.getCount();

    // Each phase gets half the range, divided as integers before conversion to double. With 0 and
    // 100 that is 50, and with 200 records countInterval is 0.25, so record 40 reports 10. With no
    // records the interval is infinite, but then the loop never runs.
    double authorMigrationMaxPercent = (progressUpper - progressLower) / 2;
    double countInterval = authorMigrationMaxPercent / recordCount;
    double authorCount = 0.0;

    // beginTransaction is exclusive, unlike the non-exclusive transactions elsewhere in this
    // class, so other connections cannot write while the migration runs.
    database.beginTransaction();

    try {
      while( recordsCursor.moveToNext() ) {
        long recordId = recordsCursor.getLong( 0 );
        Iterable<String> authors = splitFields( recordsCursor.getString( 1 ) );

        for( String author : authors ) {
          migrationAddGroupValues( database, recordId, authorFieldInfo, author, null,
              authorIdMap, authorStatement, recordAuthorStatement );
        }

        // Progress update
        int curProgress = progressLower 
                        + (int) (authorCount * countInterval);
        progressPublisher.run( curProgress );
        authorCount++;
      }

      DatabaseUtility.closeQuietly( recordsCursor );

      Log.d( "LibraryCatalogDatabaseHelper", "LibraryCatalog database took " + stopwatch.elapsed( TimeUnit.MILLISECONDS )
          + "ms to populate the Authors and RecordAuthors tables" );
      stopwatch.reset().start();

      ResourceFieldColumnInfo<?> tagFieldInfo = s_resourceFieldColumns.get( ResourceField.USER_TAGS );
      Map<String, Long> tagIdMap = Maps.newHashMap();
      // The author map is no longer needed; tags use their own map because the two tables assign
      // separate ids.
      authorIdMap.clear();

      SQLiteStatement userTagsStatement =
          database.compileStatement( "insert into " + tagFieldInfo.getGroupTableName() + " "
              + "(Name, NameSortKey) values (?, ?);" );

      SQLiteStatement recordUserTagsStatement =
          database.compileStatement( "insert into Record" + tagFieldInfo.getGroupTableName() + " "
              + "(RecordId, " + tagFieldInfo.getGroupTableIdColumnName() + ") values (?, ?);" );

      recordsCursor = database.rawQuery( "select _Id, UserTags from Records", null );
      double recordInterval = authorMigrationMaxPercent
          / recordsCursor.getCount();
      double userTagsCount = 0;

      while( recordsCursor.moveToNext() ) {
        long recordId = recordsCursor.getLong( 0 );
        String tagsString = StringUtility.emptyIfNull( recordsCursor.getString( 1 ) );

        // Tags are split on ";", the separator that applyUserTag and updateCustomMetadataForItem
        // write; empty pieces are skipped by migrationAddGroupValues.
        Iterable<String> tags = Lists.newArrayList( tagsString.split( ";" ) );

        for( String tag : tags ) {
          migrationAddGroupValues( database, recordId, tagFieldInfo, tag, null,
              tagIdMap, userTagsStatement, recordUserTagsStatement );
        }

        // Progress update
        int curProgress = progressLower 
                          + (int) authorMigrationMaxPercent + (int) (userTagsCount * recordInterval);
        // The second phase starts at the midpoint: with a range of 0 to 100 and 200 records,
        // record 40 reports 50 + 10 = 60.
        progressPublisher.run( curProgress );
        userTagsCount++;
      }

      Log.d( "LibraryCatalogDatabaseHelper", "LibraryCatalog database took " + stopwatch.elapsed( TimeUnit.MILLISECONDS )
          + "ms to populate the UserTags and RecordUserTags tables" );

      // Add indexes to tables
      database.execSQL( "create index if not exists RecordAuthors_RecordId on RecordAuthors(RecordId);" );
      // The if not exists form lets these statements run without error where onCreate already
      // created the same indexes.
      database.execSQL( "create index if not exists Authors_Name on Authors(Name);" );
      database.execSQL( "create index if not exists RecordUserTags_RecordId on RecordUserTags(RecordId);" );
      database.execSQL( "create index if not exists UserTags_NameSortKey on UserTags(NameSortKey);" );

      database.setTransactionSuccessful();
    } finally {
      database.endTransaction();
    }
  }

  /**
   * Batch form of addGroupValues: the name-to-id map replaces the lookup query, and the two
   * compiled statements are rebound and reused on every call. The first occurrence of a trimmed
   * name inserts it and stores its new row id; later occurrences only add the join row.
   */
  private static void migrationAddGroupValues( SQLiteDatabase db, long recordId, ResourceFieldColumnInfo<?> fi,
      String value, String optionalSortValue, Map<String, Long> idMap,
      SQLiteStatement addNameStmt, SQLiteStatement addJoinStmt ) {
    value = value.trim();

    if (StringUtility.isNullOrEmpty( value )) {
      return;
    }

    Long id = idMap.get( value );

    if( id == null ) {
      String nameSortKey = optionalSortValue != null ? optionalSortValue.trim() : value;
      addNameStmt.bindString( 1, value );
      addNameStmt.bindString( 2, nameSortKey );
      id = addNameStmt.executeInsert();
      idMap.put( value, id );
    }

    addJoinStmt.bindLong( 1, recordId );
    addJoinStmt.bindLong( 2, id );
    addJoinStmt.executeInsert();
  }

  /**
   * Writes the item's overrides to the Records row, upserts them into CustomMetadata and rebuilds
   * the record's tag links, all under this object's lock. The transaction commits only if the
   * CustomMetadata write returned a row id. A resource id with no Records row still gets a
   * CustomMetadata row, which submitRecords applies once the record arrives.
   */
  public boolean updateCustomMetadataForItem( CustomMetadataSyncItem item ) {
    String resourceId = item.getId();
    boolean succeeded = false;
    SQLiteDatabase db = m_openHelper.getWritableDatabase();
    synchronized( this ) {
      try {
        db.beginTransactionNonExclusive();

        // Update the record with the custom values
        ContentValues values = new ContentValues();
        values.put( "CustomAbbreviatedTitle", item.getAbbrev() );
        values.put( "CustomTitle", item.getTitle() );
        values.put( "UserRating", item.getRating() );
        String userSeriesTitle = item.getSeries();
        values.put( "UserSeriesTitle", userSeriesTitle );
        String userSeriesSortTitle = !Strings.isNullOrEmpty( userSeriesTitle ) ?
            SortTitleUtility.createSortTitle( userSeriesTitle ) : null;
        values.put( "UserSeriesSortTitle", userSeriesSortTitle );
        values.put( "UserTags", StringUtility.join( item.getTags(), ";" ) );
        String selection = "ResourceId = ?";
        db.update( "Records", values, selection, new String[] { resourceId } );

        // Insert the custom metadata into its own table, as well
        ContentValues customMetadataValues = new ContentValues();
        customMetadataValues.put( "CustomAbbreviatedTitle", item.getAbbrev() );
        customMetadataValues.put( "CustomTitle", item.getTitle() );
        customMetadataValues.put( "ResourceId", item.getId() );
        customMetadataValues.put( "UserRating", item.getRating() );
        customMetadataValues.put( "UserSeriesTitle", userSeriesTitle );
        customMetadataValues.put( "UserTags", StringUtility.join( item.getTags(), ";" ) );

        // CONFLICT_REPLACE deletes any existing row with the same ResourceId primary key and
        // inserts the new one, so columns from an earlier sync are not kept.
        long rowId = db.insertWithOnConflict( "CustomMetadata", null, customMetadataValues, SQLiteDatabase.CONFLICT_REPLACE );
        succeeded = rowId != -1;

        // Insert the tags with their RecordId relationship
        updateTagsGroupValues( db, item.getId(), item.getTags() != null ? item.getTags() : Collections.<String>emptyList() );

        if( succeeded ) {
          db.setTransactionSuccessful();
        } else {
          Log.w( "LibraryCatalogDatabaseHelper", "Failed to update custom metadata for resource " + resourceId );
        }
      } finally {
        db.endTransaction();
      }
    }
    return succeeded;
  }

  /**
   * Commits only when exactly one CustomMetadata row was removed. In that case the record's custom
   * columns are set back to null and its tag links cleared, so the Records row again shows only
   * catalog metadata.
   */
  public boolean deleteCustomMetadataItemWithId( String resourceId ) {
    boolean deleted = false;
    SQLiteDatabase db = m_openHelper.getWritableDatabase();
    synchronized( this ) {
      try {
        db.beginTransactionNonExclusive();

        // Remove from the custom metadata table
        String whereClause = "ResourceId = ?";
        deleted = db.delete( "CustomMetadata", whereClause, new String[] { resourceId } ) == 1;

        if( deleted ) {
          // Update our record by clearing custom fields
          ContentValues values = new ContentValues();
          values.put( "CustomAbbreviatedTitle", (String)null );
          values.put( "CustomTitle", (String)null );
          values.put( "UserRating", (Double)null );
          values.put( "UserSeriesSortTitle", (String)null );
          values.put( "UserSeriesTitle", (String)null);
          // The UserTags column is cleared, along with the RecordUserTags join rows.
          values.put( "UserTags", (String)null );
          db.update( "Records", values, whereClause, new String[] { resourceId } );
          updateTagsGroupValues( db, resourceId, Collections.<String>emptyList() );

          db.setTransactionSuccessful();
        }
      } finally {
        db.endTransaction();
      }
    }
    return deleted;
  }

  /**
   * ANALYZE refreshes the statistics the query planner uses, and VACUUM then rebuilds the file.
   * VACUUM cannot run inside an open transaction, so none is begun here, and holding this object's
   * lock keeps this class's synchronized writers out meanwhile.
   */
  public void optimizeDatabase() {
    SQLiteDatabase db = m_openHelper.getWritableDatabase();
    synchronized( this ) {
      Log.d( "LibraryCatalogDatabaseHelper", "Starting ANALYZE" );
      db.execSQL( "ANALYZE" );
      Log.d( "LibraryCatalogDatabaseHelper", "Finished ANALYZE" );

      Log.d( "LibraryCatalogDatabaseHelper", "Starting VACUUM" );
      db.execSQL( "VACUUM" );
      Log.d( "LibraryCatalogDatabaseHelper", "Finished VACUUM" );
    }
  }

    /**
     * Counts all Records rows, stubs included; returns 0 if the count query yields no row.
     */
    public int getResourceCount() {
        SQLiteDatabase db = m_openHelper.getWritableDatabase();
        String query  = "select count(*) from Records";
        Cursor c = db.rawQuery( query, null );
        try {
            if( !c.moveToFirst() ) {
                return 0;
            }
            return c.getInt( 0 );
        } finally {
            DatabaseUtility.closeQuietly( c );
        }
    }


  /**
   * Current Unix time in whole seconds, cast to int; this is the unit written to AddedUtc and
   * LastUpdatedUtc.
   */
  private static int getTimeSince1970() {
    return (int) TimeUnit.MILLISECONDS.toSeconds( System.currentTimeMillis() );
  }

  /**
   * Describes how one ResourceField is stored: its Records column, an optional group table and id
   * column for many-to-many fields, and the loader that reads its value from a cursor.
   */
  private static final class ResourceFieldColumnInfo<T> {
    private static final ResourceFieldColumnLoader<Boolean> s_booleanResourceFieldDatabaseLoader = new ResourceFieldColumnLoader<Boolean>() {
      @Override public Boolean getValue( Cursor cursor, int columnIndex ) {
        // Only a stored 1 reads as true; 0 and any other integer read as false.
        return cursor.getInt( columnIndex ) == 1;
      }
    };

    private static final ResourceFieldColumnLoader<String> s_stringResourceFieldDatabaseLoader = new ResourceFieldColumnLoader<String>() {
      @Override public String getValue( Cursor cursor, int columnIndex ) {
        return cursor.getString( columnIndex );
      }
    };

    private final String m_columnName;
    private final String m_groupTableName;
    private final String m_groupTableIdColumnName;
    private final ResourceFieldColumnLoader<T> m_loader;

    public ResourceFieldColumnInfo( String columnName, String groupTableName, String groupTableIdColumnName,
        ResourceFieldColumnLoader<T> loader ) {
      m_columnName = columnName;
      m_groupTableName = groupTableName;
      m_groupTableIdColumnName = groupTableIdColumnName;
      m_loader = loader;
    }

    public String getColumnName() {
      return m_columnName;
    }

    public String getGroupTableName() {
      return m_groupTableName;
    }

    public String getGroupTableIdColumnName() {
      return m_groupTableIdColumnName;
    }

    public T getValue( Cursor cursor, int columnIndex ) {
      return m_loader.getValue( cursor, columnIndex );
    }

    /**
     * Plain string column with no group table; getGroupTableName returns null for these.
     */
    private static ResourceFieldColumnInfo<String> forString( String columnName ) {
      return forString( columnName, null, null );
    }

    private static ResourceFieldColumnInfo<String> forString( String columnName,
        String groupTableName, String groupTableIdColumnName ) {
      return new ResourceFieldColumnInfo<>( columnName, groupTableName, groupTableIdColumnName,
          s_stringResourceFieldDatabaseLoader );
    }

    public static ResourceFieldColumnInfo<Boolean> forBoolean( String columnName ) {
      return new ResourceFieldColumnInfo<>( columnName, null, null, s_booleanResourceFieldDatabaseLoader );
    }
  }

  /**
   * Reads a typed value at a column index; the two shared loader instances in
   * ResourceFieldColumnInfo are the implementations used.
   */
  private interface ResourceFieldColumnLoader<T> {
    T getValue( Cursor cursor, int columnIndex );
  }

  /**
   * SQLiteOpenHelper for the catalog at schema version 33: onCreate builds the current schema
   * directly, and onUpgrade walks older versions forward one step at a time.
   */
  private static class LibraryCatalogOpenHelper extends SQLiteOpenHelper {
    LibraryCatalogOpenHelper( Context context ) {
      super( context, DATABASE_NAME, null, 33 );
      // Moves a database file of the same name from the app's default database directory to
      // DATABASE_NAME when that path is absolute. The move happens in the constructor, before the
      // helper first opens the file.
      File newFile = new File( DATABASE_NAME );
      File oldFile = context.getDatabasePath( newFile.getName() );
      if( oldFile.exists() && newFile.isAbsolute() ) {
        FileUtility.move( oldFile, newFile );
      }
    }

    @Override public void onConfigure( SQLiteDatabase db ) {
      super.onConfigure( db );
      // Write-ahead logging lets reads proceed while a write transaction is open. If enabling it
      // fails, that is only logged and the database keeps its default journal mode.
      if( db.enableWriteAheadLogging() ) {
        Log.d( "LibraryCatalogDatabaseHelper", "WAL enabled for Library Catalog" );
      } else {
        Log.w( "LibraryCatalogDatabaseHelper", "Failed to enable WAL for Library Catalog" );
      }
    }

    /**
     * Creates the full current schema for a new file. This includes the Authors and UserTags group
     * tables and their join tables, which older databases get from the version 26 step and
     * runV27Migration.
     */
    @Override public void onCreate( SQLiteDatabase db ) {
      // LibraryInfo table
      db.execSQL( "create table LibraryInfo ("
          + "ETag text);" );

      // RecordInfo table for holding records
      db.execSQL( "create table if not exists Records ("
          + "_id integer primary key autoincrement,"
          + "AbbreviatedTitle text not null,"
          + "AddedUtc integer default 0,"
          + "AssociatedMedia text,"
          + "AudioSource text,"
          + "Authors text not null,"
          + "BundleVersion integer,"
          + "CitationFields text,"
          + "CommunityRating double,"
          + "CommunityTags text not null,"
          + "Copyright text,"
          + "CustomAbbreviatedTitle text,"
          + "CustomTitle text,"
          + "Description text,"
          + "DownloadState text not null,"
          + "DownloadReason text not null,"
          + "ElectronicPublicationDate text not null,"
          + "IsEmbedded boolean,"
          + "ExtendedCopyright text,"
          + "Languages text not null,"
          + "LastUpdatedUtc integer default 0,"
          + "LastUse text,"
          + "MetadataLanguage text not null,"
          + "NeedsRefresh boolean,"
          + "Publishers text not null,"
          + "PublicationDate text not null,"
          + "ReferenceSupersets text not null,"
          + "ResourceId text not null,"
          + "ResourceIdAsAlternate text not null,"
          + "ResourceFileUrl text not null,"
          + "SearchText text not null,"
          + "Series text not null,"
          + "SortTitle text not null,"
          + "Subjects text not null,"
          + "SupportedPlatforms text not null,"
          + "Title text not null,"
          + "Type text not null,"
          + "Traits text not null,"
          + "UserRating double,"
          + "UserSeriesSortTitle text,"
          + "UserSeriesTitle text,"
          + "UserTags text,"
          + "Version text not null);" );

      // The indexes on ResourceId, LastUse, AudioSource and AssociatedMedia serve this class's
      // lookups by those columns.
      db.execSQL( "create index Records__id on Records(_id);" );
      db.execSQL( "create index Records_ResourceId on Records(ResourceId);" );
      db.execSQL( "create index Records_LastUse on Records(LastUse);" );
      db.execSQL( "create index if not exists IX_Records_AudioSource on Records (AudioSource);" );
      db.execSQL( "create index if not exists IX_Records_AssociatedMedia on Records (AssociatedMedia);" );

      // AlternateResourceIds table
      db.execSQL( "create table AlternateResourceIds ("
          + "RecordId integer not null,"
          + "AlternateResourceId text not null);" );

      db.execSQL( "create index AlternateResourceIds_RecordId on AlternateResourceIds(RecordId);" );

      // MilestoneIndexes table
      db.execSQL( "create table MilestoneIndexes ("
          + "RecordId integer not null,"
          + "DataType text,"
          + "Priority integer,"
          + "Language text);" );

      db.execSQL( "create index MilestoneIndexes_RecordId on MilestoneIndexes(RecordId);" );

      // CustomMetadata
      db.execSQL( "create table CustomMetadata ("
          + "ResourceId text primary key, "
          + "CustomAbbreviatedTitle text, "
          + "CustomTitle text, "
          + "UserRating float, "
          + "UserSeriesTitle text, "
          + "UserTags text);" );

      // RecordAuthors table
      db.execSQL( "create table RecordAuthors (RecordId integer, AuthorId integer);" );

      // Authors table
      db.execSQL( "create table Authors ("
          + "AuthorId integer primary key autoincrement, "
          + "Name text not null, "
          + "NameSortKey blob not null);" );

      db.execSQL( "create index if not exists RecordAuthors_RecordId on RecordAuthors(RecordId);" );
      db.execSQL( "create index if not exists Authors_Name on Authors(Name);" );

      db.execSQL( "create index if not exists Resources_LastUpdatedUtc on Records(LastUpdatedUtc);" );
      db.execSQL( "create index if not exists Resources_AddedUtc on Records(AddedUtc);" );

      // RecordUserTags table
      db.execSQL( "create table RecordUserTags (RecordId integer, UserTagId integer);" );

      // User Tags table
      db.execSQL( "create table UserTags ("
        + "UserTagId integer primary key autoincrement, "
        + "Name text not null, "
        + "NameSortKey blob not null);" );

      db.execSQL( "create index if not exists RecordUserTags_RecordId on RecordUserTags(RecordId);" );
      db.execSQL( "create index if not exists UserTags_NameSortKey on UserTags(NameSortKey);" );
    }

    /**
     * Each block upgrades exactly one version and sets oldVersion to the next, so the blocks run
     * in sequence from the stored version; a version 20 file passes through every block from 20 to
     * 32 and ends at 33. If the chain does not reach newVersion, as for a version below 14, four
     * tables are dropped and onCreate runs.
     */
    @Override public void onUpgrade( SQLiteDatabase db, int oldVersion, int newVersion ) {
      if( oldVersion == 14 ) {
        Log.i( "LibraryCatalogDatabaseHelper", "Upgrading database from version " + oldVersion );
        // No schema change was applied in version 15
        oldVersion = 15;
      }

      if( oldVersion == 15 ) {
        Log.i( "LibraryCatalogDatabaseHelper", "Upgrading database from version " + oldVersion );
        db.execSQL( "alter table Records add DownloadReason"
            + " text default " + DownloadReason.USER.name() + " not null;" );
        oldVersion = 16;
      }

      if( oldVersion == 16 ) {
        db.execSQL( "alter table Records add NeedsRefresh boolean default 1" );
        oldVersion = 17;
      }

      if( oldVersion == 17 ) {
        db.execSQL( "create table LibraryInfo (ETag text);" );

        oldVersion = 18;
      }

      // Recomputes SortTitle for every row inside one transaction, keying each update by the row's
      // _id.
      if( oldVersion == 18 ) {
        db.beginTransaction();
        try {
          Cursor cursor = db.rawQuery( "select Title, _id from Records", new String[0] );
          while( cursor.moveToNext() ) {
            String sortTitle = SortTitleUtility.createSortTitle( cursor.getString( 0 ) );
            ContentValues values = new ContentValues();
            values.put( "SortTitle", sortTitle );
            db.update( "Records", values, "_id = ?", new String[] { String.valueOf( cursor.getInt( 1 ) ) } );
          }

          DatabaseUtility.closeQuietly( cursor );

          db.setTransactionSuccessful();
        } finally {
          db.endTransaction();
        }

        oldVersion = 19;
      }

      if( oldVersion == 19 ) {
        // Flags for refresh the records whose SupportedPlatforms do not list internet-offline.
        db.execSQL( "update Records set NeedsRefresh=1 where SupportedPlatforms not like '%internet-offline%'" );
        oldVersion = 20;
      }

      if( oldVersion == 20 ) {
        // temporary table associating resource ids with audio source ids
        db.execSQL( "create table AudioSourceIDCache (ResourceID text primary key, SourceID text);" );
        // mark resources with an audio-source trait for refresh
        db.execSQL( "update Records set NeedsRefresh=1 where Traits like '%audio-source%'" );
        oldVersion = 21;
      }

      if( oldVersion == 21 ) {
        db.execSQL( "alter table Records add LastUse text" );
        db.execSQL( "create index Records_LastUse on Records(LastUse);" );
        oldVersion = 22;
      }

      if( oldVersion == 22 ) {
        db.execSQL( "create table CustomMetadata ("
            + "ResourceId text primary key, "
            + "CustomAbbreviatedTitle text, "
            + "CustomTitle text, "
            + "UserRating float, "
            + "UserSeriesTitle text, "
            + "UserTags text);" );

        db.execSQL( "alter table Records add CustomAbbreviatedTitle text" );
        db.execSQL( "alter table Records add CustomTitle text" );
        db.execSQL( "alter table Records add UserSeriesSortTitle text" );
        db.execSQL( "alter table Records add UserSeriesTitle text" );
        oldVersion = 23;
      }

      if( oldVersion == 23 ) {
        db.execSQL( "drop index if exists PreferredResources_Type" );
        db.execSQL( "drop table if exists PreferredResources" );
        oldVersion = 24;
      }

      if( oldVersion == 24 ) {
        // move the cached audio sources into Records and drop the temporary table
        db.execSQL( "alter table Records add column AudioSource text" );
        // Rows with no cache entry get null from the subquery, so their AudioSource is null.
        db.execSQL( "update Records set AudioSource = (select SourceID from AudioSourceIDCache a where a.ResourceID = Records.ResourceId)" );
        db.execSQL( "drop table if exists AudioSourceIDCache" );
        db.execSQL( "create index if not exists IX_Records_AudioSource on Records (AudioSource);" );

        oldVersion = 25;
      }

      if( oldVersion == 25 ) {
        db.execSQL( "alter table Records add column AssociatedMedia text" );

        List<ResourceInfo> resources = Lists.newArrayList();
        ResourceFieldSet fields = new ResourceFieldSet(
            ResourceField.RESOURCE_ID,
            ResourceField.TRAITS );
        // Only records with an associated-media trait are read. The selected column names match
        // what createResourceInfoFromRecord expects for RESOURCE_ID and TRAITS. The list is
        // collected first so the cursor is closed before the updates run.
        Cursor c = db.rawQuery( "select _id, ResourceId, Traits from Records where Traits like '%associated-media:%'", null );
        while( c.moveToNext() ) {
          ResourceInfo resourceInfo = createResourceInfoFromRecord( c, fields );
          resources.add( resourceInfo );
        }
        DatabaseUtility.closeQuietly( c );

        for( ResourceInfo resourceInfo : resources ) {
          String associatedMedia = IResourceInfoUtility.getAssociatedMediaName( resourceInfo );
          if( !StringUtility.isNullOrEmpty( associatedMedia ) ) {
            db.execSQL( "update Records set AssociatedMedia = ? where ResourceId = ?",
                new Object[] { associatedMedia, resourceInfo.getResourceId() } );
          }
        }

        db.execSQL( "create index if not exists IX_Records_AssociatedMedia on Records (AssociatedMedia);" );

        oldVersion = 26;
      }

      // Creates the author and tag tables empty; runV27Migration fills them later, once
      // needsUpgrade finds the Authors table empty.
      if( oldVersion == 26 ) {
        Stopwatch s = Stopwatch.createStarted();

        // RecordAuthors table
        db.execSQL( "create table RecordAuthors (RecordId integer, AuthorId integer);" );

        // Authors table
        db.execSQL( "create table Authors ("
            + "AuthorId integer primary key autoincrement, "
            + "Name text not null, "
            + "NameSortKey blob not null);" );

        // RecordUserTags table
        db.execSQL( "create table RecordUserTags (RecordId integer, UserTagId integer);" );

        // User Tags table
        db.execSQL( "create table UserTags ("
                + "UserTagId integer primary key autoincrement, "
                + "Name text not null, "
                + "NameSortKey blob not null);" );

        Log.d( "LibraryCatalogDatabaseHelper", "LibraryCatalog database upgrade took " + s.elapsed( TimeUnit.MILLISECONDS )
                                               + "ms to upgrade from 26 to 27" );

        oldVersion = 27;
      }

      if( oldVersion == 27 ) {
        // Adds ReferenceSupersets and flags every record, so the next submitRecords fills the new
        // column.
        db.execSQL( "alter table Records add column ReferenceSupersets text" );
        db.execSQL( "update Records set NeedsRefresh=1 where ResourceId IS NOT NULL" );
        oldVersion = 28;
      }

      if( oldVersion == 28 ) {
        // Replaces an index on Authors.NameSortKey with one on Name, the column addGroupValues
        // looks up.
        db.execSQL( "drop index if exists Authors_NameSortKey" );
        db.execSQL( "create index if not exists Authors_Name on Authors(Name);" );
        oldVersion = 29;
      }

      if( oldVersion == 29 ) {
        Log.i( "LibraryCatalogDatabaseHelper", "Upgrading database from version " + oldVersion );
        SubjectAdjuster subjectAdjuster = new SubjectAdjuster();
        // Runs each statement SubjectAdjuster provides, matching the subject adjustment that
        // submitRecords applies to incoming data.
        for( String statement : subjectAdjuster.getAdjustmentSql() ) {
          Log.i( "LibraryCatalogDatabaseHelper", "Database update: " + statement );
          db.execSQL( statement );
        }
        oldVersion = 30;
      }

      if (oldVersion == 30) {
        Log.i( "LibraryCatalogDatabaseHelper", "Upgrading database from version " + oldVersion );
        db.execSQL( "update Records set NeedsRefresh=1 where _id < 50 and SupportedPlatforms = ''" );
        oldVersion = 31;
      }

      if( oldVersion == 31 ) {
        Log.i( "LibraryCatalogDatabaseHelper", "Upgrading database from version " + oldVersion );

        // The current time becomes the column default, so every existing record gets the upgrade
        // time as both AddedUtc and LastUpdatedUtc, while later inserts from submitRecords set
        // their own values.
        int nowUtc = getTimeSince1970();

        db.execSQL( "alter table Records add LastUpdatedUtc"
                    + " integer default " + nowUtc );

        db.execSQL( "alter table Records add AddedUtc"
                    + " integer default " + nowUtc );

        db.execSQL( "create index if not exists Resources_LastUpdatedUtc on Records(LastUpdatedUtc);" );
        db.execSQL( "create index if not exists Resources_AddedUtc on Records(AddedUtc);" );
        oldVersion = 32;
        }

      if ( oldVersion == 32 ) {

        Log.i( "LibraryCatalogDatabaseHelper", "Upgrading database from version " + oldVersion );

        // A stored rating of 0 becomes null in both tables, so getUserRatings no longer lists it
        // and rating lookups no longer match it.
        db.execSQL( "update Records set UserRating = null where UserRating = 0" );
        db.execSQL( "update CustomMetadata set UserRating = null where UserRating = 0" );

        oldVersion = 33;
      }
      
      // Reached when every step ran; returns without touching the data.
      if( oldVersion == newVersion ) {
        Log.i( "LibraryCatalogDatabaseHelper", "Successfully upgraded database to " + newVersion + " without destroying old data" );
        return;
        }

      // Unknown old version: recreate the database from scratch
      Log.i( "LibraryCatalogDatabaseHelper", "Upgrading database from version " + oldVersion + " to " + newVersion + ", which will destroy all old data" );
      db.execSQL( "drop table if exists LibraryInfo;" );
      db.execSQL( "drop table if exists Records;" );
      db.execSQL( "drop table if exists AlternateResourceIds;" );
      db.execSQL( "drop table if exists MilestoneIndexes;" );

      onCreate( db );
    }
  }
}
