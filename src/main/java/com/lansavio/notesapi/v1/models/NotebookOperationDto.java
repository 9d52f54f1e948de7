/*
 * Pairs a notebook with a list of NotebookField values naming which of its properties an update
 * should apply. The list reference is stored without copying, and the Builder's build() forwards
 * both values, null where unset.
 */
package com.lansavio.notesapi.v1.models;

import java.util.List;

/**
 * Notebook operation.
 **/
public class NotebookOperationDto {
  private NotebookDto m_notebook;
  /**
   * Elements can be null when built from JSON, because NotebookField.fromValue returns null for
   * any string it does not recognize.
   */
  private List<NotebookField> m_fieldsToSet;

  public NotebookOperationDto(NotebookDto notebook, List<NotebookField> fieldsToSet) {
    m_notebook = notebook;
    m_fieldsToSet = fieldsToSet;
  }

  /**
   * Notebook to save.
   **/
  public NotebookDto getNotebook() {
    return m_notebook;
  }

  /**
   * List of properties to set.
   **/
  public List<NotebookField> getFieldsToSet() {
    return m_fieldsToSet;
  }

  public static class Builder {
    private NotebookDto m_notebook = null;

    public NotebookDto getNotebook() {
      return this.m_notebook;
    }

    public void setNotebook(NotebookDto notebook) {
      this.m_notebook = notebook;
    }

    private List<NotebookField> m_fieldsToSet = null;

    public List<NotebookField> getFieldsToSet() {
      return this.m_fieldsToSet;
    }

    public void setFieldsToSet(List<NotebookField> fieldsToSet) {
      this.m_fieldsToSet = fieldsToSet;
    }

    public NotebookOperationDto build() {
      return new NotebookOperationDto(
        this.getNotebook(),
        this.getFieldsToSet()
      );
    }
  }
}
