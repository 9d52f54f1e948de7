/*
 * Adds a passage list's items, typed only as List<?>, and their count.
 */
package com.solvolio.commonlogos.documents;

import java.util.List;

/**
 * A document holding a list of passages.
 */
public interface PassageListDocument extends Document
{
	List<?> getItems();

	int itemCount();
}
