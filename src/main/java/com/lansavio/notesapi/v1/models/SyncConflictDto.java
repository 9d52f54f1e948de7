/*
 * Wraps a single recommended sync item; the constructor and Builder store the reference as given,
 * so calling build() without setRecommended yields a conflict whose getRecommended() returns null.
 */
package com.lansavio.notesapi.v1.models;

public class SyncConflictDto {
  private SyncItemDto m_recommended;

  public SyncConflictDto(SyncItemDto recommended) {
    m_recommended = recommended;
  }

  public SyncItemDto getRecommended() {
    return m_recommended;
  }

  public static class Builder {
    private SyncItemDto m_recommended = null;

    public SyncItemDto getRecommended() {
      return this.m_recommended;
    }

    public void setRecommended(SyncItemDto recommended) {
      this.m_recommended = recommended;
    }

    public SyncConflictDto build() {
      return new SyncConflictDto(
        this.getRecommended()
      );
    }
  }
}
