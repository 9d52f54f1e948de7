/*
 * Base fragment for reading panels hosted inside a ReadingFragment. It forwards title, subtitle
 * and edit-text listener to the parent's action bar. It calls onOrientationChanged only when the
 * orientation really changes. It relays activity results that arrive as local broadcasts addressed
 * to the parent's worksheet section id into onActivityResult. Subclasses build the view and hook
 * onCreatePaneOptionsMenu, which runs after view state is restored.
 */
package com.solvolio.commonlogos.reading;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.solvolio.commonlogos.LogosServices;
import com.solvolio.commonlogos.SettingsModel;
import com.solvolio.commonlogos.reading.actionbar.IReadingActionBarEditTextListener;
import com.solvolio.commonlogos.reading.actionbar.ReadingActionBar;
import com.solvolio.commonlogos.resourcedisplay.IReadingPanelFragment;
import com.solvolio.datatypes.IBibleReference;

public abstract class ReadingPanelFragment extends Fragment implements IReadingPanelFragment {
	private static String TAG = "ReadingPanelFragment";

	protected SettingsModel m_settingsModel;

    /**
     * Orientation recorded when the view was created, compared against in onConfigurationChanged.
     */
    private int m_orientation;
    private BroadcastReceiver m_receiver;
    private String m_title;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        getChildFragmentManager();

        m_settingsModel =  LogosServices.getSettingsModel(getActivity().getApplicationContext());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

    	m_orientation = getResources().getConfiguration().orientation;

        // Because the filter names a data scheme, a broadcast matches only if it has this action
        // and carries a data URI with that scheme.
        IntentFilter intentFilter = new IntentFilter("MainActivity.ACTION_ACTIVITY_RESULT");
        intentFilter.addDataScheme("logosres");
        m_receiver = createBroadcastReceiver();
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(m_receiver, intentFilter);

        // Returns no view. Registration happens here so that it pairs with the unregister in
        // onDestroyView.
        return null;
    }

    @Override
    public void onViewStateRestored(Bundle savedInstanceState) {
    	super.onViewStateRestored(savedInstanceState);

        onCreatePaneOptionsMenu();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // Nulling the field makes onReceive drop any delivery that arrives after this point.
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(m_receiver);
        m_receiver = null;
    }

	@Override
	public void onConfigurationChanged(Configuration newConfig) {

		Log.d(TAG, "onConfigurationChanged()");

    	super.onConfigurationChanged(newConfig);

        // Configuration changes that keep the same orientation do not call the hook.
        if (newConfig.orientation != m_orientation) {

        	Log.d(TAG, "Screen rotation from " + m_orientation + " to "+  newConfig.orientation);

            m_orientation = newConfig.orientation;

            onOrientationChanged();
        }
	}

    protected void onCreatePaneOptionsMenu() { }

    protected void onOrientationChanged() {
    }

	@Override
	public ReadingFragment getParent(){
		// Precondition: the parent fragment must be a ReadingFragment, or this cast throws
		// ClassCastException.
		return (ReadingFragment) getParentFragment();
	}

    protected ReadingActionBar getPaneActionBar() {
        return getParent().getReadingActionBar();
    }

	protected void setTitle(String title) {
		setTitle(title, null);
	}

	protected void setTitle(String title, String shortTitle) {
		// Stored before forwarding so getTitle returns the last title even though the action bar
		// also keeps one.
		m_title = title;
		getParent().getReadingActionBar().setTitle(title, shortTitle);
	}

	/**
	 * The title last set; with setTitle it makes the title property Kotlin panels assign.
	 */
	protected String getTitle() {
		return m_title;
	}

	protected void setSubtitle(String subtitle) {
		getParent().getReadingActionBar().setSubtitle(subtitle);
	}

    protected String getSubtitle() {
        return getParent().getReadingActionBar().getSubtitle();
    }

    protected void setPaneActionBarEditTextListener(IReadingActionBarEditTextListener listener) {
        getParent().getReadingActionBar().setActionBarEditTextListener(listener);
    }

    private BroadcastReceiver createBroadcastReceiver() {
        return new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if (m_receiver == null) {
                    return;
                }
                if ("MainActivity.ACTION_ACTIVITY_RESULT".equals(intent.getAction())) {
                    // Only results whose CallerId matches the parent's worksheet section id are
                    // passed on. Missing request or result codes default to 0.
                    if (getParent().getWorksheetSectionId().equals(intent.getStringExtra("CallerId"))) {
                        onActivityResult(
                                intent.getIntExtra("RequestCode", 0),
                                intent.getIntExtra("ResultCode", 0),
                                intent
                        );
                    }
                }
            }
        };
    }

    @Override
    public Fragment getFragment() {
        return this;
    }

	/**
	 * Returns null by default, and subclasses may override it to supply a reference.
	 */
	public IBibleReference getReferenceForNavigation() {
		return null;
	}
}
