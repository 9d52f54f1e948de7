/*
 * Holds a resource and its table-of-contents entries, which other code can read but only this
 * class can set. toString reports how many entries there are and how many lack an article id.
 */
package com.solvolio.digitallibrary

class LogosResourceTableOfContentsIndex {
    /** The resource for this TableOfContentsIndex */
    
    var resource: Resource? = null
        private set
    
    /** The entries of this TableOfContentsIndex */
    
    var index: List<LogosResourceTableOfContentsIndexData>? = null
        private set

    override fun toString(): String {
        val rgNull = ArrayList<LogosResourceTableOfContentsIndexData>()
        // Throws NullPointerException while the index is still null.
        val index = index ?: throw NullPointerException("index")
        for (data in index) {
            if (data.articleId != null) continue
            rgNull.add(data)
        }
        return "TOC index Size: " + index.size +
                " Null articleIds: " +
                rgNull.size
    }

    companion object {
        private val TAG = LogosResourceTableOfContentsIndex::class.java.name
    }
}
