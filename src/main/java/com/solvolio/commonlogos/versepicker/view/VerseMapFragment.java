/*
 * Hosts a book and chapter verse map, either paged for small screens or full-screen, and picks the
 * matching VerseMapModel subclass and layout from the IsSmallScreen argument. onCreateView builds
 * the model once, restores any saved book and chapter, and attaches it to the freshly inflated
 * views. When the views are made again, the existing model is only given the new activity. The
 * lifecycle callbacks pass on to the model: orientation changes reload data or views, back goes up
 * a level, pause cancels background work, and view and fragment destruction detach and close it.
 */
package com.solvolio.commonlogos.versepicker.view;

import android.content.res.Configuration;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import androidx.fragment.app.Fragment;

import com.solvolio.commonlogos.ApplicationActivity;
import com.solvolio.commonlogos.R;
import com.solvolio.commonlogos.app.IBackButtonListener;
import com.solvolio.commonlogos.versepicker.model.VerseMapModel;
import com.solvolio.commonlogos.versepicker.viewmodel.FullScreenVerseMapViewModel;
import com.solvolio.commonlogos.versepicker.viewmodel.PagedVerseMapViewModel;

public class VerseMapFragment extends Fragment implements IBackButtonListener
{
    /**
     * Lasts as long as the fragment instance, across view recreation; closed and set to null in
     * onDestroy.
     */
    private VerseMapModel m_model;
    private Integer m_verseMapBook;
    private String m_verseMapChapter;
    private boolean m_isSmallScreen;
    /**
     * Compared in onConfigurationChanged so that only a real orientation change triggers a reload.
     */
    private int m_lastScreenOrientation;

    /**
     * A null resource id or filter is left out of the bundle, so getString returns null for it in
     * onCreateView.
     */
    public static VerseMapFragment newInstance(String resourceId, boolean isSmallScreen, String referenceFilter)
    {
        Bundle arguments = new Bundle();
        if (resourceId != null)
        {
            arguments.putString("ResourceId", resourceId);
        }

        arguments.putBoolean("IsSmallScreen", isSmallScreen);

        if (referenceFilter != null)
        {
            arguments.putString("ReferenceFilter", referenceFilter);
        }

        VerseMapFragment fragment = new VerseMapFragment();
        fragment.setArguments(arguments);

        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        ApplicationActivity activity = (ApplicationActivity)getActivity();
        // Keeps the soft keyboard hidden while the map is shown.
        activity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

        m_lastScreenOrientation = activity.getResources().getConfiguration().orientation;

        // The one flag picks both the layout and the model kind, so the two always match.
        boolean isSmallScreen = m_isSmallScreen = getArguments().getBoolean("IsSmallScreen");
        View mainLayout = inflater.inflate(isSmallScreen ? R.layout.paged_versemap : R.layout.full_screen_versemap, container, false);

        if (m_model != null)
        {
            m_model.changeActivity(activity);
        }
        else
        {
            String resourceId = getArguments().getString("ResourceId");
            m_verseMapBook = null;
            m_verseMapChapter = null;

            if (savedInstanceState != null)
            {
                // Read with get and cast because onSaveInstanceState stores the book only when
                // present; a missing key gives null and leaves the location unset.
                m_verseMapBook = (Integer)savedInstanceState.get("CanonicalBookNumber");
                m_verseMapChapter = savedInstanceState.getString("ChapterNumber");
            }

            if (resourceId == null)
            {
                Log.d("VerseMapFragment", "No resourceId specified, using preferred bible");
            }

            String referenceFilter = getArguments().getString("ReferenceFilter");

            if (isSmallScreen)
            {
                m_model = new PagedVerseMapViewModel((ApplicationActivity)getActivity(), this,
                    resourceId, referenceFilter);
            }
            else
            {
                m_model = new FullScreenVerseMapViewModel((ApplicationActivity)getActivity(), this,
                    resourceId, referenceFilter);
            }

            // A restored book sets the starting location; the chapter may still be null.
            if (m_verseMapBook != null)
            {
                m_model.setLocation(m_verseMapBook, m_verseMapChapter);
            }
        }

        // Runs on every view creation, including when a model is reused, so the model binds to the
        // new layout.
        m_model.attachViews(inflater, mainLayout);

        return mainLayout;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig)
    {
        super.onConfigurationChanged(newConfig);

        int currentOrientation = newConfig.orientation;
        // Configuration changes that keep the same orientation are ignored.
        if (currentOrientation != m_lastScreenOrientation)
        {
            m_lastScreenOrientation = currentOrientation;

            if (m_isSmallScreen)
            {
                // Reload page to reformat data for the new orientation
                m_model.loadVerseMapData();
            }
            else
            {
                // Recreate all views for the new orientation
                m_model.reloadAllViews();
            }
        }
    }

    @Override
    public boolean onBackPressed()
    {
        boolean backPerformed = false;

        // True only when the model moved up a level, so the host handles back otherwise.
        if (m_model != null && m_model.canGoUp())
        {
            m_model.goUp();
            backPerformed = true;
        }

        return backPerformed;
    }

    @Override
    public boolean onBackLongPressed()
    {
        return false;
    }

    @Override
    public void onPause()
    {
        super.onPause();

        // Stops model work while the fragment is not in the foreground; assumes onCreateView has
        // set the model.
        m_model.cancelBackgroundActivity();
    }

    @Override
    public void onSaveInstanceState(Bundle outState)
    {
        super.onSaveInstanceState(outState);

        if (m_model != null)
        {
            if (m_model.getResourceId() != null)
            {
                outState.putString("ResourceId", m_model.getResourceId());
            }

            // Each value is stored only when non-null, so on restore a missing key means no value.
            if (m_model.getCanonicalBookNumber() != null)
            {
                outState.putInt("CanonicalBookNumber", m_model.getCanonicalBookNumber());
            }

            if (m_model.getChapterNumber() != null)
            {
                outState.putString("ChapterNumber", m_model.getChapterNumber());
            }
        }
    }

    @Override
    public void onDestroyView()
    {
        super.onDestroyView();

        // Releases the model's binding to the destroyed views; the model itself lives on until
        // onDestroy.
        m_model.detach();
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();

        if (m_model != null)
        {
            m_model.close();
            m_model = null;
        }
    }
}
