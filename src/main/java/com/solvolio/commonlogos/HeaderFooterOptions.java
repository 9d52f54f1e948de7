package com.solvolio.commonlogos;

import com.solvolio.utility.HashCodeUtility;

/**
 * Immutable set of header/footer display flags; create through Builder or by copying another
 * instance.
 */
public class HeaderFooterOptions {
	
    ///<summary>
    ///Indicates whether or not the footer should be force open.
    ///</summary>
    public final boolean mustOpenFooter;

    ///<summary>
    ///Gets a value indicating whether the footer should be collapsed or not. The default value is false.
    ///</summary>
    public final boolean shouldCollapse;

    ///<summary>
    ///An optional resource ID that will override the Title of the resource when displaying the title in the header.
    ///</summary>
    public final String alternateTitleResourceId;

    ///<summary>
    /// True if the document should be displayed as a single pane content panel.
    ///</summary>
    public final boolean displayAsSinglePane;
    
	public static class Builder {
	    public boolean mustOpenFooter = false;
	    public boolean shouldCollapse = false;
	    public String alternateTitleResourceId;
	    public boolean displayAsSinglePane = false;
	    
	    /**
	     * Unset Builder fields produce false flags and a null alternate title.
	     */
	    public HeaderFooterOptions build() {
	    	return new HeaderFooterOptions(
	    		mustOpenFooter,
	    		shouldCollapse,
	    		alternateTitleResourceId,
	    		displayAsSinglePane);
	    }
	}
    
	private HeaderFooterOptions(
			boolean mustOpenFooter,
			boolean shouldCollapse,
			String alternateTitleResourceId,
			boolean displayAsSinglePane) {
		
		this.mustOpenFooter = mustOpenFooter;
		this.shouldCollapse = shouldCollapse;
		this.alternateTitleResourceId = alternateTitleResourceId;
		this.displayAsSinglePane = displayAsSinglePane;
	}

	/**
	 * Copies every field, including alternateTitleResourceId, into a separate instance.
	 */
	public HeaderFooterOptions(HeaderFooterOptions value) {
		this.mustOpenFooter = value.mustOpenFooter;
		this.shouldCollapse = value.shouldCollapse;
		this.alternateTitleResourceId = value.alternateTitleResourceId;
		this.displayAsSinglePane = value.displayAsSinglePane;
	}

	@Override
	public boolean equals(Object obj) {
		// Any non-HeaderFooterOptions argument, including null, compares unequal.
		HeaderFooterOptions other = obj instanceof HeaderFooterOptions ?
				(HeaderFooterOptions)obj : null;

		// alternateTitleResourceId is not compared, so two options differing only in title
		// override are equal.
		return other != null
				&& other.mustOpenFooter == this.mustOpenFooter
				&& other.shouldCollapse == this.shouldCollapse
				&& other.displayAsSinglePane == this.displayAsSinglePane;
	}

	@Override
	public int hashCode() {
		// Hashes only the two footer flags; this stays consistent with equals, which compares a
		// superset of them.
		return HashCodeUtility.combineHashCodes(
				HashCodeUtility.getHashCode(mustOpenFooter),
				HashCodeUtility.getHashCode(shouldCollapse));
	}
}
