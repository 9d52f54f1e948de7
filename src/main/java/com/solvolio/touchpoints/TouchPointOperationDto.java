/*
 * Holds one telemetry operation in fixed fields, serialized with the short JSON keys n and attrib;
 * TouchPointTelemetryEventBuilder creates these and places them in the event's data map.
 */
package com.solvolio.touchpoints;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.solvolio.utility.KeepForProguard;

import java.util.Map;

@KeepForProguard
class TouchPointOperationDto
{
	@JsonProperty("sessionId")
	public final String sessionId;

	/**
	 * A 1-based position within the session, assigned in order by the builder.
	 */
	@JsonProperty("n")
	public final int index;

	@JsonProperty("time")
	public final String time;

	@JsonProperty("attrib")
	public final Map<String, Object> attributes;

	public TouchPointOperationDto(String sessionId, int index, String time, Map<String, Object> attributes)
	{
		this.sessionId = sessionId;
		this.index = index;
		this.time = time;
		this.attributes = attributes;
	}
}
