/*
 * Writes a milestone as a JSON string in its toString form: the revision number alone, or the
 * revision and the item ID joined by a colon, which the deserializer parses back.
 */
package com.solvolio.sync;

import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.JsonSerializer;
import com.fasterxml.jackson.databind.SerializerProvider;

import java.io.IOException;

/**
 * Serializes sync milestones to JSON.
 */
public class SyncMilestoneJsonSerializer extends JsonSerializer<SyncMilestone> {
	@Override
	public void serialize(SyncMilestone value, JsonGenerator jgen, SerializerProvider provider) throws IOException, JsonProcessingException {
		jgen.writeString(value.toString());
	}
}
