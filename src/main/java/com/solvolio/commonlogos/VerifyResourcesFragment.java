/*
 * Runs a one-shot license check behind a non-cancelable progress dialog. It reads which of two
 * steps are still pending from the "SignIn" preferences, then runs a background task that tries
 * product activation and then authorization, storing each success as a persisted flag so later
 * launches skip that step. The task's outcome decides whether to show a retry or license prompt,
 * or to notify the hosting activity through VerifyResourcesListener and dismiss. Each retry starts
 * a new task that recomputes the pending steps from the same preferences, so flags stored by an
 * earlier partial success carry over. The host activity must implement the listener interface.
 */
package com.solvolio.commonlogos;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.google.common.base.Optional;
import com.solvolio.digitallibrary.ResourceFieldSet;
import com.solvolio.digitallibrary.web.AccountService;
import com.solvolio.digitallibrary.web.LibraryService;
import com.solvolio.utility.android.ApplicationUtility;
import com.solvolio.utility.android.DialogUtility;
import com.solvolio.utility.android.IntentUtility;
import com.solvolio.utility.android.OurAsyncTask;

/**
 * Activates the product if requested, then verifies that the product authorization resource is
 * contained in the user's library or accessible to him, if specified.
 */
public final class VerifyResourcesFragment extends DialogFragment
{
    /**
     * Callback on the host activity, called from onPostExecute when no blocking prompt is needed,
     * or when the user defers activation through the later button.
     */
    public interface VerifyResourcesListener
    {
        void onResourcesVerified();
    }

    /**
     * Both fields are read when the fragment is constructed; the preferences file name and the
     * flag keys must match those used in needsAuthorizationOrActivation.
     */
    private ProductConfiguration m_productConfiguration = CommonLogosServices.getProductConfiguration();
    private SharedPreferences m_preferences = ApplicationUtility.getApplicationContext()
                                                                .getSharedPreferences(
                                                                    "SignIn", Context.MODE_PRIVATE);
    /**
     * Set in onAttach and used from onPostExecute and the later handler, so the fragment must be
     * attached to an activity that implements the interface.
     */
    private VerifyResourcesListener m_listener;
    /**
     * Most recently started task, kept so onDestroyView can cancel it; each retry replaces it with
     * a new task.
     */
    private VerifyResourceTask m_verifyResourceTask;

    public static VerifyResourcesFragment newInstance()
    {
        VerifyResourcesFragment verifyResourcesFragment = new VerifyResourcesFragment();
        // Non-cancelable, so back or an outside tap cannot dismiss the progress dialog before the
        // task reports.
        verifyResourcesFragment.setCancelable(false);
        return verifyResourcesFragment;
    }

    /**
     * Returns whether the user needs to continue through the authorization and activation process.
     *
     * @return true if authorization or activation is needed.
     */
    public static boolean needsAuthorizationOrActivation()
    {
        ProductConfiguration productConfiguration =
            CommonLogosServices.getProductConfiguration();
        SharedPreferences preferences = ApplicationUtility.getApplicationContext()
                                                          .getSharedPreferences("SignIn",
                                                                                Context.MODE_PRIVATE);

        // A step is pending only when the product configuration names it and its flag has not been
        // stored yet. For example, with no authorization resource id configured, authorization is
        // never needed, whatever the flag says.
        boolean needsAuthorization = productConfiguration.getProductAuthorizationResourceId() != null &&
            !preferences.getBoolean("ProductAuthorized", false);
        boolean needsActivation = productConfiguration.getProductActivationId() != null &&
            !preferences.getBoolean("ProductActivated", false);

        return needsAuthorization || needsActivation;
    }

    @Override
    public void onAttach(Activity activity)
    {
        super.onAttach(activity);
        // Throws ClassCastException if the activity does not implement VerifyResourcesListener.
        m_listener = (VerifyResourcesListener) activity;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState)
    {
        // Each call starts a new task, so a recreated dialog runs the check again. The progress
        // dialog stays up until onPostExecute dismisses the fragment.
        startVerifyResourceTask();

        ProgressDialog progressDialog = DialogUtility.createWorkingDialog(getActivity());
        progressDialog.setMessage(getResources().getString(R.string.checking_for_resource));
        return progressDialog;
    }

    @Override
    public void onDestroyView()
    {
        super.onDestroyView();

        // The false argument does not interrupt a request already in progress; the isCancelled
        // check in onPostExecute then keeps the task from showing prompts or calling the listener.
        if(m_verifyResourceTask != null)
            m_verifyResourceTask.cancel(false);
    }

    private void startVerifyResourceTask()
    {
        // Same rule as needsAuthorizationOrActivation, evaluated again on every start so that a
        // retry skips steps already recorded as done.
        boolean needsAuthorization = m_productConfiguration.getProductAuthorizationResourceId() != null &&
            !m_preferences.getBoolean("ProductAuthorized", false);
        boolean needsActivation = m_productConfiguration.getProductActivationId() != null &&
            !m_preferences.getBoolean("ProductActivated", false);

        m_verifyResourceTask = OurAsyncTask.execute(
            new VerifyResourceTask(needsAuthorization, needsActivation));
    }

    /**
     * Does the network work off the UI thread and keeps each step's outcome as a three-state
     * Boolean: null means the call could not be made, false means refused or not accessible, and
     * true means success.
     */
    private class VerifyResourceTask extends OurAsyncTask<Void, Void, Void>
    {
        /**
         * Cleared when a step succeeds. Whatever is still true after doInBackground decides the
         * branch taken in onPostExecute.
         */
        private boolean m_needsAuthorization;
        private boolean m_needsActivation;
        /**
         * Stay null when the step was skipped or its service returned an absent result.
         */
        private Boolean m_lastAuthorizationResult;
        private Boolean m_lastActivationResult;

        public VerifyResourceTask(boolean needsAuthorization, boolean needsActivation)
        {
            m_needsAuthorization = needsAuthorization;
            m_needsActivation = needsActivation;
        }

        @Override
        protected Void doInBackground(Void... params)
        {
            // Activation is attempted before authorization, and both run in the same task.
            if(m_needsActivation)
            {
                Log.i("VerifyResourcesFragment", "Activating product");

                AccountService accountService = new AccountService();
                Optional<Boolean> activationResult =
                        accountService.activateProduct(m_productConfiguration.getProductActivationId());

                if(activationResult.isPresent())
                    m_lastActivationResult = activationResult.get();
                else
                    m_lastActivationResult = null;
            	accountService.close();

                if(m_lastActivationResult == null)
                {
                    Log.e("VerifyResourcesFragment", "Failed to attempt activation");
                }
                else if(!m_lastActivationResult)
                {
                    Log.e("VerifyResourcesFragment", "Activation refused");
                }
                else
                {
                    Log.i("VerifyResourcesFragment", "Activated");
                    m_needsActivation = false;
                    // commit writes synchronously, which is acceptable because this runs on the
                    // background thread.
                    m_preferences.edit().putBoolean("ProductActivated", true).commit();
                }
            }

            if(m_needsAuthorization)
            {
                String authorizationResourceId = m_productConfiguration.getProductAuthorizationResourceId();
                Log.i("VerifyResourcesFragment", "Checking for authorization resource " + authorizationResourceId);
                // The local catalog is checked first. A non-null entry means the resource is
                // already in the library, so no network access check is made.
                m_needsAuthorization =
                    LogosServices.getLibraryCatalog().getResourceInfo(authorizationResourceId,
                                                                      ResourceFieldSet.RESOURCE_ID)
                    == null;
                if (!m_needsAuthorization)
                {
                    Log.i("VerifyResourcesFragment", "Authorization resource already in library");
                    m_preferences.edit().putBoolean("ProductAuthorized", true).commit();
                }
                else
                {
                    Log.i("VerifyResourcesFragment", "Authorization resource not in library, checking for access");

                    LibraryService libraryService = new LibraryService();
                    // Reached only when the catalog has no entry; the service call reports access
                    // as present true or false, or absent when it could not be checked.
                    Optional<Boolean> resourceResult =
                            libraryService.hasAccessToResourceMetadataForUnNormalizedResourceId(authorizationResourceId);

                    if(resourceResult.isPresent())
                        m_lastAuthorizationResult = resourceResult.get();
                    else
                        m_lastAuthorizationResult = null;
                	libraryService.close();

                    if (m_lastAuthorizationResult == null)
                    {
                        Log.e("VerifyResourcesFragment", "Failed to check for resource authorization");
                    }
                    else if (!m_lastAuthorizationResult)
                    {
                        Log.e("VerifyResourcesFragment", "Could not access authorization resource");
                    }
                    else
                    {
                        Log.i("VerifyResourcesFragment", "Authorized");
                        m_needsAuthorization = false;
                        m_preferences.edit().putBoolean("ProductAuthorized", true).commit();
                    }
                }
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void result)
        {
            // Returns without action if the task was cancelled or the fragment is detached,
            // because the prompts and dismiss need an activity.
            if(isCancelled() || getActivity() == null)
                return;

            // Branch order matters. An authorization network failure is reported first, with retry
            // as the only choice. For example, if activation succeeded but the access check came
            // back absent, m_needsAuthorization stays true and m_lastAuthorizationResult is null,
            // so this prompt appears.
            if(m_needsAuthorization && m_lastAuthorizationResult == null)
            {
                new AlertDialog.Builder(getActivity())
                    .setTitle(R.string.license_verification_message_title)
                    .setMessage(R.string.network_failed_message)
                   .setNeutralButton(R.string.retry_generic_caption, createRetryHandler())
                   .setCancelable(false)
                   .show();
            }
            else if(m_needsAuthorization && m_needsActivation && m_lastActivationResult == null)
            {
                // Here the authorization result is false, since null was handled above and true
                // would have cleared the flag; activation is also pending and could not be
                // attempted, so only retry is offered.
                new AlertDialog.Builder(getActivity())
                    .setTitle(R.string.license_verification_message_title)
                    .setMessage(R.string.error_product_activation_failed)
                   .setNeutralButton(R.string.retry_generic_caption, createRetryHandler())
                   .setCancelable(false)
                   .show();
            }
            else if(m_needsAuthorization)
            {
                // Authorization was refused while activation succeeded, was refused or was not
                // needed. The only button opens the registration URL and dismisses the fragment
                // without calling the listener.
                new AlertDialog.Builder(getActivity())
                    .setTitle(R.string.license_verification_message_title)
                    .setMessage(R.string.error_license_required_for_app)
                    .setPositiveButton(R.string.about_resource_button,
                                       new DialogInterface.OnClickListener()
                                       {
                                           @Override
                                           public void onClick(DialogInterface dialog, int which)
                                           {
                                               IntentUtility.openUrlInBrowser(getActivity(),
                                                   m_productConfiguration.getRegistrationUrl());
                                               dialog.cancel();
                                               dismiss();
                                           }
                                       })
                   .setCancelable(false)
                   .show();
            }
            else if(m_needsActivation && m_lastActivationResult == null)
            {
                // Only activation is pending and its call failed. The user can retry, or defer
                // through the later handler, which still reports success to the listener.
                new AlertDialog.Builder(getActivity())
                    .setTitle(R.string.license_verification_message_title)
                    .setMessage(R.string.error_product_activation_failed_later)
                    .setNeutralButton(R.string.retry_generic_caption, createRetryHandler())
                    .setNegativeButton(R.string.later, createLaterHandler())
                    .setCancelable(false)
                    .show();
            }
            else if(m_needsActivation)
            {
                // Activation was refused but authorization is settled, so verification counts as
                // passed. dismissAllowingStateLoss avoids an exception if the state has already
                // been saved.
                m_listener.onResourcesVerified();
                dismissAllowingStateLoss();
            }
            else
            {
                // Nothing is pending, because every configured step either succeeded or was
                // already flagged.
                m_listener.onResourcesVerified();
                dismissAllowingStateLoss();
            }
        }

        private DialogInterface.OnClickListener createRetryHandler()
        {
            return new DialogInterface.OnClickListener()
            {
                public void onClick(DialogInterface dialog, int which)
                {
                    // Starts a fresh task that replaces m_verifyResourceTask; the fragment's
                    // progress dialog is still showing underneath while it runs.
                    startVerifyResourceTask();
                    dialog.cancel();
                }
            };
        }

        private DialogInterface.OnClickListener createLaterHandler()
        {
            return new DialogInterface.OnClickListener()
            {
                public void onClick(DialogInterface dialog, int which)
                {
                    // Notifies the listener before dismissing. The activation flag stays unset, so
                    // needsAuthorizationOrActivation keeps returning true on the next check.
                    m_listener.onResourcesVerified();
                    dialog.cancel();
                    dismiss();
                }
            };
        }
    }
}
