/*
 * Carries sync metadata for an item: a deletion flag, the modification time as a string, a
 * revision number, a user, an epoch and an untyped extra payload. All six are fixed at
 * construction. The nested Builder collects them through setters, null until set, and build()
 * passes them to the constructor in the same order.
 */
package com.lansavio.notesapi.v1.models;

public class SyncDataDto {
  private Boolean m_isDeleted;
  private String m_modified;
  /**
   * Long rather than Integer, so revision numbers beyond 2147483647 fit; compare two boxed values
   * with equals or compareTo, since == compares references.
   */
  private Long m_revisionNumber;
  private String m_user;
  private Integer m_epoch;
  /**
   * Declared as Object, and its runtime type depends on whoever set it, so callers must check it
   * before casting.
   */
  private Object m_extra;

  public SyncDataDto(Boolean isDeleted, String modified, Long revisionNumber, String user, Integer epoch, Object extra) {
    m_isDeleted = isDeleted;
    m_modified = modified;
    m_revisionNumber = revisionNumber;
    m_user = user;
    m_epoch = epoch;
    m_extra = extra;
  }

  public Boolean getIsDeleted() {
    return m_isDeleted;
  }

  public String getModified() {
    return m_modified;
  }

  public Long getRevisionNumber() {
    return m_revisionNumber;
  }

  public String getUser() {
    return m_user;
  }

  public Integer getEpoch() {
    return m_epoch;
  }

  public Object getExtra() {
    return m_extra;
  }

  public static class Builder {
    private Boolean m_isDeleted = null;

    public Boolean getIsDeleted() {
      return this.m_isDeleted;
    }

    public void setIsDeleted(Boolean isDeleted) {
      this.m_isDeleted = isDeleted;
    }

    private String m_modified = null;

    public String getModified() {
      return this.m_modified;
    }

    public void setModified(String modified) {
      this.m_modified = modified;
    }

    private Long m_revisionNumber = null;

    public Long getRevisionNumber() {
      return this.m_revisionNumber;
    }

    public void setRevisionNumber(Long revisionNumber) {
      this.m_revisionNumber = revisionNumber;
    }

    private String m_user = null;

    public String getUser() {
      return this.m_user;
    }

    public void setUser(String user) {
      this.m_user = user;
    }

    private Integer m_epoch = null;

    public Integer getEpoch() {
      return this.m_epoch;
    }

    public void setEpoch(Integer epoch) {
      this.m_epoch = epoch;
    }

    private Object m_extra = null;

    public Object getExtra() {
      return this.m_extra;
    }

    public void setExtra(Object extra) {
      this.m_extra = extra;
    }

    /**
     * Argument order matches the constructor: isDeleted, modified, revisionNumber, user, epoch,
     * extra.
     */
    public SyncDataDto build() {
      return new SyncDataDto(
        this.getIsDeleted(),
        this.getModified(),
        this.getRevisionNumber(),
        this.getUser(),
        this.getEpoch(),
        this.getExtra()
      );
    }
  }
}
