package com.solvolio.workspace

import android.view.View

import androidx.recyclerview.widget.RecyclerView

// A view cache extension that never supplies a view, leaving caching to the recycler itself.
class EmptyViewCacheExtension : RecyclerView.ViewCacheExtension() {
    override fun getViewForPositionAndType(
        recycler: RecyclerView.Recycler,
        position: Int,
        type: Int
    ): View? {
        // Returning null makes the recycler fall back to its own pools and adapter.
        return null
    }
}
