/*
 * Builds the sign-in page of the intro flow on top of IntroFragmentBase, with email and password
 * fields, a sign-in button, a forgot-password link and an account picker. Every email edit runs
 * onEmailTextChanged, which matches the text against getAccounts(), stores the match as the
 * selected account and animates the password field and forgot link in or out; both text watchers
 * then recompute whether sign-in is enabled. Submitting by button or keyboard either switches to
 * the selected account or validates the typed credentials and passes them to OurAccountManager,
 * whose listener turns a failure into an error dialog. Subclasses can override the header, error
 * title and analytics action.
 */
package com.solvolio.commonlogos;

import android.accounts.Account;
import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.inputmethod.EditorInfo;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.lansavio.account.AccountUtility;
import com.lansavio.account.OurAccountManager;
import com.google.common.collect.Lists;
import com.solvolio.commonlogos.firebase.FirebaseDynamicLinkManager;
import com.solvolio.touchpoints.TouchPointManager;
import com.solvolio.utility.android.NetworkConnectivityUtility;
import com.solvolio.utility.android.WindowUtility;

import java.util.List;

public class IntroSignInFragment extends IntroFragmentBase {
    private Button m_signInButton;
    private EditText m_emailView;
    private EditText m_passwordView;
    /**
     * Layout height of the password field as inflated, read before any animation; animateHeight
     * writes 0 into the same layout params when hiding, so this is the only record of the height
     * to expand back to.
     */
    private int m_originalPasswordHeight;
    private TextView m_forgotView;
    private TextView m_selectAccountView;
    
    /**
     * Shared by every error dialog: the neutral button only cancels the dialog, leaving the form
     * as it was.
     */
    private static final DialogInterface.OnClickListener s_cancelDialogListener = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            dialog.cancel();
        }
    };
    /**
     * Only failures are handled here; on success it returns without touching the form.
     */
    private final OurAccountManager.SignInListener m_signInListener = new OurAccountManager.SignInListener() {
        @Override
        public void onSignIn(boolean success) {
            if (success) {
                return;
            }
            // The submit path disabled the button, so a failed attempt must re-enable it from the
            // current field contents.
            updateSignInIsEnabled();
            if (getIsProbablyFirstIntro()) {
                TrackerUtility.sendEventOnce("First Intro", "Sign In Fail");
            }

            // Connectivity is checked when the failure arrives, so an offline device gets the
            // network message and any other failure gets the generic one.
            if (!NetworkConnectivityUtility.isConnected(getActivity())) {
                showFailedNetworkError();
            } else {
                showFailedError();
            }
        }
    };
    private final TextWatcher m_emailTextWatcher = new TextWatcher() {
        @Override
        public void afterTextChanged(Editable s) {
            // Must run before updateSignInIsEnabled, which reads the selected account that this
            // call has just set from the new text.
            onEmailTextChanged(m_selectAccountView, m_emailView, m_passwordView,
                    m_originalPasswordHeight, m_forgotView);

            updateSignInIsEnabled();
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }
    };
    private final TextWatcher m_passwordTextWatcher = new TextWatcher() {
        @Override
        public void afterTextChanged(Editable s) {
            updateSignInIsEnabled();
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }
    };

    /**
     * Keeps the three flags in the argument bundle, which Android restores when it recreates the
     * fragment.
     */
    public static IntroSignInFragment newInstance(boolean isProbablyFirstIntro, boolean showForward, boolean showBackward) {
        Bundle args = new Bundle();
        args.putBoolean("IsProbablyFirstIntro", isProbablyFirstIntro);
        args.putBoolean("ShowForward", showForward);
        args.putBoolean("ShowBackward", showBackward);

        IntroSignInFragment fragment = new IntroSignInFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onStart() {
        super.onStart();
    }
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    	View view = super.onCreateView(inflater, container, savedInstanceState);

        // the progress indicator is not shown on the sign-in screen
        final View indicator = view.findViewById(R.id.indicator);
        // INVISIBLE rather than GONE, so the indicator keeps its space and the layout does not
        // shift.
        indicator.setVisibility(View.INVISIBLE);

        TextView headerView = (TextView) view.findViewById(R.id.header);
        TextView subHeaderView = (TextView) view.findViewById(R.id.subHeader);
        // Text ids come from overridable getters so subclasses can reuse this page with other
        // wording.
        headerView.setText(getHeaderTextId());
        subHeaderView.setText(getSubHeaderTextId());

        return view;
    }
    
    @Override
    public View onCreateContentView(LayoutInflater inflater) {
        // Inflated without a parent and not attached; the returned view is placed by the caller.
        View signInView = inflater.inflate(R.layout.intro_signin, null, false);

        m_emailView = (EditText) signInView.findViewById(R.id.email);
        m_passwordView = (EditText) signInView.findViewById(R.id.password);
        m_signInButton = (Button) signInView.findViewById(R.id.signin);

        // Watchers are attached before the prefill below, so the setText on the email field
        // already runs them.
        m_emailView.addTextChangedListener(m_emailTextWatcher);
        m_passwordView.addTextChangedListener(m_passwordTextWatcher);

        // Password inputs default to a monospace typeface; this keeps the font matching the email
        // field.
        m_passwordView.setTypeface(Typeface.DEFAULT);

        m_originalPasswordHeight = m_passwordView.getLayoutParams().height;

        m_forgotView = signInView.findViewById(R.id.forgot);
        m_selectAccountView = signInView.findViewById(R.id.showAccounts);

        m_emailView.setText(FirebaseDynamicLinkManager.INSTANCE.getEmail());
        // Called directly so the selected account and field visibility are computed once after
        // inflation, not only in response to a text change.
        onEmailTextChanged(m_selectAccountView, m_emailView, m_passwordView,
                m_originalPasswordHeight, m_forgotView);

        m_selectAccountView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The names keep the order of getAccounts(), so the dialog's click index "which"
                // points to the same account in that list.
                List<String> emails = Lists.newArrayListWithCapacity(getAccounts().size());
                for (Account account : getAccounts()) {
                    emails.add(account.name);
                }

                ArrayAdapter<String> adapter = new ArrayAdapter<>(getActivity(),
                        android.R.layout.simple_list_item_1, emails);

                AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(getActivity());
                dialogBuilder.setAdapter(adapter, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Account account = getAccounts().get(which);
                        setSelectedAccount(account);
                        // setText fires the email watcher, which matches this name again and hides
                        // the password field because it equals an account name.
                        m_emailView.setText(account.name);
                    }
                });
                dialogBuilder.show();
            }
        });
        // lets the keyboard Enter key submit the form when in the password field
        final Runnable onEnterRunnable = new Runnable() {
            @Override
            public void run() {
                m_signInButton.setEnabled(false);
                if (getSelectedAccount() != null) {
                    OurAccountManager.getInstance().setCurrentAccount(getSelectedAccount());
                } else {
                    signIn(m_emailView.getText().toString(), m_passwordView.getText().toString());
                }
            }
        };

        setPasswordEnterAction(m_passwordView, onEnterRunnable);

        m_forgotView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (getIsProbablyFirstIntro()) {
                    TrackerUtility.sendEventOnce("First Intro", "Forgot Password");
                }

                String lostPasswordUrl = CommonLogosServices.getAccountManagerSettings().getLostPasswordUrl();
                // Opens the lost-password address in a full-screen web activity, passed through
                // the "url" extra.
                getActivity().startActivity(new Intent(getActivity(), FullscreenWebActivity.class).putExtra("url", lostPasswordUrl));

            }
        });

        m_signInButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only this button path sends these analytics and touch-point events; the Enter
                // key runs the runnable directly.
                if (getIsProbablyFirstIntro()) {
                    TrackerUtility.sendEventOnce("First Intro", "Sign In");
                }
                TouchPointManager.getInstance().logSignIn();

                onEnterRunnable.run();
            }
        });

        return signInView;
    }
    
    protected int getHeaderTextId() {
        return R.string.intro_header_sign_in;
    }
    protected int getSubHeaderTextId() {
        return R.string.intro_subheader_sign_in;
    }

    protected int getErrorDialogTitleId() {
        return com.lansavio.account.R.string.ca_sign_in_failed_title;
    }

    /**
     * Runs the runnable for the IME Done action, or for a hardware Enter (IME_NULL), only on
     * ACTION_UP. Enter sends ACTION_DOWN then ACTION_UP; both return true, so both are consumed
     * and the runnable runs once. For Done the key event may be null, and the conditions never
     * read it in that case. Any other action returns false and keeps default handling.
     */
    protected void setPasswordEnterAction(
            EditText passwordView, final Runnable runnable) {
        passwordView.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(final TextView v, int actionId, KeyEvent event) {
                boolean isDone = actionId == EditorInfo.IME_ACTION_DONE;
                boolean isEnterKey = actionId == EditorInfo.IME_NULL &&
                        !event.isCanceled() && event.getKeyCode() == KeyEvent.KEYCODE_ENTER;
                if (!isDone && !isEnterKey) {
                    return false;
                }

                if (!isEnterKey || event.getAction() == KeyEvent.ACTION_UP) {
                    runnable.run();
                }

                return true;
            }
        });
    }
    
    /**
     * Checks both values but shows at most one dialog, email first; e.g. a bad email and a bad
     * password give only the email message, and the result is false if either check fails.
     */
    protected boolean validateSignInInput(String email, String password) {
        boolean isEmailValid = AccountUtility.isEmailValid(email);
        boolean isPasswordValid = AccountUtility.isPasswordValid(password);
        if (!isEmailValid) {
            showErrorDialog(com.lansavio.account.R.string.ca_sign_in_failed_message_email,
                    com.lansavio.account.R.string.ca_sign_in_failed_retry,
                    s_cancelDialogListener);
        } else if (!isPasswordValid) {
            showErrorDialog(com.lansavio.account.R.string.ca_sign_in_failed_message_password,
                    com.lansavio.account.R.string.ca_sign_in_failed_retry,
                    s_cancelDialogListener);
        }

        return isEmailValid && isPasswordValid;
    }

    /**
     * Differs from showFailedError only in the dialog message; both send the same overridable
     * analytics action.
     */
    protected void showFailedNetworkError() {
        if (getIsProbablyFirstIntro()) {
            TrackerUtility.sendEventOnce("First Intro", getFailedAnalyticsAction());
        }
        showErrorDialog(com.lansavio.account.R.string.ca_network_failed_message,
                com.lansavio.account.R.string.ca_sign_in_failed_retry,
                s_cancelDialogListener);
    }

    protected void showFailedError() {
        if (getIsProbablyFirstIntro()) {
            TrackerUtility.sendEventOnce("First Intro", getFailedAnalyticsAction());
        }
        showErrorDialog(com.lansavio.account.R.string.ca_sign_in_failed_message,
                com.lansavio.account.R.string.ca_sign_in_failed_retry,
                s_cancelDialogListener);
    }
    
    private void onEmailTextChanged(View selectAccountView, EditText emailView,
            final EditText passwordView, int originalPasswordHeight, TextView forgotPasswordView) {
        String emailAddress = emailView.getText().toString();

        int selectAccountVisibility = View.GONE;
        int passwordVisibility = View.GONE;
        int currentPasswordVisibility = passwordView.getVisibility();

        Account account = null;

        if (!emailAddress.equals("")) {
            for (Account currentAccount : getAccounts()) {
                if (currentAccount.name.equals(emailAddress)) {
                    account = currentAccount;
                    break;
                }
            }

            if (account == null) {
                passwordVisibility = View.VISIBLE;
            }
        } else {
            passwordVisibility = View.VISIBLE;
            if (getAccounts().size() != 0) {
                selectAccountVisibility = View.VISIBLE;
            }
        }

        setSelectedAccount(account);

        // Animations run only on a change between GONE and VISIBLE; if the target equals the
        // current state, or the field is INVISIBLE, nothing animates.
        boolean shouldShowPasswordView = currentPasswordVisibility == View.GONE &&
                                         passwordVisibility == View.VISIBLE;
        boolean shouldHidePasswordView = currentPasswordVisibility == View.VISIBLE &&
                                         passwordVisibility == View.GONE;
        if (shouldShowPasswordView) {
            animateHeight(passwordView, 0, originalPasswordHeight);
            animateAlpha(forgotPasswordView, 0, 1);
        } else if (shouldHidePasswordView) {
            animateHeight(passwordView, originalPasswordHeight, 0);
            animateAlpha(forgotPasswordView, 1, 0);
        }

        // The picker is only ever offered while the email field is empty.
        selectAccountView.setVisibility(selectAccountVisibility);
    }

    /**
     * Fades over 500 ms; fillAfter keeps the final alpha, since a view animation does not change
     * the view's own alpha. A fade-in makes the view visible and enabled when it starts, and a
     * fade-out makes it invisible and disabled when it ends, so the hidden link cannot be tapped.
     */
    private void animateAlpha(final View view, final float start, final float end) {
        AlphaAnimation animation = new AlphaAnimation(start, end);
        animation.setDuration(500);
        animation.setFillAfter(true);
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                if (start == 0) {
                    view.setVisibility(View.VISIBLE);
                    view.setEnabled(true);
                }
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                if (end == 0) {
                    view.setVisibility(View.INVISIBLE);
                    view.setEnabled(false);
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        view.startAnimation(animation);
    }

    /**
     * Writes the animated value into the layout height on each frame over 500 ms. An expand from 0
     * makes the view visible at its start; a collapse to 0 sets GONE at its end, removing it from
     * layout.
     */
    private void animateHeight(final View view, final int start, final int end) {
        ValueAnimator anim = ValueAnimator.ofInt(start, end);
        anim.setDuration(500);
        anim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                int val = (Integer) valueAnimator.getAnimatedValue();
                ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
                layoutParams.height = val;
                view.setLayoutParams(layoutParams);
            }
        });
        anim.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {
                if (start == 0) {
                    view.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onAnimationEnd(Animator animator) {
                if (end == 0) {
                    view.setVisibility(View.GONE);
                }
            }

            @Override
            public void onAnimationCancel(Animator animator) {
            }

            @Override
            public void onAnimationRepeat(Animator animator) {
            }
        });
        anim.start();
    }
    
    private void updateSignInIsEnabled() {
        // Enabled when an account is selected, or when both fields are non-empty; e.g. email "a@b"
        // with an empty password and no matching account leaves it disabled.
        boolean canSignIn = getSelectedAccount() != null ||
                (!"".equals(m_emailView.getText().toString())
                        && !"".equals(m_passwordView.getText().toString()));

        m_signInButton.setEnabled(canSignIn);
    }

    
    private void signIn(String email, String password) {
        if (!validateSignInInput(email, password)) {
            // The submit path disabled the button before validation, so invalid input re-enables
            // it here.
            updateSignInIsEnabled();
            return;
        }

        WindowUtility.hideSoftKeyboard(getActivity(), getActivity().getWindow());
        // The result arrives through m_signInListener, which handles only failure.
        OurAccountManager.getInstance().signIn(getActivity(), email, password, m_signInListener);
    }
    
    private void showErrorDialog(int message, int buttonLabel, DialogInterface.OnClickListener neutralHandler) {
        // The title comes from an overridable getter, so subclasses can change it without touching
        // the messages.
        new AlertDialog.Builder(getActivity())
                .setTitle(getErrorDialogTitleId())
                .setMessage(message)
                .setNeutralButton(buttonLabel, neutralHandler)
                .show();
    }

    /**
     * Action name sent for both failure dialogs on a first intro; subclasses override it to tell
     * their failures apart.
     */
    protected String getFailedAnalyticsAction() {
        return "Sign In Fail";
    }
}
