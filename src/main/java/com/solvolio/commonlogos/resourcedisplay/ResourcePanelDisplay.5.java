package com.solvolio.commonlogos.resourcedisplay;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.net.Uri;
import android.util.Log;

import com.google.common.base.Objects;
import com.google.common.collect.Lists;
import com.solvolio.architecture.CloseableLock;
import com.solvolio.architecture.SinaiLock;
import com.solvolio.commonlogos.EnumAsyncWorkUnit;
import com.solvolio.commonlogos.FeatureLocation;
import com.solvolio.commonlogos.ISharedProductConfiguration;
import com.solvolio.commonlogos.IViewMediaManager;
import com.solvolio.commonlogos.LogosServices;
import com.solvolio.commonlogos.LogosUriUtility;
import com.solvolio.commonlogos.OpenLocation;
import com.solvolio.commonlogos.audio.IAudioController;
import com.solvolio.commonlogos.audio.IReadAlongResourceManager;
import com.solvolio.commonlogos.audio.SingleTrackAudioDataSource;
import com.solvolio.commonlogos.audio.SingleTrackAudioRequest;
import com.solvolio.commonlogos.communitynotes.CommunityNoteEmbeddedResourceDisplayUri;
import com.solvolio.commonlogos.documents.IPopupNote;
import com.solvolio.commonlogos.notes.NoteEmbeddedResourceDisplayUri;
import com.solvolio.datatypes.IDataTypeReference;
import com.solvolio.digitallibrary.ILibraryCatalog;
import com.solvolio.digitallibrary.Milestone;
import com.solvolio.digitallibrary.ReadingPlanEmbeddedResourceDisplayUri;
import com.solvolio.digitallibrary.Resource;
import com.solvolio.digitallibrary.ResourceDisplay;
import com.solvolio.digitallibrary.ResourceDisplayLinkType;
import com.solvolio.digitallibrary.ResourceFieldSet;
import com.solvolio.digitallibrary.ResourcePosition;
import com.solvolio.digitallibrary.ResourcePositionLoadException;
import com.solvolio.digitallibrary.ResourceTextRange;
import com.solvolio.digitallibrary.SharedResourceDisplayTrackerUtility;
import com.solvolio.utility.FileUtility;
import com.solvolio.utility.LogosUri;
import com.solvolio.utility.StringUtility;
import com.solvolio.utility.WorkState;
import com.solvolio.utility.android.ApplicationUtility;
import com.solvolio.utility.android.IntentUtility;
import com.solvolio.utility.android.OurAsyncTask;

import java.io.Closeable;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class ResourcePanelDisplay implements Closeable {

    /**
     * The lazy ".*?" before the group lets repeated find() calls return each bracketed tag in
     * order, for example "[autostart]" and then "[caption X]", instead of one span from the first
     * "[" to the last "]".
     */
    private static final Pattern MCIWINDOW_PATTERN = Pattern.compile(".*?(\\[.*?\\])", Pattern.CASE_INSENSITIVE | Pattern.DOTALL);
    /**
     * Only a command that is exactly GoToURL("...") matches. The greedy group keeps any inner
     * quotes, because only the final quote before ")" closes it.
     */
    private static final Pattern GO_TO_URL_PATTERN = Pattern.compile("^(?:GoToURL\\(\\\")(.*)(?:\\\"\\))$");

    private final Context m_applicationContext;
    private boolean m_ignoreAudioMarks = false;
    //indicates if this instance has been closed/will be closed soon,
    //and so refrain from further drawing/async work requests
    private boolean m_closing = false;
    //refers to this instance being actually closed--implying no more outstanding async work
    private boolean m_closed = false;
    //indicates the renderer is no longer null
    private boolean m_hasRenderer = false;
    //indicates the render has been initialized
    private boolean m_initializedRenderer = false;
    private ResourcePositionData m_positionData;
    private IndexedLengthScrollProvider m_scrollProvider;
    private final Resource m_resource;
    private VerseMapDataLoadTask m_verseMapDataAsyncLoader;
    private final IResourcePanelDisplayParent m_panelParent;
    private final IResourcePanelDisplayFragment m_panelFragment;
    private final ISharedProductConfiguration m_productConfiguration;
    private boolean m_failedDisplay = false;
    private ResourceDisplay m_resourceDisplay;
    private List<Milestone> m_visibleMilestones;
    private boolean m_contentWorking;
    private IReadAlongResourceManager m_readAlongResourceManager;
    private IAudioController m_audioController;
    private boolean m_finishedInitializingResourceDisplay;
    private final WorkState m_closedWorkState;

    enum ReadAsyncWorkKind {
        Draw, Initialize, Navigate, Hit, Update, UpdatePosition, Reload, UpdateMargins, UpdateSelection, UpdateSelectionActionMenu, ObtainContent
    }

    private void handleEmbeddedResourceDisplayUri(EmbeddedResourceDisplayUri uri, Rect boundingRect) {
        if (uri instanceof CommunityNoteEmbeddedResourceDisplayUri) {
            CommunityNoteEmbeddedResourceDisplayUri commUri = (CommunityNoteEmbeddedResourceDisplayUri) uri;
            // A reference takes precedence over an offset. A URI with neither shows nothing.
            if (commUri.getReference() != null) {
                List<IDataTypeReference> refs = Milestone.toCommunityNotesReferences(m_visibleMilestones);

                IDataTypeReference loadedReference = LogosServices.getDataTypeManager(ApplicationUtility.getApplicationContext()).tryLoadReference(commUri.getReference());
                Log.i("ResourcePanelDisplay", "Showing community note info for reference " + loadedReference);
                ReferenceCommunityNotesRequest request = new ReferenceCommunityNotesRequest(m_resource, refs, loadedReference);
                m_panelParent.showCommunityNotesSidePanel(request);
            } else if (commUri.getOffset() != null) {
                int offset = commUri.getOffset();
                Log.i("ResourcePanelDisplay", "Showing community note info for note at offset " + offset);
                ResourceOffsetCommunityNotesRequest request = new ResourceOffsetCommunityNotesRequest(m_resource, offset);
                m_panelParent.showCommunityNotesSidePanel(request);
            }
        } else if (uri instanceof NoteEmbeddedResourceDisplayUri) {
            NoteEmbeddedResourceDisplayUri noteUri = (NoteEmbeddedResourceDisplayUri) uri;
            IPopupNote note = LogosServices.getNotesToolManager().getPopupNote(noteUri.getNoteId());
            Log.i("ResourcePanelDisplay", "Showing popup preview for note id " + noteUri.getNoteId());
            showPopupNote(note, boundingRect);
        } else if (uri instanceof ReadingPlanEmbeddedResourceDisplayUri) {
            ReadingPlanEmbeddedResourceDisplayUri readingPlanUri = (ReadingPlanEmbeddedResourceDisplayUri) uri;
            Log.i("ResourcePanelDisplay", "Marking reading plan session as read " + readingPlanUri.getSessionIndex());
            LogosServices.getReadingPlanManager(ApplicationUtility.getApplicationContext()).markReadingPlan(readingPlanUri.getDocumentId(), readingPlanUri.getSessionIndex());
        } else if (uri instanceof ResourceLocationEmbeddedResourceDisplayUri) {
            ResourceLocationEmbeddedResourceDisplayUri locationUri = (ResourceLocationEmbeddedResourceDisplayUri) uri;
            Uri newUri = LogosUriUtility.createBestLogosUri(locationUri.getResourceId(), locationUri.getPosition(), locationUri.getReference());

            // When no Logos URI can be built from the location, the click is ignored.
            if (newUri != null) {
                Log.i("ResourcePanelDisplay", "Navigating to logos res uri " + newUri);

                ReadingFeatureArguments request = new ReadingFeatureArguments(newUri);
                m_panelParent.makePendingRequest(request);
            }
        }
    }

    private boolean onCommandLinkClicked(String resourceId, String befehl, String clickedPosition) {
        boolean result = false;

        Matcher m = GO_TO_URL_PATTERN.matcher(befehl);
        if (m.matches()) {
            String url = m.group(1);
            Log.d("ResourcePanelDisplay", "Command link clicked: " + url);

            Uri goToUrl = Uri.parse(url);
            // logos4 URIs go to the reading fragment, and ref.ly links are converted into Logos
            // URIs first.
            if (goToUrl != null && "logos4".equals(goToUrl.getScheme())) {
                result = getReadingFragment().handleLogos4Uri(goToUrl);
            } else if (goToUrl != null && "ref.ly".equalsIgnoreCase(goToUrl.getHost())) {
                goToUrl = LogosUriUtility.createLogosUriFromReflyUri(goToUrl);
                result = onLogosLinkClicked(resourceId, new LogosUri(goToUrl), clickedPosition);
            }
            // A URL that none of the handlers accepted is still handled by opening it in the
            // browser, so a matched GoToURL command always returns true.
            if (!result) {
                IntentUtility.openUrlInBrowser(m_panelFragment.getActivity(), url);
                result = true;
            }
        }

        //Try to see if it's media embedded in a resource document
        if (!result && befehl.contains("MCIWindow")) {
            String caption = "";
            boolean playAutomatically = false;

            List<String> tags = Lists.newArrayList();
            Matcher staticMatcher = MCIWINDOW_PATTERN.matcher(befehl);
            while (staticMatcher.find()) {
                tags.add(staticMatcher.group(1));
            }

            String mediaUrl = null;
            for (String tag : tags) {
                if (tag.equals("[autostart]")) {
                    playAutomatically = true;
                } else if (tag.startsWith("[caption ")) {
                    // Strips the nine-character "[caption " prefix and the closing bracket, so
                    // "[caption Map of Canaan]" yields "Map of Canaan".
                    caption = tag.substring(9, tag.length() - 1);
                } else if (tag.startsWith("[%")) {
                    // Strips the two-character "[%" prefix and the closing bracket, so
                    // "[%clip.mp3]" yields "clip.mp3".
                    mediaUrl = tag.substring(2, tag.length() - 1);
                }
            }

            // Only tags whose URL starts with "http" are played or shown; any other value, or no
            // "[%" tag at all, is just logged.
            if (mediaUrl != null && mediaUrl.startsWith("http")) {
                // The audio-extension check decides between the audio controller and the media
                // viewer.
                if (FileUtility.hasAudioExtension(mediaUrl)) {
                    SingleTrackAudioDataSource source = new SingleTrackAudioDataSource(mediaUrl, caption, m_resource.getResourceId());
                    SingleTrackAudioRequest audioRequest = new SingleTrackAudioRequest(playAutomatically, false);
                    m_audioController.requestNavigation(source, audioRequest);
                } else {
                    IViewMediaManager viewMediaManager = LogosServices.getViewMediaManager(ApplicationUtility.getApplicationContext());
                    if (viewMediaManager != null) {
                        viewMediaManager.startViewMediaActivity(m_panelFragment.getActivity(), m_resource.getResourceId(), new LogosUri(
                                mediaUrl), null, null, null, null, m_resource.getDrmRestrictions(null));
                    }
                }
            } else {
                Log.i("ResourcePanelDisplay", "Not playing back media embedded in a resource yet. caption: " + caption + " url:" + mediaUrl);
            }
        }

        // GoToToday is the last fallback and is checked only if no earlier branch handled the
        // command.
        if (!result && befehl.contains("GoToToday")) {
            goToToday();
            result = true;
        }

        return result;
    }

    private boolean onLogosLinkClicked(String m_resourceId, LogosUri uri, String clickedPosition) {
        Log.d("ResourcePanelDisplay", "Logos link clicked: " + uri.toString() + ", " + uri.getScheme() + ", " + uri.getSegment());

        if ("Places".equals(uri.getSegment())) {
            Activity activity = m_panelParent.getActivity();
            if (activity != null) {
                LogosServices.getViewMediaManager(ApplicationUtility.getApplicationContext()).startViewMediaActivity(
                        activity, m_resourceId, uri, null, null, clickedPosition, null, m_resource.getDrmRestrictions(null));
            }
        } else if ("Topic Guide".equals(uri.getParameters().get("t"))) {
            if (m_productConfiguration.getGuides().contains(ISharedProductConfiguration.ProductConfigurationGuide.TOPIC_GUIDE)) {
                getReadingFragment().handleLogos4Uri(uri.getUri());
            }
        } else if ("atlas".equalsIgnoreCase(uri.getEncodedSegment())) {
            List<Map.Entry<String, String>> parameters = new ArrayList<Map.Entry<String, String>>(uri.getParameters().entrySet());
            String mapId = null;
            String mapStyle = null;
            for (Map.Entry<String, String> entry : parameters) {
                if ("mapid".equalsIgnoreCase(entry.getKey())) {
                    mapId = entry.getValue();
                } else if ("mapstylekind".equalsIgnoreCase(entry.getKey())) {
                    String value = entry.getValue();
                    // The comparison is case-sensitive, and only "fl" or "flat" select the flat
                    // style.
                    if (value.equals("fl") || value.equals("flat")) {
                        mapStyle = "flat";
                    }
                }
            }
            // Any other style value, or none at all, falls back to terrain.
            if (mapStyle == null) {
                mapStyle = "terrain";
            }
            // Without a mapid parameter nothing is opened.
            if (mapId != null) {
                String baseUrl = LogosServices.getProductConfiguration(ApplicationUtility.getApplicationContext()).getWebAppUrl();
                String atlasUrl = baseUrl + "/tools/atlas/" + mapId + "?layout-reading&style=" + mapStyle;
                IntentUtility.openUrlInBrowser(m_panelFragment.getActivity(), atlasUrl);
            }
        }

        // This always returns true, even when no branch matched, so a ref.ly link passed here
        // never reaches the browser fallback in onCommandLinkClicked.
        return true;
    }

    private void onJumpLinkClicked(String resourceId, String data, ResourceDisplayLinkType linkType) {
        Log.i("ResourcePanelDisplay", "Clicked jump link for resourceId=" + resourceId + ", data=" + data + ", linkType=" + linkType);
        ResourcePanelNavigationRequest nextRequest = getRequest(resourceId, data, linkType);

        // Simply pass the request to be handled by the panel parent.
        m_panelParent.handleResourceNavigationRequest(nextRequest);
    }

    private ResourcePanelNavigationRequest getRequest(String resourceId, String data, ResourceDisplayLinkType linkType) {
        ILibraryCatalog catalog = LogosServices.getLibraryCatalog();
        String normalizedResourceId = catalog.normalizeResourceId(resourceId);
        ResourcePanelNavigationRequest result = new ResourcePanelNavigationRequest();
        // An empty or null normalized id is treated as a link back into the current resource,
        // which is cloned rather than reopened.
        if (StringUtility.isNullOrEmpty(normalizedResourceId) || Objects.equal(normalizedResourceId, m_resource.getResourceId())) {
            // Navigate to the same resource.
            result.resource = m_resource.cloneResource();
        } else {
            Resource resource = LogosServices.getOpenResourceHelper().openResource(normalizedResourceId);
            if (resource == null) {
                // The resource is not installed.
                if (LogosServices.getInAppPurchasingManager(m_applicationContext).allowInAppPurchasing()
                        && catalog.getResourceInfo(normalizedResourceId, ResourceFieldSet.RESOURCE_ID) == null) {
                    // The resource is not in the catalog.
                    result.storeResourceId = normalizedResourceId;
                }
            } else {
                result.resource = resource;
            }
        }
        // The jump data is applied only when a resource was resolved. For an uninstalled resource,
        // the data is dropped.
        if (result.resource != null) {
            if (linkType == ResourceDisplayLinkType.RESOURCE_JUMP_REFERENCE) {
                if (data.startsWith("topic+topics")) {
                    // Skips "topic+topics" and one separator character, so "topic+topics:Grace"
                    // gives the headword "Grace". The data must be longer than 12 characters, or
                    // substring throws.
                    result.headword = data.substring("topic+topics".length() + 1);
                } else {
                    result.reference = LogosServices.getDataTypeManager(ApplicationUtility.getApplicationContext()).tryLoadReference(data);
                }
            } else if (linkType == ResourceDisplayLinkType.RESOURCE_JUMP_POSITION) {
                result.savedPosition = data;
            } else if (linkType == ResourceDisplayLinkType.RESOURCE_JUMP_OFFSET) {
                try {
                    result.resourceOffset = Integer.parseInt(data);
                } catch (NumberFormatException e) {
                    // A non-numeric offset navigates to offset 0 instead of failing.
                    result.resourceOffset = 0;
                }
            } else {
                result.articleId = data;
            }
        }
        // Sidebar and table links, and every link from a popup display, open modally, even when no
        // resource was resolved.
        if (linkType == ResourceDisplayLinkType.SIDEBAR || linkType == ResourceDisplayLinkType.TABLE || m_panelParent.isPopupDisplay()) {
            result.openLocation = OpenLocation.MODAL;
        }
        return result;
    }

    private final class VerseMapDataLoadTask extends OurAsyncTask<Void, Void, Void> {

        public VerseMapDataLoadTask() {
        }

        @Override
        protected Void doInBackground(Void... params) {
            // The verse map is loaded only for resources with Bible milestones. The relative
            // position index is always loaded.
            if (getHasBibleMilestones()) {
                m_verseMapData = m_resource.loadVerseMap(WorkState.NONE);
            }
            m_relativePositionIndex = m_resource.loadRelativePositionIndex(WorkState.NONE);
            return null;
        }
    }

    private void startDrawing() {
        startDrawing(true);
    }

    public void startDrawing(boolean showWorkingIndicator) {
        // This only logs; a new draw is still queued while other work is running.
        if (m_contentWorking) {
            Log.d("ResourcePanelDisplay", "startDrawing while we're already working");
        }
        // If we're closing, we don't want to start anything new.
        if (m_closing) {
            Log.w("ResourcePanelDisplay", "startDrawing not drawing because closing");
        }
        // If we've already failed, there's no point in continuing.
        else if (m_failedDisplay) {
            Log.w("ResourcePanelDisplay", "startDrawing not drawing because failed display");
        } else {
            Log.i("ResourcePanelDisplay", "startDrawing requested");
            // Any selection is cleared before each draw, because the drawn content may move under
            // it.
            clearSelection();
            EnumAsyncWorkUnit<ResourcePositionData, ResourcePanelDisplay.ReadAsyncWorkKind> task = new EnumAsyncWorkUnit<ResourcePositionData, ReadAsyncWorkKind>(ReadAsyncWorkKind.Draw) {
                @Override
                protected void onPreExecute() {
                    Log.d("ResourcePanelDisplay", "performing startDrawing");
                    setWorking(true, showWorkingIndicator, true);

                    // The renderer is attached lazily, once, on the thread that runs onPreExecute.
                    // It is attached only after one exists and before the background draw uses it.
                    if (!m_initializedRenderer && m_hasRenderer) {
                        Log.i("ResourcePanelDisplay", "The resource view size changed and we don't have an initialized renderer, so setting it");
                        m_resourceDisplay.setRenderer(getActiveRenderer());
                        m_initializedRenderer = true;
                    }
                }

                @Override
                protected ResourcePositionData doInBackground() {
                    ResourcePositionData positionData = null;
                    // Holding the per-resource lock serializes this draw with other locked work on
                    // the same resource id.
                    try (CloseableLock lock = SinaiLock.INSTANCE.lock(m_resource.getResourceId())) {
                        long before = System.currentTimeMillis();
                        Log.d("ResourcePanelDisplay", ResourcePanelDisplay.this.hashCode() + " (LRD=" + (m_resourceDisplay == null ? null : m_resourceDisplay.hashCode())
                                + ", closed=" + m_closed + ") Calling m_resourceDisplay.draw");
                        // m_resourceDisplay is read again under the lock, because it may become
                        // null while the task is queued.
                        if (m_resourceDisplay != null) {
                            m_resourceDisplay.draw(getWorkState(), m_closedWorkState);
                            ResourcePosition position = m_resourceDisplay.getPosition();
                            ResourceTextRange visibleRange = m_resourceDisplay.getVisibleRange();
                            try {
                                // With no visible range, the scroll window is reported as offset 0
                                // and length 0.
                                int indexedOffset = visibleRange == null ? 0 : visibleRange.getIndexedOffset();
                                int indexedLength = visibleRange == null ? 0 : visibleRange.getIndexedLength();
                                // A null position leaves positionData null, so m_positionData is
                                // cleared and the scroll view is not updated.
                                if (position != null) {
                                    positionData = new ResourcePositionData(
                                            position, position.saveToString(), position.getArticleName(), indexedOffset, indexedLength);
                                }
                            } catch (ResourcePositionLoadException e) {
                                Log.w("ResourcePanelDisplay", e);
                            }
                        }
                        Log.d("ResourcePanelDisplay", ResourcePanelDisplay.this.hashCode() + " (LRD=" + (m_resourceDisplay == null ? null : m_resourceDisplay.hashCode())
                                + ", closed=" + m_closed + ") Draw took " + (System.currentTimeMillis() - before) + "ms");
                    }
                    return positionData;
                }

                @Override
                protected void onPostExecute(ResourcePositionData result) {
                    // Results that arrive after close, or after the display was cleared, are
                    // dropped without touching the UI state.
                    if (!m_closed && m_resourceDisplay != null) {
                        setWorking(false);
                        m_positionData = result;
                        m_visibleMilestones = m_resourceDisplay.getVisibleMilestones();
                        if (m_scrollProvider != null && m_positionData != null) {
                            m_scrollProvider.setViewWindow(m_positionData.m_indexedOffset, m_positionData.m_indexedLength);
                        }
                        uploadLastPositionSoon();
                        updateHeader();
                        checkIfInlineStartOrEndOffScreen();
                        relayPositionInFilter();
                        SharedResourceDisplayTrackerUtility.startupCompleted(m_resourceDisplay.getClass().getSimpleName());
                    }
                }
            };
            run(task);
        }
    }

    private void startUpdatingMargins() {
        // Margin updates are ignored until the resource display has finished initializing. No draw
        // is queued in that case either.
        if (!m_finishedInitializingResourceDisplay) {
            return;
        }

        EnumAsyncWorkUnit<Void, ResourcePanelDisplay.ReadAsyncWorkKind> task = new EnumAsyncWorkUnit<Void, ReadAsyncWorkKind>(
            ReadAsyncWorkKind.UpdateMargins) {
            @Override
            protected void onPreExecute() {
                setWorking(true);
            }

            @Override
            protected Void doInBackground() {
                try (CloseableLock lock = SinaiLock.INSTANCE.lock(m_resource.getResourceId())) {
                    if (m_resourceDisplay != null) {
                        m_resourceDisplay.updateMargins();
                    }
                    return null;
                }
            }

            @Override
            protected void onPostExecute(Void result) {
                if (m_closed) {
                    return;
                }
                setWorking(false);
            }
        };
        run(task);

        // A redraw is queued after the margin update so that the new margins become visible.
        startDrawing();
    }

    private void startVerseMapRelativePositionLoadData() {
        // The loader starts at most once per instance. Later calls reuse the existing task even
        // after it has finished.
        if (m_verseMapDataAsyncLoader == null) {
            m_verseMapDataAsyncLoader = OurAsyncTask.execute(new VerseMapDataLoadTask());
        }
    }

    private void startNavigating(final ResourceNavigationRequest navigationRequest, final List<FeatureLocation> trail) {
        // While this display is connected to audio, the following audio marks are ignored, so they
        // do not pull the view back from the requested navigation.
        if (m_readAlongResourceManager.isConnectedToAudio(m_audioMarkListener)) {
            m_ignoreAudioMarks = true;
        }

        doStartNavigating(navigationRequest, trail);
    }
}
