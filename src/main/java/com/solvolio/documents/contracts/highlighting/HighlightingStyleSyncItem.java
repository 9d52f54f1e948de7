package com.solvolio.documents.contracts.highlighting;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.google.common.base.Objects;
import com.google.common.base.Strings;
import com.solvolio.sync.SyncItem;
import com.solvolio.sync.SyncItemException;
import com.solvolio.utility.DateUtility;
import com.solvolio.utility.UuidUtility;

/**
 * A highlighting style that can be synced.
 */
public class HighlightingStyleSyncItem extends SyncItem implements Cloneable {

    /**
     * The name under which these items are identified to the sync service.
     */
    public static final String SERVICE_NAME = "HighlightingStyles";
    /**
     * Maximum permitted length for a custom style title.
     */
    public static final int MAXIMUM_TITLE_LENGTH = 256;

    /**
     * Maximum permitted length for a custom palette name.
     */
    public static final int MAXIMUM_PALETTE_LENGTH = 256;

    @JsonInclude(JsonInclude.Include.NON_NULL)
    public String title;
    @JsonInclude(JsonInclude.Include.NON_NULL)
    public String palette;
    @JsonInclude(JsonInclude.Include.NON_NULL)
    public String format;
    @JsonInclude(JsonInclude.Include.NON_NULL)
    public String importDate;

    /**
     * Constructs a custom style item.
     */
    public HighlightingStyleSyncItem() {
    }

    /*
    * =============================================================================
    *                                  EQUATABILITY
    * ==============================================================================
    */

    /**
     * Determines if this object is equivalent to another object in the core fields.
     * @param other
     *      The object to compare.
     * @return 
     *      True if this object is equivalent to the other object in the core fields.
     */
    @Override
    protected boolean isEquivalentToCore(SyncItem other) {

        // Ensure same type
        if (!(other instanceof HighlightingStyleSyncItem)) {
            return false;
        }
        HighlightingStyleSyncItem item = (HighlightingStyleSyncItem) other;

        // CustomStyle equivalence is based on value of the member fields.
        return 
            Objects.equal(this.title, item.title) &&
            Objects.equal(this.format, item.format) &&
            Objects.equal(this.palette, item.palette) &&
            Objects.equal(DateUtility.parseIso8601(this.importDate), DateUtility.parseIso8601(item.importDate));
    }

    /*
    * ==============================================================================
    *                                     CLONABLE
    * ==============================================================================
    */

    /**
     * Clones the object.
     * @return The cloned object.
     */
    @Override
    protected HighlightingStyleSyncItem cloneCore() {
        // Uses the copy constructor, so the four style fields are copied by reference. That is
        // safe for the immutable strings; base fields are copied by SyncItem.
        return new HighlightingStyleSyncItem(this);
    }

    /*
    * ==============================================================================
    *                                   VALIDATABLE
    * ==============================================================================
    */

    /**
     * Checks that the values are present and in the correct ranges.
     * @throws SyncItemException
     *      An invalid property has been found.
     */
    @Override
    protected void validateCore() throws SyncItemException {
    
        // The id must parse as a UUID before any other field is checked.
        if (UuidUtility.parseUuid(this.getId()) == null) {
            throw new SyncItemException("ID must be a UUID in the default format.");
        }
    
        if (Strings.isNullOrEmpty(this.title)) {
            throw new SyncItemException("Title cannot be null or empty.");
        }

        if (Strings.isNullOrEmpty(this.palette)) {
            throw new SyncItemException("Palette cannot be null or empty.");
        }

        // An empty format is rejected as well as a null one.
        if (Strings.isNullOrEmpty(this.format)) {
            throw new SyncItemException("Format cannot be null.");
        }

        // The checks above guarantee non-null title and palette, so these length checks cannot
        // throw a NullPointerException.
        if (this.title.length() > HighlightingStyleSyncItem.MAXIMUM_TITLE_LENGTH) {
            throw new SyncItemException(String.format("Title cannot be longer than %d.", HighlightingStyleSyncItem.MAXIMUM_TITLE_LENGTH));
        }

        if (this.palette.length() > HighlightingStyleSyncItem.MAXIMUM_PALETTE_LENGTH) {
            throw new SyncItemException(String.format("Palette cannot be longer than %d.", HighlightingStyleSyncItem.MAXIMUM_PALETTE_LENGTH));
        }
    }
    
    /*
    * ==============================================================================
    *                                   COPY CONSTRUCTOR
    * ==============================================================================
    */

    private HighlightingStyleSyncItem(HighlightingStyleSyncItem other) {
        super(other);

        this.title = other.title;
        this.palette = other.palette;
        this.format = other.format;
        this.importDate = other.importDate;
    }
}
