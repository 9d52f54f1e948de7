package com.solvolio.digitallibrary.visualmarkup;

import com.solvolio.utility.UsedByNative;
import com.solvolio.utility.XmlReadException;

import java.io.Closeable;
import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * A visual markup consists of zero or more visual elements applied to a
 * resource display region.
 * <p>
 * Examples of visual markup include highlights, border markup, text insertion,
 * font size and color markup, etc.
 */
@UsedByNative
public abstract class ResourceMarkup implements Closeable {
	private static final String TAG = "ResourceMarkup";
	private static final boolean LOG_DEBUG = false;

	/**
	 * This holds a native handle, or 0 once close() has run.
	 */
	protected long m_nativeMarkup;

	static {
		// The class cannot be loaded if native initialization fails, so every subclass depends on
		// the native library being present.
		if (!nativeClassInit())
			throw new IllegalStateException("failed to init native code.");
	}

	private native static boolean nativeClassInit();

	/**
	 * Accepts a parser positioned at START_DOCUMENT or at the markup's start tag, and dispatches
	 * on the tag name. An unknown tag throws IllegalStateException rather than XmlReadException.
	 */
	public static ResourceMarkup createFromXml(final XmlPullParser parser)
			throws XmlReadException {
		try {
			if (parser.getEventType() == XmlPullParser.START_DOCUMENT) {
				parser.nextTag();
			}
			parser.require(XmlPullParser.START_TAG, null, null);

			final String tagName = parser.getName();
			final ResourceMarkup markup;

			// dispatch on the markup tag name
			if("ResourceMarkupGroup".equals(tagName)) {
				markup = ResourceMarkupGroup.create(parser);
			}
			else if ("BorderResourceMarkup".equals(tagName)) {
				markup = BorderResourceMarkup.create(parser);
			}
			else if ("FontPropertiesResourceMarkup".equals(tagName)) {
				markup = FontPropertiesResourceMarkup.create(parser);
			}
			else if ("ImageResourceMarkup".equals(tagName)) {
				markup = ImageResourceMarkup.create(parser);
			}
			else if ("TextEffectResourceMarkup".equals(tagName)) {
				markup = TextEffectResourceMarkup.create(parser);
			}
			else if ("TextInsertResourceMarkup".equals(tagName)) {
				markup = TextInsertResourceMarkup.create(parser);
			}
			else {
				throw new IllegalStateException(String.format(
						"Resource markup of type %s is not supported.", tagName));
			}

			return markup;

		} catch (XmlPullParserException | IOException e) {
			throw new XmlReadException(e);
		}
	}

	/**
	 * Frees the native resources associated with this markup.
	 */
	@Override
	public void close() {
		// Calling close() a second time passes 0 to nativeFree.
		nativeFree(m_nativeMarkup);
		m_nativeMarkup = 0;
	}

	@Override
	protected void finalize() throws Throwable {
		// This guard skips the native free when close() has already run.
		if (m_nativeMarkup != 0)
			close();

		super.finalize();
	}

	protected ResourceMarkup() { }

	private native static void nativeFree(long compositon);
}
