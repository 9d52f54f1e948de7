/*
 * Mutable holder of the options for creating a reading plan: a template, a shared flag and a
 * group. Setting the template or the shared flag also records that it was set, so an unset value
 * can be told apart from a default null or false.
 */
package com.solvolio.commonlogos.devotions;

import com.solvolio.documents.contracts.accounts.Group;
import com.solvolio.documents.contracts.readingplan.ReadingPlanTemplate;

public final class ReadingPlanCreationParameters {

    private ReadingPlanTemplate m_readingPlanTemplate;
    private boolean m_templateSet;

    private boolean m_shared;
    private boolean m_sharedSet;

    private Group m_group;

    public ReadingPlanTemplate getTemplate() {
        return m_readingPlanTemplate;
    }

    public void setTemplate(ReadingPlanTemplate template) {
        m_readingPlanTemplate = template;
        m_templateSet = true;
    }

    public Group getGroup() {
        return m_group;
    }

    public void setGroup(Group group) {
        m_group = group;
    }

    public void setShared(boolean shared) {
        m_shared = shared;
        m_sharedSet = true;
    }
}
