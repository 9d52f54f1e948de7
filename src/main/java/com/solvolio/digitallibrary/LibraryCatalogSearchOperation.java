/*
 * Describes a catalog search whose options are set on the nested Builder and copied by build()
 * into a new operation. build() replaces a null filter, sort column, field set or type set with
 * its default, so those getters never return null. The builder can be reset and reused, and each
 * build() call creates a separate operation. The resource id filter is copied into an
 * ImmutableList, while the type set, download states and record ids are held by reference as
 * passed.
 */
package com.solvolio.digitallibrary;

import com.google.common.collect.ImmutableList;
import com.solvolio.utility.StringUtility;

import java.util.EnumSet;
import java.util.List;

public final class LibraryCatalogSearchOperation {
  private final String m_filter;
  private final String m_sortColumn;
  private final boolean m_downloadableOnly;
  private final ResourceFieldSet m_fields;
  private final ImmutableList<String> m_resourceIdFilter;
  private final EnumSet<CommonResourceType> m_types;
  private final EnumSet<DownloadState> m_downloadStates;
  private final List<Long> m_recordIds;
  private final String m_traitText;
  private final boolean m_audio;
  private final String m_facetClauses;

  public static class Builder {
    private String m_filter;
    private String m_sortColumn;
    private boolean m_downloadableOnly;
    private ResourceFieldSet m_fields;
    private List<String> m_resourceIdFilter;
    private EnumSet<CommonResourceType> m_types;
    private EnumSet<DownloadState> m_downloadStates;
    private List<Long> m_recordIds;
    private String m_traitText;
    private boolean m_audio;
    private String m_facetClauses;

    /**
     * Calling reset() here gives a new builder the same defaults that reset() restores later.
     */
    public Builder() {
      reset();
    }

    public Builder reset() {
      // The filter starts as an empty string rather than null, and build() applies the same
      // substitution to a null filter.
      m_filter = "";
      m_sortColumn = "SortTitle";
      m_downloadableOnly = false;
      m_fields = ResourceFieldSet.NONE;
      // Null stays null through build(), unlike an empty list, which becomes an empty
      // ImmutableList.
      m_resourceIdFilter = null;
      // The types start as an empty set, not null, and build() also turns a null set into an empty
      // one.
      m_types = EnumSet.noneOf(CommonResourceType.class);
      m_downloadStates = null;
      m_recordIds = null;
      return this;
    }

    public Builder setFilter(final String filter) {
      m_filter = filter;
      return this;
    }

    public Builder setSortColumn(final String sortColumn) {
      m_sortColumn = sortColumn;
      return this;
    }

    public Builder setDownloadableOnly(final boolean downloadableOnly) {
      m_downloadableOnly = downloadableOnly;
      return this;
    }

    public Builder setFields(final ResourceFieldSet fields) {
      m_fields = fields;
      return this;
    }

    /**
     * The list is copied only in build(), so edits to it before build() are seen and later edits
     * are not.
     */
    public Builder setResourceIdFilter(final List<String> resourceIdFilter) {
      m_resourceIdFilter = resourceIdFilter;
      return this;
    }

    /**
     * The set instance itself is stored and later returned by getTypes(), so changes to it after
     * build() show through.
     */
    public Builder setTypes(final EnumSet<CommonResourceType> types) {
      m_types = types;
      return this;
    }

    public Builder setDownloadStates(final EnumSet<DownloadState> downloadStates) {
      m_downloadStates = downloadStates;
      return this;
    }

    public Builder setRecordIds(final List<Long> recordIds) {
      m_recordIds = recordIds;
      return this;
    }

    public Builder setTraitText(final String traitText) {
      m_traitText = traitText;
      return this;
    }

    public Builder setAudio(final boolean audio) {
      m_audio = audio;
      return this;
    }

    public Builder setFacetClauses(final String facetClauses) {
      m_facetClauses = facetClauses;
      return this;
    }

    /**
     * For example, new Builder().setFilter(null).setSortColumn(null).build() yields filter "" and
     * sort column "SortTitle". Download states, record ids, trait text, audio and facet clauses
     * pass through unchanged, null included.
     */
    public LibraryCatalogSearchOperation build() {
      return new LibraryCatalogSearchOperation(
          StringUtility.emptyIfNull(m_filter), 
          m_sortColumn != null ? m_sortColumn : "SortTitle", 
          m_downloadableOnly, 
          m_fields != null ? m_fields : ResourceFieldSet.NONE,
          m_resourceIdFilter != null ? ImmutableList.copyOf(m_resourceIdFilter) : null,
          m_types != null ? m_types : EnumSet.noneOf(CommonResourceType.class),
          m_downloadStates,
          m_recordIds,
          m_traitText,
          m_audio,
          m_facetClauses);
    }
  }

  // Instances are created via a Builder.
  private LibraryCatalogSearchOperation(
      final String filter, 
      final String sortColumn, 
      final boolean downloadableOnly, 
      final ResourceFieldSet fields, 
      final ImmutableList<String> resourceIdFilter, 
      final EnumSet<CommonResourceType> type,
      final EnumSet<DownloadState> downloadStates,
      final List<Long> recordIds,
      final String traitText,
      final boolean audio,
      final String facetClauses) {
    m_filter = filter;
    m_sortColumn = sortColumn;
    m_downloadableOnly = downloadableOnly;
    m_fields = fields;
    m_resourceIdFilter = resourceIdFilter;
    m_types = type;
    m_downloadStates = downloadStates;
    m_recordIds = recordIds;
    m_traitText = traitText;
    m_audio = audio;
    m_facetClauses = facetClauses;
  }

  public String getFilter() {
    return m_filter;
  }

  @SuppressWarnings("unused")
  public String getSortColumn() {
    return m_sortColumn;
  }

  public boolean isDownloadableOnly() {
    return m_downloadableOnly;
  }

  public ResourceFieldSet getFields() {
    return m_fields;
  }

  /**
   * Returns null when no filter list was set.
   */
  public ImmutableList<String> getResourceIdFilter() {
    return m_resourceIdFilter;
  }

  @SuppressWarnings("unused")
  public EnumSet<CommonResourceType> getTypes() {
    // Never null for an operation made by build().
    return m_types;
  }

  @SuppressWarnings("unused")
  public EnumSet<DownloadState> getDownloadStates() {
    return m_downloadStates;
  }

  @SuppressWarnings("unused")
  public List<Long> getRecordIds() {
    return m_recordIds;
  }

  @SuppressWarnings("unused")
  public String getTraitText() {
    return m_traitText;
  }

  @SuppressWarnings("unused")
  public boolean isAudio() {
    return m_audio;
  }

  @SuppressWarnings("unused")
  public String getFacetClauses() {
    return m_facetClauses;
  }
}
