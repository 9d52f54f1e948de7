/*
 * Plays a video from a URI into this view's SurfaceTexture through a MediaPlayer and sizes the
 * view to the video's aspect ratio. A player is created, replacing any earlier one, only once both
 * the URI and the surface texture exist, so setVideoURI and the surface callback may come in
 * either order. Commands such as looping that arrive with no player and surface present are queued
 * and run after the outside prepared listener. A second queue runs when rendering starts, and an
 * error empties both queues. The player is released when the surface texture is destroyed.
 */
package com.solvolio.commonlogos.view;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.media.MediaPlayer;
import android.net.Uri;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;

import java.io.IOException;
import java.util.ArrayDeque;
import java.util.Queue;

public class VideoTextureView extends TextureView implements TextureView.SurfaceTextureListener
{
    private int m_videoWidth;
    private int m_videoHeight;
    /**
     * Reads the size from the player rather than from the callback arguments, and requests a
     * layout only when both dimensions are known, which switches onMeasure to aspect-ratio sizing.
     */
    private final MediaPlayer.OnVideoSizeChangedListener m_sizeChangedListener =
            new MediaPlayer.OnVideoSizeChangedListener()
            {
                @Override
                public void onVideoSizeChanged(MediaPlayer mp, int width, int height)
                {
                    m_videoWidth = mp.getVideoWidth();
                    m_videoHeight = mp.getVideoHeight();
                    if ((m_videoWidth != 0) && (m_videoHeight != 0))
                    {
                        requestLayout();
                    }
                }
            };

    private Uri m_uri;
    private SurfaceTexture m_surfaceTexture;
    private MediaPlayer m_mediaPlayer;
    private MediaPlayer.OnPreparedListener m_onPreparedListener;
    /**
     * Commands waiting for the player to be prepared, run in order from onPrepared.
     */
    private Queue<Runnable> m_commandQueue;
    /**
     * Commands run in order once the player reports that video rendering has started.
     */
    private Queue<Runnable> m_postRenderCommandQueue;
    private boolean m_didRenderVideo;

    public VideoTextureView(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);

        setSurfaceTextureListener(this);

        m_commandQueue = new ArrayDeque<Runnable>();
        m_postRenderCommandQueue = new ArrayDeque<Runnable>();
    }

    public void setVideoURI(Uri uri)
    {
        m_uri = uri;
        // Opens nothing until the surface texture is available; onSurfaceTextureAvailable then
        // opens the stored URI.
        openVideo();
        requestLayout();
        invalidate();
    }

    public int getCurrentPosition()
    {
        // Returns 0 when there is no player or no surface.
        return canPlay() ? m_mediaPlayer.getCurrentPosition() : 0;
    }

    public void setLooping(final boolean isLooping)
    {
        // The call is applied at once when a player and surface exist, even before preparation;
        // otherwise it is queued for onPrepared.
        if (canPlay())
        {
            doSetLooping(isLooping);
        }
        else
        {
            m_commandQueue.add(new Runnable()
            {
                @Override
                public void run()
                {
                    doSetLooping(isLooping);
                }
            });
        }
    }

    public void setOnPreparedListener(MediaPlayer.OnPreparedListener listener)
    {
        m_onPreparedListener = listener;
    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height)
    {
        m_surfaceTexture = surface;
        openVideo();
    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surface)
    {
        m_surfaceTexture = null;
        release();
        // Returning true lets TextureView release the surface texture itself.
        return true;
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height)
    {
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surface)
    {
    }

    @Override
    protected void onMeasure(final int widthMeasureSpec, final int heightMeasureSpec)
    {
        // With an unknown video size of zero, getDefaultSize gives the spec size for EXACTLY and
        // AT_MOST and zero when unspecified, and no aspect adjustment follows.
        int newWidth = getDefaultSize(m_videoWidth, widthMeasureSpec);
        int newHeight = getDefaultSize(m_videoHeight, heightMeasureSpec);
        if ((m_videoWidth > 0) && (m_videoHeight > 0))
        {
            int widthSpecMode = MeasureSpec.getMode(widthMeasureSpec);
            int widthSpecSize = MeasureSpec.getSize(widthMeasureSpec);
            int heightSpecMode = MeasureSpec.getMode(heightMeasureSpec);
            int heightSpecSize = MeasureSpec.getSize(heightMeasureSpec);

            if (widthSpecMode == MeasureSpec.EXACTLY && heightSpecMode == MeasureSpec.EXACTLY)
            {
                // the size is fixed
                newWidth = widthSpecSize;
                newHeight = heightSpecSize;

                // for compatibility, we adjust size based on aspect ratio
                if (m_videoWidth * newHeight < newWidth * m_videoHeight)
                {
                    newWidth = newHeight * m_videoWidth / m_videoHeight;
                } else if (m_videoWidth * newHeight > newWidth * m_videoHeight)
                {
                    // For a 1920x1080 video in exactly 1000x1000, 1920*1000 exceeds 1000*1080, so
                    // the height shrinks to 1000*1080/1920 = 562 and the width stays 1000.
                    newHeight = newWidth * m_videoHeight / m_videoWidth;
                }
            } else if (widthSpecMode == MeasureSpec.EXACTLY)
            {
                // only the width is fixed, adjust the height to match aspect ratio if possible
                newWidth = widthSpecSize;
                // For example, width 720 with a 1920x1080 video gives a height of 720*1080/1920 =
                // 405.
                newHeight = newWidth * m_videoHeight / m_videoWidth;
                if (heightSpecMode == MeasureSpec.AT_MOST && newHeight > heightSpecSize)
                {
                    // couldn't match aspect ratio within the constraints
                    newHeight = heightSpecSize;
                }
            } else if (heightSpecMode == MeasureSpec.EXACTLY)
            {
                // only the height is fixed, adjust the width to match aspect ratio if possible
                newHeight = heightSpecSize;
                newWidth = newHeight * m_videoWidth / m_videoHeight;
                if (widthSpecMode == MeasureSpec.AT_MOST && newWidth > widthSpecSize)
                {
                    // couldn't match aspect ratio within the constraints
                    newWidth = widthSpecSize;
                }
            } else
            {
                // neither the width nor the height are fixed, try to use actual video size
                newWidth = m_videoWidth;
                newHeight = m_videoHeight;
                // The height cap runs before the width cap, so a size already scaled down for
                // height can be scaled down again for width.
                if (heightSpecMode == MeasureSpec.AT_MOST && newHeight > heightSpecSize)
                {
                    // too tall, decrease both width and height
                    newHeight = heightSpecSize;
                    newWidth = newHeight * m_videoWidth / m_videoHeight;
                }
                if (widthSpecMode == MeasureSpec.AT_MOST && newWidth > widthSpecSize)
                {
                    // too wide, decrease both width and height
                    newWidth = widthSpecSize;
                    newHeight = newWidth * m_videoHeight / m_videoWidth;
                }
            }
        }
        setMeasuredDimension(newWidth, newHeight);
    }

    private void doSetLooping(boolean isLooping)
    {
        m_mediaPlayer.setLooping(isLooping);
    }

    private void openVideo()
    {
        // Both a URI and a surface texture are needed; whichever arrives second triggers the open.
        if ((m_uri == null) || (m_surfaceTexture == null))
        {
            return;
        }

        release();

        m_mediaPlayer = new MediaPlayer();
        m_mediaPlayer.setOnVideoSizeChangedListener(m_sizeChangedListener);

        m_mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener()
        {
            @Override
            public void onPrepared(MediaPlayer mp)
            {
                // The outside listener runs before the queued commands, and each command is polled
                // off the queue before it runs.
                if (m_onPreparedListener != null)
                {
                    m_onPreparedListener.onPrepared(mp);
                }

                while (m_commandQueue.peek() != null)
                {
                    Runnable command = m_commandQueue.poll();
                    command.run();
                }
            }
        });

        m_mediaPlayer.setOnInfoListener(new MediaPlayer.OnInfoListener()
        {
            @Override
            public boolean onInfo(MediaPlayer mp, int what, int extra)
            {
                // Only the rendering-start event matters here; it marks the video as rendered and
                // drains the post-render queue.
                if (what == MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START)
                {
                    Log.d("VideoTextureView", "Started video rendering");
                    m_didRenderVideo = true;

                    while (m_postRenderCommandQueue.peek() != null)
                    {
                        Runnable command = m_postRenderCommandQueue.poll();
                        command.run();
                    }
                }

                return false;
            }
        });

        m_mediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener()
        {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra)
            {
                Log.d("VideoTextureView", "MediaPlayer error. What: " + getMediaPlayerError(what) + " Extra: " +
                        getMediaPlayerError(extra));

                // After an error, pending commands are dropped so none of them runs against the
                // failed player.
                m_commandQueue.clear();
                m_postRenderCommandQueue.clear();

                return false;
            }
        });

        try
        {
            m_mediaPlayer.setDataSource(getContext(), m_uri);
            // The Surface wraps the current surface texture; prepareAsync returns at once and
            // onPrepared fires later.
            m_mediaPlayer.setSurface(new Surface(m_surfaceTexture));
            m_mediaPlayer.prepareAsync();
        } catch (IOException e)
        {
            Log.e("VideoTextureView", "Problem opening video.", e);
        }

    }

    /**
     * Turns a MediaPlayer code into a readable label for logging; it is applied to both the what
     * and extra values, and unknown codes fall back to the raw number.
     */
    private String getMediaPlayerError(int error)
    {
        switch (error)
        {
            case MediaPlayer.MEDIA_ERROR_UNSUPPORTED:
                return "MediaPlayer.MEDIA_ERROR_UNSUPPORTED";

            case MediaPlayer.MEDIA_ERROR_TIMED_OUT:
                return "MediaPlayer.MEDIA_ERROR_TIMED_OUT";

            case MediaPlayer.MEDIA_ERROR_SERVER_DIED:
                return "MediaPlayer.MEDIA_ERROR_SERVER_DIED";

            case MediaPlayer.MEDIA_ERROR_UNKNOWN:
                return "MediaPlayer.MEDIA_ERROR_UNKNOWN";

            case MediaPlayer.MEDIA_ERROR_MALFORMED:
            case MediaPlayer.MEDIA_ERROR_IO:
                return "MediaPlayer.MEDIA_ERROR_IO";
            case MediaPlayer.MEDIA_ERROR_SYSTEM:
                return "MediaPlayer.MEDIA_ERROR_SYSTEM";
        }

        return "Unhandled error code: " + error;
    }

    private boolean canPlay()
    {
        // Checks only that a player and a surface are present, not that the player has been
        // prepared.
        return (m_mediaPlayer != null) && (m_surfaceTexture != null);
    }

    private void release()
    {
        if (m_mediaPlayer != null)
        {
            // Resets the player before releasing it, then clears the field so canPlay turns false.
            m_mediaPlayer.reset();
            m_mediaPlayer.release();
            m_mediaPlayer = null;
        }
    }

}
