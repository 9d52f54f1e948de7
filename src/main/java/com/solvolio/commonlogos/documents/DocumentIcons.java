package com.solvolio.commonlogos.documents;

import android.content.Context;
import android.graphics.drawable.Drawable;

import androidx.core.content.res.ResourcesCompat;

import com.solvolio.commonlogos.R;

/**
 * Provides the icons for documents
 */
public class DocumentIcons
{
	public static Drawable getIcon(Context context, DocumentKind kind)
	{
		int drawableId = -1;
		// A string switch compares names with equals, so any kind carrying a matching name gets
		// the icon; a null kind or null name throws NullPointerException here.
		switch (kind.getName())
		{
			case DocumentKind.PASSAGE_LIST_KIND_NAME:
				drawableId = R.drawable.ic_menu_passage_list_document;
				break;

			case DocumentKind.CLIPPINGS_KIND_NAME:
				drawableId = R.drawable.ic_menu_clipping_document;
				break;

			case DocumentKind.READING_PLAN_KIND_NAME:
				drawableId = R.drawable.ic_menu_reading_plan;
				break;

			case DocumentKind.SERMON_KIND_NAME:
				drawableId = R.drawable.ic_menu_sermon_document;
				break;

			// Unrecognized kind names show the input-error indicator, so the initial -1 never
			// reaches the lookup.
			default:
				drawableId = R.drawable.indicator_input_error;
		}

		// Passing a null theme resolves the drawable without theme attributes.
		return ResourcesCompat.getDrawable(context.getResources(), drawableId, null);
	}
}
