/*
 * Shows a guide page fetched from a web service inside a WebView and keeps the panel's guide key,
 * history and saved location in step with that page. A navigation builds a URL from the guide key
 * and resource id and adds a color-scheme parameter. It then either loads cached HTML directly or
 * runs WebViewTask, which downloads and rewrites the HTML, shows it and reads its head meta tags
 * back into a new guide key. GuideWebViewClient intercepts links in the page and routes them to
 * resource dispatch, a streaming pronunciation player or a pending panel request. The working
 * indicator reflects tasks and flags shared by these paths, and m_closed makes callbacks that
 * arrive after the view is destroyed do nothing.
 */
package com.solvolio.commonlogos.guides;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.util.Pair;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import com.google.common.base.Preconditions;
import com.google.common.collect.ImmutableMap;
import com.solvolio.commonlogos.HistoryOptions;
import com.solvolio.commonlogos.LogosBaseUri;
import com.solvolio.commonlogos.NavigationSource;
import com.solvolio.commonlogos.PaneLinkOptions;
import com.solvolio.commonlogos.R;
import com.solvolio.commonlogos.ReadingPaneLocation;
import com.solvolio.commonlogos.StreamingMediaPlayer;
import com.solvolio.commonlogos.app.Logos4AppCommandUtility;
import com.solvolio.commonlogos.guides.guidekey.GuideKeyManager;
import com.solvolio.commonlogos.reading.GuidePanelArguments;
import com.solvolio.commonlogos.reading.IShowGlobalPaneWork;
import com.solvolio.commonlogos.reading.ReadingPaneUtility;
import com.solvolio.commonlogos.reading.ReadingPanelArguments;
import com.solvolio.commonlogos.reading.ReadingPanelKind;
import com.solvolio.commonlogos.reading.ReadingPanelNavigationArguments;
import com.solvolio.commonlogos.resourcedisplay.IReadingPanelFragment;
import com.solvolio.commonlogos.resourcedisplay.ReadingFeatureArguments;
import com.solvolio.datatypes.IBibleReference;
import com.solvolio.digitallibrary.ResourceDisplaySettings.ColorScheme;
import com.solvolio.digitallibrary.web.GuideWebService;
import com.solvolio.digitallibrary.web.LibraryApiUtility;
import com.solvolio.utility.ParametersDictionary;
import com.solvolio.utility.StreamUtility;
import com.solvolio.utility.UriUtility;
import com.solvolio.utility.android.NetworkConnectivityUtility;
import com.solvolio.utility.android.OurAsyncTask;
import com.solvolio.utility.android.WebViewUtility;
import com.solvolio.utility.net.HttpUtility;

import java.io.IOException;
import java.io.Reader;
import java.io.StringReader;
import java.net.URI;
import java.util.LinkedHashMap;
import java.util.Map;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

/**
 * Abstract panel fragment for a panel that shows page content from a web service.
 *
 */
public abstract class WebViewGuidePanelFragment extends GuidePanelFragment
          implements IShowGlobalPaneWork,
                     IReadingPanelFragment {
   private static final String TAG = "WebViewGuidePanelFragment";

   /**
    * Creates the URL for querying the service represented by this panel
    *  for the page represented by this key and valid resource.
    */
   protected abstract URI createUrl(GuideKey key,
                                    String validResourceId);

   /**
    * Returns the name to use to store the key in the user preferences.
    */
   protected abstract String getResourceIdPreferenceName();

   /**
    * Extracts the guide key from the web page meta tags.
    * @param oldKey The guide key used to retrieve the web page, e.g. from the URL.
    * @param metaTagData The meta tags from the page.
    * @return The new guide key for the page, or null if the new guide key could not be determined.
    */
   protected abstract GuideKey parseGuideWebResponseContent(GuideKey oldKey,
                                                            ImmutableMap<String,String> metaTagData);

   /**
    * Returns whether non-SSL references in the html should be fixed to use SSL.
    */
   protected boolean fixNonSSLReferencesInHtml() { return true; }

   /**
    * Set in onCreateView and nulled in onDestroyView; methods that load pages assume it exists.
    */
   private WebView m_webView;
   /**
    * HTML currently shown, or null while a load is pending or has failed; onSaveInstanceState
    * writes it to the page cache and onCreate reads it back.
    */
   private String m_webPageData;
   /**
    * Running download task, or null; non-null counts as work in isWorking and is cleared in
    * onPostExecute or cancelBackgroundActivity.
    */
   private WebViewTask m_webViewTask;
   private ObtainResourceUriTask m_obtainResourceUriTask;
   /**
    * True between GuideWebViewClient.onPageStarted and onPageFinished.
    */
   private boolean m_isPageLoading;
   /**
    * True while the pronunciation player is preparing; cleared when it is prepared or fails.
    */
   private boolean m_isPronunciationLoading;
   /**
    * Set in onDestroyView and reset in onViewCreated; asynchronous callbacks check it first
    * because m_webView is null while it is true.
    */
   private boolean m_closed;
   /**
    * Set on each page reload so the next pronunciation tap on an existing player switches it to
    * the new page's URL instead of replaying the old audio.
    */
   private boolean m_resetMediaPlayerUrl;
   /**
    * Created on the first pronunciation link and closed in cancelBackgroundActivity.
    */
   private StreamingMediaPlayer m_mediaPlayer;

   private boolean m_lastTouchWasLink = false;

   @Override
   protected final void finishParseGuideKeyForQuery(GuideKey newKey) {
      // The key is stored first because createUrl reads getGuideKey(); when createUrl returns null
      // nothing is loaded and the worksheet settings are left untouched.
      setGuideKey(newKey);

      URI url = createUrl(getGuideKey(), getResourceId());
      if (url != null) {
         reloadWebPageFromUrl(createDefaultNavigationArguments(), url);
         tryToUpdateWorksheetSettings();
      }
   }

   @SuppressWarnings("unchecked")
   @Override
   public IBibleReference getReferenceForNavigation() {
      // Returns a reference only when the key is a ReferenceGuideKey whose reference is an
      // IBibleReference; any other key, or no key, yields null.
      GuideKey guideKey = getGuideKey();
      if (guideKey instanceof ReferenceGuideKey) {
         final ReferenceGuideKey referenceGuideKey = (ReferenceGuideKey)guideKey;
         if (referenceGuideKey.getReference() instanceof IBibleReference) {
            return (IBibleReference)referenceGuideKey.getReference();
         }
      }
      return null;
   }

   @Override
   public void onGlobalWorkStarted(boolean latency) {
      // Global work from the parent shows the same indicator as panel work, and
      // onPanelWorkFinished keeps it visible while the parent is still working globally.
      onPanelWorkStarted(latency);
   }

   @Override
   public void onGlobalWorkFinished() {
      onPanelWorkFinished();
   }

   /** @exclude */
   protected WebViewGuidePanelFragment(GuideKeyManager keyManager) {
      super(keyManager);
   }

   @Override
   public void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);

      if (savedInstanceState != null) {
         // Retrieve the saved content from the cache because the system won't save or restore the web view.
         if (getGuideKey() != null && getResourceId() != null) {
            // The cache key must be built exactly as in reloadWebPageFromUrl and
            // onSaveInstanceState, with the color-scheme parameter added, or the lookup misses.
            URI key = createUrl(getGuideKey(), getResourceId());
            key = addColorSchemeParameter(key);

            m_webPageData = GuideWebPageCache.INSTANCE.getCache().getCachedItem(key.toString());
         }
      }
   }

   @Override
   public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
      super.onCreateView(inflater, container, savedInstanceState);

      View contentView = inflater.inflate(R.layout.guide, container, false);
      // Only stores the WebView here; its client and settings are applied later in onViewCreated
      // through setUpWebView.
      m_webView = (WebView) contentView.findViewById(R.id.guide_webview);

      return contentView;
   }

   @Override
   public void onViewCreated(View view,
                             Bundle savedInstanceState) {
      super.onViewCreated(view, savedInstanceState);
      Activity parentActivity = getActivity();
      // Keeps the soft keyboard hidden while this panel's window is shown.
      parentActivity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

      setUpWebView(m_webView);

      // Reopens callbacks that an earlier onDestroyView closed, since the fragment can outlive
      // several views.
      m_closed = false;
   }

   @Override
   public void onResume() {
      super.onResume();
      WebViewUtility.adjustDisplayScaleFactor(m_webView);
   }

   @Override
   public void onViewStateRestored(Bundle savedInstanceState) {
      // Read before the superclass call, so the decision reflects whether a request was pending on
      // entry; when one is pending, this method loads nothing.
      boolean loadPage = getPendingRequest() == null;

      super.onViewStateRestored(savedInstanceState);

      // Re-shows the indicator on the new view if a task or the parent was already working.
      if (isWorking() || getParent().isGloballyWorking()) {
         onPanelWorkStarted(false);
      }

      if (loadPage) {
         // View is now ready to load the page

         // Note: don't set m_webPageData here since we may need to restore when a navigation argument is applied!

         ReadingPanelNavigationArguments navigationArguments =
             new ReadingPanelNavigationArguments(getNextNavigationId(), NavigationSource.OTHER, PaneLinkOptions.DO_NOT_LINK, HistoryOptions.INCLUDE);

         // Restored HTML is shown directly and recorded in history as a success, a missing key
         // shows the empty state, and a key without HTML starts a fresh load through the cache or
         // the web service.
         if (m_webPageData != null) {
            // We restored the page. Reload it.
            Preconditions.checkNotNull(getGuideKey());
            m_webView.loadDataWithBaseURL(
                LogosBaseUri.getBaseUri().libraryServerSecure,
                m_webPageData,
                "text/html",
                "UTF-8",
                null);
            updateHistory(navigationArguments, true);
         }
         else if (getGuideKey() == null) {
            // We restored the panel but we have no key. Just show the chrome, "content missing".
            showEmptyStateScreen();
            // Don't touch history. There's nothing we can offer the user, and if we throw away
            // the history entry, we lose the title and (reloadable) key for the page.  Just leave
            // it there (at the new position), possibly affording the user a way to move forward, even
            // if we can't represent the current state "correctly".
         }
         else {
            // We're restoring a "null" web view, but we still have a key. Try to reload it.
            reloadWebPageFromUrl(navigationArguments, createUrl(getGuideKey(), getResourceId()));
         }
      }
   }

   @Override
   public void onSaveInstanceState(Bundle outState) {
      super.onSaveInstanceState(outState);

      // Nothing is written without a key, not even the resource id.
      if (getGuideKey() != null) {
         GuidePanelFragment.Companion companion = GuidePanelFragment.Companion;
         outState.putString(companion.getKEY_GUIDE_KEY(), getGuideKey().save().toString());

         if (getResourceId() != null) {
            outState.putString(companion.getKEY_RESOURCE_ID(), getResourceId());
         }

         if (m_webPageData != null) {
            // Save key html in the cache (web view is not saved/restored)
            URI url = createUrl(getGuideKey(), getResourceId());
            // Adds the scheme parameter just as reloadWebPageFromUrl does, so a later onCreate
            // with the same scheme finds this entry.
            url = addColorSchemeParameter(url);

            GuideWebPageCache.INSTANCE.getCache().saveToCache(url.toString(), m_webPageData, false);
         }
      }
   }

   @Override
   public void onDestroyView() {
      // Will be recreated when needed
      super.onDestroyView();

      // Set before dropping the WebView so late task and WebViewClient callbacks return early
      // instead of touching a null view.
      m_closed = true;
      m_webView = null;
   }

   @Override
   public void onDestroy() {
      super.onDestroy();

      // Tasks and the player stop only when the fragment itself is destroyed, not when only its
      // view is; in between, m_closed silences their callbacks.
      cancelBackgroundActivity();
   }

   /**
    * Each task or player is cancelled or closed and its field nulled, so a second call does
    * nothing; both task onPostExecute methods also check isCancelled before touching the view.
    */
   public void cancelBackgroundActivity() {
      if (m_webViewTask != null) {
         m_webViewTask.cancel(false);
         m_webViewTask = null;
      }

      if (m_obtainResourceUriTask != null) {
         m_obtainResourceUriTask.cancel(true);
         m_obtainResourceUriTask = null;
      }

      if (m_mediaPlayer != null) {
         StreamUtility.closeQuietly(m_mediaPlayer);
         m_mediaPlayer = null;
      }
   }

   public void reloadWebPageFromUrl(ReadingPanelNavigationArguments navigationArguments, URI url) {
      // Each navigation first forgets the shown HTML and marks the media player for a URL change,
      // so updateNavigationBox runs with no page data.
      m_resetMediaPlayerUrl = true;
      m_webPageData = null;

      updateNavigationBox();

      // The scheme parameter is part of the cache key, so one page in sepia and in low light is
      // cached twice; for SEPIA the URL gains colortheme=sepia.
      url = addColorSchemeParameter(url);

      // Pull the page from our in-memory web page cache when we can.
      m_webPageData = GuideWebPageCache.INSTANCE.getCache().getCachedItem(url.toString());
      // A cache hit starts no task, so the preference save in onPreExecute, the meta-tag parse and
      // the history update of WebViewTask do not run on this path.
      if (m_webPageData != null) {
         // Use the cached page.
         m_webView.loadDataWithBaseURL(
             LogosBaseUri.getBaseUri().libraryServerSecure,
             m_webPageData,
             "text/html",
             "UTF-8",
             null);
      }
      else {
         m_webView.loadUrl("about:blank"); // Hack to avoid seeing old page before the new page loads

         // Start the load ourselves within a task.
         startLoadingWebView(navigationArguments, url);
      }
   }

   @Override
   protected void reload(String resourceId, GuideKey validKey, PaneLinkOptions linkOptions,
                         ReadingPanelNavigationArguments navigationArguments) {
      // Returns early only when both the key and the resource id are missing; otherwise the URL is
      // built from the panel's current key and resource id.
      if (validKey == null && resourceId == null) {
         Log.w(TAG, "Not navigating getGuideKey()=" + getGuideKey() + ", getPendingRequest().getGuideKey=" +
             getPendingRequest().getGuideKey());
         return;
      }

      URI url = createUrl(getGuideKey(), getResourceId());
      if (url != null) {
         reloadWebPageFromUrl(navigationArguments, url);
      }
   }

   @Override
   protected View getMainView() {
      return m_webView;
   }

   private void updateLocationPreference() {
      // Without a key nothing is written; apply writes asynchronously, and a null resource id
      // removes that preference, since SharedPreferences treats putString with null as a removal.
      if (getGuideKey() != null) {
         SharedPreferences.Editor editor = getPreferences().edit();
         editor.putString(getGuideKeyManager().getGuideKeyPreferenceName(), getGuideKey().save().toString());
         editor.putString(getResourceIdPreferenceName(), getResourceId());

         editor.apply();
      }
   }

   private void startLoadingWebView(ReadingPanelNavigationArguments navigationArguments, URI url) {
      Log.d(TAG, "Starting process to load url: " + url);

      // The older task is cancelled without interruption, and the isCancelled check in its
      // onPostExecute discards its result, so only the newest task updates the page.
      if (m_webViewTask != null) {
         m_webViewTask.cancel(false);
      }

      m_webViewTask = OurAsyncTask.execute(new WebViewTask(navigationArguments), url);
   }

   private void onPanelWorkStarted(boolean latency) {
      // Indicator changes are skipped while views are not interactive; the latency flag is not
      // used here.
      if (getViewsInteractive()) {
         hideEmptyStateScreen();
         showWorkingIndicator();
      }
   }

   private void onPanelWorkFinished() {
      // Hides the indicator only when no task, page load or pronunciation load remains and the
      // parent is not working globally, so overlapping work keeps it visible until the last piece
      // ends.
      if (getViewsInteractive() && !isWorking() && !getParent().isGloballyWorking()) {
         hideWorkingIndicator();
      }
   }

   private boolean isWorking() {
      // True if any one of the four sources is active; each is cleared by its own callback or by
      // cancelBackgroundActivity.
      return (m_webViewTask != null ||
              m_obtainResourceUriTask != null ||
              m_isPageLoading ||
              m_isPronunciationLoading);
   }

   /**
    * Downloads a guide page off the main thread and applies it on the main thread; the result pair
    * carries the HTML, or null on failure, and the service's error code.
    */
   private final class WebViewTask extends
      OurAsyncTask<URI, Void, Pair<String, Integer>> {

      private final ReadingPanelNavigationArguments m_panelNavigationArguments;

      public WebViewTask(ReadingPanelNavigationArguments panelNavigationArguments) {
         m_panelNavigationArguments = panelNavigationArguments;
      }

      @Override
      protected void onPreExecute() {
         onPanelWorkStarted(true);
         // Persists the current key and resource id before the download, so the saved location
         // names the requested page even if loading fails.
         updateLocationPreference();
      }

      @Override
      protected Pair<String, Integer> doInBackground(URI... params) {
         GuideWebService webService = new GuideWebService();
         // Only params[0] is used, and the error code is read before the service is closed.
         String html = webService.getGuideHtml(params[0]);
         final int errorCode = webService.getErrorCode();
         webService.close();

         if (html != null) {
            // Remove ID of the pronunciation link that opens the system-browser.
            html = html.replaceAll("id=\"pronunciationLink\"", "");

            // Rewriting happens in the background so the main thread receives finished HTML;
            // subclasses can turn off the https rewrite.
            if (fixNonSSLReferencesInHtml())
               html = ensureAllUrlReferencesAreSecure(html);
         }

         return Pair.create(html, errorCode);
      }

      @Override
      protected void onPostExecute(Pair<String, Integer> result) {
         // A closed view or cancelled task leaves every field as it is; the task field is then
         // cleared by cancelBackgroundActivity or replaced by the next startLoadingWebView.
         if (m_closed || isCancelled()) {
            return;
         }

         m_webViewTask = null;

         onPanelWorkFinished();

         if (result.first != null) {
            // Show the work
            m_webView.loadDataWithBaseURL(
                LogosBaseUri.getBaseUri().libraryServerSecure,
                result.first,
                "text/html",
                "UTF-8",
                null);

            // Save key html so that we can re-cache when the app is killed.
            m_webPageData = result.first;

            // If we need to update the guide key then do it now, even if we have a pending navigation,
            // to keep the key (and history) in sync with what's on the page on screen right now.
            StringReader reader = new StringReader(result.first);

            // The meta tags are parsed from the same HTML string; a null key means no usable tags,
            // and then the key, preferences and history stay unchanged.
            GuideKey newGuideKey = extractGuideKey(getGuideKey(), reader);
            if (newGuideKey != null) {
               setGuideKey(newGuideKey);
               updateNavigationBox();
               updateLocationPreference();
               updateHistory(m_panelNavigationArguments, true);

               String referenceText = null;
               // Only reference keys pass reference text on; any other key reports a location
               // whose three values are all null.
               if (getGuideKey() instanceof ReferenceGuideKey) {
                  referenceText = ((ReferenceGuideKey)getGuideKey()).getReference().saveToString();
               }

               @SuppressWarnings("unchecked")
               ReadingPaneLocation location = new ReadingPaneLocation(null, null, referenceText);

               getParent().onPanelLocationChanged(m_panelNavigationArguments, location);
            }
         }
         else {
            // A non-zero code is passed to Toast as a string resource id; zero shows nothing, and
            // either way history is updated as a failure.
            if (result.second != 0) {
               // Show the error.
               Toast.makeText(getActivity(), result.second.intValue(), Toast.LENGTH_SHORT).show();
            }

            updateHistory(m_panelNavigationArguments, false);
         }
      }
   }

   private final class ObtainResourceUriTask extends
      OurAsyncTask<Void, Void, Uri> {

      private final String m_originalUrl;

      public ObtainResourceUriTask(String url) {
         m_originalUrl = url;
      }

      @Override
      protected void onPreExecute() {
         onPanelWorkStarted(true);
      }

      @Override
      protected Uri doInBackground(Void... params) {
         return LibraryApiUtility.parseUrl(m_originalUrl, getWorkState());
      }

      @Override
      protected void onPostExecute(Uri uri) {
         if (m_closed || isCancelled()) {
            return;
         }

         // A null Uri is still handed to dispatchUri after logging; when dispatch returns false
         // the user sees a toast.
         if (uri == null) {
            Log.e(TAG, "Unable to parse URL: " + m_originalUrl);
         }

         m_obtainResourceUriTask = null;
         onPanelWorkFinished();

         if (!ReadingPaneUtility.dispatchUri(WebViewGuidePanelFragment.this, uri)) {
            Toast.makeText(getActivity(),
                           R.string.unable_to_navigate_to_requested_resource,
                           Toast.LENGTH_SHORT).show();
         }
      }
   }

   @SuppressLint("SetJavaScriptEnabled")
   private void setUpWebView(WebView webView) {
      webView.setWebViewClient(new GuideWebViewClient());

      WebSettings settings = webView.getSettings();
      settings.setJavaScriptEnabled(true);

      String userAgent = HttpUtility.getUserAgent();
      webView.getSettings().setUserAgentString(userAgent);

      settings.setAllowFileAccess(true);

      // Only LOW_LIGHT and SEPIA change the background, to black and to rgb(255, 250, 239); any
      // other scheme keeps the WebView default.
      ColorScheme colorScheme = m_settingsModel.getColorScheme();
      if (colorScheme == ColorScheme.LOW_LIGHT) {
         webView.setBackgroundColor(Color.BLACK);
      }
      else if (colorScheme == ColorScheme.SEPIA) {
         webView.setBackgroundColor(Color.rgb(0xff, 0xfa, 0xef));
      }

      WebViewUtility.adjustDisplayScaleFactor(webView);
   }

   private void processReaderUrl(String urlText) {
      // Only the newest link is resolved; an earlier task is cancelled and its onPostExecute
      // returns on isCancelled.
      if (m_obtainResourceUriTask != null) {
         m_obtainResourceUriTask.cancel(false);
      }
      m_obtainResourceUriTask = OurAsyncTask.execute(new ObtainResourceUriTask(urlText));
   }

   /**
    * Parses HTML guide web response header to create or update the guide key.
    * @param oldGuideKey The current guide key, which may be updated based on the HTML header.  May be null if this is the first time.
    * @param mainContentReader A reader for the content of the HTML document.
    * @return Guide key or null if not defined.
    */
   private GuideKey extractGuideKey(GuideKey oldGuideKey, Reader mainContentReader) {
      // LinkedHashMap keeps meta tags in page order; a repeated name keeps its first position but
      // takes the last content.
      Map<String, String> keyValueBuilder = new LinkedHashMap<>();

      try {
         XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
         XmlPullParser parser = factory.newPullParser();
         parser.setInput(mainContentReader);
         // The document must open with html and then head; anything else throws, is logged, and
         // leaves the map empty.
         parser.nextTag();
         parser.require(XmlPullParser.START_TAG, null, "html");
         parser.nextTag();
         parser.require(XmlPullParser.START_TAG, null, "head");
         parser.next();

         // Steps through every event until the closing head tag, collecting meta tags that carry
         // both name and content, so the example tag yields Reference mapped to Acts I.3-4.
         while (parser.getEventType() != XmlPullParser.END_TAG || !"head".equals(parser.getName())) {
            if (parser.getEventType() == XmlPullParser.START_TAG &&
                "meta".equals(parser.getName())) {
               // Read the meta tag info
               // <meta name="Reference" content="Acts I.3-4">
               String name = null;
               String content = null;
               for (int i = 0; i < parser.getAttributeCount(); ++i) {
                  if ("name".equals(parser.getAttributeName(i))) {
                     name = parser.getAttributeValue(i);
                  }
                  else if ("content".equals(parser.getAttributeName(i))) {
                     content = parser.getAttributeValue(i);
                  }
               }

               if (name != null && content != null) {
                  keyValueBuilder.put(name, content);
               }
            }

            parser.next();
         }
      }
      catch (XmlPullParserException | IOException ex) {
         // Pairs read before the error are kept and still used below.
         Log.e(TAG, "Error parsing guide key from response", ex);
      }

      ImmutableMap<String,String> values = ImmutableMap.copyOf(keyValueBuilder);

      // With no pairs the subclass parser is not called and the result is null.
      if (values.size() > 0) {
         return parseGuideWebResponseContent(oldGuideKey, values);
      }

      return null;
   }

   private URI addColorSchemeParameter(URI url) {
      // Only SEPIA and LOW_LIGHT add the colortheme parameter; other schemes return the URL
      // unchanged.
      ColorScheme colorScheme = m_settingsModel.getColorScheme();
      if (colorScheme == ColorScheme.SEPIA) {
         url = UriUtility.addQueryParameter(url, "colortheme", "sepia");
      }
      else if (colorScheme == ColorScheme.LOW_LIGHT) {
         url = UriUtility.addQueryParameter(url, "colortheme", "lowlight");
      }

      return url;
   }

   private final class GuideWebViewClient extends WebViewClient {
      @Override
      public void onPageStarted(WebView view, String url, Bitmap favicon) {
         // Events after onDestroyView are ignored, so the flags and the indicator keep their last
         // values.
         if (m_closed)
            return;

         m_isPageLoading = true;
         onPanelWorkStarted(true);
      }

      @Override
      public void onPageFinished(WebView view, String url) {
         if (m_closed)
            return;

         m_isPageLoading = false;
         onPanelWorkFinished();
         // The scale factor is reapplied after every finished page, as well as on resume and
         // during setup.
         WebViewUtility.adjustDisplayScaleFactor(m_webView);
      }

      @Override
      public void onReceivedError(final WebView view,
                                  final WebResourceRequest request,
                                  final WebResourceError error) {
         super.onReceivedError(view, request, error);

         // Errors are only logged; the panel shows no message for them.
         Log.i(TAG, "error code:" + error.getErrorCode());
      }

      @Override
      public boolean shouldOverrideKeyEvent(WebView view, KeyEvent event) {
         return super.shouldOverrideKeyEvent(view, event);
      }

      @Override
      public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
         String url = request.getUrl().toString();

         boolean processedUrl = true;
         if (m_closed) {
            // Don't attempt to create a new view.
         }
         else if (url.startsWith("reader://")) {
            processReaderUrl(url);
         }
         else if (url.contains("GetPronunciation")) {
            if (!NetworkConnectivityUtility.isConnected(getContext())) {
               Toast.makeText(getContext(),
                              R.string.generic_no_internet_connection,
                              Toast.LENGTH_SHORT).show();
            }
            else if (m_mediaPlayer != null) {
               // After a reload the existing player is pointed at the new page's URL once; later
               // taps on the same page replay it with startPlayer.
               if (m_resetMediaPlayerUrl) {
                  Log.d(TAG, "Pronunciation calling changeUrl");
                  m_mediaPlayer.changeUrl(url);
                  m_resetMediaPlayerUrl = false;
               }
               else {
                  Log.d(TAG, "Pronunciation calling startPlayer");
                  m_mediaPlayer.startPlayer();
               }
            }
            else {
               Log.d(TAG, "Pronunciation creating new media player");
               // The listener drives m_isPronunciationLoading so preparation shows the working
               // indicator; each callback is skipped once the view is closed.
               m_mediaPlayer = new StreamingMediaPlayer(url, new StreamingMediaPlayer.StreamingMediaPlayerListener() {
                  @Override
                  public void onPreparing() {
                     if (!m_closed) {
                        m_isPronunciationLoading = true;
                        onPanelWorkStarted(true);
                     }
                  }

                  @Override
                  public void onPrepared() {
                     if (!m_closed) {
                        m_isPronunciationLoading = false;
                        onPanelWorkFinished();
                     }
                  }

                  @Override
                  public void onFailure() {
                     if (!m_closed) {
                        Toast.makeText(getContext(), R.string.connection_timed_out, Toast.LENGTH_SHORT).show();
                        m_isPronunciationLoading = false;
                        onPanelWorkFinished();
                     }
                  }
               });
            }
         }
         else if (url.startsWith("logos4:")) {
            // A null dictionary means the command could not be converted, and a failure toast is
            // shown; otherwise the parent receives a pending request for the panel kind and
            // arguments.
            ParametersDictionary paramDict = Logos4AppCommandUtility.guideAppCommandToFavoritesDictonary(url);
            if (paramDict != null) {
               Pair<ReadingPanelKind, GuidePanelArguments> pair =
                   GuidePanelArguments.createFromLogos4FavoritesItemDictionary(paramDict);
               getParent().makePendingRequest(new ReadingFeatureArguments(pair.first, pair.second));
            }
            else {
               Toast.makeText(
                   getActivity(),
                   R.string.navigation_failed,
                   Toast.LENGTH_SHORT).show();
            }
         }
         else {
            processedUrl = false;
         }

         if (processedUrl) {
            // Recorded for every link this client handles itself.
            m_lastTouchWasLink = true;
         }
         return processedUrl;
      }
   }

   private String ensureAllUrlReferencesAreSecure(String html) {
      return html.replace("http://", "https://");
   }
}
