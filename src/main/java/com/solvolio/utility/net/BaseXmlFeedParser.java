package com.solvolio.utility.net;

/**
 * Base class for XmlFeedParser implementations.
 */
public abstract class BaseXmlFeedParser<T> implements XmlFeedParser<T>
{
}
