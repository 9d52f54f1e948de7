/*
 * Wraps Android text paints so that native code can measure and draw text in one typeface, size
 * and set of trait bits. The constructor builds a filled paint and copies its metrics into
 * package-visible fields. setStrokeColor adds or removes a second outline paint that is drawn over
 * the fill and can widen those metrics. measureText and scriptExtTextOut both rewrite byte order
 * marks in the caller's array before use, and each consults the stroke paint only while it exists.
 */
package com.solvolio.digitallibrary;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.FontMetrics;
import android.graphics.Typeface;
import android.text.TextPaint;

import com.solvolio.utility.UsedByNative;

@UsedByNative
class Font
{
   private TextPaint m_paint;
   private TextPaint m_paintStroke;
   float m_ascent;
   float m_descent;
   float m_bottom;
   float m_leading;
   float m_top;

   @Override
   public String toString()
   {
      return "Font(ascent=" + m_ascent +
          ", descent=" + m_descent +
          ", bottom=" + m_bottom +
          ", leading=" + m_leading +
          ", top=" + m_top + ")";
   }

   Font(Typeface font, int height, int traits)
   {
      m_paint = new TextPaint();
      m_paint.setTypeface(font);
      m_paint.setAntiAlias(true);
      m_paint.setColor(Color.BLACK);
      m_paint.setStyle(Paint.Style.FILL);
      // Negative heights are treated by magnitude, so -12 and 12 both give a 12-pixel text size.
      int nSize = Math.abs(height);
      m_paint.setTextSize(nSize);
      // Traits are bit flags where 0x10 turns on underline and 0x01 asks for bold, so traits 0x11
      // gives underlined bold text.
      boolean underline = (FONT_TRAIT_UNDERLINE & traits) == FONT_TRAIT_UNDERLINE;
      m_paint.setUnderlineText(underline);
      boolean bold = (FT_Bold & traits) == FT_Bold;
      // Synthetic bold is applied only when the typeface is not already bold.
      if (bold && !font.isBold())
      {
         m_paint.setFakeBoldText(true);
      }
      FontMetrics fontMetrics = m_paint.getFontMetrics();
      m_ascent = fontMetrics.ascent;
      m_descent = fontMetrics.descent;
      m_bottom = fontMetrics.bottom;
      m_leading = fontMetrics.leading;
      m_top = fontMetrics.top;
   }

   float measureText(char[] text, int lengthText)
   {
      removeBOM(text, lengthText);

      if (null != m_paintStroke)
      {
         // With an outline present the wider of the two measurements is returned, since the stroke
         // can extend past the filled glyphs.
         float fWidthFill = m_paint.measureText(text, 0, lengthText);
         float fWidthStroke = m_paintStroke.measureText(text, 0, lengthText);
         return Math.max(fWidthStroke, fWidthFill);
      }
      else
      {
         return m_paint.measureText(text, 0, lengthText);
      }
   }

   void scriptExtTextOut(char[] text, int count, int x, int y, Canvas canvas)
   {
      removeBOM(text, count);

      // The fill is drawn first and the outline on top of it at the same origin.
      canvas.drawText(text, 0, count, x, y, m_paint);
      if (null != m_paintStroke)
      {
         canvas.drawText(text, 0, count, x, y, m_paintStroke);
      }
   }

   /// Replaces byte order marks with zero-width spaces.
   /// @param text The text to process.
   /// @param lengthText The number of chars in text.
   private static synchronized void removeBOM(final char[] text, final int lengthText)
   {
      for (int i = 0; i < lengthText; i++)
      {
         if (text[i] == 0xFEFF)
         {
            text[i] = 0x200B;
         }
      }
   }

   void setColor(int color)
   {
      m_paint.setColor(color);
   }

   /**
    * Turning the outline off resets the metrics from the fill paint alone, while turning it on
    * creates the stroke paint once and afterwards only recolours it.
    */
   void setStrokeColor(boolean activated, int color)
   {
      if (!activated)
      {
         m_paintStroke = null;
         FontMetrics fontMetrics = m_paint.getFontMetrics();
         m_ascent = fontMetrics.ascent;
         m_descent = fontMetrics.descent;
         m_bottom = fontMetrics.bottom;
         m_leading = fontMetrics.leading;
         m_top = fontMetrics.top;
      }
      else
      {
         if (null == m_paintStroke)
         {
            m_paintStroke = new TextPaint(m_paint);
            m_paintStroke.setStyle(Paint.Style.STROKE);
            // The outline width scales with text size, for example 20 × 0.045 = 0.9 pixels.
            m_paintStroke.setStrokeWidth(m_paintStroke.getTextSize() * FONT_STROKE_MULTIPLIER);

            FontMetrics fontMetrics = m_paintStroke.getFontMetrics();
            // Each metric keeps the greater of the fill and stroke values, compared field by
            // field.
            if (fontMetrics.ascent > m_ascent)
            {
               m_ascent = fontMetrics.ascent;
            }
            if (fontMetrics.descent > m_descent)
            {
               m_descent = fontMetrics.descent;
            }
            if (fontMetrics.bottom > m_bottom)
            {
               m_bottom = fontMetrics.bottom;
            }
            if (fontMetrics.leading > m_leading)
            {
               m_leading = fontMetrics.leading;
            }
            if (fontMetrics.top > m_top)
            {
               m_top = fontMetrics.top;
            }
         }
         m_paintStroke.setColor(color);
      }
   }

   private static final String TAG = "Font";
   private static final float FONT_STROKE_MULTIPLIER = 0.045f;
   private static final int FONT_TRAIT_UNDERLINE = 0x10;
   private static final int FT_Bold = 0x01;

   private static byte[] s_charDirections;

   /**
    * Native class initialisation runs once when the class is loaded, before any Font can be built.
    */
   static
   {
      nativeClassInit();
   }
   private static native void nativeClassInit();
}
