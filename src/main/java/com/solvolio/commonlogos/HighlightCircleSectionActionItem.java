/*
 * Builds a horizontal strip of round highlighter buttons, one for each of the six system styles
 * looked up by path when the class loads, followed by a "more" button, and tracks which style is
 * chosen. createView stores the strip in m_highlighterGroup and tags each circle with its
 * ColorStyleDefaultColor and the more button with this item. One shared click listener turns a tag
 * back into a style (null for the more button) and passes it to setSelectedStyle. setSelectedStyle
 * uses the same tags to find views, move the selected state and fire the item-selected
 * notification.
 */
package com.solvolio.commonlogos;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.google.common.base.Preconditions;
import com.solvolio.digitallibrary.visualmarkup.TextEffect;
import com.solvolio.digitallibrary.visualmarkup.TextEffectResourceMarkup;
import com.solvolio.digitallibrary.visualmarkup.VisualMarkupNamedStyle;
import com.solvolio.digitallibrary.visualmarkup.VisualMarkupPalette;
import com.solvolio.digitallibrary.visualmarkup.VisualMarkupSystemStyle;
import com.solvolio.utility.RunnableOfT;
import com.solvolio.utility.android.BitmapUtility;
import com.solvolio.utility.android.LengthUtility;

import java.util.Arrays;
import java.util.List;

public final class HighlightCircleSectionActionItem extends SelectionActionItem {

	/**
	 * Fixed, ordered list of the offered styles; createView adds one circle per entry in this
	 * order, and tryFindByStyle searches it.
	 */
	private static final List<ColorStyleDefaultColor> COLORED_STYLE_NAMES;
	
	private ViewGroup m_highlighterGroup;
	/**
	 * The more button's tag is this item, not a ColorStyleDefaultColor, so clicking it selects a
	 * null style.
	 */
	private final View.OnClickListener m_imageSelectedListener = new View.OnClickListener() {

		@Override
		public void onClick(View view) {

			if (view.getTag() instanceof ColorStyleDefaultColor)
				setSelectedStyle((((ColorStyleDefaultColor)view.getTag()).style));
			else
				setSelectedStyle(null);
		}
	};
	
	private VisualMarkupNamedStyle m_selectedStyle;
	
	public HighlightCircleSectionActionItem(RunnableOfT<SelectionActionItem> selectionCallback, VisualMarkupNamedStyle style) {
		super(selectionCallback);
		m_selectedStyle = style;
	}

	/**
	 * Moves the selected state between buttons: the old style's circle is cleared, the new one's
	 * is set, and the more button is selected whenever the new style is not one of the listed
	 * styles. For example, going from GreenHighlighter to BlueHighlighter clears Green, sets Blue
	 * and clears more.
	 */
	public void setSelectedStyle(VisualMarkupNamedStyle value)
	{
		// Only a repeated non-null style is ignored; a null value always runs through and fires
		// the notification again.
		if (m_selectedStyle == value && value != null)
			return;

		//Deselect the previously selected style
		ColorStyleDefaultColor previousStyle = tryFindByStyle(m_selectedStyle);
		View previousStyleView = previousStyle == null ? null : m_highlighterGroup.findViewWithTag(previousStyle);
		if (previousStyleView != null)
			previousStyleView.setSelected(false);

		m_selectedStyle = value;
		
		//Highlight the new style
		ColorStyleDefaultColor newStyle = tryFindByStyle(value);
		View newStyleView = newStyle == null ? null : m_highlighterGroup.findViewWithTag(newStyle);
		if (newStyleView != null)
			newStyleView.setSelected(true);

		// findViewWithTag matches the tag by equals, which for this item is identity, so only the
		// more button matches.
		View moreView = m_highlighterGroup == null ? null : m_highlighterGroup.findViewWithTag(this);
		if (moreView != null)
			moreView.setSelected(newStyle == null);

		fireOnItemSelected();
	}
	
	public VisualMarkupNamedStyle getSelectedStyle()
	{
		return m_selectedStyle;
	}
	
	@Override
	public View createView(LayoutInflater layoutInflater, ViewGroup parent,
			int marginTopBottom, int marginLeft, int marginRight) {
		
		// Rebuilds the strip on every call and replaces the group that setSelectedStyle searches.
		m_highlighterGroup = new LinearLayout(layoutInflater.getContext());
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);

		layoutParams.gravity = Gravity.CENTER_VERTICAL;
		m_highlighterGroup.setLayoutParams(layoutParams);
		m_highlighterGroup.setClipToPadding(false);
		m_highlighterGroup.setClipChildren(false);
		
		boolean noInitialStyleSelected = false;

		final int StyleCount = COLORED_STYLE_NAMES.size();

		VisualMarkupNamedStyle selectedStyle = getSelectedStyle();

		int styleIndex = 0;
		for (ColorStyleDefaultColor styleAndColor : COLORED_STYLE_NAMES)
		{
			m_highlighterGroup.addView(styleAndColor.createView(layoutInflater.getContext(), styleIndex, StyleCount, selectedStyle, m_imageSelectedListener));
			++styleIndex;
		}
		m_highlighterGroup.setPadding(marginLeft, 0, marginRight, 0);
		// The more button starts selected when the current style is null or not one of the listed
		// styles.
		m_highlighterGroup.addView(createMoreView(layoutInflater.getContext(), noInitialStyleSelected || tryFindByStyle(selectedStyle) == null, m_imageSelectedListener));
		return m_highlighterGroup;
	}
	
	private View createMoreView(Context context, boolean isSelected, View.OnClickListener onClickListener)
	{
		int marginHorizontal = LengthUtility.scaleDipToPx(4);
		// Vertical padding is twice the horizontal padding, which comes from 4 dp scaled to
		// pixels.
		int marginVertical = 2 * marginHorizontal;
		
		ImageView imageView = new ImageView(context);
		imageView.setImageDrawable(BitmapUtility.createDrawableFromResource(context.getResources(), R.drawable.abc_ic_menu_moreoverflow_normal_holo_dark));
		imageView.setBackgroundResource(R.drawable.ic_highlight_circle_background);
		imageView.setFocusable(true);
		imageView.setClickable(true);
		imageView.setPadding(marginHorizontal, marginVertical, marginHorizontal, marginVertical);
		imageView.setSelected(isSelected);
		imageView.setTag(this);
		imageView.setOnClickListener(onClickListener);
		
		return imageView;
	}
	
	/**
	 * Returns the system style's own markup color only when its private markup is a
	 * TextEffectResourceMarkup with the Highlight or HighlightNatural effect; every other case
	 * falls back to the palette's yellow.
	 */
	protected static int colorForSystemStyleWithName(ColorStyleDefaultColor colorInfo)
	{
		if (colorInfo.style instanceof VisualMarkupSystemStyle) // If the style is a system highlighter style then use its markup color
		{
			VisualMarkupSystemStyle systemStyle = (VisualMarkupSystemStyle)colorInfo.style;
			if(systemStyle.getPrivateMarkup() instanceof TextEffectResourceMarkup)
			{
				TextEffectResourceMarkup textEffectResourceMarkup = (TextEffectResourceMarkup)systemStyle.getPrivateMarkup();
				if (textEffectResourceMarkup.getTextEffect() == TextEffect.HighlightNatural || textEffectResourceMarkup.getTextEffect() == TextEffect.Highlight)
					return textEffectResourceMarkup.getColor();
			}
		}

		return VisualMarkupPalette.getYellowColor();
	}
	
	/**
	 * Compares by reference, so an equal but different style object is not found; null input
	 * returns null at once.
	 */
	private static ColorStyleDefaultColor tryFindByStyle(VisualMarkupNamedStyle style)
	{
		if(style == null)
			return null;

		for (ColorStyleDefaultColor styleAndColor : COLORED_STYLE_NAMES)
		{
			if (styleAndColor.style == style)
				return styleAndColor;
		}

		return null;
	}
	
	/**
	 * Binds one system highlighter style, resolved from its path, to the round button that shows
	 * it.
	 */
	private static class ColorStyleDefaultColor
	{
		public final VisualMarkupNamedStyle style;

		public ColorStyleDefaultColor(String path)
		{
			style = VisualMarkupPalette.getSystemStyleByPath(path);
			// These checks throw IllegalStateException when the path lookup gives no style;
			// because the constructor runs in the static initializer, such a failure stops the
			// class from initializing.
			Preconditions.checkState(path != null);
			Preconditions.checkState(style != null);
		}

		View createView(Context context, int styleIndex, int styleCount, VisualMarkupNamedStyle selectedStyle, View.OnClickListener onClickListener)
		{
			int marginHorizontal = LengthUtility.scaleDipToPx(4);
			int marginVertical = 2 * marginHorizontal;

			ImageView imageView = new ImageView(context);
			// The underline style shows an underline icon over the plain circle, while every other
			// style gets a circle filled with its color.
			if(style.getStylePath().equals("RedUnderline"))
			{
				Drawable drawable0 = context.getResources().getDrawable(R.drawable.ic_highlight_circle);
				GradientDrawable gradientDrawable0 = (GradientDrawable)drawable0;
				BitmapDrawable drawable1 = BitmapUtility.createDrawableFromResource(context.getResources(), R.drawable.ic_action_underline);
				LayerDrawable layerDrawable = new LayerDrawable(new Drawable[] { gradientDrawable0, drawable1 } );
				imageView.setImageDrawable(layerDrawable);
			}
			else
			{
				Resources resources = context.getResources();
				Drawable drawable0 = resources.getDrawable(R.drawable.ic_highlight_circle);
				GradientDrawable gradientDrawable0 = (GradientDrawable)drawable0;
				Drawable drawable1 = context.getResources().getDrawable(R.drawable.ic_highlight_circle);
				GradientDrawable gradientDrawable1 = (GradientDrawable)drawable1;
				// mutate gives this drawable its own state, so setColor does not recolor other
				// drawables loaded from the same resource, including the plain circle layered
				// under it.
				gradientDrawable1.mutate();
				int color = colorForSystemStyleWithName(this);
				gradientDrawable1.setColor(color);
				LayerDrawable layerDrawable = new LayerDrawable(new Drawable[] { gradientDrawable0, gradientDrawable1 } );
				imageView.setImageDrawable(layerDrawable);
			}
			
			imageView.setBackgroundResource(R.drawable.ic_highlight_circle_background);
			imageView.setFocusable(true);
			imageView.setClickable(true);
			imageView.setPadding(marginHorizontal, marginVertical, marginHorizontal, marginVertical);
			// Uses equals here, while setSelectedStyle and tryFindByStyle compare by reference.
			imageView.setSelected(this.style.equals(selectedStyle));
			imageView.setTag(this);
			imageView.setOnClickListener(onClickListener);

			return imageView;
		}
	}
	
	static
	{
		COLORED_STYLE_NAMES = Arrays.asList(
				new ColorStyleDefaultColor("YellowHighlighter"),
				new ColorStyleDefaultColor("GreenHighlighter"),
				new ColorStyleDefaultColor("BlueHighlighter"),
				new ColorStyleDefaultColor("RedHighlighter"),
				new ColorStyleDefaultColor("OrangeHighlighter"),
				new ColorStyleDefaultColor("RedUnderline"));
	}
}
