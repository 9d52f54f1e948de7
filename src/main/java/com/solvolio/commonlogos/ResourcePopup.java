/*
 * Shows a floating popup over resource text that holds a note, a footnote or article loaded by
 * position, or a preview of a reference resolved through the key-link manager. Background loads go
 * through one queued runner, and each submission through run cancels all pending work first, so
 * only the latest load is live. Each result is applied only when an activity is attached and its
 * work was not cancelled. Link clicks inside the content are dispatched by rich-text type to a
 * nested preview, another footnote, a navigation URI or the browser. A long press on a reference
 * opens a second navigation-options window whose choices reach the subclass hooks through
 * navigateToLink. close() shuts the runner down and closes the resource from the shutdown
 * callback.
 */
package com.solvolio.commonlogos;

import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.net.Uri;
import android.util.Log;
import android.util.Pair;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.google.common.base.Objects;
import com.solvolio.architecture.CloseableLock;
import com.solvolio.architecture.SinaiLock;
import com.solvolio.commonlogos.documents.IPopupNote;
import com.solvolio.commonlogos.resourcedisplay.ResourcePanelNavigationRequest;
import com.solvolio.datatypes.IBibleReference;
import com.solvolio.datatypes.IDataTypeReference;
import com.solvolio.datatypes.RichTextReference;
import com.solvolio.digitallibrary.FontManager;
import com.solvolio.digitallibrary.KeyLinkRequest;
import com.solvolio.digitallibrary.KeyLinkResult;
import com.solvolio.digitallibrary.LogosResUri;
import com.solvolio.digitallibrary.LogosResUriData;
import com.solvolio.digitallibrary.Resource;
import com.solvolio.digitallibrary.ResourceDisplayRegion;
import com.solvolio.digitallibrary.ResourceTextRange;
import com.solvolio.digitallibrary.RichTextResourceLink;
import com.solvolio.digitallibrary.RichTextResourcePopupLink;
import com.solvolio.richtext.RichTextData;
import com.solvolio.richtext.RichTextUriLink;
import com.solvolio.richtext.RichTextUtility;
import com.solvolio.sharedresourcedisplay.R;
import com.solvolio.utility.FontUtility;
import com.solvolio.utility.RunnableOfT;
import com.solvolio.utility.StringUtility;
import com.solvolio.utility.android.ApplicationUtility;
import com.solvolio.utility.android.IntentUtility;
import com.solvolio.utility.android.LengthUtility;
import com.solvolio.utility.android.QueuedAsyncTaskRunner;
import com.solvolio.utility.android.RichTextToSpannedSettings;
import com.solvolio.utility.android.SpannableUtility;
import com.solvolio.utility.android.StyledClickableSpan;

import java.io.Closeable;
import java.util.Collections;
import java.util.EnumSet;
import java.util.List;

public class ResourcePopup extends RichTextPopup implements Closeable {
  /**
   * Receives both kinds of link navigation, reference plus resource or URI, after this popup has
   * hidden itself.
   */
  private final LinkListener m_linkListener;
  /**
   * One queue for every background load in this class; previews, footnotes and navigation
   * key-links all share it and cancel one another.
   */
  private final QueuedAsyncTaskRunner<EnumAsyncWorkUnit<?, PopupAsyncWorkKind>> m_contentRunner;

  /**
   * The only work kind, so checking every value of this enum in hasPendingUncancelledWork covers
   * every job submitted here.
   */
  protected enum PopupAsyncWorkKind {
    PopupContent
  }

  private final Resource m_resource;
  /**
   * Resource found by the latest navigation key-link. It is cleared each time the options window
   * opens and filled asynchronously, so an option tapped before the lookup finishes passes null.
   */
  private Resource m_linkResource;

  public ResourcePopup(Resource resource, LinkListener linkListener) {
    m_resource = resource;
    m_contentRunner = new QueuedAsyncTaskRunner<EnumAsyncWorkUnit<?, PopupAsyncWorkKind>>("ResourcePopupRunner");
    m_linkListener = linkListener;
  }

  @Override
  public void close() {
    // Closing the resource is deferred to the runner's shutdown callback rather than done here
    // directly, so it happens after the queue has stopped.
    m_contentRunner.shutdown(new QueuedAsyncTaskRunner.ShutdownListener() {
      @Override
      public void onShutdown() {
        if (m_resource != null) {
          m_resource.close();
        }
      }
    });
  }

  @Override
  public boolean hidePopup() {
    // Pending loads are cancelled after hiding; since every onPostExecute here checks
    // cancellation, a late result cannot refill a hidden popup.
    boolean wasShowing = super.hidePopup();
    cancelWork();
    return wasShowing;
  }

  public void cancelWork() {
    m_contentRunner.cancelAll();
  }

  public boolean hasPendingUncancelledWork() {
    return EnumAsyncWorkUnit.hasPendingUncancelledWork(m_contentRunner, EnumSet.allOf(PopupAsyncWorkKind.class));
  }

  public void showPopupNote(final IPopupNote popupNote, final Rect anchor) {
    // START the popup
    showPopup(anchor);

    // Notes are rendered on the calling thread: no job is submitted to the runner on this path.
    if (m_resource != null && popupNote != null) {
      RichTextToSpannedSettings settings = new RichTextToSpannedSettings();
      settings.defaultFontFamily = "Sirba";
      settings.defaultFontSize = FontUtility.DEFAULT_RESOURCE_FONT_POINTS;

      ResourceRichTextUtility.setClickableLinks(settings, new RunnableOfT<RichTextDataClickInfo>() {

        @Override
        public void run(RichTextDataClickInfo clickInfo) {
          handleRichTextDataClicked(clickInfo.getRichTextData(), anchor);
        }
      }, false);

      Log.i("ResourcePopup", "Loaded note rich text for hotspot popup");
      String noteContent = popupNote.getRichTextContent();
      // An empty or whitespace-only note becomes one empty paragraph, so the rich-text conversion
      // still gets an element and the edit-note footer still appears.
      if (StringUtility.isNullOrWhitespace(noteContent)) {
        noteContent = "<Paragraph/>";
      }
      setPopupNoteContent(popupNote, noteContent, anchor);
    } else {
      Log.e("ResourcePopup", "Failed to show popup note due to null value " +
          "m_resource=" + m_resource + ", note=" + popupNote);
      // A null resource or note leaves the already shown popup in its error state instead of
      // blank.
      setPopupError();
    }
  }

  public void showPopupFootnote(final String position, final Rect anchor) {
    showPopup(anchor);

    if (m_resource == null) {
      Log.w("ResourcePopup", "Popups resource is null");
      setPopupError();
    } else {
      // Loads the article text at the given position off the UI thread; run cancels any earlier
      // load before this one is queued.
      run(new EnumAsyncWorkUnit<String, PopupAsyncWorkKind>(PopupAsyncWorkKind.PopupContent) {

        @Override
        protected String doInBackground() {
          // The work state is handed to the load so it has access to the cancellation of this job.
          return m_resource.loadArticleRichText(position, getWorkState());
        }

        @Override
        protected void onPostExecute(String richText) {
          // With no activity attached, the result is dropped without touching any views.
          if (m_activity == null) {
            return;
          }

          if (!getWorkState().isCancelled()) {
            // A null or empty result leaves the popup as shown, with no error state, unlike the
            // reference preview path.
            if (!StringUtility.isNullOrEmpty(richText)) {
              Log.i("ResourcePopup", "Loaded rich text for hotspot popup");
              // Null reference and resource make the override hide the header and jump footer.
              setPopupContent(richText, null, null, anchor);
            }
          }
        }
      });
    }
  }

  // The anchor is popups anchor rectangle used to position the popup window.
  public void showPopupReferencePreview(final IDataTypeReference reference, final Rect anchor, final List<String> customDataTypeNames) {
    // START popup
    showPopup(anchor);

    if (m_resource == null) {
      Log.w("ResourcePopup", "Popups resource is null");
      setPopupError();
    } else {

      // Chooses the resource the key-link is forced into: m_resource only when it can serve the
      // reference, a Bible reference inside a Bible or a data type named in customDataTypeNames;
      // otherwise null is passed. For example, a Bible reference shown in a non-Bible resource
      // gets null.
      final Resource overrideResource;

      if (reference instanceof IBibleReference) {
        if (m_resource.isBible()) {
          overrideResource = m_resource;
        } else {
          overrideResource = null;
        }
      } else {
        // customDataTypeNames must not be null here; handleRichTextDataClicked passes an empty
        // list, so nested previews never force m_resource for non-Bible references.
        if (customDataTypeNames.contains(reference.getDataTypeName())) {
          overrideResource = m_resource;
        } else {
          overrideResource = null;
        }
      }

      run(new EnumAsyncWorkUnit<Pair<KeyLinkResult, String>, PopupAsyncWorkKind>(PopupAsyncWorkKind.PopupContent){

        @Override
        protected Pair<KeyLinkResult, String> doInBackground() {
          // A result without a text range falls through to null, which onPostExecute turns into
          // the error state.
          KeyLinkResult keyLinkResult = LogosServices.getKeyLinkManager(ApplicationUtility.getApplicationContext()).keyLink(new KeyLinkRequest(reference, overrideResource, true, true));
          ResourceTextRange linkedTextRange = keyLinkResult.getTextRange();
          String richTextData = null;
          if (linkedTextRange != null) {
            Resource linkedResource = linkedTextRange.getResource();
            // The linked resource is locked by its id only while its preview text loads;
            // try-with-resources releases the lock even if loading throws.
            try(CloseableLock lock = SinaiLock.INSTANCE.lock(linkedResource.getResourceId())) {
              richTextData = linkedResource.loadReferencePreviewRichText(reference, linkedTextRange, getWorkState());
            }
            // Rich text needs to be cleaned for explicit alternate texts
            if (richTextData != null && richTextData.contains("<Alternate>")) {
              richTextData = RichTextUtility.cleanRichTextXml(richTextData);
            }
            if (richTextData != null) {
              // Returning the key-link result with the text lets the UI thread reach the linked
              // resource without a second lookup.
              return new Pair<>(keyLinkResult, richTextData);
            }
          }
          return null;
        }

        @Override
        protected void onPostExecute(Pair<KeyLinkResult, String> v) {
          if (m_activity == null) {
            return;
          }

          if (!getWorkState().isCancelled()) {
            // Null covers both a failed key-link and a null preview text.
            if (v == null) {
              Log.w("ResourcePopup", "Failed to load plain text for hotspot reference");
              setPopupError();
            } else {
              KeyLinkResult keyLinkResult = v.first;
              String richTextData = v.second;
              Log.i("ResourcePopup", "Loaded text for hotspot reference");
              // The header and jump link use the resource that actually supplied the text, which
              // can differ from m_resource.
              setPopupContent(richTextData, reference, keyLinkResult.getTextRange().getResource(), anchor);
            }
          }
        }
      });
    }
  }

  /**
   * The title is the rendered reference when one is present, else the request headword; a null
   * factbook reference routes option taps to onPopupLinkNavigationOptionClicked.
   */
  public void createNavigationPopupOptions(ResourcePanelNavigationRequest request, ResourceDisplayRegion resourceDisplayRegion) {
    final String headword;

    if (request.reference != null) {
      headword = request.reference.renderCurrentLocalePlainText();
    } else {
      headword = request.headword;
    }

    createNavigationPopupOptions(request, request.reference, resourceDisplayRegion, headword, null);
  }

  public void createNavigationPopupOptionsForFactbookLink(ResourcePanelNavigationRequest request, ResourceDisplayRegion resourceDisplayRegion, final String factbookReference){
    // No options reference is passed, so no key-link lookup runs, and the factbook string serves
    // both as the title and as the value that routes taps to
    // onPopupFactbookLinkNavigationOptionClicked.
    createNavigationPopupOptions(request, null, resourceDisplayRegion, factbookReference, factbookReference);
  }

  @Override
  public void handleRichTextDataClicked(final RichTextData richTextData, final Rect anchor) {
    // Each branch handles one rich-text link type; any other type is only logged.
    if (richTextData instanceof RichTextReference) {
      IDataTypeReference reference = ((RichTextReference) richTextData).reference;
      if (reference == null) {
        Log.w("ResourcePopup", "RichTextReference has no associated reference");
      } else {
        // A nested reference replaces this popup's content with its own preview; the empty list
        // means only Bible references can force m_resource.
        showPopupReferencePreview(reference, anchor, Collections.<String>emptyList());
      }
    } else if (richTextData instanceof RichTextResourcePopupLink) {
      RichTextResourcePopupLink r = (RichTextResourcePopupLink) richTextData;

      // Ensure that the same resource is linked
      if (r.ResourceId != null
          && !Objects.equal(r.ResourceId, m_resource.getResourceId())) {
        Log.w("ResourcePopup", "RichTextResourcePopupLink is to a different resource: " + r.ResourceId);
      } else if (r.Position == null) {
        Log.w("ResourcePopup", "RichTextResourcePopupLink has no associated position");
      } else {
        showPopupFootnote(r.Position, anchor);
      }
    } else if (richTextData instanceof RichTextResourceLink) {
      RichTextResourceLink resourceLink = (RichTextResourceLink) richTextData;
      Log.i("ResourcePopup", "Clicked resource link: " + richTextData.toString());

      Uri uri = null;

      // A URI is built only when the link names a resource; the other link fields are copied
      // unchanged into the URI data.
      if (resourceLink.resourceId != null) {
        LogosResUriData resData = new LogosResUriData();
        resData.resourceId = resourceLink.resourceId;
        resData.article = resourceLink.article;
        resData.offset = resourceLink.offset;
        resData.reference = resourceLink.reference;
        resData.overrideReference = resourceLink.overrideReference;
        resData.headword = resourceLink.headword;
        resData.position = resourceLink.position;

        LogosResUri logosResUri = new LogosResUri(resData);
        uri = logosResUri.getUri();
      }

      if (uri != null) {
        // This overload hides the popup before handing the URI to the link listener.
        onPopupLinkClicked(uri);
      } else {
        Log.w("ResourcePopup", "No navigatable data in resource link " + richTextData.toString());
      }
    } else if (richTextData instanceof RichTextUriLink) {
      RichTextUriLink uriLink = (RichTextUriLink) richTextData;
      Log.i("ResourcePopup", "Clicked uri link: " + richTextData.toString());
      // Web links open in the browser without hiding this popup.
      IntentUtility.openUrlInBrowser(m_activity, uriLink.getAbsoluteUriString());
    } else {
      Log.w("ResourcePopup", "Unknown link type: " + richTextData);
    }
  }

  @Override
  public void handleRichTextDataLongClicked(final RichTextData richTextData, Rect anchor) {
    // Only references get navigation options on long press; other types are logged.
    if (richTextData instanceof RichTextReference) {
      IDataTypeReference reference = ((RichTextReference) richTextData).reference;
      if (reference == null) {
        Log.w("ResourcePopup", "RichTextReference has no associated reference");
      } else {
        // No resource is passed, so the request's resource stays null, and the private overload
        // opens options only for Bible references.
        createNavigationPopupOptions(reference, null);
      }
    } else {
      Log.w("ResourcePopup", "Unknown long press link type: " + richTextData);
    }
  }

  /**
   * The base version only hides the popup when an activity is attached; overrides receive the
   * request and factbook string to navigate with.
   */
  protected void onPopupFactbookLinkNavigationOptionClicked(ResourcePanelNavigationRequest request, String factbookReference) {
    if(m_activity ==null){
      return;
    }

    hidePopup();
  }

  /**
   * Hides first, then forwards to the listener, so the popup is gone before navigation begins.
   */
  protected void onPopupLinkClicked(IDataTypeReference reference, Resource resource) {
    if (m_activity == null) {
      return;
    }
    hidePopup();
    m_linkListener.onPopupLinkClicked(reference, resource);
  }

  /**
   * Base version only hides the popup; resourceForOpenIn is the key-linked resource, possibly
   * null.
   */
  protected void onPopupLinkNavigationOptionClicked(ResourcePanelNavigationRequest navigationRequest, Resource resourceForOpenIn) {
    if (m_activity == null) {
      return;
    }

    hidePopup();
  }

  protected void onPopupLinkSelectTextClicked(ResourceDisplayRegion region) {
    if (m_activity == null) {
      return;
    }

    hidePopup();
  }

  /**
   * Called by the navigation window's touch interceptor, so any touch there hides the main popup.
   */
  protected void onPopupClosed() {
    if (m_activity == null) {
      return;
    }
    hidePopup();
  }

  protected void onPopupLinkClicked(Uri uri) {
    if (m_activity == null) {
      return;
    }
    hidePopup();
    m_linkListener.onPopupLinkClicked(uri);
  }

  /**
   * Default resource points are converted to pixels for the device density, scaled by the user
   * text scale and rounded; for example 20 px at scale 1.25 gives 25.
   */
  private int getCurrentDefaultResourceFontPixels() {
    float defaultFontPixels = FontUtility.defaultPointsToPixels(LengthUtility.getDeviceDensityDpi());
    return Math.round(defaultFontPixels * m_settingsModel.getTextScale());
  }

  /**
   * Overrides report the current worksheet section; -1 matches neither section 0 nor 1 in the
   * split option.
   */
  protected int getSectionNumberForWorksheet() {
    return -1;
  }

  /**
   * Overrides report the section count; 1 makes the split option split the worksheet, and more
   * than 1 relabels it.
   */
  protected int getNumberOfSectionsForWorksheet() {
    return -1;
  }

  @Override
  protected void setPopupContent(String richTextValue, final IDataTypeReference reference, final Resource resource, Rect anchor) {
    // The superclass fills the body first; if no popup window exists afterwards, header and footer
    // setup is skipped.
    super.setPopupContent(richTextValue, reference, resource, anchor);
    if (m_popup == null) {
      return;
    }

    // With a reference, both the bold header and the jump footer act as links: a tap jumps via
    // onPopupLinkClicked and a long press opens navigation options.
    if (reference != null) {
      TextView headerTextView = (TextView) m_popup.getContentView().findViewById(R.id.popup_header);
      headerTextView.setVisibility(View.VISIBLE);
      headerTextView.setTypeface(FontManager.createFont(m_settingsModel.getDefaultFont(), Typeface.BOLD));

      // The header span is sized from the superclass text height, while the footer below uses the
      // scaled default font pixels.
      SpannableUtility.setLongClickableSpan(headerTextView,
          reference.renderCurrentLocalePlainText(),
          getCurrentDefaultResourceTextFontHeightPixels(),
          new StyledClickableSpan(false) {

            @Override
            public void onClick(View v) {
              if (m_activity == null) {
                return;
              }

              onPopupLinkClicked(reference, resource);
            }

            @Override
            public void onLongClick(View v) {
              if (m_activity == null) {
                return;
              }
              createNavigationPopupOptions(reference, resource);
            }
          });

      TextView footerTextView = (TextView) m_popup.getContentView().findViewById(R.id.popup_footer_right);
      footerTextView.setVisibility(View.VISIBLE);
      SpannableUtility.setLongClickableSpan(footerTextView,
          m_applicationContext.getResources().getString(R.string.popup_jump),
          getCurrentDefaultResourceFontPixels(),
          new StyledClickableSpan(false) {
            @Override
            public void onClick(View v) {
              if (m_activity == null) {
                return;
              }
              onPopupLinkClicked(reference, resource);
            }

            @Override
            public void onLongClick(View v) {
              if (m_activity == null) {
                return;
              }
              createNavigationPopupOptions(reference, resource);
            }
          });
    } else {
      m_popup.getContentView().findViewById(R.id.popup_header).setVisibility(View.GONE);
      m_popup.getContentView().findViewById(R.id.popup_footer_right).setVisibility(View.GONE);
    }

    // The left footer and progress indicator are hidden whether or not a reference is present.
    m_popup.getContentView().findViewById(R.id.popup_footer_left).setVisibility(View.GONE);
    m_popup.getContentView().findViewById(R.id.popup_progress).setVisibility(View.GONE);
  }

  /**
   * Builds a request for the reference and resource, but opens the options window only for Bible
   * references, with no display region so select text is hidden; other references do nothing.
   */
  private void createNavigationPopupOptions(final IDataTypeReference reference, final Resource resourceForOpenInOptions) {
    ResourcePanelNavigationRequest request = new ResourcePanelNavigationRequest();
    request.reference = reference;
    request.resource = resourceForOpenInOptions;

    if (reference instanceof IBibleReference) {
      createNavigationPopupOptions(request, null);
    }
  }

  private void createNavigationPopupOptions(final ResourcePanelNavigationRequest navigationRequest, final IDataTypeReference optionsReference, final ResourceDisplayRegion resourceDisplayRegion, final String headword, final String factbookReference) {
    // Cleared before the new lookup so a tap cannot use a resource resolved for an earlier options
    // window.
    m_linkResource = null;
    final PopupWindow navigationPopup = new PopupWindow(m_activity);
    navigationPopup.setBackgroundDrawable(null);
    navigationPopup.setOutsideTouchable(true);
    // Any touch reaching the interceptor calls onPopupClosed; an outside touch also dismisses this
    // window, and returning false lets the touch continue.
    navigationPopup.setTouchInterceptor(new OnTouchListener() {
      @Override
      public boolean onTouch(View view, MotionEvent motionEvent) {
        switch (motionEvent.getAction()) {
          case MotionEvent.ACTION_OUTSIDE:
            navigationPopup.dismiss();
            break;
        }

        onPopupClosed();
        return false;
      }
    });

    LayoutInflater inflater = m_activity.getLayoutInflater();
    View layout = inflater.inflate(R.layout.navigation_options_popup, null);
    TextView navigationTitleTextView = (TextView) layout.findViewById(R.id.navigation_title);
    navigationTitleTextView.setText(headword);

    TextView optionReplaceTab = (TextView) layout.findViewById(R.id.navigation_option_replace_tab);
    optionReplaceTab.setOnClickListener(new OnClickListener() {

      @Override
      public void onClick(View view) {
        if (m_activity == null) {
          return;
        }
        navigationPopup.dismiss();
        // The open location is written into the shared request just before navigating, so each
        // option sets its own value.
        navigationRequest.openLocation = OpenLocation.REPLACE_CURRENT;
        navigateToLink(navigationRequest, factbookReference);
      }
    });

    TextView optionNewTab = (TextView) layout.findViewById(R.id.navigation_option_new_tab);
    optionNewTab.setOnClickListener(new OnClickListener() {

      @Override
      public void onClick(View view) {
        if (m_activity == null) {
          return;
        }
        navigationPopup.dismiss();
        navigationRequest.openLocation = OpenLocation.NEW_TAB;
        navigateToLink(navigationRequest, factbookReference);
      }
    });

    final TextView optionSplitTab = (TextView) layout.findViewById(R.id.navigation_option_split_tab);
    optionSplitTab.setOnClickListener(new OnClickListener() {

      @Override
      public void onClick(View view) {
        if (m_activity == null) {
          return;
        }
        navigationPopup.dismiss();

        // One section splits the worksheet; with more, the link goes to the other section, for
        // example section 0 gives REPLACE_SECTION_TWO. Other values, such as the -1 defaults, only
        // dismiss the window.
        int currentSectionNumber = getSectionNumberForWorksheet();
        int currentNumberOfSections = getNumberOfSectionsForWorksheet();

        if (currentNumberOfSections == 1) {
          // a single section: split the worksheet content
          navigationRequest.openLocation = OpenLocation.SPLIT_WORKSHEET;
          navigateToLink(navigationRequest, factbookReference);

        } else if (currentSectionNumber == 0) {
          navigationRequest.openLocation = OpenLocation.REPLACE_SECTION_TWO;
          navigateToLink(navigationRequest, factbookReference);
        } else if (currentSectionNumber == 1) {
          navigationRequest.openLocation = OpenLocation.REPLACE_SECTION_ONE;
          navigateToLink(navigationRequest, factbookReference);
        }
      }
    });

    TextView optionSelectWord = (TextView) layout.findViewById(R.id.navigation_option_select_text);
    optionSelectWord.setOnClickListener(new OnClickListener() {

      @Override
      public void onClick(View view) {
        if (m_activity == null) {
          return;
        }
        navigationPopup.dismiss();
        onPopupLinkSelectTextClicked(resourceDisplayRegion);
      }
    });

    // Selecting text needs a display region, so the option is hidden without one.
    if (resourceDisplayRegion == null) {
      optionSelectWord.setVisibility(View.GONE);
    }

    // The lookup goes through run, so it cancels any popup content load still pending; unlike the
    // preview, custom data types never force m_resource here.
    if (optionsReference != null) {
      final Resource overrideResource;

      if (optionsReference instanceof IBibleReference) {
        if (m_resource.isBible()) {
          overrideResource = m_resource;
        } else {
          overrideResource = null;
        }
      } else {
        overrideResource = null;
      }

      // Resolve the linked resource used by the navigation options
      run(new EnumAsyncWorkUnit<KeyLinkResult, PopupAsyncWorkKind>(PopupAsyncWorkKind.PopupContent){

        @Override
        protected KeyLinkResult doInBackground() {
          return LogosServices.getKeyLinkManager(ApplicationUtility.getApplicationContext()).keyLink(new KeyLinkRequest(optionsReference, overrideResource, true, true));
        }

        @Override
        protected void onPostExecute(KeyLinkResult result) {
          if (m_activity == null) {
            return;
          }

          if (!getWorkState().isCancelled()) {
            if (result != null && result.getTextRange() != null) {
              // Set only on success when not cancelled; otherwise m_linkResource stays null for
              // option taps.
              m_linkResource = result.getTextRange().getResource();
            }
          }
        }
      });
    }

    // Update the open in split content description according to our current configuration and splits
    if (getNumberOfSectionsForWorksheet() > 1) {
      // Portrait gives section 0 the bottom label and section 1 the top label; landscape uses
      // right and left. Other section numbers keep the layout's text.
      final Resources resources = m_activity.getResources();

      boolean isPortrait = resources.getConfiguration().orientation
          == Configuration.ORIENTATION_PORTRAIT;

      String splitTabDescription = null;
      int existingSectionNumber = getSectionNumberForWorksheet();

      if (existingSectionNumber == 0) {
        if (isPortrait) {
          splitTabDescription = resources.getString(R.string.navigate_split_section_bottom);
        } else {
          splitTabDescription = resources.getString(R.string.navigate_split_section_right);
        }
      } else if (existingSectionNumber == 1) {
        if (isPortrait) {
          splitTabDescription = resources.getString(R.string.navigate_split_section_top);
        } else {
          splitTabDescription = resources.getString(R.string.navigate_split_section_left);
        }
      }
      if (splitTabDescription != null) {
        optionSplitTab.setText(splitTabDescription);
      }
    }

    navigationPopup.setContentView(layout);
    // Shown centred over the popup area rather than at the anchor.
    navigationPopup.showAtLocation(m_popupArea, Gravity.CENTER, 0, 0);
  }

  private void navigateToLink(ResourcePanelNavigationRequest navigationRequest, String factbookReference) {
    // A factbook reference selects the factbook callback; otherwise the link resource resolved so
    // far goes with the request, null if the lookup has not finished.
    if (factbookReference != null) {
      onPopupFactbookLinkNavigationOptionClicked(navigationRequest, factbookReference);
    } else {
      onPopupLinkNavigationOptionClicked(navigationRequest, m_linkResource);
    }
  }

  private void setPopupNoteContent(final IPopupNote popupNote, String richTextValue, Rect anchor) {
    // Calls the superclass directly, bypassing this class's override, so no reference header or
    // jump footer is set; the right footer becomes an edit-note link instead.
    super.setPopupContent(richTextValue, null, null, anchor);
    if (m_popup == null) {
      return;
    }

    m_popup.getContentView().findViewById(R.id.popup_header).setVisibility(View.GONE);
    m_popup.getContentView().findViewById(R.id.popup_footer_left).setVisibility(View.GONE);

    TextView footerTextView = (TextView) m_popup.getContentView().findViewById(R.id.popup_footer_right);
    footerTextView.setVisibility(View.VISIBLE);
    SpannableUtility.setLongClickableSpan(footerTextView,
        m_applicationContext.getResources().getString(R.string.popup_edit_note),
        getCurrentDefaultResourceFontPixels(),
        new StyledClickableSpan(false) {
          @Override
          public void onClick(View v) {
            if (m_activity == null) {
              return;
            }
            onPopupEditNoteLinkClicked(popupNote);
          }

          // Long press on the edit-note link does nothing.
          @Override
          public void onLongClick(View v) {
          }
        });
    m_popup.getContentView().findViewById(R.id.popup_progress).setVisibility(View.GONE);
  }

  /**
   * Does nothing here; overrides receive the note whose edit link was tapped.
   */
  protected void onPopupEditNoteLinkClicked(IPopupNote popupNote) {
  }

  private void run(EnumAsyncWorkUnit<?, PopupAsyncWorkKind> job) {
    // Cancel previous task as soon as possible
    cancelWork();
    // Every job here is PopupContent kind, so a preview, a footnote load and a navigation key-link
    // each replace whichever was pending.
    m_contentRunner.submit(job);
  }
}
