/*
 * Hosts the intro flow: a pager first, then sign-in or registration pages, then initialization,
 * resource verification and an optional community wizard before leaving for the main screens. A
 * single receiver, registered in onStart and removed in onStop, handles the account-set,
 * reauthenticate and skip-sign-in broadcasts. m_canCommitFragments is cleared in
 * onSaveInstanceState and set again at the end of onResumeFragments, and the receiver ignores
 * broadcasts while it is false. Each path that finishes the flow goes through startMainActivity,
 * which picks the next screen and finishes this activity.
 */
package com.solvolio.commonlogos;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.util.Log;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.lansavio.account.OurAccountManager;
import com.solvolio.architecture.UIContextHolder;
import com.solvolio.commonlogos.app.MainActivity;
import com.solvolio.commonlogos.licensing.LogosBasicUnlockedActivity;
import com.solvolio.digitallibrary.LicenseManager;
import com.solvolio.utility.android.ApplicationUtility;
import com.solvolio.utility.android.OurAsyncTask;

import java.util.List;
import java.util.concurrent.Callable;

/** Intro user interface for sign in and register. */
public final class IntroSignInActivity
    extends AppCompatActivity
    implements InitializationFragment.InitializationListener,
        VerifyResourcesFragment.VerifyResourcesListener,
        LansavioCommunityWizardFragment.LansavioCommunityWizardListener,
        IntroNavigator {
  /**
   * True from onResumeFragments until onPause; the reauthentication task reads it through
   * m_fnCanPromptForReauthentication to decide whether it may prompt.
   */
  private boolean m_isResumed;
  private boolean m_canCommitFragments;

  private InitializationManager m_initializationManager;
  /**
   * Set when the verify-resources dialog is first shown; the reauthenticate broadcast starts a
   * task only while this is true.
   */
  private boolean m_isVerifyingResources;

  /**
   * Non-null while a reauthentication task is running; it is read and written only while holding
   * the activity's lock, so a second task is not started until the first one finishes.
   */
  private ReauthenticationTask m_reauthenticationTask;

  private boolean m_isProbablyFirstIntro;

  private final Callable<Boolean> m_fnCanPromptForReauthentication =
      new Callable<Boolean>() {
        @Override
        public Boolean call() {
          return m_isResumed;
        }
      };

  private final BroadcastReceiver m_receiver =
      new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
          // Broadcasts arriving while fragments cannot be committed are dropped rather than
          // queued.
          if (!m_canCommitFragments) return;

          Log.i("IntroSignInActivity", "SignInActivity got broadcast intent " + intent.getAction());

          // The next step is chosen in a fixed order: resource verification if it is needed, else
          // the community wizard if the register page is visible and the product has one, else the
          // main screens.
          if (OurAccountManager.ACCOUNT_SET.equals(intent.getAction())) {
            final boolean isNewlyRegistered =
                intent.getBooleanExtra(OurAccountManager.EXTRA_IS_NEWLY_REGISTERED, false);

            if (m_isProbablyFirstIntro) {
              TrackerUtility.sendEventOnce(
                  "First Intro", isNewlyRegistered ? "Register Success" : "Sign In Success");
            }

            // Signed in. Continue to the next step.
            if (VerifyResourcesFragment.needsAuthorizationOrActivation()) {
              startVerifyResourcesFragment();
            } else if (getIsRegistering()
                && CommonLogosServices.getProductConfiguration().hasLansavioCommunityWizard()) {
              startLansavioCommunityWizard();
            } else {
              startMainActivity();
            }
          } else if ("Reauthenticate".equals(intent.getAction())) {
            synchronized (IntroSignInActivity.this) {
              if (m_reauthenticationTask == null && m_isVerifyingResources) {
                Log.i("IntroSignInActivity", "SignInActivity starting ReauthenticationTask");

                // onPostExecute clears the field under the same lock, which allows a later
                // reauthenticate broadcast to start a new task.
                m_reauthenticationTask =
                    new ReauthenticationTask(
                        IntroSignInActivity.this, m_fnCanPromptForReauthentication) {
                      @Override
                      protected void onPostExecute(Void result) {
                        synchronized (IntroSignInActivity.this) {
                          m_reauthenticationTask = null;
                        }
                      }
                    };
                m_reauthenticationTask.execute();
              }
            }
          } else if (ACTION_SKIP_SIGN_IN.equals(intent.getAction())) {
            synchronized (IntroSignInActivity.this) {
              // Continue to main activity.
              startMainActivity();
            }
          }
        }
      };

  /** Interface that handles intro navigation events. */
  public interface IntroNavigationHandler {
    /**
     * Implemented by intro fragments that react to a forward request; navigateIntroForward calls
     * it on the fragment currently in the main container.
     */
    void onForwardPressed();
  }



  @Override
  public void onCreate(Bundle savedInstanceState) {
    // The theme is applied before super.onCreate so that it takes effect for this activity's
    // window and layout.
    setTheme(R.style.CommonNormalTranslucentDecor);
    super.onCreate(savedInstanceState);

    CommonLogosServices.getEnvironmentSetupManager().ensureSetup();
    CommonLogosServices.getActivityLifecycleListener().onCreate(this);
    getLifecycle().addObserver(new UIContextHolder.ActivityLifecycleObserver(this));

    m_initializationManager =
        LogosServices.getInitializationManager(getApplicationContext());

    setContentView(R.layout.intro_signin_activity);

    if (getResources().getBoolean(R.bool.intro_signin_portrait_only)) {
      setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    }

    // The intro counts as a first intro only if the preference flag was never written and the app
    // has probably not run before. The flag is written right away, so later launches get false. On
    // a fresh install the pager opens at page 0; otherwise it opens at page 3.
    SharedPreferences prefs = getSharedPreferences("SignIn", MODE_PRIVATE);
    m_isProbablyFirstIntro =
        !prefs.getBoolean("HasSeenIntroBefore", false) && !MainActivity.hasProbablyRanAppBefore();
    ((OurApp) getApplication()).setIsProbablyFirstRun(m_isProbablyFirstIntro);

    prefs.edit().putBoolean("HasSeenIntroBefore", true).apply();

    // The pager is added only on a fresh start; after recreation the fragment manager restores the
    // existing fragments, and authenticated users are sent on from onResumeFragments.
    if (savedInstanceState == null && !OurAccountManager.getInstance().isAuthenticated()) {
      showPagerFragment();
    }
  }

  @Override
  protected void onStart() {
    super.onStart();

    CommonLogosServices.getActivityLifecycleListener().onStart(this);

    TrackerUtility.sendView("/intro");

    // ACCOUNT_SET arrives as a non-exported app broadcast, while reauthenticate and skip-sign-in
    // arrive through LocalBroadcastManager; both registrations use the same receiver and are
    // removed in onStop.
    IntentFilter filter = new IntentFilter(OurAccountManager.ACCOUNT_SET);
    ContextCompat.registerReceiver(this, m_receiver, filter, ContextCompat.RECEIVER_NOT_EXPORTED);

    IntentFilter localFilter = new IntentFilter();
    localFilter.addAction("Reauthenticate");
    localFilter.addAction(ACTION_SKIP_SIGN_IN);
    LocalBroadcastManager.getInstance(this).registerReceiver(m_receiver, localFilter);
  }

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

  @Override
  protected void onResumeFragments() {
    super.onResumeFragments();

    // If initialization has not completed, the initialization dialog is shown unless one with that
    // tag already exists, which prevents duplicates when the activity resumes again. If
    // initialization is done and the user is already signed in, the flow skips ahead.
    m_isResumed = true;

    if (!m_initializationManager.hasInitialized()) {
      Fragment initializeFragment =
          getSupportFragmentManager().findFragmentByTag("InitializationFragment");
      if (initializeFragment == null) {
        InitializationFragment.newInstance().show(getSupportFragmentManager(), "InitializationFragment");
      }
    } else if (OurAccountManager.getInstance().isAuthenticated()) {
      if (VerifyResourcesFragment.needsAuthorizationOrActivation()) {
        startVerifyResourcesFragment();
      } else {
        startMainActivity();
      }
    }

    // Set last, so broadcasts are handled only once the fragment work above has been issued.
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

    // Disallow committing fragments until activity has been resumed and restored.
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
  }

  /** Triggers a user interface navigation event that respect the navigation order without
  * performing validation. */
  @Override
  public void navigateIntroForward() {
    // Does nothing when the current fragment does not implement IntroNavigationHandler.
    Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.main);
    if (fragment instanceof IntroSignInActivity.IntroNavigationHandler) {
      ((IntroSignInActivity.IntroNavigationHandler) fragment).onForwardPressed();
    }
  }

  /** Triggers a user interface navigation event that respect the navigation order. */
  @Override
  public void navigateIntroBackward() {
    // Pops the back stack when it has entries. Otherwise, if a sign-in or registration page is
    // current, it is removed and the pager is shown again, either the hidden one found by tag or a
    // new one at page 0, as a back-stack transaction.
    if (getSupportFragmentManager().getBackStackEntryCount() != 0) {
      getSupportFragmentManager().popBackStackImmediate();
    } else {
      Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.main);
      if (fragment instanceof IntroSignInFragment) {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.setCustomAnimations(R.anim.fade_in, R.anim.slide_out_bottom);
        transaction.remove(fragment);

        Fragment pagerFragment =
                getSupportFragmentManager().findFragmentByTag("IntroPagerFragment");
        if (pagerFragment == null) {
          transaction.add(R.id.main, IntroPagerFragment.newInstance(m_isProbablyFirstIntro, 0), "IntroPagerFragment");
        } else {
          transaction.show(pagerFragment);
        }

        transaction.addToBackStack(null);
        transaction.commit();
      }
    }
  }

  /**
   * Checks only whether the key exists, not its value, so this returns true once onCreate has run
   * at least once.
   */
  public static boolean hasBeenSeen() {
    return (ApplicationUtility.getApplicationContext()
            .getSharedPreferences("SignIn", Context.MODE_PRIVATE))
        .contains("HasSeenIntroBefore");
  }

  private void showPagerFragment() {
    FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
    IntroPagerFragment introPagerFragment =  IntroPagerFragment.newInstance(m_isProbablyFirstIntro, m_isProbablyFirstIntro ? 0 : 3);
    ft.replace(
            R.id.main,
            introPagerFragment,
            "IntroPagerFragment");
    ft.commit();
  }

  @Override
  public void showSignInFragment() {
    FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
    // The four animations cover enter, exit, pop enter and pop exit, so pressing back plays the
    // reverse transition. The pager is hidden instead of removed, so it keeps its state.
    ft.setCustomAnimations(R.anim.slide_in_bottom, R.anim.fade_out, R.anim.fade_in, R.anim.slide_out_bottom);
    ft.hide(getSupportFragmentManager().findFragmentByTag("IntroPagerFragment"));
    Fragment existingFragment =
            getSupportFragmentManager().findFragmentByTag("IntroSignInFragment");
    if (existingFragment == null) {
      IntroSignInFragment introSignInFragment = IntroSignInFragment.newInstance(m_isProbablyFirstIntro, false, true);
      ft.add(R.id.main, introSignInFragment, "IntroSignInFragment");
    } else {
      ft.show(existingFragment);
    }
    ft.addToBackStack(null);
    ft.commit();
  }

  @Override
  public void showRegisterFragment() {
    FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
    ft.setCustomAnimations(R.anim.slide_in_bottom, R.anim.fade_out, R.anim.fade_in, R.anim.slide_out_bottom);
    ft.hide(getSupportFragmentManager().findFragmentByTag("IntroPagerFragment"));
    // Reuses a registration page that was already added under this tag instead of creating a
    // second one.
    Fragment existingFragment =  getSupportFragmentManager().findFragmentByTag("FragmentTag");
    if (existingFragment == null) {
      IntroRegisterFragment introRegisterFragment = IntroRegisterFragment.newInstance(m_isProbablyFirstIntro, false, true);
      ft.add(R.id.main, introRegisterFragment, "FragmentTag");
    } else {
      ft.show(existingFragment);
    }
    ft.addToBackStack(null);
    ft.commit();
  }

  @Override
  public void onInitializationSucceeded() {
    // The manager is marked as initialized first, so onResumeFragments does not show the
    // initialization dialog again. When no one is signed in, only the library update starts and
    // the intro stays open.
    m_initializationManager.onInitialized();

    if (!OurAccountManager.getInstance().isAuthenticated()) {
      CommonLogosServices.getLibraryCatalog().startUpdatingLibrary();
    } else {
      // Run startup tasks on a background thread.
      OurAsyncTask.execute(new StartupTask(false));

      if (VerifyResourcesFragment.needsAuthorizationOrActivation()) {
        startVerifyResourcesFragment();
      } else {
        startMainActivity();
      }
    }
  }

  @Override
  public void onInitializationFailed() {
    // The failure message is passed as a string resource id, and this activity finishes so the
    // intro is not returned to.
    Intent intent = new Intent(this, InitializationFailedActivity.class);
    intent.putExtra("error", R.string.initialization_copy_failure);
    startActivity(intent);
    finish();
  }

  @Override
  public void onResourcesVerified() {
    // Uses the same wizard-or-main decision as the account-set broadcast once verification is
    // done.
    if (getIsRegistering() && CommonLogosServices.getProductConfiguration().hasLansavioCommunityWizard()) {
      startLansavioCommunityWizard();
    } else {
      startMainActivity();
    }
  }

  @Override
  public void onLansavioCommunityWizardCompleted() {
    startMainActivity();
  }

  private void startVerifyResourcesFragment() {
    Fragment verifyResourcesFragment =
        getSupportFragmentManager().findFragmentByTag("VerifyResourcesFragment");
    // The tag lookup prevents a second verification dialog; m_isVerifyingResources is set only
    // when the dialog is actually shown.
    if (verifyResourcesFragment == null) {
      m_isVerifyingResources = true;
      Log.i("IntroSignInActivity", "Needs verification");
      VerifyResourcesFragment.newInstance().show(getSupportFragmentManager(), "VerifyResourcesFragment");
    }
  }

  private void startLansavioCommunityWizard() {
    Fragment communityWizardFragment =
        getSupportFragmentManager().findFragmentByTag("LansavioCommunityWizardFragment");
    if (communityWizardFragment == null) {
      Log.i("IntroSignInActivity", "Showing Lansavio Community Wizard");
      LansavioCommunityWizardFragment.newInstance()
              .show(getSupportFragmentManager(), "LansavioCommunityWizardFragment");
    }
  }

  private void startMainActivity() {
    // Licenses are handled before any destination is chosen. The permission screen takes
    // precedence over the unlock screen, which takes precedence over the home page of
    // MainActivity. This activity then finishes.
    LicenseManager.getInstance().ensureLicensesDownloadedBeforeContinuing();
    if (RequestSignalsPermissionActivity.shouldShowAtStartup()) {
      startActivity(RequestSignalsPermissionActivity.newIntent(this));
    } else if (LogosBasicUnlockedActivity.shouldShow()) {
      startActivity(LogosBasicUnlockedActivity.newIntent(this, true));
    } else {
      startActivity(MainActivity.newIntent(this).putExtra("HomePage", true));
    }
    finish();
  }

  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    // Passes the sign-in result to the account manager; when no data intent is returned, a null
    // bundle is passed on.
    if (requestCode == 15209) {
      Bundle accountData = data == null ? null : data.getExtras();
      OurAccountManager.getInstance()
          .onSignInResultReceived(IntroSignInActivity.this, resultCode, accountData);
    }
  }

  private static final String ACTION_SKIP_SIGN_IN = "SkipSignIn";

  /**
   * Returns true only if some attached fragment is an IntroRegisterFragment that is currently
   * visible, so a registration page hidden after going back does not count.
   */
  private boolean getIsRegistering() {
    boolean ans = false;
    List<Fragment> fragments = getSupportFragmentManager().getFragments();
    if (fragments != null) {
      for (Fragment fragment : fragments) {
        ans = ans
                || (fragment instanceof IntroRegisterFragment && fragment.isVisible())
        ;
      }
    }

    return ans;
  }
}
