/*
 * Wraps native image markup built from raw image bytes or from an image URL mapped to an Android
 * asset path, together with opacity, position, offset and an optional color. Both public
 * constructors delegate to the private one, which converts the URL through toAssetUrl and turns a
 * nullable color into a flag plus a value. create reads an ImageResourceMarkup element's
 * attributes and an optional base64 image-data child, fills defaults for missing attributes, and
 * leaves the parser at the next sibling start tag.
 */
package com.solvolio.digitallibrary.visualmarkup;

import com.google.common.base.Preconditions;
import com.solvolio.utility.Base64;
import com.solvolio.utility.KeepForProguard;
import com.solvolio.utility.XmlReadException;
import com.solvolio.utility.XmlUtility;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

@KeepForProguard
public class ImageResourceMarkup extends ResourceMarkup {
	
	/*
	 * The urlSource, if present, is mapped to an android asset URL.
	 */
	private ImageResourceMarkup(byte[] imageData, double imageOpacity, ImagePosition imagePosition, ImageOffset imageOffset, String urlSource, Integer color) {
        // A null color is passed as false with 0.
        m_nativeMarkup = NativeResourceMarkupUtility.createImageMarkup(imageData, imageOpacity, imagePosition, imageOffset, 
        		toAssetUrl(urlSource), color != null, color != null ? color : 0);
    }

    /**
     * Bytes only: there is no URL and no color, and the offset is None.
     */
    public ImageResourceMarkup(byte[] imageData, double imageOpacity, ImagePosition imagePosition) {
        this(imageData, imageOpacity, imagePosition, ImageOffset.None, null, null);        
    }
    
    /**
     * URL only, with no image bytes; the color is always set.
     */
    public ImageResourceMarkup(double imageOpacity, ImageOffset imageOffset, ImagePosition imagePosition, String urlSource, int color) {
        this(null, imageOpacity, imagePosition, imageOffset, urlSource, color);        
    }
    
    private String toAssetUrl(String urlSource) {
    	
		if (urlSource == null)
			return null;

		// Strip a leading "pack://application:,,," or "appbundle://" prefix.
		String cleanPack = urlSource.replaceFirst("(^(pack:\\/\\/application:,,,|appbundle:\\/\\/))?", "");
		
		// Map a leading "Images" folder (optionally preceded by "/") to the "images" asset folder.
		cleanPack = cleanPack.replaceFirst("^\\/?Images", "images");
		
		String assetUrl = "android_asset:" + cleanPack;
		
		return assetUrl;
    }
    
	protected static ImageResourceMarkup create(XmlPullParser parser) throws XmlReadException {
		try {
	
			String imageOffsetStr = null;
			String imagePositionStr = null;
			String imageOpacityStr = null;
			String imageUrl = null;
			String imageColor = null;
			byte[] imageData = null;

			// Precondition: the parser must be on an ImageResourceMarkup start tag, or require
			// throws and the error is wrapped as XmlReadException.
			parser.require(XmlPullParser.START_TAG, null, "ImageResourceMarkup");

			imageOffsetStr = parser.getAttributeValue(null, "image-offset");
			imagePositionStr = parser.getAttributeValue(null, "image-position");
			imageOpacityStr = parser.getAttributeValue(null, "image-opacity");
			imageUrl = parser.getAttributeValue(null, "image-uri");
			imageColor = parser.getAttributeValue(null, "image-color");

			// The child is optional: if the next tag is an end tag, there is no image data.
			// Otherwise the child must be image-data. nextText leaves the parser on that child's
			// end tag, and the tag after it must be the element's end tag, so at most one child is
			// allowed.
			if (parser.nextTag() == XmlPullParser.START_TAG) {
				Preconditions.checkState("image-data".equals(parser.getName()));
				imageData = Base64.decode(parser.nextText(), 0);

				Preconditions.checkState(parser.getEventType() == XmlPullParser.END_TAG);
				Preconditions.checkState(parser.nextTag() == XmlPullParser.END_TAG);
			}

			// Moves past the element's end tag to the next sibling start tag.
			XmlUtility.skipToNextSiblingStartTag(parser);

			// Defaults are opacity 1.0, position None and offset None, with the color unset when
			// missing. A bad number or enum name throws NumberFormatException or
			// IllegalArgumentException, which are not wrapped.
			ImageResourceMarkup imageResourceMarkup = new ImageResourceMarkup(imageData, 
					imageOpacityStr != null ? Double.parseDouble(imageOpacityStr) : 1.0,
					imagePositionStr != null ? ImagePosition.valueOf(imagePositionStr) : ImagePosition.None,
					imageOffsetStr != null ? ImageOffset.valueOf(imageOffsetStr) : ImageOffset.None,
					imageUrl,
					imageColor != null ? Integer.parseInt(imageColor) : null);

			return imageResourceMarkup;

		}  catch (XmlPullParserException | IOException e) {
		      throw new XmlReadException(e);
		}
	}
}
