/*
 * Carries a full note: id and revision, created and modified strings with their authors, trashed
 * and deleted flags, kind, content, style, anchors, tags, placement, labels, import id, clipping,
 * role and an anchor index. The constructor takes all nineteen values by position and stores them
 * as given, with no checks, so any field may be null. The nested Builder avoids that long
 * positional call: a caller sets only the values it has, in any order, and build forwards all
 * nineteen to the constructor in declared order. Lists and nested DTOs are stored by reference at
 * both steps, so the built note shares them with the caller.
 */
package com.lansavio.notesapi.v1.models;

import java.util.List;

/**
 * Defines a note DTO.
 */
public class NoteDto {

    private String m_id;
    private String m_revision;
    /**
     * The created and modified values are kept as strings; this class neither parses nor compares
     * them, so their format is whatever the producer supplied.
     */
    private String m_created;
    private String m_modified;
    private String m_createdBy;
    private String m_modifiedBy;
    /**
     * The two flags are boxed Booleans: null means not supplied, and a null one used directly in
     * an if test throws NullPointerException on unboxing.
     */
    private Boolean m_isTrashed;
    private Boolean m_isDeleted;
    /**
     * The enum values (kind and role) and the nested DTOs are stored exactly as passed in, and
     * null is allowed for each.
     */
    private NoteKind m_noteKind;
    private NoteContentDto m_content;
    private NoteStyleDto m_style;
    /**
     * The three lists are held by reference; an empty list and a null list are different values
     * here, and both pass through unchanged.
     */
    private List<NoteAnchorDto> m_anchors;
    private List<NoteTagDto> m_tags;
    private NotePlacementDto m_placement;
    private List<NoteLabelDto> m_labels;
    private String m_importId;
    /**
     * Holds the NoteClippingDto title and excerpt, or null when no clipping was set.
     */
    private NoteClippingDto m_clipping;
    private Role m_role;
    /**
     * Boxed, so it may be null; the value is stored without any range check.
     */
    private Integer m_anchorIndex;

    /**
     * The first six parameters are all Strings and the two flags are both Booleans, so a swapped
     * argument still compiles and silently lands in the wrong field; the Builder's named setters
     * avoid this.
     */
    public NoteDto(
            String id,
            String revision,
            String created,
            String modified,
            String createdBy,
            String modifiedBy,
            Boolean isTrashed,
            Boolean isDeleted,
            NoteKind noteKind,
            NoteContentDto content,
            NoteStyleDto style,
            List<NoteAnchorDto> anchors,
            List<NoteTagDto> tags,
            NotePlacementDto placement,
            List<NoteLabelDto> labels,
            String importId,
            NoteClippingDto clipping,
            Role role,
            Integer anchorIndex
    ) {
        m_id = id;
        m_revision = revision;
        m_created = created;
        m_modified = modified;
        m_createdBy = createdBy;
        m_modifiedBy = modifiedBy;
        m_isTrashed = isTrashed;
        m_isDeleted = isDeleted;
        m_noteKind = noteKind;
        m_content = content;
        m_style = style;
        m_anchors = anchors;
        m_tags = tags;
        m_placement = placement;
        m_labels = labels;
        m_importId = importId;
        m_clipping = clipping;
        m_role = role;
        m_anchorIndex = anchorIndex;
    }

    public String getId() {
        return m_id;
    }

    public String getRevision() {
        return m_revision;
    }

    public String getCreated() {
        return m_created;
    }

    public String getModified() {
        return m_modified;
    }

    public String getCreatedBy() {
        return m_createdBy;
    }

    public String getModifiedBy() {
        return m_modifiedBy;
    }

    public Boolean getIsTrashed() {
        return m_isTrashed;
    }

    public Boolean getIsDeleted() {
        return m_isDeleted;
    }

    public NoteKind getNoteKind() {
        return m_noteKind;
    }

    /**
     * Returns the same NoteContentDto object that was passed in, so every caller sees one shared
     * instance.
     */
    public NoteContentDto getContent() {
        return m_content;
    }

    public NoteStyleDto getStyle() {
        return m_style;
    }

    public List<NoteAnchorDto> getAnchors() {
        return m_anchors;
    }

    public List<NoteTagDto> getTags() {
        return m_tags;
    }

    public NotePlacementDto getPlacement() {
        return m_placement;
    }

    public List<NoteLabelDto> getLabels() {
        return m_labels;
    }

    public String getImportId() {
        return m_importId;
    }

    public NoteClippingDto getClipping() {
        return m_clipping;
    }

    public Role getRole() {
        return m_role;
    }

    public Integer getAnchorIndex() {
        return m_anchorIndex;
    }

    /**
     * Every builder field starts null, matching a note with nothing set; a builder can be reused,
     * and each setter call replaces the earlier value.
     */
    public static class Builder {

        private String m_id = null;
        private String m_revision = null;
        private String m_created = null;
        private String m_modified = null;
        private String m_createdBy = null;
        private String m_modifiedBy = null;
        private Boolean m_isTrashed = null;
        private Boolean m_isDeleted = null;
        private NoteKind m_noteKind = null;
        private NoteContentDto m_content = null;
        private NoteStyleDto m_style = null;
        private List<NoteAnchorDto> m_anchors = null;
        private List<NoteTagDto> m_tags = null;
        private NotePlacementDto m_placement = null;
        private List<NoteLabelDto> m_labels = null;
        private String m_importId = null;
        private NoteClippingDto m_clipping = null;
        private Role m_role = null;
        private Integer m_anchorIndex = null;

        public String getId() {
            return m_id;
        }

        public void setId(String value) {
            m_id = value;
        }

        public String getRevision() {
            return m_revision;
        }

        public void setRevision(String value) {
            m_revision = value;
        }

        public String getCreated() {
            return m_created;
        }

        public void setCreated(String value) {
            m_created = value;
        }

        public String getModified() {
            return m_modified;
        }

        public void setModified(String value) {
            m_modified = value;
        }

        public String getCreatedBy() {
            return m_createdBy;
        }

        public void setCreatedBy(String value) {
            m_createdBy = value;
        }

        public String getModifiedBy() {
            return m_modifiedBy;
        }

        public void setModifiedBy(String value) {
            m_modifiedBy = value;
        }

        public Boolean getIsTrashed() {
            return m_isTrashed;
        }

        public void setIsTrashed(Boolean value) {
            m_isTrashed = value;
        }

        public Boolean getIsDeleted() {
            return m_isDeleted;
        }

        public void setIsDeleted(Boolean value) {
            m_isDeleted = value;
        }

        public NoteKind getNoteKind() {
            return m_noteKind;
        }

        public void setNoteKind(NoteKind value) {
            m_noteKind = value;
        }

        public NoteContentDto getContent() {
            return m_content;
        }

        public void setContent(NoteContentDto value) {
            m_content = value;
        }

        public NoteStyleDto getStyle() {
            return m_style;
        }

        public void setStyle(NoteStyleDto value) {
            m_style = value;
        }

        public List<NoteAnchorDto> getAnchors() {
            return m_anchors;
        }

        /**
         * Stores the caller's list itself, so adding to that list after build also changes the
         * built note's anchors.
         */
        public void setAnchors(List<NoteAnchorDto> value) {
            m_anchors = value;
        }

        public List<NoteTagDto> getTags() {
            return m_tags;
        }

        public void setTags(List<NoteTagDto> value) {
            m_tags = value;
        }

        public NotePlacementDto getPlacement() {
            return m_placement;
        }

        public void setPlacement(NotePlacementDto value) {
            m_placement = value;
        }

        public List<NoteLabelDto> getLabels() {
            return m_labels;
        }

        public void setLabels(List<NoteLabelDto> value) {
            m_labels = value;
        }

        public String getImportId() {
            return m_importId;
        }

        public void setImportId(String value) {
            m_importId = value;
        }

        public NoteClippingDto getClipping() {
            return m_clipping;
        }

        public void setClipping(NoteClippingDto value) {
            m_clipping = value;
        }

        public Role getRole() {
            return m_role;
        }

        public void setRole(Role value) {
            m_role = value;
        }

        public Integer getAnchorIndex() {
            return m_anchorIndex;
        }

        public void setAnchorIndex(Integer value) {
            m_anchorIndex = value;
        }

        /**
         * Reads each getter once, in the same order as the constructor's parameters. A parameter
         * added to the constructor must be added here at the matching position; otherwise values
         * shift into the wrong fields or the code stops compiling.
         */
        public NoteDto build() {
            return new NoteDto(
                getId(),
                getRevision(),
                getCreated(),
                getModified(),
                getCreatedBy(),
                getModifiedBy(),
                getIsTrashed(),
                getIsDeleted(),
                getNoteKind(),
                getContent(),
                getStyle(),
                getAnchors(),
                getTags(),
                getPlacement(),
                getLabels(),
                getImportId(),
                getClipping(),
                getRole(),
                getAnchorIndex()
            );
        }
    }
}
