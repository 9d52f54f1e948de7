/*
 * Turns the audio_playback_speed layout into typed view references. inflate builds the tree from
 * that layout and hands its root to bind, which looks up each required child by id and passes them
 * all to the private constructor. bind stops at the first id it cannot find and throws a
 * NullPointerException naming it, so a finished instance holds a non-null view in every field. The
 * root ConstraintLayout is stored twice, as rootView and as playbackSpeedDialog.
 */
package com.solvolio.commonlogos.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

import com.solvolio.commonlogos.R;

public final class AudioPlaybackSpeedBinding implements ViewBinding {
  /**
   * Returned by getRoot; bind casts the view it receives to ConstraintLayout, so a root of any
   * other class fails with ClassCastException.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ImageView backButton;

  @NonNull
  public final TextView label1;

  @NonNull
  public final TextView label2;

  /**
   * Not found by id: bind assigns the root itself here, so this field and rootView refer to one
   * object.
   */
  @NonNull
  public final ConstraintLayout playbackSpeedDialog;

  @NonNull
  public final SeekBar playbackSpeedSeekbar;

  @NonNull
  public final TextView playbackSpeedTitle;

  /**
   * The nine tick-mark fields are each found by their own id in bind, searched in the same order
   * they are declared here.
   */
  @NonNull
  public final ImageView tickMark05;

  @NonNull
  public final ImageView tickMark075;

  @NonNull
  public final ImageView tickMark1;

  @NonNull
  public final ImageView tickMark125;

  @NonNull
  public final ImageView tickMark15;

  @NonNull
  public final ImageView tickMark175;

  @NonNull
  public final ImageView tickMark2;

  @NonNull
  public final ImageView tickMark225;

  @NonNull
  public final ImageView tickMark25;

  /**
   * Only bind calls this, after every lookup has succeeded; each argument is copied into its field
   * without further checks.
   */
  private AudioPlaybackSpeedBinding(@NonNull ConstraintLayout rootView,
      @NonNull ImageView backButton, @NonNull TextView label1, @NonNull TextView label2,
      @NonNull ConstraintLayout playbackSpeedDialog, @NonNull SeekBar playbackSpeedSeekbar,
      @NonNull TextView playbackSpeedTitle, @NonNull ImageView tickMark05,
      @NonNull ImageView tickMark075, @NonNull ImageView tickMark1, @NonNull ImageView tickMark125,
      @NonNull ImageView tickMark15, @NonNull ImageView tickMark175, @NonNull ImageView tickMark2,
      @NonNull ImageView tickMark225, @NonNull ImageView tickMark25) {
    this.rootView = rootView;
    this.backButton = backButton;
    this.label1 = label1;
    this.label2 = label2;
    this.playbackSpeedDialog = playbackSpeedDialog;
    this.playbackSpeedSeekbar = playbackSpeedSeekbar;
    this.playbackSpeedTitle = playbackSpeedTitle;
    this.tickMark05 = tickMark05;
    this.tickMark075 = tickMark075;
    this.tickMark1 = tickMark1;
    this.tickMark125 = tickMark125;
    this.tickMark15 = tickMark15;
    this.tickMark175 = tickMark175;
    this.tickMark2 = tickMark2;
    this.tickMark225 = tickMark225;
    this.tickMark25 = tickMark25;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  /**
   * Shorthand for the three-argument inflate with a null parent and no attaching, which leaves the
   * new root detached.
   */
  @NonNull
  public static AudioPlaybackSpeedBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static AudioPlaybackSpeedBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates with attachToParent forced to false so the call returns the layout's own root
    // rather than the parent; a non-null parent still supplies layout params for that root.
    View root = inflater.inflate(R.layout.audio_playback_speed, parent, false);
    // Attaching is done here by hand instead; passing true with a null parent throws
    // NullPointerException at addView.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static AudioPlaybackSpeedBinding bind(@NonNull View rootView) {
    // On the first missing view, breaks out with its id left in id.
    int id;
    missingId: {
      // id is set before each findViewById, so a break leaves it naming the view that was null.
      // For example, if label_2 is absent, back_button and label_1 are found, id stays
      // R.id.label_2, and that name goes into the exception.
      id = R.id.back_button;
      ImageView backButton = rootView.findViewById(id);
      if (backButton == null) {
        break missingId;
      }

      id = R.id.label_1;
      TextView label1 = rootView.findViewById(id);
      if (label1 == null) {
        break missingId;
      }

      id = R.id.label_2;
      TextView label2 = rootView.findViewById(id);
      if (label2 == null) {
        break missingId;
      }

      // The root itself serves as the dialog, so there is no lookup or null check for it; this
      // cast throws ClassCastException if the root is not a ConstraintLayout.
      ConstraintLayout playbackSpeedDialog = (ConstraintLayout) rootView;

      id = R.id.playback_speed_seekbar;
      SeekBar playbackSpeedSeekbar = rootView.findViewById(id);
      if (playbackSpeedSeekbar == null) {
        break missingId;
      }

      id = R.id.playback_speed_title;
      TextView playbackSpeedTitle = rootView.findViewById(id);
      if (playbackSpeedTitle == null) {
        break missingId;
      }

      id = R.id.tick_mark_0_5;
      ImageView tickMark05 = rootView.findViewById(id);
      if (tickMark05 == null) {
        break missingId;
      }

      id = R.id.tick_mark_0_75;
      ImageView tickMark075 = rootView.findViewById(id);
      if (tickMark075 == null) {
        break missingId;
      }

      id = R.id.tick_mark_1;
      ImageView tickMark1 = rootView.findViewById(id);
      if (tickMark1 == null) {
        break missingId;
      }

      id = R.id.tick_mark_1_25;
      ImageView tickMark125 = rootView.findViewById(id);
      if (tickMark125 == null) {
        break missingId;
      }

      id = R.id.tick_mark_1_5;
      ImageView tickMark15 = rootView.findViewById(id);
      if (tickMark15 == null) {
        break missingId;
      }

      id = R.id.tick_mark_1_75;
      ImageView tickMark175 = rootView.findViewById(id);
      if (tickMark175 == null) {
        break missingId;
      }

      id = R.id.tick_mark_2;
      ImageView tickMark2 = rootView.findViewById(id);
      if (tickMark2 == null) {
        break missingId;
      }

      id = R.id.tick_mark_2_25;
      ImageView tickMark225 = rootView.findViewById(id);
      if (tickMark225 == null) {
        break missingId;
      }

      id = R.id.tick_mark_2_5;
      ImageView tickMark25 = rootView.findViewById(id);
      if (tickMark25 == null) {
        break missingId;
      }

      // Reached only when all fourteen lookups returned views; the root is cast again here and
      // passed both as the root and as playbackSpeedDialog.
      return new AudioPlaybackSpeedBinding((ConstraintLayout) rootView, backButton, label1, label2,
          playbackSpeedDialog, playbackSpeedSeekbar, playbackSpeedTitle, tickMark05, tickMark075,
          tickMark1, tickMark125, tickMark15, tickMark175, tickMark2, tickMark225, tickMark25);
    }
    // getResourceName turns the numeric id into its full package:type/entry name so the message
    // shows which layout id was not found.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
