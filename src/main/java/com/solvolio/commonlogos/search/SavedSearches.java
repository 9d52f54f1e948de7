/*
 * Keeps the recent-search list in a single shared instance and persists it to a private app file,
 * one line per search. Callers add terms with addTerm and query them with getMatches, while
 * ensureLoaded and ensureSaved run loadTerms and saveTerms on a background task; both of those are
 * synchronized and recheck their flags, so repeated requests do the work once. Loading first
 * migrates older file versions, then decodes each line, whose fields are joined by colons with any
 * colon inside a field encoded by DelimitedListEncoder. m_loaded and m_saved track whether the
 * list matches the file, and addTerm clears m_saved so the next save writes the change.
 */
package com.solvolio.commonlogos.search;

import android.content.Context;
import android.util.Log;

import com.google.common.collect.Iterables;
import com.google.common.collect.Lists;
import com.solvolio.commonlogos.R;
import com.solvolio.commonlogos.search.referencerange.CollectionReferenceRange;
import com.solvolio.digitallibrary.search.SearchSettings;
import com.solvolio.digitallibrary.search.SearchType;
import com.solvolio.utility.CharPredicate;
import com.solvolio.utility.OurPredicate;
import com.solvolio.utility.StreamUtility;
import com.solvolio.utility.StringUtility;
import com.solvolio.utility.UrlEncoding;
import com.solvolio.utility.UrlEncodingSettings;
import com.solvolio.utility.android.ApplicationUtility;
import com.solvolio.utility.android.OurAsyncTask;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

/**
 * Handles automatically saving searches locally.
 *
 * All access to the saved search data is synchronized.
 */
public class SavedSearches {
    private static final String TAG = SavedSearches.class.getName();
    private static final String FILE_NAME = "SavedSearches";
    /**
     * Newest terms sit at the front when added with addToFrontOfList; addTerm never lets the list
     * grow past SAVED_SEARCH_LENGTH.
     */
    private List<SavedSearchTerm> m_savedSearches = Lists.newArrayList();
    private boolean m_loaded;
    private boolean m_saved;
    /**
     * The maximum number of terms kept; the file reader also stops after this many terms.
     */
    private static final int SAVED_SEARCH_LENGTH = 20;
    /**
     * Written as the first line of the file; checkSavedSearchesFileVersion migrates files whose
     * first line gives 0 or 1.
     */
    private static final String FILE_VERSION = "2";

    /**
     * Separates the saved reference strings inside the fifth field; LITERAL makes the pipes match
     * as plain characters instead of regex alternation.
     */
    private static final Pattern SAVED_REFERENCE_RANGE_REGEX = Pattern.compile("|=|", Pattern.LITERAL);

    /**
     * Holds the predicate from the latest getMatches or addTerm call; each call replaces it before
     * use.
     */
    private SavedSearchFilter m_filter;

    private static final SavedSearches s_instance = new SavedSearches();

    public static SavedSearches getInstance() {
        return  s_instance;
    }

    public synchronized void ensureLoaded()
    {
        // Checked under the lock, but loading happens later on the background task; loadTerms
        // rechecks the flag because several tasks may start before the first one finishes.
        if (m_loaded) return;

        new OurAsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... params)
            {
                loadTerms();
                return null;
            }
        }.execute();
    }

    public synchronized void ensureSaved()
    {
        // As with ensureLoaded, the real check is repeated inside saveTerms under the lock.
        if (m_saved) return;

        new OurAsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... params)
            {
                saveTerms();
                return null;
            }
        }.execute();
    }

    public synchronized List<SavedSearchTerm> getMatches(String queryText, String filter, ReferenceRange searchRange) {
        // A null filter makes SavedSearchFilter match by prefix on the search text, and a null or
        // empty query matches every term; results keep list order in a fresh list.
        m_filter = SavedSearchFilter.newfilter(queryText, filter, searchRange);

        ArrayList<SavedSearchTerm> results = Lists.newArrayList();
        if (!Iterables.isEmpty(m_savedSearches)) {
            Iterables.addAll(results, Iterables.filter(m_savedSearches, m_filter));
        }
        return  results;
    }
    
    public synchronized void addTerm(SearchSettings settings, boolean addToFrontOfList) {
        addTerm(settings.searchQuery, settings.searchType, settings.searchFilter.saveToString(), settings.referenceRange, addToFrontOfList);
    }

    public long getLastSearchTime() {
        // Uses the file's modification time, which File.lastModified reports as 0 when the file
        // does not exist.
        return ApplicationUtility.getApplicationContext().getFileStreamPath(FILE_NAME).lastModified();
    }

    /**
     * With a non-null filter string, a duplicate is any stored term with the same text, the same
     * filter string and a matching range or no range on both; the type is not compared. An empty
     * query text makes the predicate match every term, so such a term is added only while the list
     * is empty.
     */
    private synchronized void addTerm(String queryText, SearchType type, String filter, final ReferenceRange fullSearchRange, boolean addToFrontOfList) {
        // Mark that we need to re-save.
        m_saved = false;

        // Make the new term.
        SavedSearchTerm newTerm = new SavedSearchTerm(queryText, type.toString(), filter, fullSearchRange);

        // Make sure that this exact term hasn't been saved yet. If it has, don't do anything further.
        m_filter = SavedSearchFilter.newfilter(queryText, filter, fullSearchRange);

        if (Iterables.isEmpty(Iterables.filter(m_savedSearches, m_filter))) {
            // Make sure this term is valid. If it is add it to the list.
            // The list is capped, so when it is full drop a term from the other end.
            if (newTerm.isValid()) {
                if (addToFrontOfList) {
                    // When the list is full, a front insert drops the last entry and a back insert
                    // drops the first, so the size stays at 20.
                    if (m_savedSearches.size() == SAVED_SEARCH_LENGTH) m_savedSearches.remove(SAVED_SEARCH_LENGTH - 1);
                    m_savedSearches.add(0, newTerm);
                } else {
                    if (m_savedSearches.size() == SAVED_SEARCH_LENGTH) m_savedSearches.remove(0);
                    m_savedSearches.add(newTerm);
                }
            } else {
                Log.d(TAG, "Search term is invalid... Not saving.");
            }
        }
    }

    public synchronized void moveTermToFront(int inputIndex) {
        // Index 0 and negative indexes change nothing; inputIndex must be below the list size or
        // get throws.
        if (inputIndex > 0) {
            SavedSearchTerm temp = m_savedSearches.get(inputIndex);
            m_savedSearches.remove(inputIndex);
            m_savedSearches.add(0, temp);
        }
    }

    /**
     * A missing or empty file yields no lines and skips migration; a first line that is not a
     * number is treated as version 0, the format without a version line.
     */
    private void checkSavedSearchesFileVersion() {
        List<String> readLines = readSavedSearchesFile();
        if(readLines.size() >= 1) {
            int version = 0;
            try {
                version = Integer.parseInt(readLines.get(0));
            } catch (NumberFormatException e) {
                Log.i(TAG, "There was no file version for this saved search file. Updating file.", e);
            }
            updateSavedSearchesFileVersion(version);
        }
    }

    private synchronized void loadTerms() {
        if (m_loaded) return;

        // Its important that we check the file version before loading it in.
        checkSavedSearchesFileVersion();
        // Terms added before loading finished are kept and put back in front of the stored ones.
        List<SavedSearchTerm> addedBeforeLoad = m_savedSearches;
        m_savedSearches = Lists.newArrayList();
        DelimitedListEncoder urlEncoder = new DelimitedListEncoder();

        List<String> readLines = readSavedSearchesFile();
        int numLines = readLines.size();
        // The first line is the version number so we start on line 1
        for (int i = 1; i < numLines; i++) {
            // Splitting on ":" drops trailing empty fields, so a line whose last field is empty
            // decodes to one value fewer.
            List<String> decodedSavedTerm = urlEncoder.decodeParameters(readLines.get(i), ":");

            // Lines with fewer than three fields are skipped.
            if (decodedSavedTerm.size() > 2) {
                ReferenceRange fullSearchRange = null;
                // A stored "All Passages" title without references becomes a range with no references.
                if (decodedSavedTerm.size() == 4 && decodedSavedTerm.get(3).equals(ApplicationUtility.getApplicationContext().getString(R.string.all_passages))) {
                    fullSearchRange = new CollectionReferenceRange(decodedSavedTerm.get(3), null, false);
                }
                // Five fields carry a title and the references joined by "|=|"; four fields with
                // any title other than All Passages leave the range null.
                if (decodedSavedTerm.size() == 5) {
                    String rangeTitle = decodedSavedTerm.get(3).trim();
                    final List<String> references = Lists.newArrayList(SAVED_REFERENCE_RANGE_REGEX.split(decodedSavedTerm.get(4).trim()));
                    fullSearchRange = new CollectionReferenceRange(rangeTitle, ReferenceRange.convertToReferenceArray(references), true);
                }
                // Appending in file order also drops duplicates and invalid terms found in the
                // file.
                addTerm(decodedSavedTerm.get(0).trim(), SearchType.parse(decodedSavedTerm.get(1).trim()), decodedSavedTerm.get(2).trim(), fullSearchRange, false);
            }
        }

        // Walking backwards while inserting at the front restores these terms in their original
        // order ahead of the stored ones: pending [A, B] inserts B then A, giving [A, B,
        // stored...]. On a full list each insert drops the last stored term.
        for (int i = addedBeforeLoad.size() - 1; i >= 0; i--) {
            SavedSearchTerm term = addedBeforeLoad.get(i);
            addTerm(term.getSearchText(), term.getSearchType(), term.getSearchFilterAsString(), term.getReferenceRange(), true);
        }

        // Set only after the merge so a concurrent ensureLoaded cannot skip loading midway; the
        // lock already blocks other synchronized callers meanwhile.
        m_loaded = true;
    }

    /**
     * Returns an empty list when the file cannot be opened; a read error keeps the lines already
     * read.
     */
    private List<String> readSavedSearchesFile() {
        List<String> readLines = Lists.newArrayList();
        try {
            FileInputStream inputStream = ApplicationUtility.getApplicationContext().openFileInput(FILE_NAME);
            BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream));
            try {
                String eachString = reader.readLine();
                int numLines = 0;
                // Stop after the version line and SAVED_SEARCH_LENGTH terms so that an oversized file isn't read in full.
                while (eachString != null && numLines <= SAVED_SEARCH_LENGTH) {
                    readLines.add(eachString);
                    eachString = reader.readLine();
                    numLines++;
                }
            } catch (IOException e) {
                Log.i(TAG, "Could not read from the saved searches file", e);
            } finally {
                StreamUtility.closeQuietly(reader);
                StreamUtility.closeQuietly(inputStream);
            }
        } catch (FileNotFoundException e) {
            Log.i(TAG, "Could not open the saved searches file", e);
        }
        return readLines;
    }

    /**
     * Overwrites the whole file; m_saved becomes true only after every line is written, so after a
     * write error the next ensureSaved tries again.
     */
    private synchronized void saveTerms() {
        if (m_saved) return;

        // Load the stored terms first so that writing does not lose them.
        loadTerms();

        try {
            FileOutputStream outputStream = ApplicationUtility.getApplicationContext().openFileOutput(FILE_NAME, Context.MODE_PRIVATE);
            BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(outputStream));
            try {
                writer.write(FILE_VERSION);
                writer.newLine();

                DelimitedListEncoder encoder = new DelimitedListEncoder();
                List<String> termParameters = Lists.newArrayList();

                for (SavedSearchTerm currentTerm : m_savedSearches) {
                    termParameters.clear();
                    termParameters.add(currentTerm.getSearchText());
                    termParameters.add(currentTerm.getSearchTypeAsString());
                    termParameters.add(currentTerm.getSearchFilterAsString());
                    // Terms without a range are written as three fields; with a range the title
                    // and the joined reference strings make five.
                    if (currentTerm.hasReferenceRange()) {
                        termParameters.add(currentTerm.getSearchRangeTitle());
                        List<String> referenceRangeStrings = currentTerm.getReferenceRangeStrings();

                        termParameters.add(StringUtility.join(referenceRangeStrings, "|=|"));
                    }

                    // Each value is encoded so colons inside it cannot be taken for the delimiter.
                    String savedLine = encoder.encodeParameters(termParameters, ":");
                    writer.write(savedLine);
                    writer.newLine();
                }
                m_saved = true;
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                StreamUtility.closeQuietly(writer);
                StreamUtility.closeQuietly(outputStream);
            }
        } catch (FileNotFoundException e) {
            Log.i(TAG, "Could not open the file to save recent searches", e);
        }
    }

    /**
     * Rewrites the file with the current version line first; version 0 files have no header, so
     * every line is read as a term, while version 1 skips its header line.
     */
    private void updateSavedSearchesFileVersion(final int version) {
        if (version != Integer.parseInt(FILE_VERSION)) {
            List<String> readLines = readSavedSearchesFile();
            try {
                FileOutputStream outputStream = ApplicationUtility.getApplicationContext().openFileOutput(FILE_NAME, Context.MODE_PRIVATE);
                BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(outputStream));
                try {
                    if (version == 0) {
                        writer.write(FILE_VERSION);
                        writer.newLine();
                        DelimitedListEncoder encoder = new DelimitedListEncoder();
                        int length = readLines.size();
                        List<String> termParameters = Lists.newArrayList();
                        for (int i = 0; i < length; i++) {
                            // A version 0 line is plain text split on every colon; only lines with
                            // exactly four parts, text, type and a filter holding one colon, are
                            // kept.
                            String[] decodedSearchTerm = readLines.get(i).split(":");
                            if (decodedSearchTerm.length == 4) {
                                termParameters.clear();
                                termParameters.add(decodedSearchTerm[0]);
                                termParameters.add(decodedSearchTerm[1]);
                                // Rejoin the two filter parts into a single parameter.
                                termParameters.add(decodedSearchTerm[2] + ":" + decodedSearchTerm[3]);
                                String savedLine = encoder.encodeParameters(termParameters, ":");
                                writer.write(savedLine);
                                writer.newLine();
                            }
                        }
                    }
                    if (version == 1) {
                        writer.write(FILE_VERSION);
                        writer.newLine();

                        DelimitedListEncoder encoder = new DelimitedListEncoder();
                        int length = readLines.size();
                        // The first line is the version number so we start on line 1
                        for (int i = 1; i < length; i++) {
                            List<String> termParameters = encoder.decodeParameters(readLines.get(i), ":");
                            if (termParameters.size() > 2) {
                                // Bible searches without a range get an "All Passages" range with no references.
                                if (termParameters.size() == 3 && SearchType.parse(termParameters.get(1).trim()) == SearchType.BIBLE){
                                    termParameters.add(ApplicationUtility.getApplicationContext().getString(R.string.all_passages));
                                    // The empty fifth value vanishes again on decode because split
                                    // removes trailing empty strings, so loadTerms sees four
                                    // fields and takes its All Passages branch.
                                    termParameters.add("");
                                }
                                String savedLine = encoder.encodeParameters(termParameters, ":");
                                writer.write(savedLine);
                                writer.newLine();
                            }
                        }
                    }
                } catch (IOException e) {
                    // A failed write is only logged; the file may then hold part of the rewrite.
                    Log.i(TAG, "Could not write the saved searches file version update for file version " + version);
                } finally {
                    StreamUtility.closeQuietly(writer);
                    StreamUtility.closeQuietly(outputStream);
                }
            } catch (FileNotFoundException e) {
                Log.i(TAG, "Could not open the file to update its version");
            }
        }
    }

    /**
     * Predicate with two modes: a null filter string does a prefix match on the search text,
     * otherwise text, filter string and range must all agree. A null or empty query text accepts
     * every term in either mode.
     */
    private static class SavedSearchFilter extends OurPredicate<Object> {
        private String m_filter;
        private String m_queryText;
        private ReferenceRange m_searchRange;

        public static SavedSearchFilter newfilter(final String queryText, final String searchFilter, final ReferenceRange searchRange) { return new SavedSearchFilter(queryText, searchFilter, searchRange); }

        public SavedSearchFilter(final String queryText, final String searchFilter, final ReferenceRange searchRange) {
            m_filter = searchFilter;
            m_queryText = queryText;
            m_searchRange = searchRange;
        }

        @Override
        public boolean apply(Object input) {
            // The cast assumes a SavedSearchTerm; both callers filter m_savedSearches.
            SavedSearchTerm currentTerm = (SavedSearchTerm) input;

            boolean applied = true;
            if (!StringUtility.isNullOrEmpty(m_queryText)) {
                // if m_filter is null then we want to check if the term starts with the query text.
                if (m_filter == null) {
                    applied = currentTerm.getSearchText().regionMatches(0, m_queryText, 0, m_queryText.length());
                } else {
                    // The non-short-circuit & evaluates all three checks; the third requires both
                    // sides to have a range or both to lack one.
                    applied =  currentTerm.getSearchText().equals(m_queryText) &
                            currentTerm.getSearchFilterAsString().equals(m_filter) &
                            ((m_searchRange != null && currentTerm.hasReferenceRange()) || (m_searchRange == null && !currentTerm.hasReferenceRange()));
                    if (m_searchRange != null && currentTerm.hasReferenceRange()) {
                        // Ranges match by displayed title and by URL parameter string, so equal
                        // references under different titles are distinct here, unlike
                        // ReferenceRange.equals.
                        applied &= currentTerm.getSearchRangeTitle().equals(m_searchRange.getDisplayableTitle()) && currentTerm.getReferenceRange().getUrlParameterString().equals(m_searchRange.getUrlParameterString());
                    }
                }
            }
            return applied;
        }
    }

    /**
     * Joins and splits the fields of one file line, encoding only the colon so values may contain
     * it; it holds no other state.
     */
    private class DelimitedListEncoder {
        private final UrlEncodingSettings m_encodingSettings;

        public DelimitedListEncoder() {
            m_encodingSettings = new UrlEncodingSettings();
            // Only the delimiter character is encoded.
            m_encodingSettings.shouldEncodeChar = new CharPredicate() {
                @Override
                public boolean apply(final char character) {
                    return character == ':';
                }
            };
        }

        public List<String> decodeParameters(String encodedString, String delimiter) {
            // The delimiter is used as a regular expression; ":" has no special meaning there.
            String[] splitString = encodedString.split(delimiter);
            int length = splitString.length;

            List<String> decodedParameters = Lists.newArrayList();
            for (int i = 0; i < length; i++) {
                decodedParameters.add(decodeSingleParameter(splitString[i]));
            }
            return decodedParameters;
        }

        private String decodeSingleParameter(String stringToDecode) {
            String decoded = UrlEncoding.decode(stringToDecode, m_encodingSettings);
            // A null decode result becomes an empty string so the list never holds null.
            if (decoded == null) {
                decoded = "";
            }
            return decoded;
        }

        public String encodeParameters(List<String> parameters, String delimiter) {
            int length = parameters.size();

            String encodedParameters = "";
            for (int i = 0; i < length; i++) {
                if (encodedParameters != "") {
                    encodedParameters += delimiter;
                }
                // Encode the parameter so that colons inside it are escaped.
                encodedParameters += this.encodeSingleParameter(parameters.get(i));
            }
            return encodedParameters;
        }

        private String encodeSingleParameter(String stringToEncode) {
            // A null encode result likewise becomes an empty field.
            String encoded = UrlEncoding.encode(stringToEncode, m_encodingSettings);
            if (encoded == null) {
                encoded = "";
            }
            return encoded;
        }
    }
}
