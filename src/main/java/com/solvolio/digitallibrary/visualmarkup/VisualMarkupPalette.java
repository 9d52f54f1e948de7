/*
 * Builds and caches a fixed set of system markup styles, then serves them filtered by category or
 * looked up by path. Each palette instance holds only a category and a title, and getPaletteStyles
 * filters the shared static style list by that category. The static side keeps four lazily built
 * caches: the style list, a path-to-style map derived from that list, the fallback style, and an
 * alpha value read once from the application's color-scheme setting. The translucent colors in the
 * list and in the fallback are computed from that alpha when they are built. Each cache is built
 * on first use, and resetStyles clears all four so the next access rebuilds them from current
 * settings.
 */
package com.solvolio.digitallibrary.visualmarkup;

import android.graphics.Color;

import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.Lists;
import com.solvolio.commonlogos.LogosServices;
import com.solvolio.digitallibrary.ResourceDisplaySettings;
import com.solvolio.richtext.RichTextElement;
import com.solvolio.richtext.RichTextFontCapitals;
import com.solvolio.richtext.RichTextFontWeight;
import com.solvolio.richtext.RichTextRun;
import com.solvolio.sharedresourcedisplay.R;
import com.solvolio.utility.Base64;
import com.solvolio.utility.android.ApplicationUtility;

import java.util.List;

/**
 * Represents a palette for Visual Markup.
 *
 */
public class VisualMarkupPalette {

  /**
   * Stored exactly as passed to the constructor, with no null check; it is protected so subclasses
   * can read it directly, and getPaletteTitle returns it unchanged.
   */
  protected final String m_title;
  /**
   * The only filter key for getPaletteStyles; a palette built with a category that no system style
   * carries yields an empty list rather than an error.
   */
  private final VisualMarkupNamedStyleCategory m_category;

  /**
   * Initializes new instance of this class with given category and title.
   */
  public VisualMarkupPalette(VisualMarkupNamedStyleCategory category, String paletteTitle) {
    // Both fields are final, so a palette never changes its title or category after construction;
    // all style data lives in the static caches, which every palette instance shares.
    m_title = paletteTitle;
    m_category = category;
  }

  /**
   * Gets palette title.
   */
  public String getPaletteTitle() {
    return m_title;
  }

  /**
   * Returns available styles for palette.
   */
  public List<VisualMarkupNamedStyle> getPaletteStyles() {
    // A new mutable list is created on each call, so callers may add to or remove from it without
    // touching the shared immutable cache, and two calls never return the same list object.
    List<VisualMarkupNamedStyle> paletteStyles = Lists.newArrayList();
    // Iterating getStyles keeps build order, so a SolidColor palette lists the nine opaque
    // foreground styles ahead of the eight translucent highlights and the Yellow fallback; the
    // first call on any palette also builds the whole static style list.
    for (VisualMarkupNamedStyle style : getStyles()) {
      // Reference comparison of category values: a style is kept only when its category is the
      // very same constant this palette was constructed with.
      if (style.getCategory() == m_category) {
        paletteStyles.add(style);
      }
    }
    // The list is empty when no style matches; it is never null.
    return paletteStyles;
  }

  /**
   * Style that should be used when standard styles can't be matched against a style (such as removed style).
   */
  private static volatile VisualMarkupNamedStyle s_fallbackStyle;

  /**
   * Creates the Yellow SolidColor highlight only when none is cached. Its color comes from
   * getYellowColor, so it takes the alpha cached at the moment it is built and keeps that alpha
   * until resetStyles clears it.
   */
  private static void initFallbackStyle() {
    if (s_fallbackStyle == null) {
      // Uses the same Highlight effect as the other SolidColor highlights; with alpha 77, the
      // value for any scheme other than low light, Color.argb packs the yellow color as 0x4DFFDA00
      // (alpha 4D, red FF, green DA, blue 00).
      s_fallbackStyle = new VisualMarkupSystemStyle(VisualMarkupNamedStyleCategory.SolidColor, "Yellow", R.string.note_yellow, new TextEffectResourceMarkup(getYellowColor(), TextEffect.Highlight));
    }
  }

  /**
   * Returns the cached instance, which initStyles also adds to the style list, so after a build
   * the fallback and that list entry are the same object.
   */
  public static VisualMarkupNamedStyle getFallbackStyle() {
    // A plain volatile read on the fast path; initialization runs only while nothing is cached.
    if (s_fallbackStyle == null) {
      initFallbackStyle();
    }
    return s_fallbackStyle;
  }

  /**
   * Translucent yellow color.
   */
  public static int getYellowColor() { return Color.argb(getAlpha(), 255, 218, 0); }

  /**
   * Returns style by full style path or null if style is not found.
   */
  public static VisualMarkupNamedStyle getSystemStyleByPath(String stylePath) {
    // getSystemStylesByPathMap builds the map on first use, and building the map in turn builds
    // the style list if needed; a path that no system style reports gives null, which is how a
    // style removed from the list shows up to callers.
    return getSystemStylesByPathMap().get(stylePath);
  }

  /**
   * Built once by initStyles and afterwards only read; because the list is immutable, readers
   * iterate it without taking the lock once the volatile write has published it.
   */
  private static volatile ImmutableList<VisualMarkupNamedStyle> s_styles;
  /**
   * Derived entirely from s_styles and keyed by each style's path; it has to be rebuilt whenever
   * s_styles is, which is why resetStyles clears both.
   */
  private static volatile ImmutableMap<String, VisualMarkupNamedStyle> s_systemStylesByPath;
  /**
   * Boxed so that null can mean the setting has not been read yet; it holds one of the two values
   * chosen in initAlpha and is shared by every translucent color built while it stays cached.
   */
  private static volatile Integer s_alpha;

  /**
   * Clear cached styles, so they will get recreated when asked for styles.
   */
  public static void resetStyles() {
    // Clearing all four caches together means the next access reads the color scheme again and
    // recreates the list, the map and the fallback from one alpha, instead of mixing old and new
    // colors. Built styles keep the alpha they were created with, so a color-scheme change reaches
    // the styles only after this is called.
    s_fallbackStyle = null;
    s_styles = null;
    s_systemStylesByPath = null;
    s_alpha = null;
  }

  /**
   * Returns all system styles.
   */
  private static ImmutableList<VisualMarkupNamedStyle> getStyles() {
    // Double-checked lazy initialization: the unsynchronized null test skips the lock once the
    // list exists, and initStyles repeats the test under the lock so concurrent first callers
    // build the list only once.
    if (s_styles == null) {
      initStyles();
    }
    return s_styles;
  }

  /**
   * Synchronized on the class object, the same monitor that initAlpha and
   * initSystemStylesByPathMap use. The getAlpha calls made inside this method may enter initAlpha
   * while the monitor is already held; Java monitors are reentrant, so building the styles does
   * not block on itself.
   */
  private static synchronized void initStyles() {
    // Second check under the lock: a thread that waited while another thread built the list finds
    // it already set and returns without building a duplicate.
    if (s_styles == null) {
      // Entries are appended block by block, and the finished list keeps that insertion order,
      // which is the order getPaletteStyles returns within a category.
      ImmutableList.Builder<VisualMarkupNamedStyle> stylesBuilder = ImmutableList.builder();

      // Foreground-color styles: each passes one fully opaque int color to
      // FontPropertiesResourceMarkup, so unlike the highlight blocks these do not depend on the
      // color-scheme alpha.
      stylesBuilder.add(new VisualMarkupSystemStyle(VisualMarkupNamedStyleCategory.SolidColor, "BlueForeground", R.string.note_blue_foreground, new FontPropertiesResourceMarkup(Color.argb(255, 42, 127, 255))),
                        new VisualMarkupSystemStyle(VisualMarkupNamedStyleCategory.SolidColor, "BrownForeground", R.string.note_brown_foreground, new FontPropertiesResourceMarkup(Color.argb(255, 158, 83, 41))),
                        new VisualMarkupSystemStyle(VisualMarkupNamedStyleCategory.SolidColor, "GrayForeground", R.string.note_gray_foreground, new FontPropertiesResourceMarkup(Color.argb(255, 107, 107, 107))),
                        new VisualMarkupSystemStyle(VisualMarkupNamedStyleCategory.SolidColor, "GreenForeground", R.string.note_green_foreground, new FontPropertiesResourceMarkup(Color.argb(255, 0, 204, 0))),
                        new VisualMarkupSystemStyle(VisualMarkupNamedStyleCategory.SolidColor, "OrangeForeground", R.string.note_orange_foreground, new FontPropertiesResourceMarkup(Color.argb(255, 255, 102, 0))),
                        new VisualMarkupSystemStyle(VisualMarkupNamedStyleCategory.SolidColor, "PinkForeground", R.string.note_pink_foreground, new FontPropertiesResourceMarkup(Color.argb(255, 246, 86, 184))),
                        new VisualMarkupSystemStyle(VisualMarkupNamedStyleCategory.SolidColor, "PurpleForeground", R.string.note_purple_foreground, new FontPropertiesResourceMarkup(Color.argb(255, 164, 73, 255))),
                        new VisualMarkupSystemStyle(VisualMarkupNamedStyleCategory.SolidColor, "RedForeground", R.string.note_red_foreground, new FontPropertiesResourceMarkup(Color.argb(255, 255, 0, 0))),
                        new VisualMarkupSystemStyle(VisualMarkupNamedStyleCategory.SolidColor, "YellowForeground", R.string.note_yellow_foreground, new FontPropertiesResourceMarkup(Color.argb(255, 229, 164, 0)))
      );

      // Translucent SolidColor highlights. Each getAlpha call returns the same cached value, so
      // every color in the block shares one alpha; for example, Blue with alpha 102 packs to
      // 0x662A7FFF. The fallback is added last through getFallbackStyle rather than created anew,
      // so the list holds the instance that getFallbackStyle returns.
      stylesBuilder.add(new VisualMarkupSystemStyle(VisualMarkupNamedStyleCategory.SolidColor, "Blue", R.string.note_blue, new TextEffectResourceMarkup(Color.argb(getAlpha(), 42, 127, 255), TextEffect.Highlight)),
                        new VisualMarkupSystemStyle(VisualMarkupNamedStyleCategory.SolidColor, "Brown", R.string.note_brown, new TextEffectResourceMarkup(Color.argb(getAlpha(), 158, 83, 41), TextEffect.Highlight)),
                        new VisualMarkupSystemStyle(VisualMarkupNamedStyleCategory.SolidColor, "Gray", R.string.note_gray, new TextEffectResourceMarkup(Color.argb(getAlpha(), 107, 107, 107), TextEffect.Highlight)),
                        new VisualMarkupSystemStyle(VisualMarkupNamedStyleCategory.SolidColor, "Green", R.string.note_green, new TextEffectResourceMarkup(Color.argb(getAlpha(), 0, 204, 0), TextEffect.Highlight)),
                        new VisualMarkupSystemStyle(VisualMarkupNamedStyleCategory.SolidColor, "Orange", R.string.note_orange, new TextEffectResourceMarkup(Color.argb(getAlpha(), 255, 102, 0), TextEffect.Highlight)),
                        new VisualMarkupSystemStyle(VisualMarkupNamedStyleCategory.SolidColor, "Pink", R.string.note_pink, new TextEffectResourceMarkup(Color.argb(getAlpha(), 246, 86, 184), TextEffect.Highlight)),
                        new VisualMarkupSystemStyle(VisualMarkupNamedStyleCategory.SolidColor, "Purple", R.string.note_purple, new TextEffectResourceMarkup(Color.argb(getAlpha(), 164, 73, 255), TextEffect.Highlight)),
                        new VisualMarkupSystemStyle(VisualMarkupNamedStyleCategory.SolidColor, "Red", R.string.note_red, new TextEffectResourceMarkup(Color.argb(getAlpha(), 255, 0, 0), TextEffect.Highlight)),
                        getFallbackStyle()
      );

      // Emphasis styles combine markup pieces. Brackets, InlinePointers and NewlineBeforeAndAfter
      // each wrap a before-insert and an after-insert in separate nested groups. DoubleUnderline
      // and TripleUnderline differ only in the last BorderResourceMarkup argument (2 versus 3), as
      // do Box and DoubleBox (1 versus 2). LargeText passes 150f, a float literal; writing 150
      // would instead bind to the int overload that the foreground styles use for colors. The
      // LeftMarginPointer bytes pass through Base64.decode on every build.
      stylesBuilder.add(new VisualMarkupSystemStyle(VisualMarkupNamedStyleCategory.Emphasis, "AllCaps", R.string.note_all_caps, new FontPropertiesResourceMarkup(RichTextFontCapitals.AllCaps)),
                        new VisualMarkupSystemStyle(VisualMarkupNamedStyleCategory.Emphasis, "BlueUnderline", R.string.note_blue_underline, new BorderResourceMarkup(BorderStyle.Normal, 1, Color.argb(255, 102, 153, 204), LineOptions.Underline.getValue(), 1)),
                        new VisualMarkupSystemStyle(VisualMarkupNamedStyleCategory.Emphasis, "BoldText", R.string.note_bold_text, new FontPropertiesResourceMarkup(RichTextFontWeight.Bold)),
                        new VisualMarkupSystemStyle(VisualMarkupNamedStyleCategory.Emphasis, "Box", R.string.note_box, new BorderResourceMarkup(BorderStyle.Normal, 1, Color.argb(255, 0, 0, 0), LineOptions.Box.getValue(), 1)),
                        new VisualMarkupSystemStyle(VisualMarkupNamedStyleCategory.Emphasis, "Brackets", R.string.note_brackets, new ResourceMarkupGroup(new ResourceMarkupGroup(new TextInsertResourceMarkup(Lists.<RichTextElement>newArrayList(new RichTextRun("[")), TextInsertResourceMarkupPlacement.Before)), new ResourceMarkupGroup(new TextInsertResourceMarkup(Lists.<RichTextElement>newArrayList(new RichTextRun("]")), TextInsertResourceMarkupPlacement.After)))),
                        new VisualMarkupSystemStyle(VisualMarkupNamedStyleCategory.Emphasis, "ColorBox", R.string.note_color_box, new ResourceMarkupGroup(new TextEffectResourceMarkup(Color.argb(255, 255, 255, 204), TextEffect.Highlight), new BorderResourceMarkup(BorderStyle.Informal, 1.5f, Color.argb(255, 0, 102, 51), LineOptions.Box.getValue(), 1))),
                        new VisualMarkupSystemStyle(VisualMarkupNamedStyleCategory.Emphasis, "DoubleBox", R.string.note_double_box, new BorderResourceMarkup(BorderStyle.Normal, 1, Color.argb(255, 0, 0, 0), LineOptions.Box.getValue(), 2)),
                        new VisualMarkupSystemStyle(VisualMarkupNamedStyleCategory.Emphasis, "DoubleUnderline", R.string.note_double_underline, new BorderResourceMarkup(BorderStyle.Normal, 1, Color.argb(255, 0, 0, 0), LineOptions.Underline.getValue(), 2)),
                        new VisualMarkupSystemStyle(VisualMarkupNamedStyleCategory.Emphasis, "Exclamation", R.string.note_exclamation, new ResourceMarkupGroup(new TextInsertResourceMarkup(Lists.<RichTextElement>newArrayList(new RichTextRun("!")), TextInsertResourceMarkupPlacement.After), new FontPropertiesResourceMarkup("Comic Sans MS", 16, Color.argb(255, 153, 0, 0), RichTextFontWeight.Bold))),
                        new VisualMarkupSystemStyle(VisualMarkupNamedStyleCategory.Emphasis, "GreenUnderline", R.string.note_green_underline, new BorderResourceMarkup(BorderStyle.Normal, 1, Color.argb(255, 51, 153, 51), LineOptions.Underline.getValue(), 1)),
                        new VisualMarkupSystemStyle(VisualMarkupNamedStyleCategory.Emphasis, "InlinePointers", R.string.note_inline_pointers, new ResourceMarkupGroup(new ResourceMarkupGroup(new TextInsertResourceMarkup(Lists.<RichTextElement>newArrayList(new RichTextRun(">>")), TextInsertResourceMarkupPlacement.Before)), new ResourceMarkupGroup(new TextInsertResourceMarkup(Lists.<RichTextElement>newArrayList(new RichTextRun("<<")), TextInsertResourceMarkupPlacement.After)))),
                        new VisualMarkupSystemStyle(VisualMarkupNamedStyleCategory.Emphasis, "LargeText", R.string.note_large_text, new FontPropertiesResourceMarkup(150f)),
                        new VisualMarkupSystemStyle(VisualMarkupNamedStyleCategory.Emphasis, "LeftMarginBarRed", R.string.note_left_margin_bar_red, new BorderResourceMarkup(BorderStyle.Normal, 1, Color.argb(255, 255, 0, 0), LineOptions.MarginStart.getValue(), 1)),
                        new VisualMarkupSystemStyle(VisualMarkupNamedStyleCategory.Emphasis, "LeftMarginPointer", R.string.note_left_margin_pointer, new ImageResourceMarkup(Base64.decode("Qk3mDgAAAAAAADYEAAAoAAAASwAAACQAAAABAAgAAAAAALAKAAAjLgAAIy4AAAAAAAAAAAAAAAAAAAEBAQACAgIAAwMDAAQEBAAFBQUABgYGAAcHBwAICAgACQkJAAoKCgALCwsADAwMAA0NDQAODg4ADw8PABAQEAAREREAEhISABMTEwAUFBQAFRUVABYWFgAXFxcAGBgYABkZGQAaGhoAGxsbABwcHAAdHR0AHh4eAB8fHwAgICAAISEhACIiIgAjIyMAJCQkACUlJQAmJiYAJycnACgoKAApKSkAKioqACsrKwAsLCwALS0tAC4uLgAvLy8AMDAwADExMQAyMjIAMzMzADQ0NAA1NTUANjY2ADc3NwA4ODgAOTk5ADo6OgA7OzsAPDw8AD09PQA+Pj4APz8/AEBAQABBQUEAQkJCAENDQwBEREQARUVFAEZGRgBHR0cASEhIAElJSQBKSkoAS0tLAExMTABNTU0ATk5OAE9PTwBQUFAAUVFRAFJSUgBTU1MAVFRUAFVVVQBWVlYAV1dXAFhYWABZWVkAWlpaAFtbWwBcXFwAXV1dAF5eXgBfX18AYGBgAGFhYQBiYmIAY2NjAGRkZABlZWUAZmZmAGdnZwBoaGgAaWlpAGpqagBra2sAbGxsAG1tbQBubm4Ab29vAHBwcABxcXEAcnJyAHNzcwB0dHQAdXV1AHZ2dgB3d3cAeHh4AHl5eQB6enoAe3t7AHx8fAB9fX0Afn5+AH9/fwCAgIAAgYGBAIKCggCDg4MAhISEAIWFhQCGhoYAh4eHAIiIiACJiYkAioqKAIuLiwCMjIwAjY2NAI6OjgCPj48AkJCQAJGRkQCSkpIAk5OTAJSUlACVlZUAlpaWAJeXlwCYmJgAmZmZAJqamgCbm5sAnJycAJ2dnQCenp4An5+fAKCgoAChoaEAoqKiAKOjowCkpKQApaWlAKampgCnp6cAqKioAKmpqQCqqqoAq6urAKysrACtra0Arq6uAK+vrwCwsLAAsbGxALKysgCzs7MAtLS0ALW1tQC2trYAt7e3ALi4uAC5ubkAurq6ALu7uwC8vLwAvb29AL6+vgC/v78AwMDAAMHBwQDCwsIAw8PDAMTExADFxcUAxsbGAMfHxwDIyMgAycnJAMrKygDLy8sAzMzMAM3NzQDOzs4Az8/PANDQ0ADR0dEA0tLSANPT0wDU1NQA1dXVANbW1gDX19cA2NjYANnZ2QDa2toA29vbANzc3ADd3d0A3t7eAN/f3wDg4OAA4eHhAOLi4gDj4+MA5OTkAOXl5QDm5uYA5+fnAOjo6ADp6ekA6urqAOvr6wDs7OwA7e3tAO7u7gDv7+8A8PDwAPHx8QDy8vIA8/PzAPT09AD19fUA9vb2APf39wD4+PgA+fn5APr6+gD7+/sA/Pz8AP39/QD+/v4A////AP///////////////////////////////////////////////////////////////+Dy/////////////////////////////////wD//////////////////////////////////////////////////////////////7yOsO7///////////////////////////////8A//////////////////////////////////////////////////////////////Okgpbk////////////////////////////////AP/////////////////////////////////////////////////////////////XloiNx/z//////////////////////////////wD/////////////////////////////////////////////////////////////uY+IibTx//////////////////////////////8A/////////////////////////////////////////////////////////////6uKiIWm8v/+////////////////////////////AP////////////////////////////////////////////////////////////+xi4aJk7Ty///+/////////////////////////wD/////////////////////////////////////////////////////////////xZCJiYeMrd7///7///////////////////////8A//////////////////////////////////////////////////////////////Wli4eFiImYxPf/////////////////////////AP//////////////////////////////////////////////////////////////6aGJiouMiZCx3v3//////////////////////wD//////////////////////////////////////////////////////////////v/jo4mOkZGPiZXF4/////////////////////8A///////////////////////////////////////////////////////////////+/+G0oZSQlJKMjJzL4fD/////////////////AP///////////////////////////////////////////////////////////////////uC+nI+RjI+MipSv1eb8/////////////wD//////////////////////////////////////////////////////////////////////9SqmY6SjoyJiIiWyO37//////////8A/////////////////////////////////////////////////////////////////////v//8cSvmo6Ji4uIiYCcydri7/T0/P//AP//+/b2+v3//////////////////////////////////////////////////////////////////8SilJOLi4mEhoZ/g5yytNX2/wD//NG4tsrd7/j19fX29/f4+Pn7+/r9////////////////////////////////////////////////4LGjnpSLh4aDf4GFg4mSrO8A/bOQjIuLi4+TkpKVmaGnsLG6zc/E3fr9/Pz8/Pz9/f7+/v//////////////////////////////////4ryekIyJhYF/fn+EhouuAMKSgYKEhoaEhIWIj5CLiYeGiIqOj4+Qk5OXn5ypsL7R2+r7////////////////////////////////+P/lrpCJhoWEg4F/f4CIpACvioGAgIWGhIOHjY6Qj46Jh4qGhouOi4qLi46Mi4qOkZOWnKGlpaOmrrbDyMvKzcrJyL62sa+wqaadm52ak4iDgoB9foKEgX+Gjb8At4uEh4SBg4SFh4qJiYqOjYqJiIiMjImKiYiMjY2Oj5OOi46QkI6MjpKTmZeYmZuZlZSVlpiWkZGSj46RiIKBf3+EgXx9gYaFhZjhANuYhoWLlae7t7PL08HIvrOvqqejoaGfmI6Li4iJjo2Ni4yOjYuLjIuOkZSRkZCPkY6Mioygoo6OjY2Mj4qFhoSEgn9+f4KEh5rl/AD6wpmSyevx9fTz+v33+fby8fDv7u3t7ern5+Xc19HCqpubmJOMiYqHhImMiouKi4mHiYiIkZSOi4qJiIqJhYKBg4OAg4iDf5C///8A//Xn5fr////////////////////////////////99+7o5+bk4+DXzczMxsfKycbDyM3Ky9jh39jQ0tzDnop9foCDgoCFg4zC9///AP///////////////////////////////////////////////////////vv8/fz6+vz+/f3////////3wI2DfX6BhIR/g5/N+////wD///////////////////////////////////////////////////////////////////////7///3Sr5B9fn+BhYOOsNHq/P/+//8A/////////////////////////////////////////////////////////////////////v///+O6kIJ/f4GCg4aCuvr////+////AP///////////////////////////////////////////////////////////////////v//5MGbhISFhYWGgoq4zvL//////////wD////////////////////////////////////////////////////////////////////2yJV5foOIioiGg4Wy+P///f////////8A///////////////////////////////////////////////////////////////////wsoB+goWGiImEibPC7v//////////////AP/////////////////////////////////////////////////////////////////lo4OHhYOEhIWFjMH//////////////////wD////////////////////////////////////////////////////////////////7roGDh4eDg4WPo8b///////////////////8A////////////////////////////////////////////////////////////////1JSEh4WFg4mbvuP/////////////////////AP///////////////////////////////////////////////////////////////9yaio2Hh5Gq1v///////////////////////wD////////////////////////////////////////////////////////////////qp42Qk6DL//////////////////////////8A/////////////////////////////////////////////////////////////////8mgnq/j////////////////////////////AA==", 0), 0.75, ImagePosition.MarginStart)),
                        new VisualMarkupSystemStyle(VisualMarkupNamedStyleCategory.Emphasis, "NewlineBeforeAndAfter", R.string.note_newline_before_and_after, new ResourceMarkupGroup(new ResourceMarkupGroup(new TextInsertResourceMarkup(Lists.<RichTextElement>newArrayList(new RichTextRun("\n")), TextInsertResourceMarkupPlacement.Before)), new ResourceMarkupGroup(new TextInsertResourceMarkup(Lists.<RichTextElement>newArrayList(new RichTextRun("\n")), TextInsertResourceMarkupPlacement.After)))),
                        new VisualMarkupSystemStyle(VisualMarkupNamedStyleCategory.Emphasis, "OnFire", R.string.note_on_fire, new ResourceMarkupGroup(new TextEffectResourceMarkup(Color.argb(255, 255, 255, 0), TextEffect.Glow), new FontPropertiesResourceMarkup(Color.argb(255, 255, 0, 0)))),
                        new VisualMarkupSystemStyle(VisualMarkupNamedStyleCategory.Emphasis, "OrangeOutline", R.string.note_orange_outline, new ResourceMarkupGroup(new TextEffectResourceMarkup(TextEffect.Outline), new FontPropertiesResourceMarkup(Color.argb(255, 255, 153, 0)))),
                        new VisualMarkupSystemStyle(VisualMarkupNamedStyleCategory.Emphasis, "OrangeWavyUnderline", R.string.note_orange_wavy_underline, new BorderResourceMarkup(BorderStyle.WavySmooth, 1, Color.argb(255, 255, 153, 0), LineOptions.Underline.getValue(), 1)),
                        new VisualMarkupSystemStyle(VisualMarkupNamedStyleCategory.Emphasis, "Outline", R.string.note_outline, new ResourceMarkupGroup(new TextEffectResourceMarkup(TextEffect.Outline), new FontPropertiesResourceMarkup(Color.argb(255, 0, 0, 0)))),
                        new VisualMarkupSystemStyle(VisualMarkupNamedStyleCategory.Emphasis, "PencilUnderline", R.string.note_pencil_underline, new BorderResourceMarkup(BorderStyle.Informal, 1, Color.argb(102, 0, 0, 0), LineOptions.Underline.getValue(), 1)),
                        new VisualMarkupSystemStyle(VisualMarkupNamedStyleCategory.Emphasis, "Question", R.string.note_question, new ResourceMarkupGroup(new TextInsertResourceMarkup(Lists.<RichTextElement>newArrayList(new RichTextRun("?")), TextInsertResourceMarkupPlacement.After), new FontPropertiesResourceMarkup("Comic Sans MS", 16, Color.argb(255, 153, 0, 0), RichTextFontWeight.Bold))),
                        new VisualMarkupSystemStyle(VisualMarkupNamedStyleCategory.Emphasis, "RedUnderline", R.string.note_red_underline, new BorderResourceMarkup(BorderStyle.Normal, 1, Color.argb(255, 204, 51, 51), LineOptions.Underline.getValue(), 1)),
                        new VisualMarkupSystemStyle(VisualMarkupNamedStyleCategory.Emphasis, "Shadow", R.string.note_shadow, new TextEffectResourceMarkup(Color.argb(255, 153, 153, 153), TextEffect.Shadow)),
                        new VisualMarkupSystemStyle(VisualMarkupNamedStyleCategory.Emphasis, "Strike", R.string.note_strikethrough, new BorderResourceMarkup(BorderStyle.Normal, 1, Color.argb(255, 0, 0, 0), LineOptions.Strikethrough.getValue(), 1)),
                        new VisualMarkupSystemStyle(VisualMarkupNamedStyleCategory.Emphasis, "TripleUnderline", R.string.note_triple_underline, new BorderResourceMarkup(BorderStyle.Normal, 1, Color.argb(255, 0, 0, 0), LineOptions.Underline.getValue(), 3)),
                        new VisualMarkupSystemStyle(VisualMarkupNamedStyleCategory.Emphasis, "YellowGlow", R.string.note_yellow_glow, new TextEffectResourceMarkup(Color.argb(255, 255, 255, 0), TextEffect.Glow))
      );

      // The Highlighter block reuses the SolidColor hues and the shared alpha but applies
      // TextEffect.HighlightNatural; YellowHighlighter takes getYellowColor, so it carries the
      // same color as the fallback when both are built from the same cached alpha.
      stylesBuilder.add(new VisualMarkupSystemStyle(VisualMarkupNamedStyleCategory.Highlighter, "BlueHighlighter", R.string.note_blue_highlighter, new TextEffectResourceMarkup(Color.argb(getAlpha(), 42, 127, 255), TextEffect.HighlightNatural)),
                        new VisualMarkupSystemStyle(VisualMarkupNamedStyleCategory.Highlighter, "BrownHighlighter", R.string.note_brown_highlighter, new TextEffectResourceMarkup(Color.argb(getAlpha(), 158, 83, 41), TextEffect.HighlightNatural)),
                        new VisualMarkupSystemStyle(VisualMarkupNamedStyleCategory.Highlighter, "GrayHighlighter", R.string.note_gray_highlighter, new TextEffectResourceMarkup(Color.argb(getAlpha(), 107, 107, 107), TextEffect.HighlightNatural)),
                        new VisualMarkupSystemStyle(VisualMarkupNamedStyleCategory.Highlighter, "GreenHighlighter", R.string.note_green_highlighter, new TextEffectResourceMarkup(Color.argb(getAlpha(), 0, 204, 0), TextEffect.HighlightNatural)),
                        new VisualMarkupSystemStyle(VisualMarkupNamedStyleCategory.Highlighter, "OrangeHighlighter", R.string.note_orange_highlighter, new TextEffectResourceMarkup(Color.argb(getAlpha(), 255, 102, 0), TextEffect.HighlightNatural)),
                        new VisualMarkupSystemStyle(VisualMarkupNamedStyleCategory.Highlighter, "PinkHighlighter", R.string.note_pink_highlighter, new TextEffectResourceMarkup(Color.argb(getAlpha(), 246, 86, 184), TextEffect.HighlightNatural)),
                        new VisualMarkupSystemStyle(VisualMarkupNamedStyleCategory.Highlighter, "PurpleHighlighter", R.string.note_purple_highlighter, new TextEffectResourceMarkup(Color.argb(getAlpha(), 164, 73, 255), TextEffect.HighlightNatural)),
                        new VisualMarkupSystemStyle(VisualMarkupNamedStyleCategory.Highlighter, "RedHighlighter", R.string.note_red_highlighter, new TextEffectResourceMarkup(Color.argb(getAlpha(), 255, 0, 0), TextEffect.HighlightNatural)),
                        new VisualMarkupSystemStyle(VisualMarkupNamedStyleCategory.Highlighter, "YellowHighlighter", R.string.note_yellow_highlighter, new TextEffectResourceMarkup(getYellowColor(), TextEffect.HighlightNatural))
      );

      // Inductive styles set their own alpha values, 191 for the highlights except 127 for Sin,
      // instead of calling getAlpha, so the color-scheme setting does not change them. Most pair a
      // highlight with an image or a border in a ResourceMarkupGroup. Images are referenced by
      // relative asset paths, and one file may serve several styles, as heart.png does for Love
      // and GodsLove in different colors.
      stylesBuilder.add(new VisualMarkupSystemStyle(VisualMarkupNamedStyleCategory.Inductive, "Atonement", R.string.note_atonement, new ResourceMarkupGroup(new TextEffectResourceMarkup(Color.argb(191, 253, 180, 98), TextEffect.Highlight), new ImageResourceMarkup(1, ImageOffset.None, ImagePosition.Center, "Images/Markup/arcsolid.png", Color.argb(255, 227, 26, 28)))),
                        new VisualMarkupSystemStyle(VisualMarkupNamedStyleCategory.Inductive, "Believe", R.string.note_believe, new ResourceMarkupGroup(new TextEffectResourceMarkup(Color.argb(191, 179, 222, 105), TextEffect.Highlight), new ImageResourceMarkup(1, ImageOffset.None, ImagePosition.Center, "Images/Markup/openbook.png", Color.argb(255, 152, 78, 163)))),
                        new VisualMarkupSystemStyle(VisualMarkupNamedStyleCategory.Inductive, "Bless", R.string.note_bless, new ResourceMarkupGroup(new TextEffectResourceMarkup(Color.argb(191, 251, 128, 114), TextEffect.Highlight), new BorderResourceMarkup(BorderStyle.WavySmooth, 1, Color.argb(255, 152, 78, 163), LineOptions.Box.getValue(), 1))),
                        new VisualMarkupSystemStyle(VisualMarkupNamedStyleCategory.Inductive, "Blood", R.string.note_blood, new ImageResourceMarkup(1, ImageOffset.None, ImagePosition.Center, "Images/Markup/drops.png", Color.argb(255, 227, 26, 28))),
                        new VisualMarkupSystemStyle(VisualMarkupNamedStyleCategory.Inductive, "Circumcised", R.string.note_circumcised, new ImageResourceMarkup(1, ImageOffset.None, ImagePosition.Center, "Images/Markup/circumcised.png", Color.argb(255, 219, 30, 42))),
                        new VisualMarkupSystemStyle(VisualMarkupNamedStyleCategory.Inductive, "Clock", R.string.note_clock, new ImageResourceMarkup(1, ImageOffset.None, ImagePosition.End, "Images/Markup/clock.png", Color.argb(255, 86, 174, 79))),
                        new VisualMarkupSystemStyle(VisualMarkupNamedStyleCategory.Inductive, "ComingOfTheLord", R.string.note_coming_of_the_lord, new ResourceMarkupGroup(new TextEffectResourceMarkup(Color.argb(191, 255, 255, 188), TextEffect.Highlight), new BorderResourceMarkup(BorderStyle.WavySmooth, 2, Color.argb(255, 152, 78, 163), LineOptions.Box.getValue(), 1))),
                        new VisualMarkupSystemStyle(VisualMarkupNamedStyleCategory.Inductive, "Covenant", R.string.note_covenant, new ResourceMarkupGroup(new TextEffectResourceMarkup(Color.argb(191, 251, 128, 114), TextEffect.Highlight), new BorderResourceMarkup(BorderStyle.Normal, 2, Color.argb(255, 255, 255, 51), LineOptions.Box.getValue(), 1))),
                        new VisualMarkupSystemStyle(VisualMarkupNamedStyleCategory.Inductive, "Cry", R.string.note_cry, new ImageResourceMarkup(1, ImageOffset.None, ImagePosition.Center, "Images/Markup/cursiveC.png", Color.argb(255, 227, 26, 28))),
                        new VisualMarkupSystemStyle(VisualMarkupNamedStyleCategory.Inductive, "Curse", R.string.note_curse, new ResourceMarkupGroup(new TextEffectResourceMarkup(Color.argb(191, 128, 64, 64), TextEffect.HighlightNatural), new BorderResourceMarkup(BorderStyle.WavySmooth, 2, Color.argb(255, 255, 127, 0), LineOptions.Box.getValue(), 1))),
                        new VisualMarkupSystemStyle(VisualMarkupNamedStyleCategory.Inductive, "DayOfTheLord", R.string.note_day_of_the_lord, new ResourceMarkupGroup(new TextEffectResourceMarkup(Color.argb(191, 252, 205, 229), TextEffect.Highlight), new BorderResourceMarkup(BorderStyle.Normal, 2, Color.argb(255, 255, 127, 0), LineOptions.Box.getValue(), 1))),
                        new VisualMarkupSystemStyle(VisualMarkupNamedStyleCategory.Inductive, "Death", R.string.note_death, new ImageResourceMarkup(1, ImageOffset.None, ImagePosition.Center, "Images/Markup/tombstone.png", Color.argb(255, 128, 128, 128))),
                        new VisualMarkupSystemStyle(VisualMarkupNamedStyleCategory.Inductive, "Devil", R.string.note_devil, new ImageResourceMarkup(1, ImageOffset.None, ImagePosition.Center, "Images/Markup/devil.png", Color.argb(255, 219, 30, 42))),
                        new VisualMarkupSystemStyle(VisualMarkupNamedStyleCategory.Inductive, "EternalLife", R.string.note_eternal_life, new ResourceMarkupGroup(new TextEffectResourceMarkup(Color.argb(191, 190, 186, 218), TextEffect.Highlight), new BorderResourceMarkup(BorderStyle.Normal, 2, Color.argb(255, 77, 175, 74), LineOptions.Box.getValue(), 1))),
                        new VisualMarkupSystemStyle(VisualMarkupNamedStyleCategory.Inductive, "God", R.string.note_god, new ResourceMarkupGroup(new TextEffectResourceMarkup(Color.argb(191, 255, 237, 111), TextEffect.Highlight), new ImageResourceMarkup(1, ImageOffset.None, ImagePosition.Center, "Images/Markup/triangle.png", Color.argb(255, 128, 0, 128)))),
                        new VisualMarkupSystemStyle(VisualMarkupNamedStyleCategory.Inductive, "GodsLove", R.string.note_godslove, new ResourceMarkupGroup(new TextEffectResourceMarkup(Color.argb(191, 255, 237, 111), TextEffect.Highlight), new ImageResourceMarkup(1, ImageOffset.None, ImagePosition.Center, "Images/Markup/heart.png", Color.argb(255, 219, 30, 42)))),
                        new VisualMarkupSystemStyle(VisualMarkupNamedStyleCategory.Inductive, "Gospel", R.string.note_gospel, new ResourceMarkupGroup(new TextEffectResourceMarkup(Color.argb(191, 179, 222, 105), TextEffect.Highlight), new ImageResourceMarkup(1, ImageOffset.None, ImagePosition.Center, "Images/Markup/cone.png", Color.argb(255, 227, 26, 28)))),
                        new VisualMarkupSystemStyle(VisualMarkupNamedStyleCategory.Inductive, "Grace", R.string.note_grace, new ResourceMarkupGroup(new TextEffectResourceMarkup(Color.argb(191, 128, 177, 211), TextEffect.Highlight), new BorderResourceMarkup(BorderStyle.Normal, 2, Color.argb(255, 255, 255, 51), LineOptions.Box.getValue(), 1))),
                        new VisualMarkupSystemStyle(VisualMarkupNamedStyleCategory.Inductive, "Holy", R.string.note_holy, new ResourceMarkupGroup(new TextEffectResourceMarkup(Color.argb(191, 255, 237, 111), TextEffect.Highlight), new BorderResourceMarkup(BorderStyle.WavySmooth, 1, Color.argb(255, 152, 78, 163), LineOptions.Box.getValue(), 1))),
                        new VisualMarkupSystemStyle(VisualMarkupNamedStyleCategory.Inductive, "HolySpirit", R.string.note_holy_spirit, new ResourceMarkupGroup(new TextEffectResourceMarkup(Color.argb(191, 255, 237, 111), TextEffect.Highlight), new ImageResourceMarkup(1, ImageOffset.None, ImagePosition.Center, "Images/Markup/rain.png", Color.argb(255, 128, 0, 255)))),
                        new VisualMarkupSystemStyle(VisualMarkupNamedStyleCategory.Inductive, "Israel", R.string.note_israel, new ResourceMarkupGroup(new TextEffectResourceMarkup(Color.argb(191, 141, 211, 199), TextEffect.Highlight), new ImageResourceMarkup(1, ImageOffset.None, ImagePosition.Center, "Images/Markup/starofdavid.png", Color.argb(255, 55, 125, 184)))),
                        new VisualMarkupSystemStyle(VisualMarkupNamedStyleCategory.Inductive, "JesusChrist", R.string.note_jesus_christ, new ResourceMarkupGroup(new TextEffectResourceMarkup(Color.argb(191, 255, 237, 111), TextEffect.Highlight), new ImageResourceMarkup(1, ImageOffset.None, ImagePosition.After, "Images/Markup/cross.png", Color.argb(255, 128, 0, 255)))),
                        new VisualMarkupSystemStyle(VisualMarkupNamedStyleCategory.Inductive, "Kingdom", R.string.note_kingdom, new ResourceMarkupGroup(new TextEffectResourceMarkup(Color.argb(191, 128, 177, 211), TextEffect.Highlight), new ImageResourceMarkup(1, ImageOffset.None, ImagePosition.Center, "Images/Markup/crownsimple.png", Color.argb(255, 152, 78, 163)))),
                        new VisualMarkupSystemStyle(VisualMarkupNamedStyleCategory.Inductive, "Land", R.string.note_land, new ResourceMarkupGroup(new TextEffectResourceMarkup(Color.argb(191, 141, 211, 199), TextEffect.Highlight), new BorderResourceMarkup(BorderStyle.Normal, 2, Color.argb(255, 77, 175, 74), LineOptions.Underline.getValue(), 2))),
                        new VisualMarkupSystemStyle(VisualMarkupNamedStyleCategory.Inductive, "Law", R.string.note_law, new ImageResourceMarkup(1, ImageOffset.None, ImagePosition.Center, "Images/Markup/openbook.png", Color.argb(255, 152, 78, 163))),
                        new VisualMarkupSystemStyle(VisualMarkupNamedStyleCategory.Inductive, "Listen", R.string.note_listen, new ImageResourceMarkup(1, ImageOffset.None, ImagePosition.Center, "Images/Markup/ear.png", Color.argb(255, 77, 175, 74))),
                        new VisualMarkupSystemStyle(VisualMarkupNamedStyleCategory.Inductive, "Love", R.string.note_love, new ImageResourceMarkup(1, ImageOffset.None, ImagePosition.Center, "Images/Markup/heart.png", Color.argb(255, 255, 0, 255))),
                        new VisualMarkupSystemStyle(VisualMarkupNamedStyleCategory.Inductive, "Location", R.string.note_location, new BorderResourceMarkup(BorderStyle.Normal, 2, Color.argb(255, 77, 175, 74), LineOptions.Underline.getValue(), 2)),
                        new VisualMarkupSystemStyle(VisualMarkupNamedStyleCategory.Inductive, "Nations", R.string.note_nations, new ResourceMarkupGroup(new TextEffectResourceMarkup(Color.argb(191, 141, 211, 199), TextEffect.Highlight), new BorderResourceMarkup(BorderStyle.Normal, 2, Color.argb(255, 152, 78, 163), LineOptions.Underline.getValue(), 2))),
                        new VisualMarkupSystemStyle(VisualMarkupNamedStyleCategory.Inductive, "Pray", R.string.note_pray, new ResourceMarkupGroup(new TextEffectResourceMarkup(Color.argb(191, 252, 205, 229), TextEffect.HighlightNatural), new ImageResourceMarkup(1, ImageOffset.None, ImagePosition.Center, "Images/Markup/stomach.png", Color.argb(255, 152, 78, 163)))),
                        new VisualMarkupSystemStyle(VisualMarkupNamedStyleCategory.Inductive, "Redeem", R.string.note_redeem, new ResourceMarkupGroup(new TextEffectResourceMarkup(Color.argb(191, 255, 237, 111), TextEffect.HighlightNatural), new BorderResourceMarkup(BorderStyle.WavySmooth, 2, Color.argb(255, 227, 26, 28), LineOptions.Box.getValue(), 1))),
                        new VisualMarkupSystemStyle(VisualMarkupNamedStyleCategory.Inductive, "Remnant", R.string.note_remnant, new ImageResourceMarkup(1, ImageOffset.None, ImagePosition.Center, "Images/Markup/tworectangles.png", Color.argb(255, 55, 125, 184))),
                        new VisualMarkupSystemStyle(VisualMarkupNamedStyleCategory.Inductive, "Repent", R.string.note_repent, new ResourceMarkupGroup(new TextEffectResourceMarkup(Color.argb(191, 255, 255, 188), TextEffect.Highlight), new ImageResourceMarkup(1, ImageOffset.None, ImagePosition.End, "Images/Markup/repent.png", Color.argb(255, 219, 30, 42)))),
                        new VisualMarkupSystemStyle(VisualMarkupNamedStyleCategory.Inductive, "Righteous", R.string.note_righteous, new ResourceMarkupGroup(new TextEffectResourceMarkup(Color.argb(191, 141, 211, 199), TextEffect.Highlight), new ImageResourceMarkup(1, ImageOffset.None, ImagePosition.Center, "Images/Markup/cursiveR.png", Color.argb(255, 55, 125, 184)))),
                        new VisualMarkupSystemStyle(VisualMarkupNamedStyleCategory.Inductive, "Sign", R.string.note_sign, new ImageResourceMarkup(1, ImageOffset.None, ImagePosition.Center, "Images/Markup/stop.png", Color.argb(255, 227, 26, 28))),
                        new VisualMarkupSystemStyle(VisualMarkupNamedStyleCategory.Inductive, "Sin", R.string.note_sin, new TextEffectResourceMarkup(Color.argb(127, 128, 64, 64), TextEffect.HighlightNatural)),
                        new VisualMarkupSystemStyle(VisualMarkupNamedStyleCategory.Inductive, "Suffer", R.string.note_suffer, new ImageResourceMarkup(1, ImageOffset.None, ImagePosition.Center, "Images/Markup/triple-slash.png", Color.argb(255, 227, 26, 28))),
                        new VisualMarkupSystemStyle(VisualMarkupNamedStyleCategory.Inductive, "Tabernacle", R.string.note_tabernacle, new TextEffectResourceMarkup(Color.argb(191, 141, 211, 199), TextEffect.Highlight)),
                        new VisualMarkupSystemStyle(VisualMarkupNamedStyleCategory.Inductive, "Unholy", R.string.note_unholy, new ResourceMarkupGroup(new TextEffectResourceMarkup(Color.argb(191, 255, 255, 188), TextEffect.Highlight), new ImageResourceMarkup(1, ImageOffset.None, ImagePosition.Center, "Images/Markup/unholy.png", Color.argb(255, 144, 73, 156)))),
                        new VisualMarkupSystemStyle(VisualMarkupNamedStyleCategory.Inductive, "Unrighteous", R.string.note_unrighteous, new ResourceMarkupGroup(new TextEffectResourceMarkup(Color.argb(191, 141, 211, 199), TextEffect.Highlight), new ImageResourceMarkup(1, ImageOffset.None, ImagePosition.Center, "Images/Markup/unrighteous.png", Color.argb(255, 100, 144, 188)))),
                        new VisualMarkupSystemStyle(VisualMarkupNamedStyleCategory.Inductive, "Wrath", R.string.note_wrath, new ImageResourceMarkup(1, ImageOffset.None, ImagePosition.Center, "Images/Markup/cursiveW.png", Color.argb(255, 227, 26, 28)))
      );

      // The two internal styles are shared static instances appended after every other style, so
      // they also enter the path map and are returned by getPaletteStyles for whatever category
      // they carry.
      stylesBuilder.add(VisualMarkupInternalStyle.HighlightWithColorStyleDefault,
                        VisualMarkupInternalStyle.NoHighlightStyle
      );

      // The volatile write happens only after the whole list is built, so other threads see either
      // null or the complete list, never a partial one.
      s_styles = stylesBuilder.build();
    }
  }

  /**
   * Gets system styles map.
   *
   * @return System styles map indexed by style path.
   */
  private static ImmutableMap<String, VisualMarkupNamedStyle> getSystemStylesByPathMap() {
    // Same double-checked pattern as getStyles: the lock is taken only while the map is missing.
    if (s_systemStylesByPath == null) {
      initSystemStylesByPathMap();
    }
    return s_systemStylesByPath;
  }

  /**
   * Initializes system styles map.
   */
  private static synchronized void initSystemStylesByPathMap() {
    // Recheck under the class monitor; the getStyles call below may enter initStyles, which
    // re-enters the same monitor.
    if (s_systemStylesByPath == null) {
      ImmutableMap.Builder<String, VisualMarkupNamedStyle> builder = ImmutableMap.builder();
      // Walks the list in insertion order, so the map's iteration order follows the style list.
      for (VisualMarkupNamedStyle systemStyle : getStyles()) {
        // Guava's builder rejects a null key or value here, so every style in the list must report
        // a non-null path.
        builder.put(systemStyle.getStylePath(), systemStyle);
      }
      // build throws IllegalArgumentException when two styles share a path, and the field then
      // stays null, so every later path lookup fails the same way; any style added to initStyles
      // needs a path no other style uses.
      s_systemStylesByPath = builder.build();
    }
  }

  /**
   * Returns the cached 0-255 alpha used by the translucent SolidColor and Highlighter colors and
   * by getYellowColor; the first call reads the setting.
   */
  private static int getAlpha() {
    if (s_alpha == null) {
      initAlpha();
    }
    // Unboxes the cached Integer into the int return value.
    return s_alpha;
  }

  /**
   * Shares the class monitor with initStyles, which calls getAlpha while already holding that
   * monitor; the re-entry is allowed.
   */
  private static synchronized void initAlpha() {
    if (s_alpha == null) {
      // The color scheme is read once from the settings model for the application context; a later
      // change to the scheme has no effect until resetStyles clears this value.
      s_alpha = LogosServices.getSettingsModel(ApplicationUtility.getApplicationContext()).getColorScheme() == ResourceDisplaySettings.ColorScheme.LOW_LIGHT ? 102 : 77; // 40% for low light, 30% otherwise
    }
  }
}
