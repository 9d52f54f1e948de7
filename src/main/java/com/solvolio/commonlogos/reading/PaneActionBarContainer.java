/*
 * Builds a pane's action bar as a row of image buttons from a PaneMenu. Items outside group 999
 * become buttons sorted by order, and group 999 items fill a ListPopupWindow opened by an overflow
 * button that is added last. setPaneMenuData rebuilds the whole row. Clicks on buttons and popup
 * rows both go to the menu's listener, which is read at click time. The popup height is recomputed
 * on each size change and each time it opens, and is capped by the space below the overflow
 * button.
 */
package com.solvolio.commonlogos.reading;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListPopupWindow;
import android.widget.TextView;

import com.google.common.collect.ComparisonChain;
import com.google.common.collect.Lists;
import com.solvolio.commonlogos.LogosServices;
import com.solvolio.commonlogos.R;
import com.solvolio.commonlogos.SettingsModel;
import com.solvolio.commonlogos.resourcedisplay.PaneMenu;
import com.solvolio.commonlogos.resourcedisplay.PaneMenu.PaneMenuItem;
import com.solvolio.utility.android.ApplicationUtility;
import com.solvolio.utility.android.CheatSheet;
import com.solvolio.utility.android.ContextUtility;
import com.solvolio.utility.android.LengthUtility;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * PaneActionBarContainer is a special view that creates the pane action bar items,
 * exposing pane options as simple buttons and putting the items of the overflow
 * group into a dropdown overflow menu.
 */
public class PaneActionBarContainer extends LinearLayout {
    // Space kept free below the overflow popup.
    private static final int s_popupBottomMargin = LengthUtility.scaleDipToPx(70);

    /**
     * Fixed popup row height, set on every row in getView and multiplied by the item count in
     * updateOverflowMenuHeight. Both uses must agree or the computed popup height will not fit the
     * rows.
     */
    private static final int s_popupMenuItemHeight = LengthUtility.scaleDipToPx(40);

    /**
     * Read only by getMarginArray to choose which margin array to load.
     */
    private final SettingsModel m_settingsModel;
    private final LayoutInflater m_inflater;

    /**
     * Current menu, or null when the bar is cleared. Click handlers read this field when clicked,
     * so they see whatever menu is set at that moment.
     */
    private PaneMenu m_paneMenu;
    /**
     * Sorts by getOrder alone. Collections.sort is stable, so items with equal order keep the
     * index order they had in the PaneMenu.
     */
    private final Comparator<PaneMenuItem> m_paneMenuItemComparator = new Comparator<PaneMenuItem>() {
        @Override
        public int compare(PaneMenuItem lhs, PaneMenuItem rhs) {
           return ComparisonChain.start()
               .compare(lhs.getOrder(), rhs.getOrder())
               .result();
        }
    };
    /**
     * Forwards the clicked overflow row's item by adapter position, then dismisses the popup even
     * when no listener is set.
     */
    private final AdapterView.OnItemClickListener m_onMenuItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            if (m_paneMenu != null && m_paneMenu.getPaneMenuItemListener() != null) {
                m_paneMenu.getPaneMenuItemListener().onPaneOptionsItemSelected((PaneMenuItem) parent.getItemAtPosition(position));
            }
            if (m_popupMenu != null) {
                m_popupMenu.dismiss();
            }
        }
    };
    /**
     * Holds the overflow (group 999) items. It is cleared and refilled on each rebuild, and its
     * count drives the popup height.
     */
    private final ArrayAdapter<PaneMenuItem> m_popupMenuAdapter;
    private final ListPopupWindow m_popupMenu;
    /**
     * Created once in the constructor and reused on every rebuild, being removed and re-added
     * rather than inflated again.
     */
    private final View m_overflowButton;

    public PaneActionBarContainer(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The adapter and popup are built first. The overflow button is created last because
        // createOverflowItem needs m_inflater.
        m_popupMenuAdapter = new ArrayAdapter<PaneMenuItem>(getContext(), R.layout.list_popup_window_item) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // Inflates a row only when there is no recycled view to reuse.
                if (convertView == null) {
                    convertView = LayoutInflater.from(getContext()).inflate(R.layout.list_popup_window_item, parent, false);
                }

                // Fixed item height, also used to compute the popup height.
                ViewGroup.LayoutParams layoutParams = convertView.getLayoutParams();
                // Forces the fixed row height whatever height the row layout declares.
                layoutParams.height = s_popupMenuItemHeight;
                convertView.setLayoutParams(layoutParams);

                TextView textView = (TextView) convertView.findViewById(android.R.id.text1);
                textView.setText(getItem(position).getTitle());
                textView.setTextColor(ContextUtility.obtainStyledColorAttribute(getContext(), R.attr.menuItemTextColor));

                // A null icon gets no filter, and setImageDrawable(null) below clears any icon
                // left on a recycled row.
                Drawable icon = getItem(position).getIcon();
                if (icon != null) {
                    icon.setColorFilter(ContextUtility.obtainStyledColorAttribute(getContext(), R.attr.menuItemIconTintColor), PorterDuff.Mode.MULTIPLY);
                }

                ImageView iconView = (ImageView) convertView.findViewById(android.R.id.icon);
                iconView.setImageDrawable(icon);
                return convertView;
            }
        };
        m_popupMenu = new ListPopupWindow(getContext());

        m_settingsModel = LogosServices.getSettingsModel(context.getApplicationContext());
        m_inflater = LayoutInflater.from(getContext());
        m_overflowButton = createOverflowItem(m_inflater, this);
    }

    /**
     * A non-null menu rebuilds buttons and popup contents. Null only removes the child views.
     */
    public void setPaneMenuData(PaneMenu paneMenu) {
        m_paneMenu = paneMenu;

        if (m_paneMenu != null) {
            updateVisibleItems();
        } else {
            removeAllViews();
        }
    }

    public boolean isOverflowMenuShowing() {
        return m_popupMenu != null && m_popupMenu.isShowing();
    }

    public void closeOverflowMenu() {
        m_popupMenu.dismiss();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // A layout change can move the overflow button, so the popup's height limit is recomputed.
        updateOverflowMenuHeight();
    }

    /**
     * Example: display height 1920px, bottom margin 70dp at density 3 (210px), button top 100px
     * and height 144px gives 1920-210-100-144 = 1466px available. Five rows of 40dp (120px each)
     * suggest 600px, so the height is 600. A negative result leaves the previous height in place.
     */
    private void updateOverflowMenuHeight() {
        // Limit the popup height to the space between the overflow button and the
        // bottom of the screen, re-showing the popup if it is already open.
        WindowManager wm = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics metrics = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(metrics);

        int[] overflowItemLocation = new int[2];
        m_overflowButton.getLocationInWindow(overflowItemLocation);
        int overflowItemTopY = overflowItemLocation[1];
        int suggestedHeight = m_popupMenuAdapter.getCount() * s_popupMenuItemHeight;
        int availableHeight = Math.round(metrics.heightPixels - s_popupBottomMargin - overflowItemTopY - m_overflowButton.getHeight());
        int menuHeight = Math.min(availableHeight, suggestedHeight);

        if (menuHeight >= 0) {
            m_popupMenu.setHeight(menuHeight);
            // Calling show again on an open ListPopupWindow applies the new height in place.
            if (m_popupMenu.isShowing()) {
                m_popupMenu.show();
            }
        }
    }

    private void updateVisibleItems() {
        List<PaneMenuItem> visibleItems = Lists.newArrayList();
        List<PaneMenuItem> invisibleItems = Lists.newArrayList();
        // m_paneMenu is non-null here because setPaneMenuData calls this method only after that
        // check.
        for (int i = 0; i < m_paneMenu.size(); i++) {
            PaneMenuItem paneMenuItem = m_paneMenu.getItem(i);
            // group 999 holds the items shown in the overflow menu
            if (paneMenuItem.getGroupId() == 999) {
                invisibleItems.add(paneMenuItem);
            } else {
                visibleItems.add(paneMenuItem);
            }
        }

        Collections.sort(visibleItems, m_paneMenuItemComparator);
        Collections.sort(invisibleItems, m_paneMenuItemComparator);

        // set up popupmenu
        m_popupMenuAdapter.clear();
        for (PaneMenuItem popupMenuItem : invisibleItems) {
            m_popupMenuAdapter.add(popupMenuItem);
        }

        // Popup width is the widest title measured at 18sp plus 48dp. Example: a widest title of
        // 219.7px at density 2 is truncated to 219, giving 219+96 = 315px.
        Paint textPaint = new Paint();
        textPaint.setTextSize(LengthUtility.scaleSpToPx(18));
        int maxWidth = 0;
        for (PaneMenuItem paneMenuItem : invisibleItems) {
            float width = textPaint.measureText(paneMenuItem.getTitle().toString());
            if (width > maxWidth) {
                maxWidth = (int) width;
            }
        }

        // The popup is reconfigured on every rebuild, always anchored to the same overflow button.
        m_popupMenu.setAnchorView(m_overflowButton);
        m_popupMenu.setAdapter(m_popupMenuAdapter);
        m_popupMenu.setOnItemClickListener(m_onMenuItemClickListener);
        m_popupMenu.setContentWidth(maxWidth + LengthUtility.scaleDipToPx(48));
        m_popupMenu.setModal(true);
        // The height is recomputed right before showing because the item count may have changed
        // since the last size change.
        m_overflowButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                updateOverflowMenuHeight();
                m_popupMenu.show();

            }
        });

        // setup actionbar items (overflow is also an actionbar item)
        removeAllViews();

        for (PaneMenuItem paneMenuItem : visibleItems) {
            addView(createPaneMenuItem(m_inflater, paneMenuItem));
        }

        // The overflow button is appended last, and only when the overflow group has items.
        if (invisibleItems.size() != 0) {
            addView(m_overflowButton);
        }
    }

    /**
     * Maps the settings margin type to a resource array: READER gives large, TABLET gives xlarge,
     * and any other type gives normal. The array is read from the application context's resources.
     */
    private int[] getMarginArray() {
        int marginsArrayId;
        switch (m_settingsModel.getMarginType()) {
            default:
                marginsArrayId = R.array.margins_normal;
                break;

            case READER:
                marginsArrayId = R.array.margins_large;
                break;

            case TABLET:
                marginsArrayId = R.array.margins_xlarge;
                break;
        }

        return ApplicationUtility.getApplicationContext().getResources().getIntArray(marginsArrayId);
    }

    /**
     * Uses the same layout as the pane buttons, with the container supplying layout params but not
     * attaching the view, then sets the overflow image.
     */
    private View createOverflowItem(LayoutInflater inflater, ViewGroup container) {
        TypedValue tintedIcon = new TypedValue();
        Resources.Theme theme = container.getContext().getTheme();
        theme.resolveAttribute(R.attr.actionBarButtonColor, tintedIcon, true);

        ImageButton overflowButton = (ImageButton) inflater.inflate(R.layout.pane_menu_item, container, false);
        overflowButton.setImageResource(R.drawable.ic_menu_overflow_svg);

        return overflowButton;
    }

    /**
     * The click listener captures this item and checks m_paneMenu and its listener when clicked.
     * The item's title is passed to CheatSheet.setup for this button.
     */
    private ImageButton createPaneMenuItem(LayoutInflater inflater, final PaneMenuItem paneMenuItem) {
        ImageButton imageButton = (ImageButton) inflater.inflate(R.layout.pane_menu_item, this, false);
        imageButton.setImageDrawable(paneMenuItem.getIcon());
        imageButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if(m_paneMenu != null && m_paneMenu.getPaneMenuItemListener() != null) {
                    m_paneMenu.getPaneMenuItemListener().onPaneOptionsItemSelected(paneMenuItem);
                }
            }
        });

        CheatSheet.setup(imageButton, paneMenuItem.getTitle());

        return imageButton;
    }
}
