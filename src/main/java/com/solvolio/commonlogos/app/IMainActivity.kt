/*
 * @Keep stops code shrinking from removing or renaming this interface and its method.
 */
package com.solvolio.commonlogos.app

import androidx.annotation.Keep
import com.solvolio.commonlogos.resourcedisplay.ReadingFeatureArguments

/**
 * Displays content to read.
 */
@Keep
interface IMainActivity
{
    fun showRead(request: ReadingFeatureArguments)
}
