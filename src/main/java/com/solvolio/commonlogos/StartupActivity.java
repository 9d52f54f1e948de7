/*
 * Decides where the app goes when it is launched, after first running any pending library catalog
 * upgrade behind a horizontal progress dialog. moveToNextActivity checks its cases in order and
 * takes the first that matches: a task activation screen when other activities of the app are
 * alive, a failure screen without writable external storage, a terms dialog for the China product,
 * a sign-in screen when initialization, authentication or authorization is incomplete, and
 * otherwise the main flow. requestNavigation hands any incoming share intent or link URI to the
 * AppModel before the next screen starts. The activity finishes itself unless it is waiting on a
 * dialog result or callback.
 */
package com.solvolio.commonlogos;

import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentResultListener;

import com.lansavio.account.OurAccountManager;
import com.solvolio.commonlogos.app.MainActivity;
import com.solvolio.commonlogos.firebase.FirebaseDynamicLinkManager;
import com.solvolio.commonlogos.licensing.LogosBasicUnlockedActivity;
import com.solvolio.utility.RunnableOfT;
import com.solvolio.utility.StringUtility;
import com.solvolio.utility.android.ApplicationUtility;
import com.solvolio.utility.android.EnvironmentUtility;
import com.solvolio.utility.android.OurAsyncTask;
import com.solvolio.workspace.model.WorkspaceManager;
import com.solvolio.workspace.model.WorkspaceResetKind;

import kotlin.Unit;

public abstract class StartupActivity extends AppCompatActivity
{
    /**
     * Holds the background verse-of-the-day lookup started by requestNavigation; the task clears
     * it on completion only if it is still the current one.
     */
    private OurAsyncTask<Void, Void, Uri> m_urlProcessingTask;

    @Override protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        Log.d("StartupActivity", "postOnCreate"); //$NON-NLS-1$

        // The upgrade runs inside OurAsyncTask and the next activity is chosen only in
        // onPostExecute, so routing waits until the upgrade has finished.
        if (CommonLogosServices.getLibraryCatalog().needsUpgrade())
        {
            // Progress uses a 0 to 10000 scale for steps finer than a percent; runUpgrades gets
            // the same scale so its values match setMax, e.g. 5000 fills half the bar.
            final int defaultProgressScale = 10000;
            OurAsyncTask.execute(new OurAsyncTask<Void, Integer, Void>()
            {
                private ProgressDialog m_dialog;

                @Override protected void onPreExecute()
                {
                    m_dialog = new ProgressDialog(StartupActivity.this);
                    m_dialog.setTitle(R.string.upgrading_library_title);
                    m_dialog.setMessage(getString(R.string.upgrading_library_message));
                    m_dialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
                    m_dialog.setMax(defaultProgressScale);
                    m_dialog.show();
                    // A null number format hides the raw "n/10000" text under the bar.
                    m_dialog.setProgressNumberFormat(null);

                }

                @Override protected Void doInBackground(Void... params)
                {
                    CommonLogosServices.getLibraryCatalog().runUpgrades(new RunnableOfT<Integer>()
                    {
                        @Override
                        public void run(Integer progress)
                        {
                            // publishProgress hands each value reported by runUpgrades to
                            // onProgressUpdate, which moves the dialog's bar.
                            publishProgress(progress);
                        }
                    }, defaultProgressScale);

                    return null;
                }

                @Override protected void onProgressUpdate(Integer... values)
                {
                    m_dialog.setProgress(values[0]);
                }

                @Override protected void onPostExecute(Void aResult)
                {
                    m_dialog.dismiss();
                    // Routing continues only once the dialog is gone.
                    moveToNextActivity();
                }
            });
        }
        else
        {
            moveToNextActivity();
        }
    }

    /**
     * Cases are checked in order and the first match wins; a case that finishes its work later
     * sets keepMeInHistoryStack so this activity stays alive to receive the result.
     */
    private void moveToNextActivity()
    {
        boolean keepMeInHistoryStack = false;

        // Another activity of this app is already alive, so the pending navigation is queued and
        // TaskActivationActivity is started instead of a fresh flow.
        if (((OurApp) getApplication()).getAliveActivityCount() > 0)
        {
            requestNavigation();
            Log.d("StartupActivity", "Starting TaskActivationActivity"); //$NON-NLS-1$
            startActivity(new Intent(this, TaskActivationActivity.class).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        }
        else if (!EnvironmentUtility.hasWritableExternalStorage())
        {
            Log.d("StartupActivity", "No SD card"); //$NON-NLS-1$
            startActivity(new Intent(this, InitializationFailedActivity.class)
                    .putExtra("error", R.string.initialization_no_sdcard) //$NON-NLS-1$
                    .setFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        }
        else if (CommonLogosServices.getProductConfiguration().isChinaApp() &&
                ! ChinaAgreeTermsDialog.Companion.isTermsAlreadyAgreed())
        {
            // The same key goes to the dialog and to the result listener, which ties the dialog's
            // result to this listener.
            final String CHINA_TS_AND_CS_REQUEST = "TermsApprovalRequest";

            final ChinaAgreeTermsDialog dialog = ChinaAgreeTermsDialog.Companion.newInstance(CHINA_TS_AND_CS_REQUEST);
            dialog.show(getSupportFragmentManager(), "ChinaTsAndCs");
            // Registered with this activity as lifecycle owner, so the listener is bound to this
            // activity's lifecycle.
            getSupportFragmentManager().setFragmentResultListener(CHINA_TS_AND_CS_REQUEST, StartupActivity.this, new FragmentResultListener()
            {
                @Override public void onFragmentResult(@NonNull String requestKey, @NonNull Bundle result)
                {
                    boolean didAgree = ChinaAgreeTermsDialog.Companion.getResult(result);
                    if (didAgree)
                    {
                        // Re-runs routing from the top, so the remaining checks still apply after
                        // agreement.
                        moveToNextActivity();
                    }
                    else
                    {
                        // Declining closes the startup screen without going further.
                        finish();
                    }
                }
            });
            // The dialog is hosted by this activity's fragment manager, so the activity must stay
            // open.
            keepMeInHistoryStack = true;
        }
        else if (!LogosServices.getInitializationManager(ApplicationUtility.getApplicationContext()).hasInitialized() ||
                !OurAccountManager.getInstance().isAuthenticated() ||
                VerifyResourcesFragment.needsAuthorizationOrActivation())
        {
            Log.d("StartupActivity", "Not logged in"); //$NON-NLS-1$

            // The sign-in screen is opened only from this callback, after the dynamic link manager
            // has seen the launch intent, so requestNavigation can pick up a deep link it found.
            FirebaseDynamicLinkManager.INSTANCE.initialize(this, getIntent(), deepLink ->
            {
                Log.d("StartupActivity", "Called back by FirebaseDynamicLinkManager");

                requestNavigation();

                final Class<?> signInActivityClass;

                if (CommonLogosServices.getProductConfiguration().showNewSignInIntro())
                {
                    signInActivityClass = IntroSignInActivity.class;
                }
                else
                {
                    signInActivityClass = SignInActivity.class;
                }

                Log.d("StartupActivity", "Starting " + signInActivityClass.getName());
                startActivity(new Intent(this, signInActivityClass).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
                finish();
                // The Kotlin function type expects Unit, so the Java lambda returns its singleton.
                return Unit.INSTANCE;
            });
            // The callback finishes this activity itself once it has started sign-in.
            keepMeInHistoryStack = true;
        }
        else
        {
            // Signed-in path: navigation is queued before the next screen starts, and StartupTask
            // runs with false for its newly-signed-in flag.
            requestNavigation();
            CommonLogosServices.getLibraryCatalog().startUpdatingLibrary();
            OurAsyncTask.execute(new StartupTask(false));
            // At most one of these three screens is opened, checked in this order.
            if (RequestSignalsPermissionActivity.shouldShowAtStartup())
            {
                Log.d("StartupActivity", "Skipping sign in, starting RequestSignalsPermissionActivity");
                startActivity(RequestSignalsPermissionActivity.newIntent(this).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
            }
            else if (LogosBasicUnlockedActivity.shouldShow())
            {
                Log.d("StartupActivity", "Skipping sign in, starting LogosBasicUnlockedActivity"); //$NON-NLS-1$
                startActivity(LogosBasicUnlockedActivity.newIntent(this, true).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
            }
            else
            {
                Log.d("StartupActivity", "Skipping sign in, starting MainActivity"); //$NON-NLS-1$
                startActivity(MainActivity.newIntent(this).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
            }
        }

        // Cases that did not set the flag have already started their destination, so this activity
        // is dropped.
        if (!keepMeInHistoryStack)
        {
            finish();
        }
    }

    /**
     * A share intent is passed on whole; otherwise the URI comes from the intent data, then the
     * logosUri extra, then a Firebase dynamic link, in that order of priority.
     */
    private void requestNavigation()
    {
        final AppModel appModel = CommonLogosServices.getAppModel();
        final Intent intent = getIntent();
        if (Intent.ACTION_SEND.equals(intent.getAction()))
        {
            Log.d("StartupActivity", "Requesting app navigation with intent: " + intent);
            appModel.requestNavigation(intent);
        }
        else
        {
            // We need to find a URL/URI in order to pass it on to the AppModel
            // for further processing.
            Uri uri = intent.getData();
            if (uri == null)
            {
                String logosUriString = intent.getStringExtra("logosUri");
                if (!StringUtility.isNullOrEmpty(logosUriString))
                {
                    Log.d("StartupActivity", "Found navigation request via logosUri extra");
                    uri = Uri.parse(logosUriString);
                }

                Uri dynamicLinkUri = FirebaseDynamicLinkManager.INSTANCE.getDeepLink();
                // Checking uri == null keeps the logosUri extra ahead of the dynamic link when
                // both exist.
                if (uri == null && dynamicLinkUri != null)
                {
                    Log.d("StartupActivity", "Found navigation request via Firebase dynamic link");
                    uri = dynamicLinkUri;
                }
            }

            if (uri != null)
            {
                final Uri from = uri;
                // Conversion yields null for links that cannot be navigated to directly; those go
                // on to the verse-of-the-day and workspace-reset checks, which use the original
                // URI kept in from.
                uri = CommonUrlUtility.convertToLogosUri(uri);
                if (uri != null)
                {
                    // Under normal circumstances, we can ask the app model
                    // to navigate wherever it needs to go within its normal
                    // flow.
                    Log.d("StartupActivity", "Requesting app navigation with uri: " + uri + "; (from " + from + ")"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
                    appModel.requestNavigation(uri);
                }
                else
                {
                    // A verse-of-the-day link is resolved in the background.
                    final String votdAssetId = CommonUrlUtility.findVotdAssetIDFromBibleLinkUri(from);
                    if (votdAssetId != null)
                    {
                        m_urlProcessingTask = OurAsyncTask.execute(new OurAsyncTask<Void, Void, Uri>()
                        {
                            @Override
                            protected Uri doInBackground(Void... params)
                            {
                                return CommonUrlUtility.createLogosUriFromVotdAssetID(votdAssetId);
                            }

                            @Override
                            protected void onPostExecute(Uri uri)
                            {
                                // Clear the field only if it still points at this task, so a newer
                                // task started meanwhile keeps its reference.
                                if (m_urlProcessingTask == this)
                                {
                                    m_urlProcessingTask = null;
                                }

                                if (uri != null)
                                {
                                    // Jump to the VOTD.
                                    Log.d("StartupActivity", "Requesting app navigation with uri: " + uri + "; (from " + from + ")"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
                                    appModel.requestNavigation(uri);
                                    // This result arrives later and asynchronously, so the
                                    // navigation is performed here directly instead of only being
                                    // queued.
                                    appModel.performRequestedNavigation(StartupActivity.this);
                                }
                            }
                        });
                    }
                    else
                    {
                        // Whatever it was, it wasn't handled above. Check for specific URI's that need special-
                        // case handling, like reset workspace links. Otherwise, whatever this was, it's not
                        // relevant for additional handling.
                        WorkspaceResetKind resetKind = CommonUrlUtility.resetWorkspaceFromLogosLinkUri(from);
                        if (resetKind != null)
                        {
                            // A reset link does not navigate; it only resets the workspace with
                            // the kind found in the link.
                            WorkspaceManager.INSTANCE.resetWorkspace(resetKind);
                        }
                    }
                }
            }
        }
    }
}
