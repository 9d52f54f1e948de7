package com.solvolio.commonlogos.audio;

/**
 * Commands and broadcasts that the audio layer can issue without a bound service.
 */
public interface IAudioController {
    void broadcastOverrideTitle(String overrideTitle, String overrideTitleLong);

    /**
     * Broadcast a message saying audio has finished playing.
     */
    void broadcastAudioFinished();
    
    /**
     * Request navigation to a certain offset/external link.  The destination is indicated by the
     * audioDataSource and requestData
     *
     * @param   audioDataSource         Data about the requested resource
     * @param   requestData             Additional information about the request
     */
    void requestNavigation(AudioDataSource audioDataSource, AudioRequest requestData);

    /**
     * Requests that the audio service play audio.
     */
    void requestPlay();

}
