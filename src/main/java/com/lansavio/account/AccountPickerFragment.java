/*
 * Dialog that lists the device accounts given to newInstance, plus a final row for using a
 * different account. Picking an account makes it current through OurAccountManager, and picking
 * the last row starts adding a new account. The accounts travel in the fragment's arguments
 * bundle, so instances must come from newInstance. onCreate rebuilds the typed array before
 * onCreateDialog reads it.
 */
package com.lansavio.account;

import android.accounts.Account;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Parcelable;
import android.widget.ArrayAdapter;

import androidx.appcompat.app.AlertDialog;

import java.util.Arrays;

/** Presents a picker for Lansavio accounts to the user. */
public final class AccountPickerFragment extends DialogFragment
{
   @Override
   public void onCreate(Bundle savedInstanceState)
   {
      super.onCreate(savedInstanceState);
      // getParcelableArray returns a Parcelable[] that can't be cast to Account[], so
      // Arrays.copyOf copies it into a typed array. The arguments must have been set by
      // newInstance.
      Parcelable[] accounts = getArguments().getParcelableArray(COL_ACCOUNTS);
      m_availableAccounts = Arrays.copyOf(accounts, accounts.length, Account[].class);
   }

   @Override
   public Dialog onCreateDialog(Bundle savedInstanceState)
   {
      // There is one row per account plus one extra row at the end; for example, two accounts give
      // three rows, and index 2 means a different account.
      String[] itemTexts = new String[m_availableAccounts.length + 1];
      for (int i = 0; i < m_availableAccounts.length; i++)
         itemTexts[i] = m_availableAccounts[i].name;

      itemTexts[m_availableAccounts.length] = getString(R.string.ca_use_different_account);
      return new AlertDialog.Builder(getActivity())
         .setTitle(R.string.ca_choose_account)
         .setAdapter(new ArrayAdapter<String>(getActivity(),
            android.R.layout.simple_list_item_1,
            itemTexts),
            new DialogInterface.OnClickListener()
            {
               @Override
               public void onClick(DialogInterface dialog, int which)
               {
                  // which equals the array length only for the extra row appended last; every
                  // smaller index maps straight to an account.
                  if (which == m_availableAccounts.length)
                     OurAccountManager.getInstance().addNewAccount(getActivity(), false);
                  else
                     OurAccountManager.getInstance().setCurrentAccount(m_availableAccounts[which]);
                  // Both branches close the picker, so a new-account flow continues outside this
                  // dialog.
                  dismiss();
               }
            })
         .create();
   }

   public static AccountPickerFragment newInstance(Account[] availableAccounts)
   {
      Bundle arguments = new Bundle();
      arguments.putParcelableArray(COL_ACCOUNTS, availableAccounts);

      AccountPickerFragment fragment = new AccountPickerFragment();
      fragment.setArguments(arguments);
      return fragment;
   }

   /**
    * The bundle key shared by newInstance, which writes the array, and onCreate, which reads it
    * back.
    */
   private static final String COL_ACCOUNTS = "Accounts";
   /**
    * Set in onCreate; the dialog rows and the click indexes both refer to this array.
    */
   private Account m_availableAccounts[];
}
