/*
 * Builds the text-options panel for a rich text editor and wires it to the LogosEditorDisplay
 * passed to the constructor. The panel has a spinner of fixed point sizes and a tappable list of
 * the default font and three stock fonts. onCreateView inflates the layout into the container,
 * reads the editor's current styles to preselect the size, and adds one row per font with the font
 * name stored as the row's tag. Tapping a row sets that font on the editor and calls
 * updateFontItems, which re-reads the editor's font and moves the checkmark. getTitleForFontName
 * uses the same resource map to turn a font name back into a display title.
 */
package com.solvolio.commonlogos.view;

import android.content.Context;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.common.base.Strings;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.solvolio.commonlogos.R;
import com.solvolio.digitallibrary.FontManager;
import com.solvolio.digitallibrary.LogosEditorDisplay;
import com.solvolio.digitallibrary.SinaiEditorStyleSpecification;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

public class LogosRichTextTextOptionsViewModel
{
    private final LogosEditorDisplay m_editorDisplay;
    private LinearLayout m_layoutFonts;

    /**
     * Must stay in ascending order because onCreateView finds the editor's size with
     * Arrays.binarySearch; spinner positions map one-to-one onto this array.
     */
    private static final int[]  FONT_SIZES   = { 8, 9, 10, 11, 12, 14, 16, 18, 20, 22, 24 };
    private static final Map<FontManager.StockFontFace, Integer>  STOCK_FONT_RESOURCE_TITLES;
    static
    {
        // The null key stands for the editor's default font; its title labels the empty-name row
        // and is what getTitleForFontName returns for a null or empty name.
        STOCK_FONT_RESOURCE_TITLES = Maps.newHashMap();
        STOCK_FONT_RESOURCE_TITLES.put(null, R.string.rich_text_formatting_text_options_fonts_default);
        STOCK_FONT_RESOURCE_TITLES.put(FontManager.StockFontFace.SERIF, R.string.rich_text_formatting_text_options_fonts_serif);
        STOCK_FONT_RESOURCE_TITLES.put(FontManager.StockFontFace.SANSSERIF, R.string.rich_text_formatting_text_options_fonts_sans);
        STOCK_FONT_RESOURCE_TITLES.put(FontManager.StockFontFace.MONOSPACE, R.string.rich_text_formatting_text_options_fonts_monospace);
    };

    public LogosRichTextTextOptionsViewModel(LogosEditorDisplay editorDisplay)
    {
        m_editorDisplay = editorDisplay;
    }

    public void onCreateView(final Context context, final LayoutInflater inflater, ViewGroup containerView)
    {
        View layout;
        // Inflated without attaching and then added explicitly; the findViewById calls below
        // search containerView, so they only find the spinner and the font list after this
        // addView.
        layout = inflater.inflate(R.layout.rich_text_text_options, containerView, false);
        containerView.addView(layout);

        List<String>    sizeStrings;
        sizeStrings = Lists.newArrayListWithCapacity(FONT_SIZES.length);
        for (int fontSize : FONT_SIZES)
            sizeStrings.add(fontSize + " pt");

        final SinaiEditorStyleSpecification specs;
        specs = m_editorDisplay.getStyles();

        final Spinner       fontSize;
        final ArrayAdapter  adapter;

        fontSize = (Spinner)containerView.findViewById(R.id.rich_text_text_options_font_size);

        // Each item is the size followed by " pt", so 12 shows as "12 pt".
        adapter = new ArrayAdapter<String>(inflater.getContext(), R.layout.rich_text_spinner_item, sizeStrings);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        fontSize.setAdapter(adapter);
        // A one-element array lets the anonymous listener read and reset a value that is only
        // assigned after the listener exists; -1 means there is no position to skip.
        final int[] initialPos = { -1 };
        fontSize.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
        {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id)
            {
                // The first report of the initial selection comes from layout, not the user.
                int skipPos = initialPos[0];
                // Cleared before the comparison so at most the first callback is skipped; later
                // choices of the same position still reach setFontSize.
                initialPos[0] = -1;
                if (position == skipPos)
                    return;

                // The position indexes FONT_SIZES directly, so position 5 sets a size of 14.
                m_editorDisplay.setFontSize(FONT_SIZES[position]);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent)
            {
            }
        });

        // A negative result means the editor's size is not in the list, for example 13; the
        // spinner then keeps the selection it already has.
        int sizePos = Arrays.binarySearch(FONT_SIZES, specs.getFontSize());
        if (sizePos >= 0)
            fontSize.setSelection(sizePos);
        // Records the position the first onItemSelected callback will report, so that callback
        // does not push a size back to the editor.
        initialPos[0] = fontSize.getSelectedItemPosition();

        m_layoutFonts = (LinearLayout)containerView.findViewById(R.id.rich_text_text_options_fonts);

        List<Pair<String, String>>  fonts;
        // The empty string names the default font; updateFontItems turns a null or empty current
        // font into "" so this row gets the checkmark in that case.
        fonts = Lists.newArrayList(
            Pair.create("", context.getString(STOCK_FONT_RESOURCE_TITLES.get(null))),
            Pair.create(FontManager.getFontNameForStockFont(FontManager.StockFontFace.SERIF), context.getString(STOCK_FONT_RESOURCE_TITLES.get(FontManager.StockFontFace.SERIF))),
            Pair.create(FontManager.getFontNameForStockFont(FontManager.StockFontFace.SANSSERIF), context.getString(STOCK_FONT_RESOURCE_TITLES.get(FontManager.StockFontFace.SANSSERIF))),
            Pair.create(FontManager.getFontNameForStockFont(FontManager.StockFontFace.MONOSPACE), context.getString(STOCK_FONT_RESOURCE_TITLES.get(FontManager.StockFontFace.MONOSPACE)))
        );
        for (final Pair<String, String> font : fonts)
        {
            View        item;
            TextView    title;

            item = inflater.inflate(R.layout.checked_list_item, null);
            // updateFontItems compares this tag against the editor's current font to decide where
            // the checkmark goes.
            item.setTag(font.first);

            title = (TextView)item.findViewById(android.R.id.text1);
            title.setText(font.second);
            item.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    m_editorDisplay.setFont(font.first);
                    // Re-reads the font from the editor rather than trusting font.first, so the
                    // checkmark follows whatever the editor actually reports.
                    updateFontItems();
                }
            });
            m_layoutFonts.addView(item);
        }
        // Sets the initial checkmark once all rows have been added.
        updateFontItems();
    }

    /**
     * Shows the checkmark only on rows whose tag equals the editor's current font. If the editor
     * reports a font that is not in the list, every checkmark is hidden. Every child is tagged
     * with a non-null String in onCreateView, so the cast and the equals call hold for those rows.
     */
    private void updateFontItems()
    {
        String  targetFont;

        targetFont = m_editorDisplay.getStyles().getFont();
        if (Strings.isNullOrEmpty(targetFont))
            targetFont = "";

        for (int i = 0; i < m_layoutFonts.getChildCount(); i++)
        {
            View        view;
            View        marker;
            String      font;

            view = m_layoutFonts.getChildAt(i);
            font = (String)view.getTag();

            marker = view.findViewById(R.id.checkmark);
            if (font.equals(targetFont))
                marker.setVisibility(View.VISIBLE);
            else
                marker.setVisibility(View.GONE);
        }
    }

    /**
     * Returns the default title for a null or empty name. For a name that FontManager maps to a
     * stock face, it returns that face's title. For any other name it returns null.
     */
    static String getTitleForFontName(Context context, String fontName)
    {
        if (Strings.isNullOrEmpty(fontName))
            return context.getString(STOCK_FONT_RESOURCE_TITLES.get(null));

        Integer titleResId;

        if (!Strings.isNullOrEmpty(fontName))
        {
            FontManager.StockFontFace   stockFace;
            stockFace = FontManager.getStockFontForFontName(fontName);
            titleResId = stockFace != null ? STOCK_FONT_RESOURCE_TITLES.get(stockFace) : null;
        }
        else
            titleResId = null;

        if (titleResId != null)
            return context.getString(titleResId);
        else
            return null;
    }
}
