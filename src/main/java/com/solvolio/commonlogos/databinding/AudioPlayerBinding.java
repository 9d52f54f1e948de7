/*
 * Binds an existing audio player view tree, whose root must be an AudioPlayerMotionLayout, to
 * typed fields for each of its required children. Callers pass that root to bind, which searches
 * the tree by id in a fixed alphabetical order. bind stops at the first absent view with a
 * NullPointerException naming its id; otherwise it hands every view to the private constructor.
 * The root is kept both as rootView, returned by getRoot, and as audioMotionLayout, so both fields
 * point at one object.
 */
package com.solvolio.commonlogos.databinding;

import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.mediarouter.app.MediaRouteButton;
import androidx.viewbinding.ViewBinding;

import com.solvolio.commonlogos.CoverImageView;
import com.solvolio.commonlogos.R;
import com.solvolio.commonlogos.audio.AudioPlayerMotionLayout;
import com.mikhaellopez.circularprogressbar.CircularProgressBar;

public final class AudioPlayerBinding implements ViewBinding {
  /**
   * Set by bind from the view it was given, cast to AudioPlayerMotionLayout; the cast fails with
   * ClassCastException for any other root class.
   */
  @NonNull
  private final AudioPlayerMotionLayout rootView;

  /**
   * First id searched in bind; if it is absent the exception names album_title no matter what else
   * is also absent.
   */
  @NonNull
  public final TextView albumTitle;

  /**
   * Typed as plain View, so bind accepts any view class under this id and checks only that it
   * exists.
   */
  @NonNull
  public final View audioBackground;

  /**
   * Same object as rootView: bind fills it from the root with a cast, not from an id lookup, so it
   * can never be reported as missing.
   */
  @NonNull
  public final AudioPlayerMotionLayout audioMotionLayout;

  /**
   * A MediaRouteButton from androidx.mediarouter; the implied cast on findViewById's result throws
   * ClassCastException if the view with this id has another class.
   */
  @NonNull
  public final MediaRouteButton castButton;

  @NonNull
  public final ImageView closeButton;

  @NonNull
  public final ImageView compactPlayButton;

  @NonNull
  public final ImageView compactSeekBackIncrementButton;

  /**
   * Of the app's own CoverImageView class, so the layout must declare that class under
   * cover_image_view for bind's assignment to succeed.
   */
  @NonNull
  public final CoverImageView coverImageView;

  @NonNull
  public final ImageView downloadButton;

  /**
   * A CircularProgressBar from an external library rather than a platform widget; bind checks only
   * that a view with this id exists and has that class.
   */
  @NonNull
  public final CircularProgressBar downloadProgressIndicator;

  /**
   * dragHandle, dropShadow, maxWidthLimit and topSpace are all plain View fields, looked up and
   * null-checked like the rest but with no narrower type.
   */
  @NonNull
  public final View dragHandle;

  @NonNull
  public final View dropShadow;

  @NonNull
  public final View maxWidthLimit;

  @NonNull
  public final SeekBar mediaScrubber;

  @NonNull
  public final ImageView mediumPlayButton;

  @NonNull
  public final ImageView mediumSeekBackIncrementButton;

  @NonNull
  public final TextView mediumSeekBackIncrementText;

  @NonNull
  public final ImageView minimizeButton;

  /**
   * This field and playbackSpeedFullScreenButton are typed as TextView although named buttons, so
   * the views under their ids must be TextView or a subclass of it.
   */
  @NonNull
  public final TextView playbackSpeedButton;

  @NonNull
  public final TextView playbackSpeedFullScreenButton;

  @NonNull
  public final TextView playbackSpeedFullScreenText;

  @NonNull
  public final ImageView resourceInfo;

  @NonNull
  public final TextView seekBackText;

  @NonNull
  public final ImageView seekForwardIncrementButton;

  @NonNull
  public final TextView seekForwardIncrementText;

  @NonNull
  public final TextView seekForwardText;

  @NonNull
  public final ImageView skipBackButton;

  @NonNull
  public final ImageView skipForwardButton;

  @NonNull
  public final ImageView speakerVoiceButton;

  @NonNull
  public final TextView speakerVoiceText;

  @NonNull
  public final ImageView tableOfContentsButton;

  @NonNull
  public final TextView tableOfContentsText;

  @NonNull
  public final TextView timeElapsed;

  @NonNull
  public final TextView timeRemaining;

  @NonNull
  public final View topSpace;

  @NonNull
  public final TextView trackTitle;

  @NonNull
  public final TextView trackTitleFullscreen;

  @NonNull
  public final ImageView translationButton;

  /**
   * Last field declared and last id searched in bind, so its absence is reported only when every
   * earlier view exists.
   */
  @NonNull
  public final TextView translationText;

  /**
   * Private and called only from bind once all lookups succeed; it stores the forty arguments as
   * given, with the root arriving twice under two names.
   */
  private AudioPlayerBinding(@NonNull AudioPlayerMotionLayout rootView,
      @NonNull TextView albumTitle, @NonNull View audioBackground,
      @NonNull AudioPlayerMotionLayout audioMotionLayout, @NonNull MediaRouteButton castButton,
      @NonNull ImageView closeButton, @NonNull ImageView compactPlayButton,
      @NonNull ImageView compactSeekBackIncrementButton, @NonNull CoverImageView coverImageView,
      @NonNull ImageView downloadButton,
      @NonNull CircularProgressBar downloadProgressIndicator, @NonNull View dragHandle,
      @NonNull View dropShadow, @NonNull View maxWidthLimit, @NonNull SeekBar mediaScrubber,
      @NonNull ImageView mediumPlayButton, @NonNull ImageView mediumSeekBackIncrementButton,
      @NonNull TextView mediumSeekBackIncrementText, @NonNull ImageView minimizeButton,
      @NonNull TextView playbackSpeedButton, @NonNull TextView playbackSpeedFullScreenButton,
      @NonNull TextView playbackSpeedFullScreenText, @NonNull ImageView resourceInfo,
      @NonNull TextView seekBackText, @NonNull ImageView seekForwardIncrementButton,
      @NonNull TextView seekForwardIncrementText, @NonNull TextView seekForwardText,
      @NonNull ImageView skipBackButton, @NonNull ImageView skipForwardButton,
      @NonNull ImageView speakerVoiceButton, @NonNull TextView speakerVoiceText,
      @NonNull ImageView tableOfContentsButton, @NonNull TextView tableOfContentsText,
      @NonNull TextView timeElapsed, @NonNull TextView timeRemaining, @NonNull View topSpace,
      @NonNull TextView trackTitle, @NonNull TextView trackTitleFullscreen,
      @NonNull ImageView translationButton, @NonNull TextView translationText) {
    this.rootView = rootView;
    this.albumTitle = albumTitle;
    this.audioBackground = audioBackground;
    this.audioMotionLayout = audioMotionLayout;
    this.castButton = castButton;
    this.closeButton = closeButton;
    this.compactPlayButton = compactPlayButton;
    this.compactSeekBackIncrementButton = compactSeekBackIncrementButton;
    this.coverImageView = coverImageView;
    this.downloadButton = downloadButton;
    this.downloadProgressIndicator = downloadProgressIndicator;
    this.dragHandle = dragHandle;
    this.dropShadow = dropShadow;
    this.maxWidthLimit = maxWidthLimit;
    this.mediaScrubber = mediaScrubber;
    this.mediumPlayButton = mediumPlayButton;
    this.mediumSeekBackIncrementButton = mediumSeekBackIncrementButton;
    this.mediumSeekBackIncrementText = mediumSeekBackIncrementText;
    this.minimizeButton = minimizeButton;
    this.playbackSpeedButton = playbackSpeedButton;
    this.playbackSpeedFullScreenButton = playbackSpeedFullScreenButton;
    this.playbackSpeedFullScreenText = playbackSpeedFullScreenText;
    this.resourceInfo = resourceInfo;
    this.seekBackText = seekBackText;
    this.seekForwardIncrementButton = seekForwardIncrementButton;
    this.seekForwardIncrementText = seekForwardIncrementText;
    this.seekForwardText = seekForwardText;
    this.skipBackButton = skipBackButton;
    this.skipForwardButton = skipForwardButton;
    this.speakerVoiceButton = speakerVoiceButton;
    this.speakerVoiceText = speakerVoiceText;
    this.tableOfContentsButton = tableOfContentsButton;
    this.tableOfContentsText = tableOfContentsText;
    this.timeElapsed = timeElapsed;
    this.timeRemaining = timeRemaining;
    this.topSpace = topSpace;
    this.trackTitle = trackTitle;
    this.trackTitleFullscreen = trackTitleFullscreen;
    this.translationButton = translationButton;
    this.translationText = translationText;
  }

  /**
   * Returns the stored root with its AudioPlayerMotionLayout type, so callers need no cast to use
   * that class's members.
   */
  @Override
  @NonNull
  public AudioPlayerMotionLayout getRoot() {
    return rootView;
  }

  /**
   * Expects the root of the player tree, not a child: findViewById searches only the given view
   * and its descendants, and the root is cast directly, so any other view fails with a
   * NullPointerException at an id outside it or with ClassCastException at the cast.
   */
  @NonNull
  public static AudioPlayerBinding bind(@NonNull View rootView) {
    // On the first missing view, breaks out with its id left in id.
    int id;
    missingId: {
      // Example: if only drop_shadow is absent, the ten lookups before it succeed, id holds
      // R.id.drop_shadow at the break, and the exception names it; later ids such as
      // max_width_limit are never searched.
      id = R.id.album_title;
      TextView albumTitle = rootView.findViewById(id);
      if (albumTitle == null) {
        break missingId;
      }

      id = R.id.audio_background;
      View audioBackground = rootView.findViewById(id);
      if (audioBackground == null) {
        break missingId;
      }

      // The root doubles as the motion layout, so it is cast rather than searched; a root of any
      // other class throws ClassCastException here, after album_title and audio_background have
      // already been found.
      AudioPlayerMotionLayout audioMotionLayout = (AudioPlayerMotionLayout) rootView;

      id = R.id.cast_button;
      MediaRouteButton castButton = rootView.findViewById(id);
      if (castButton == null) {
        break missingId;
      }

      id = R.id.close_button;
      ImageView closeButton = rootView.findViewById(id);
      if (closeButton == null) {
        break missingId;
      }

      id = R.id.compact_play_button;
      ImageView compactPlayButton = rootView.findViewById(id);
      if (compactPlayButton == null) {
        break missingId;
      }

      id = R.id.compact_seek_back_increment_button;
      ImageView compactSeekBackIncrementButton = rootView.findViewById(id);
      if (compactSeekBackIncrementButton == null) {
        break missingId;
      }

      id = R.id.cover_image_view;
      CoverImageView coverImageView = rootView.findViewById(id);
      if (coverImageView == null) {
        break missingId;
      }

      id = R.id.download_button;
      ImageView downloadButton = rootView.findViewById(id);
      if (downloadButton == null) {
        break missingId;
      }

      // The generic findViewById result is cast on this assignment, before the null check, so a
      // view of the wrong class throws ClassCastException here and never reaches the check below.
      id = R.id.download_progress_indicator;
      CircularProgressBar downloadProgressIndicator = rootView.findViewById(id);
      if (downloadProgressIndicator == null) {
        break missingId;
      }

      id = R.id.drag_handle;
      View dragHandle = rootView.findViewById(id);
      if (dragHandle == null) {
        break missingId;
      }

      id = R.id.drop_shadow;
      View dropShadow = rootView.findViewById(id);
      if (dropShadow == null) {
        break missingId;
      }

      id = R.id.max_width_limit;
      View maxWidthLimit = rootView.findViewById(id);
      if (maxWidthLimit == null) {
        break missingId;
      }

      id = R.id.media_scrubber;
      SeekBar mediaScrubber = rootView.findViewById(id);
      if (mediaScrubber == null) {
        break missingId;
      }

      id = R.id.medium_play_button;
      ImageView mediumPlayButton = rootView.findViewById(id);
      if (mediumPlayButton == null) {
        break missingId;
      }

      id = R.id.medium_seek_back_increment_button;
      ImageView mediumSeekBackIncrementButton = rootView.findViewById(id);
      if (mediumSeekBackIncrementButton == null) {
        break missingId;
      }

      id = R.id.medium_seek_back_increment_text;
      TextView mediumSeekBackIncrementText = rootView.findViewById(id);
      if (mediumSeekBackIncrementText == null) {
        break missingId;
      }

      id = R.id.minimize_button;
      ImageView minimizeButton = rootView.findViewById(id);
      if (minimizeButton == null) {
        break missingId;
      }

      id = R.id.playback_speed_button;
      TextView playbackSpeedButton = rootView.findViewById(id);
      if (playbackSpeedButton == null) {
        break missingId;
      }

      id = R.id.playback_speed_full_screen_button;
      TextView playbackSpeedFullScreenButton = rootView.findViewById(id);
      if (playbackSpeedFullScreenButton == null) {
        break missingId;
      }

      id = R.id.playback_speed_full_screen_text;
      TextView playbackSpeedFullScreenText = rootView.findViewById(id);
      if (playbackSpeedFullScreenText == null) {
        break missingId;
      }

      id = R.id.resource_info;
      ImageView resourceInfo = rootView.findViewById(id);
      if (resourceInfo == null) {
        break missingId;
      }

      id = R.id.seek_back_text;
      TextView seekBackText = rootView.findViewById(id);
      if (seekBackText == null) {
        break missingId;
      }

      id = R.id.seek_forward_increment_button;
      ImageView seekForwardIncrementButton = rootView.findViewById(id);
      if (seekForwardIncrementButton == null) {
        break missingId;
      }

      id = R.id.seek_forward_increment_text;
      TextView seekForwardIncrementText = rootView.findViewById(id);
      if (seekForwardIncrementText == null) {
        break missingId;
      }

      id = R.id.seek_forward_text;
      TextView seekForwardText = rootView.findViewById(id);
      if (seekForwardText == null) {
        break missingId;
      }

      id = R.id.skip_back_button;
      ImageView skipBackButton = rootView.findViewById(id);
      if (skipBackButton == null) {
        break missingId;
      }

      id = R.id.skip_forward_button;
      ImageView skipForwardButton = rootView.findViewById(id);
      if (skipForwardButton == null) {
        break missingId;
      }

      id = R.id.speaker_voice_button;
      ImageView speakerVoiceButton = rootView.findViewById(id);
      if (speakerVoiceButton == null) {
        break missingId;
      }

      id = R.id.speaker_voice_text;
      TextView speakerVoiceText = rootView.findViewById(id);
      if (speakerVoiceText == null) {
        break missingId;
      }

      id = R.id.table_of_contents_button;
      ImageView tableOfContentsButton = rootView.findViewById(id);
      if (tableOfContentsButton == null) {
        break missingId;
      }

      id = R.id.table_of_contents_text;
      TextView tableOfContentsText = rootView.findViewById(id);
      if (tableOfContentsText == null) {
        break missingId;
      }

      // time_elapsed and time_remaining are both TextViews found by separate ids; swapping their
      // ids in the layout would bind each field to the other's view without any error.
      id = R.id.time_elapsed;
      TextView timeElapsed = rootView.findViewById(id);
      if (timeElapsed == null) {
        break missingId;
      }

      id = R.id.time_remaining;
      TextView timeRemaining = rootView.findViewById(id);
      if (timeRemaining == null) {
        break missingId;
      }

      id = R.id.top_space;
      View topSpace = rootView.findViewById(id);
      if (topSpace == null) {
        break missingId;
      }

      id = R.id.track_title;
      TextView trackTitle = rootView.findViewById(id);
      if (trackTitle == null) {
        break missingId;
      }

      id = R.id.track_title_fullscreen;
      TextView trackTitleFullscreen = rootView.findViewById(id);
      if (trackTitleFullscreen == null) {
        break missingId;
      }

      id = R.id.translation_button;
      ImageView translationButton = rootView.findViewById(id);
      if (translationButton == null) {
        break missingId;
      }

      id = R.id.translation_text;
      TextView translationText = rootView.findViewById(id);
      if (translationText == null) {
        break missingId;
      }

      // Reached only when all thirty-eight lookups returned views; rootView is cast again and
      // passed twice, once as the root and once as audioMotionLayout.
      return new AudioPlayerBinding((AudioPlayerMotionLayout) rootView, albumTitle, audioBackground,
          audioMotionLayout, castButton, closeButton, compactPlayButton,
          compactSeekBackIncrementButton, coverImageView, downloadButton, downloadProgressIndicator,
          dragHandle, dropShadow, maxWidthLimit, mediaScrubber, mediumPlayButton,
          mediumSeekBackIncrementButton, mediumSeekBackIncrementText, minimizeButton,
          playbackSpeedButton, playbackSpeedFullScreenButton, playbackSpeedFullScreenText,
          resourceInfo, seekBackText, seekForwardIncrementButton, seekForwardIncrementText,
          seekForwardText, skipBackButton, skipForwardButton, speakerVoiceButton, speakerVoiceText,
          tableOfContentsButton, tableOfContentsText, timeElapsed, timeRemaining, topSpace,
          trackTitle, trackTitleFullscreen, translationButton, translationText);
    }
    // getResourceName maps the id left by the break to its package:type/entry name, and concat
    // appends that name to the fixed message prefix.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
