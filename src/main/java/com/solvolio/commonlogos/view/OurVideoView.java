/*
 * VideoView that reports start, resume, pause, stop and completion to an optional
 * OnPlaybackEventListener, each after the matching VideoView call. The constructor installs its
 * own completion listener on the base class. setOnCompletionListener only stores the caller's
 * listener, which that wrapper calls before it reports Completed.
 */
package com.solvolio.commonlogos.view;

import android.content.Context;
import android.media.MediaPlayer;
import android.util.AttributeSet;
import android.widget.VideoView;

public class OurVideoView extends VideoView
{
	private MediaPlayer.OnCompletionListener m_onCompletionListener;
	private OnPlaybackEventListener m_onPlaybackEventListener;

	public enum PlaybackEvent
	{
		Start,
		Resume,
		Pause,
		Stop,
		Completed
	}

	public interface OnPlaybackEventListener
	{
		void onPlaybackEvent(PlaybackEvent playbackEvent);
	}

	public OurVideoView(Context context, AttributeSet attrs)
	{
		super(context, attrs);

		// Registered once on the base class; the override of setOnCompletionListener below cannot
		// replace it.
		super.setOnCompletionListener(new MediaPlayer.OnCompletionListener()
		{
			@Override
			public void onCompletion(MediaPlayer mediaPlayer)
			{
				if (m_onCompletionListener != null)
				{
					m_onCompletionListener.onCompletion(mediaPlayer);
				}
				reportPlaybackEvent(PlaybackEvent.Completed);
			}
		});
	}

	@Override
	public void start()
	{
		super.start();
		// Reported on every call, after super.start returns.
		reportPlaybackEvent(PlaybackEvent.Start);
	}

	@Override
	public void stopPlayback()
	{
		super.stopPlayback();
		reportPlaybackEvent(PlaybackEvent.Stop);
	}

	@Override
	public void pause()
	{
		super.pause();
		reportPlaybackEvent(PlaybackEvent.Pause);
	}

	@Override
	public void resume()
	{
		super.resume();
		reportPlaybackEvent(PlaybackEvent.Resume);
	}

	@Override
	public void setOnCompletionListener(MediaPlayer.OnCompletionListener listener)
	{
		// Not passed to super; the wrapper installed in the constructor calls it on completion.
		m_onCompletionListener = listener;
	}

	public void setOnPlaybackEventListener(OnPlaybackEventListener listener)
	{
		m_onPlaybackEventListener = listener;
	}

	/**
	 * Does nothing when no listener is set; it runs on whichever thread called the public method
	 * or the completion callback.
	 */
	private void reportPlaybackEvent(PlaybackEvent playbackEvent)
	{
		if (m_onPlaybackEventListener != null)
		{
			m_onPlaybackEventListener.onPlaybackEvent(playbackEvent);
		}
	}

}
