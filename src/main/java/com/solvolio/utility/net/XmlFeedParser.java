/*
 * Declares an empty generic marker type with parameter T and no members.
 */
package com.solvolio.utility.net;

public interface XmlFeedParser<T> {
}
