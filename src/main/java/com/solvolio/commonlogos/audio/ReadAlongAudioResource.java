/*
 * Opens an audio resource for read-along playback and answers position queries against it. The
 * static factory must run on a background thread. It opens the resource, reads its best title and
 * parses a text table of track ranges, each tying an inclusive span of indexed text offsets to an
 * article id; any failure makes the factory return null. Track ranges load their media metadata
 * and audio marks lazily through prepare, so every query that needs marks or metadata calls
 * prepare first and returns null when it fails. Lookups by text offset and milestone stepping all
 * end in the private getTrackInfo, which turns a range plus an offset into a TrackInfo with a
 * start time in milliseconds.
 */
package com.solvolio.commonlogos.audio;

import android.util.Log;

import com.google.common.collect.Lists;
import com.solvolio.architecture.CloseableLock;
import com.solvolio.architecture.SinaiLock;
import com.solvolio.commonlogos.LogosServices;
import com.solvolio.digitallibrary.IResourceInfo;
import com.solvolio.digitallibrary.IResourceInfoUtility;
import com.solvolio.digitallibrary.MediaMetadata;
import com.solvolio.digitallibrary.Resource;
import com.solvolio.digitallibrary.ResourceBaggageManager;
import com.solvolio.digitallibrary.ResourceField;
import com.solvolio.digitallibrary.ResourceFieldSet;
import com.solvolio.digitallibrary.ResourceUrlUtility;
import com.solvolio.utility.HashCodeUtility;
import com.solvolio.utility.MediaUtility;
import com.solvolio.utility.StringUtility;
import com.solvolio.utility.TimeUtility;
import com.solvolio.utility.WorkState;
import com.solvolio.utility.android.ThreadUtility;

import java.io.File;
import java.util.List;
import java.util.regex.Pattern;

/**
 * Helper object to open an audio resource to be used by the read along service.
 */
public final class ReadAlongAudioResource
{
	private Resource m_audioResource;
	private String m_title;
	/**
	 * Track ranges in the table's line order; a range's position in this list is the track index
	 * handed out in TrackInfo and accepted by the index-based methods.
	 */
	private List<ReadAlongTrackRange> m_trackRanges;

    public static ReadAlongAudioResource create(String audioResourceId)
    {
    	// init does blocking resource and baggage reads, so the thread is checked to be off the
    	// main thread.
    	ThreadUtility.verifyThreadIsInBackground();

    	ReadAlongAudioResource readAlongAudioResource = new ReadAlongAudioResource();
    	// Returns null rather than a half-filled object whenever the resource, its catalog info or
    	// the track table cannot be loaded.
    	if (!readAlongAudioResource.init(audioResourceId))
    		return null;

		return readAlongAudioResource;
    }

	public String getAudioResourceId() {
		return m_audioResource.getResourceId();
	}

	public int getAudioFileCount() {
		return m_trackRanges.size();
	}

	/**
	 * Both bounds are inclusive: with a range of 100 to 200, offsets 100 and 200 are available and
	 * 201 is not. This only consults the parsed table and does not prepare the track, so
	 * getTrackInfo can still return null for an available offset.
	 */
	public boolean isAudioAvailable(int indexedOffset) {
		for (ReadAlongTrackRange trackRange : m_trackRanges) {
			if (trackRange.start <= indexedOffset && indexedOffset <= trackRange.end)
				return true;
		}
		return false;
	}

	/**
	 * Returns the track info for the reading position. If the position is not
	 * available inside of a track and forcePlay is false, null is returned.
	 * If the position is not available inside of a track and forcePlay is true
	 * then the first track is returned.
	 *
	 * @param forcePlay indicates that the first track should be returned
	 *        if no track is found for the indexed offset
	 * @return information about the audio track or null
	 */
	public TrackInfo getTrackInfo(int indexedOffset, boolean forcePlay) {
		ReadAlongTrackRange indexedTrackRange = null;
		// Takes the first range in list order that contains the offset; later overlapping ranges
		// are never consulted.
		for (ReadAlongTrackRange trackRange : m_trackRanges) {
			if (trackRange.start <= indexedOffset && indexedOffset <= trackRange.end) {
				indexedTrackRange = trackRange;
				break;
			}
		}
		TrackInfo info = null;
		if (indexedTrackRange != null)
			info = getTrackInfo(indexedTrackRange, indexedOffset);
		// A containing range can still give null when prepare fails or the track has no marks, and
		// that case also falls through to the forcePlay fallback.
		if (info != null)
			return info;

		// Play the first track when no track is available to match the indexedOffset.
		if (forcePlay && !m_trackRanges.isEmpty())
			info = getTrackInfoAtIndex(0);

		return info;
	}

	public TrackInfo getTrackInfoAtIndex(int index)  {
		ReadAlongTrackRange trackRange = m_trackRanges.get(index);
		// An offset of -1 makes getTrackInfo start at time 0 instead of mapping through the marks.
		// An index outside the list throws IndexOutOfBoundsException.
		return getTrackInfo(trackRange, -1);
	}

	/*
	 *	Skips to the milestone mark after the current one, or to the next track
	 *	when the current position is at or past the last milestone mark.
	 */
	public TrackInfo getTrackInfoForNextMilestoneMark(int trackIndex, int currentTimeCode) {
		// A negative time code means there is no playback position to step from.
		if (currentTimeCode < 0)
			return null;

		ReadAlongTrackRange trackRange = m_trackRanges.get(trackIndex);
		if (!trackRange.prepare(m_audioResource))
			return null;

		// The track's final milestone is already dropped here, so a track with a single milestone
		// counts as having none and skips straight to the next track.
		List<AudioMark> milestoneMarks = getMilestoneMarks(trackRange.getAudioMarks());
		if (milestoneMarks.isEmpty()) {
			int nextTrackIndex = trackIndex + 1;
			if (nextTrackIndex < m_trackRanges.size())
				return getTrackInfoAtIndex(nextTrackIndex);
			else
				return null;
		}

		AudioMark currentMilestoneMark = getCurrentMilestoneMark(milestoneMarks, currentTimeCode);

		// Null means the position is before the first milestone, so the first milestone is the
		// next one. Example: milestones at 5000 and 9000 ms with the time code at 1000 jump to the
		// offset of the 5000 ms mark.
		if (currentMilestoneMark == null)
			return getTrackInfo(trackRange, milestoneMarks.get(0).offset);

		// Example: milestones at 5000 and 9000 ms with the time code at 9500 make 9000 current;
		// because it is the last one, playback moves to the start of the next track.
		int currentMilestoneIndex = milestoneMarks.indexOf(currentMilestoneMark);
		if (currentMilestoneIndex == milestoneMarks.size() - 1) {
			int nextTrackIndex = trackIndex + 1;
			if (nextTrackIndex < m_trackRanges.size())
				return getTrackInfoAtIndex(nextTrackIndex);
			else
				return null;
		} else
			return getTrackInfo(trackRange, milestoneMarks.get(currentMilestoneIndex + 1).offset);
	}

	public TrackInfo getTrackInfoForPrevMilestoneMark(int trackIndex, int currentTimeCode) {
		if (currentTimeCode < 0)
			return null;

		ReadAlongTrackRange trackRange = m_trackRanges.get(trackIndex);
		if (!trackRange.prepare(m_audioResource))
			return null;

		List<AudioMark> milestoneMarks = getMilestoneMarks(trackRange.getAudioMarks());
		if (milestoneMarks.isEmpty()) {
			if (trackIndex != 0)
				return getTrackInfoAtIndex(trackIndex - 1);
			else
				return null;
		}

		AudioMark currentMilestoneMark = getCurrentMilestoneMark(milestoneMarks, currentTimeCode);
		// indexOf returns -1 when the position is before the first milestone, so both that case
		// and index 0 fall back to the previous track's last milestone.
		int currentMilestoneIndex = milestoneMarks.indexOf(currentMilestoneMark);
		if (currentMilestoneIndex > 0)
			return getTrackInfo(trackRange, milestoneMarks.get(currentMilestoneIndex - 1).offset);
		else {
			if (trackIndex != 0)
				return getTrackInfoAtLastMilestoneMark(trackIndex - 1);
			else
				return null;
		}
	}

	/**
	 * Starts at the last navigable milestone of the given track, or at time 0 when it has none, so
	 * stepping back across a track boundary lands on that track's final milestone.
	 */
	private TrackInfo getTrackInfoAtLastMilestoneMark(int index) {
		ReadAlongTrackRange trackRange = m_trackRanges.get(index);
		if (!trackRange.prepare(m_audioResource))
			return null;

		List<AudioMark> milestoneMarks = getMilestoneMarks(trackRange.getAudioMarks());
		if (milestoneMarks.isEmpty())
			return getTrackInfo(trackRange, -1);

		return getTrackInfo(trackRange, milestoneMarks.get(milestoneMarks.size() - 1).offset);
	}

	@Override
	public boolean equals(Object o)
	{
		// Identity is the resource id alone, which lets the manager's hash set hold at most one
		// instance per audio resource.
		if (!(o instanceof ReadAlongAudioResource))
			return false;
		ReadAlongAudioResource other = (ReadAlongAudioResource) o;
		return m_audioResource.getResourceId().equals(other.m_audioResource.getResourceId());
	}

	@Override
	public int hashCode()
	{
		return HashCodeUtility.getHashCode(m_audioResource.getResourceId());
	}

	private ReadAlongAudioResource() {
	}

    private boolean init(String audioResourceId)
	{
		m_audioResource = LogosServices.getOpenResourceHelper().openResource(audioResourceId);
        if (m_audioResource == null)
        {
        	Log.w("ReadAlongAudioResource", "Audio resource could not be opened " +
							audioResourceId);
	    	return false;
        }

		// Only the two title fields are requested, and m_title is derived from them.
		IResourceInfo info = LogosServices.getLibraryCatalog().getResourceInfo(audioResourceId,
				new ResourceFieldSet(ResourceField.TITLE, ResourceField.CUSTOM_TITLE));
		if (info == null)
		{
			Log.w("ReadAlongAudioResource", "Could not load audio ResourceInfo for " +
					audioResourceId);
			return false;
		}
		m_title = IResourceInfoUtility.getBestTitle(info);

		// A null result means the table file could not be read; an empty list is accepted, leaving
		// a resource with no tracks.
		m_trackRanges = loadTrackRangeList();
		if (m_trackRanges == null)
		{
			Log.w("ReadAlongAudioResource", "Could not load track range map for " +
						audioResourceId);
	    	return false;
		}

		return true;
	}

	/**
	 * Keeps the MILESTONE marks in the offset order that getAudioMarks provides.
	 */
	private List<AudioMark> getMilestoneMarks(List<AudioMark> allMarks) {
		List<AudioMark> milestoneMarks = Lists.newArrayList();
		for (AudioMark mark : allMarks) {
			if (mark.markTypes.contains(AudioMark.AudioMarkType.MILESTONE))
				milestoneMarks.add(mark);
		}
		// The last milestone mark is not used for navigation.
		if (!milestoneMarks.isEmpty())
			milestoneMarks.remove(milestoneMarks.size() - 1);
		return milestoneMarks;
	}

	/**
	 * Scans from the end, so the result is the highest-offset milestone whose time is at or before
	 * startTime; it returns null when every milestone's time is later.
	 */
	private AudioMark getCurrentMilestoneMark(List<AudioMark> markList, int startTime) {
		for (int i = markList.size() - 1; i >= 0; --i) {
			AudioMark currentMark = markList.get(i);
			if (currentMark.time <= startTime)
				return currentMark;
		}
		return null;
	}

	private List<ReadAlongTrackRange> loadTrackRangeList()
	{
		String trackRangeMapRelativePath = "ArticlePositionTimes.txt";
		String trackRangeMapContents = null;

		// The read runs under the lock keyed by this resource id, the same key
		// ReadAlongTrackRange.prepare locks on while loading metadata and marks.
		try (CloseableLock trackRangeLock = SinaiLock.INSTANCE.lock(getAudioResourceId());) {
			trackRangeMapContents = m_audioResource.mediaForLocalBaggage(
					trackRangeMapRelativePath, WorkState.NONE);
		}

		if (trackRangeMapContents == null)
			return null;

		Pattern tabSplitter = Pattern.compile("\\t");

		// Only CRLF separates rows, so each row must end that way to be parsed as its own row.
		String[] trackRanges = trackRangeMapContents.split("\\r\\n");

		String firstStr = null;
		if (trackRanges.length != 0)
			firstStr = trackRanges[0];

		if (firstStr != null) {
			if (firstStr.length() != 0) {
				// A leading byte order mark would otherwise stick to the first start value and
				// make parseLong fail.
				if (firstStr.startsWith("\uFEFF")) {
					Log.d("ReadAlongAudioResource",
							"Stripping byte order mark \\uFEFF from start of " +
							trackRangeMapRelativePath + " in resource " +
							m_audioResource.getResourceId());
					trackRanges[0] = firstStr.substring(1);
				}
			}
		}

		List<ReadAlongTrackRange> trackRangeList = Lists.newArrayListWithCapacity(trackRanges.length);
		for (String trackRange : trackRanges) {
			String[] components = tabSplitter.split(trackRange);
			// Rows are start, end and article id separated by tabs; for example, "0\t350\tA12"
			// gives the range 0 to 350 for article A12. Rows with any other field count, blank
			// ones included, are skipped, while a non-numeric start or end throws
			// NumberFormatException.
			if (components.length == 3)
				trackRangeList.add(new ReadAlongTrackRange(
						Long.parseLong(components[0]),
						Long.parseLong(components[1]),
						components[2]));
		}

		return trackRangeList;
	}

	/**
	 * Returns null if the track cannot be prepared or if offset mapping finds no marks.
	 */
	private TrackInfo getTrackInfo(ReadAlongTrackRange trackRange, int indexedOffset) {
		if (!trackRange.prepare(m_audioResource))
			return null;
		MediaMetadata metadata = trackRange.getMediaMetadata();

		// -1 is the start-of-track sentinel; any other offset maps to the time of the first mark
		// at or after it.
		int time = indexedOffset == -1 ? 0 : trackRange.mapIndexedOffsetToTime(indexedOffset);
		if (time == Integer.MAX_VALUE)
			return null;

		String fileName = metadata.getName();

		String filePath = ResourceBaggageManager.getInstance().getLocalFilePath(metadata);
		File audioFile;

		if (StringUtility.isNullOrEmpty(filePath))
			audioFile = null;
		else
			audioFile = new File(filePath);

		// The path is passed on only when the file exists locally; otherwise TrackInfo gets null
		// and only the file name.
		if (audioFile != null && audioFile.exists())
			filePath = audioFile.getPath();
		else
			filePath = null;

        // Start from the beginning when the start position is at the end of the media.
        if (MediaUtility.isMillisecondsAtEndOfMedia(metadata, time))
            time = 0;

		// The track index comes from the range's list position, and the duration converts the
		// metadata's video length from seconds to milliseconds.
		return new TrackInfo(m_trackRanges.indexOf(trackRange),
                StringUtility.emptyIfNull(metadata.getPrimaryTitle()),
				trackRange.articleId, m_title, fileName, filePath,
				ResourceUrlUtility.INSTANCE.getCoverImageUrl(m_audioResource.getResourceId()),
				time, (int)TimeUtility.secondsToMilliseconds(metadata.getVideoLength()),
                trackRange.getAudioMarks(), m_audioResource.getResourceId());
	}
}
