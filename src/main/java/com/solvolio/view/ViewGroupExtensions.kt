package com.solvolio.view

import android.view.ViewGroup

/**
 * Lazily yields the direct children that are instances of clazz, in child-index order, and does
 * not visit grandchildren.
 */
fun <T> ViewGroup.childrenOfType(
        clazz: Class<T>
): Sequence<T> = sequence {

    val children = (0 until childCount).asSequence()
                    .map { getChildAt(it) }
                    .filterIsInstance(clazz)
    for (child in children) {
        yield(child)
    }
}
