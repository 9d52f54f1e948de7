/*
 * Supplies a reading panel of kind SINAI_TEST_WINDOW whose whole view is an
 * AndroidSinaiClientExerciserView built on the inflater's context.
 */
package com.solvolio.commonlogos.reading;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.solvolio.commonlogos.view.AndroidSinaiClientExerciserView;

/**
 * Development panel that exercises the native rendering client (the SINAI_TEST_WINDOW panel kind).
 */
public final class SinaiTestFragment extends ReadingPanelFragment
{
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // The base's onCreateView still runs before the title is set, but the view it returns is
        // replaced by a new exerciser view.
        super.onCreateView(inflater, container, savedInstanceState);

        setTitle("Sinai Test");
        return new AndroidSinaiClientExerciserView(inflater.getContext());
    }

    @Override
    public ReadingPanelKind getReadingPanelKind()
    {
        return ReadingPanelKind.SINAI_TEST_WINDOW;
    }
}
