/*
 * A community notes request that locates the wanted notes by an integer offset within the
 * resource, fixed at construction.
 */
package com.solvolio.commonlogos.resourcedisplay;

import androidx.annotation.NonNull;

import com.solvolio.digitallibrary.Resource;

public final class ResourceOffsetCommunityNotesRequest
		extends CommunityNotesRequest {

	public ResourceOffsetCommunityNotesRequest(@NonNull Resource resource, int offset) {
		super(resource);
		m_offset = offset;
	}

	public int getOffset() {
		return m_offset;
	}

	private final int m_offset;
}
