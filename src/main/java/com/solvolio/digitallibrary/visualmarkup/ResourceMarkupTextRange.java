/*
 * Binds a text range to the markup drawn over it. Closing the pair closes only the markup, which
 * releases its native handle, and leaves the text range untouched.
 */
package com.solvolio.digitallibrary.visualmarkup;

import com.solvolio.digitallibrary.ResourceTextRange;
import com.solvolio.utility.UsedByNative;

import java.io.Closeable;

@UsedByNative
public final class ResourceMarkupTextRange implements Closeable {

	static {
		if (!nativeClassInit())
			throw new IllegalStateException("failed to init native code.");
	}

	public ResourceMarkupTextRange(ResourceTextRange textRange, ResourceMarkup markup) {
		m_textRange = textRange;
		m_markup = markup;
	}

	@Override
	public void close() {
		// After this call the markup's native handle is 0.
		m_markup.close();
	}

	public ResourceTextRange getTextRange() {
		return m_textRange;
	}

	public ResourceMarkup getMarkup() {
		return m_markup;
	}

	private native static boolean nativeClassInit();

	private ResourceTextRange m_textRange;
	private ResourceMarkup m_markup;
}
