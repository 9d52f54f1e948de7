/*
 * Names a workflow answer by three strings: a template id, a workflow key and a response id. The
 * values are stored without checks and exposed only through getters. The Builder's three setters
 * may be called in any order, and build passes whatever they last stored, null by default.
 */
package com.lansavio.notesapi.v1.models;

/**
 * Defines an anchor text range reference to a workflow answer DTO.
 */
public class NoteAnchorWorkflowDto {

    private String m_templateId;
    private String m_workflowKey;
    private String m_responseId;

    /**
     * All three parameters are Strings, so the compiler does not enforce the order templateId,
     * workflowKey, responseId.
     */
    public NoteAnchorWorkflowDto(String templateId, String workflowKey, String responseId) {
        m_templateId = templateId;
        m_workflowKey = workflowKey;
        m_responseId = responseId;
    }

    public String getTemplateId() {
        return m_templateId;
    }

    public String getWorkflowKey() {
        return m_workflowKey;
    }

    public String getResponseId() {
        return m_responseId;
    }

    public static class Builder {

        private String m_templateId = null;
        private String m_workflowKey = null;
        private String m_responseId = null;

        public String getTemplateId() {
            return m_templateId;
        }

        public void setTemplateId(String value) {
            m_templateId = value;
        }

        public String getWorkflowKey() {
            return m_workflowKey;
        }

        public void setWorkflowKey(String value) {
            m_workflowKey = value;
        }

        public String getResponseId() {
            return m_responseId;
        }

        public void setResponseId(String value) {
            m_responseId = value;
        }

        public NoteAnchorWorkflowDto build() {
            return new NoteAnchorWorkflowDto(getTemplateId(), getWorkflowKey(), getResponseId());
        }
    }
}
