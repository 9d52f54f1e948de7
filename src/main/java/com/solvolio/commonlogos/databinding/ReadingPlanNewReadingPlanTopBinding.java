/*
 * Looks up the views of the reading_plan_new_reading_plan_top layout by id and keeps them in final
 * public fields. Book, plan, schedule, sharing and start date each have a value text, a prompt, a
 * right arrow and a touch target. All of these except book also have a divider. There is also an
 * editable title with its backgrounds, section titles, a reading sessions count and two
 * ConstraintLayout Groups. The inflate method builds the layout and then calls bind. The bind
 * method checks every id in a fixed order and throws on the first one it cannot find. The private
 * constructor only stores the results.
 */
package com.solvolio.commonlogos.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Group;
import androidx.viewbinding.ViewBinding;

import com.solvolio.commonlogos.R;

public final class ReadingPlanNewReadingPlanTopBinding implements ViewBinding {
  /**
   * The layout's top view, returned by getRoot and also held as readingPlanContainer.
   */
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * Value text for the book setting; bookPrompt, bookRightArrow and bookTouchTarget belong with
   * it, but unlike the other four settings there is no book divider.
   */
  @NonNull
  public final TextView book;

  @NonNull
  public final TextView bookPrompt;

  @NonNull
  public final ImageView bookRightArrow;

  /**
   * Typed as a plain View, so any view class in the layout under id book_touch_target is accepted.
   */
  @NonNull
  public final View bookTouchTarget;

  @NonNull
  public final TextView plan;

  @NonNull
  public final View planDivider;

  @NonNull
  public final TextView planPrompt;

  @NonNull
  public final ImageView planRightArrow;

  @NonNull
  public final View planTouchTarget;

  /**
   * Same object as rootView; bind fills it with a cast, not with findViewById.
   */
  @NonNull
  public final ConstraintLayout readingPlanContainer;

  /**
   * A TextView like the others, so anything shown here has to be set as text by the caller.
   */
  @NonNull
  public final TextView readingSessionsCount;

  @NonNull
  public final TextView readingSessionsTitle;

  @NonNull
  public final TextView schedule;

  @NonNull
  public final View scheduleDivider;

  @NonNull
  public final TextView schedulePrompt;

  @NonNull
  public final ImageView scheduleRightArrow;

  @NonNull
  public final View scheduleTouchTarget;

  @NonNull
  public final TextView settingsTitle;

  @NonNull
  public final View settingsTitleBackground;

  @NonNull
  public final TextView sharing;

  @NonNull
  public final View sharingDivider;

  @NonNull
  public final TextView sharingPrompt;

  @NonNull
  public final ImageView sharingRightArrow;

  @NonNull
  public final View sharingTouchTarget;

  @NonNull
  public final TextView startDate;

  @NonNull
  public final View startDateDivider;

  /**
   * A ConstraintLayout Group applies its visibility to the views it references, so a caller can
   * show or hide several start date views through this one field.
   */
  @NonNull
  public final Group startDateGroup;

  @NonNull
  public final TextView startDatePrompt;

  @NonNull
  public final ImageView startDateRightArrow;

  @NonNull
  public final View startDateTouchTarget;

  /**
   * A second Group; which views it references is set in the layout, not here.
   */
  @NonNull
  public final Group templatePlanGroup;

  /**
   * The only EditText the binding holds, so it is the one field here that takes typed input.
   */
  @NonNull
  public final EditText title;

  @NonNull
  public final View titleBackground;

  @NonNull
  public final TextView titleTitle;

  @NonNull
  public final View titleTitleBackground;

  /**
   * Private: instances exist only through bind, so no field can be null and the parameter order
   * must match the call in bind.
   */
  private ReadingPlanNewReadingPlanTopBinding(@NonNull ConstraintLayout rootView,
      @NonNull TextView book, @NonNull TextView bookPrompt, @NonNull ImageView bookRightArrow,
      @NonNull View bookTouchTarget, @NonNull TextView plan, @NonNull View planDivider,
      @NonNull TextView planPrompt, @NonNull ImageView planRightArrow, @NonNull View planTouchTarget,
      @NonNull ConstraintLayout readingPlanContainer, @NonNull TextView readingSessionsCount,
      @NonNull TextView readingSessionsTitle, @NonNull TextView schedule,
      @NonNull View scheduleDivider, @NonNull TextView schedulePrompt,
      @NonNull ImageView scheduleRightArrow, @NonNull View scheduleTouchTarget,
      @NonNull TextView settingsTitle, @NonNull View settingsTitleBackground,
      @NonNull TextView sharing, @NonNull View sharingDivider, @NonNull TextView sharingPrompt,
      @NonNull ImageView sharingRightArrow, @NonNull View sharingTouchTarget,
      @NonNull TextView startDate, @NonNull View startDateDivider, @NonNull Group startDateGroup,
      @NonNull TextView startDatePrompt, @NonNull ImageView startDateRightArrow,
      @NonNull View startDateTouchTarget, @NonNull Group templatePlanGroup, @NonNull EditText title,
      @NonNull View titleBackground, @NonNull TextView titleTitle,
      @NonNull View titleTitleBackground) {
    this.rootView = rootView;
    this.book = book;
    this.bookPrompt = bookPrompt;
    this.bookRightArrow = bookRightArrow;
    this.bookTouchTarget = bookTouchTarget;
    this.plan = plan;
    this.planDivider = planDivider;
    this.planPrompt = planPrompt;
    this.planRightArrow = planRightArrow;
    this.planTouchTarget = planTouchTarget;
    this.readingPlanContainer = readingPlanContainer;
    this.readingSessionsCount = readingSessionsCount;
    this.readingSessionsTitle = readingSessionsTitle;
    this.schedule = schedule;
    this.scheduleDivider = scheduleDivider;
    this.schedulePrompt = schedulePrompt;
    this.scheduleRightArrow = scheduleRightArrow;
    this.scheduleTouchTarget = scheduleTouchTarget;
    this.settingsTitle = settingsTitle;
    this.settingsTitleBackground = settingsTitleBackground;
    this.sharing = sharing;
    this.sharingDivider = sharingDivider;
    this.sharingPrompt = sharingPrompt;
    this.sharingRightArrow = sharingRightArrow;
    this.sharingTouchTarget = sharingTouchTarget;
    this.startDate = startDate;
    this.startDateDivider = startDateDivider;
    this.startDateGroup = startDateGroup;
    this.startDatePrompt = startDatePrompt;
    this.startDateRightArrow = startDateRightArrow;
    this.startDateTouchTarget = startDateTouchTarget;
    this.templatePlanGroup = templatePlanGroup;
    this.title = title;
    this.titleBackground = titleBackground;
    this.titleTitle = titleTitle;
    this.titleTitleBackground = titleTitleBackground;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ReadingPlanNewReadingPlanTopBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot false with a parent still lets the parent's layout params apply; attachToParent
    // true needs a non-null parent, or addView throws NullPointerException.
    View root = inflater.inflate(R.layout.reading_plan_new_reading_plan_top, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    // Binding after addView means a missing view throws while the root is already attached to the
    // parent.
    return bind(root);
  }

  @NonNull
  public static ReadingPlanNewReadingPlanTopBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first missing view.
    int id;
    // Every step sets id before it searches, so the break leaves the failing id in place; for
    // example, if book_prompt is missing, id is R.id.book_prompt and the 30 lookups after it never
    // run.
    missingId: {
      id = R.id.book;
      TextView book = rootView.findViewById(id);
      if (book == null) {
        break missingId;
      }

      id = R.id.book_prompt;
      TextView bookPrompt = rootView.findViewById(id);
      if (bookPrompt == null) {
        break missingId;
      }

      id = R.id.book_right_arrow;
      ImageView bookRightArrow = rootView.findViewById(id);
      if (bookRightArrow == null) {
        break missingId;
      }

      id = R.id.book_touch_target;
      View bookTouchTarget = rootView.findViewById(id);
      if (bookTouchTarget == null) {
        break missingId;
      }

      id = R.id.plan;
      TextView plan = rootView.findViewById(id);
      if (plan == null) {
        break missingId;
      }

      id = R.id.plan_divider;
      View planDivider = rootView.findViewById(id);
      if (planDivider == null) {
        break missingId;
      }

      id = R.id.plan_prompt;
      TextView planPrompt = rootView.findViewById(id);
      if (planPrompt == null) {
        break missingId;
      }

      id = R.id.plan_right_arrow;
      ImageView planRightArrow = rootView.findViewById(id);
      if (planRightArrow == null) {
        break missingId;
      }

      id = R.id.plan_touch_target;
      View planTouchTarget = rootView.findViewById(id);
      if (planTouchTarget == null) {
        break missingId;
      }

      // The root is cast right after the plan views are checked, so a root that is not a
      // ConstraintLayout throws ClassCastException before reading_sessions_count is searched.
      ConstraintLayout readingPlanContainer = (ConstraintLayout) rootView;

      id = R.id.reading_sessions_count;
      TextView readingSessionsCount = rootView.findViewById(id);
      if (readingSessionsCount == null) {
        break missingId;
      }

      id = R.id.reading_sessions_title;
      TextView readingSessionsTitle = rootView.findViewById(id);
      if (readingSessionsTitle == null) {
        break missingId;
      }

      id = R.id.schedule;
      TextView schedule = rootView.findViewById(id);
      if (schedule == null) {
        break missingId;
      }

      id = R.id.schedule_divider;
      View scheduleDivider = rootView.findViewById(id);
      if (scheduleDivider == null) {
        break missingId;
      }

      id = R.id.schedule_prompt;
      TextView schedulePrompt = rootView.findViewById(id);
      if (schedulePrompt == null) {
        break missingId;
      }

      id = R.id.schedule_right_arrow;
      ImageView scheduleRightArrow = rootView.findViewById(id);
      if (scheduleRightArrow == null) {
        break missingId;
      }

      id = R.id.schedule_touch_target;
      View scheduleTouchTarget = rootView.findViewById(id);
      if (scheduleTouchTarget == null) {
        break missingId;
      }

      id = R.id.settings_title;
      TextView settingsTitle = rootView.findViewById(id);
      if (settingsTitle == null) {
        break missingId;
      }

      id = R.id.settings_title_background;
      View settingsTitleBackground = rootView.findViewById(id);
      if (settingsTitleBackground == null) {
        break missingId;
      }

      id = R.id.sharing;
      TextView sharing = rootView.findViewById(id);
      if (sharing == null) {
        break missingId;
      }

      id = R.id.sharing_divider;
      View sharingDivider = rootView.findViewById(id);
      if (sharingDivider == null) {
        break missingId;
      }

      id = R.id.sharing_prompt;
      TextView sharingPrompt = rootView.findViewById(id);
      if (sharingPrompt == null) {
        break missingId;
      }

      id = R.id.sharing_right_arrow;
      ImageView sharingRightArrow = rootView.findViewById(id);
      if (sharingRightArrow == null) {
        break missingId;
      }

      id = R.id.sharing_touch_target;
      View sharingTouchTarget = rootView.findViewById(id);
      if (sharingTouchTarget == null) {
        break missingId;
      }

      id = R.id.start_date;
      TextView startDate = rootView.findViewById(id);
      if (startDate == null) {
        break missingId;
      }

      id = R.id.start_date_divider;
      View startDateDivider = rootView.findViewById(id);
      if (startDateDivider == null) {
        break missingId;
      }

      // The layout's view under start_date_group must be a Group, or the assignment throws
      // ClassCastException instead of breaking out.
      id = R.id.start_date_group;
      Group startDateGroup = rootView.findViewById(id);
      if (startDateGroup == null) {
        break missingId;
      }

      id = R.id.start_date_prompt;
      TextView startDatePrompt = rootView.findViewById(id);
      if (startDatePrompt == null) {
        break missingId;
      }

      id = R.id.start_date_right_arrow;
      ImageView startDateRightArrow = rootView.findViewById(id);
      if (startDateRightArrow == null) {
        break missingId;
      }

      id = R.id.start_date_touch_target;
      View startDateTouchTarget = rootView.findViewById(id);
      if (startDateTouchTarget == null) {
        break missingId;
      }

      id = R.id.template_plan_group;
      Group templatePlanGroup = rootView.findViewById(id);
      if (templatePlanGroup == null) {
        break missingId;
      }

      // EditText is the required type here; a plain TextView under this id would throw
      // ClassCastException, not a missing-id error.
      id = R.id.title;
      EditText title = rootView.findViewById(id);
      if (title == null) {
        break missingId;
      }

      id = R.id.title_background;
      View titleBackground = rootView.findViewById(id);
      if (titleBackground == null) {
        break missingId;
      }

      id = R.id.title_title;
      TextView titleTitle = rootView.findViewById(id);
      if (titleTitle == null) {
        break missingId;
      }

      id = R.id.title_title_background;
      View titleTitleBackground = rootView.findViewById(id);
      if (titleTitleBackground == null) {
        break missingId;
      }

      // Reached only after all 35 id lookups succeeded; rootView is cast again for the root field.
      return new ReadingPlanNewReadingPlanTopBinding((ConstraintLayout) rootView, book, bookPrompt,
          bookRightArrow, bookTouchTarget, plan, planDivider, planPrompt, planRightArrow,
          planTouchTarget, readingPlanContainer, readingSessionsCount, readingSessionsTitle,
          schedule, scheduleDivider, schedulePrompt, scheduleRightArrow, scheduleTouchTarget,
          settingsTitle, settingsTitleBackground, sharing, sharingDivider, sharingPrompt,
          sharingRightArrow, sharingTouchTarget, startDate, startDateDivider, startDateGroup,
          startDatePrompt, startDateRightArrow, startDateTouchTarget, templatePlanGroup, title,
          titleBackground, titleTitle, titleTitleBackground);
    }
    // Turns the stored int into a readable name such as com.solvolio.commonlogos:id/book_prompt
    // for the exception message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
