/*
 * Builds one text-insert markup that shows a reading-plan banner in a light-gray Arial paragraph.
 * The banner holds the bold range, an optional duration, and a right-aligned reference to the next
 * reading, which becomes a link when a display URI is given; an optional title goes on a second
 * line. The element list goes to NativeResourceMarkupUtility, which places it before the target
 * text for a plan start and after it otherwise.
 */
package com.solvolio.digitallibrary.visualmarkup;

import android.graphics.Color;
import android.net.Uri;

import com.solvolio.commonlogos.resourcedisplay.EmbeddedResourceDisplayUri;
import com.solvolio.richtext.RichTextAlignment;
import com.solvolio.richtext.RichTextElement;
import com.solvolio.richtext.RichTextEndElement;
import com.solvolio.richtext.RichTextFrameThickness;
import com.solvolio.richtext.RichTextParagraph;
import com.solvolio.richtext.RichTextRun;
import com.solvolio.richtext.RichTextTab;
import com.solvolio.richtext.RichTextTabKind;
import com.solvolio.richtext.RichTextUriLink;

import java.util.ArrayList;
import java.util.List;

public final class ReadingPlanMarkup extends ResourceMarkup {

	/**
	 * Opaque gray with each color channel set to 0xE6 (230).
	 */
	private static final int c_backgroundColor = Color.argb(0xFF, 0xE6, 0xE6, 0xE6);

	public ReadingPlanMarkup(boolean startPlan, String readingPlanRange,
			String readingPlanDuration,
			String nextReadingPlanReadingRef,
			EmbeddedResourceDisplayUri uri,
			String readingPlanTitle) {
		List<RichTextElement> elements = new ArrayList<RichTextElement>();
		RichTextParagraph paragraph = new RichTextParagraph();
		paragraph.fontFamily = "Arial";
		paragraph.margin = new RichTextFrameThickness( 2.0, 2.0, 2.0, 2.0);
		paragraph.fontSize = 8.0;
		paragraph.backgroundColor = c_backgroundColor;
		paragraph.textAlignment = RichTextAlignment.Left;
		elements.add( paragraph );
		RichTextRun run = new RichTextRun( readingPlanRange );
		run.fontBold = Boolean.TRUE;
		elements.add( run );
		// The duration and its " | " separator are added only when a duration is given; both are
		// explicitly not bold.
		if( readingPlanDuration != null )
		{
			run = new RichTextRun( " | " ) ;
			run.fontBold = Boolean.FALSE;
			elements.add( run );
			run = new RichTextRun( readingPlanDuration );
			run.fontBold = Boolean.FALSE;
			elements.add( run );
		}
		// nextReadingPlanReadingRef and readingPlanTitle must be non-null because isEmpty is
		// called on them; an empty value only leaves out that part.
		if( !nextReadingPlanReadingRef.isEmpty() )
		{
			// The flush-right tab pushes the reference to the right edge of the line.
			RichTextTab tab = new RichTextTab( RichTextTabKind.FlushRight );
			elements.add( tab );

			boolean hotLinkAdded = false;

			if( uri != null ) {
				Uri hotStringUri = Uri.parse( NativeResourceMarkupUtility.MARKUP_HOT_STRING_PREFIX + uri.toHotStringUri().toString() );

				if( !hotStringUri.toString().isEmpty() ) {
					RichTextUriLink hotLink = new RichTextUriLink();
					hotLink.setUri( hotStringUri );
	    			elements.add( hotLink );

	    			hotLinkAdded = true;
				}
			}

			run = new RichTextRun( nextReadingPlanReadingRef );
			run.fontBold = Boolean.FALSE;
			elements.add( run );

			// The end element closes the link only when one was opened, so the link spans exactly
			// the reference run.
			if( hotLinkAdded ) {
				RichTextEndElement endLink = new RichTextEndElement();
	    		elements.add( endLink );
			}
		}

		if( !readingPlanTitle.isEmpty() )
		{
			run = new RichTextRun( "\n" ) ;
			run.fontBold = Boolean.FALSE;
			elements.add( run );
			run = new RichTextRun( readingPlanTitle );
			run.fontBold = Boolean.FALSE;
			elements.add( run );
		}

		// Closes the paragraph that opens the list.
		elements.add( new RichTextEndElement() );

		// startPlan true maps to Before (1) and false to After (2); style Normal and inheritance
		// ResourceDefault are fixed.
		m_nativeMarkup = NativeResourceMarkupUtility.createTextInsertMarkup(elements, startPlan ?
				TextInsertResourceMarkupPlacement.Before:
				TextInsertResourceMarkupPlacement.After,
				TextInsertResourceMarkupStyle.Normal, TextInsertResourceMarkupFormatInheritance.ResourceDefault);
	}
}
