/*
 * Runs the registration step of the intro flow, collecting a name, email and password. The
 * register button is enabled only while both email and password hold text. Pressing it, or the
 * password field's enter action, runs the inherited input validation, hides the keyboard and calls
 * OurAccountManager.register with m_signInListener. On success the hosting IntroSignInActivity
 * moves on when it receives the account broadcast, and this fragment only handles failures. The
 * view also builds fine-print text whose two link phrases open the terms and privacy pages in
 * FullscreenWebActivity.
 */
package com.solvolio.commonlogos;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextPaint;
import android.text.TextWatcher;
import android.text.style.ClickableSpan;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.lansavio.account.OurAccountManager;
import com.google.common.collect.Lists;
import com.solvolio.touchpoints.TouchPointManager;
import com.solvolio.utility.android.NetworkConnectivityUtility;
import com.solvolio.utility.android.SpannableUtility;
import com.solvolio.utility.android.WindowUtility;

import java.util.ArrayList;

public class IntroRegisterFragment extends IntroSignInFragment {
  private EditText m_nameView;
  private EditText m_emailView;
  private EditText m_passwordView;

  private Button m_registerButton;

  /**
   * Picks the error by connectivity at the time of the callback: with no connection the
   * network-specific message is shown, otherwise the generic failure message.
   */
  private final OurAccountManager.SignInListener m_signInListener =
      new OurAccountManager.SignInListener() {
        @Override
        public void onSignIn(boolean isSuccessful) {
          if (isSuccessful) {
            // IntroSignInActivity will see broadcast and start next step.
            return;
          }

          if (!NetworkConnectivityUtility.isConnected(getActivity())) {
            showFailedNetworkError();
          } else {
            showFailedError();
          }
        }
      };

  /**
   * IntroSignInActivity calls this with forward disabled and backward enabled, so the registration
   * page can only be left by going back.
   */
  public static IntroRegisterFragment newInstance(
      boolean isProbablyFirstIntro, boolean isForwardEnabled, boolean isBackwardEnabled) {
    Bundle args = new Bundle();
    args.putBoolean("IsProbablyFirstIntro", isProbablyFirstIntro);
    args.putBoolean("ShowForward", isForwardEnabled);
    args.putBoolean("ShowBackward", isBackwardEnabled);

    IntroRegisterFragment fragment = new IntroRegisterFragment();
    fragment.setArguments(args);
    return fragment;
  }

  @Override
  public View onCreateContentView(LayoutInflater inflater) {
    View view = inflater.inflate(R.layout.intro_register, null /* root */, false /* attachToRoot */);

    final Activity activity = getActivity();

    m_nameView = view.findViewById(R.id.name);
    m_emailView = view.findViewById(R.id.email);
    m_passwordView = view.findViewById(R.id.password);

    // Sets the password field to the default typeface so it matches the name and email fields.
    m_passwordView.setTypeface(Typeface.DEFAULT);

    // All three fields share one watcher, but only the email and password fields decide whether
    // the button is enabled.
    m_nameView.addTextChangedListener(m_updateRegisterEnabledTextWatcher);
    m_emailView.addTextChangedListener(m_updateRegisterEnabledTextWatcher);
    m_passwordView.addTextChangedListener(m_updateRegisterEnabledTextWatcher);

    // Reads the field text when it runs rather than when it is created, so both the enter action
    // and the button register whatever is currently typed.
    final Runnable onEnterRunnable =
        new Runnable() {
          @Override
          public void run() {
            register(
                m_nameView.getText().toString(),
                m_emailView.getText().toString(),
                m_passwordView.getText().toString());
          }
        };
    setPasswordEnterAction(m_passwordView, onEnterRunnable);

    m_registerButton = view.findViewById(R.id.register);
    m_registerButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        // When an account is already signed in, only an informational dialog is shown and no
        // registration request is sent.
        if (OurAccountManager.getInstance().isAuthenticated()) {
          AlertDialog.Builder alertDialog = new AlertDialog.Builder(getActivity())
                  .setTitle(getErrorDialogTitleId())
                  .setMessage(R.string.sign_in_already_done)
                  .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                      // No-op
                    }
                  });
          alertDialog.show();
        }
        else {
          // The analytics event and the touch-point log are both recorded before the request is
          // sent, so they count attempts, not successful registrations.
          if (getIsProbablyFirstIntro()) {
            TrackerUtility.sendEventOnce("First Intro", "Create Account");
          }

          TouchPointManager.getInstance().logRegister();

          onEnterRunnable.run();
        }
      }
    });

    // Both spans open the configured URL in FullscreenWebActivity and draw without an underline in
    // the dark foreground colour, so the links read as part of the fine print.
    ClickableSpan termsSpan =
        new ClickableSpan() {
          @Override
          public void onClick(View widget) {
            String url =
                CommonLogosServices.getAccountManagerSettings().getTermsAndConditionsUrl();
            activity.startActivity(
                new Intent(activity, FullscreenWebActivity.class).putExtra("url", url));
          }

          @Override
          public void updateDrawState(TextPaint textPaint) {
            super.updateDrawState(textPaint);
            textPaint.setUnderlineText(false);
            textPaint.setColor(
                activity.getResources().getColor(R.color.primary_foreground_dark));
          }
        };

    ClickableSpan privacySpan =
        new ClickableSpan() {
          @Override
          public void onClick(View widget) {
            String url = CommonLogosServices.getAccountManagerSettings().getPrivacyPolicyUrl();
            activity.startActivity(
                new Intent(activity, FullscreenWebActivity.class).putExtra("url", url));
          }

          @Override
          public void updateDrawState(TextPaint textPaint) {
            super.updateDrawState(textPaint);
            textPaint.setUnderlineText(false);
            textPaint.setColor(
                activity.getResources().getColor(R.color.primary_foreground_dark));
          }
        };

    String finePrintFormat = activity.getResources().getString(R.string.intro_fine_print);
    String termsLinkText = activity.getResources().getString(R.string.intro_fine_print_1);
    String privacyLinkText = activity.getResources().getString(R.string.intro_fine_print_2);

    // The two link phrases are substituted into the format string, and the spans list pairs each
    // of those same phrases with the span to attach to it.
    String fullText = String.format(finePrintFormat, termsLinkText, privacyLinkText);

    ArrayList<Pair<String, ClickableSpan>> spans =
        Lists.newArrayList(Pair.create(termsLinkText, termsSpan), Pair.create(privacyLinkText, privacySpan));

    TextView textView = view.findViewById(R.id.fine_print);
    textView.setText(fullText);
    SpannableUtility.setClickableSpans(textView, spans);

    return view;
  }

  @Override
  protected int getHeaderTextId() {
    return R.string.intro_header_register;
  }

  @Override
  protected int getSubHeaderTextId() {
    return R.string.intro_subheader_register;
  }

  @Override
  protected int getErrorDialogTitleId() {
    return com.lansavio.account.R.string.ca_sign_in_register;
  }

  /**
   * Stops early when validateSignInInput rejects the email or password, so no request is sent and
   * the keyboard stays open.
   */
  private void register(String name, String email, String password) {
    if (!validateSignInInput(email, password)) {
      return;
    }

    WindowUtility.hideSoftKeyboard(getActivity(), getActivity().getWindow());

    OurAccountManager.getInstance()
        .register(getActivity(), name, email, password, m_signInListener);
  }

  private void updateRegisterIsEnabled() {
    final boolean isEnabled =
        !"".equals(m_passwordView.getText().toString())
            && !"".equals(m_emailView.getText().toString());

    m_registerButton.setEnabled(isEnabled);
  }

  /**
   * This field is initialized when the fragment is constructed, so it already exists when
   * onCreateContentView attaches it to the three fields.
   */
  private final TextWatcher m_updateRegisterEnabledTextWatcher =
      new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {}

        @Override
        public void afterTextChanged(Editable s) {
          updateRegisterIsEnabled();
        }
      };

  /**
   * Gives the failure action name used for reporting, which separates registration failures from
   * sign-in failures.
   */
  @Override
  protected String getFailedAnalyticsAction() {
    return "Register Fail";
  }
}
