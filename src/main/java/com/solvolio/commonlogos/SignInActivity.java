/*
 * Runs the sign-in and intro screen: a paged carousel of configured messages over a cross-fading
 * background, with buttons to sign in, register or continue without an account. Account outcomes
 * arrive as broadcasts handled by m_receiver, which is registered only between onStart and onStop
 * and acts only while fragment transactions may be committed. Once initialization has completed
 * and the user is authenticated, the flow runs through VerifyResourcesFragment when authorization
 * or activation is needed, optionally through the community wizard after a registration, and ends
 * in startMainActivity, which picks the next activity and finishes this one.
 */
package com.solvolio.commonlogos;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageSwitcher;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.viewpager.widget.ViewPager;

import com.lansavio.account.OurAccountManager;
import com.solvolio.architecture.UIContextHolder;
import com.solvolio.commonlogos.app.LocaleManager;
import com.solvolio.commonlogos.app.MainActivity;
import com.solvolio.commonlogos.firebase.FirebaseDynamicLinkManager;
import com.solvolio.commonlogos.licensing.LogosBasicUnlockedActivity;
import com.solvolio.commonlogos.view.CirclePageIndicator;
import com.solvolio.digitallibrary.LicenseManager;
import com.solvolio.touchpoints.TouchPointManager;
import com.solvolio.utility.TimeUtility;
import com.solvolio.utility.android.OurAsyncTask;

import java.util.List;
import java.util.concurrent.Callable;

public final class SignInActivity extends AppCompatActivity
        implements InitializationFragment.InitializationListener, VerifyResourcesFragment.VerifyResourcesListener,
                   LansavioCommunityWizardFragment.LansavioCommunityWizardListener {

    /**
     * Interval between automatic advances of the message carousel.
     */
    private static final long AUTO_SCROLL_DELAY = TimeUtility.secondsToMilliseconds(10);

    /**
     * Read once when the class loads and shared by the activity and its adapter; onCreate reads
     * index 0, so the list must hold at least one message.
     */
    private static final List<SignInMessage> MESSAGES = CommonLogosServices.getProductConfiguration().getSignInMessages();

    /**
     * True only on a launch where the intro preference was never written and MainActivity reports
     * no earlier run; it gates every "First Intro" analytics event.
     */
    private boolean m_isProbablyFirstIntro;
    /**
     * True from the end of onResumeFragments until onSaveInstanceState. Broadcasts that arrive
     * while it is false are dropped, because showing a dialog fragment after state is saved throws
     * IllegalStateException.
     */
    private boolean m_canCommitFragments;

    private InitializationManager m_initializationManager;

    /**
     * Set true by the register button and false by showSignInPage. It decides whether the
     * community wizard follows a successful account step and which cancel label is tracked.
     */
    private boolean m_isRegistering;
    /**
     * True between onResumeFragments and onPause; read through m_fnCanPromptForReauthentication.
     */
    private boolean m_isResumed;

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(newBase);

        if (LocaleManager.isForcedLocale()) {
            // Must run in attachBaseContext, before any resources are loaded, so every string and
            // layout in this activity uses the forced locale.
            applyOverrideConfiguration(LocaleManager.createActivityLocaleConfigurationDelta());
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Set before super.onCreate so the theme is in place before the window and its decor are
        // built.
        setTheme(com.solvolio.commonlogos.R.style.CommonNormalTranslucentDecor);

        super.onCreate(savedInstanceState);

        CommonLogosServices.getEnvironmentSetupManager().ensureSetup();
        CommonLogosServices.getActivityLifecycleListener().onCreate(this);
        getLifecycle().addObserver(new UIContextHolder.ActivityLifecycleObserver(this));

        m_initializationManager = LogosServices.getInitializationManager(getApplicationContext());

        setContentView(R.layout.activity_sign_in);

        final ProductConfiguration productConfiguration = CommonLogosServices.getProductConfiguration();

        findViewById(R.id.sign_in_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showSignInPage();
            }
        });

        findViewById(R.id.sign_in_register_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Does nothing while a user is already authenticated.
                if (!OurAccountManager.getInstance().isNotAuthenticated()) {
                    return;
                }

                if (m_isProbablyFirstIntro) {
                    TrackerUtility.sendEvent("First Intro", "Create Account");
                }

                // Set before register starts so the later AccountSet or Canceled broadcast sees
                // that this was a registration.
                m_isRegistering = true;
                TouchPointManager.getInstance().logRegister();

                OurAccountManager.getInstance().register(SignInActivity.this);
            }
        });

        if (productConfiguration.supportsAnonymousAuthentication()) {
            findViewById(R.id.sign_in_later_button).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (m_isProbablyFirstIntro) {
                        TrackerUtility.sendEvent("First Intro", "Skipped");
                    }

                    // Continuing without an account still starts the library update, then leaves
                    // this screen.
                    CommonLogosServices.getLibraryCatalog().startUpdatingLibrary();

                    startMainActivity();
                }
            });
        }
        else {
            // INVISIBLE rather than GONE, so the button keeps its space and the layout does not
            // shift.
            findViewById(R.id.sign_in_later_button).setVisibility(View.INVISIBLE);
        }

        final ImageSwitcher imageSwitcher = findViewById(R.id.background);
        // The switcher builds two full-size ImageViews from this factory and alternates between
        // them, so each background change cross-fades.
        imageSwitcher.setFactory(new ViewSwitcher.ViewFactory() {
            @Override
            public View makeView() {
                ImageView view = new ImageView(SignInActivity.this);
                view.setScaleType(ImageView.ScaleType.CENTER_CROP);
                view.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                                                                  ViewGroup.LayoutParams.MATCH_PARENT));
                return view;
            }
        });
        imageSwitcher.setInAnimation(this, R.anim.fade_in_long);
        imageSwitcher.setOutAnimation(this, R.anim.fade_out_long);

        final TextView signInMessageTitle = findViewById(R.id.sign_in_message_title);

        // Records which drawable is showing so page changes can skip reloading an image that is
        // already on screen.
        m_currentImageResId = MESSAGES.get(0).backgroundImageRes;
        imageSwitcher.setImageDrawable(MESSAGES.get(0).getBackgroundImageDrawable());
        signInMessageTitle.setText(MESSAGES.get(0).messageTitleRes);

        final SignInAdapter adapter = new SignInAdapter(getSupportFragmentManager());
        m_viewPager = findViewById(R.id.view_pager);
        m_viewPager.setAdapter(adapter);

        CirclePageIndicator circlePageIndicator = findViewById(R.id.circle_page_indicator);
        circlePageIndicator.setViewPager(m_viewPager);
        circlePageIndicator.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // The background fades only when the resource differs; if pages 0 and 1 share an
                // image, moving from 0 to 1 changes only the title.
                if (m_currentImageResId != MESSAGES.get(position).backgroundImageRes) {
                    m_currentImageResId = MESSAGES.get(position).backgroundImageRes;
                    imageSwitcher.setImageDrawable(MESSAGES.get(position).getBackgroundImageDrawable());
                }

                signInMessageTitle.setText(MESSAGES.get(position).messageTitleRes);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });

        // A single message needs no auto-scroll and no page dots.
        if (MESSAGES.size() > 1) {
            m_handler.postDelayed(m_nextPageRunnable, AUTO_SCROLL_DELAY);
        }
        else {
            circlePageIndicator.setVisibility(View.GONE);
        }

        SharedPreferences sharedPreferences = getSharedPreferences("SignIn", Context.MODE_PRIVATE);
        // The flag is written right after it is read, so only the first onCreate can see it unset.
        // Example: on a fresh install the read gives false and no earlier run is reported, so this
        // is true; a recreated activity or a later launch reads true and gets false.
        m_isProbablyFirstIntro = !sharedPreferences.getBoolean("HasSeenIntroBefore", false) && !MainActivity.hasProbablyRanAppBefore();
        sharedPreferences.edit().putBoolean("HasSeenIntroBefore", true).apply();

        // When a dynamic link supplied an email, sign-in starts at once with that address.
        if (FirebaseDynamicLinkManager.INSTANCE.getEmail() != null) {
            showSignInPage();
        }
    }

    /**
     * Shared by the sign-in button and the dynamic-link path. It does nothing if a user is already
     * authenticated, and it passes the dynamic-link email, which may be null.
     */
    private void showSignInPage() {
        if (!OurAccountManager.getInstance().isNotAuthenticated()) {
            return;
        }
        if (m_isProbablyFirstIntro) {
            TrackerUtility.sendEvent("First Intro", "Sign In");
        }

        // Cleared so a later cancel or success is treated as a sign-in even if register was
        // pressed earlier.
        m_isRegistering = false;
        TouchPointManager.getInstance().logSignIn();

        OurAccountManager.getInstance().signIn(this, FirebaseDynamicLinkManager.INSTANCE.getEmail());
    }

    /**
     * Resource ID of the background currently shown by the switcher.
     */
    private int m_currentImageResId;

    @Override
    protected void onStart() {
        super.onStart();

        CommonLogosServices.getActivityLifecycleListener().onStart(this);

        TrackerUtility.sendView("/intro");

        // The account results are registered as not exported, so only this app can deliver them;
        // Reauthenticate arrives through LocalBroadcastManager instead, and onStop unregisters
        // both registrations.
        IntentFilter filter = new IntentFilter("OurAccountManager.AccountSet");
        filter.addAction("OurAccountManager.Canceled");
        ContextCompat.registerReceiver(this, m_receiver, filter, ContextCompat.RECEIVER_NOT_EXPORTED);

        IntentFilter reauthenticationFilter = new IntentFilter("Reauthenticate");
        LocalBroadcastManager.getInstance(this).registerReceiver(m_receiver, reauthenticationFilter);
    }

    private final Runnable m_nextPageRunnable = new Runnable() {
        @Override
        public void run() {
            // Advances one page and wraps around: with three messages, index 2 goes to (2 + 1) % 3
            // = 0.
            m_viewPager.setCurrentItem((m_viewPager.getCurrentItem() + 1) % MESSAGES.size(), true);
            // Reposts itself, so it repeats every ten seconds until onDestroy removes it.
            m_handler.postDelayed(m_nextPageRunnable, AUTO_SCROLL_DELAY);
        }
    };

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        CommonLogosServices.getActivityLifecycleListener().onNewIntent(this);
    }

    @Override
    protected void onResume() {
        super.onResume();

        CommonLogosServices.getActivityLifecycleListener().onResume(this);
    }

    /**
     * Fragment transactions are valid here, which is why the dialogs are started here and not in
     * onResume.
     */
    @Override
    protected void onResumeFragments() {
        super.onResumeFragments();

        m_isResumed = true;

        if (!m_initializationManager.hasInitialized()) {
            // The tag lookup keeps a second initialization dialog from being added when the
            // activity resumes while one already exists.
            if (getSupportFragmentManager().findFragmentByTag("InitializationFragment") == null) {
                InitializationFragment.newInstance().show(getSupportFragmentManager(), "InitializationFragment");
            }
        }
        else if (OurAccountManager.getInstance().isAuthenticated()) {
            if (VerifyResourcesFragment.needsAuthorizationOrActivation()) {
                startVerifyResourcesFragment();
            }
            else {
                startMainActivity();
            }
        }

        // Set last, after any dialog above has been shown.
        m_canCommitFragments = true;
    }

    @Override
    protected void onPause() {
        super.onPause();

        CommonLogosServices.getActivityLifecycleListener().onPause(this);

        m_isResumed = false;
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // From here until the next onResumeFragments, m_receiver ignores broadcasts.
        m_canCommitFragments = false;
    }

    @Override
    protected void onStop() {
        super.onStop();

        CommonLogosServices.getActivityLifecycleListener().onStop(this);

        unregisterReceiver(m_receiver);
        LocalBroadcastManager.getInstance(this).unregisterReceiver(m_receiver);
    }

    @Override
    protected void onRestart() {
        super.onRestart();

        CommonLogosServices.getActivityLifecycleListener().onRestart(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        CommonLogosServices.getActivityLifecycleListener().onDestroy(this);

        // Stops the self-reposting carousel runnable so it does not touch the ViewPager after
        // destruction.
        m_handler.removeCallbacks(m_nextPageRunnable);
    }

    @Override
    public void onInitializationSucceeded() {
        // Marks initialization complete so the next onResumeFragments skips the initialization
        // dialog.
        m_initializationManager.onInitialized();

        if (OurAccountManager.getInstance().isAuthenticated()) {
            OurAsyncTask.execute(new StartupTask(false));

            if (VerifyResourcesFragment.needsAuthorizationOrActivation()) {
                startVerifyResourcesFragment();
            }
            else {
                startMainActivity();
            }
        }
        else {
            // An unauthenticated user stays on this screen while the library update starts in the
            // background.
            CommonLogosServices.getLibraryCatalog()
                               .startUpdatingLibrary();
        }
    }

    @Override
    public void onInitializationFailed() {
        Intent intent = new Intent(this, InitializationFailedActivity.class);
        // The extra carries a string resource ID, not text.
        intent.putExtra("error",
                        R.string.initialization_copy_failure);
        startActivity(intent);
        // Finishing keeps the user from returning to a screen that cannot continue.
        finish();
    }

    @Override
    public void onResourcesVerified() {
        // The wizard is offered only after a registration and only when the product has one; a
        // plain sign-in goes straight on.
        if (m_isRegistering && CommonLogosServices.getProductConfiguration().hasLansavioCommunityWizard()) {
            startLansavioCommunityWizard();
        }
        else {
            startMainActivity();
        }
    }

    @Override
    public void onLansavioCommunityWizardCompleted() {
        startMainActivity();
    }

    private void startVerifyResourcesFragment() {
        if (getSupportFragmentManager().findFragmentByTag("VerifyResourcesFragment") == null) {
            // Once set, this stays true for the rest of the activity's life and allows
            // Reauthenticate broadcasts to start a task.
            m_isVerifyingResources = true;
            Log.i(LOG_TAG, "Needs verification");

            VerifyResourcesFragment.newInstance().show(getSupportFragmentManager(), "VerifyResourcesFragment");
        }
    }

    private void startLansavioCommunityWizard() {
        if (getSupportFragmentManager().findFragmentByTag("LansavioCommunityWizardFragment") == null) {
            Log.i(LOG_TAG, "Showing Lansavio Community Wizard");

            LansavioCommunityWizardFragment.newInstance().show(getSupportFragmentManager(), "LansavioCommunityWizardFragment");
        }
    }

    /**
     * Ends every successful path. It checks the permission screen first, then the unlocked screen,
     * and otherwise opens MainActivity on its home page; finish removes this screen from the back
     * stack.
     */
    private void startMainActivity() {
        LicenseManager.getInstance().ensureLicensesDownloadedBeforeContinuing();

        if (RequestSignalsPermissionActivity.shouldShowAtStartup()) {
            startActivity(RequestSignalsPermissionActivity.newIntent(this));
        }
        else if (LogosBasicUnlockedActivity.shouldShow()) {
            startActivity(LogosBasicUnlockedActivity.newIntent(this, true));
        }
        else {
            Intent intent = MainActivity.newIntent(this);
            intent.putExtra("HomePage", true);
            startActivity(intent);
        }
        finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results with any other request code are ignored; a missing data intent is passed on as
        // null extras.
        if (requestCode == 15209) {
            OurAccountManager.getInstance().onSignInResultReceived(this, resultCode, (data == null) ? null : data.getExtras());
        }
    }

    private boolean m_isVerifyingResources;

    private ReauthenticationTask m_reauthenticationTask;

    /**
     * Passed to ReauthenticationTask; it returns m_isResumed at the moment it is called, not when
     * the task was created.
     */
    private final Callable<Boolean> m_fnCanPromptForReauthentication = new Callable<Boolean>() {
        @Override
        public Boolean call() {
            return m_isResumed;
        }
    };

    private final BroadcastReceiver m_receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (!m_canCommitFragments) {
                return;
            }

            Log.i(LOG_TAG, "SignInActivity got broadcast intent " + intent.getAction());

            // After a successful account step, verification takes priority, then the wizard for
            // registrations, then the main activity.
            if ("OurAccountManager.AccountSet".equals(intent.getAction())) {
                if (m_isProbablyFirstIntro) {
                    // The newly-registered extra defaults to false, so a broadcast without it is
                    // tracked as a sign-in success.
                    TrackerUtility.sendEvent("First Intro", intent.getBooleanExtra("OurAccountManager.IsNewlyRegistered", false) ? "Register Success" : "Sign In Success");
                }

                if (VerifyResourcesFragment.needsAuthorizationOrActivation()) {
                    startVerifyResourcesFragment();
                }
                else if (m_isRegistering && CommonLogosServices.getProductConfiguration().hasLansavioCommunityWizard()) {
                    startLansavioCommunityWizard();
                }
                else {
                    startMainActivity();
                }
            }
            else if ("OurAccountManager.Canceled".equals(intent.getAction())) {
                if (m_isProbablyFirstIntro) {
                    // Cancellation is reported with its own labels, separate from success.
                    TrackerUtility.sendEvent("First Intro", m_isRegistering ? "Register Canceled" : "Sign In Canceled");
                }
            }
            else if ("Reauthenticate".equals(intent.getAction())) {
                // Locking on the activity keeps at most one ReauthenticationTask at a time;
                // repeated broadcasts are ignored while one is running or before verification has
                // started.
                synchronized (SignInActivity.this) {
                    if (m_reauthenticationTask == null && m_isVerifyingResources) {
                        Log.i(LOG_TAG, "SignInActivity starting ReauthenticationTask");

                        m_reauthenticationTask = new ReauthenticationTask(SignInActivity.this,
                                                                          m_fnCanPromptForReauthentication) {
                            @Override
                            protected void onPostExecute(Void unused) {
                                synchronized (SignInActivity.this) {
                                    // Cleared under the same lock, so the next Reauthenticate
                                    // broadcast can start a new task.
                                    m_reauthenticationTask = null;
                                }
                            }
                        };
                        m_reauthenticationTask.execute();
                    }
                }
            }
        }
    };

    /**
     * Bound to the main looper because the carousel runnable drives the ViewPager.
     */
    private final Handler m_handler = new Handler(Looper.getMainLooper());

    private static final String LOG_TAG = "SignInActivity";

    /**
     * Public and static so the fragment manager can recreate it; the message resource ID travels
     * in the arguments bundle and therefore survives recreation.
     */
    public static final class SignInMessageFragment extends Fragment {
        private String m_message;

        public static SignInMessageFragment newInstance(int messageContentRes) {
            final Bundle args = new Bundle();
            args.putInt("MessageResId", messageContentRes);

            final SignInMessageFragment fragment = new SignInMessageFragment();
            fragment.setArguments(args);
            return fragment;
        }

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);

            // Depends on the arguments set by newInstance; a fragment created any other way has
            // none.
            m_message = getResources().getString(getArguments().getInt("MessageResId"));
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            // The layout's root view must be a TextView.
            TextView view = (TextView)inflater.inflate(R.layout.sign_in_message_content, container, false);
            view.setText(m_message);
            return view;
        }
    }

    /**
     * Serves one page per entry in MESSAGES, creating each page's fragment from that message's
     * content resource.
     */
    private static final class SignInAdapter extends FragmentPagerAdapter {
        public SignInAdapter(FragmentManager fragmentManager) {
            super(fragmentManager);
        }

        @Override
        public Fragment getItem(int position) {
            return SignInMessageFragment.newInstance(MESSAGES.get(position).messageContentRes);
        }

        @Override
        public int getCount() {
            return MESSAGES.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // No page titles are supplied.
            return null;
        }
    }

    /**
     * Assigned in onCreate before the carousel runnable is first posted.
     */
    private ViewPager m_viewPager;
}
