/*
 * Pairs one display region with a list of text-range markups and owns a native target handle
 * created in the constructor. Callers add ranges and pass getNativeMarkupTarget to native code,
 * which reads the ranges back through the private count and index callbacks. Calling close then
 * frees the handle and closes every range's markup.
 */
package com.solvolio.digitallibrary.visualmarkup;

import com.solvolio.digitallibrary.ResourceDisplayRegion;
import com.solvolio.utility.UsedByNative;

import java.io.Closeable;
import java.util.ArrayList;
import java.util.List;

/**
 * A target of markup composition; binds a target of one or more regions with
 * the markup that should be applied to these regions.
 */
@UsedByNative
public final class ResourceMarkupTarget implements Closeable {

	static {
		// Loading the class throws, wrapped as ExceptionInInitializerError, if native setup
		// reports failure.
		if (!nativeClassInit())
			throw new IllegalStateException("failed to init native code.");
	}

	public ResourceMarkupTarget(ResourceDisplayRegion targetRegion) {
		m_native = nativeInit();

		m_targetRegion = targetRegion;
	}

	public ResourceDisplayRegion getTargetRegion() {
		return m_targetRegion;
	}

	/**
	 * Null ranges are dropped, so getMarkupTextRangeAt never hands null to native code.
	 */
	public void addMarkupRange(ResourceMarkupTextRange markupTextRange) {
		if (markupTextRange != null)
			m_markupTextRanges.add(markupTextRange);
	}

	@Override
	public void close() {
		nativeFree(m_native);
		for (ResourceMarkupTextRange markupTextRange : m_markupTextRanges) {
			markupTextRange.close();
		}
	}

	public long getNativeMarkupTarget() {
		return m_native;
	}

	private native long nativeInit();
	private native static boolean nativeClassInit();
	private native static void nativeFree(long nativeMarkupTarget);

	// called from native code
	@SuppressWarnings("unused")
	private int getMarkupTextRangeCount() { return m_markupTextRanges.size(); }

	// called from native code
	@SuppressWarnings("unused")
	private ResourceMarkupTextRange getMarkupTextRangeAt(int index) {
		// Valid indexes run from 0 to getMarkupTextRangeCount minus one; anything else throws
		// IndexOutOfBoundsException.
		return m_markupTextRanges.get(index);
	}

	private final ResourceDisplayRegion m_targetRegion;
	private long m_native;

	private List<ResourceMarkupTextRange> m_markupTextRanges = new ArrayList<>();
}
