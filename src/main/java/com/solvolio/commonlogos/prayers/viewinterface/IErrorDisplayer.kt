/*
 * Base contract letting any implementing view be told to show an error.
 */
package com.solvolio.commonlogos.prayers.viewinterface

interface IErrorDisplayer{
    fun showError()
}
