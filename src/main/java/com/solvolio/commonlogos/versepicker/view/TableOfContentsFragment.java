/*
 * Shows a resource's table of contents one level at a time, handing data loading, view building
 * and moving up a level to TableOfContentsViewModel. onCreate works out the resource id from the
 * arguments, the launching intent's URI or saved state, and opens the resource. onActivityCreated
 * then either shows the error text or starts the first load through displayTableOfContentsEntry.
 * onDataLoaded builds the loaded entry's view and slides it in. A shared progress dialog covers
 * each load and each entry navigation, and the completion paths dismiss it. Picking an entry turns
 * its offset into a URI on a background task, then returns a position to the audio player, opens
 * the reading screen, or hands the URI back as the activity result.
 */
package com.solvolio.commonlogos.versepicker.view;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.ViewFlipper;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.solvolio.commonlogos.ApplicationActivity;
import com.solvolio.commonlogos.LogosServices;
import com.solvolio.commonlogos.LogosUriUtility;
import com.solvolio.commonlogos.OpenLocationFromOffsetTask;
import com.solvolio.commonlogos.R;
import com.solvolio.commonlogos.app.IBackButtonListener;
import com.solvolio.commonlogos.app.MainActivity;
import com.solvolio.commonlogos.resourcedisplay.ReadingFeatureArguments;
import com.solvolio.commonlogos.versepicker.viewmodel.TableOfContentsViewModel;
import com.solvolio.digitallibrary.IResourceInfoUtility;
import com.solvolio.digitallibrary.Resource;
import com.solvolio.digitallibrary.ResourcePosition;
import com.solvolio.digitallibrary.TableOfContentsEntryData;
import com.solvolio.navigation.ScreenNavigator;
import com.solvolio.utility.StringUtility;
import com.solvolio.utility.android.DialogUtility;

public class TableOfContentsFragment extends Fragment implements IBackButtonListener
{
    /**
     * Created once in onCreate and rebound, not rebuilt, if the same fragment instance is created
     * again; closed and set to null in onDestroy.
     */
    private TableOfContentsViewModel m_tableOfContentsModel;
    /**
     * Direction stored between starting a load and onDataLoaded, so the flip slides the matching
     * way.
     */
    private boolean m_navigatingForward;
    private ViewFlipper m_flipper;
    private TextView m_titleText;
    /**
     * The one progress dialog; null when none is showing, which lets callers avoid stacking a
     * second dialog.
     */
    private ProgressDialog m_workingDialog;
    private String m_resourceId;
    private String m_sectionId;
    private boolean m_showSectionHeaderTitle;
    private static final String RESOURCE_ID_BUNDLE_KEY = null;

    /**
     * The three argument keys are read back in onCreate and must match there.
     */
    public static TableOfContentsFragment newInstance(String resourceId, String sectionId, boolean setSectionHeaderTitle)
    {
        Bundle arguments = new Bundle();
        arguments.putString("RESOURCE_ID", resourceId);
        arguments.putString("SECTION_ID", sectionId);
        arguments.putBoolean("SET_SECTION_HEADER_TITLE", setSectionHeaderTitle);

        TableOfContentsFragment fragment = new TableOfContentsFragment();
        fragment.setArguments(arguments);

        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        ApplicationActivity activity = (ApplicationActivity)getActivity();

        // Without arguments, the resource and section ids fall back to empty strings and the title
        // stays visible.
        m_resourceId = getArguments() != null ? (String)getArguments().getSerializable("RESOURCE_ID") : "";
        m_sectionId = getArguments() != null ? (String)getArguments().getSerializable("SECTION_ID") : "";
        m_showSectionHeaderTitle = getArguments() != null ? getArguments().getBoolean("SET_SECTION_HEADER_TITLE") : false;

        // A model only exists here when this fragment instance is created again, so the existing
        // model is moved to the new activity instead of reopening the resource.
        if (m_tableOfContentsModel != null)
        {
            m_tableOfContentsModel.changeActivity(activity);
        }
        else
        {
            // An id from the arguments wins. With no id and no saved state, the id comes from the
            // activity intent's data URI. With no id but saved state, it is restored from the
            // bundle.
            if (!StringUtility.isNullOrEmpty(m_resourceId) || savedInstanceState == null)
            {
                if (StringUtility.isNullOrEmpty(m_resourceId))
                {
                    Uri uri = activity.getIntent().getData();
                    m_resourceId = LogosUriUtility.getLogosResResourceId(uri);
                }
            }
            else
            {
                m_resourceId = savedInstanceState.getString(RESOURCE_ID_BUNDLE_KEY);
            }

            Resource resource = null;
            if (StringUtility.isNullOrEmpty(m_resourceId))
            {
                Log.w("TableOfContentsFragment", "No resourceId specified");
            }
            else
            {
                resource = LogosServices.getOpenResourceHelper().openResource(m_resourceId);

                if (resource == null)
                {
                    Log.w("TableOfContentsFragment", "Resource could not be opened " + m_resourceId);
                }
            }

            // The model is built even when the resource is null, so onActivityCreated can find
            // that out through getResource and show the error.
            m_tableOfContentsModel = new TableOfContentsViewModel(this, resource);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // Inflated without a parent, so the container's layout params are not applied.
        View mainLayout = inflater.inflate(R.layout.toc_main, null);
        m_flipper = (ViewFlipper)mainLayout.findViewById(R.id.toc_page_flipper);
        m_titleText = (TextView)mainLayout.findViewById(R.id.toc_title);

        // When the caller asked for a section header title, this fragment's own title is hidden
        // and onDataLoaded never fills it.
        if (m_showSectionHeaderTitle)
        {
            m_titleText.setVisibility(View.GONE);
        }

        return mainLayout;
    }

    @Override
    public void onActivityCreated (Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);

        // Without a model or an opened resource there is nothing to show, so only the error text
        // is visible.
        if (m_tableOfContentsModel == null || m_tableOfContentsModel.getResource() == null)
        {
            showError();
        }
        else
        {
            hideError();

            // If a load is already running, only its dialog needs to come back; otherwise the
            // first level is loaded with a forward slide.
            if (m_tableOfContentsModel.isLoadingData())
            {
                createWorkingDialog();
            }
            else
            {
                displayTableOfContentsEntry(true);
            }
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState)
    {
        // Only the resource id is saved; the position in the contents tree is not.
        if (m_tableOfContentsModel != null && m_tableOfContentsModel.getResource() != null)
        {
            outState.putString(RESOURCE_ID_BUNDLE_KEY, m_tableOfContentsModel.getResource().getResourceId());
        }
    }

    @Override
    public void onDestroyView()
    {
        super.onDestroyView();
        // The dialog belongs to the activity window, so it is dismissed as soon as the view goes
        // away.
        destroyWorkingDialog();
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();

        if (m_tableOfContentsModel != null)
        {
            // Nulling the model after close makes the null checks in onBackPressed and
            // onSaveInstanceState skip it.
            m_tableOfContentsModel.close();
            m_tableOfContentsModel = null;
        }
    }

    @Override
    public boolean onBackPressed()
    {
        // Returns true only when the model moved up a level; otherwise the host handles back
        // itself.
        boolean backPerformed = false;

        if (m_tableOfContentsModel != null && m_tableOfContentsModel.canGoUp())
        {
            m_tableOfContentsModel.goUp();
            // Reloads the parent level and marks the flip as backward, so it slides in from the
            // left.
            displayTableOfContentsEntry(false);

            backPerformed = true;
        }
        else if (m_tableOfContentsModel != null && !m_tableOfContentsModel.isLoadingData())
        {
            // Do nothing
        }

        return backPerformed;
    }

    @Override
    public boolean onBackLongPressed()
    {
        return false;
    }

    public TableOfContentsViewModel getModel()
    {
        return m_tableOfContentsModel;
    }

    /**
     * Ignored while a load is running, so repeated taps never start overlapping loads. Otherwise
     * it shows the dialog if none is up, stores the direction and starts the load.
     */
    public void displayTableOfContentsEntry(boolean navigatingForward)
    {
        if (!m_tableOfContentsModel.isLoadingData())
        {
            if (m_workingDialog == null)
            {
                createWorkingDialog();
            }

            m_navigatingForward = navigatingForward;
            m_tableOfContentsModel.startLoadingData();
        }
    }

    public void onDataLoaded()
    {
        // The dialog is dismissed first, so it goes away even when no view can be built or the
        // fragment has lost its view.
        destroyWorkingDialog();

        View fullEntryView = m_tableOfContentsModel.createView();
        // A null view from the model means the entry could not be shown, so the error text
        // replaces the list, but only while the fragment still has a view.
        if (fullEntryView != null && getView() != null)
        {
            hideError();

            if (!m_showSectionHeaderTitle)
            {
                m_titleText.setText(m_tableOfContentsModel.createTitle());
            }

            flipToNewView(fullEntryView, m_navigatingForward);
        }
        else if (getView() != null)
        {
            showError();
        }
    }

    public void navigateToEntry(final TableOfContentsEntryData entry)
    {
        ApplicationActivity activity = (ApplicationActivity)getActivity();
        // Returns early when detached, since the completion callback needs the activity to
        // navigate.
        if (activity == null)
        {
            return;
        }

        Resource resource = m_tableOfContentsModel.getResource();

        if (m_workingDialog == null)
        {
            createWorkingDialog();
        }

        // The task turns the entry's indexed offset in the resource into a position and URI, and
        // reports to m_onUriLoadCompleted.
        OpenLocationFromOffsetTask openUriTask = new OpenLocationFromOffsetTask(resource, entry.indexedOffset, m_onUriLoadCompleted);
        openUriTask.execute();
    }

    /**
     * Both paths dismiss the dialog that navigateToEntry showed.
     */
    private final OpenLocationFromOffsetTask.OnLoadCompletedCallback m_onUriLoadCompleted = new OpenLocationFromOffsetTask.OnLoadCompletedCallback()
    {
        @Override
        public void onSuccess(String serializedPosition, ResourcePosition resourcePosition, Uri uri)
        {
            destroyWorkingDialog();

            ApplicationActivity activity = (ApplicationActivity)getActivity();
            // The fragment may have been detached while the task ran; nothing is navigated then.
            if (activity == null)
            {
                return;
            }

            // In MainActivity, navigation stays inside the app. In any other host, the URI goes
            // back as RESULT_OK data and the activity finishes.
            if (activity instanceof MainActivity) {
                ScreenNavigator screenNavigator = ScreenNavigator.get(activity);
                // For an audio resource with a navigator, the resolved position is returned to the
                // previous screen instead of opening text.
                if ((screenNavigator != null) && IResourceInfoUtility.isAudioResource(m_resourceId)) {
                    // Return to audio player with the specified position.
                    screenNavigator.goBackWithResult(resourcePosition);
                } else {
                    // The section id goes along to the reading screen; an empty id from missing
                    // arguments is still non-null and takes this branch.
                    if (m_sectionId != null) {
                        ReadingFeatureArguments readingArguments = new ReadingFeatureArguments(uri, m_sectionId);
                        ((MainActivity) activity).showRead(readingArguments);
                    } else {
                        ((MainActivity) activity).showRead(new ReadingFeatureArguments(uri));
                    }
                }
            } else {
                Intent intent = new Intent();
                intent.setData(uri);
                activity.setResult(Activity.RESULT_OK, intent);

                activity.finish();
            }
        }

        @Override
        public void onFailure()
        {
            // Only the dialog is dismissed; the current list stays as it was.
            destroyWorkingDialog();
        }
    };

    private void createWorkingDialog()
    {
        FragmentActivity activity = getActivity();
        if (activity != null)
        {
            // With no activity, no dialog is created and m_workingDialog stays null.
            m_workingDialog = DialogUtility.createWorkingDialog(activity);
            m_workingDialog.setMessage(getString(R.string.loading));
            m_workingDialog.show();
        }
    }

    private void destroyWorkingDialog()
    {
        if (m_workingDialog != null)
        {
            m_workingDialog.dismiss();
            m_workingDialog = null;
        }
    }

    private void hideError()
    {
        // Needs the fragment's view to exist, since getView is dereferenced directly.
        getView().findViewById(R.id.toc_error_text).setVisibility(View.GONE);
        m_flipper.setVisibility(View.VISIBLE);
    }

    private void showError()
    {
        getView().findViewById(R.id.toc_error_text).setVisibility(View.VISIBLE);
        m_flipper.setVisibility(View.GONE);
    }

    private void flipToNewView(View view, boolean navigatingForward)
    {
        // Keep no more than 2 views at the same time
        if (m_flipper.getChildCount() == 2)
        {
            // The older page is dropped before adding, so after adding there are at most two
            // children: previous and new.
            m_flipper.removeViewAt(0);
        }

        m_flipper.addView(view);

        // The flipper has to have 2 views for slide animation to work
        // or else it will just switch without any animation
        if (m_flipper.getChildCount() == 2)
        {
            // Forward slides the new page in from the right; back slides it in from the left.
            if (navigatingForward)
            {
                m_flipper.setInAnimation(getView().getContext(), R.anim.slide_in_right);
                m_flipper.setOutAnimation(getView().getContext(), R.anim.slide_out_left);
            }
            else
            {
                m_flipper.setInAnimation(getView().getContext(), R.anim.slide_in_left);
                m_flipper.setOutAnimation(getView().getContext(), R.anim.slide_out_right);
            }

            // Moves to the newly added page with the chosen animation. On the first load there is
            // only one child, so it simply appears.
            m_flipper.showNext();
        }
    }
}
