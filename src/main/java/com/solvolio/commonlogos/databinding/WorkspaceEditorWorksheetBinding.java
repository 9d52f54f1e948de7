/*
 * Holds typed references to the views of the workspace_editor_worksheet layout so callers can
 * reach them without searching the tree again. inflate builds the tree from that layout and passes
 * its root to bind. bind looks up each required child by id in a fixed order, then either
 * constructs the binding through the private constructor or throws naming the first id it could
 * not find. All fields are final and set once, so a binding reflects only the tree it was bound
 * to, and binding another tree takes another call to bind. getRoot returns the root view that bind
 * received.
 */
package com.solvolio.commonlogos.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageButton;
import androidx.viewbinding.ViewBinding;

import com.solvolio.commonlogos.CoverImageView;
import com.solvolio.commonlogos.R;
import com.solvolio.workspace.TopCropImageView;

/**
 * Implementing ViewBinding makes getRoot the one method generic code needs to reach the whole
 * bound tree.
 */
public final class WorkspaceEditorWorksheetBinding implements ViewBinding {
  /**
   * Private and reached only through getRoot; typed RelativeLayout because bind casts the root to
   * that class before constructing.
   */
  @NonNull
  private final RelativeLayout rootView;

  /**
   * Every public view field is final and set once by the private constructor, which bind calls
   * only after every lookup returned a view, so readers need no null checks.
   */
  @NonNull
  public final ImageButton addWorksheetButton;

  @NonNull
  public final View dropShadowOneBottom;

  @NonNull
  public final View dropShadowOneTop;

  @NonNull
  public final View dropShadowTwoBottom;

  @NonNull
  public final View dropShadowTwoTop;

  @NonNull
  public final LinearLayout images;

  @NonNull
  public final ImageView linkBadgeOne;

  @NonNull
  public final ImageView linkBadgeTwo;

  @NonNull
  public final LinearLayout pendingWorksheetOneText;

  @NonNull
  public final LinearLayout pendingWorksheetText;

  @NonNull
  public final LinearLayout pendingWorksheetTwoText;

  @NonNull
  public final AppCompatImageButton removeSectionOneButton;

  @NonNull
  public final AppCompatImageButton removeSectionTwoButton;

  @NonNull
  public final RelativeLayout resourceOneContainer;

  @NonNull
  public final TextView resourceOneDescription;

  /**
   * Declared as CoverImageView, so the lookup in bind succeeds only if the layout puts that class
   * under this id; a plain ImageView there throws ClassCastException instead of the missing-view
   * exception.
   */
  @NonNull
  public final CoverImageView resourceOneInfoCover;

  @NonNull
  public final TextView resourceOneTitle;

  @NonNull
  public final RelativeLayout resourceTwoContainer;

  @NonNull
  public final TextView resourceTwoDescription;

  @NonNull
  public final CoverImageView resourceTwoInfoCover;

  @NonNull
  public final TextView resourceTwoTitle;

  @NonNull
  public final View sectionOneGradient;

  /**
   * TopCropImageView is required here in the same way: a view of another class under
   * sectionOneImage fails the lookup's cast, not the null check.
   */
  @NonNull
  public final TopCropImageView sectionOneImage;

  @NonNull
  public final View sectionTwoGradient;

  @NonNull
  public final TopCropImageView sectionTwoImage;

  @NonNull
  public final TextView showPicker;

  @NonNull
  public final AppCompatImageButton splitWorksheetButton;

  @NonNull
  public final AppCompatImageButton toggleLinkBadgeOne;

  @NonNull
  public final AppCompatImageButton toggleLinkBadgeTwo;

  @NonNull
  public final AppCompatImageButton toggleOffLinkBadgeOne;

  @NonNull
  public final AppCompatImageButton toggleOffLinkBadgeTwo;

  @NonNull
  public final RelativeLayout worksheetBottomSection;

  @NonNull
  public final View worksheetShadow;

  @NonNull
  public final RelativeLayout worksheetTopSection;

  /**
   * Private so that instances come only from bind; it stores each reference as given and checks
   * nothing itself.
   */
  private WorkspaceEditorWorksheetBinding(@NonNull RelativeLayout rootView,
      @NonNull ImageButton addWorksheetButton, @NonNull View dropShadowOneBottom,
      @NonNull View dropShadowOneTop, @NonNull View dropShadowTwoBottom,
      @NonNull View dropShadowTwoTop, @NonNull LinearLayout images,
      @NonNull ImageView linkBadgeOne, @NonNull ImageView linkBadgeTwo,
      @NonNull LinearLayout pendingWorksheetOneText, @NonNull LinearLayout pendingWorksheetText,
      @NonNull LinearLayout pendingWorksheetTwoText,
      @NonNull AppCompatImageButton removeSectionOneButton,
      @NonNull AppCompatImageButton removeSectionTwoButton,
      @NonNull RelativeLayout resourceOneContainer, @NonNull TextView resourceOneDescription,
      @NonNull CoverImageView resourceOneInfoCover, @NonNull TextView resourceOneTitle,
      @NonNull RelativeLayout resourceTwoContainer, @NonNull TextView resourceTwoDescription,
      @NonNull CoverImageView resourceTwoInfoCover, @NonNull TextView resourceTwoTitle,
      @NonNull View sectionOneGradient, @NonNull TopCropImageView sectionOneImage,
      @NonNull View sectionTwoGradient, @NonNull TopCropImageView sectionTwoImage,
      @NonNull TextView showPicker, @NonNull AppCompatImageButton splitWorksheetButton,
      @NonNull AppCompatImageButton toggleLinkBadgeOne,
      @NonNull AppCompatImageButton toggleLinkBadgeTwo,
      @NonNull AppCompatImageButton toggleOffLinkBadgeOne,
      @NonNull AppCompatImageButton toggleOffLinkBadgeTwo,
      @NonNull RelativeLayout worksheetBottomSection, @NonNull View worksheetShadow,
      @NonNull RelativeLayout worksheetTopSection) {
    // Plain assignments in parameter order; the argument list in bind's call must keep this same
    // order, since many adjacent parameters share a type and a swap would still compile.
    this.rootView = rootView;
    this.addWorksheetButton = addWorksheetButton;
    this.dropShadowOneBottom = dropShadowOneBottom;
    this.dropShadowOneTop = dropShadowOneTop;
    this.dropShadowTwoBottom = dropShadowTwoBottom;
    this.dropShadowTwoTop = dropShadowTwoTop;
    this.images = images;
    this.linkBadgeOne = linkBadgeOne;
    this.linkBadgeTwo = linkBadgeTwo;
    this.pendingWorksheetOneText = pendingWorksheetOneText;
    this.pendingWorksheetText = pendingWorksheetText;
    this.pendingWorksheetTwoText = pendingWorksheetTwoText;
    this.removeSectionOneButton = removeSectionOneButton;
    this.removeSectionTwoButton = removeSectionTwoButton;
    this.resourceOneContainer = resourceOneContainer;
    this.resourceOneDescription = resourceOneDescription;
    this.resourceOneInfoCover = resourceOneInfoCover;
    this.resourceOneTitle = resourceOneTitle;
    this.resourceTwoContainer = resourceTwoContainer;
    this.resourceTwoDescription = resourceTwoDescription;
    this.resourceTwoInfoCover = resourceTwoInfoCover;
    this.resourceTwoTitle = resourceTwoTitle;
    this.sectionOneGradient = sectionOneGradient;
    this.sectionOneImage = sectionOneImage;
    this.sectionTwoGradient = sectionTwoGradient;
    this.sectionTwoImage = sectionTwoImage;
    this.showPicker = showPicker;
    this.splitWorksheetButton = splitWorksheetButton;
    this.toggleLinkBadgeOne = toggleLinkBadgeOne;
    this.toggleLinkBadgeTwo = toggleLinkBadgeTwo;
    this.toggleOffLinkBadgeOne = toggleOffLinkBadgeOne;
    this.toggleOffLinkBadgeTwo = toggleOffLinkBadgeTwo;
    this.worksheetBottomSection = worksheetBottomSection;
    this.worksheetShadow = worksheetShadow;
    this.worksheetTopSection = worksheetTopSection;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    // Returns the same view bind received, cast to RelativeLayout; for inflate that is the freshly
    // inflated layout root.
    return rootView;
  }

  @NonNull
  public static WorkspaceEditorWorksheetBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false even when attaching, so the inflater returns the layout's own root
    // instead of parent; a non-null parent still lets it build layout parameters suited to that
    // parent.
    View root = inflater.inflate(R.layout.workspace_editor_worksheet, parent, false);
    // Attaching by hand keeps root as the value handed to bind. With attachToParent true, parent
    // must be non-null or addView throws NullPointerException.
    if (attachToParent) {
      parent.addView(root);
    }
    // Sends every lookup through bind, so inflate and bind share one failure path and one
    // exception message.
    return bind(root);
  }

  @NonNull
  public static WorkspaceEditorWorksheetBinding bind(@NonNull View rootView) {
    // Each lookup records its id so the first missing view can be reported.
    int id;
    // The labeled block turns each failed lookup into a jump to the code after it, with id still
    // holding the id that failed; only a pass in which every lookup finds a view reaches the
    // return inside. For example, if linkBadgeOne and showPicker are both absent, the break fires
    // at linkBadgeOne, the message names it, and no later view is searched.
    missingId: {
      id = R.id.addWorksheetButton;
      // findViewById checks rootView itself and then its descendants depth-first, returning the
      // first view with the id, so if two views share an id the earlier one in that walk is bound.
      // The generic result is cast to the declared local type, so a view of another class under
      // this id throws ClassCastException rather than reaching the null check.
      ImageButton addWorksheetButton = rootView.findViewById(id);
      if (addWorksheetButton == null) {
        break missingId;
      }

      id = R.id.dropShadowOneBottom;
      View dropShadowOneBottom = rootView.findViewById(id);
      if (dropShadowOneBottom == null) {
        break missingId;
      }

      id = R.id.dropShadowOneTop;
      View dropShadowOneTop = rootView.findViewById(id);
      if (dropShadowOneTop == null) {
        break missingId;
      }

      id = R.id.dropShadowTwoBottom;
      View dropShadowTwoBottom = rootView.findViewById(id);
      if (dropShadowTwoBottom == null) {
        break missingId;
      }

      id = R.id.dropShadowTwoTop;
      View dropShadowTwoTop = rootView.findViewById(id);
      if (dropShadowTwoTop == null) {
        break missingId;
      }

      id = R.id.images;
      LinearLayout images = rootView.findViewById(id);
      if (images == null) {
        break missingId;
      }

      id = R.id.linkBadgeOne;
      ImageView linkBadgeOne = rootView.findViewById(id);
      if (linkBadgeOne == null) {
        break missingId;
      }

      id = R.id.linkBadgeTwo;
      ImageView linkBadgeTwo = rootView.findViewById(id);
      if (linkBadgeTwo == null) {
        break missingId;
      }

      // The lookups follow the alphabetical order of the id names, which is why
      // pendingWorksheetText sits between the One and Two variants; this order decides which
      // missing id is reported.
      id = R.id.pendingWorksheetOneText;
      LinearLayout pendingWorksheetOneText = rootView.findViewById(id);
      if (pendingWorksheetOneText == null) {
        break missingId;
      }

      id = R.id.pendingWorksheetText;
      LinearLayout pendingWorksheetText = rootView.findViewById(id);
      if (pendingWorksheetText == null) {
        break missingId;
      }

      id = R.id.pendingWorksheetTwoText;
      LinearLayout pendingWorksheetTwoText = rootView.findViewById(id);
      if (pendingWorksheetTwoText == null) {
        break missingId;
      }

      id = R.id.removeSectionOneButton;
      AppCompatImageButton removeSectionOneButton = rootView.findViewById(id);
      if (removeSectionOneButton == null) {
        break missingId;
      }

      id = R.id.removeSectionTwoButton;
      AppCompatImageButton removeSectionTwoButton = rootView.findViewById(id);
      if (removeSectionTwoButton == null) {
        break missingId;
      }

      id = R.id.resourceOneContainer;
      RelativeLayout resourceOneContainer = rootView.findViewById(id);
      if (resourceOneContainer == null) {
        break missingId;
      }

      id = R.id.resourceOneDescription;
      TextView resourceOneDescription = rootView.findViewById(id);
      if (resourceOneDescription == null) {
        break missingId;
      }

      id = R.id.resourceOneInfoCover;
      CoverImageView resourceOneInfoCover = rootView.findViewById(id);
      if (resourceOneInfoCover == null) {
        break missingId;
      }

      id = R.id.resourceOneTitle;
      TextView resourceOneTitle = rootView.findViewById(id);
      if (resourceOneTitle == null) {
        break missingId;
      }

      id = R.id.resourceTwoContainer;
      RelativeLayout resourceTwoContainer = rootView.findViewById(id);
      if (resourceTwoContainer == null) {
        break missingId;
      }

      id = R.id.resourceTwoDescription;
      TextView resourceTwoDescription = rootView.findViewById(id);
      if (resourceTwoDescription == null) {
        break missingId;
      }

      id = R.id.resourceTwoInfoCover;
      CoverImageView resourceTwoInfoCover = rootView.findViewById(id);
      if (resourceTwoInfoCover == null) {
        break missingId;
      }

      id = R.id.resourceTwoTitle;
      TextView resourceTwoTitle = rootView.findViewById(id);
      if (resourceTwoTitle == null) {
        break missingId;
      }

      id = R.id.sectionOneGradient;
      View sectionOneGradient = rootView.findViewById(id);
      if (sectionOneGradient == null) {
        break missingId;
      }

      id = R.id.sectionOneImage;
      TopCropImageView sectionOneImage = rootView.findViewById(id);
      if (sectionOneImage == null) {
        break missingId;
      }

      id = R.id.sectionTwoGradient;
      View sectionTwoGradient = rootView.findViewById(id);
      if (sectionTwoGradient == null) {
        break missingId;
      }

      id = R.id.sectionTwoImage;
      TopCropImageView sectionTwoImage = rootView.findViewById(id);
      if (sectionTwoImage == null) {
        break missingId;
      }

      id = R.id.showPicker;
      // Typed TextView, so any TextView subclass under this id also binds.
      TextView showPicker = rootView.findViewById(id);
      if (showPicker == null) {
        break missingId;
      }

      id = R.id.splitWorksheetButton;
      AppCompatImageButton splitWorksheetButton = rootView.findViewById(id);
      if (splitWorksheetButton == null) {
        break missingId;
      }

      id = R.id.toggleLinkBadgeOne;
      AppCompatImageButton toggleLinkBadgeOne = rootView.findViewById(id);
      if (toggleLinkBadgeOne == null) {
        break missingId;
      }

      id = R.id.toggleLinkBadgeTwo;
      AppCompatImageButton toggleLinkBadgeTwo = rootView.findViewById(id);
      if (toggleLinkBadgeTwo == null) {
        break missingId;
      }

      id = R.id.toggleOffLinkBadgeOne;
      AppCompatImageButton toggleOffLinkBadgeOne = rootView.findViewById(id);
      if (toggleOffLinkBadgeOne == null) {
        break missingId;
      }

      id = R.id.toggleOffLinkBadgeTwo;
      AppCompatImageButton toggleOffLinkBadgeTwo = rootView.findViewById(id);
      if (toggleOffLinkBadgeTwo == null) {
        break missingId;
      }

      id = R.id.worksheetBottomSection;
      RelativeLayout worksheetBottomSection = rootView.findViewById(id);
      if (worksheetBottomSection == null) {
        break missingId;
      }

      id = R.id.worksheetShadow;
      View worksheetShadow = rootView.findViewById(id);
      if (worksheetShadow == null) {
        break missingId;
      }

      id = R.id.worksheetTopSection;
      RelativeLayout worksheetTopSection = rootView.findViewById(id);
      if (worksheetTopSection == null) {
        break missingId;
      }

      // The RelativeLayout cast runs only after every lookup has passed, so a root of another
      // class fails here with ClassCastException, while a root that also lacks an id reports the
      // missing id first.
      return new WorkspaceEditorWorksheetBinding((RelativeLayout) rootView, addWorksheetButton,
          dropShadowOneBottom, dropShadowOneTop, dropShadowTwoBottom, dropShadowTwoTop, images,
          linkBadgeOne, linkBadgeTwo, pendingWorksheetOneText, pendingWorksheetText,
          pendingWorksheetTwoText, removeSectionOneButton, removeSectionTwoButton,
          resourceOneContainer, resourceOneDescription, resourceOneInfoCover, resourceOneTitle,
          resourceTwoContainer, resourceTwoDescription, resourceTwoInfoCover, resourceTwoTitle,
          sectionOneGradient, sectionOneImage, sectionTwoGradient, sectionTwoImage, showPicker,
          splitWorksheetButton, toggleLinkBadgeOne, toggleLinkBadgeTwo, toggleOffLinkBadgeOne,
          toggleOffLinkBadgeTwo, worksheetBottomSection, worksheetShadow, worksheetTopSection);
    }
    // getResourceName turns the numeric id into its full package:type/entry resource name, so the
    // message names the view instead of a raw integer.
    String missingId = rootView.getResources().getResourceName(id);
    // The failure surfaces as NullPointerException, so code handling a missing view must catch
    // that type; the message joins the fixed prefix with the resource name.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
