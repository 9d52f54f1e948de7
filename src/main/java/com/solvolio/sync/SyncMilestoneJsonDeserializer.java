/*
 * Reads a milestone from the current JSON token's text, the form the matching serializer writes.
 */
package com.solvolio.sync;

import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.DeserializationContext;
import com.fasterxml.jackson.databind.JsonDeserializer;
import com.solvolio.utility.StringUtility;

import java.io.IOException;

/**
 * Deserializes sync milestone instances from JSON.
 */
public class SyncMilestoneJsonDeserializer extends JsonDeserializer<SyncMilestone> {
	@Override
	public SyncMilestone deserialize(JsonParser p, DeserializationContext ctxt) throws IOException, JsonProcessingException {
		String text = p.getText();
		// Null or empty text yields null rather than the empty milestone fromString builds;
		// "12:abc" becomes revision 12 with item ID "abc".
		return !StringUtility.isNullOrEmpty(text) ? SyncMilestone.fromString(text) : null;
	}
}
