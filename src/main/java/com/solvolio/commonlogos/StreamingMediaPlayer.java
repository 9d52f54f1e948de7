/*
 * Wraps one MediaPlayer that streams from a URL and reports to a listener: onPreparing when a
 * source is being set, onPrepared once ready, onFailure when setDataSource throws or playback
 * errors. Construction starts preparing at once, and the m_playOnPrepared flag makes playback
 * begin when preparation completes after startPlayer or changeUrl. Three flags track state (source
 * set, prepared, play when prepared), and reset clears all three along with the player. After
 * close the player and listener are null, the public methods do nothing and late callbacks are
 * ignored.
 */
package com.solvolio.commonlogos;

import android.media.MediaPlayer;
import android.util.Log;

import java.io.Closeable;
import java.io.IOException;

public class StreamingMediaPlayer implements Closeable
{
    /**
     * onPreparing fires before each source is set; onPrepared or onFailure reports the outcome.
     */
    public interface StreamingMediaPlayerListener
    {
        public void onFailure();
        public void onPrepared();
        public void onPreparing();
    }

    private StreamingMediaPlayerListener m_listener;
    private MediaPlayer m_mediaPlayer;
    private String m_url;
    /**
     * Start playback as soon as preparation completes; cleared once used.
     */
    private boolean m_playOnPrepared;
    /**
     * True from setDataSource until reset or failure, so a second startPlayer while preparing does
     * nothing.
     */
    private boolean m_dataSourceSet;
    private boolean m_prepared;

    public StreamingMediaPlayer(String url, StreamingMediaPlayerListener listener)
    {
        m_url = url;
        m_listener = listener;
        m_mediaPlayer = new MediaPlayer();
        m_mediaPlayer.setOnPreparedListener(new PreparedListener());
        m_mediaPlayer.setOnCompletionListener(new CompletionListener());
        m_mediaPlayer.setOnErrorListener(new ErrorListener());
        startPlayer();
    }

    public void startPlayer()
    {
        Log.v("StreamingMediaPlayer", "startPlayer m_mediaPlayer " + m_mediaPlayer + " m_prepared " + m_prepared);
        if (m_mediaPlayer != null)
        {
            // No source yet (first call, after reset or after a failed setDataSource): prepare now
            // and play when ready.
            if (!m_dataSourceSet)
            {
                m_playOnPrepared = true;
                preparePlayer();
            }
            else if (m_prepared)
            {
                // Prepared: start only if not already playing; while still preparing neither
                // branch runs and the pending flag covers it.
                boolean isPlaying = m_mediaPlayer.isPlaying();
                Log.v("StreamingMediaPlayer", "startPlayer isPlaying " + isPlaying);
                if (!isPlaying)
                    m_mediaPlayer.start();
            }
        }
    }

    public void changeUrl(String url)
    {
        if (m_mediaPlayer != null)
        {
            Log.v("StreamingMediaPlayer", "changeUrl");
            // reset returns the MediaPlayer to idle so setDataSource may be called again with the
            // new URL.
            reset();
            m_url = url;
            m_playOnPrepared = true;
            preparePlayer();
        }
    }

    @Override public void close() throws IOException
    {
        Log.v("StreamingMediaPlayer", "shutdown m_mediaPlayer " + m_mediaPlayer);
        if (m_mediaPlayer != null)
        {
            // Listeners are removed before release so prepare and error callbacks stop; the
            // completion listener stays set but checks for a null player.
            m_mediaPlayer.setOnPreparedListener(null);
            m_mediaPlayer.setOnErrorListener(null);
            m_mediaPlayer.reset();
            m_mediaPlayer.release();
            m_mediaPlayer = null;
            m_listener = null;
        }
    }

    private void reset()
    {
        m_playOnPrepared = false;
        m_prepared = false;
        m_dataSourceSet = false;
        m_mediaPlayer.reset();
    }

    private void preparePlayer()
    {
        // Set before setDataSource so startPlayer does not start preparation twice; each catch
        // clears it so a later startPlayer tries again.
        m_dataSourceSet = true;
        m_listener.onPreparing();

        try
        {
            Log.d("StreamingMediaPlayer", "Calling setDataSource");
            m_mediaPlayer.setDataSource(m_url);
        }
        catch (IOException e)
        {
            Log.e("StreamingMediaPlayer", "setDataSource failed", e);
            m_dataSourceSet = false;
            m_listener.onFailure();
        }
        catch (IllegalArgumentException e)
        {
            Log.e("StreamingMediaPlayer", "setDataSource failed", e);
            m_dataSourceSet = false;
            m_listener.onFailure();
        }
        catch (SecurityException e)
        {
            Log.e("StreamingMediaPlayer", "setDataSource failed", e);
            m_dataSourceSet = false;
            m_listener.onFailure();
        }
        catch (IllegalStateException e)
        {
            Log.e("StreamingMediaPlayer", "setDataSource failed", e);
            m_dataSourceSet = false;
            m_listener.onFailure();
        }

        if (m_dataSourceSet)
        {
            Log.d("StreamingMediaPlayer", "Calling prepareAsync");
            // Asynchronous: success arrives in PreparedListener and errors in ErrorListener.
            m_mediaPlayer.prepareAsync();
        }
    }

    private class PreparedListener implements MediaPlayer.OnPreparedListener
    {
        @Override public void onPrepared(MediaPlayer mp)
        {
            if (m_mediaPlayer == null)
                return;

            Log.d("StreamingMediaPlayer", "onPrepared m_mediaPlayer " + m_mediaPlayer + " m_playOnPrepared " + m_playOnPrepared);
            m_prepared = true;
            m_listener.onPrepared();
            if (m_playOnPrepared)
            {
                m_playOnPrepared = false;
                // The flag is cleared first, then startPlayer takes its prepared branch and starts
                // playback.
                startPlayer();
            }
        }
    }

    private class CompletionListener implements MediaPlayer.OnCompletionListener
    {
        @Override public void onCompletion(MediaPlayer mediaPlayer)
        {
            if (m_mediaPlayer == null)
                return;

            Log.d("StreamingMediaPlayer", "onCompletion m_mediaPlayer " + m_mediaPlayer);
        }
    }


    private class ErrorListener implements MediaPlayer.OnErrorListener
    {
        @Override public boolean onError(MediaPlayer mediaPlayer, int what, int extra)
        {
            if (m_mediaPlayer == null)
                return false;

            Log.e("StreamingMediaPlayer", "Got error " + what + " extra " + extra);
            m_listener.onFailure();
            // After an error the player is reset, so the next startPlayer prepares from scratch;
            // returning true marks the error handled so MediaPlayer does not also call
            // onCompletion.
            reset();

            return true;
        }
    }
}
