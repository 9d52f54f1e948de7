package com.solvolio.digitallibrary

//this contains a headword and its indexed offset.
data class HeadwordOffset (
    val headword: String,
    val indexedOffset: Int
)
