/*
 * Holds a reduced view of a note: its ID, creation and modification stamps, creator, import ID,
 * trash flag, kind and role. Callers either pass all eight values to the constructor in its fixed
 * order or fill a Builder with setters and call build. build forwards the Builder's current values
 * in that same order. The resulting object exposes only getters, so code outside the class cannot
 * reassign its fields after construction.
 */
package com.lansavio.notesapi.v1.models;

/**
 * A note with selected fields only.
 */
public class NoteHeadingDto {

    /**
     * Every field is a nullable reference type, so any value may be absent; the timestamps stay
     * unparsed strings, and no format is checked here.
     */
    private String m_externalId;
    private String m_created;
    private String m_createdBy;
    private String m_importId;
    private String m_modified;
    /**
     * Boxed Boolean, so the trash state has three cases: true, false, or null when it was not
     * supplied.
     */
    private Boolean m_isTrashed;
    /**
     * Holds a NoteKind constant; when written with Jackson it appears as that constant's wire
     * string, such as note or response.
     */
    private NoteKind m_noteKind;
    private Role m_role;

    /**
     * Assigns the arguments in order with no checks. Several parameters share the String type, so
     * swapping created and modified, for example, compiles without error; keep the argument order
     * matched to this signature.
     */
    public NoteHeadingDto(
            String externalId,
            String created,
            String createdBy,
            String importId,
            String modified,
            Boolean isTrashed,
            NoteKind noteKind,
            Role role) {
        m_externalId = externalId;
        m_created = created;
        m_createdBy = createdBy;
        m_importId = importId;
        m_modified = modified;
        m_isTrashed = isTrashed;
        m_noteKind = noteKind;
        m_role = role;
    }


    /**
     * The ID.
     */
    public String getExternalId() {
        return m_externalId;
    }

    /**
     * The creation timestamp.
     */
    public String getCreated() {
        return m_created;
    }

    /**
     * The creator.
     */
    public String getCreatedBy() {
        return m_createdBy;
    }

    /**
     * The ID value from the source import.
     */
    public String getImportId() {
        return m_importId;
    }

    /**
     * The last modified timestamp.
     */
    public String getModified() {
        return m_modified;
    }

    /**
     * Whether it is in the trash.
     */
    public Boolean getIsTrashed() {
        return m_isTrashed;
    }

    /**
     * Note kind.
     */
    public NoteKind getNoteKind() {
        return m_noteKind;
    }

    /**
     * Note role.
     */
    public Role getRole() {
        return m_role;
    }



    /**
     * Mutable staging object whose fields all start null. Setters may be called in any order and
     * repeatedly, the last call wins, and nothing must be set before build.
     */
    public static class Builder {

        private String m_externalId = null;
        private String m_created = null;
        private String m_createdBy = null;
        private String m_importId = null;
        private String m_modified = null;
        private Boolean m_isTrashed = null;
        private NoteKind m_noteKind = null;
        private Role m_role = null;

        /**
         * The ID.
         */
        public String getExternalId()
        {
            return m_externalId;
        }

        /**
         * @see Builder#getExternalId
         */
        public void setExternalId(String externalId)
        {
            m_externalId = externalId;
        }

        /**
         * The creation timestamp.
         */
        public String getCreated()
        {
            return m_created;
        }

        /**
         * @see Builder#getCreated
         */
        public void setCreated(String created)
        {
            m_created = created;
        }

        /**
         * The creator.
         */
        public String getCreatedBy()
        {
            return m_createdBy;
        }

        /**
         * @see Builder#getCreatedBy
         */
        public void setCreatedBy(String createdBy)
        {
            m_createdBy = createdBy;
        }

        /**
         * The ID value from the source import.
         */
        public String getImportId()
        {
            return m_importId;
        }

        /**
         * @see Builder#getImportId
         */
        public void setImportId(String importId)
        {
            m_importId = importId;
        }

        /**
         * The last modified timestamp.
         */
        public String getModified()
        {
            return m_modified;
        }

        /**
         * @see Builder#getModified
         */
        public void setModified(String modified)
        {
            m_modified = modified;
        }

        /**
         * Whether it is in the trash.
         */
        public Boolean getIsTrashed()
        {
            return m_isTrashed;
        }

        /**
         * @see Builder#getIsTrashed
         */
        public void setIsTrashed(Boolean isTrashed)
        {
            m_isTrashed = isTrashed;
        }

        /**
         * Note kind.
         */
        public NoteKind getNoteKind()
        {
            return m_noteKind;
        }

        /**
         * @see Builder#getNoteKind
         */
        public void setNoteKind(NoteKind noteKind)
        {
            m_noteKind = noteKind;
        }

        /**
         * Note role.
         */
        public Role getRole()
        {
            return m_role;
        }

        /**
         * @see Builder#getRole
         */
        public void setRole(Role role)
        {
            m_role = role;
        }


        /**
         * Builds a instance of NoteHeadingDto.
         *
         * @see NoteHeadingDto
         */
        public NoteHeadingDto build()
        {
            // Reads each value through the Builder's own getters at call time. Calling build twice
            // therefore yields two separate instances holding whatever the Builder held at each
            // call, and any field never set arrives as null.
            return new NoteHeadingDto(
                getExternalId(),
                getCreated(),
                getCreatedBy(),
                getImportId(),
                getModified(),
                getIsTrashed(),
                getNoteKind(),
                getRole()
            );
        }
    }
}
