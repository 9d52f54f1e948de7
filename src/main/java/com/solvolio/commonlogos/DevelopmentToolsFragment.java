/*
 * Builds a developer screen that lists labeled test actions and runs the one the user taps.
 * onCreateView inflates the layout, titles the toolbar from the product's DEVELOPER feature entry,
 * builds the option array and hands it to DevelopmentAdapter. That adapter both renders each label
 * and runs the tapped option's Runnable. The toolbar icon and the hardware back button both leave
 * through ScreenNavigator.goBack. Each action runs on the main thread unless it hands its work to
 * OurAsyncTask or a Task listener. Labels that show a current setting in parentheses are computed
 * when the array is built, so they only change when the view is created again.
 */
package com.solvolio.commonlogos;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.lansavio.mobilereaderapi.client.MobileReaderApiClient;
import com.lansavio.notesapi.v1.NotesApiTestUtility;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.common.collect.Lists;
import com.google.firebase.messaging.FirebaseMessaging;
import com.solvolio.architecture.BackButtonLifecycleObserver;
import com.solvolio.commonlogos.app.AppFeature;
import com.solvolio.commonlogos.app.AppFeatureInfo;
import com.solvolio.commonlogos.app.MainActivity;
import com.solvolio.commonlogos.app.SyncStatusActivity;
import com.solvolio.commonlogos.developer.ImageUploadTestScreen;
import com.solvolio.commonlogos.firebase.OurFirebaseRemoteConfig;
import com.solvolio.commonlogos.homepage.domain.CardRepository;
import com.solvolio.commonlogos.licensing.LogosBasicUnlockedActivity;
import com.solvolio.commonlogos.onboarding.OnboardingDialogUtility;
import com.solvolio.commonlogos.prayers.TestPrayersCreator;
import com.solvolio.commonlogos.reading.ReadingPanelHistoryItem;
import com.solvolio.digitallibrary.DevelopmentExceptionMaker;
import com.solvolio.digitallibrary.FavoritesTestData;
import com.solvolio.digitallibrary.LicenseManager;
import com.solvolio.navigation.ScreenNavigator;
import com.solvolio.notestool.NotesTestData;
import com.solvolio.utility.FileUtility;
import com.solvolio.utility.RunnableOfT;
import com.solvolio.utility.android.ApplicationUtility;
import com.solvolio.utility.android.ClipboardUtility;
import com.solvolio.utility.android.DialogUtility;
import com.solvolio.utility.android.DirectoryUtility;
import com.solvolio.utility.android.OurAsyncTask;
import com.solvolio.utility.net.WebServiceConnection;
import com.solvolio.workspace.WorkspaceAnimationFragment;
import com.solvolio.workspace.WorkspaceDebugScreen;

import java.io.File;
import java.io.FileFilter;
import java.net.HttpURLConnection;
import java.text.SimpleDateFormat;
import java.util.Date;

import kotlin.Unit;

public final class DevelopmentToolsFragment extends WorkspaceAnimationFragment
{
    /**
     * Tag shared by the log calls and the crash-report messages below.
     */
    private static final String TAG = DevelopmentToolsFragment.class.getSimpleName();

    /**
     * Returns a plain instance with no arguments; all state comes from services looked up when the
     * view is created.
     */
    public static Fragment newInstance() {
        return new DevelopmentToolsFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment machinery adds the returned view to the
        // container itself.
        View view = inflater.inflate(R.layout.development_tools, container, false);
        Toolbar toolbar = view.findViewById(R.id.toolbar);
        // The toolbar title comes from the product configuration's feature map, keyed by
        // AppFeature.DEVELOPER.
        final AppFeatureInfo featureInfo = CommonLogosServices.getProductConfiguration().getAppFeatureInfoMap().get(AppFeature.DEVELOPER);
        toolbar.setTitle(featureInfo.getTitle());
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The navigation icon goes back through ScreenNavigator, the same path the
                // back-button observer below uses.
                ScreenNavigator.get(getContext()).goBack();
            }
        });

        ListView listView = view.findViewById(R.id.list);
        // The options are rebuilt each time the view is created, so labels that embed a setting
        // show its value at that moment.
        DeveloperOption[] options = createDevOptions();
        DevelopmentAdapter adapter = new DevelopmentAdapter(options);
        listView.setAdapter(adapter);
        // The adapter is also the click listener: the clicked position indexes the same array that
        // supplied the rows.
        listView.setOnItemClickListener(adapter);

        // The lambda returns Unit.INSTANCE because the observer takes a Kotlin function with a
        // Unit result; its body routes the hardware back press to goBack.
        BackButtonLifecycleObserver backButtonLifecycleObserver = new BackButtonLifecycleObserver(getActivity(), () -> {
            ScreenNavigator.get(getContext()).goBack();
            return Unit.INSTANCE;
        });
        // The observer is registered on the fragment's own lifecycle, so it receives this
        // fragment's lifecycle events.
        getLifecycle().addObserver(backButtonLifecycleObserver);
        return view;
    }

    /**
     * The order of this array is the order of the rows on screen.
     */
    @SuppressLint("ShowToast")
    private DeveloperOption[] createDevOptions() {
        return new DeveloperOption[] {
            new DeveloperOption("Test Let's Encrypt certificate", new Runnable() { @Override @SuppressWarnings("unchecked")
                public void run() {
                // The HTTPS request runs in doInBackground, off the main thread; only the boolean
                // result reaches onPostExecute.
                OurAsyncTask.execute(new OurAsyncTask<Void, Void, Boolean>() {
                    @Override
                    protected Boolean doInBackground(Void... args) {
                        // try-with-resources closes the connection on both the success path and
                        // the exception path.
                        try(WebServiceConnection wsConn = WebServiceConnection.open("https://valid-isrgrootx1.letsencrypt.org/")) {
                            // The body is read before the status is checked; the result is true
                            // only for HTTP 200, and any other code gives false.
                            wsConn.getResponseContent();
                            return (HttpURLConnection.HTTP_OK == wsConn.getResponseCode());
                        } catch (Exception e) {
                            // Any failure, including a TLS handshake error, is printed and ends at
                            // the false return below.
                            e.printStackTrace();
                        }
                        return false;
                    }

                    @Override
                    protected void onPostExecute(Boolean result) {
                        // onPostExecute runs on the main thread, so showing the Toast here is
                        // allowed.
                        Log.d(TAG, "Success: " + result);
                        String message;
                        if (result)
                            message = "Successful";
                        else
                            message = "Failed";
                        // The toast reads "Successful" or "Failed" followed by the test name.
                        Toast.makeText(getContext(), message + " test of new Let's Encrypt certificate", Toast.LENGTH_LONG).show();
                    }
                });
            }} )
            ,new DeveloperOption("Reset History", new Runnable() { @Override
                public void run() {
                    HistoryManager historyManager = LogosServices.getHistoryManager(
                            ApplicationUtility.getApplicationContext());
                    historyManager.deleteAllHistoryItemsWithDataSubstring("");
                    // Forget back history.
                    ReadingPanelBackHistoryManager backHistoryManager = historyManager.getPanelBackHistoryManager();
                    // At most 9999 back-history items are fetched and each one is removed. If
                    // there were 10000 items, the oldest one past the cap would stay until the
                    // option is run again.
                    for (ReadingPanelHistoryItem item : backHistoryManager.getLastHistoryItems(9999)) {
                        backHistoryManager.removeBackHistoryItem(item);
                    }
                    // Applies the back-history removals after the loop has finished all of them.
                    backHistoryManager.applyBackHistory();
                }} ),
                new DeveloperOption("Reset Homepage state", new Runnable() { @Override
                public void run() {
                    // Resets the homepage card repository's stored state.
                    CardRepository.INSTANCE.resetState();
                }} ),

            new DeveloperOption("Clear all cookies", new Runnable() { @Override
            public void run() {
                // The null callback means nothing is notified when the asynchronous cookie removal
                // finishes.
                CookieManager.getInstance().removeAllCookies(null);
            }} )
            , new DeveloperOption("Log Sync Manager Status", new Runnable() { @Override
                public void run() {
                    // Sends a local broadcast with this action string; only receivers in this
                    // process that registered for it react, and each of them does its own logging.
                    LocalBroadcastManager.getInstance(ApplicationUtility.getApplicationContext()).sendBroadcast(new Intent("LOG_SYNC_MANAGER_STATUS"));
                }} ),
            new DeveloperOption("Create TNG Note (see log)", new Runnable() { @Override
            public void run() {
                // The created notes are reported in the log, not on screen, as the label says.
                NotesApiTestUtility.INSTANCE.createNotes();
            }} ),
            new DeveloperOption("Find TNG Notes (see log)", new Runnable() { @Override
            public void run() {
                // As with creation, the search results appear only in the log.
                NotesApiTestUtility.INSTANCE.findNotes();
            }} ),
                new DeveloperOption("Current Workspace", new Runnable() { @Override
                public void run() {
                    // The debug screen is excluded from navigation history, so it is not kept as a
                    // history entry.
                    ScreenNavigator.get(getContext())
                            .buildNavigation(new WorkspaceDebugScreen())
                            .excludeFromHistory()
                            .go();
                }} ),
            new DeveloperOption("Clear Workspaces", new Runnable() {
                @Override
                public void run() {
                    // Removes every preference whose key starts with the workspace prefix, which
                    // drops all stored workspace state.
                    CommonLogosServices.getPreferencesManager().removePreferencesByPrefix("Mobile/Workspace/");
                    // The activity is recreated right away so its UI rebuilds without the removed
                    // workspace preferences.
                    getActivity().recreate();

                    // The toast is posted after recreate was requested and uses this fragment's
                    // context.
                    Toast.makeText(getContext(), "Cleared workspaces", Toast.LENGTH_SHORT).show();
                }
            }),
            new DeveloperOption("Test Image Upload", new Runnable() { @Override
                public void run() {
                    ScreenNavigator.get(getContext()).buildNavigation(new ImageUploadTestScreen()).excludeFromHistory().go();
                }} ),
            new DeveloperOption("Update Licenses Data", new Runnable() { @Override
                public void run() {
                    // The license data refresh runs on a background task; nothing is shown when it
                    // finishes.
                    OurAsyncTask.execute(new OurAsyncTask<Void, Integer, Void>()
                    {
                        @Override
                        protected Void doInBackground(Void... params) {
                            final boolean listenForUpdate = true;
                            // A true argument asks the license manager to listen for the update.
                            LicenseManager.getInstance().updateLicensesData(listenForUpdate);
                            return null;
                        }
                    });
                }} ),
            new DeveloperOption("Copy data directory to sdcard", new Runnable() { @Override @SuppressWarnings("unchecked")
            public void run() {
                // The working dialog is shown before the copy starts and stays up until
                // onPostExecute dismisses it, so there is always one dismiss for each show.
                final ProgressDialog dialog = DialogUtility.createWorkingDialog(getActivity());
                dialog.setMessage("Copying...");
                dialog.show();

                OurAsyncTask.execute(new OurAsyncTask<Void, Integer, Void>() {
                    @Override
                    protected Void doInBackground(Void... params) {
                        String packageName = ApplicationUtility.getPackageName();
                        // The parent of the files directory is the app's data root, so the copy
                        // also takes the sibling directories next to files.
                        File sourceDir = new File(getActivity().getFilesDir().getParent());
                        // The copy goes under the external cache directory, in a folder named
                        // after the package with a "-data" suffix.
                        File targetDir = new File(DirectoryUtility.getExternalCacheDirectory(), packageName + "-data");
                        // The earlier copy is deleted first so files removed since then do not
                        // linger. The directory is then created again.
                        FileUtility.deleteRecursively(targetDir);
                        targetDir.mkdirs();
                        // The copy reports progress as a pair of file index and total count, and
                        // each pair is forwarded to publishProgress.
                        FileUtility.copyDirectory(sourceDir, targetDir, new RunnableOfT<Pair<Integer, Integer>>() {
                            @Override
                            public void run(Pair<Integer, Integer> progress) {
                                publishProgress(progress.first, progress.second);
                            }
                        });
                        return null;
                    }

                    @Override
                    protected void onProgressUpdate(Integer... values) {
                        // values[0] is zero-based and values[1] is the total. For example, the
                        // pair (0, 40) displays "Copying file 1 of 40".
                        dialog.setMessage("Copying file " + (values[0] + 1) + " of " + values[1]);
                    }

                    @Override
                    protected void onPostExecute(Void result) {
                        // The dialog is dismissed on the main thread after the copy finishes.
                        dialog.dismiss();
                    }
                });
            }} ),
            new DeveloperOption("Copy Firebase notification token", new Runnable() { @Override
            public void run() {
                // The token arrives asynchronously, and the listener runs when the Task completes.
                FirebaseMessaging.getInstance().getToken().addOnCompleteListener(new OnCompleteListener<String>() {
                    @Override
                    public void onComplete(Task<String> task) {
                        // On failure the exception is only logged and no dialog appears.
                        if (!task.isSuccessful()) {
                            Log.w(TAG, "getToken failed", task.getException());
                            return;
                        }

                        // Play Services availability is checked before the token is shown. A
                        // non-SUCCESS code either gets the library's resolution dialog or a plain
                        // alert that shows the numeric code.
                        int googlePlayServicesAvailability = GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(getActivity());
                        if (ConnectionResult.SUCCESS != googlePlayServicesAvailability) {
                            if (GoogleApiAvailability.getInstance().isUserResolvableError(googlePlayServicesAvailability)) {
                                // 100 is the request code passed to the error dialog fragment.
                                GoogleApiAvailability.getInstance().showErrorDialogFragment(getActivity(), googlePlayServicesAvailability, 100);
                            }
                            else {
                                new AlertDialog.Builder(getActivity()).setTitle("Firebase notification token").setMessage("No Google Play Services available (" + googlePlayServicesAvailability + "), not user-resolvable.").setPositiveButton("OK", null).show();
                            }
                        }
                        else {
                            // The token is logged and shown in a dialog whose Copy button puts it
                            // on the clipboard. Cancel closes the dialog without copying.
                            final String token = task.getResult();
                            Log.d(TAG, "Firebase notification token: " + token);
                            new AlertDialog.Builder(getActivity()).setTitle("Firebase notification token").setMessage(token).setPositiveButton("Copy", new DialogInterface.OnClickListener() { @Override
                            public void onClick(DialogInterface dialog, int which) {
                                ClipboardUtility.setPrimaryClip(token);
                            }} ).setNegativeButton("Cancel", null).show();
                        }
                    }
                });
            }} ),
            new DeveloperOption("Toggle Firebase remote config devmode (" + OurFirebaseRemoteConfig.getDeveloperModeEnabledPreference() + ")", new Runnable() { @Override
            public void run() {
                // Stores the inverse of the current preference. The label shows the old value
                // until the option list is built again.
                OurFirebaseRemoteConfig.setDeveloperModeEnabledPreference(!OurFirebaseRemoteConfig.getDeveloperModeEnabledPreference());
            }} ),

            new DeveloperOption("Force Sync", new Runnable() { @Override
                public void run() {
                    // Asks the sync manager to sync immediately.
                    CommonLogosServices.getSyncManager().syncNow();
                }} ),

            new DeveloperOption("Force Non-Sync Update", new Runnable() { @Override
                public void run() {
                        // Asks the app model to force its non-sync update.
                        CommonLogosServices.getAppModel().forceNonSyncUpdate();
                    }} ),

            new DeveloperOption("Sync Status", new Runnable() { @Override
                    public void run() {
                        // Opens the sync status screen as a separate activity.
                        getActivity().startActivity(new Intent(getActivity(), SyncStatusActivity.class));
                    }} ),

            new DeveloperOption("Development Activity", new Runnable() { @Override
                    public void run() {
                        // getActivity returns null once the fragment is detached, so the launch is
                        // skipped in that case.
                        final Activity activity = getActivity();
                        if (activity != null) {
                            activity.startActivity(new Intent(activity, DevelopmentActivity.class));
                        }
                    }} ),
            new DeveloperOption("Toggle UseTest endpoints (" + CommonLogosServices.getAccountManagerSettings().useTest() + ")", new Runnable() { @Override
                    public void run() {
                        // toggleUseTestEndpoint returns false when no callback has been registered
                        // through setUseTestEndpointToggleRequestedListener. The toast then
                        // reports that nothing acted on the request.
                        if (!DevelopmentToolsUtility.toggleUseTestEndpoint())
                            Toast.makeText(ApplicationUtility.getApplicationContext(), "No listeners.", Toast.LENGTH_SHORT).show();
                    }} ),
            new DeveloperOption("Force ANR", new Runnable() { @Override
            public void run() {
                while (true);
            }}),
            new DeveloperOption("Intentional crash", new Runnable() {
                @Override
                public void run() {
                    // A timestamped message is logged to the crash reporter before the throw, so
                    // the crash report carries it. The pattern is year-month-day, a literal T,
                    // then hour:minute:second in the default time zone.
                    LogosServices.getCrashReportManager().logMessage(Log.INFO, TAG, "Deliberate crash at: " + new SimpleDateFormat("yyyy'-'MM'-'dd'T'HH':'mm':'ss").format(new Date()));
                    // The exception is not caught, so it escapes the click handler on the main
                    // thread and ends the process.
                    throw new RuntimeException("Intentional crash");
                }
            }),
            new DeveloperOption("Intentional MobileReader crash", () -> {
                // The same timestamp pattern as above marks the moment before the MobileReader
                // client is asked to crash.
                LogosServices.getCrashReportManager().logMessage(Log.INFO, TAG, "Deliberate MobileReader crash at: " + new SimpleDateFormat("yyyy'-'MM'-'dd'T'HH':'mm':'ss").format(new Date()));
                // Asks a new MobileReaderApiClient to force a crash with the given message.
                new MobileReaderApiClient().forceCrash("Deliberate MobileReader crash");
            }),
            new DeveloperOption("Throw JNI exception (crash)", new Runnable() {
                @Override
                public void run() {
                    LogosServices.getCrashReportManager().logMessage(Log.INFO, TAG, "Throw JNI exception at: " + new SimpleDateFormat("yyyy'-'MM'-'dd'T'HH':'mm':'ss").format(new Date()));
                    // Logs first, then calls into DevelopmentExceptionMaker to throw an exception
                    // from JNI code, as the label says.
                    DevelopmentExceptionMaker.throwJniException();
                }
            }),
            new DeveloperOption("Throw and Catch JNI exception", new Runnable() {
                @Override
                public void run() {
                    LogosServices.getCrashReportManager().logMessage(Log.INFO, TAG, "Throw and catch JNI exception at: " + new SimpleDateFormat("yyyy'-'MM'-'dd'T'HH':'mm':'ss").format(new Date()));
                    // Unlike the option above, this one asks for an exception that is thrown and
                    // caught in the JNI call, as its label says.
                    DevelopmentExceptionMaker.throwAndCatchJniException();
                }
            }),

            new DeveloperOption("Show Rate Us dialog", new Runnable() { @Override
            public void run() {
                // Opens the rate-us dialog from the host activity, with false as the second
                // argument.
                CommonLogosServices.getAppRatingManager().showAppRatingDialogFromActivity(getActivity(), false);
            }} ),
            new DeveloperOption("Show App Store Rating UI", new Runnable() { @Override
            public void run() {
                // Opens the store rating UI from the host activity, with false as the second
                // argument.
                CommonLogosServices.getAppRatingManager().showAppStoreRatingUIFromActivity(getActivity(), false);
            }} ),
                new DeveloperOption("Fake a Significant Event", new Runnable() { @Override
                public void run() {
                    // Records a significant event named "testEvent" with the app rating manager.
                    CommonLogosServices.getAppRatingManager().addSignificantEvent("testEvent");
                }} ),
                new DeveloperOption("Reset AppRating requirements", new Runnable() { @Override
                public void run() {
                    // Resets the requirements the rating manager tracks for involuntary prompts.
                    CommonLogosServices.getAppRatingManager().resetInvoluntaryPromptRequirements();
                }} ),

            new DeveloperOption("Reset Onboarding", new Runnable() { @Override
                public void run() {
                    // Resets the stored onboarding state through OnboardingDialogUtility.
                    OnboardingDialogUtility.resetOnboarding();
                }} ),
            new DeveloperOption("Reset Signals Request", new Runnable() {
                @Override
                public void run() {
                    // Resets the stored preferences of the signals permission request.
                    RequestSignalsPermissionActivity.resetPreferences();
                }
            }),
            new DeveloperOption("Show Logos Basic unlocked screen", new Runnable() { @Override
                public void run() {
                // Starts the unlocked screen from this fragment, with false as the intent flag
                // argument.
                startActivity(LogosBasicUnlockedActivity.newIntent(getContext(), false));
                }} )
            ,
            new DeveloperOption("Sinai Client Exerciser", new Runnable() { @Override
            public void run() {
                // The host is cast to MainActivity; the null check covers a detached fragment.
                MainActivity activity = (MainActivity)getActivity();
                if (null != activity)
                    activity.showSinaiTestWindow();
            }} )
            ,new DeveloperOption("Corrupt System data files", new Runnable() { @Override
                public void run() {
                    // The filter keeps regular files whose name ends in ".bnm" in any case. Names
                    // shorter than four characters are rejected before substring, so the start
                    // index never goes negative. For example, "x.BNM" matches and "bnm" does not.
                    File[] bnmFiles = DirectoryUtility.getLrSystemDataFilesDirectory().listFiles(new FileFilter() {
                        @Override
                        public boolean accept(File file) {
                            if (!file.isFile())
                                return false;
                            String fileName = file.getName();
                            if (fileName.length() < 4)
                                return false;
                            return (fileName.substring(fileName.length() - 4).equalsIgnoreCase(".bnm"));
                        }
                    });
                    // Each matching file is deleted and the boolean result of delete is ignored.
                    for (File bnmFile : bnmFiles) {
                        bnmFile.delete();
                    }
                }} )
            ,new DeveloperOption("Add user tag", new Runnable() { @Override
                public void run() {
                    // Adds a fixed test tag to a single fixed resource list.
                    LogosServices.getLibraryCatalog().addUserTag("MyFirstTestTag", Lists.newArrayList("LLS:LEB"));
                }} )

            ,new DeveloperOption("Remove user tag", new Runnable() { @Override public void run() {
                    // Uses the same tag and resource list as the add option, so running it undoes
                    // that option.
                    LogosServices.getLibraryCatalog().removeUserTag("MyFirstTestTag", Lists.newArrayList("LLS:LEB"));

            }} )

            ,new DeveloperOption("Optimize Library Catalog db", new Runnable() {
                @Override
                public void run() {
                    // Runs the library catalog's database optimization on the calling thread.
                    LogosServices.getLibraryCatalog().optimizeDatabase();
                }
            })

            ,new DeveloperOption("Create a lot of anchored test notes", new Runnable() {
                @Override
                public void run() {
                    // In this build the action only shows a toast saying it is limited to Debug
                    // mode; no notes are created.
                    Toast.makeText(getActivity(), "This is only allowed in Debug mode", Toast.LENGTH_SHORT).show();
                }
            })

            ,new DeveloperOption("Delete the test notes", new Runnable() {
                @Override
                public void run() {
                    (new NotesTestData()).deleteTestNotes();
                }
            })

            ,new DeveloperOption("Create a lot of prayers", new Runnable() {
                @Override
                public void run() {
                    // As with the notes option, only the Debug-mode toast appears and no prayers
                    // are created.
                    Toast.makeText(getActivity(), "This is only allowed in Debug mode", Toast.LENGTH_SHORT).show();
                }
            })

            ,new DeveloperOption("Delete the test prayers", new Runnable() {
                @Override
                public void run() {
                    (new TestPrayersCreator(requireContext())).deleteTestPrayers();
                }
            })

            ,new DeveloperOption("Create a lot of test favorites", new Runnable() {
                @Override
                public void run() {
                    // Only the Debug-mode toast appears and no favorites are created.
                    Toast.makeText(getActivity(), "This is only allowed in Debug mode", Toast.LENGTH_SHORT).show();
                }
            })

            ,new DeveloperOption("Delete the test favorites", new Runnable() {
                @Override
                public void run() {
                    (new FavoritesTestData()).deleteTestFavorites();
                }
            })

        };
    }

    /**
     * Pairs a display label with the action to run; both are fixed at construction.
     */
    private class DeveloperOption
    {
        public DeveloperOption(String label, Runnable action) {
            m_label = label;
            m_action = action;
        }
        public Runnable getAction() {
            return m_action;
        }
        public String getLabel() {
            return m_label;
        }
        /**
         * ArrayAdapter draws each row from toString, so returning the label is what puts the text
         * on screen.
         */
        @Override
        public String toString() {
            return getLabel();
        }

        private final String m_label;
        private final Runnable m_action;
    }

    /**
     * Adapter over the option array that also handles clicks, which keeps the row order and the
     * click index in step.
     */
    private class DevelopmentAdapter extends ArrayAdapter<DeveloperOption> implements AdapterView.OnItemClickListener
    {
        public DevelopmentAdapter(DeveloperOption[] actions) {
            // Uses the platform's one-line list item layout with the host activity as context.
            super(getActivity(), android.R.layout.simple_list_item_1, actions);
        }

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long
                id) {
            // Looks up the option at the tapped position and runs its action synchronously on the
            // main thread.
            getItem(position).getAction().run();
        }
    }
}
