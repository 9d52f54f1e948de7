/*
 * Builds and animates the metadata overlay shown over a media view: it fills a title, a rich-text
 * description and a list of reference links from the view media model, and sends taps on those
 * links to a resource popup whose own link clicks start the main activity. The constructor opens
 * the resource, if there is one, and creates the popup. attachActivity binds the views and has to
 * come before show, hide or toggleVisibility. releaseActivity drops the views again. Once close
 * has run, every public method except isShowing throws IllegalStateException. Hiding the overlay
 * installs a one-shot system UI listener that shows it again when the system bars return.
 */
package com.solvolio.commonlogos;

import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Rect;
import android.net.Uri;
import android.text.Spanned;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.TextView;

import com.google.common.base.Strings;
import com.solvolio.commonlogos.app.MainActivity;
import com.solvolio.datatypes.IDataTypeReference;
import com.solvolio.datatypes.RichTextReference;
import com.solvolio.digitallibrary.MediaMetadata;
import com.solvolio.digitallibrary.Resource;
import com.solvolio.richtext.RichTextElement;
import com.solvolio.richtext.RichTextEndElement;
import com.solvolio.richtext.RichTextParagraph;
import com.solvolio.richtext.RichTextRun;
import com.solvolio.richtext.RichTextSerializer;
import com.solvolio.utility.RunnableOfT;
import com.solvolio.utility.StringUtility;
import com.solvolio.utility.XmlReadException;
import com.solvolio.utility.android.ApplicationUtility;
import com.solvolio.utility.android.RichText;
import com.solvolio.utility.android.RichTextToSpannedSettings;
import com.solvolio.utility.android.SpannableUtility;

import java.io.Closeable;
import java.util.ArrayList;
import java.util.List;

/**
 * Model for the overlay when viewing media content.
 */
public class MediaMetadataOverlayModel implements Closeable
{
  private static final String TAG = MediaMetadataOverlayModel.class.getName();

  /**
   * Set only by close, and read by verifyNotClosed and by the link click callback.
   */
  private boolean m_closed;

  private ViewMediaActivity m_activity;
  private ViewMediaModel m_viewMediaModel;
  /**
   * Stays null when the media has no resource id, so every use checks for null first.
   */
  private ResourcePopup m_resourcePopup;

  /**
   * Cleared by releaseActivity, so after the overlay is reattached it counts as hidden whatever
   * state its view was left in.
   */
  private boolean m_isShowing;
  private View m_overlayView;
  private TextView m_titleText;
  private TextView m_descriptionText;
  private TextView m_referencesText;

  /**
   * Creates a new MediaMetadataOverlayModel.
   * @param viewMediaModel  The view media model.
   */
  public MediaMetadataOverlayModel(ViewMediaModel viewMediaModel)
  {
    m_viewMediaModel = viewMediaModel;

    // Without a resource id no popup exists, so link taps do nothing and toggleVisibility always
    // shows or hides the overlay itself.
    if(viewMediaModel.getResourceId() != null)
    {
      AppModel appModel = CommonLogosServices.getAppModel();
      Resource resource = 
          LogosServices.getOpenResourceHelper().openResource(
              m_viewMediaModel.getResourceId());
      m_resourcePopup = new MetadataResourcePopup(appModel, resource);
    }
  }

  /**
   * Attaches the model to an activity.
   * @param activity  The attaching activity.
   */
  public void attachActivity(ViewMediaActivity activity)
  {
    verifyNotClosed();

    m_activity = activity;

    if(m_resourcePopup != null)
      m_resourcePopup.attachActivity(activity, activity.findViewById(R.id.media_view_root));

    m_overlayView = m_activity.findViewById(R.id.media_view_overlay);
    m_titleText = (TextView)m_overlayView.findViewById(R.id.media_view_title);

    m_descriptionText = (TextView)m_overlayView.findViewById(R.id.media_view_description);
    // Makes the link spans in the description respond to taps; the references text gets the same
    // treatment below.
    SpannableUtility.setSpansClickable(m_descriptionText);

    m_referencesText = (TextView)m_overlayView.findViewById(R.id.media_view_references);
    SpannableUtility.setSpansClickable(m_referencesText);
  }

  /**
   * Releases the attached activity.
   */
  public void releaseActivity()
  {
    verifyNotClosed();

    m_isShowing = false;
    m_activity = null;

    if(m_resourcePopup != null)
      m_resourcePopup.releaseActivity();

    m_overlayView = null;
    m_titleText = null;
    m_descriptionText = null;
    m_referencesText = null;
  }

  /**
   * Gets a value indicating whether the overlay is showing.
   * @return  "true" if the overlay is showing; otherwise "false".
   */
  public boolean isShowing()
  {
    return m_isShowing;
  }

  /**
   * Shows the overlay.
   */
  public void show()
  {
    verifyNotClosed();

    // Returning early keeps repeated show calls from restarting the fade-in and rebuilding the
    // contents.
    if(m_isShowing)
      return;

    m_isShowing = true;
    m_overlayView.startAnimation(AnimationUtils.loadAnimation(m_activity, R.anim.fade_in));
    m_overlayView.setVisibility(View.VISIBLE);

    // Has to run after m_isShowing is set, because updateContents returns at once while the flag
    // is false.
    updateContents();

    m_activity.showSystemUI();
  }

  /**
   * Hides the overlay.
   */
  public void hide()
  {
    verifyNotClosed();

    if(!m_isShowing)
      return;

    // The system bars are hidden first, then the listener is registered. A visibility of 0 means
    // no hiding flags are set, so the bars have come back (for example the user swiped them in).
    // The listener then removes itself and reshows the overlay, which gives one reshow per hide.
    m_activity.hideSystemUI();

    final View decorView = m_activity.getWindow().getDecorView();
    decorView.setOnSystemUiVisibilityChangeListener(new View.OnSystemUiVisibilityChangeListener()
    {
      @Override
      public void onSystemUiVisibilityChange(int visibility)
      {
        if (visibility == 0)
        {
          decorView.setOnSystemUiVisibilityChangeListener(null);

          show();
        }
      }
    });

    m_overlayView.startAnimation(AnimationUtils.loadAnimation(m_activity, R.anim.fade_out));
    m_overlayView.setVisibility(View.GONE);

    // The flag is cleared only after the fade-out starts; show and hide both use it to skip
    // repeated calls.
    m_isShowing = false;
  }

  /**
   * Toggles the visibility of the overlay.
   */
  public void toggleVisibility()
  {
    verifyNotClosed();

    if(m_isShowing)
    {
      // While the popup is open, the first toggle only dismisses the popup and the overlay stays.
      // A second toggle then hides the overlay.
      if(m_resourcePopup != null && m_resourcePopup.isPopupShowing())
        m_resourcePopup.hidePopup();
      else
        hide();
    }
    else
    {
      show();
    }
  }

  /**
   * Checks whether the resource popup is showing, and if a touch event is inside of the popup area.
   * @param event   The touch event.
   * @return  "true" if the resource popup was hidden; otherwise "false".
   */
  public boolean hidePopupIfNotInside(MotionEvent event)
  {
    verifyNotClosed();

    if(m_resourcePopup == null || !m_resourcePopup.isPopupShowing())
      return false;

    // getRawX and getRawY are screen coordinates, so they do not depend on which view received the
    // event.
    boolean isInside = m_resourcePopup.isInsidePopup(event.getRawX(), event.getRawY());

    // Returns true only when a popup was open and the touch fell outside it; a touch inside, or no
    // popup, gives false.
    if(!isInside)
    {
      m_resourcePopup.hidePopup();
      return true;
    }

    return false;
  }

  @Override
  public void close()
  {
    // A second close throws, because verifyNotClosed runs first.
    verifyNotClosed();

    releaseActivity();

    if(m_resourcePopup != null)
      m_resourcePopup.close();

    m_resourcePopup = null;

    m_closed = true;
  }

  private void verifyNotClosed()
  {
    if(m_closed)
      throw new IllegalStateException();
  }

  /**
   * Rebuilds both text views from the current metadata. It does nothing while the overlay is
   * hidden, so contents are refreshed only on show.
   */
  private void updateContents()
  {
    if(!m_isShowing)
      return;

    MediaMetadata mediaMetadata = m_viewMediaModel.getMediaMetadata();
    String resourceTitle = m_viewMediaModel.getResourceTitle();

    // Only the size bits of screenLayout are kept. Any size other than small or normal (large,
    // xlarge or undefined) counts as large and selects the longer reference text.
    int screenSize = m_activity.getResources().getConfiguration().screenLayout & 
        Configuration.SCREENLAYOUT_SIZE_MASK;
    boolean isLargeScreen = 
        screenSize != Configuration.SCREENLAYOUT_SIZE_SMALL &&
        screenSize != Configuration.SCREENLAYOUT_SIZE_NORMAL;

    // The resource title is used only when there is no metadata at all. Metadata with an empty
    // primary title sets that empty title.
    m_titleText.setText(
        mediaMetadata == null
          ? resourceTitle
          : mediaMetadata.getPrimaryTitle());

    {
      List<RichTextElement> descriptionElements = new ArrayList<RichTextElement>();
      descriptionElements.add(new RichTextParagraph());

      String primaryTitle = mediaMetadata == null ? null : mediaMetadata.getPrimaryTitle();

      if(!StringUtility.isNullOrEmpty(primaryTitle))
      {
        RichTextRun run = new RichTextRun();
        run.fontBold = true;
        run.text = primaryTitle;

        descriptionElements.add(run);
      }

      if(!StringUtility.isNullOrEmpty(resourceTitle))
      {
        // The line break goes in only when both titles are present, so a single title has no stray
        // newline.
        if(!StringUtility.isNullOrEmpty(primaryTitle))
        {
          RichTextRun lineBreakRun = new RichTextRun();
          lineBreakRun.text = "\n";

          descriptionElements.add(lineBreakRun);
        }

        RichTextRun resourceTitleRun = new RichTextRun();
        resourceTitleRun.fontBold = true;
        resourceTitleRun.text = resourceTitle;

        descriptionElements.add(resourceTitleRun);
      }

      // Closes the title paragraph opened above.
      descriptionElements.add(RichTextEndElement.instance);

      if(mediaMetadata != null)
      {
        String primaryDescription = mediaMetadata.getPrimaryDescription();

        if(!Strings.isNullOrEmpty(primaryDescription))
        {
          RichTextSerializer serializer = ResourceRichTextUtility.getDefaultResourceSerializer();

          try
          {
            descriptionElements.addAll(
                serializer.readRichTextFromXml(primaryDescription, null));
          }
          catch(XmlReadException e)
          {
            Log.e(TAG, "Error parsing description xml", e);
          }
        }
      }

      if(mediaMetadata != null && !StringUtility.isNullOrEmpty(primaryTitle))
      {
        descriptionElements.add(new RichTextParagraph());

        RichTextRun copyrightRun = new RichTextRun();
        copyrightRun.text = StringUtility.join(mediaMetadata.getCopyrights(), "\n");
        descriptionElements.add(copyrightRun);

        descriptionElements.add(RichTextEndElement.instance);
      }

      if(!descriptionElements.isEmpty())
        m_descriptionText.setText(RichText.fromRichText(descriptionElements, getRichTextSettings()));
    }

    {
      List<RichTextElement> referenceElements = new ArrayList<RichTextElement>();

      if(mediaMetadata != null)
      {
        // Each id is loaded through the data type manager. Ids that fail to load are logged and
        // skipped, and so are references whose data type is hidden.
        for(String referenceId : mediaMetadata.getReferences())
        {
          IDataTypeReference reference =
              LogosServices.getDataTypeManager(ApplicationUtility.getApplicationContext())
                  .tryLoadReference(referenceId);

          if(reference == null)
          {
            Log.w(TAG, "Could not load reference.");
            continue;
          }

          if(reference.getDataType().isHidden())
            continue;

          // The line break goes only between references. Because it depends on whether the list is
          // empty, skipped ids leave no blank lines.
          if(!referenceElements.isEmpty())
          {
            RichTextRun lineBreakRun = new RichTextRun();
            lineBreakRun.text = "\n";

            referenceElements.add(lineBreakRun);
          }

          // Each link is a reference element wrapping a text run and closed by an end element, so
          // the whole text becomes tappable.
          RichTextReference referenceRun = new RichTextReference();
          referenceRun.isLink = true;
          referenceRun.reference = reference;

          referenceElements.add(referenceRun);

          RichTextRun textRun = new RichTextRun();
          textRun.text = isLargeScreen ? reference.renderCurrentLocalePlainText() : reference.renderCurrentLocalePlainTextShort();

          referenceElements.add(textRun);

          referenceElements.add(RichTextEndElement.instance);
        }
      }

      // When no reference survives the filters, the view is removed from the layout rather than
      // left empty.
      if(referenceElements.isEmpty())
      {
        m_referencesText.setVisibility(View.GONE);
      }
      else
      {
        m_referencesText.setVisibility(View.VISIBLE);

        Spanned referencesSpanned = 
            RichText.fromRichText(referenceElements, getRichTextSettings());
        m_referencesText.setText(referencesSpanned);
      }
    }
  }

  /**
   * Each call builds fresh settings. Their click handler turns a tapped span into a popup request.
   */
  private RichTextToSpannedSettings getRichTextSettings()
  {
    RichTextToSpannedSettings settings = new RichTextToSpannedSettings();

    ResourceRichTextUtility.setClickableLinks(settings,
        new RunnableOfT<RichTextDataClickInfo>()
        {
          @Override
          public void run(RichTextDataClickInfo clickInfo)
          {
            // A click can arrive after close(), or for media without a resource, when
            // m_resourcePopup is null.
            if(m_closed || m_resourcePopup == null)
              return;

            // The span rectangle is shifted by the popup area's position on screen. For example,
            // with the area at (0, 80) a rectangle top of 500 becomes 420.
            Rect boundingRect = clickInfo.getBoundingRect();

            int[] location = new int[2];
            m_resourcePopup.getPopupArea().getLocationOnScreen(location);
            boundingRect.offset(-location[0], -location[1]);

            m_resourcePopup.handleRichTextDataClicked(clickInfo.getRichTextData(), boundingRect);
          }
        },
        false);

    return settings;
  }

  /**
   * Opens the main activity, either at a resource URI built from the resource id and reference, or
   * at the given URI. It uses m_activity, so it depends on an attached activity.
   */
  private class MetadataResourceLinkListener implements LinkListener
  {
    @Override
    public void onPopupLinkClicked(IDataTypeReference reference, Resource resource)
    {
      Intent intent = MainActivity.newIntent(m_activity);
      intent.setData(LogosUriUtility.createLogosResUri(resource.getResourceId(), reference));
      m_activity.startActivity(intent);
    }

    @Override
    public void onPopupLinkClicked(Uri uri)
    {
      Intent intent = MainActivity.newIntent(m_activity);
      intent.setData(uri);
      m_activity.startActivity(intent);
    }
  }

  /**
   * Routes both link kinds through releaseBitmap on the view media model before the superclass
   * handles the navigation.
   */
  private class MetadataResourcePopup extends ResourcePopup
  {
    public MetadataResourcePopup(AppModel appModel, Resource resource)
    {
      super(resource, new MetadataResourceLinkListener());
    }

    @Override
    protected void onPopupLinkClicked(IDataTypeReference reference, Resource resource)
    {
      m_viewMediaModel.releaseBitmap();

      super.onPopupLinkClicked(reference, resource);
    }

    @Override
    protected void onPopupLinkClicked(Uri uri)
    {
      m_viewMediaModel.releaseBitmap();

      super.onPopupLinkClicked(uri);
    }
  }
}
