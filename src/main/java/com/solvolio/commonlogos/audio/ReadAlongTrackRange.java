/*
 * One row of the read-along track table: an inclusive span of indexed text offsets tied to an
 * article id, with that article's media metadata and audio marks loaded on demand. prepare must
 * succeed before getMediaMetadata, getAudioMarks or mapIndexedOffsetToTime, which otherwise throw
 * IllegalStateException. Loading reads a milestone position file and a word position file named by
 * media attributes, merges marks whose offsets lie within two of each other, and sorts the result
 * by offset so offsets can be mapped to playback times.
 */
package com.solvolio.commonlogos.audio;

import com.google.common.base.Preconditions;
import com.google.common.collect.ComparisonChain;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.solvolio.architecture.CloseableLock;
import com.solvolio.architecture.SinaiLock;
import com.solvolio.digitallibrary.MediaMetadata;
import com.solvolio.digitallibrary.Resource;
import com.solvolio.utility.StringUtility;
import com.solvolio.utility.WorkState;
import com.solvolio.utility.android.ThreadUtility;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

public final class ReadAlongTrackRange
{
	public final long start;
	public final long end;
	public final String articleId;

	private boolean m_prepared;
	private MediaMetadata m_mediaMetadata;
	private List<AudioMark> m_audioMarks;

	public ReadAlongTrackRange(long start, long end, String articleId) {
		this.start = start;
		this.end = end;
		this.articleId = articleId;
	}

	/**
	 * The result is cached only on success: a failed prepare leaves m_prepared false, so the next
	 * call tries the load again.
	 */
	public boolean prepare(Resource resource) {
		ThreadUtility.verifyThreadIsInBackground();

		if (m_prepared)
			return true;

		// Locks on the resource id, the same key ReadAlongAudioResource locks on while reading its
		// track table.
		try (CloseableLock articlePositionLock = SinaiLock.INSTANCE.lock(resource.getResourceId())) {
			m_mediaMetadata = resource.loadMediaMetadataForArticleId(articleId, WorkState.NONE);
			if (m_mediaMetadata == null)
				return false;

			m_prepared = loadAllAudioMarks(resource, m_mediaMetadata);
		}

		return m_prepared;
	}

	public MediaMetadata getMediaMetadata() {
		Preconditions.checkState(m_prepared);
		return m_mediaMetadata;
	}

	public List<AudioMark> getAudioMarks() {
		Preconditions.checkState(m_prepared);
		return m_audioMarks;
	}

	/**
	 * Returns the time of the first audio mark at or after indexedOffset (or of the last
	 * mark if there is none), or Integer.MAX_VALUE when no marks are available.
	 */
	public int mapIndexedOffsetToTime(int indexedOffset) {
		// Marks are sorted by offset, so the loop stops at the first mark at or beyond the offset
		// and otherwise ends holding the last mark's time. Example: marks at offsets 10, 20 and 30
		// with times 1000, 2000 and 3000 give 2000 for offset 15 and 3000 for offset 35.
		Preconditions.checkState(m_prepared);
		int time = Integer.MIN_VALUE;
		for (AudioMark audioMark : m_audioMarks) {
			time = audioMark.time;
			if (audioMark.offset >= indexedOffset)
				break;
		}
		return (time == Integer.MIN_VALUE) ? Integer.MAX_VALUE : time;
	}

	private boolean loadAllAudioMarks(Resource resource, MediaMetadata mediaMetadata) {
		Map<Integer, AudioMark> timecodeToAudioMap = Maps.newHashMap();
		// Milestones load first, so word marks within two offsets join an existing milestone mark
		// instead of creating a new one. A missing milestone file is allowed, but a missing word
		// file fails the whole prepare.
		loadAudioMarks(timecodeToAudioMap, AudioMark.AudioMarkType.MILESTONE, resource, mediaMetadata);
		boolean atLeastOneWordPositionFile = loadAudioMarks(timecodeToAudioMap,
				AudioMark.AudioMarkType.WORD, resource, mediaMetadata);
		if (!atLeastOneWordPositionFile)
			return false;

		m_audioMarks = Lists.newArrayList();
		m_audioMarks.addAll(timecodeToAudioMap.values());
		Collections.sort(m_audioMarks, new Comparator<AudioMark>() {
			@Override
			public int compare(AudioMark first, AudioMark second) {
				return ComparisonChain.start()
						.compare(first.offset, second.offset)
						.result();
			}
		});

		return true;
	}

	private boolean loadAudioMarks(Map<Integer, AudioMark> timecodeToAudioMap, AudioMark.AudioMarkType markType, Resource resource, MediaMetadata mediaMetadata) {
		ThreadUtility.verifyThreadIsInBackground();
		String mediaAttributeKey = getMediaAttributeKey(markType);
		String fileName = mediaMetadata.getMediaAttribute(mediaAttributeKey);
		if (StringUtility.isNullOrEmpty(fileName))
			return false;
		String contents = resource.mediaForLocalBaggage(fileName, WorkState.NONE);
		if (StringUtility.isNullOrEmpty(contents))
			return false;
		if (contents.startsWith("\uFEFF")) {
			// BOM
			contents = contents.substring(1);
		}
		// Each row is a time in milliseconds and an article offset separated by one space or tab.
		// Rows that split into any other count, such as blank rows or rows with doubled
		// separators, are skipped, and a non-numeric field throws NumberFormatException.
		Pattern tabOrSpaceSplitter = Pattern.compile("[ \\t]");
		String[] lines = contents.split("\\r\\n");

		for (String line : lines) {
			String[] fields = tabOrSpaceSplitter.split(line);
			if (fields.length != 2) {
				continue;
			}

			int markTime = Integer.parseInt(fields[0]); // in milliseconds
			int articleOffset = Integer.parseInt(fields[1]);
			boolean nearbyTimeCodePresent = false;
            // Example: a milestone stored at offset 100 and a word row at offset 101 produce one
            // mark at offset 100 that keeps the milestone's time and carries both types, and the
            // word row's own time is dropped. Rows in the same file within two offsets of each
            // other merge the same way.
            for (int i = articleOffset - 2; i <= articleOffset + 2; i++) {
				if (!timecodeToAudioMap.containsKey(i)) {
					continue;
				}

				AudioMark audioMark = timecodeToAudioMap.get(i);
				audioMark.markTypes.add(markType);
				nearbyTimeCodePresent = true;
				break;
			}
			if (nearbyTimeCodePresent) {
				continue;
			}

			timecodeToAudioMap.put(articleOffset, new AudioMark(markTime, articleOffset, markType));
		}
		return true;
	}

	/**
	 * The attribute value is the baggage file name that holds the marks of that type.
	 */
	private String getMediaAttributeKey(AudioMark.AudioMarkType markType) {
		switch (markType) {
			case WORD:
				return "time-code-word-positions";
			case MILESTONE:
				return "time-code-milestone-positions";
			default:
				throw new IllegalArgumentException("Unknown AudioMarkType");
		}
	}
}
