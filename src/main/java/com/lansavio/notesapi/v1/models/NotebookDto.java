/*
 * Describes a notebook: id and revision, creation and modification timestamps and users held as
 * strings, trash and deletion flags, title, import identifier, note count, document id and a Role.
 * All thirteen values are passed positionally to one constructor and exposed only through getters.
 * The nested Builder mirrors every field with a getter and a setter, each defaulting to null, and
 * build() feeds them to the constructor in field declaration order. NotebookField names these same
 * properties as JSON strings, which lets NotebookOperationDto list which of them an update should
 * apply.
 */
package com.lansavio.notesapi.v1.models;

/**
 * Notebook resource.
 **/
public class NotebookDto {
  private String m_id;
  private String m_revision;
  private String m_created;
  private String m_modified;
  private String m_createdBy;
  private String m_modifiedBy;
  /**
   * Boolean wrappers rather than boolean, so each flag can be true, false or null when not
   * supplied.
   */
  private Boolean m_isTrashed;
  private Boolean m_isDeleted;
  private String m_title;
  private String m_importId;
  /**
   * Integer rather than int, so an absent count is null, and unboxing it into an int would throw
   * NullPointerException.
   */
  private Integer m_noteCount;
  private String m_documentId;
  private Role m_role;

  /**
   * The compiler cannot catch swapped String arguments such as created and modified, so call sites
   * must keep this exact parameter order.
   */
  public NotebookDto(String id, String revision, String created, String modified, String createdBy, String modifiedBy, Boolean isTrashed, Boolean isDeleted, String title, String importId, Integer noteCount, String documentId, Role role) {
    m_id = id;
    m_revision = revision;
    m_created = created;
    m_modified = modified;
    m_createdBy = createdBy;
    m_modifiedBy = modifiedBy;
    m_isTrashed = isTrashed;
    m_isDeleted = isDeleted;
    m_title = title;
    m_importId = importId;
    m_noteCount = noteCount;
    m_documentId = documentId;
    m_role = role;
  }

  /**
   * Notebook id.
   **/
  public String getId() {
    return m_id;
  }

  /**
   * Notebook revision.
   **/
  public String getRevision() {
    return m_revision;
  }

  /**
   * Date and time that notebook was created.
   **/
  public String getCreated() {
    return m_created;
  }

  /**
   * Date and time that notebook was last modified.
   **/
  public String getModified() {
    return m_modified;
  }

  /**
   * User that created notebook.
   **/
  public String getCreatedBy() {
    return m_createdBy;
  }

  /**
   * User that last modified notebook.
   **/
  public String getModifiedBy() {
    return m_modifiedBy;
  }

  /**
   * True when notebook is in the trash.
   **/
  public Boolean getIsTrashed() {
    return m_isTrashed;
  }

  /**
   * True when notebook has been deleted.
   **/
  public Boolean getIsDeleted() {
    return m_isDeleted;
  }

  /**
   * Title of notebook.
   **/
  public String getTitle() {
    return m_title;
  }

  /**
   * Import identifier.
   **/
  public String getImportId() {
    return m_importId;
  }

  /**
   * Note count.
   **/
  public Integer getNoteCount() {
    return m_noteCount;
  }

  /**
   * Document id.
   **/
  public String getDocumentId() {
    return m_documentId;
  }

  /**
   * Role for this notebook.
   **/
  public Role getRole() {
    return m_role;
  }

  /**
   * Setters return void, so values are set in separate statements rather than chained, and fields
   * left untouched remain null in the built notebook.
   */
  public static class Builder {
    private String m_id = null;

    public String getId() {
      return this.m_id;
    }

    public void setId(String id) {
      this.m_id = id;
    }

    private String m_revision = null;

    public String getRevision() {
      return this.m_revision;
    }

    public void setRevision(String revision) {
      this.m_revision = revision;
    }

    private String m_created = null;

    public String getCreated() {
      return this.m_created;
    }

    public void setCreated(String created) {
      this.m_created = created;
    }

    private String m_modified = null;

    public String getModified() {
      return this.m_modified;
    }

    public void setModified(String modified) {
      this.m_modified = modified;
    }

    private String m_createdBy = null;

    public String getCreatedBy() {
      return this.m_createdBy;
    }

    public void setCreatedBy(String createdBy) {
      this.m_createdBy = createdBy;
    }

    private String m_modifiedBy = null;

    public String getModifiedBy() {
      return this.m_modifiedBy;
    }

    public void setModifiedBy(String modifiedBy) {
      this.m_modifiedBy = modifiedBy;
    }

    private Boolean m_isTrashed = null;

    public Boolean getIsTrashed() {
      return this.m_isTrashed;
    }

    public void setIsTrashed(Boolean isTrashed) {
      this.m_isTrashed = isTrashed;
    }

    private Boolean m_isDeleted = null;

    public Boolean getIsDeleted() {
      return this.m_isDeleted;
    }

    public void setIsDeleted(Boolean isDeleted) {
      this.m_isDeleted = isDeleted;
    }

    private String m_title = null;

    public String getTitle() {
      return this.m_title;
    }

    public void setTitle(String title) {
      this.m_title = title;
    }

    private String m_importId = null;

    public String getImportId() {
      return this.m_importId;
    }

    public void setImportId(String importId) {
      this.m_importId = importId;
    }

    private Integer m_noteCount = null;

    public Integer getNoteCount() {
      return this.m_noteCount;
    }

    public void setNoteCount(Integer noteCount) {
      this.m_noteCount = noteCount;
    }

    private String m_documentId = null;

    public String getDocumentId() {
      return this.m_documentId;
    }

    public void setDocumentId(String documentId) {
      this.m_documentId = documentId;
    }

    /**
     * Last of the thirteen builder fields; adding a field means adding a matching constructor
     * parameter, getter and build() argument.
     */
    private Role m_role = null;

    public Role getRole() {
      return this.m_role;
    }

    public void setRole(Role role) {
      this.m_role = role;
    }

    /**
     * Reads through the Builder's own getters; the argument order must match the constructor's
     * parameter list exactly, since several neighboring parameters share type String and a
     * misordering would compile silently.
     */
    public NotebookDto build() {
      return new NotebookDto(
        this.getId(),
        this.getRevision(),
        this.getCreated(),
        this.getModified(),
        this.getCreatedBy(),
        this.getModifiedBy(),
        this.getIsTrashed(),
        this.getIsDeleted(),
        this.getTitle(),
        this.getImportId(),
        this.getNoteCount(),
        this.getDocumentId(),
        this.getRole()
      );
    }
  }
}
