/*
 * Gathers timestamped operations for one telemetry session and turns them into a single TELEMETRY
 * event. Callers get an OperationBuilder from createOperation, set its item and action, and pass
 * it to addOperation, which numbers the operation and records the time. build appends a final
 * "session finished" operation and attaches the list under data.operations. After build, any
 * further createOperation, addOperation or build call fails its checkState.
 */
package com.solvolio.touchpoints;

import com.google.common.base.Preconditions;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.solvolio.utility.DateUtility;

import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.UUID;

final class TouchPointTelemetryEventBuilder
{
	private final TouchPointEventDto m_event;
	private final String m_sessionId;
	private final List<TouchPointOperationDto> m_operations;
	private int m_nextIndex;
	private boolean m_isEventBuilt;

	public static TouchPointTelemetryEventBuilder create()
	{
		return new TouchPointTelemetryEventBuilder();
	}

	public OperationBuilder createOperation()
	{
		Preconditions.checkState(!m_isEventBuilt,
			"Can't create operations after the TouchPointTelemetryEventBuilder has been built");

		return new OperationBuilder();
	}

	public TouchPointTelemetryEventBuilder addOperation(OperationBuilder operationBuilder)
	{
		Preconditions.checkState(!m_isEventBuilt,
			"Can't add operations after the TouchPointTelemetryEventBuilder has been built");

		// Indices start at 1 and grow with each added operation: sign in as 1 and register as 2
		// make the closing session operation 3. operationBuilder.build() also enforces that item
		// and action are set and that each OperationBuilder is used once.
		TouchPointOperationDto operation = new TouchPointOperationDto(m_sessionId, m_nextIndex++,
			DateUtility.toIso8601(new Date(), false), operationBuilder.build());

		m_operations.add(operation);
		return this;
	}

	public TouchPointEventDto build()
	{
		Preconditions.checkState(!m_isEventBuilt, "build() called twice");

		OperationBuilder finishSessionOperationBuilder = createOperation()
			.setItem("session")
			.setAction("finished");

		addOperation(finishSessionOperationBuilder);

		// Set only after the closing operation is added, because addOperation would reject it
		// otherwise.
		m_isEventBuilt = true;

		m_event.data = Maps.newHashMap();
		m_event.data.put("operations", m_operations);

		return m_event;
	}

	private TouchPointTelemetryEventBuilder()
	{
		// The base event's fields, such as date and userId, are captured when the builder is
		// created, not when it is built.
		m_event = TouchPointManager.createEvent(TouchPointManager.TouchPointEventType.TELEMETRY);
		// A random id shared by every operation in this session.
		m_sessionId = UUID.randomUUID().toString();
		m_operations = Lists.newArrayList();
		m_nextIndex = 1;
	}

	public static class OperationBuilder
	{
		private final Map<String, Object> m_attributes;
		private boolean m_isBuilt;

		private OperationBuilder()
		{
			m_attributes = Maps.newHashMap();
		}

		public OperationBuilder setItem(String value)
		{
			return setAttribute("item", value);
		}

		public OperationBuilder setAction(String value)
		{
			return setAttribute("action", value);
		}

		public OperationBuilder setAttribute(String name, String value)
		{
			Preconditions.checkState(!m_isBuilt, "Can't add attributes after the OperationBuilder has been built");

			m_attributes.put(name, value);

			return this;
		}

		/**
		 * Returns the live map rather than a copy; m_isBuilt blocks further setAttribute calls, so
		 * the map stays fixed once it is attached to an operation.
		 */
		private Map<String, Object> build()
		{
			Preconditions.checkState(!m_isBuilt, "build() called twice");
			Preconditions.checkState(m_attributes.containsKey("item"),
				"Must call setItem() before building");
			Preconditions.checkState(m_attributes.containsKey("action"),
				"Must call setAction() before building");

			m_isBuilt = true;

			return m_attributes;
		}
	}
}
