package com.solvolio.digitallibrary

data class KeyLinkResultData (
    val resourceId: String?,
    val resourcePosition: String?,
    val previewText: String?,
)
