/*
 * Presents a presentation's title and group name through the SignalModel interface, passing null
 * to the base constructor. getIconId and execute both throw IllegalStateException, so this model
 * only fits places that never call them.
 */
package com.solvolio.commonlogos;

import android.app.Activity;
import android.app.Dialog;

import com.solvolio.commonlogos.signals.PresentationInfo;
import com.solvolio.utility.RunnableOfT;

public class PresentationTitleSignalModel extends SignalModel {
    private final PresentationInfo m_presentation;

    public PresentationTitleSignalModel(PresentationInfo presentation) {
        super(null);
        m_presentation = presentation;
    }

    @Override
    public String getTitle() {
        return m_presentation.getTitle();
    }

    public String getDescription() {
        return m_presentation.getGroupName();
    }

    @Override
    public int getIconId() {
        throw new IllegalStateException();
    }

    @Override
    public boolean equals(Object obj) {
        // Equality rests only on the wrapped presentations, compared with PresentationInfo.equals.
        return obj instanceof PresentationTitleSignalModel && m_presentation.equals(((PresentationTitleSignalModel)obj).m_presentation);
    }

    @Override
    public boolean execute(Activity activity, RunnableOfT<Dialog> showDialog) {
        throw new IllegalStateException();
    }
}
