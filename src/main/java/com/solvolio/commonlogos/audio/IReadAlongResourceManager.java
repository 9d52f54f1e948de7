/*
 * Declares how read-along text surfaces are tied to audio: connecting or disconnecting an audio
 * mark listener, navigating audio to a text offset and optionally playing, preparing a surface for
 * an audio target, checking availability for a surface or an offset, and holding a pending-play
 * surface id.
 */
package com.solvolio.commonlogos.audio;

public interface IReadAlongResourceManager {

    boolean isConnectedToAudio(
            AudioMarkListener audioMarkListener);

    String pendingPlaySurfaceResourceId();

    void navigateAudio(
            AudioMarkListener audioMarkListener,
            int navigationOffset,
            boolean playAfterNavigation);

    void prepareReadAlongResource(
            String surfaceResourceId,
            String audioTarget);

    boolean isAudioAvailable(
            String surfaceResourceId);

    boolean isAudioAvailable(
            String surfaceResourceId,
            int userOffset);

    void tryConnectToAudio(
            AudioMarkListener audioMarkListener);

    void tryDisconnectFromAudio(
            AudioMarkListener audioMarkListener);

    void setPendingPlaySurfaceResourceId(
            String surfaceResourceId);
}
