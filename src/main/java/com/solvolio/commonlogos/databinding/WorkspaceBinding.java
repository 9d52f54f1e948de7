/*
 * Binds the workspace layout. inflate builds the hierarchy from R.layout.workspace and passes its
 * root to bind, which looks up each required child by ID, wraps the audio player subtree in its
 * own AudioPlayerBinding, and builds an immutable holder whose public final fields give typed
 * access to those views. Lookups run in a fixed order and stop at the first missing ID, whose
 * resource name goes into a NullPointerException. The root must be a WorkspaceView, and it is
 * exposed both by getRoot and as workspaceLayout.
 */
package com.solvolio.commonlogos.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.Guideline;
import androidx.viewbinding.ViewBinding;

import com.solvolio.animation.AnimationConstraintLayout;
import com.solvolio.commonlogos.R;
import com.solvolio.view.WorkspaceView;
import com.solvolio.view.WorkspaceViewPager;

public final class WorkspaceBinding implements ViewBinding {
  @NonNull
  private final WorkspaceView rootView;

  /**
   * A nested binding for the audio_player subtree rather than a View. Its own fields are resolved
   * by AudioPlayerBinding.bind when this binding is built.
   */
  @NonNull
  public final AudioPlayerBinding audioPlayer;

  @NonNull
  public final View background;

  @NonNull
  public final View buttonWidthLimiter;

  @NonNull
  public final View dividerLine;

  @NonNull
  public final ImageButton drawerWorkspaceButton;

  @NonNull
  public final View dropShadow;

  @NonNull
  public final ImageButton editorWorkspaceButton;

  @NonNull
  public final TextView editorWorkspaceButtonText;

  @NonNull
  public final ImageButton factbookWorkspaceButton;

  @NonNull
  public final ImageButton homeWorkspaceButton;

  @NonNull
  public final ImageButton libraryWorkspaceButton;

  @NonNull
  public final ImageButton searchWorkspaceButton;

  @NonNull
  public final ImageButton storeWorkspaceButton;

  /**
   * Lookups are typed by the variable they are assigned to, so an element with this ID that is not
   * a Guideline fails with ClassCastException during bind rather than later.
   */
  @NonNull
  public final Guideline workspaceControlHeightExcludingShadowGuideline;

  @NonNull
  public final Guideline workspaceControlHeightGuideline;

  @NonNull
  public final AnimationConstraintLayout workspaceControlPanel;

  /**
   * Refers to the same object as rootView, because bind takes it from the root by a cast and not
   * by an ID lookup.
   */
  @NonNull
  public final WorkspaceView workspaceLayout;

  @NonNull
  public final WorkspaceViewPager workspaceViewPager;

  private WorkspaceBinding(@NonNull WorkspaceView rootView,
      @NonNull AudioPlayerBinding audioPlayer, @NonNull View background,
      @NonNull View buttonWidthLimiter, @NonNull View dividerLine,
      @NonNull ImageButton drawerWorkspaceButton, @NonNull View dropShadow,
      @NonNull ImageButton editorWorkspaceButton, @NonNull TextView editorWorkspaceButtonText,
      @NonNull ImageButton factbookWorkspaceButton, @NonNull ImageButton homeWorkspaceButton,
      @NonNull ImageButton libraryWorkspaceButton, @NonNull ImageButton searchWorkspaceButton,
      @NonNull ImageButton storeWorkspaceButton,
      @NonNull Guideline workspaceControlHeightExcludingShadowGuideline,
      @NonNull Guideline workspaceControlHeightGuideline,
      @NonNull AnimationConstraintLayout workspaceControlPanel,
      @NonNull WorkspaceView workspaceLayout, @NonNull WorkspaceViewPager workspaceViewPager) {
    // Only bind calls this private constructor, and only after every lookup has succeeded, so each
    // field is non-null once an instance exists.
    this.rootView = rootView;
    this.audioPlayer = audioPlayer;
    this.background = background;
    this.buttonWidthLimiter = buttonWidthLimiter;
    this.dividerLine = dividerLine;
    this.drawerWorkspaceButton = drawerWorkspaceButton;
    this.dropShadow = dropShadow;
    this.editorWorkspaceButton = editorWorkspaceButton;
    this.editorWorkspaceButtonText = editorWorkspaceButtonText;
    this.factbookWorkspaceButton = factbookWorkspaceButton;
    this.homeWorkspaceButton = homeWorkspaceButton;
    this.libraryWorkspaceButton = libraryWorkspaceButton;
    this.searchWorkspaceButton = searchWorkspaceButton;
    this.storeWorkspaceButton = storeWorkspaceButton;
    this.workspaceControlHeightExcludingShadowGuideline =
        workspaceControlHeightExcludingShadowGuideline;
    this.workspaceControlHeightGuideline = workspaceControlHeightGuideline;
    this.workspaceControlPanel = workspaceControlPanel;
    this.workspaceLayout = workspaceLayout;
    this.workspaceViewPager = workspaceViewPager;
  }

  @Override
  @NonNull
  public WorkspaceView getRoot() {
    return rootView;
  }

  /**
   * Inflates an instance of {@link WorkspaceView} along with its grand children from the
   * <code>res/layout/workspace.xml</code> resource. The <code>viewGroup</code> specifies the
   * parent view in which the result is going to be placed. If <code>attachToParent</code> is
   * <code>true</code>, the inflation result is attached to <code>viewGroup</code>. If
   * <code>attachToParent</code> is <code>false</code>, it is not attached. Finally, the
   * {@link WorkspaceBinding} object representing the inflation result is bound to these views for a
   * {@link ViewBinding} use.
   *
   * @param inflater the method-invocation view inflater
   * @param viewGroup the parent of the inflation result
   * @param attachToParent a flag indicating whether to attach the inflation result to
   *          <code>viewGroup</code>
   * @return the {@link WorkspaceBinding} object bound to the inflation result
   */
  @NonNull
  public static WorkspaceBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup viewGroup, boolean attachToParent) {
    // Passing viewGroup with attachToRoot set to false lets the inflater build layout params from
    // the parent without attaching. Attaching, if requested, happens on the next line.
    View inflateResult = inflater.inflate(R.layout.workspace, viewGroup, false);
    // viewGroup may be null only when attachToParent is false, because it is dereferenced here
    // otherwise.
    if (attachToParent) viewGroup.addView(inflateResult);
    // Binding the fresh root means that any required ID absent from workspace.xml surfaces here as
    // the exception thrown by bind.
    return WorkspaceBinding.bind(inflateResult);
  }

  /**
   * This method binds view IDs to an already inflated view hierarchy.
   *
   * @param rootView the inflated view hierarchy
   * @return the {@link WorkspaceBinding}-bound current view hierarchy
   */
  @NonNull
  public static WorkspaceBinding bind(@NonNull View rootView) {
    // Holds the ID currently being looked up and is set before each lookup, so after a break it
    // still names the view that was not found.
    int id;
    // Each failed lookup breaks out of this labeled block to the error path. Only reaching the end
    // of the block returns a binding.
    missingId: {
      id = R.id.audio_player;
      // Looked up as a plain View because it is handed to AudioPlayerBinding.bind, which checks
      // its own children and may throw for them.
      @Nullable View viewAudioPlayer = rootView.findViewById(id);
      if (viewAudioPlayer == null) break missingId;
      AudioPlayerBinding audioPlayer = AudioPlayerBinding.bind(viewAudioPlayer);

      // The checks run in field order, so only the first absent ID is reported. If both background
      // and dividerLine are absent, the message names background.
      id = R.id.background;
      View background = rootView.findViewById(id);
      if (background == null) break missingId;

      id = R.id.buttonWidthLimiter;
      View buttonWidthLimiter = rootView.findViewById(id);
      if (buttonWidthLimiter == null) break missingId;

      id = R.id.dividerLine;
      View dividerLine = rootView.findViewById(id);
      if (dividerLine == null) break missingId;

      id = R.id.drawerWorkspaceButton;
      ImageButton drawerWorkspaceButton = rootView.findViewById(id);
      if (drawerWorkspaceButton == null) break missingId;

      id = R.id.dropShadow;
      View dropShadow = rootView.findViewById(id);
      if (dropShadow == null) break missingId;

      id = R.id.editorWorkspaceButton;
      ImageButton editorWorkspaceButton = rootView.findViewById(id);
      if (editorWorkspaceButton == null) break missingId;

      id = R.id.editorWorkspaceButtonText;
      TextView editorWorkspaceButtonText = rootView.findViewById(id);
      if (editorWorkspaceButtonText == null) break missingId;

      id = R.id.factbookWorkspaceButton;
      ImageButton factbookWorkspaceButton = rootView.findViewById(id);
      if (factbookWorkspaceButton == null) break missingId;

      id = R.id.homeWorkspaceButton;
      ImageButton homeWorkspaceButton = rootView.findViewById(id);
      if (homeWorkspaceButton == null) break missingId;

      id = R.id.libraryWorkspaceButton;
      ImageButton libraryWorkspaceButton = rootView.findViewById(id);
      if (libraryWorkspaceButton == null) break missingId;

      id = R.id.searchWorkspaceButton;
      ImageButton searchWorkspaceButton = rootView.findViewById(id);
      if (searchWorkspaceButton == null) break missingId;

      id = R.id.storeWorkspaceButton;
      ImageButton storeWorkspaceButton = rootView.findViewById(id);
      if (storeWorkspaceButton == null) break missingId;

      id = R.id.workspaceControlHeightExcludingShadowGuideline;
      Guideline workspaceControlHeightExcludingShadowGuideline = rootView.findViewById(id);
      if (workspaceControlHeightExcludingShadowGuideline == null) break missingId;

      id = R.id.workspaceControlHeightGuideline;
      Guideline workspaceControlHeightGuideline = rootView.findViewById(id);
      if (workspaceControlHeightGuideline == null) break missingId;

      id = R.id.workspaceControlPanel;
      AnimationConstraintLayout workspaceControlPanel = rootView.findViewById(id);
      if (workspaceControlPanel == null) break missingId;

      // No lookup is made here: the root is cast to WorkspaceView directly, which throws
      // ClassCastException if the inflated root is of another type.
      WorkspaceView workspaceLayout = (WorkspaceView) rootView;

      id = R.id.workspaceViewPager;
      WorkspaceViewPager workspaceViewPager = rootView.findViewById(id);
      if (workspaceViewPager == null) break missingId;

      // The root cast repeats the one made for workspaceLayout, so rootView and workspaceLayout
      // hold the same instance.
      return new WorkspaceBinding((WorkspaceView) rootView, audioPlayer, background,
        buttonWidthLimiter, dividerLine, drawerWorkspaceButton, dropShadow, editorWorkspaceButton,
        editorWorkspaceButtonText, factbookWorkspaceButton, homeWorkspaceButton,
        libraryWorkspaceButton, searchWorkspaceButton, storeWorkspaceButton,
        workspaceControlHeightExcludingShadowGuideline, workspaceControlHeightGuideline,
        workspaceControlPanel, workspaceLayout, workspaceViewPager);
    }
    // getResourceName turns the numeric ID into its full name in package:type/entry form. For
    // example, a missing dividerLine yields a message ending in :id/dividerLine.
    String missingId = rootView.getResources().getResourceName(id);
    // Throwing instead of returning null keeps the non-null return declared on bind.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
