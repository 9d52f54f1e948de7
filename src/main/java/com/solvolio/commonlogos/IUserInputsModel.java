package com.solvolio.commonlogos;

import android.view.View;

import java.io.Closeable;

/**
 * UI representation of the set of values the user can change.
 */
public interface IUserInputsModel extends Closeable, View.OnClickListener,UserInputListener
{
    /**
     * Narrowed so close does not throw IOException, letting callers close without a try block.
     */
    @Override
    void close();
}
