package com.solvolio.commonlogos.notes;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import com.solvolio.documents.contracts.notes.NoteIndicatorKind;
import com.solvolio.utility.android.LengthUtility;

/**
 * Note indicator and color view
 */
public final class NoteIndicatorView extends LinearLayout
{
    public static int defaultColor()
    {
        // Row 1, column 3 of COLORS; this matches the defaults used by getActiveNoteColor when
        // nothing is saved.
        return COLORS[1][3];
    }

    public static Integer getActiveNoteColor(Context context)
    {
        SharedPreferences sharedPreferences = context.getSharedPreferences(PREFERENCES_KEY, Context.MODE_PRIVATE);
        // Row and column are saved as two separate keys and are not range-checked, so values
        // outside 0..3 for the row or 0..7 for the column would throw
        // ArrayIndexOutOfBoundsException.
        int selectedColorRow = sharedPreferences.getInt("PreferredColorRow", 1);
        int selectedColorColumn = sharedPreferences.getInt("PreferredColorColumn", 3);
        return COLORS[selectedColorRow][selectedColorColumn];
    }

    /**
     * Register a callback to be invoked when the indicator is changed.
     *
     * @param listener The callback that will run
     */
    public void setNoteIndicatorChangedListener(OnNoteIndicatorChangedListener listener)
    {
        m_noteIndicatorChangedListener = listener;
    }

    public NoteIndicatorKind getSelectedIndicatorKind()
    {
        return m_selectedIndicatorKind;
    }

    public void setSelectedIndicatorKind(NoteIndicatorKind selectedIndicatorKind)
    {
        m_selectedIndicatorKind = selectedIndicatorKind;
        for(int i = 0; i < m_noteIndicators.length; i++)
        {
            // Each indicator button's tag is expected to hold its NoteIndicatorKind; a null tag
            // would throw here.
            if(m_noteIndicators[i].getTag().equals(selectedIndicatorKind))
                m_noteIndicators[i].setBackgroundColor(SELECTED_COLOR);
            else
                m_noteIndicators[i].setBackgroundResource(0);
        }
        // The listener fires even when the kind is set from code rather than by the user.
        if(m_noteIndicatorChangedListener != null)
            m_noteIndicatorChangedListener.onNoteIndicatorKindChanged(selectedIndicatorKind);
    }

    public int getSelectedColor()
    {
        return COLORS[m_selectedColorRow][m_selectedColorColumn];
    }

    /**
     * Only exact matches against the palette are applied; a color not in COLORS leaves the
     * selection unchanged, with no redraw and no callback.
     */
    public void setSelectedColor(int color)
    {
        for (int row = 0; row < COLORS.length; row++)
        {
            for (int column = 0; column < COLORS[row].length; column++)
            {
                if (color == COLORS[row][column])
                {
                    m_selectedColorRow = row;
                    m_selectedColorColumn = column;
                    drawColorButtons();
                    // Passing false means a color set from code is not written back as the user's
                    // preference.
                    onNoteColorChanged(false);
                    return;
                }
            }
        }
    }

    private void drawNoteIndicators(int color)
    {
        final int size = LengthUtility.scaleDipToPx(30);

        int i = 0;
        // Assumes m_noteIndicators has at least as many buttons as getNotesValues returns, in the
        // same order.
        for(NoteIndicatorKind kind : NoteIndicatorKind.getNotesValues())
        {
            m_noteIndicators[i].setImageBitmap(kind.createBitmap(0, color, size, Bitmap.Config.ARGB_8888));
            i++;
        }
    }

    private void drawColorButtons()
    {
        final int size = LengthUtility.scaleDipToPx(30);

        // The buttons always show one row of the palette, the selected row, with one button per
        // column; m_colorButtons must not be longer than a row, which has 8 entries.
        for (int i = 0; i < m_colorButtons.length; i++)
        {
            // A new bitmap is created for each button on every redraw; RGB_565 is enough because
            // the swatch is one opaque color.
            Bitmap colorBitmap = Bitmap.createBitmap(size, size, Bitmap.Config.RGB_565);
            new Canvas(colorBitmap).drawColor(COLORS[m_selectedColorRow][i]);
            m_colorButtons[i].setImageBitmap(colorBitmap);

            if(i == m_selectedColorColumn)
                m_colorButtons[i].setBackgroundColor(SELECTED_COLOR);
            else
                m_colorButtons[i].setBackgroundResource(0);
        }
    }

    private void onNoteColorChanged(boolean saveChanges)
    {
        // the newly-chosen note indicator color
        int color = COLORS[m_selectedColorRow][m_selectedColorColumn];

        // save the newly-chosen note indicator color, if it's a user-initiated change
        if (saveChanges)
        {
            // Row and column are written in two separate commits, so a failure between them could
            // leave a row and column from different selections.
            m_sharedPreferences.edit().putInt("PreferredColorRow", m_selectedColorRow).commit();
            m_sharedPreferences.edit().putInt("PreferredColorColumn", m_selectedColorColumn).commit();
        }

        // draw the new note indicators using the color
        drawNoteIndicators(color);

        // if a changed listener was set, invoke the callback
        if(m_noteIndicatorChangedListener != null)
            m_noteIndicatorChangedListener.onNoteIndicatorColorChanged(color);
    }

    // note indicator color options
    private static final int[][] COLORS =
            {
                    {
                            Color.rgb(0, 0, 0),       // black
                            Color.rgb(166, 0, 0),    // dark red
                            Color.rgb(166, 93, 0),    // dark orange
                            Color.rgb(153, 153, 0),   // dark yellow
                            Color.rgb(0, 128, 0),     // dark green
                            Color.rgb(0, 96, 166),    // dark blue
                            Color.rgb(80, 33, 132),   // dark purple
                            Color.rgb(100, 0, 70),    // dark magenta
                     },
                    {
                            Color.rgb(85, 85, 85),   // dark grey
                            Color.rgb(255, 0, 0),     // red
                            Color.rgb(255, 153, 0),   // orange
                            Color.rgb(238, 238, 0),   // yellow
                            Color.rgb(0, 204, 0),     // green
                            Color.rgb(0, 128, 255),   // blue
                            Color.rgb(128, 51, 204),  // purple
                            Color.rgb(153, 0, 102),   // magenta
                    },
                    {
                            Color.rgb(170, 170, 170),  // grey
                            Color.rgb(255, 128, 128), // light red
                            Color.rgb(255, 204, 128), // light orange
                            Color.rgb(246, 246, 128), // light yellow
                            Color.rgb(128, 230, 128), // light green
                            Color.rgb(128, 191, 255), // light blue
                            Color.rgb(191, 153, 229), // light purple
                            Color.rgb(204, 128, 178), // light magenta
                    },
                    {
                            Color.rgb(255, 255, 255), // white
                            Color.rgb(255, 204, 204), // fainter red
                            Color.rgb(255, 235, 204), // fainter orange
                            Color.rgb(252, 252, 204), // fainter yellow
                            Color.rgb(204, 246, 204), // fainter green
                            Color.rgb(204, 230, 255), // fainter blue
                            Color.rgb(230, 214, 245), // fainter purple
                            Color.rgb(235, 204, 224), // fainter magenta
                    }
            };

    private static final String PREFERENCES_KEY = "EditNotePreferences";
    /**
     * Gray background used to mark the selected indicator and the selected color button.
     */
    private static final int SELECTED_COLOR = Color.rgb(128, 128, 128);

    private ImageButton[] m_noteIndicators;
    private ImageButton[] m_colorButtons;
    private NoteIndicatorKind m_selectedIndicatorKind;

    private int m_selectedColorRow;
    private int m_selectedColorColumn;
    private SharedPreferences m_sharedPreferences;
    private OnNoteIndicatorChangedListener m_noteIndicatorChangedListener;

    /**
     * Interface definition for a callback to be invoked when the indicator is changed.
     */
    public interface OnNoteIndicatorChangedListener
    {
        /**
         * Called when the note indicator color has been changed.
         *
         * @param color The new color value
         */
        void onNoteIndicatorColorChanged(int color);

        /**
         * Called when the note indicator symbol has been changed.
         *
         * @param indicatorKind The new note kind
         */
        void onNoteIndicatorKindChanged(NoteIndicatorKind indicatorKind);
    }

    protected NoteIndicatorView()
    {
        // Passing a null Context to LinearLayout leaves this view without resources; the fields
        // above are never set here.
        super(null);
    }
}
