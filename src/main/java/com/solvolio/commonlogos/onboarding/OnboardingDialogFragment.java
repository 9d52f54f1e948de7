/*
 * Shows a modal dialog announcing a feature, with an icon, title and body that newInstance packs
 * into the fragment arguments. onCreateView reads those arguments back into the inflated layout
 * and wires the confirm button. onCreateDialog turns off cancelling by an outside touch, so the
 * button is the intended way to close the dialog. Confirming records the feature through
 * OnboardingDialogUtility, notifies the parent fragment for one feature name, then dismisses the
 * dialog.
 */
package com.solvolio.commonlogos.onboarding;

import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatDialogFragment;

import com.solvolio.commonlogos.R;

/**
 * Simple modal fragment containing concise messaging about a new feature.
 *
 */
public final class OnboardingDialogFragment extends AppCompatDialogFragment
{
    public static OnboardingDialogFragment newInstance(String featureName, int iconResourceId, CharSequence title, CharSequence body)
    {
        Bundle args = new Bundle();
        args.putString("FeatureName", featureName);
        args.putInt("IconResourceId", iconResourceId);
        args.putCharSequence("Title", title);
        args.putCharSequence("Body", body);

        OnboardingDialogFragment fragment = new OnboardingDialogFragment();
        // The dialog has no title bar because the layout supplies its own title view, and theme 0
        // keeps the default theme.
        fragment.setStyle(STYLE_NO_TITLE, 0);
        // Values are kept in the arguments bundle, not in fields, so they survive recreation of
        // the fragment; onCreateView reads them back from there.
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View root = inflater.inflate(R.layout.onboarding_dialog, container, false);

        int iconResourceId = getArguments().getInt("IconResourceId");
        ImageView imageView = (ImageView)root.findViewById(R.id.onboarding_icon);
        imageView.setImageResource(iconResourceId);
        CharSequence title = getArguments().getCharSequence("Title");
        TextView titleView = (TextView)root.findViewById(R.id.onboarding_title);
        titleView.setText(title);
        CharSequence body = getArguments().getCharSequence("Body");
        TextView bodyView = (TextView)root.findViewById(R.id.onboarding_body);
        bodyView.setText(body);

        Button button = (Button)root.findViewById(R.id.confirm);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                confirmAndDismiss();
            }
        });

        return root;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState)
    {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        dialog.setCanceledOnTouchOutside(false); // the user must confirm by pressing the button

        return dialog;
    }

    private void confirmAndDismiss()
    {
        // record the user has seen this
        OnboardingDialogUtility.setConfirmedOnboardingForFeature(getArguments().getString("FeatureName"));
        // Only the "ReadV6" feature reports the press to the parent fragment, which must implement
        // IOnboardingDialogButtonPressed or the cast throws.
        if(getArguments().getString("FeatureName").equals("ReadV6")) {
            ((IOnboardingDialogButtonPressed)getParentFragment()).onboardingButtonPressed();
        }
        // dismiss this dialog
        dismiss();
    }
}
