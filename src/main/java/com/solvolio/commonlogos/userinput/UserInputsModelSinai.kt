/*
 * Keeps the text input fields shown in a resource view, keyed by input id, and keeps their text in
 * step with stored note values. loadUserInputField builds each field from an already-loaded
 * field's unmodified text or from UserInputManagerNotes. onClick opens the editor dialog for a
 * tapped field, and unloadUserInputField drops it. A local broadcast receiver, registered at
 * construction, reloads unmodified fields when a "NoteUpdated" action arrives, so close must be
 * called to unregister it and clear the map.
 */
package com.solvolio.commonlogos.userinput

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.graphics.Rect
import android.util.Log
import android.view.View

import androidx.localbroadcastmanager.content.LocalBroadcastManager

import com.google.common.collect.Maps
import com.solvolio.commonlogos.IUserInputsModel
import com.solvolio.commonlogos.ResourceViewTextInputFieldBase
import com.solvolio.commonlogos.ResourceViewTextInputFieldSinai
import com.solvolio.commonlogos.resourcedisplay.IFindInputBoxOffset
import com.solvolio.commonlogos.view.LogosRichTextView
import com.solvolio.utility.android.ApplicationUtility

class UserInputsModelSinai(findInputBoxOffset: IFindInputBoxOffset) : IUserInputsModel {
    private val m_userInputManager: UserInputManagerNotes
    private val m_userInputEditor: UserInputsDialogEditorNotes
    private val m_loadedFieldsById: MutableMap<String, ResourceViewTextInputFieldSinai>

    override fun close() {
        m_loadedFieldsById.clear()
        broadcastManager.unregisterReceiver(receiver)
    }

    override fun loadUserInputField(
        rect: Rect,
        resourceId: String,
        resourceVersion: String,
        inputId: String,
        hintText: String,
        multiline: Boolean
    ): ResourceViewTextInputFieldBase {
        // A field already loaded under this id supplies its unmodified text, so loading the same
        // input again does not query the note store.
        val unModifiedText = m_loadedFieldsById.get(
            inputId
        )?.unModifiedText
            ?: m_userInputManager.getInputValue(resourceId, inputId)

        val textInputField = ResourceViewTextInputFieldSinai(this)
        textInputField.rect = rect
        textInputField.unModifiedText = unModifiedText
        textInputField.inputId = inputId
        textInputField.resourceId = resourceId
        textInputField.resourceVersion = resourceVersion
        textInputField.hintText = hintText
        textInputField.multiline = multiline

        // Only the first field loaded for an id is kept; a later one with the same id is returned
        // but not tracked, so the receiver never refreshes it.
        if(!m_loadedFieldsById.containsKey(inputId)){
            m_loadedFieldsById.put(inputId, textInputField);
        }

        return textInputField
    }

    override fun onClick(resourceEditTextView: View) {
        Log.d(TAG, "Show input dialog")

        // The tag must hold a ResourceViewTextInputFieldSinai and the view must be a
        // LogosRichTextView, or a cast throws ClassCastException.
        val field = (resourceEditTextView.getTag() as ResourceViewTextInputFieldSinai)
        m_userInputEditor.showEditorDialog(resourceEditTextView as LogosRichTextView, field)
    }

    override fun unloadUserInputField(field: ResourceViewTextInputFieldBase) {
        // Removal is by input id, so it drops whichever field is stored under that id, which need
        // not be this instance.
        m_loadedFieldsById.remove(field.inputId)

        (field as ResourceViewTextInputFieldSinai).close()
    }

    // Refreshes the text of all unmodified loaded fields when notes change
    private val receiver = object : BroadcastReceiver() {
        override fun onReceive(
            context: Context,
            intent: Intent
        ) {
            if ("NoteUpdated" == intent.action) {
                if (!m_loadedFieldsById.isEmpty()) {
                    Log.d(
                        UserInputsModelSinai.TAG,
                        "Notes updated so updating " + m_loadedFieldsById.size + " input fields"
                    )

                    // Fields the user has modified are skipped so their edits are not overwritten.
                    for (inputFieldSinai in m_loadedFieldsById.values
                        .filter { field -> !field.isModified }) {
                        val text = m_userInputManager.getInputValue(
                            inputFieldSinai.resourceId,
                            inputFieldSinai.inputId
                        )
                        inputFieldSinai.unModifiedText = text
                        
                        if(inputFieldSinai.textView !== null) {
                            // The view is updated through post, so setRichText runs on the view's
                            // UI thread with the text read here.
                            inputFieldSinai.textView.post {
                                (inputFieldSinai.textView as LogosRichTextView).setRichText(text)
                            }
                        }
                    }
                }
            }
        }
    }

    init {
        val filter = IntentFilter("NoteUpdated")
        // This needs receiver to be initialized already, which holds because its declaration comes
        // earlier in the class.
        broadcastManager.registerReceiver(receiver, filter)

        m_userInputManager = UserInputManagerNotes.instance
        m_userInputEditor = UserInputsDialogEditorNotes(findInputBoxOffset)
        m_loadedFieldsById = Maps.newHashMap<String, ResourceViewTextInputFieldSinai>()
    }

    companion object {
        /**
         * Created once from the application context and shared by all instances, each of which
         * registers and unregisters its own receiver.
         */
        val broadcastManager: LocalBroadcastManager =
            LocalBroadcastManager.getInstance(ApplicationUtility.getApplicationContext())
        private const val TAG: String = "UserInputsModelSinai"
    }
}
