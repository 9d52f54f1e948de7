/*
 * A process-wide singleton that tracks which audio resource backs each read-along surface and
 * which single AudioMarkListener receives marks from the AudioController. prepareReadAlongResource
 * picks and opens the audio for a surface and must come first. isAudioAvailable and navigateAudio
 * then resolve the surface through the surface-to-audio map, and navigateAudio hands playback to
 * the controller while attaching the caller's listener. Only one listener is held at a time, and
 * it is dropped when a broadcast reports the audio service as stopped; the constructor registers
 * that receiver when the singleton is created.
 */
package com.solvolio.commonlogos.audio;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.util.Log;

import com.google.common.base.Objects;
import com.google.common.collect.Maps;
import com.google.common.collect.Sets;
import com.solvolio.commonlogos.CommonLogosServices;
import com.solvolio.commonlogos.LogosServices;
import com.solvolio.digitallibrary.PreferencesManager;
import com.solvolio.utility.android.ApplicationUtility;

import java.util.List;
import java.util.Map;
import java.util.Set;

public final class ReadAlongResourceManager implements IReadAlongResourceManager
{
    private static final ReadAlongResourceManager s_instance = new ReadAlongResourceManager();
    public static ReadAlongResourceManager getInstance() {
        return s_instance;
    }

    /**
     * Reads the new state as an ordinal into LogosAudioState.values(). A missing extra defaults to
     * STOPPED and so also detaches the listener, while any other value must be a valid ordinal or
     * the array index throws.
     */
    private final BroadcastReceiver m_receiver = new BroadcastReceiver() {
        @Override public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("com.solvolio.action.STATE_CHANGED".equals(action)) {
                LogosAudioService.LogosAudioState newState = LogosAudioService.LogosAudioState.values()[intent.getIntExtra("com.solvolio.extra.STATE", LogosAudioService.LogosAudioState.STOPPED.ordinal())];

                if (newState == LogosAudioService.LogosAudioState.STOPPED) {
                    detachAudioMarkListener();
                }
            }
        }
    };

    /**
     * Only stored and returned here; nothing in this class acts on it.
     */
    private String m_pendingPlaySurfaceResourceId;
    /**
     * Maps a surface resource id to the audio resource id chosen for it; an entry is written only
     * after that audio opened successfully.
     */
    private final Map<String, String> m_surfaceToAudioMap = Maps.newHashMap();
    /**
     * Opened audio resources, unique by audio resource id through ReadAlongAudioResource.equals;
     * when two surfaces map to the same id, the instance added first is the one kept and found.
     */
    private final Set<ReadAlongAudioResource> m_audioResources = Sets.newHashSet();
    private final PreferencesManager m_preferencesManager;

    /**
     * The one listener currently wired to the AudioController, or null; attach and detach keep
     * this field and the controller in step.
     */
    private AudioMarkListener m_audioMarkListener;

    @Override
    public void setPendingPlaySurfaceResourceId(String pendingPlayResourceId) {
        m_pendingPlaySurfaceResourceId = pendingPlayResourceId;
    }

    @Override
    public String pendingPlaySurfaceResourceId() {
        return m_pendingPlaySurfaceResourceId;
    }

    /**
     * Attempts to attach audioMarkListener to the ongoing audio playback
     */
    @Override
    public void tryConnectToAudio(AudioMarkListener audioMarkListener) {
        // An already attached listener stays in place; another caller is ignored until the first
        // disconnects or playback stops.
        if (m_audioMarkListener != null) {
            return;
        }

        if (!AudioController.getInstance().isStarted()) {
            return;
        }

        AudioDataSource dataSource = AudioController.getInstance().getCurrentAudioDataSource();
        // Only read-along playback for the same surface carries marks this listener can use.
        if (!(dataSource instanceof ReadAlongAudioDataSource)) {
            return;
        }

        ReadAlongAudioDataSource readAlongDataSource = (ReadAlongAudioDataSource) dataSource;
        if (!readAlongDataSource.getSurfaceResourceId().equals(audioMarkListener.getSurfaceResourceId())) {
            // Audio is being played in the context of another Read Along surface
            return;
        }

        attachAudioMarkListener(audioMarkListener);
    }

    @Override
    public void tryDisconnectFromAudio(AudioMarkListener audioMarkListener) {
        if (isConnectedToAudio(audioMarkListener)) {
            detachAudioMarkListener();
        }
    }

    @Override
    public boolean isConnectedToAudio(AudioMarkListener audioMarkListener) {
        // This is a reference comparison, so only the exact attached listener object counts as
        // connected.
        return m_audioMarkListener == audioMarkListener;
    }

    @Override
    public synchronized void prepareReadAlongResource(String surfaceResourceId, String audioTarget) {
        Log.d("ReadAlongResourceManager", "prepareReadAlongResource target " + audioTarget +
                " for ResourceId " + surfaceResourceId);

        List<String> audioResourcesForTarget = CommonLogosServices.getLibraryCatalog().getAudioSourceResourceIds(
                audioTarget);

        String savedAudioResourceId = m_preferencesManager.getAudioSourceResourceId(surfaceResourceId);

        // If there is a saved id for this surface check if the audio target resources
        // returned from the library catalog contains that id. If so, use that id. If
        // the id is not contained, the audio source has been deleted. Use the first
        // id in the new list.
        String audioResourceId = null;
        if (savedAudioResourceId != null && audioResourcesForTarget.contains(savedAudioResourceId))
            audioResourceId = savedAudioResourceId;
        else {
            // With no usable saved choice and no catalog sources, the method returns and the
            // surface keeps whatever mapping it already had.
            if (audioResourcesForTarget.isEmpty()) {
                Log.d("ReadAlongResourceManager", "Could not find read along resource target " +
										audioTarget + " for " + surfaceResourceId);
                return;
            }
            audioResourceId = audioResourcesForTarget.get(0);
        }

        // If not opened, open audio resource; otherwise reference existing
        if (!Objects.equal(m_surfaceToAudioMap.get(surfaceResourceId), audioResourceId)) {
            // If opening fails, the surface's previous mapping, if any, stays in place.
            ReadAlongAudioResource audioResource = ReadAlongAudioResource.create(audioResourceId);
            if (audioResource != null) {
                Log.d("ReadAlongResourceManager", "Opened read along resource " + audioResourceId +
										" for " + surfaceResourceId);
                m_audioResources.add(audioResource);
                m_surfaceToAudioMap.put(surfaceResourceId, audioResourceId);
            } else {
                Log.w("ReadAlongResourceManager", "Could not open read along resource " +
                    audioResourceId +
						" for " + surfaceResourceId);
            }
        }
        else {
            Log.d("ReadAlongResourceManager", "Read along resource " + audioResourceId +
					" already open for " + surfaceResourceId);
        }
    }

    /**
     * Linear scan over the opened set; it throws IllegalStateException when the id was never
     * opened, so callers resolve ids through m_surfaceToAudioMap first.
     */
    public ReadAlongAudioResource getAudioResource(String audioResourceId) {
        ReadAlongAudioResource audioResource = null;
        for (ReadAlongAudioResource resource : m_audioResources) {
            if (resource.getAudioResourceId().equals(audioResourceId)) {
                audioResource = resource;
                break;
            }
        }
        if (audioResource == null) {
            throw new IllegalStateException("Audio resource has not been " +
					"prepared:" + audioResourceId);
        }
        return audioResource;
    }

    @Override
    public boolean isAudioAvailable(String surfaceResourceId) {
        return m_surfaceToAudioMap.get(surfaceResourceId) != null;
    }

    @Override
    public boolean isAudioAvailable(String surfaceResourceId, int indexedOffset) {
        String audioResourceId = m_surfaceToAudioMap.get(surfaceResourceId);
        if (audioResourceId == null)
            return false;
        // A mapped id always has an entry in m_audioResources, because the map is written only
        // after the set add in prepareReadAlongResource, so this lookup does not throw.
        return getAudioResource(audioResourceId).isAudioAvailable(indexedOffset);
    }

    @Override
    public void navigateAudio(AudioMarkListener audioMarkListener, int indexedOffset, boolean forcePlay) {
        String surfaceResourceId = audioMarkListener.getSurfaceResourceId();
        String audioResourceId = m_surfaceToAudioMap.get(surfaceResourceId);

        if (audioResourceId == null)
            throw new IllegalStateException("Must check isAudioAvailable() before calling playAudio()");

        ReadAlongAudioDataSource dataSource =
                new ReadAlongAudioDataSource(audioResourceId, surfaceResourceId);
        ReadAlongAudioRequest request =
                new ReadAlongAudioRequest(indexedOffset, forcePlay);

        // Attaching here replaces any previously attached listener, unlike tryConnectToAudio,
        // which leaves an existing one.
        attachAudioMarkListener(audioMarkListener);
        AudioController.getInstance().requestNavigation(dataSource, request);
    }

    protected AudioMarkListener getAudioMarkListener() {
        return m_audioMarkListener;
    }

    private void attachAudioMarkListener(AudioMarkListener audioMarkListener) {
        m_audioMarkListener = audioMarkListener;
        AudioController.getInstance().setAudioMarkListener(audioMarkListener);
    }

    /**
     * Reached both from the receiver when playback stops and from tryDisconnectFromAudio.
     */
    private void detachAudioMarkListener() {
        m_audioMarkListener = null;
        AudioController.getInstance().setAudioMarkListener(null);
    }

    private ReadAlongResourceManager() {
        IntentFilter readAlongIntentFilter = new IntentFilter();
        readAlongIntentFilter.addAction("com.solvolio.action.STATE_CHANGED");
        Context context = ApplicationUtility.getApplicationContext();
        // Registered against the application context for the lifetime of the singleton.
        context.registerReceiver(m_receiver, readAlongIntentFilter);

        m_preferencesManager = (PreferencesManager) LogosServices.getPreferencesManager(context);
    }
}
