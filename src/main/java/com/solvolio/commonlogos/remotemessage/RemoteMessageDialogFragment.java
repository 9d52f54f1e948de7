/*
 * Shows a dialog with one message's title and summary, taken from the fragment arguments. One
 * button opens the message's link and the other dismisses the message. Both buttons first mark the
 * message dismissed through the shared manager, then close the dialog. Fragments can be chained
 * with setNextDialogFragment so that dismissing one shows the next; following the link does not
 * continue the chain.
 */
package com.solvolio.commonlogos.remotemessage;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.net.Uri;
import android.os.Bundle;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.solvolio.commonlogos.CommonLogosServices;
import com.solvolio.commonlogos.R;
import com.solvolio.utility.android.IntentUtility;

public class RemoteMessageDialogFragment extends DialogFragment
{
    private RemoteMessage                   m_message;
    private RemoteMessageDialogFragment     m_nextDialogFragment;

    private DialogInterface.OnClickListener m_takeActionListener = new DialogInterface.OnClickListener()
    {
        @Override
        public void onClick(DialogInterface dialog, int which)
        {
            // The stored message is marked dismissed before the link is opened.
            RemoteMessageDialogFragment.this.dismissMessage();
            // When no installed app can open the link, the message is already dismissed.
            IntentUtility.openUrlInBrowser(getActivity(), Uri.parse(m_message.getLink()));
        }
    };

    private DialogInterface.OnClickListener m_dismissListener = new DialogInterface.OnClickListener()
    {
        @Override
        public void onClick(DialogInterface dialog, int which)
        {
            RemoteMessageDialogFragment.this.dismissMessage();
            // Null when this is the last dialog in the chain.
            if (m_nextDialogFragment != null)
                m_nextDialogFragment.show(getFragmentManager(), null);
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        Bundle arguments = getArguments();
        // The message must arrive as a Parcelable argument under the key RemoteMessage. A fragment
        // created without it fails here rather than later in onCreateDialog.
        if (arguments == null)
            throw new IllegalStateException("Arguments cannot be null");

        m_message = arguments.getParcelable("RemoteMessage");
        if (m_message == null)
            throw new IllegalStateException("Message cannot be null");
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstance)
    {
        Activity activity = getActivity();
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle(m_message.getTitle())
                .setMessage(m_message.getSummary())
                .setNegativeButton(activity.getString(R.string.remote_message_dismiss), m_dismissListener)
                .setPositiveButton(activity.getString(R.string.remote_message_take_action), m_takeActionListener);
        return builder.create();
    }

    public void setNextDialogFragment(RemoteMessageDialogFragment nextDialogFragment)
    {
        m_nextDialogFragment = nextDialogFragment;
    }

    private void dismissMessage()
    {
        RemoteMessageManager manager = CommonLogosServices.getRemoteMessageManager();
        manager.dismissMessage(m_message);

        // Closes the dialog whether or not the update found a stored row, since the manager's
        // result is not checked.
        dismiss();
    }
}
