/*
 * Drives the Community Notes Pane: one web view model loads the notes page, and each location
 * change is then pushed into that page as a JavaScript call. Callers set a location in one of two
 * ways: a resource with a list of references, stepped through with the next and previous buttons,
 * or a resource with a raw offset. attachFragment binds the pane's views and restores a saved
 * location, detachFragment unbinds them, and close ends the model; after close, setLocation,
 * attachFragment, detachFragment and close throw. Work that needs the page, such as loading a note
 * or opening the editor, waits on m_webViewLoaded and is replayed from onWebViewLoaded once a page
 * finishes without error.
 */
package com.solvolio.commonlogos.communitynotes;

import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.common.collect.Lists;
import com.solvolio.commonlogos.ApplicationActivity;
import com.solvolio.commonlogos.CommonUrlUtility;
import com.solvolio.commonlogos.LansavioLinkDto;
import com.solvolio.commonlogos.LogosBaseUri;
import com.solvolio.commonlogos.LogosServices;
import com.solvolio.commonlogos.R;
import com.solvolio.datatypes.DataTypeUtility;
import com.solvolio.datatypes.IBibleReference;
import com.solvolio.datatypes.IDataTypeReference;
import com.solvolio.digitallibrary.Resource;
import com.solvolio.utility.android.ApplicationUtility;
import com.solvolio.utility.android.DelayedWorkingIndicator;
import com.solvolio.utility.android.ViewUtility;
import com.solvolio.utility.android.WebViewModel2;

import java.io.Closeable;
import java.util.List;

/**
 * Handles Community Notes within the Community Notes Pane.
 */
public final class CommunityNotesModel implements Closeable {
    /**
     * m_working mirrors whether the web view model is loading a page, and it is kept across
     * detachment so a newly attached indicator can be shown at once. m_webViewLoaded turns true
     * only after a page finishes without error and is reset on detach. m_pendingShowPostingUI
     * holds a showPostingUI request made before that.
     */
    private boolean m_closed, m_working, m_webViewLoaded, m_pendingShowPostingUI;
    private Resource m_resource;
    /**
     * At most one location form is set at a time: the setLocation overloads null out m_offset or
     * m_references, and updateWebViewNote picks its JavaScript by which one is non-null.
     */
    private Integer m_offset;
    private List<IDataTypeReference> m_references;
    /**
     * Position in m_references of the note being shown; -1 while the location is an offset.
     */
    private int m_activeReferenceIndex = -1;
    private ApplicationActivity m_activity;
    private View m_attachedView, m_navigationHeader, m_webViewRoot, m_webViewFailedRoot;
    private TextView m_noteReferenceTextView;
    private DelayedWorkingIndicator m_workingIndicator;
    private ImageButton m_togglePostingUIButton, m_previousNoteButton, m_nextNoteButton;
    private Button m_retryWebViewButton;
    /**
     * Web view events feed back into this model. Page start and finish drive the working
     * indicator, and the first successful finish or the first error decides between the notes page
     * and the failure view.
     */
    private WebViewModel2 m_webViewModel = new WebViewModel2(R.id.community_notes_web_view) {
        @Override
        protected void onPageStartedCore(boolean delay) {
            onWorkingChanged(delay);
        }

        @Override
        protected void onPageErrorCore() {
            // Only an error before the first successful load switches to the failure view; later
            // errors leave the loaded page in place.
            if (!m_webViewLoaded)
                onWebViewLoaded(false);
        }

        @Override
        protected void onPageFinishedCore() {
            onWorkingChanged(false);
            // A finish that follows an error does not count as loaded, so the pane stays on the
            // failure view until Retry is pressed.
            if (!m_webViewLoaded && !hasError())
                onWebViewLoaded(true);
        }

        // Always returns true, so the web view never follows a link itself. A LansavioLink whose
        // kind is "post" (matched exactly) or "delete" (matched in any case) only reports that
        // notes changed. Every other URL goes to CommonUrlUtility.handleUrl with the current
        // activity.
        @Override
        protected boolean shouldOverrideUrlLoadingCore(String url) {
            Uri uri = Uri.parse(url);
            if (uri != null) {
                // Posting or deleting a note is reported through a LansavioLink
                LansavioLinkDto lansavioLinkDto = CommonUrlUtility.parseLansavioLinkDto(uri);
                if (lansavioLinkDto != null && ("post".equals(lansavioLinkDto.kind) || "delete".equalsIgnoreCase(lansavioLinkDto.kind))) {
                    onNotesModified();
                    return true;
                }
            }

            CommonUrlUtility.handleUrl(url, m_activity);
            return true;
        }
    };

    /**
     * Starts loading the notes page straight away, before any fragment is attached; its load
     * events later reach onWebViewLoaded.
     */
    public CommunityNotesModel() {
        navigateWebViewToNotesPage();
    }

    /**
     * If the web view isn't loaded yet, then happens asynchronously when the web view has finished loading.
     */
    public void showPostingUI() {
        // The request is stored and replayed by onWebViewLoaded, so several calls made before the
        // load collapse into one.
        if (!m_webViewLoaded) {
            Log.i("CommunityNotesModel", "Setting pending show community posting UI because the webview is not yet loaded");
            m_pendingShowPostingUI = true;
            return;
        }
        Log.i("CommunityNotesModel", "Showing community posting UI");
        // Passing true opens the editor rather than flipping it, unlike togglePostingUI.
        m_webViewModel.executeJavaScript("lansavio.notes.toggleEditor(true)");
    }

    /**
     * This method sets the location of the Community Notes Pane, converting references as necessary.
     */
    public void setLocation(Resource resource, List<IDataTypeReference> references, IDataTypeReference activeReference) {
        verifyNotClosed();

        Log.i("CommunityNotesModel", "Setting Community Notes Pane to resource " + resource.getResourceId() + ", references " + DataTypeUtility.toReferenceDebugStrings(references) + ", activeReference " + DataTypeUtility.toDebugString(activeReference));

        // For a Bible reference, the active reference is replaced by the list entry it best
        // converts to.
        if (activeReference != null && activeReference instanceof IBibleReference) {
            // Ensure that the activeReference can be converted sanely
            IBibleReference activeBibleReference = (IBibleReference)activeReference;
            List<IBibleReference> bibleReferences = DataTypeUtility.toBibleReferences(references);
            activeReference = DataTypeUtility.findBestConvertableReference(bibleReferences, activeBibleReference);
        }

        // Falls back to the first reference when none was given or none converted. references must
        // therefore be non-empty, or get(0) throws.
        if (activeReference == null) {
            activeReference = references.get(0);
        }

        Log.i("CommunityNotesModel", "After conversions, setting Community Notes Pane to resource " + resource.getResourceId() + ", references " + DataTypeUtility.toReferenceDebugStrings(references) + ", activeReference " + DataTypeUtility.toDebugString(activeReference));

        // The active reference becomes its position in the same list, found by an equals lookup.
        setLocation(resource, references, references.indexOf(activeReference));
    }

    /**
     * This method sets the location of the Community Notes Pane to a reference in the given list.
     */
    public void setLocation(Resource resource, List<IDataTypeReference> references, int activeReferenceOffset) {
        verifyNotClosed();

        Log.i("CommunityNotesModel", "Setting Community Notes Pane to resource " + resource.getResourceId() + ", references " + DataTypeUtility.toReferenceDebugStrings(references) + ", activeReferenceOffset " + activeReferenceOffset);

        m_resource = resource;
        m_offset = null;
        // m_navigationHeader is only assigned in attachFragment, so this overload needs an
        // attached fragment. The header is shown because a reference list can be stepped through.
        m_navigationHeader.setVisibility(View.VISIBLE);
        m_references = references;
        m_activeReferenceIndex = activeReferenceOffset;
        refreshCurrentNote();
    }

    /**
     * This method sets the location of the Community Notes Pane.
     */
    public void setLocation(Resource resource, int offset) {
        verifyNotClosed();

        Log.i("CommunityNotesModel", "Setting Community Notes Pane to resource " + resource.getResourceId() + ", offset " + offset);

        m_resource = resource;
        m_offset = offset;
        // An offset location has no list to step through, so the header is hidden and the index is
        // reset to -1.
        m_navigationHeader.setVisibility(View.GONE);
        m_references = null;
        m_activeReferenceIndex = -1;
        refreshCurrentNote();
    }

    /**
     * Saves only when a location exists: always the resource id, then either the reference strings
     * with the active index, or the offset. attachFragment reads the same keys back.
     */
    public void saveInstanceState(Bundle outState) {
        if (m_resource != null) {
            outState.putString("ResourceId", m_resource.getResourceId());

            if (m_references != null) {
                outState.putStringArrayList("References", DataTypeUtility.saveToStringArrayList(m_references));
                outState.putInt("ActiveReferenceIndex", m_activeReferenceIndex);
            }

            if (m_offset != null) {
                outState.putInt("Offset", m_offset);
            }
        }
    }

    public void attachFragment(CommunityNotesFragment fragment, View view, Bundle savedInstanceState) {
        verifyNotClosed();

        m_activity = (ApplicationActivity)fragment.getActivity();
        m_attachedView = view;

        // Consume click events on the pane so they don't reach views beneath it.
        m_attachedView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Intentionally empty.
            }
        });

        // The posting, next and previous buttons start disabled. onWebViewLoaded, or
        // refreshCurrentNote after the load, enables them.
        m_navigationHeader = view.findViewById(R.id.community_notes_navigation);
        m_noteReferenceTextView = (TextView) view.findViewById(R.id.community_notes_reference);

        m_togglePostingUIButton = (ImageButton)view.findViewById(R.id.community_notes_toggle_posting_ui);
        m_togglePostingUIButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                togglePostingUI();
            }
        });
        ViewUtility.setEnabledWithOpacity(m_togglePostingUIButton, false);

        m_nextNoteButton = (ImageButton)view.findViewById(R.id.community_notes_next);
        m_nextNoteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clicks that arrive after close are ignored, so the closed model is not touched.
                if (m_closed)
                    return;

                // Steps forward within m_references only; offset locations never pass
                // canGoToNextNote.
                if (canGoToNextNote()) {
                    m_activeReferenceIndex++;
                    refreshCurrentNote();
                }
            }
        });
        ViewUtility.setEnabledWithOpacity(m_nextNoteButton, false);

        m_previousNoteButton = (ImageButton)view.findViewById(R.id.community_notes_previous);
        m_previousNoteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (m_closed)
                    return;

                if (canGoToPreviousNote()) {
                    m_activeReferenceIndex--;
                    refreshCurrentNote();
                }
            }
        });
        ViewUtility.setEnabledWithOpacity(m_previousNoteButton, false);

        m_webViewRoot = view.findViewById(R.id.community_notes_web_view_root);
        m_webViewFailedRoot = view.findViewById(R.id.community_notes_web_view_failed_root);

        m_retryWebViewButton = (Button)view.findViewById(R.id.community_notes_retry);
        m_retryWebViewButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (m_closed)
                    return;

                // Retry puts the web view back and reloads the page. m_webViewLoaded is still
                // false, so the next clean finish runs onWebViewLoaded again.
                m_webViewRoot.setVisibility(View.VISIBLE);
                m_webViewFailedRoot.setVisibility(View.GONE);
                navigateWebViewToNotesPage();
            }
        });

        m_workingIndicator = new DelayedWorkingIndicator((ProgressBar) view.findViewById(R.id.community_notes_web_view_progress_bar));
        // A load already running before attachment gets its indicator shown at once, without the
        // delay.
        if (m_working) {
            m_workingIndicator.show(false);
        }

        m_webViewModel.attachToActivity(view);

        // Only restore saved state if no location has been set yet.
        if (savedInstanceState != null && m_resource == null) {
            String resourceId = savedInstanceState.getString("ResourceId");
            if (resourceId != null) {
                Resource resource = LogosServices.getOpenResourceHelper().openResource(resourceId);
                if (resource != null) {
                    List<String> referenceStrings = savedInstanceState.getStringArrayList("References");
                    if (referenceStrings != null) {
                        List<IDataTypeReference> references = Lists.newArrayList();
                        // Example: saved references A, B, C with index 2, and B fails to load,
                        // giving the list A, C. A (position 0) sets activeIndex 0 and C (position
                        // 2, not above 2) sets it to 1, so C stays active. With a saved index of
                        // 1, C no longer qualifies and A is active.
                        int savedIndex = savedInstanceState.getInt("ActiveReferenceIndex");
                        int activeIndex = 0;
                        int savedPosition = 0;
                        for (String referenceString : referenceStrings) {
                            IDataTypeReference reference = LogosServices.getDataTypeManager(ApplicationUtility.getApplicationContext()).tryLoadReference(referenceString);
                            // References that no longer load are dropped, so the active index is
                            // remapped to the last loaded reference at or before the saved one.
                            if (reference != null) {
                                if (savedPosition <= savedIndex)
                                    activeIndex = references.size();
                                references.add(reference);
                            }
                            savedPosition++;
                        }

                        // If no reference loads, the location stays unset rather than pointing
                        // into an empty list.
                        if (!references.isEmpty())
                            setLocation(resource, references, activeIndex);
                    } else if (savedInstanceState.containsKey("Offset")) {
                        setLocation(resource, savedInstanceState.getInt("Offset"));
                    }
                }
            }
        }
    }

    public void detachFragment() {
        verifyNotClosed();

        // Does nothing when no fragment is attached, so a second call only checks the closed
        // state.
        if (m_attachedView != null) {
            m_togglePostingUIButton.setOnClickListener(null);
            m_nextNoteButton.setOnClickListener(null);
            m_previousNoteButton.setOnClickListener(null);
            m_attachedView.setOnClickListener(null);
            m_attachedView = null;

            m_workingIndicator.close();
            m_webViewModel.detachFromActivity();

            // After the next attach, notes and editor requests wait until the page reports another
            // clean finish.
            m_webViewLoaded = false;
            m_activity = null;
        }
    }

    @Override
    public void close() {
        // A second close throws, because verifyNotClosed runs before m_closed is set.
        verifyNotClosed();

        detachFragment();
        m_webViewModel.close();
        m_closed = true;
    }

    /**
     * Reads the loading state from the web view model and touches the indicator only when that
     * state flips. delay is passed to DelayedWorkingIndicator.show.
     */
    private void onWorkingChanged(boolean delay) {
        boolean working = m_webViewModel.isLoadingPage();
        if (working != m_working) {
            m_working = working;

            if (m_working)
                m_workingIndicator.show(delay);
            else
                m_workingIndicator.hide();
        }
    }

    private void navigateWebViewToNotesPage() {
        // The address is the configured community notes server base plus v1/notes. The same page
        // serves every location, and the location is chosen later through JavaScript.
        String url = LogosBaseUri.getBaseUri().communityNotesViewerLansavioServer + "v1/notes";
        m_webViewModel.navigate(url);
    }

    /**
     * Runs after every location or index change. The step buttons are updated only once the page
     * has loaded; before that they stay disabled until onWebViewLoaded. It also shows the active
     * reference's text and asks the page to load the note.
     */
    private void refreshCurrentNote() {
        if (m_webViewLoaded) {
            ViewUtility.setEnabledWithOpacity(m_nextNoteButton, canGoToNextNote());
            ViewUtility.setEnabledWithOpacity(m_previousNoteButton, canGoToPreviousNote());
        }

        if (m_references != null) {
            IDataTypeReference activeReference = m_references.get(m_activeReferenceIndex);
            m_noteReferenceTextView.setText(activeReference.renderCurrentLocalePlainText());
        }

        updateWebViewNote();
    }

    /**
     * Called with true on each clean finish while m_webViewLoaded is false, or with false on the
     * first error. On success it enables the toolbar and switches the page to the custom protocol,
     * so its links arrive as LansavioLinks in shouldOverrideUrlLoadingCore. It then sends any
     * location set before the load and replays a pending posting request.
     */
    private void onWebViewLoaded(boolean loaded) {
        if (loaded) {
            m_webViewLoaded = true;

            ViewUtility.setEnabledWithOpacity(m_togglePostingUIButton, true);
            ViewUtility.setEnabledWithOpacity(m_nextNoteButton, canGoToNextNote());
            ViewUtility.setEnabledWithOpacity(m_previousNoteButton, canGoToPreviousNote());

            // Have the page report its links through the custom protocol
            m_webViewModel.executeJavaScript("lansavio.notes.useCustomProtocol = true");
            updateWebViewNote();

            if (m_pendingShowPostingUI) {
                // The flag is cleared first. showPostingUI now sees m_webViewLoaded as true and
                // runs the script instead of storing the request again.
                m_pendingShowPostingUI = false;
                showPostingUI();
            }
        } else {
            m_webViewRoot.setVisibility(View.GONE);
            m_webViewFailedRoot.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Sends a note only when a location exists and the page is loaded. refreshCurrentNote and
     * onWebViewLoaded both call this, so whichever of them runs last performs the load.
     */
    private void updateWebViewNote() {
        boolean hasCurrentNote = m_references != null || m_offset != null;
        if (!hasCurrentNote || !m_webViewLoaded) {
            Log.d("CommunityNotesModel", "Not loading community note in web view -- current note is null or the webview has not been loaded");
            return;
        }

        // The page identifies the resource by the catalog's alternate id. Without one, no note is
        // requested and the web view is left as it is.
        String alternateResourceId = LogosServices.getLibraryCatalog().getAlternateResourceIdForUri(m_resource.getResourceId());
        if (alternateResourceId != null) {
            Log.i("CommunityNotesModel", "Loading community note in web view");
            String loadNoteJavascript;
            if (m_references != null) {
                // For a reference list, the reference field carries the reference's saveToString
                // form, alongside the alternate resource id and the resource version.
                IDataTypeReference reference = m_references.get(m_activeReferenceIndex);
                String formattedReference = reference.saveToString();
                String resourceVersion = m_resource.getVersion();
                loadNoteJavascript = "lansavio.notes.load({reference: '" + formattedReference + "', resource: '" + alternateResourceId + "', resourceVersion: '" + resourceVersion + "', hasExistingNote: true})";
            } else {
                String resourceVersion = m_resource.getVersion();
                // Example: an offset of 42 yields resourceOffset '42' with selectionLength '1',
                // plus the same resource and version fields.
                loadNoteJavascript = "lansavio.notes.load({resourceOffset: '" + m_offset + "', selectionLength: '1', resource: '" + alternateResourceId + "', resourceVersion: '" + resourceVersion + "', hasExistingNote: true})";
            }

            m_webViewModel.executeJavaScript(loadNoteJavascript);
        } else {
            Log.w("CommunityNotesModel", "Not loading community note in web view -- no alternate resource id for " + m_resource.getResourceId());
        }
    }

    /**
     * Flips the editor on the page. Unlike showPostingUI, a request made before the load is
     * dropped, not stored.
     */
    private void togglePostingUI() {
        if (!m_webViewLoaded) {
            Log.i("CommunityNotesModel", "Ignoring request to toggle posting UI because the webview is not yet loaded");
            return;
        }

        Log.i("CommunityNotesModel", "Toggling community posting UI");
        m_webViewModel.executeJavaScript("lansavio.notes.toggleEditor()");
    }

    /**
     * Example: with three references, index 2 is the last, so 2 < 2 fails and next is disabled.
     * Offset locations always give false here and in canGoToPreviousNote.
     */
    private boolean canGoToNextNote() {
        return m_references != null && m_activeReferenceIndex < m_references.size() - 1;
    }

    private boolean canGoToPreviousNote() {
        return m_references != null && m_activeReferenceIndex > 0;
    }

    private void onNotesModified() {
        CommunityNotesManager.getInstance().notifyNotesModified();
    }

    /**
     * Guards the entry points listed in the overview; after close they throw
     * IllegalStateException.
     */
    private void verifyNotClosed() {
        if (m_closed) {
            throw new IllegalStateException();
        }
    }
}
