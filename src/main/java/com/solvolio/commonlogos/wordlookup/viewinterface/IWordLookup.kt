/*
 * Fetches word data for an optional text range in a resource; implementations are Closeable, so
 * callers can release them with close().
 */
package com.solvolio.commonlogos.wordlookup.viewinterface

import com.google.common.collect.ImmutableList
import com.solvolio.commonlogos.wordlookup.model.WordData
import com.solvolio.digitallibrary.ResourceTextRange
import java.io.Closeable

interface IWordLookup : Closeable {
    fun getWordLookupData(range: ResourceTextRange?, resourceId: String): ImmutableList<WordData>?
}
