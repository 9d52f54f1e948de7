package com.solvolio.utility;

import android.util.Log;

import com.google.common.collect.Lists;
import com.solvolio.digitallibrary.MediaMetadata;
import com.solvolio.utility.android.ApplicationUtility;

import java.util.List;
import java.util.regex.Pattern;

/**
 * Provides utility for working with media stored remotely (video, audio)
 */
public final class MediaUtility {

    /**
     * Literal "/" so URL path segments split without regex interpretation; getBitrate relies on
     * this.
     */
    private static final Pattern SPLITTER = Pattern.compile("/", Pattern.LITERAL);

    /**
     * Gets list of possible baggage names from which the individual requested metadata
     * could be downloaded, in order of preference.
     * @param metadata Metadata
     * @return List of candidate baggage names in the order of preference.
     */
    public static List<String> getCandidateBaggageNames(MediaMetadata metadata) {
        List<String> candidateBaggageNames = Lists.newArrayList();
        // Only absolute http or https names yield candidates; anything else returns an empty list.
        if (metadata.getName().startsWith("http")) {
            candidateBaggageNames.add(metadata.getName());
            // Get video alternative sources
            for (String altSource : metadata.getAltSources()) {
                // Alt sources must also be remote and carry a video extension, so audio or other
                // alternates are skipped.
                if (altSource.startsWith("http") && FileUtility.hasVideoExtension(altSource)) {
                    candidateBaggageNames.add(altSource);
                }
            }
        }
        return candidateBaggageNames;
    }

    /**
     * Gets the video stream name that best matches the bitrate and that is
     * available online remotely.
     * @param metadata Metadata
     * @return Name of the video stream remotely available. Null if none.
     */
    public static String getBestDownloadableBaggageName(MediaMetadata metadata) {
        return getBestDownloadableBaggageName(metadata, VideoBitrate.AUTO);
    }

    /**
     * Gets the video stream name that best matches the maxVideoBitrate and that is
     * available online remotely.
     * @param metadata Metadata
     * @param maxVideoBitrate Returned video stream will not be greater than this bitrate. Use
     *                        Auto if no max is desired.
     * @return Name of the video stream remotely available. Null if none.
     */
    public static String getBestDownloadableBaggageName(MediaMetadata metadata, VideoBitrate maxVideoBitrate) {
        String videoStreamName = null;
        // A non-http name returns null; a remote non-video name is returned as is, with no bitrate
        // check.
        if (metadata.getName().startsWith("http")) {
            videoStreamName = metadata.getName();
            if (FileUtility.hasVideoExtension(videoStreamName)) {
                int maxBitrate = maxVideoBitrate.value();
                int bitrate = getBitrate(videoStreamName);
                // AUTO always looks for an alternate, since its value 0 cannot bound a real
                // bitrate; a stream with no parsable bitrate is also replaced when an alternate
                // fits.
                if (maxVideoBitrate == VideoBitrate.AUTO || bitrate == 0 || bitrate > maxBitrate) {
                    // If the url doesn't have a bitrate embedded or is too high (or Auto is desired) then, check for an alt video source with the requested bitrate
                    String altVideoSource = selectAltVideoForBitrate(maxBitrate, metadata.getAltSources());
                    // When no alternate fits, the original name is kept even if it exceeds the
                    // maximum.
                    if (altVideoSource != null) {
                        videoStreamName = altVideoSource;
                    }
                }
            }
        }
        return videoStreamName;
    }

    /**
     *
     * @param metadata Metadata
     * @param milliseconds Milliseconds
     *
     * @return True if the given number of milliseconds is at "end of media" threshold
     */
    public static boolean isMillisecondsAtEndOfMedia(MediaMetadata metadata, int milliseconds) {
        // If looking at last milliseconds (within 500ms) then return true
        int videoLengthInMs = (int) TimeUtility.secondsToMilliseconds(metadata.getVideoLength());
        // A length of 0 means unknown and never counts as the end; otherwise the last 500 ms
        // count, e.g. length 60000 gives true from 59500.
        return videoLengthInMs != 0 && (milliseconds + 500) >= videoLengthInMs;
    }
    
    /**
     * Determines video stream based on the bitrate.
     * @param bitrate Desired bitrate
     * @param videoUris Full list of videos.
     * @return Specific video stream that matches the bitrate. Null if there are none.
     */
    private static String selectAltVideoForBitrate(int bitrate, Iterable<String> videoUris) {
        // AUTO (0) is replaced by the measured network bitrate, so the log below shows 0, not the
        // chosen limit.
        if (bitrate == VideoBitrate.AUTO.value()) {
            Log.d("MediaMetadataUtility", "Selecting video stream based on network bitrate: " + bitrate);
            bitrate = ConnectivityUtility.getNetworkBitrate(ApplicationUtility.getApplicationContext());
        }
        String bestURLSoFar = null;
        int bitrateOfBestURL = 0;
        for (String uri : videoUris) {
            if (!FileUtility.hasVideoExtension(uri)) {
                continue;
            }
            int thisVideoBitRate = getBitrate(uri);
            // Picks the highest bitrate not above the limit; strict > keeps the first of equal
            // bitrates, and bitrate 0 streams are never chosen.
            if (thisVideoBitRate <= bitrate && thisVideoBitRate > bitrateOfBestURL) {
                bestURLSoFar = uri;
                bitrateOfBestURL = thisVideoBitRate;
            }
        }
        Log.d("MediaMetadataUtility", "Selected video: " + bestURLSoFar);
        return bestURLSoFar;
    }

    /**
     * Reads the second-to-last path segment as the bitrate, e.g. ".../2000/clip.mp4" gives 2000;
     * returns 0 when absent, non-numeric or outside 0..100000.
     */
    private static int getBitrate(String url) {
        // Isolate bitrate component
        String[] uriComponents = SPLITTER.split(url);
        int bitrate = 0;
        if (uriComponents.length > 1) {
            String bitrateString = uriComponents[uriComponents.length - 2];
            try {
                bitrate = Integer.parseInt(bitrateString);
            } catch (NumberFormatException e) {
                Log.d("MediaMetadataUtility", "Invalid bitrate: " + bitrateString + ", probably HLS video stream.");
            }
        }
        // Filter out ridiculous values, to protect against parsing errors
        return bitrate >= 0 && bitrate <= 100000 ? bitrate : 0;
    }

    /**
     * Video bitrate enum, i.e Videos Goodness Index
     */
    public enum VideoBitrate {
        AUTO(0),
        HIGH(4800),
        MEDIUM(2000),
        LOW(1000);

        private final int m_value;

        VideoBitrate(int value) {
            this.m_value = value;
        }

        public int value() {
            return m_value;
        }
    }
}
