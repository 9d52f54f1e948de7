/*
 * Forwards a host's lifecycle, state-saving, configuration and menu callbacks to a list of
 * subscribed view models, each paired with the key under which its saved state is nested in the
 * host's outState. Subscriptions are matched by identity, and each dispatch walks a copy of the
 * list, so a view model may subscribe or unsubscribe others during a callback. onResume and
 * onPause also record the last lifecycle phase. onContextDetach and onClose notify and then drop
 * every subscriber, and onClose additionally closes the manager; the subscription and dispatch
 * methods all check first that it is still open.
 */
package com.solvolio.utility.android;

import android.content.res.Configuration;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;

import com.solvolio.utility.CloseableBase;

import java.util.ArrayList;
import java.util.List;

public final class ContextViewModelManager extends CloseableBase {

	/**
	 * Pairs a subscribed view model with its bundle key; equals is not overridden, so list removal
	 * matches this exact instance.
	 */
	private final static class ViewModelInfo {
		public final StandardViewModel viewModel;
		public final String bundleKey;

		public ViewModelInfo(StandardViewModel viewModel,
				String bundleKey) {
			this.viewModel = viewModel;
			this.bundleKey = bundleKey;
		}
	}

	public enum LifecycleState {
		PRE_RESUMED,
		RESUMED,
		PAUSED
	}

	private final List<ViewModelInfo> m_subscribed = new ArrayList<>();
	/**
	 * Only onResume and onPause change this, so it stays PRE_RESUMED until the first resume and
	 * never returns to it.
	 */
	private LifecycleState m_state = LifecycleState.PRE_RESUMED;

	public LifecycleState getState() {
		return m_state;
	}

	public void subscribeToPostCreationLifecycleCallbacks(StandardViewModel viewModel, String bundleKey) {
		verifyNotClosed();

		if (bundleKey == null) {
			throw new IllegalArgumentException("bundleKey");
		}

		// A second subscribe of the same instance keeps the original key and only reports a
		// warning, so a new key passed here is ignored.
		ViewModelInfo vmInfo = getViewModelInfoForViewModel(viewModel);

		if (vmInfo != null) {
			CrashUtility.reportWarning(Log.ERROR, "ContextViewModelManager", "Already subscribed: " + viewModel);
		}
		else {
			vmInfo = new ViewModelInfo(viewModel, bundleKey);
			m_subscribed.add(vmInfo);
		}
	}

	public void unsubscribeFromLifecycleCallbacks(StandardViewModel viewModel) {
		verifyNotClosed();

		ViewModelInfo vmInfo = getViewModelInfoForViewModel(viewModel);
		if (vmInfo != null) {
			// Unsubscribing an instance that was never subscribed does nothing.
			m_subscribed.remove(vmInfo);
		}
	}

	public void onResume() {
		verifyNotClosed();
		m_state = LifecycleState.RESUMED;
		// Iterating a copy lets callbacks change m_subscribed without a
		// ConcurrentModificationException; a view model added during the loop is not called this
		// round.
		for (ViewModelInfo vmInfo: new ArrayList<>(m_subscribed)) {
			vmInfo.viewModel.onResume();
		}
	}


	public void onSaveInstanceState(Bundle outState) {
		verifyNotClosed();
		for (ViewModelInfo vmInfo: new ArrayList<>(m_subscribed)) {
			// Each view model writes into its own fresh Bundle, stored under its key, so two view
			// models cannot overwrite each other's entries unless they share a key.
			Bundle vmState = new Bundle();
			vmInfo.viewModel.onSaveInstanceState(vmState);
			outState.putBundle(vmInfo.bundleKey, vmState);
		}
	}


	public void onConfigurationChanged(Configuration newConfig) {
		verifyNotClosed();
		for (ViewModelInfo vmInfo: new ArrayList<>(m_subscribed)) {
			vmInfo.viewModel.onConfigurationChanged(newConfig);
		}
	}


	public void onPause() {
		verifyNotClosed();
		m_state = LifecycleState.PAUSED;
		for (ViewModelInfo vmInfo: new ArrayList<>(m_subscribed)) {
			vmInfo.viewModel.onPause();
		}
	}


	public void onDestroyView() {
		verifyNotClosed();
		for (ViewModelInfo vmInfo: new ArrayList<>(m_subscribed)) {
			vmInfo.viewModel.onDestroyView();
		}
	}


	public void onContextDetach() {
		verifyNotClosed();
		for (ViewModelInfo vmInfo: new ArrayList<>(m_subscribed)) {
			vmInfo.viewModel.onContextDetach();
			// Removing from the live list is possible because the loop walks the copy; afterwards
			// the list is empty.
			m_subscribed.remove(vmInfo);
		}
	}


	@Override
	public void close() {
		onClose();
	}


	public void onClose() {
		verifyNotClosed();
		for (ViewModelInfo vmInfo: new ArrayList<>(m_subscribed)) {
			vmInfo.viewModel.onClose();
			m_subscribed.remove(vmInfo);
		}
		// The base is closed only after every view model has been notified and removed.
		super.close();
	}


	public boolean onMenuItemSelected(MenuItem item) {
		verifyNotClosed();
		for (ViewModelInfo vmInfo: new ArrayList<>(m_subscribed)) {
			// The first view model that returns true consumes the item; later ones in subscription
			// order are not asked.
			if (vmInfo.viewModel.onMenuItemSelected(item)) {
				return true;
			}
		}
		return false;
	}

	private ViewModelInfo getViewModelInfoForViewModel(StandardViewModel viewModel) {
		ViewModelInfo found = null;
		for (ViewModelInfo vmInfo: m_subscribed) {
			if (vmInfo.viewModel == viewModel) {
				found = vmInfo;
				break;
			}
		}
		return found;
	}
}
