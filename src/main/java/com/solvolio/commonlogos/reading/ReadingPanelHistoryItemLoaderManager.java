/*
 * Restores a saved history item by reading the "Name" entry from the string's
 * ParametersDictionary. It then hands the whole dictionary to the first loader with that name.
 */
package com.solvolio.commonlogos.reading;

import com.solvolio.utility.ParametersDictionary;

import java.util.List;

public final class ReadingPanelHistoryItemLoaderManager {
	private final List<ReadingPanelHistoryItemLoader> m_loaders;

	public ReadingPanelHistoryItemLoaderManager(List<ReadingPanelHistoryItemLoader> loaders) {
		m_loaders = loaders;
	}

	public ReadingPanelHistoryItem loadFromString(String str) {
		ParametersDictionary loader = new ParametersDictionary(str);
		String name = loader.get("Name");
		for (ReadingPanelHistoryItemLoader itemLoader : m_loaders) {
			if (itemLoader.getName().equals(name))
				return itemLoader.load(loader);
		}

		// No loader matched, so the whole input string goes into the message.
		throw new IllegalArgumentException(String.valueOf(str));
	}
}
