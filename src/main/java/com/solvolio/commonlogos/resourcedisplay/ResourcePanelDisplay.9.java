package com.solvolio.commonlogos.resourcedisplay;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Typeface;
import android.util.Log;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.ViewFlipper;

import androidx.constraintlayout.widget.ConstraintLayout;
import com.solvolio.commonlogos.EnumAsyncWorkUnit;
import com.solvolio.commonlogos.HeaderFooterOptions;
import com.solvolio.commonlogos.LogosServices;
import com.solvolio.commonlogos.ResourceView;
import com.solvolio.commonlogos.SelectionActionPopup;
import com.solvolio.commonlogos.SettingsModel;
import com.solvolio.commonlogos.VisualCue;
import com.solvolio.digitallibrary.IResourceInfo;
import com.solvolio.digitallibrary.Resource;
import com.solvolio.digitallibrary.ResourceError;
import com.solvolio.digitallibrary.ResourceField;
import com.solvolio.digitallibrary.ResourceFieldSet;
import com.solvolio.digitallibrary.ResourceManager;
import com.solvolio.digitallibrary.ResourceUtility;
import com.solvolio.sharedresourcedisplay.R;
import com.solvolio.utility.FontUtility;
import com.solvolio.utility.android.CrashUtility;
import com.solvolio.utility.android.LengthUtility;
import com.solvolio.utility.android.OurAsyncTask;
import com.solvolio.utility.android.QueuedAsyncTaskRunner;

import java.io.Closeable;
import java.util.EnumSet;

public final class ResourcePanelDisplay implements Closeable
{
    // Kinds of background work queued on the runner.
    enum ReadAsyncWorkKind
    {
        Draw,
        Initialize,
        Navigate,
        Hit,
        Update,
        UpdatePosition,
        Reload,
        UpdateMargins,
        UpdateSelection,
        UpdateSelectionActionMenu,
        ObtainContent
    }

    private final QueuedAsyncTaskRunner<EnumAsyncWorkUnit<?, ReadAsyncWorkKind>> m_runner;

    private final Context m_applicationContext;
    private final SettingsModel m_settingsModel;
    private final IResourcePanelDisplayFragment m_panelFragment;
    private ReadResourcePopup m_resourcePopup;
    private SelectionActionPopup m_selectionPopup;
    private VisualCue m_visualCue;

    private HeaderFooterOptions m_headerFooterOptions;

    private final Resource m_resource;

    private String m_resourceTitle;
    private String m_abbreviatedTitle;

    private boolean m_isTabletDisplay;

    private boolean m_closed;
    private ViewFlipper m_flipperView;
    private LayoutInflater m_layoutInflater;
    private ViewGroup m_resourceContainerView;
    private View m_errorView;

    private TextView m_errorMessage;
    private Button m_retryButton;
    private boolean m_failedDisplay;

    private void initializeReadDisplayViews(Typeface typeface)
    {
        m_panelFragment.setTitle(m_resourceTitle, m_abbreviatedTitle);

        for (int i = 0, count = m_flipperView.getChildCount(); i < count; i++)
        {
            View child = m_flipperView.getChildAt(i);
            View footerView = child.findViewById(R.id.footer_layout);
            TextView pageRange = footerView.findViewById(R.id.read_display_page_range);
            pageRange.setTypeface(typeface);
            float defaultPointSize = SettingsModel.getDefaultFontScale();
            float fontScale = m_settingsModel.getTextScale();
            // Only allow larger text in side pane on tablets.
            float footerFontScale = m_isTabletDisplay ? fontScale : Math.min(fontScale, defaultPointSize);
            footerFontScale *= FontUtility.defaultPointsToPixels(LengthUtility.getDeviceDensityDpi());
            pageRange.setTextSize(LengthUtility.scalePxToSp(Math.round(footerFontScale)));
        }
    }

    private void updateResourceTitle()
    {
        final String alternateTitleResourceId = m_headerFooterOptions.alternateTitleResourceId;
        OurAsyncTask.execute(new OurAsyncTask<Void, Void, Pair<String, String>>()
        {
            @Override
            protected Pair<String, String> doInBackground(Void... params)
            {
                if (alternateTitleResourceId != null)
                {
                    // This reads the field again instead of the captured local. Both hold the same
                    // value only while m_headerFooterOptions is not replaced during the task.
                    String title = ResourceUtility.getBestResourceTitle(m_resource.getResourceId(), m_headerFooterOptions.alternateTitleResourceId);
                    // With an alternate title resource, only a full title is looked up, so the
                    // abbreviated title becomes null.
                    return Pair.create(title, null);
                }
                else
                    return ResourceUtility.getBestResourceTitles(m_resource.getResourceId());
            }

            @Override
            protected void onPostExecute(Pair<String, String> resourceTitles)
            {
                // This task may end up after this panel has been closed, in which case
                // we should do nothing.
                if (m_closed)
                    return;

                m_resourceTitle = resourceTitles.first;
                m_abbreviatedTitle = resourceTitles.second;
                if (m_panelFragment != null)
                    m_panelFragment.setTitle(m_resourceTitle, m_abbreviatedTitle);
            }
        });
    }

    private void adjustResourcePageViews()
    {
        int resourcePageHorizontalMarginPx = getMarginLeftRightPx();

        for (int i = 0, count = m_flipperView.getChildCount(); i < count; i++)
        {
            View child = m_flipperView.getChildAt(i);
            ResourceView resourceView = (ResourceView) child.findViewById(R.id.read_display_resource);
            int bitmapPaddingLeft = resourceView.getBitmapPaddingLeft();
            int bitmapPaddingRight = resourceView.getBitmapPaddingRight();

            // Setup margins between the edge of the popup/window and the left and right edges of the resource contents.
            // Note, we have to remove the bitmap padding size because the underlying drawable will already accommodate the drawable padding.
            int paddingLeft = Math.max(0, resourcePageHorizontalMarginPx - bitmapPaddingLeft);
            int paddingRight = Math.max(0, resourcePageHorizontalMarginPx - bitmapPaddingRight);

            child.setPadding(paddingLeft, 0, paddingRight, 0);
        }

        // Single-pane display keeps the container's own padding. Only split panes clear it, so
        // page padding alone sets the horizontal margins.
        if (!m_headerFooterOptions.displayAsSinglePane)
            m_resourceContainerView.setPadding(0, 0, 0, 0);
    }

    private int getMarginLeftRightPx()
    {
        // Only the first entry of the margin array is used, as a dp value for the left and right
        // margins, and it is converted to pixels here.
        int rawMarginLeftRightDp = getMarginArray(m_applicationContext)[0];
        int marginLeftRightPx = LengthUtility.scaleDipToPx(rawMarginLeftRightDp);

        return marginLeftRightPx;
    }

    private void updateHeaderFooterVisibility()
    {
        // Larger screens keep the footer's space when it is hidden; smaller screens drop it.
        boolean largeScreen = (m_applicationContext.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) > Configuration.SCREENLAYOUT_SIZE_NORMAL;
        int footerVisibility = largeScreen ? View.INVISIBLE : View.GONE;

        for (int i = 0, count = m_flipperView.getChildCount(); i < count; i++)
        {
            View child = m_flipperView.getChildAt(i);
            ResourceView resourceView = (ResourceView) child.findViewById(R.id.read_display_resource);
            resourceView.updateBitmapPadding();
        }

        // Bitmap padding is refreshed in the loop above before margins and page padding are
        // recomputed, since adjustResourcePageViews subtracts the current bitmap padding from the
        // margin.
        startUpdatingMargins();
        adjustResourcePageViews();

        for (int i = 0, count = m_flipperView.getChildCount(); i < count; i++)
        {
            View child = m_flipperView.getChildAt(i);
            ResourceView resourceView = (ResourceView) child.findViewById(R.id.read_display_resource);

            View footerView = child.findViewById(R.id.footer_layout);

            HeaderFooterOptions headerFooterOptions = m_headerFooterOptions;
            // The footer is shown only in split-pane mode, and only when it is forced open or the
            // chrome is not collapsing. Without page milestones, a forced footer still keeps its
            // space as INVISIBLE.
            if ((headerFooterOptions.mustOpenFooter || !headerFooterOptions.shouldCollapse) && !headerFooterOptions.displayAsSinglePane)
            {
                if (getHasPageMilestones())
                    footerView.setVisibility(View.VISIBLE);
                else if (m_headerFooterOptions.mustOpenFooter)
                    footerView.setVisibility(View.INVISIBLE);
                else
                    footerView.setVisibility(footerVisibility);
            }
            else
            {
                footerView.setVisibility(View.GONE);
            }

            if (footerView.getVisibility() != View.GONE)
            {
                ConstraintLayout.MarginLayoutParams footerViewLayoutParams = (ConstraintLayout.LayoutParams) footerView.getLayoutParams();
                // A negative top margin pulls the footer up over the resource view's bottom
                // padding and bitmap padding. For example, 8 px padding plus 4 px bitmap padding
                // gives a margin of -12. This is set only when the footer takes space, because a
                // GONE view has no layout to adjust.
                footerViewLayoutParams.topMargin = -resourceView.getPaddingBottom() - resourceView.getBitmapPaddingBottom();
                footerView.setLayoutParams(footerViewLayoutParams);
            }
        }

        // This runs after every page's footer is updated, so the action bar state follows the same
        // collapse flag as the footers.
        m_panelFragment.requestHideShowActionBar(m_headerFooterOptions.shouldCollapse);
        if (m_settingsModel.getAlwaysShowPaneActionBars())
            m_panelFragment.requestHideShowActionBarActions();
    }

    private void releaseActivityViews()
    {
        m_resourcePopup.releaseActivity();
        m_selectionPopup.releaseActivity();
        m_visualCue.finish();
        detachTouchListeners();

        // Animations are cleared and references dropped so the panel holds no views tied to the
        // released activity. After this, every method that walks m_flipperView needs the views
        // rebuilt first.
        m_flipperView.removeAllViews();
        m_flipperView.setInAnimation(null);
        m_flipperView.setOutAnimation(null);
        m_flipperView = null;

        m_layoutInflater = null;
        m_errorView = null;

        m_resourceContainerView.removeAllViews();
        m_resourceContainerView = null;
    }

    private void setFailedResourceDisplay(ResourceError failureReason)
    {
        m_failedDisplay = true;
        m_flipperView.setVisibility(View.GONE);
        m_errorView.setVisibility(View.VISIBLE);

        String errorMessage = getErrorString(failureReason);
        m_errorMessage.setText(errorMessage);
        m_retryButton.setTag(failureReason);

        // Once the error view is shown, all queued work of every kind is cancelled so that no
        // pending draw or navigation updates the hidden flipper.
        EnumAsyncWorkUnit.cancelWork(m_runner, EnumSet.allOf(ReadAsyncWorkKind.class));
    }

    private void resetFailedResourceDisplay()
    {
        m_failedDisplay = false;
        m_errorView.setVisibility(View.GONE);
        m_flipperView.setVisibility(View.VISIBLE);
    }

    private String getErrorString(ResourceError failureReason)
    {
        switch (failureReason)
        {
            case OPEN_ONLINE:
                return m_applicationContext.getString(R.string.resource_open_online_error);

            case OPEN_LOCAL:
                return m_applicationContext.getString(R.string.resource_open_offline_error);

            case ACCESS_DENIED:
                if (m_resource != null)
                {
                    String resourceId = m_resource.getResourceId();
                    String version = m_resource.getVersion();
                    IResourceInfo resourceInfo = LogosServices.getLibraryCatalog().getResourceInfo(resourceId, new ResourceFieldSet(ResourceField.DOWNLOAD_STATE));
                    // The warning records whether the resource is local, along with its installed
                    // version, or remote, to help diagnose the missing license. The user sees the
                    // same message either way.
                    String location = resourceInfo != null && resourceInfo.getDownloadState().isLocal()
                        ? " Local: " + ResourceManager.getInstance().getInstalledResourceVersion(resourceId)
                        : " Remote";
                    CrashUtility.reportWarning(Log.WARN, "ResourcePanelDisplay", "Missing license for resource error.  Resource: " + resourceId + " Version: " + version + location);
                }

                return m_applicationContext.getString(R.string.resource_open_not_authorized_error);

            case ERROR_INITIALIZE:
                LogosServices.getInitializationManager(m_applicationContext).clearLastInitializedVersion();
                // Clearing the last initialized version before throwing forces system data to be
                // reinstalled on the next initialization. This case never returns a message, so
                // callers of setFailedResourceDisplay see the exception instead of an error view.
                throw new IllegalStateException("LRSystemDataFiles install corrupted");

            case OTHER:
            default:
                // The OTHER label shares this branch with the default, so this check warns only
                // for error kinds that have no case of their own.
                if (failureReason != ResourceError.OTHER)
                    CrashUtility.reportWarning(Log.ERROR, "ResourcePanelDisplay", "Unhandled ResourceError case: " + failureReason);

                return m_applicationContext.getString(R.string.resource_open_unsupported_error);

        }
    }

}
