package com.solvolio.notes.view

/** Back button callback used in [NoteFragment]'s view creation that always answers true. */
internal object NoteFragmentOnCreateViewBackButtonTrue : () -> Boolean {
  override fun invoke() = true
}
