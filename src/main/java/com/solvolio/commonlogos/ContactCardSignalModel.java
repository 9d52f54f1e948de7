/*
 * Wraps a contact-card signal for display by supplying a title and icon, and on execute builds an
 * alert dialog listing the card's fields with Cancel, Copy and Add buttons. createDialog fills one
 * SpannableStringBuilder that serves as both the dialog message and the copied text, while
 * addContact turns the same card into a contact-insert intent. getDisplayName feeds the title, the
 * dialog's first line and the contact's name.
 */
package com.solvolio.commonlogos;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.provider.ContactsContract;
import android.text.SpannableStringBuilder;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import com.google.common.base.Strings;
import com.solvolio.commonlogos.signals.ContactCardSignal;
import com.solvolio.commonlogos.signals.SignalContactCard;
import com.solvolio.utility.RunnableOfT;
import com.solvolio.utility.android.BitmapUtility;
import com.solvolio.utility.android.ClipboardUtility;

public final class ContactCardSignalModel extends SignalModel
{
	public ContactCardSignalModel(ContactCardSignal signal)
	{
		super(signal);
		m_signal = signal;
	}
	
	/**
	 * Two models are equal when their wrapped signals are equal; any other type, including null,
	 * gives false.
	 */
	@Override
	public boolean equals(Object other)
	{
		if (!(other instanceof ContactCardSignalModel))
			return false;
		return m_signal.equals(((ContactCardSignalModel)other).m_signal);
	}
	
	/**
	 * Returns false without building anything when the signal has no card; otherwise the dialog
	 * goes to showDialogAction, which decides how to show it.
	 */
	@Override
	public boolean execute(Activity activity, RunnableOfT<Dialog> showDialogAction)
	{
		SignalContactCard signalContactCard = m_signal.getContactCard();
		if (signalContactCard == null)
			return false;
		showDialogAction.run(createDialog(activity, signalContactCard));
		return true;
	}
	
	@Override
	public String getTitle()
	{
		// Only a null name falls back to the generic title; a card with an empty last name and no
		// first name returns an empty string.
		String title = getDisplayName(m_signal.getContactCard());
		if (title != null)
			return title;
		return getResourceString(R.string.signal_contact_card_title);
	}

	@Override
	public int getIconId()
	{
		return R.drawable.ic_menu_signal_contact;
	}
	
	private final ContactCardSignal m_signal;

	/**
	 * Street lines each end in a newline, and separators are added only between present parts:
	 * city Springfield, state IL and zip 62701 give "Springfield, IL 62701", state and zip alone
	 * give "IL 62701", and no parts give an empty string.
	 */
	private String getPostal(SignalContactCard c)
	{
		StringBuilder builder = new StringBuilder();
		
		if (c.firstAddress != null)
		{
			builder.append(c.firstAddress);
			builder.append('\n');
		}
		if (c.secondAddress != null)
		{
			builder.append(c.secondAddress);
			builder.append('\n');
		}
		if (c.city != null)
		{
			builder.append(c.city);
			if (c.state != null)
				builder.append(", ");
		}
		if (c.state != null)
		{
			builder.append(c.state);
			if (c.zipCode != null)
				builder.append(' ');
		}
		if (c.zipCode != null)
			builder.append(c.zipCode);
		
		return builder.toString();
	}
	
	private Dialog createDialog(final Activity activity, final SignalContactCard c)
	{
		SpannableStringBuilder builder = new SpannableStringBuilder();
		
		// Within each group (phones, email and website, address parts), the first call passes true
		// and each later call passes the negation of the previous call's result.
		appendLine(builder, getDisplayName(c), false);
		boolean needBr = appendLine(builder, c.primaryPhone, true);
		needBr = appendLine(builder, c.secondaryPhone, !needBr);
		needBr = appendLine(builder, c.email, true);
		needBr = appendLine(builder, c.website, !needBr);
		needBr = appendLine(builder, c.firstAddress, true);
		needBr = appendLine(builder, c.secondAddress, !needBr);
		needBr = appendLine(builder, c.city, !needBr);
		needBr = appendLine(builder, c.state, !needBr);
		needBr = appendLine(builder, c.zipCode, !needBr);
		
		AlertDialog dlg = new AlertDialog.Builder(activity)
		  .setTitle(R.string.signal_contact_card_title)
		  .setIcon(BitmapUtility.createTintedDrawableFromResource(
		  		  activity.getResources(),
		  		  getIconId(),
		  		  R.color.highlight_color_primary))
		  
		  .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
			  public void onClick(DialogInterface dialog, int id) {
                  dialog.cancel();
			  }
		  })
		  
		  .setNeutralButton(R.string.signal_copy, new DialogInterface.OnClickListener() {
			  public void onClick(DialogInterface dialog, int id) {
				  // Copies the same builder shown as the message, so the clipboard text matches
				  // the dialog, and a toast reports whether the copy succeeded.
				  boolean succeeded = ClipboardUtility.setPrimaryClip(builder);
                  Toast.makeText(
                		  activity, 
                		  succeeded ? R.string.copy_to_clipboard_success : R.string.copy_to_clipboard_failure, 
                		  Toast.LENGTH_SHORT).show();
			  }
		  })
		 			  		  
		  .setPositiveButton(R.string.signal_add, new DialogInterface.OnClickListener() {
			  public void onClick(DialogInterface dialog, int id) {
				  addContact(activity, c);
			  }
		  })
			
		  .setMessage(builder)
		  .create();
		
		return dlg;
	}
	
    /**
     * Joins first and last name with one space; when either is null or empty the other is returned
     * alone, so a card with neither yields its last name, possibly null or empty, and a null card
     * yields null.
     */
    private String getDisplayName(SignalContactCard c)
    {
        if (c == null)
            return null;

        if (Strings.isNullOrEmpty(c.firstName))
            return c.lastName;

        if (Strings.isNullOrEmpty(c.lastName))
            return c.firstName;

        return c.firstName + ' ' + c.lastName;
    }
	
	/**
	 * The website goes into the notes field, both phones get labels from string resources, the
	 * postal field comes from getPostal, and the user picks the handling app from a chooser.
	 */
	private void addContact(Activity activity, SignalContactCard c) 
	{
		Intent intent = new Intent(Intent.ACTION_INSERT);
		intent.setType(ContactsContract.RawContacts.CONTENT_TYPE);
		intent.putExtra(ContactsContract.Intents.Insert.NAME, getDisplayName(c));
		intent.putExtra(ContactsContract.Intents.Insert.EMAIL, c.email);
		intent.putExtra(ContactsContract.Intents.Insert.NOTES, c.website);
		intent.putExtra(ContactsContract.Intents.Insert.PHONE, c.primaryPhone);
		intent.putExtra(ContactsContract.Intents.Insert.PHONE_TYPE, activity.getString(R.string.contact_primary_field_label));
		intent.putExtra(ContactsContract.Intents.Insert.SECONDARY_PHONE, c.secondaryPhone);
		intent.putExtra(ContactsContract.Intents.Insert.SECONDARY_PHONE_TYPE, activity.getString(R.string.contact_secondary_field_label));
		intent.putExtra(ContactsContract.Intents.Insert.POSTAL, getPostal(c));
		activity.startActivity(Intent.createChooser(intent, ""));
	}
}
