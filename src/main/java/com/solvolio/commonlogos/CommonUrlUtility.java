package com.solvolio.commonlogos;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;

import com.lansavio.mobilereaderapi.client.MobileReaderApiClient;
import com.google.common.base.Strings;
import com.solvolio.commonlogos.app.MainActivity;
import com.solvolio.commonlogos.votd.VotdClient;
import com.solvolio.datatypes.CommonDataTypes;
import com.solvolio.datatypes.DataTypeUtility;
import com.solvolio.datatypes.IDataTypeReference;
import com.solvolio.digitallibrary.ResourceUrlUtility;
import com.solvolio.utility.JsonUtility;
import com.solvolio.utility.LogosUri;
import com.solvolio.utility.StringUtility;
import com.solvolio.utility.android.IntentUtility;
import com.solvolio.workspace.model.WorkspaceResetKind;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * This class helps handle URLs we frequently get in different contexts.
 */
public final class CommonUrlUtility {
    static final String TAG = CommonUrlUtility.class.getName();

    private static List<String> s_LogosResSynonyms =
            Arrays.asList("fsbres", "verbumres", "vyrsores", "noetres");
    private static List<String> s_ReflyEmbeddedProtocols =
            Arrays.asList("logosres", "logosref", "logos4");
    private static List<String> s_OtherEmbeddedProtocols =
            Arrays.asList("lansavio");

    private CommonUrlUtility() {
    }

    /**
     * Attempts to open a URL in the app or in a web browser, as appropriate
     *
     * @param url     The URL string.
     * @param context The context.
     * @param options Handling options.
     * @return True if the input was handled, false otherwise.
     */
    public static boolean handleUrl(String url, Context context, EnumSet<CommonUrlOptions> options) {
        Uri uri = Uri.parse(url);
        if (uri != null) {
            return handleUri(uri, context, options);
        } else {
            return false;
        }
    }

    /**
     * Attempts to open a URL in the app or in a web browser, as appropriate
     *
     * @param url     The URL string.
     * @param context The context.
     * @return True if the input was handled, false otherwise.
     */
    public static boolean handleUrl(String url, Context context) {
        return handleUrl(url, context, EnumSet.of(CommonUrlOptions.OPEN_IN_EXTERNAL_BROWSER));
    }

    /**
     * Converts any variant of Logos4 URI to canonical Logos4 URI.
     * Unlike {@link #handleUri(Uri, Context, EnumSet)}, this will not open any URLs,
     * only convert between different prefixes such as "lansavio://", "https://bible.lansavio.com",
     * "https://ref.ly", "fsbres://", "vyrsores://", etc.
     *
     * @param uri The URI to convert to canonical Logos4 URI.
     * @return The corresponding Logos4 URI, if any; otherwise, {@code null}.
     */
    public static Uri convertToLogosUri(Uri uri) {
        if (uri != null && !StringUtility.isNullOrEmpty(uri.toString())) {
            MobileReaderApiClient apiClient = new MobileReaderApiClient();
            String logosRESSynonym = apiClient.convertReflyToLogosProtocol(uri.toString());
            logosRESSynonym = checkLemmaPrefix(logosRESSynonym);

            // The API client result is tried first; the bible-link and lansavio fallbacks below
            // run only when it does not give a logos URI.
            Uri convertedUri = StringUtility.isNullOrEmpty(logosRESSynonym) ? null : createLogosUriFromUri(Uri.parse(logosRESSynonym));
            if (convertedUri == null) {
                convertedUri = createLogosUriFromBibleLinkUri(uri);
            }

            if (convertedUri == null) {
                LansavioLinkDto lansavioLinkDto = parseLansavioLinkDto(uri);
                convertedUri = createLogosUriFromLansavioLinkDto(lansavioLinkDto);
            }

            // Whatever was found, the result must still have a logosres synonym or an embedded
            // protocol scheme, so a URI with any other scheme turns into null here.
            convertedUri = createLogosUriFromUri(convertedUri != null ? convertedUri : uri);
            return convertedUri;
        }

        return null;
    }

    private static String checkLemmaPrefix(String uri) {
        if (StringUtility.isNullOrEmpty(uri)) return uri;

        // Add extra "lemma." to the original value if no "lemma." prefix is present
        return uri.replaceAll("(?i)(;lemma=)(?!lemma\\..*)", ";lemma=lemma.");
    }

    /**
     * Attempts to handle a URI such as by opening in the app or in a web browser as appropriate
     *
     * @param uri     The URI.
     * @param context The context.
     * @param options Handling options.
     * @return True if the input was handled, false otherwise.
     */
    public static boolean handleUri(Uri uri, Context context, EnumSet<CommonUrlOptions> options) {
        if (uri == null)
            return false;

        // The handlers are tried in order and the first that accepts wins, so the web fallback
        // below is reached only when no in-app form matched.
        if (handleUriAsLansavio(uri, context, options)) {
            return true;
        }

        if (handleUriAsBibleLink(uri, context, options)) {
            return true;
        }

        if (handleUriAsReflyLink(uri, context, options)) {
            return true;
        }

        if (handleUriAsLogosRef(uri, context, options)) {
            return true;
        }

        if (handleUriAsLogosRes(uri, context, options)) {
            return true;
        }

        // The external browser is used only when the caller asked for it; without that option,
        // unmatched http links report false.
        return (
                options.contains(CommonUrlOptions.OPEN_IN_EXTERNAL_BROWSER) && (
                        handleUriAsHttp(uri, context)
                )
        );
    }

    /**
     * Parses a LansavioLinkDto from a URI.
     *
     * @param uri The URI to parse.
     * @return The parsed LansavioLinkDto from a URI, if any; otherwise, {@code null}.
     */
    public static LansavioLinkDto parseLansavioLinkDto(Uri uri) {
        if ("lansavio".equalsIgnoreCase(uri.getScheme()) && "v1".equalsIgnoreCase(uri.getHost())) {
            String queryString = uri.getQuery();
            if (queryString != null) {
                LansavioLinkDto referenceLink = JsonUtility.fromJson(queryString, LansavioLinkDto.class);
                return referenceLink;
            }
        }

        return null;
    }

    /**
     * Creates a {@code LogosUri} encapsulating the specified {@code LansavioLinkDto}.
     *
     * @param referenceLink The {@code LansavioLinkDto} to encapsulate.
     * @return The {@code LogosUri} encapsulating the specified {@code LansavioLinkDto}, if any; otherwise, {@code null}.
     */
    private static Uri createLogosUriFromLansavioLinkDto(LansavioLinkDto referenceLink) {
        // Only "click" links with a non-empty reference produce a URI; the reference is parsed
        // with the US format, and an empty bible becomes null.
        if (referenceLink != null && "click".equalsIgnoreCase(referenceLink.kind) && !Strings.isNullOrEmpty(referenceLink.reference)) {
            IDataTypeReference dataTypeReference = CommonDataTypes.getInstance().getBibleDataType().getFormatInfo(Locale.US).parseReference(referenceLink.reference);
            if (dataTypeReference != null) {
                return LogosUriUtility.createLogosUriFromParts(Strings.emptyToNull(referenceLink.bible), dataTypeReference, null);
            }
        }

        return null;
    }

    /**
     * Attempts to handle a URI such as by opening in the app or in a web browser as appropriate
     *
     * @param uri     The URI.
     * @param context The context.
     * @param options Handling options.
     * @return {@code true} if the input was handled, {@code false} otherwise.
     */
    private static boolean handleUriAsLansavio(Uri uri, Context context, EnumSet<CommonUrlOptions> options) {
        LansavioLinkDto lansavioLinkDto = parseLansavioLinkDto(uri);

        Uri res = createLogosUriFromLansavioLinkDto(lansavioLinkDto);
        if (res != null) {
            return handleUriAsLogosRes(res, context, options);
        }

        return lansavioLinkDto != null;
    }

    /**
     * Creates a {@code LogosUri} encapsulating the specified {@code bible.lansavio.com} web link.
     *
     * @param uri The Uri to convert to LogosUri.
     * @return The {@code LogosUri} encapsulating the specified {@code bible.lansavio.com} web link,
     * if any; otherwise, {@code null}.
     */
    public static Uri createLogosUriFromBibleLinkUri(Uri uri) {
        List<String> segments = getSegmentsFromBibleLinkUri(uri);
        if (segments == null || segments.size() == 0) {
            return null;
        }

        boolean books = segments.get(0).equalsIgnoreCase("books");
        boolean bible = segments.get(0).equalsIgnoreCase("bible");

        // Ensure URI is resource or verse scheme
        if (!books && !bible) {
            return null;
        }

        String bibleId = null;
        String article = null;
        String referenceString = null;

        // Support books/info-fullbib/article/123456 scheme
        boolean articleScheme = false;

        int count = segments.size();
        // Four segments count as an article link only for books with "article" in third place, for
        // example books/info-fullbib/article/123456.
        if (books && count == 4 && segments.get(2).equalsIgnoreCase("article")) {
            articleScheme = true;
        }

        // The accepted shapes are books/{id}, bible/{reference}, {books|bible}/{id}/{reference},
        // and the article form; other segment counts end up with no id and no reference and return
        // null.
        if (count == 2 && books) {
            bibleId = segments.get(1);
        } else if (count == 2 && bible) {
            referenceString = segments.get(1);
        } else if (count == 3) {
            // books or bible, then bible id, then reference
            bibleId = segments.get(1);
            referenceString = segments.get(2);
        } else if (books && articleScheme) {
            bibleId = segments.get(1);
            article = segments.get(3);
        }

        IDataTypeReference reference = null;
        if (referenceString != null) {
            reference =
                    CommonDataTypes.getInstance().getBibleDataType().getFormatInfo(Locale.US).parseReference(referenceString);
            if (reference == null) {
                // When the US-format parse fails, the segment is tried as a reference URI instead.
                reference = DataTypeUtility.tryLoadReferenceFromUri(referenceString);
            }
        }

        if (!Strings.isNullOrEmpty(bibleId) || reference != null) {
            return LogosUriUtility.createLogosUriFromParts(Strings.emptyToNull(bibleId), reference, article);
        } else {
            return null;
        }
    }

    public static String findVotdAssetIDFromBibleLinkUri(Uri uri) {
        List<String> segments = getSegmentsFromBibleLinkUri(uri);
        // Accepts only three-segment paths of the form verseoftheday/lightbox/{assetID}.
        if (segments == null || segments.size() != 3 || !segments.get(0).equalsIgnoreCase("verseoftheday") || !segments.get(1).equalsIgnoreCase("lightbox")) {
            return null;
        }

        return segments.get(2);
    }

    public static Uri createLogosUriFromVotdAssetID(String assetID) {
        if (assetID == null || assetID.length() == 0) {
            return null;
        }

        String votdUri = new VotdClient().getReferenceUriWithAssetID(assetID);
        IDataTypeReference reference = DataTypeUtility.tryLoadReferenceFromUri(votdUri);
        if (null != reference) {
            return LogosUriUtility.createLogosUriFromParts(null, reference, null);
        }

        return null;
    }

    public static WorkspaceResetKind resetWorkspaceFromLogosLinkUri(Uri uri) {
        List<String> segments = getSegmentsFromLogosLinkUri(uri);
        // Needs at least mobile/layout/{kind}; any segments after the third are ignored.
        if (segments == null || segments.size() <= 2 || !segments.get(0).equalsIgnoreCase("mobile") || !segments.get(1).equalsIgnoreCase("layout")) {
            return null;
        }

        String kind = segments.get(2);
        if (kind == null || kind.isEmpty()) {
            return null;
        }

        try {
            // The kind is matched by upper-cased enum name, so "default" maps to DEFAULT; an
            // unknown name is logged and yields null, not an exception.
            return WorkspaceResetKind.valueOf(kind.toUpperCase());
        } catch (IllegalArgumentException e) {
            Log.w(TAG, "Failed to find value of " + kind + " in WorkspaceResetKind.");
            return null;
        }
    }

    /**
     * Returns {@code true}, if the specified {@code uri} is one of the URI schemes
     * that are known for resource URIs (e.g. logosres, lansavio, etc)
     *
     * @param uri The URI to check.
     * @return {@code true}, if the specified {@code uri} is one of the URI schemes
     * that are known for resource URIs (e.g. logosres, lansavio, etc)
     */
    public static boolean isKnownPrivateUri(Uri uri) {
        String scheme = uri.getScheme();
        return isKnownPrivateUriScheme(scheme);
    }

    public static boolean isKnownPrivateUriScheme(String scheme) {
        // Matching is case-sensitive, unlike createLogosUriFromUri, which lower-cases the scheme
        // before its check.
        return scheme != null && scheme.length() != 0 && (
                s_LogosResSynonyms.contains(scheme) ||
                        s_ReflyEmbeddedProtocols.contains(scheme) ||
                        s_OtherEmbeddedProtocols.contains(scheme));
    }

    /**
     * Attempts to handle a URI such as by opening in the app or in a web browser as appropriate
     *
     * @param uri     The URI.
     * @param context The context.
     * @param options Handling options.
     * @return True if the input was handled, {@code false} otherwise.
     */
    private static boolean handleUriAsBibleLink(Uri uri, Context context, EnumSet<CommonUrlOptions> options) {
        Uri res = CommonUrlUtility.createLogosUriFromBibleLinkUri(uri);
        if (res != null) {
            return handleUriAsLogosRes(res, context, options);
        }

        return false;
    }


    /*
     * Attempts to handle a URI such as by opening in the app or in a web browser as appropriate
     * @param uri     The URI.
     * @param context The context.
     * @param options Handling options.
     * @return True if the input was handled, false otherwise.
     */
    private static boolean handleUriAsReflyLink(Uri uri, Context context, EnumSet<CommonUrlOptions> options) {
        if (!"ref.ly".equalsIgnoreCase(uri.getHost())) {
            return false;
        }

        Uri converted = convertToLogosUri(uri);
        // Stops when conversion still yields a ref.ly host, because passing it back to handleUri
        // would recurse without end.
        if (converted == null || "ref.ly".equalsIgnoreCase(converted.getHost())) {
            return false;
        }

        return handleUri(converted, context, options);
    }


    private static Uri createLogosUriFromUri(Uri uri) {
        if (uri == null || uri.getScheme() == null)
            return null;

        // A URI with no scheme gives null above, so getScheme() is safe to dereference here.
        if (s_LogosResSynonyms.contains(uri.getScheme().toLowerCase())) {
            // Synonym schemes such as fsbres or noetres are rewritten to logosres before the check
            // below, which accepts logosres, logosref and logos4.
            uri = uri.buildUpon().scheme("logosres").build();
        }

        if (s_ReflyEmbeddedProtocols.contains(uri.getScheme().toLowerCase())) {
            return uri;
        }

        return null;
    }

    private static boolean handleUriAsLogosRes(Uri uri, Context context, EnumSet<CommonUrlOptions> options) {
        Uri res = createLogosUriFromUri(uri);
        if (res != null) {
            Intent intent = MainActivity.newIntent(context);
            intent.setData(res);
            context.startActivity(intent);
            return true;
        } else {
            return false;
        }
    }

    private static boolean handleUriAsLogosRef(Uri uri, Context context, EnumSet<CommonUrlOptions> options) {
        Uri res = createLogosUriFromUri(uri);

        LogosUri logosUri = LogosUri.tryCreate(res);
        // Only logosref URIs are handled here; everything else is left for the logosres handler
        // that follows.
        if (logosUri == null || !logosUri.getScheme().toLowerCase().equals("logosref")) {
            return false;
        }

        // Check if logosref value matches one of the factbook prefixes
        String segment = logosUri.getSegment();
        List<String> prefixes = ResourceUrlUtility.INSTANCE.getFactbookPrefixes();
        List<String> matching = new ArrayList<>();
        // A logosref is sent to the Factbook only when its segment starts with at least one known
        // factbook prefix.
        for (String prefix : prefixes) {
            // Add prefix to 'matching' if logosref value starts with it, ignore it otherwise
            if (segment != null && segment.startsWith(prefix)) {
                matching.add(prefix);
            }
        }
        if (matching.size() == 0) {
            return false;
        }

        Map<String, String> dictionary = new HashMap<>();
        dictionary.put("ref", segment);
        // The whole logosref segment is passed unchanged as the "ref" parameter of a logos4
        // Factbook URI.
        Uri factbookUri = LogosUri.build("logos4", "Factbook", dictionary.entrySet()).getUri();

        Intent intent = MainActivity.newIntent(context);
        intent.setData(factbookUri);
        context.startActivity(intent);
        return true;
    }

    private static Uri createHttpUriFromUri(Uri uri) {
        // A missing scheme or the "safari" scheme is treated as plain http; any scheme other than
        // http or https gives null. Without a scheme the host was read as a path, so it is parsed
        // again behind "http://".
        if (uri.getScheme() == null) {
            uri = Uri.parse("http://" + uri);
        } else if ("safari".equalsIgnoreCase(uri.getScheme())) {
            uri = uri.buildUpon().scheme("http").build();
        }

        return "http".equalsIgnoreCase(uri.getScheme()) || "https".equalsIgnoreCase(uri.getScheme()) ? uri : null;
    }

    private static boolean handleUriAsHttp(Uri uri, Context context) {
        Uri res = createHttpUriFromUri(uri);
        if (res != null) {
            IntentUtility.openUrlInBrowser(context, res.toString());
            return true;
        } else {
            return false;
        }
    }

    private static List<String> getSegmentsFromBibleLinkUri(Uri uri) {
        // Ensure URI is a bible.lansavio.com or biblia.com link
        if (uri == null || !"bible.lansavio.com".equalsIgnoreCase(uri.getHost()) && !"biblia.com".equalsIgnoreCase(uri.getHost())) {
            return null;
        }

        List<String> segments = uri.getPathSegments();
        if (segments.size() == 0) {
            return null;
        }

        return segments;
    }

    private static List<String> getSegmentsFromLogosLinkUri(Uri uri) {
        if (uri == null || !"solvolio.com".equalsIgnoreCase(uri.getHost())) {
            return null;
        }

        List<String> segments = uri.getPathSegments();
        if (segments.size() == 0) {
            return null;
        }

        return segments;
    }
}
