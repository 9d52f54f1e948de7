/*
 * Draws playback progress for one media item as a single filled range from 0 up to the fraction
 * already played. While the view is attached, outside edit mode, it listens for track-change and
 * video-position broadcasts. When a broadcast's track or article name matches the model's article
 * id, it converts the milliseconds into a fraction of the model's video length.
 * setMediaModelAndPosition must run before any broadcast arrives, because the receiver and the
 * position conversion both read the model.
 */
package com.solvolio.commonlogos;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.util.AttributeSet;

import com.google.common.collect.Lists;
import com.google.common.collect.Range;
import com.solvolio.commonlogos.reading.MediaItemDisplayModel;
import com.solvolio.commonlogos.view.ProgressIndicatorBase;
import com.solvolio.utility.TimeUtility;

import java.util.List;

/**
 * A progress indicator used to represent the progress 
 * through a video or audio file.
 */
public class MediaProgressIndicator extends ProgressIndicatorBase
{
  /**
   * Set only through setMediaModelAndPosition.
   */
  MediaItemDisplayModel m_mediaItemDisplayModel;
  /**
   * Null until a position is first set; the base class reads it through getPercentageRanges.
   */
  List<Range<Float>> m_percentageRanges;
  
  public MediaProgressIndicator(Context context, AttributeSet attrs)
  {
    super(context, attrs);
  }

  public MediaProgressIndicator(Context context, AttributeSet attrs, int defStyle)
  {
    super(context, attrs, defStyle);
  }

  public MediaItemDisplayModel getMediaItemDisplayModel()
  {
    return m_mediaItemDisplayModel;
  }
  
  /**
   * Set the model and the media position for this progress indicator.
   * @param mediaItemDisplayModel A non-{@code null} {@link MediaItemDisplayModel} that represents the progress indicator.
   * @param position              The current position in milliseconds.
   */
  public void setMediaModelAndPosition(MediaItemDisplayModel mediaItemDisplayModel, int position)
  {
    m_mediaItemDisplayModel = mediaItemDisplayModel;
    setMediaPosition(position);
  }

  @Override
  protected void onAttachedToWindow()
  {
    super.onAttachedToWindow();

    // Registration is skipped in edit mode, and onDetachedFromWindow applies the same check, so
    // register and unregister stay paired.
    if (!isInEditMode())
    {
      IntentFilter filter = new IntentFilter("com.solvolio.action.TRACK_CHANGED");
      filter.addAction("com.solvolio.action.VIDEO_PLAYBACK_POSITION_CHANGED");
      getContext().registerReceiver(m_receiver, filter);
    }
  }

  @Override
  protected void onDetachedFromWindow()
  {
    super.onDetachedFromWindow();

    if (!isInEditMode())
    {
      getContext().unregisterReceiver(m_receiver);
    }
  }

  private void setMediaPosition(int position)
  {
    // The video length is given in seconds and converted to milliseconds. A length of 120 s gives
    // 120000 ms, so a position of 30000 gives 0.25.
    float length = TimeUtility.secondsToMilliseconds(m_mediaItemDisplayModel.getVideoLength());
    setPercentageComplete((position * 1.0f) / length);
  }
  
  private void setPercentageComplete(float percentageCompleted)
  {
    m_percentageRanges = Lists.newArrayList();
    // A fraction at or below 0.001 leaves the list empty, so nothing is drawn. For example, 100 ms
    // of 120000 ms gives about 0.00083, and the -1 default gives a negative fraction.
    if (percentageCompleted > .001)
    {
      m_percentageRanges.add(Range.closed(0f, percentageCompleted));
    }
    // Forces a redraw so the base class picks up the new ranges.
    invalidate();
  }
  
  @Override
  protected List<Range<Float>> getPercentageRanges()
  {
    return m_percentageRanges;
  }

  private final BroadcastReceiver m_receiver = new BroadcastReceiver()
  {
    @Override
    public void onReceive(Context context, final Intent intent)
    {
      if ("com.solvolio.action.TRACK_CHANGED".equals(intent.getAction()))
      {
        String resourceId = intent.getStringExtra("com.solvolio.extra.TRACK_RESOURCE_ID");
        String trackName = intent.getStringExtra("com.solvolio.extra.TRACK_NAME");
        // A missing extra gives -1, which turns into a negative fraction and clears the bar.
        int trackMilliseconds = intent.getIntExtra("com.solvolio.extra.TRACK_MILLISECONDS", -1);
        doUpdatePositionMillisecondsIfPossible(resourceId, trackName, trackMilliseconds);
      }
      else if ("com.solvolio.action.VIDEO_PLAYBACK_POSITION_CHANGED".equals(intent.getAction()))
      {
        String resourceId = intent.getStringExtra("com.solvolio.extra.VIDEO_RESOURCE_ID");
        // The article id takes the place of the track name, so both broadcasts are matched the
        // same way.
        String trackName = intent.getStringExtra("com.solvolio.extra.VIDEO_ARTICLE_ID");
        int trackMilliseconds = intent.getIntExtra("com.solvolio.extra.VIDEO_MILLISECONDS", -1);
        doUpdatePositionMillisecondsIfPossible(resourceId, trackName, trackMilliseconds);
      }
    }

    private void doUpdatePositionMillisecondsIfPossible(
        String resourceId, String trackName, int milliseconds)
    {
      // The resource id is only checked for null and never compared. The match depends only on a
      // case-insensitive comparison of the article id.
      if (resourceId != null && trackName != null
          && m_mediaItemDisplayModel.getArticleId().equalsIgnoreCase(trackName))
      {
        setMediaPosition(milliseconds);
      }
    }
  };
}
