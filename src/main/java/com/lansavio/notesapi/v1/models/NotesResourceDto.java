/*
 * Pairs a resource id with a version string, both set once by the constructor; the nested Builder
 * stores each value through its setter, and build() forwards them, leaving null for any that was
 * never set.
 */
package com.lansavio.notesapi.v1.models;

public class NotesResourceDto {
  private String m_id;
  private String m_version;

  public NotesResourceDto(String id, String version) {
    m_id = id;
    m_version = version;
  }

  public String getId() {
    return m_id;
  }

  public String getVersion() {
    return m_version;
  }

  public static class Builder {
    private String m_id = null;

    public String getId() {
      return this.m_id;
    }

    public void setId(String id) {
      this.m_id = id;
    }

    private String m_version = null;

    public String getVersion() {
      return this.m_version;
    }

    public void setVersion(String version) {
      this.m_version = version;
    }

    public NotesResourceDto build() {
      return new NotesResourceDto(
        this.getId(),
        this.getVersion()
      );
    }
  }
}
