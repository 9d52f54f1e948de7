/*
 * Holds a detected reference's offset and length with its rich-text XML link.
 */
package com.solvolio.digitallibrary

data class AndroidDetectedReference(
    val offset: Int,
    val length: Int,
    val strRichTextXMLLink: String,
)
