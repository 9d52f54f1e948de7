package com.solvolio.commonlogos;

/**
 * Source of navigation. Navigation sources are remembered for "Back" and "Forward" navigation.
 */
public enum NavigationSource
{
  /**
   * Not by user interaction with the reader pages, but rather by programmatic means.
   */
  OTHER,
  /**
   * Due to the user clicking or tapping a link in a popup.
   */
  PANEL_LINK,
  /**
   * Due to the user reading a Read-A-Long and tapping it to start playing at this
   * earlier or later location.
   */
  READ_A_LONG,
  /**
   * By navigating from one reader page to the next or previous page.
   */
  RESOURCE_PAGE_TURN,
  /**
   * By scrolling within the reader.
   */
  RESOURCE_SCROLL,
  /**
   * By scrolling within the reader, with hidden auto-scrolling to the target location.
   * The target location will be retrieved via the Back or Forward list.
   */
  RESOURCE_INITIAL_INTERMEDIATE_SCROLL,
  /**
   * By scrolling within the reader, having previously navigated with hidden auto-scrolling
   * and continuing to do so. The target location will be retrieved via the Back or Forward list.
   */
  RESOURCE_INTERMEDIATE_SCROLL,
  /**
   * By scrolling within the reader, having previously navigated with hidden auto-scrolling
   * and completing this navigation by scrolling.
   */
  RESOURCE_FINAL_INTERMEDIATE_SCROLL,
  /**
   * Due to the user tapping a link within a page and that causing a popup to open, and then
   * paging through the popup and finally dismissing this popup.
   */
  RESOURCE_PANEL_LINK_PAGE_TURN,
  /**
   * Due to the user tapping a link within a page and that causing a popup to open, and then
   * scrolling within the popup and finally dismissing this popup.
   */
  RESOURCE_PANEL_LINK_SCROLL;

  /**
   * Translates a navigation source into its meaning once it is a part of a panel-linked operation.
   */
  public NavigationSource toPanelLinkNavigation()
  {
    // Page turns keep their paging meaning inside a panel link, and every scroll variant becomes a
    // panel-link scroll.
    switch (this)
    {
    case RESOURCE_PAGE_TURN:
      return RESOURCE_PANEL_LINK_PAGE_TURN;
    case RESOURCE_SCROLL:
    case RESOURCE_INITIAL_INTERMEDIATE_SCROLL:
    case RESOURCE_INTERMEDIATE_SCROLL:
    case RESOURCE_FINAL_INTERMEDIATE_SCROLL:
      return RESOURCE_PANEL_LINK_SCROLL;
    default:
      // known cases to fall through here:
      //   * OTHER, PANEL_LINK, READ_A_LONG, RESOURCE_PANEL_LINK_PAGE_TURN, RESOURCE_PANEL_LINK_SCROLL
      return PANEL_LINK;
    }
  }

  /**
   * Indicates whether this literal navigation source is involved with scrolling or paging within
   * a popup that was opened by way of a link panel. In other words, either this navigation source
   * is the idea of linking out to a page on one page and then paging within the popup, or it is
   * the idea of linking out to a page and then scrolling within the popup.
   */
  public boolean isLikeLinkPanelPageTurn()
  {
    // PANEL_LINK itself is excluded; only movement inside an open popup counts here.
    return this == RESOURCE_PANEL_LINK_PAGE_TURN || this == RESOURCE_PANEL_LINK_SCROLL;
  }

  /**
   * Indicates whether this literal navigation source is just like a regular page turn in the
   * reader.
   */
  public boolean isLikePageTurn()
  {
    // This covers every reader page turn and scroll variant, including intermediate auto-scrolls.
    return this == RESOURCE_PAGE_TURN ||
           this == RESOURCE_SCROLL ||
           this == RESOURCE_INITIAL_INTERMEDIATE_SCROLL ||
           this == RESOURCE_INTERMEDIATE_SCROLL ||
           this == RESOURCE_FINAL_INTERMEDIATE_SCROLL;
  }

  /**
   * Indicates whether this navigation source is just like a scrolling action that is already
   * being performed.
   */
  public boolean isAlreadyScrolling()
  {
    // The initial intermediate scroll is left out because it starts the sequence.
    return this == RESOURCE_INTERMEDIATE_SCROLL ||
           this == RESOURCE_FINAL_INTERMEDIATE_SCROLL;
  }

  /**
   * Indicates whether this navigation source represents hidden scrolling that should yet continue.
   */
  public boolean hasMoreScrolling()
  {
    // The final intermediate scroll is left out because it ends the sequence.
    return this == RESOURCE_INITIAL_INTERMEDIATE_SCROLL ||
           this == RESOURCE_INTERMEDIATE_SCROLL;
  }

  /**
   * Translates a navigation source into one that represents the final scrolling position for a
   * series of hidden auto-scrolls, so that the intermediate auto-scroll operations are excluded
   * from "Back/Forward" navigation.
   */
  public NavigationSource getCompletedScroll()
  {
    // An initial intermediate scroll with nothing after it becomes a plain scroll. A continued one
    // becomes its final form.
    switch (this)
    {
    case RESOURCE_INITIAL_INTERMEDIATE_SCROLL:
      return RESOURCE_SCROLL;
    case RESOURCE_INTERMEDIATE_SCROLL:
      return RESOURCE_FINAL_INTERMEDIATE_SCROLL;
    default:
      // known cases to fall through here:
      //   * all other values
      return this;
    }
  }

  /**
   * Indicates whether this navigation source represents either a link to another reader page,
   * or a traversal to a different reader page by way of a panel that was previously linked to.
   */
  public boolean isPanelLink()
  {
    return this == PANEL_LINK ||
        this == RESOURCE_PANEL_LINK_PAGE_TURN ||
        this == RESOURCE_PANEL_LINK_SCROLL;
  }
}
