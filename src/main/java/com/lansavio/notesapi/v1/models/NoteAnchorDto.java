/*
 * Note anchor made of six typed slots plus an untyped extra value: reference, headword, text
 * range, Wikipedia, workflow and guide. Nothing here checks how many slots are set, so an anchor
 * with none, one or several filled is accepted alike. The Builder collects the slots one by one
 * and build hands all seven to the constructor, after which they can only be read. NoteAnchorKind
 * separately names reference, headword, textRange, workflow and guide kinds, plus an unanchored
 * kind.
 */
package com.lansavio.notesapi.v1.models;

/**
 * Note anchor.
 */
public class NoteAnchorDto
{
    /**
     * Stores the seven values as passed; Builder.build depends on this exact order, and since
     * every slot but extra has its own type, a misordered typed argument fails to compile, while
     * extra accepts anything.
     */
    public NoteAnchorDto(NoteAnchorReferenceDto reference, NoteAnchorHeadwordDto headword, NoteAnchorTextRangeDto textRange, NoteAnchorWikipediaDto wikipedia, NoteAnchorWorkflowDto workflow, NoteAnchorGuideDto guide, Object extra)
    {
        m_reference = reference;
        m_headword = headword;
        m_textRange = textRange;
        m_wikipedia = wikipedia;
        m_workflow = workflow;
        m_guide = guide;
        m_extra = extra;
    }

    private NoteAnchorReferenceDto m_reference;
    private NoteAnchorHeadwordDto m_headword;
    private NoteAnchorTextRangeDto m_textRange;
    private NoteAnchorWikipediaDto m_wikipedia;
    private NoteAnchorWorkflowDto m_workflow;
    private NoteAnchorGuideDto m_guide;
    /**
     * Declared as Object, so it can hold any value; the code here places no limit on its type.
     */
    private Object m_extra;

    public NoteAnchorReferenceDto getReference() { return m_reference; }
    public NoteAnchorHeadwordDto getHeadword() { return m_headword; }
    public NoteAnchorTextRangeDto getTextRange() { return m_textRange; }
    public NoteAnchorWikipediaDto getWikipedia() { return m_wikipedia; }
    public NoteAnchorWorkflowDto getWorkflow() { return m_workflow; }
    public NoteAnchorGuideDto getGuide() { return m_guide; }
    public Object getExtra() { return m_extra; }

    /**
     * Starts with every slot null, so an anchor built without any setter call has no slot set.
     */
    public static class Builder
    {
        private NoteAnchorReferenceDto m_reference = null;
        private NoteAnchorHeadwordDto m_headword = null;
        private NoteAnchorTextRangeDto m_textRange = null;
        private NoteAnchorWikipediaDto m_wikipedia = null;
        private NoteAnchorWorkflowDto m_workflow = null;
        private NoteAnchorGuideDto m_guide = null;
        private Object m_extra = null;

        public NoteAnchorReferenceDto getReference() { return m_reference; }
        public void setReference(NoteAnchorReferenceDto reference) { m_reference = reference; }
        public NoteAnchorHeadwordDto getHeadword() { return m_headword; }
        public void setHeadword(NoteAnchorHeadwordDto headword) { m_headword = headword; }
        public NoteAnchorTextRangeDto getTextRange() { return m_textRange; }
        public void setTextRange(NoteAnchorTextRangeDto textRange) { m_textRange = textRange; }
        public NoteAnchorWikipediaDto getWikipedia() { return m_wikipedia; }
        public void setWikipedia(NoteAnchorWikipediaDto wikipedia) { m_wikipedia = wikipedia; }
        public NoteAnchorWorkflowDto getWorkflow() { return m_workflow; }
        public void setWorkflow(NoteAnchorWorkflowDto workflow) { m_workflow = workflow; }
        public NoteAnchorGuideDto getGuide() { return m_guide; }
        public void setGuide(NoteAnchorGuideDto guide) { m_guide = guide; }
        public Object getExtra() { return m_extra; }
        public void setExtra(Object extra) { m_extra = extra; }

        /**
         * Reads each slot through its getter and passes the seven values in constructor order,
         * reference first and extra last.
         */
        public NoteAnchorDto build()
        {
            return new NoteAnchorDto(
                getReference(),
                getHeadword(),
                getTextRange(),
                getWikipedia(),
                getWorkflow(),
                getGuide(),
                getExtra());
        }
    }
}
