/*
 * Offers three stock font faces (serif, sans serif, monospace) and a back button, and reports each
 * tap to the parent held in typefaceSelectionParent. All listeners are set in onFinishInflate
 * after binding the layout. The view keeps no selection state of its own.
 */
package com.solvolio.notes.view.edittabs

import android.content.Context
import android.util.AttributeSet
import android.view.View

import androidx.appcompat.widget.Toolbar
import androidx.constraintlayout.widget.ConstraintLayout

import com.solvolio.commonlogos.databinding.NoteEditTypefaceSelectionBinding
import com.solvolio.digitallibrary.FontManager.StockFontFace

class TypefaceSelectionView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null,
    defStyle: Int = 0
) : ConstraintLayout(context, attrs, defStyle) {

    /**
     * This is not assigned here, so a tap before the host sets it throws
     * UninitializedPropertyAccessException.
     */
    lateinit var typefaceSelectionParent: ITypefaceSelectionParent

    interface ITypefaceSelectionParent {
        fun onTypefaceClick(typeface: StockFontFace)
        fun goBack()
    }

    override fun onFinishInflate() {
        super.onFinishInflate()

        val binding = NoteEditTypefaceSelectionBinding.bind(this)
        val toolbar: Toolbar = binding.typefaceToolbar
        toolbar.setNavigationOnClickListener { view: View? -> typefaceSelectionParent.goBack() }

        // Each button maps to one fixed StockFontFace, and the parent decides how to apply it.
        binding.notesTypefaceSerif.setOnClickListener { v: View? -> typefaceSelectionParent.onTypefaceClick(StockFontFace.SERIF) }
        binding.notesTypefaceSans.setOnClickListener { v: View? -> typefaceSelectionParent.onTypefaceClick(StockFontFace.SANSSERIF) }
        binding.notesTypefaceMonospace.setOnClickListener { v: View? ->
            typefaceSelectionParent.onTypefaceClick(
                StockFontFace.MONOSPACE
            )
        }
    }
}
