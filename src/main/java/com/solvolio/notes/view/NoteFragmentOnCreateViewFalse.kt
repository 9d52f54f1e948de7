package com.solvolio.notes.view

/** Callback used in [NoteFragment]'s view creation that always answers false. */
internal object NoteFragmentOnCreateViewFalse : () -> Boolean {
  override fun invoke() = false
}
