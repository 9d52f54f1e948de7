/*
 * Opens the visual copy modal and packs its four constructor values into the fragment's argument
 * bundle. The constructor values are parceled with the screen; the constant properties are not.
 */
package com.solvolio.workspace

import android.os.Bundle
import androidx.fragment.app.Fragment
import com.solvolio.commonlogos.visualcopy.view.MainVisualCopyModalFragment
import com.solvolio.navigation.FragmentScreen
import com.solvolio.navigation.ScreenHistoryTagBehavior
import kotlinx.parcelize.IgnoredOnParcel
import kotlinx.parcelize.Parcelize

/**
 * Opens visual copy, with the selected text and its reference when there are any.
 */
@Parcelize
class VisualCopyScreen(
    private val resourceId: String? = null,
    private val text: String? = null,
    private val dataTypeReference: String? = null,
    private val isBible: Boolean = false
) : FragmentScreen() {

    @IgnoredOnParcel
    override val name = "VisualCopyScreen"

    @IgnoredOnParcel
    override val historyTag = name

    @IgnoredOnParcel
    override val historyTagBehavior = ScreenHistoryTagBehavior.IGNORE_TAG

    override fun createFragment(): Fragment {
        // Null strings are stored as null, so a screen made with no arguments opens with no
        // selection and isBible false.
        return MainVisualCopyModalFragment.newInstance(Bundle().apply {
            putString("ResourceId", resourceId)
            putString("SelectedText", text)
            putString("DataTypeReference", dataTypeReference)
            putBoolean("IsBible", isBible)
        })
    }
}
