/*
 * Callbacks the presenter uses to toggle loading and deliver sermon HTML.
 */
package com.solvolio.commonlogos.sermons.viewinterface

interface ISermonPresenter {
    fun progressBarVisible(visible: Boolean)
    fun sermonContent(sermonHtml: String)
}
