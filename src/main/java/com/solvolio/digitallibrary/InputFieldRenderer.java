/*
 * Callback that receives each input field's bounds, name, value and checked flag.
 */
package com.solvolio.digitallibrary;

import android.graphics.Rect;

public interface InputFieldRenderer
{
    void addInputField(Rect rect, String name, String value, boolean hasChecked);
}
