/*
 * Groups events into the single events list that is posted as one request body; TouchPointManager
 * fills one instance for partial events and one for full events.
 */
package com.solvolio.touchpoints;

import com.google.common.collect.Lists;

import java.util.List;

class TouchPointEventsDto implements Cloneable
{
	public List<Object> events;

	public TouchPointEventsDto()
	{
		this(Lists.newArrayList());
	}

	private TouchPointEventsDto(List<Object> objects)
	{
		events = objects;
	}

	@Override
	protected TouchPointEventsDto clone()
	{
		// The copy gets its own list holding the same event objects, so clearing one list leaves
		// the other intact.
		return new TouchPointEventsDto(Lists.newArrayList(events));
	}

	public void clear()
	{
		events.clear();
	}

	public boolean hasEvents()
	{
		return events.size() != 0;
	}

	public void add(TouchPointEventDto touchPointEventDto)
	{
		events.add(touchPointEventDto);
	}

	public void addAll(List<TouchPointEventDto> touchPointEventDtos)
	{
		events.addAll(touchPointEventDtos);
	}
}
