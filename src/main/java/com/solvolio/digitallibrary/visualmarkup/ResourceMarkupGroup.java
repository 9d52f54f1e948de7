package com.solvolio.digitallibrary.visualmarkup;

import com.google.common.collect.Lists;
import com.solvolio.richtext.XmlPullParserRunnable;
import com.solvolio.utility.UsedByNative;
import com.solvolio.utility.XmlReadException;
import com.solvolio.utility.XmlUtility;

import java.io.IOException;
import java.util.Arrays;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * A group of resource markup (e.g., visual markup). Maintains a list of child
 * compositions applied in-order.
 */
@UsedByNative
public class ResourceMarkupGroup extends ResourceMarkup {

	private final List<ResourceMarkup> m_children = Lists.newArrayList();

	/**
	 * Create a new instance of this class from the given list of visual
	 * markup.
	 */
	public ResourceMarkupGroup(ResourceMarkup... children) {
		this(Arrays.asList(children));
	}

	/**
	 * Create a new instance of this class from the given list of markup.
	 */
	public ResourceMarkupGroup(final Iterable<ResourceMarkup> children) {
		// Each child is added as a native handle; the group also keeps the Java child objects.
		m_nativeMarkup = NativeResourceMarkupUtility.createMarkupGroup();

		for (ResourceMarkup child : children)
			addChildMarkup(child);
	}

	/**
	 * @param child
	 * the visual markup to add to this group; markup is applied
	 * in the order in which it is added
	 */
	public void addChildMarkup(ResourceMarkup child) {
		// The child's handle is shared rather than copied, so closing the child affects the handle
		// that this group holds.
		nativeAddChildMarkup(m_nativeMarkup, child.m_nativeMarkup);
		m_children.add(child);
	}

	/**
	 * Reads a markup group and all of its child markup from the parser.
	 * @return Instance of {@link ResourceMarkupGroup}
	 */
	protected static ResourceMarkupGroup create(final XmlPullParser parser)
			throws XmlReadException {
		try {
			parser.require(XmlPullParser.START_TAG, null, "ResourceMarkupGroup");

			final List<ResourceMarkup> children = Lists.newArrayList();

			// Every child start tag is parsed recursively, so groups can be nested.
			XmlUtility.forEachChildStartTag(parser, new XmlPullParserRunnable() {
				@Override
				public void run() throws XmlReadException {
					children.add(ResourceMarkup.createFromXml(parser));
				}
			});

			return new ResourceMarkupGroup(children);
		} catch (XmlPullParserException | IOException e) {
			throw new XmlReadException(e);
		}
	}

	private native static void nativeAddChildMarkup(long group, long child);
}
