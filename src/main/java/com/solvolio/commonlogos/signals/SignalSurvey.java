/*
 * Holds a survey question and its answer texts, keyed by option index.
 */
package com.solvolio.commonlogos.signals;

import android.util.SparseArray;

public final class SignalSurvey
{
    public String question;
    public SparseArray<String> options;
}
