/*
 * The values go in an EnumSet passed to infoForResource, which fills only the matching Info
 * fields; generateLectionaryCardModels, for one, asks for RESOURCE_ID and TITLE.
 */
package lansavio.digitallibrarynative.resources;

/**
 * The parts of a resource's catalog information that a caller can ask for.
 */
public enum Field {
    ABBREVIATED_TITLE,
    AUTHORS,
    COPYRIGHT,
    CUSTOM_ABBREVIATED_TITLE,
    CUSTOM_TITLE,
    DESCRIPTION,
    DOWNLOAD_REASON,
    DOWNLOAD_STATE,
    LANGUAGES,
    NEEDS_REFRESH,
    REFERENCE_SUPERSETS,
    RESOURCE_FILE_URL,
    RESOURCE_ID,
    SERIES,
    SORT_TITLE,
    SUPPORTED_PLATFORMS,
    TITLE,
    TRAITS,
    TYPE,
    USER_RATING,
    USER_SERIES_SORT_TITLE,
    USER_SERIES_TITLE,
    USER_TAGS,
    VERSION
}
