/*
 * Holds a smaller set of notebook values than NotebookDto: an external id, creation and
 * modification timestamps, creator, import id, trash flag, title and role, with no revision,
 * deletion flag, note count or document id. Its eight fields are set by one constructor and only
 * read back. The nested Builder collects the same eight values, each null until set, and build()
 * passes them on. The parameter order differs from NotebookDto, because importId comes before
 * modified here.
 */
package com.lansavio.notesapi.v1.models;

public class NotebookHeadingDto {
  private String m_externalId;
  private String m_created;
  private String m_createdBy;
  private String m_importId;
  private String m_modified;
  /**
   * Boolean wrapper, so the trash state can be absent (null) as well as true or false.
   */
  private Boolean m_isTrashed;
  private String m_title;
  private Role m_role;

  /**
   * Positional order is externalId, created, createdBy, importId, modified, isTrashed, title,
   * role; the first five are all String, so the compiler does not catch a swap among them.
   */
  public NotebookHeadingDto(String externalId, String created, String createdBy, String importId, String modified, Boolean isTrashed, String title, Role role) {
    m_externalId = externalId;
    m_created = created;
    m_createdBy = createdBy;
    m_importId = importId;
    m_modified = modified;
    m_isTrashed = isTrashed;
    m_title = title;
    m_role = role;
  }

  /**
   * Gets externalId
   **/
  public String getExternalId() {
    return m_externalId;
  }

  /**
   * Gets created
   **/
  public String getCreated() {
    return m_created;
  }

  /**
   * Gets createdBy
   **/
  public String getCreatedBy() {
    return m_createdBy;
  }

  /**
   * Gets importId
   **/
  public String getImportId() {
    return m_importId;
  }

  /**
   * Gets modified
   **/
  public String getModified() {
    return m_modified;
  }

  /**
   * Gets isTrashed
   **/
  public Boolean getIsTrashed() {
    return m_isTrashed;
  }

  /**
   * Gets title
   **/
  public String getTitle() {
    return m_title;
  }

  /**
   * Role for this notebook.
   **/
  public Role getRole() {
    return m_role;
  }

  public static class Builder {
    private String m_externalId = null;

    public String getExternalId() {
      return this.m_externalId;
    }

    public void setExternalId(String externalId) {
      this.m_externalId = externalId;
    }

    private String m_created = null;

    public String getCreated() {
      return this.m_created;
    }

    public void setCreated(String created) {
      this.m_created = created;
    }

    private String m_createdBy = null;

    public String getCreatedBy() {
      return this.m_createdBy;
    }

    public void setCreatedBy(String createdBy) {
      this.m_createdBy = createdBy;
    }

    private String m_importId = null;

    public String getImportId() {
      return this.m_importId;
    }

    public void setImportId(String importId) {
      this.m_importId = importId;
    }

    private String m_modified = null;

    public String getModified() {
      return this.m_modified;
    }

    public void setModified(String modified) {
      this.m_modified = modified;
    }

    private Boolean m_isTrashed = null;

    public Boolean getIsTrashed() {
      return this.m_isTrashed;
    }

    public void setIsTrashed(Boolean isTrashed) {
      this.m_isTrashed = isTrashed;
    }

    private String m_title = null;

    public String getTitle() {
      return this.m_title;
    }

    public void setTitle(String title) {
      this.m_title = title;
    }

    private Role m_role = null;

    public Role getRole() {
      return this.m_role;
    }

    public void setRole(Role role) {
      this.m_role = role;
    }

    /**
     * Argument order must follow the constructor above rather than the Builder's field
     * declarations, though here the two agree.
     */
    public NotebookHeadingDto build() {
      return new NotebookHeadingDto(
        this.getExternalId(),
        this.getCreated(),
        this.getCreatedBy(),
        this.getImportId(),
        this.getModified(),
        this.getIsTrashed(),
        this.getTitle(),
        this.getRole()
      );
    }
  }
}
