package com.solvolio.documents.contracts.highlighting;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.util.Log;

import com.fasterxml.jackson.core.type.TypeReference;
import com.google.common.collect.Lists;
import com.solvolio.commonlogos.LogosBaseUri;
import com.solvolio.commonlogos.R;
import com.solvolio.commonlogos.resourcedisplay.IHighlightingManager;
import com.solvolio.commonlogos.resourcedisplay.ResourceNoteEditHelper;
import com.solvolio.digitallibrary.ConnectorProvider;
import com.solvolio.digitallibrary.ResourceTextRange;
import com.solvolio.digitallibrary.visualmarkup.ResourceMarkup;
import com.solvolio.digitallibrary.visualmarkup.VisualMarkupCustomStyle;
import com.solvolio.digitallibrary.visualmarkup.VisualMarkupNamedStyle;
import com.solvolio.digitallibrary.visualmarkup.VisualMarkupPalette;
import com.solvolio.documents.contracts.notes.NoteMarkupUtility;
import com.solvolio.documents.digitallibrary.visualmarkup.VisualMarkupCustomPalette;
import com.solvolio.notes.model.DefaultHighlightNotebookManager;
import com.solvolio.sync.SyncLatestItemsResult;
import com.solvolio.sync.SyncSubmitResult;
import com.solvolio.sync.client.ISyncClientComponentsProvider;
import com.solvolio.sync.client.ISyncClientRepository;
import com.solvolio.sync.client.SyncClientComponents;
import com.solvolio.sync.client.SyncClientItemState;
import com.solvolio.sync.client.sqlite.SqliteSyncClientRepository;
import com.solvolio.sync.client.sqlite.SqliteSyncClientRepositoryItemSchema;
import com.solvolio.sync.client.sqlite.SqliteSyncClientRepositoryUtility;
import com.solvolio.sync.webservice.JsonSyncService;
import com.solvolio.utility.OurFunction;
import com.solvolio.utility.StringUtility;
import com.solvolio.utility.XmlReadException;
import com.solvolio.utility.android.ApplicationUtility;
import com.solvolio.utility.android.OurSQLiteOpenHelper;
import com.solvolio.utility.data.CursorUtility;
import com.solvolio.utility.data.IConnector;

import java.io.Closeable;
import java.io.IOException;
import java.io.StringReader;
import java.text.Collator;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

/**
 * An implementation of {@link IHighlightingManager} that handles custom (non-system-supplied)
 * highlighting styles and the most-recently-used highlighting styles list.  Creating highlights
 * is delegated to {@link ResourceNoteEditHelper}.
 */
public final class HighlightingManager implements
        IHighlightingManager,
        ISyncClientComponentsProvider,
        Closeable {

    /**
     * Eagerly created singleton, so the database helper and preferences below are set up when the
     * class is first loaded and need an application context by then.
     */
    private static final HighlightingManager s_instance = new HighlightingManager();

    private static final String SYNC_URI =
            LogosBaseUri.getBaseUri().highlightingStylesSyncService + "styles/sync";
    private static final String TAG = "HighlightingManager";

    /**
     * Set by the sync repository whenever a CustomStyle row is created, updated or deleted; it
     * makes the next getCustomMarkupPalettes call rebuild its cache.
     */
    private boolean palettesTableUpdated = false;

    private ConnectorProvider m_database = new ConnectorProvider(
            new HighlightingManagerOpenHelper(ApplicationUtility.getApplicationContext(),
                    HighlightingManagerOpenHelper.DatabaseName));

    /**
     * Gets the singleton instance of the highlighting manager.
     */
    public static HighlightingManager getInstance() {
        return s_instance;
    }

    /**
     * Prevent construction from outside the class.
     */
    private HighlightingManager() {
    }

    @Override
    public boolean createHighlightForTextRange(ResourceTextRange textRange, VisualMarkupNamedStyle markupStyle, boolean enableFilter) {
        // A null range produces no highlight and reports failure; every other input reports
        // success.
        if (textRange == null) {
            return false;
        }

        // A null markupStyle is allowed; it is only logged.
        if (markupStyle == null) {
            Log.i("HighlightingManager", "setting a nil markupStyle on a new highlight");
        }

        // Get the style path for the markup style
        NoteMarkupUtility.ParamForMarkupStyle outParamForMarkupStyle = NoteMarkupUtility.getMarkupAttributesForMarkupStyle(markupStyle);

        // Create the new highlight
        String notebookId = DefaultHighlightNotebookManager.INSTANCE.getActualNotebookId();
        // The highlight is filed under the current default highlight notebook, and a null
        // markupStyle is passed through unchanged.
        ResourceNoteEditHelper.INSTANCE.createHighlightForTextRange(
                textRange, outParamForMarkupStyle.outStylePath,
                markupStyle, notebookId);

        return true;
    }

    /**
     * Returns a style object based on the stylePath
     * @param stylePath the style path to look up
     * @return the style, or null if none was found
     */
    @Override
    public VisualMarkupNamedStyle getStyleByStylePath(String stylePath) {
        // System styles take precedence; only a path that matches no system style is looked up as
        // a custom style.
        VisualMarkupNamedStyle style = VisualMarkupPalette.getSystemStyleByPath(stylePath);
        if (style == null) {
            // Decode the style path
            List<String> stylePathComponents = decodeParts(stylePath);
            // It's a custom style, e.g. "Custom Palette/Custom Name", split the parts.
            if (stylePathComponents.size() != 2) {
                return null;
            }

            // Try to get the custom style
            style = getCustomStyle(stylePathComponents.get(0), stylePathComponents.get(1));
        }

        return style;
    }

    public String getActiveMarkupStylePath() {
        return m_activeMarkupStylePath;
    }

    @Override
    public VisualMarkupNamedStyle getActiveMarkupStyle() {

        // An active path that names no existing style yields null rather than the fallback; the
        // fallback is used only for a null or empty path.
        if (!StringUtility.isNullOrEmpty(m_activeMarkupStylePath)) {
            return getStyleByStylePath(m_activeMarkupStylePath);
        }

        // Fall back to the most canonical style
        return VisualMarkupPalette.getFallbackStyle();
    }

    // Split limit used when reading the stored MRU list; at most 10 paths are kept.
    private static final int MRU_STORE = 16;

    private final SharedPreferences m_preferences =
            ApplicationUtility.getApplicationContext().getSharedPreferences("com.solvolio.documents.contracts.highlighting.HighlightingManager", Context.MODE_PRIVATE);

    // This is the "active" style, i.e. the style that would be applied now if you opened the color picker and clicked on a color.
    private String m_activeMarkupStylePath = m_preferences.getString("ACTIVE_MARKUP_STYLE_PATH_KEY", VisualMarkupPalette.getFallbackStyle().getStylePath());


    // Cached copy of the stored MRU style paths; reset when the active style changes.
    private String[] m_mruStylePaths;

    public String[] getMostRecentlyUsedStylePaths() {

        if (m_mruStylePaths == null) {
            // We store the paths as a list delimited by --;--
            String paths = m_preferences.getString("RECENT_STYLES_KEY", "");

            // With nothing stored, "".split(...) gives one empty string, so the list has length 1,
            // not 0, and callers see a single "" entry.
            m_mruStylePaths = paths.split("--;--", MRU_STORE);
        }

        return m_mruStylePaths;
    }

    public void setActiveMarkupStylePath(String activeMarkupStylePath) {

        boolean stylePathChanged = false;
        // Only the comparison and assignment are locked. The MRU rewrite below runs outside the
        // lock, so two concurrent changes can both read the old list and the last commit wins.
        synchronized (this) {
            if (!m_activeMarkupStylePath.equals(activeMarkupStylePath)) {

                m_activeMarkupStylePath = activeMarkupStylePath;
                stylePathChanged = true;
            }
        }

        if (stylePathChanged) {
            // Clearing the cache forces the next getMostRecentlyUsedStylePaths call to reread the
            // list that is about to be committed.
            m_mruStylePaths = null;

            // We store the paths as a list delimited by --;--
            String paths = m_preferences.getString("RECENT_STYLES_KEY", "");

            List<String> stylePaths = Lists.newArrayList(paths.split("--;--", MRU_STORE));
            // Removing the path first and then inserting it at the front keeps it unique and moves
            // it to the top. For example, [A, B, C] with B activated becomes [B, A, C].
            stylePaths.remove(m_activeMarkupStylePath);
            stylePaths.add(0, m_activeMarkupStylePath);

            // Caps the list at 10 by dropping the oldest entries from the end.
            while (stylePaths.size() > 10) {
                stylePaths.remove(stylePaths.size() - 1);
            }

            paths = StringUtility.join(stylePaths, "--;--");

            // Synchronously commit the style paths and active style into preferences.
            m_preferences.edit().putString("RECENT_STYLES_KEY", paths).commit();
            // Two separate commits, so a failure between them can leave the MRU list and the
            // active path out of step.
            m_preferences.edit().putString("ACTIVE_MARKUP_STYLE_PATH_KEY", m_activeMarkupStylePath).commit();
        }
    }

    // Cached custom palettes; rebuilt when the CustomStyle table has been updated.
    private List<VisualMarkupCustomPalette> palettes;

    /**
     * Returns a list of all palettes and styles that are not marked as deleted in the HighlightingStyles database.
     */
    public List<VisualMarkupCustomPalette> getCustomMarkupPalettes() {

        // The cache is served until a sync write sets palettesTableUpdated. Writes made outside
        // the sync repository do not invalidate it.
        if (palettes != null && !palettesTableUpdated) {
            return palettes;
        }

        // The field is replaced before the query runs, so if the query throws, the field is left
        // holding a partial list. The flag is still set in that case, so the next call rebuilds.
        palettes = Lists.newArrayList();

        // Create the connection.
        IConnector connector = m_database.createConnector();
        Cursor cursor = null;
        try {

            // Go get the list of all palette names that have at least one item associated with them in the database that is not marked for deletion.
            List<String> paletteNames = Lists.newArrayList();
            // Palette names come only from rows that are not deleted, so a palette disappears once
            // all of its styles are deleted.
            cursor = connector.executeReader(
                    "select distinct PaletteName from CustomStyle " +
                            "where IsDeleted = 0 order by PaletteName");

            while (cursor.moveToNext()) {

                String paletteName = cursor.getString(0);

                paletteNames.add(paletteName);
            }

            // Go through each of the palette names that we found and create a custom palette object for it.
            for (String paletteName : paletteNames) {

                // Create the palette
                VisualMarkupCustomPalette palette = new VisualMarkupCustomPalette(paletteName, getCustomStylesforCustomPaletteName(paletteName));

                palettes.add(palette);
            }
        }
        finally {

            // Close the cursor and the connection
            if (cursor != null) {
                cursor.close();
            }
            connector.close();
        }

        // Reset only after a successful rebuild. An update that arrives during the rebuild can
        // still be lost.
        palettesTableUpdated = false;

        return palettes;
    }

    /**
     * Returns the list of custom styles for the given palette name.
     *
     * @param paletteName the palette to retrieve.
     * @return the list of custom styles.
     */
    private List<VisualMarkupNamedStyle> getCustomStylesforCustomPaletteName(String paletteName) {

        // Create the connection.
        IConnector connector = m_database.createConnector();
        List<VisualMarkupNamedStyle> customStyles = Lists.newArrayList();
        Cursor cursor = null;
        try {
            cursor = connector.executeReader(
                    "select Id, Title, ImportVersion from CustomStyle " +
                            "where PaletteName = ? and IsDeleted = 0",
                    paletteName);

            while (cursor.moveToNext()) {
                String markupStyleId = cursor.getString(0);
                String markupStyleTitle = cursor.getString(1);
                String styleImportVersion = cursor.getString(2);

                //Pull out the big resource markup
                StringBuilder stringBuilder = new StringBuilder();
                String resourceMarkupBlob = null;
                // ResourceMarkup is read through a separate helper, not as a column of this
                // cursor. If that read fails, a null blob is passed on and the style is dropped at
                // parse time.
                if(CursorUtility.readLargeStringScalerHack(connector, stringBuilder, "ResourceMarkup", "CustomStyle", "id = ?", markupStyleId)) {
                    resourceMarkupBlob = stringBuilder.toString();
                }

                // Create the custom markup style and add it to the list.
                VisualMarkupCustomStyle customStyle = createCustomMarkupStyle(markupStyleId, paletteName, markupStyleTitle, styleImportVersion, resourceMarkupBlob);
                // Styles whose markup fails to parse are left out silently rather than failing the
                // whole palette.
                if (customStyle != null) {
                    customStyles.add(customStyle);
                }
            }
            // Sort the styles by title using locale rules
            Collator collator = Collator.getInstance();
            // With TERTIARY strength, case and accent differences still affect the order, so
            // titles that differ only in case still sort deterministically.
            collator.setStrength(Collator.TERTIARY);
            final Context context = ApplicationUtility.getApplicationContext();
            Collections.sort(customStyles, new Comparator<VisualMarkupNamedStyle>() {
                @Override
                public int compare(VisualMarkupNamedStyle lhs, VisualMarkupNamedStyle rhs) {
                    return collator.compare(lhs.getPlainTitle(context), rhs.getPlainTitle(context));
                }
            });

        }
        finally {

            // Close the cursor and the connection
            if (cursor != null) {
                cursor.close();
            }
            connector.close();
        }

        return customStyles;
    }

    /**
     * Returns a style object within a palette with a specified title within a palette name that was found in the stylePath
     *
     * @param paletteName the palette to retrieve
     * @param titleName the title to retrieve
     * @return the custom markup style found, can be null
     */
    private VisualMarkupCustomStyle getCustomStyle(String paletteName, String titleName) {

        // Create the connection.
        final IConnector connection = m_database.createConnector();
        try {
            Log.i(TAG, "Trying to get palette name " + paletteName + " and title " + titleName);
            // Looks up by palette name and title, not by Id, so if two rows that are not deleted
            // share both, whichever row the query returns first is used.
            return connection.executeScalar(
                    "select Id, ImportVersion from CustomStyle " +
                            "where PaletteName = ? and Title = ? and IsDeleted = 0",
                    new OurFunction<Cursor, VisualMarkupCustomStyle>() {
                        @Override
                        public VisualMarkupCustomStyle apply(Cursor cursor) {
                            String markupStyleId = cursor.getString(0);
                            String styleImportVersion = cursor.getString(1);

                            //Pull out the big resource markup
                            StringBuilder stringBuilder = new StringBuilder();
                            String resourceMarkupBlob = null;
                            if (CursorUtility.readLargeStringScalerHack(connection, stringBuilder, "ResourceMarkup", "CustomStyle", "id = ?", markupStyleId)) {
                                resourceMarkupBlob = stringBuilder.toString();
                            }
                            Log.i(TAG, "Got markup: " + resourceMarkupBlob);

                            return createCustomMarkupStyle(markupStyleId, paletteName, titleName, styleImportVersion, resourceMarkupBlob);
                        }
                    },
                    paletteName, titleName);
        }
        finally {
            connection.close();
        }
    }

    /**
     * Returns null for a blob that is null, malformed or yields no markup; parse errors are
     * logged, not thrown.
     */
    private static VisualMarkupCustomStyle createCustomMarkupStyle(String markupStyleId, String paletteName, String titleName, String styleImportVersion, String resourceMarkupBlob) {

        if (resourceMarkupBlob == null) {
            return null;
        }

        // Parse the resource markup in to an object
        ResourceMarkup resourceMarkup = null;
        try {
            XmlPullParser parser = XmlPullParserFactory.newInstance().newPullParser();
            parser.setInput(new StringReader(resourceMarkupBlob));
            // Moves the parser to the root start tag, where ResourceMarkup.createFromXml begins
            // reading.
            parser.nextTag();
            resourceMarkup = ResourceMarkup.createFromXml(parser);
        } catch (XmlPullParserException | IOException | XmlReadException e) {
            Log.e(TAG, String.format("Exception parsing resource markup: %s", resourceMarkupBlob), e);
        }
        if (resourceMarkup == null) {
            return null;
        }

        // Create the custom markup style object.
        return new VisualMarkupCustomStyle(markupStyleId, paletteName, titleName, styleImportVersion, resourceMarkup);
    }

    private static final class HighlightingManagerOpenHelper extends OurSQLiteOpenHelper {

        public static final String DatabaseName = "highlighting.db";
        /**
         * onUpgrade does nothing, so raising this number without adding migration steps in
         * onUpgrade leaves the existing schema unchanged.
         */
        private static final int DatabaseVersion = 1;

        /*
        * =====================================
        *             CREATE SCHEMA
        * =====================================
        */

        private static final String[] SQL_CREATE_SCHEMA = new String[] {
                // create info table
                "create table Info " +
                        "(" +
                        "Version integer not null" +
                        ");",

                // create markup table
                "create table Markup " +
                        "( " +
                        "ResourceId text not null, " +
                        "ResourceVersion text not null, " +
                        "SavedTextRange text not null, " +
                        "MarkupStyleName text not null, " +
                        "SyncId text not null, " +
                        "SyncState integer not null, " +
                        "SyncDate text, " +
                        "IsDeleted integer not null, " +
                        "ImportId text" +
                        ");",

                "create index Markup_ResourceId on Markup(ResourceId);",
                "create index Markup_SyncId on Markup(SyncId);",
                "create index Markup_ImportId on Markup(ImportId);",

                // create custom style table
                "create table CustomStyle " +
                        "( " +
                        "Id text primary key not null, " +
                        "PaletteName text not null, " +
                        "Title text not null, " +
                        "ImportVersion text, " +
                        "ResourceMarkup text not null, " +
                        "SyncState integer not null, " +
                        "ModifiedDate text, " +
                        "SyncRevision integer, " +
                        "IsDeleted integer not null" +
                        ");",

                "create index CustomStyle_PaletteName on CustomStyle(PaletteName);",
                "create index CustomStyle_Title on CustomStyle(Title);",

                // create style shortcut table
                "create table StyleShortcut " +
                        "( " +
                        "Key text primary key not null, " +
                        "StyleId text not null, " +
                        "SyncState integer not null, " +
                        "SyncDate text, " +
                        "IsDeleted integer not null" +
                        ");",

                String.format(Locale.US, "insert into Info (Version) values (%d);",
                        DatabaseVersion)
        };


        /**
         * Creates the open helper for the given database.
         * @param context
         *      The context used to open the database.
         * @param databaseName
         *      The name of the database.
         */
        public HighlightingManagerOpenHelper(Context context, String databaseName) {
            super(context, databaseName, DatabaseVersion);
        }


        @Override
        public void onCreate(SQLiteDatabase db) {

            Log.i(TAG, "Creating highlighting schema");

            // create schema
            for (String statement : SQL_CREATE_SCHEMA) {
                db.execSQL(statement);
            }

            // The sync repository keeps its bookkeeping in the SyncInfo table, which is created
            // together with the style tables.
            SqliteSyncClientRepositoryUtility.createSyncInfoTable(db, "SyncInfo");

        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

            Log.i(TAG, String.format("Upgrading schema from version %d to %d", oldVersion, newVersion));
        }
    }

    // Splits a style path into its components at '/' separators; a '\' escapes the next character.
    private static List<String> decodeParts(String path) {
        StringBuilder scratch = new StringBuilder();

        boolean escaped = false;
        List<String> components = Lists.newArrayList();

        // A backslash makes the next character literal, so "A\/B/C" splits into ["A/B", "C"] and
        // "A\\\\B" gives "A\\B".
        for (int i = 0; i < path.length(); i++) {
            if (escaped) {
                scratch.append(path.charAt(i));
                escaped = false;
            }
            else if (path.charAt(i) == '\\') {
                escaped = true;
            }
            else if (path.charAt(i) == '/') {
                components.add(scratch.toString());
                scratch = new StringBuilder();
            }
            else {
                scratch.append(path.charAt(i));
            }
        }

        if (escaped) {
            throw new IllegalStateException("Style path ended with a backslash.");
        }
        // The final segment is always added, so an empty path gives [""] and a trailing "/" gives
        // a trailing "".
        components.add(scratch.toString());

        return components;
    }

    @Override
    public void close() {
        m_database.close();
    }


    /*
    * =====================================
    *      SYNC CLIENT COMPONENT FACTORY
    * =====================================
    */

    private class HighlightingSyncClientRepository extends SqliteSyncClientRepository<HighlightingStyleSyncItem> {

        /**
         * Maps the generic sync columns onto CustomStyle: item id Id, state SyncState, revision
         * SyncRevision and deletion flag IsDeleted.
         */
        private SqliteSyncClientRepositoryItemSchema m_itemSchema =
                new SqliteSyncClientRepositoryItemSchema("CustomStyle", "Id", "SyncState", "SyncRevision", "IsDeleted");

        public HighlightingSyncClientRepository() {
        }

        @Override
        public String getUserReadableName() {
            return ApplicationUtility.getApplicationContext().getString(R.string.custom_markup_styles);
        }

        @Override
        public String getDatabaseName() {
            return HighlightingManager.this.m_database.getDatabaseName();
        }

        @Override
        protected IConnector createConnector() {
            return HighlightingManager.this.m_database.createConnector();
        }

        @Override
        protected SqliteSyncClientRepositoryItemSchema getItemSchema() {
            return m_itemSchema;
        }

        @Override
        protected void createItem(String itemId, SyncClientItemState syncState) {

            // Insert the skeletal record.
            getConnector().executeNonQuery(
                    "insert into CustomStyle (Id, PaletteName, Title, ResourceMarkup, SyncState, IsDeleted) " +
                            "values (?, '', '', '', ?, 1)",
                    itemId, syncState.getValue());

            HighlightingManager.this.palettesTableUpdated = true;
        }

        @Override
        protected HighlightingStyleSyncItem readItem(final String itemId) {

            final IConnector connection = getConnector();
            return connection.executeScalar(
                    "select PaletteName, Title, ImportVersion, ModifiedDate, SyncRevision, IsDeleted " +
                            "from CustomStyle " +
                            "where Id = ?",
                    new OurFunction<Cursor, HighlightingStyleSyncItem>() {
                        @Override
                        public HighlightingStyleSyncItem apply(Cursor dataReader) {

                            HighlightingStyleSyncItem item = new HighlightingStyleSyncItem();
                            item.setId(itemId);
                            item.palette = dataReader.getString(0);
                            item.title = dataReader.getString(1);
                            item.importDate = dataReader.getString(2);
                            item.setModifiedDate( dataReader.getString(3) );
                            // A null SyncRevision is kept as null rather than read as 0.
                            item.setRevisionNumber(dataReader.isNull(4) ? null : dataReader.getLong(4));
                            item.setIsDeleted( dataReader.getInt(5) != 0 );

                            // Pull out the big format markup
                            StringBuilder stringBuilder = new StringBuilder();
                            if(CursorUtility.readLargeStringScalerHack(connection, stringBuilder, "ResourceMarkup", "CustomStyle", "id = ?", itemId)) {
                                item.format = stringBuilder.toString();
                            }

                            return item;
                        }
                    },
                    itemId);
        }

        @Override
        protected void updateItem(HighlightingStyleSyncItem item, SyncClientItemState syncState) {

            getConnector().executeNonQuery(
                    "update CustomStyle " +
                            "set PaletteName = ?, Title = ?, ImportVersion = ?, ResourceMarkup = ?, " +
                            "SyncState = ?, ModifiedDate = ?, SyncRevision = ?, IsDeleted = ? " +
                            "where Id = ?",
                    item.palette, item.title, item.importDate, item.format,
                    syncState.getValue(), item.getModifiedDate(), item.getRevisionNumber(), item.isDeleted(),
                    item.getId());

            HighlightingManager.this.palettesTableUpdated = true;
        }

        @Override
        protected void deleteItem(String itemId) {
                
            getConnector().executeNonQuery("delete from CustomStyle where Id = ?", itemId);

            HighlightingManager.this.palettesTableUpdated = true;
        }

        @Override
        protected boolean isItemDeleted(String itemId) {

            IConnector connector = getConnector();
            // Only the value 1 counts as deleted.
            return connector.executeScalar(
                    "select IsDeleted from CustomStyle where Id = ?",
                    CursorUtility.toIntegerScalar(), itemId) == 1;
        }

        @Override
        public String getSyncItemName() {
            return HighlightingStyleSyncItem.SERVICE_NAME;
        }
    }

    /*
                 * =====================================================
                 *               ISYNCCLIENTCOMPONENTSPROVIDER
                 * =====================================================
                 */

    /**
     * Return a list of sync client components that can be used to sync highlighting styles
     */
    @Override
    public List<SyncClientComponents> initializeSyncClientComponents() {

        // Create the custom palette repository
        ISyncClientRepository repository = new HighlightingSyncClientRepository();

        // Create the sync service client for highlighting style items.
        JsonSyncService.TypeReferenceFactory<HighlightingStyleSyncItem> typeReferenceFactory = new JsonSyncService.TypeReferenceFactory<HighlightingStyleSyncItem>() {
            @Override
            public TypeReference<SyncLatestItemsResult<HighlightingStyleSyncItem>> getLatestItemsType() {
                return new TypeReference<SyncLatestItemsResult<HighlightingStyleSyncItem>>() {};
            }

            @Override
            public TypeReference<SyncSubmitResult<HighlightingStyleSyncItem>> getSubmitItemsType() {
                return new TypeReference<SyncSubmitResult<HighlightingStyleSyncItem>>() {};
            }
        };

        Uri syncServiceUri = Uri.parse(SYNC_URI);

        JsonSyncService syncService = new JsonSyncService<>(syncServiceUri, repository.getClientId(), typeReferenceFactory);

        return Lists.newArrayList(new SyncClientComponents(repository, syncService));
    }
}
