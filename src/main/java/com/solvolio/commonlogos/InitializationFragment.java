/*
 * Shows a non-cancelable progress dialog while the shared InitializationTask runs, then dismisses
 * itself and reports the outcome to its host activity. Each resume either subscribes an inner
 * listener to the running task or, when a result is already stored, delivers that result at once.
 * Each pause unsubscribes the listener, so a result that arrives while paused is picked up from
 * the stored static result on the next resume. The host activity must implement
 * InitializationListener, because the inner listener casts getActivity() to it.
 */
package com.solvolio.commonlogos;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.util.Log;

import androidx.fragment.app.DialogFragment;

import com.solvolio.utility.android.DialogUtility;

public final class InitializationFragment extends DialogFragment {
    public interface InitializationListener {
        void onInitializationSucceeded();
        void onInitializationFailed();
    }

    /**
     * Relays task results to the activity. When no activity is attached it leaves the dialog
     * showing and only logs, and the stored result is delivered again on a later resume.
     */
    private final InitializationListener m_listener = new InitializationListener() {
        @Override
        public void onInitializationSucceeded() {
            InitializationListener listener = (InitializationListener)getActivity();
            if (listener != null) {
                Log.d("InitializationFragment", "dismissing initialization dialog");
                dismiss();
                listener.onInitializationSucceeded();
            }
            else {
                Log.i("InitializationFragment", "activity detached cannot notify onInitializationSucceeded");
            }
        }

        @Override
        public void onInitializationFailed() {
            InitializationListener listener = (InitializationListener)getActivity();
            if (listener != null) {
                Log.d("InitializationFragment", "dismissing initialization dialog before calling onInitializationFailed");
                dismiss();
                listener.onInitializationFailed();
            }
            else {
                Log.i("InitializationFragment", "activity detached cannot notify onInitializationFailed");
            }
        }
    };

    private InitializationTask m_initializationTask;

    public static InitializationFragment newInstance() {
        InitializationFragment initializationFragment = new InitializationFragment();
        // Non-cancelable, so the dialog cannot be dismissed by the user before a result arrives.
        initializationFragment.setCancelable(false);
        return initializationFragment;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        ProgressDialog dialog = DialogUtility.createWorkingDialog(getActivity());
        dialog.setMessage(getString(R.string.initialization_progress));
        return dialog;
    }

    @Override
    public void onResume() {
        super.onResume();

        // A null result means the task has not finished. getInstance starts the task on its first
        // call and otherwise returns the running instance.
        if (InitializationTask.getInitializationCompletedSuccessfully() == null) {
            Log.i("InitializationFragment", "onResume waiting for InitializationTask to complete");
            m_initializationTask = InitializationTask.getInstance();
            m_initializationTask.addInitializationListener(m_listener);
        }
        else {
            Log.i("InitializationFragment", "onResume InitializationTask completed in background");
            // Cleared so that onPause has nothing to unsubscribe when the result was delivered
            // directly.
            m_initializationTask = null;
            if (InitializationTask.getInitializationCompletedSuccessfully()) {
                m_listener.onInitializationSucceeded();
            }
            else {
                m_listener.onInitializationFailed();
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();

        if (m_initializationTask != null) {
            m_initializationTask.removeInitializationListener(m_listener);
        }
    }
}
