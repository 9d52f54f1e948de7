/*
 * Binds the reading_plan_new_reading_plan_schedule layout, a ConstraintLayout with a toolbar,
 * schedule option and weekday TextViews, each with a matching ImageView named with Tick, plus
 * dividers and gray gaps. inflate builds the tree and delegates to bind. bind looks up each id in
 * alphabetical field order and wraps the toolbar view in its own WorkspaceToolbarBinding. It
 * constructs the object only after every lookup succeeds. The first missing id aborts the chain
 * and is reported by resource name in a NullPointerException.
 */
package com.solvolio.commonlogos.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

import com.solvolio.commonlogos.R;

public final class ReadingPlanNewReadingPlanScheduleBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * divider1 through divider7 are seven separators typed as plain View, because bind only needs
   * them to exist; none is cast to a narrower class.
   */
  @NonNull
  public final View divider1;

  @NonNull
  public final View divider2;

  @NonNull
  public final View divider3;

  @NonNull
  public final View divider4;

  @NonNull
  public final View divider5;

  @NonNull
  public final View divider6;

  @NonNull
  public final View divider7;

  /**
   * Each option text has an ImageView of the same name plus Tick (everyDay/everyDayTick,
   * monday/mondayTick and so on), giving ten pairs: everyDay, everyWeekday, noSchedule and the
   * seven weekdays.
   */
  @NonNull
  public final TextView everyDay;

  @NonNull
  public final ImageView everyDayTick;

  /**
   * everyTitle and everyTitleBackground are looked up separately; the background is typed View, so
   * only its existence is checked.
   */
  @NonNull
  public final TextView everyTitle;

  @NonNull
  public final View everyTitleBackground;

  @NonNull
  public final TextView everyWeekday;

  @NonNull
  public final ImageView everyWeekdayTick;

  @NonNull
  public final TextView friday;

  @NonNull
  public final ImageView fridayTick;

  /**
   * grayGap1 and grayGap2 are untyped View spacers, found by id like the dividers.
   */
  @NonNull
  public final View grayGap1;

  @NonNull
  public final View grayGap2;

  @NonNull
  public final TextView monday;

  @NonNull
  public final ImageView mondayTick;

  @NonNull
  public final TextView noSchedule;

  @NonNull
  public final ImageView noScheduleTick;

  /**
   * The same object as rootView: bind assigns it by casting the root, so it has no id of its own
   * to check.
   */
  @NonNull
  public final ConstraintLayout readingPlanContainer;

  /**
   * A nested binding rather than a View; bind builds it from the view with id reading_plan_toolbar
   * via WorkspaceToolbarBinding.bind.
   */
  @NonNull
  public final WorkspaceToolbarBinding readingPlanToolbar;

  @NonNull
  public final TextView saturday;

  @NonNull
  public final ImageView saturdayTick;

  @NonNull
  public final TextView sunday;

  @NonNull
  public final ImageView sundayTick;

  @NonNull
  public final TextView thursday;

  @NonNull
  public final ImageView thursdayTick;

  @NonNull
  public final TextView tuesday;

  @NonNull
  public final ImageView tuesdayTick;

  @NonNull
  public final TextView wednesday;

  @NonNull
  public final ImageView wednesdayTick;

  /**
   * Within this class only bind calls this constructor, after every view has been found; its 34
   * parameters are the root followed by the 33 fields in alphabetical order.
   */
  private ReadingPlanNewReadingPlanScheduleBinding(@NonNull ConstraintLayout rootView,
      @NonNull View divider1, @NonNull View divider2, @NonNull View divider3,
      @NonNull View divider4, @NonNull View divider5, @NonNull View divider6,
      @NonNull View divider7, @NonNull TextView everyDay, @NonNull ImageView everyDayTick,
      @NonNull TextView everyTitle, @NonNull View everyTitleBackground,
      @NonNull TextView everyWeekday, @NonNull ImageView everyWeekdayTick, @NonNull TextView friday,
      @NonNull ImageView fridayTick, @NonNull View grayGap1, @NonNull View grayGap2,
      @NonNull TextView monday, @NonNull ImageView mondayTick, @NonNull TextView noSchedule,
      @NonNull ImageView noScheduleTick, @NonNull ConstraintLayout readingPlanContainer,
      @NonNull WorkspaceToolbarBinding readingPlanToolbar, @NonNull TextView saturday,
      @NonNull ImageView saturdayTick, @NonNull TextView sunday, @NonNull ImageView sundayTick,
      @NonNull TextView thursday, @NonNull ImageView thursdayTick, @NonNull TextView tuesday,
      @NonNull ImageView tuesdayTick, @NonNull TextView wednesday,
      @NonNull ImageView wednesdayTick) {
    this.rootView = rootView;
    this.divider1 = divider1;
    this.divider2 = divider2;
    this.divider3 = divider3;
    this.divider4 = divider4;
    this.divider5 = divider5;
    this.divider6 = divider6;
    this.divider7 = divider7;
    this.everyDay = everyDay;
    this.everyDayTick = everyDayTick;
    this.everyTitle = everyTitle;
    this.everyTitleBackground = everyTitleBackground;
    this.everyWeekday = everyWeekday;
    this.everyWeekdayTick = everyWeekdayTick;
    this.friday = friday;
    this.fridayTick = fridayTick;
    this.grayGap1 = grayGap1;
    this.grayGap2 = grayGap2;
    this.monday = monday;
    this.mondayTick = mondayTick;
    this.noSchedule = noSchedule;
    this.noScheduleTick = noScheduleTick;
    this.readingPlanContainer = readingPlanContainer;
    this.readingPlanToolbar = readingPlanToolbar;
    this.saturday = saturday;
    this.saturdayTick = saturdayTick;
    this.sunday = sunday;
    this.sundayTick = sundayTick;
    this.thursday = thursday;
    this.thursdayTick = thursdayTick;
    this.tuesday = tuesday;
    this.tuesdayTick = tuesdayTick;
    this.wednesday = wednesday;
    this.wednesdayTick = wednesdayTick;
  }

  /**
   * Returns the same ConstraintLayout that readingPlanContainer holds.
   */
  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  /**
   * Inflates the schedule layout and binds it; parent must be non-null when attachToParent is
   * true, because addView is then called on it.
   */
  @NonNull
  public static ReadingPlanNewReadingPlanScheduleBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // parent is passed so the inflater can build layout params for the root; attachToRoot false
    // keeps the returned view the layout root, which bind requires to be the ConstraintLayout.
    View root = inflater.inflate(R.layout.reading_plan_new_reading_plan_schedule, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Expects rootView to be the schedule layout's root ConstraintLayout; each required id is
   * searched with findViewById among rootView and its descendants.
   */
  @NonNull
  public static ReadingPlanNewReadingPlanScheduleBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first view that is missing.
    int id;
    missingId: {
      // Lookups run in alphabetical field order, so with several views absent the error names the
      // earliest; e.g. if both monday and friday are missing, id stops at R.id.friday and monday
      // is never searched.
      id = R.id.divider1;
      View divider1 = rootView.findViewById(id);
      if (divider1 == null) {
        break missingId;
      }

      id = R.id.divider2;
      View divider2 = rootView.findViewById(id);
      if (divider2 == null) {
        break missingId;
      }

      id = R.id.divider3;
      View divider3 = rootView.findViewById(id);
      if (divider3 == null) {
        break missingId;
      }

      id = R.id.divider4;
      View divider4 = rootView.findViewById(id);
      if (divider4 == null) {
        break missingId;
      }

      id = R.id.divider5;
      View divider5 = rootView.findViewById(id);
      if (divider5 == null) {
        break missingId;
      }

      id = R.id.divider6;
      View divider6 = rootView.findViewById(id);
      if (divider6 == null) {
        break missingId;
      }

      id = R.id.divider7;
      View divider7 = rootView.findViewById(id);
      if (divider7 == null) {
        break missingId;
      }

      id = R.id.every_day;
      TextView everyDay = rootView.findViewById(id);
      if (everyDay == null) {
        break missingId;
      }

      id = R.id.every_day_tick;
      ImageView everyDayTick = rootView.findViewById(id);
      if (everyDayTick == null) {
        break missingId;
      }

      id = R.id.every_title;
      TextView everyTitle = rootView.findViewById(id);
      if (everyTitle == null) {
        break missingId;
      }

      id = R.id.every_title_background;
      View everyTitleBackground = rootView.findViewById(id);
      if (everyTitleBackground == null) {
        break missingId;
      }

      id = R.id.every_weekday;
      TextView everyWeekday = rootView.findViewById(id);
      if (everyWeekday == null) {
        break missingId;
      }

      id = R.id.every_weekday_tick;
      ImageView everyWeekdayTick = rootView.findViewById(id);
      if (everyWeekdayTick == null) {
        break missingId;
      }

      id = R.id.friday;
      TextView friday = rootView.findViewById(id);
      if (friday == null) {
        break missingId;
      }

      id = R.id.friday_tick;
      ImageView fridayTick = rootView.findViewById(id);
      if (fridayTick == null) {
        break missingId;
      }

      id = R.id.gray_gap1;
      View grayGap1 = rootView.findViewById(id);
      if (grayGap1 == null) {
        break missingId;
      }

      id = R.id.gray_gap2;
      View grayGap2 = rootView.findViewById(id);
      if (grayGap2 == null) {
        break missingId;
      }

      id = R.id.monday;
      TextView monday = rootView.findViewById(id);
      if (monday == null) {
        break missingId;
      }

      id = R.id.monday_tick;
      ImageView mondayTick = rootView.findViewById(id);
      if (mondayTick == null) {
        break missingId;
      }

      id = R.id.no_schedule;
      TextView noSchedule = rootView.findViewById(id);
      if (noSchedule == null) {
        break missingId;
      }

      id = R.id.no_schedule_tick;
      ImageView noScheduleTick = rootView.findViewById(id);
      if (noScheduleTick == null) {
        break missingId;
      }

      // There is no lookup here: the container is the root itself, so a root that is not a
      // ConstraintLayout fails this cast with ClassCastException after twenty-one successful
      // lookups.
      ConstraintLayout readingPlanContainer = (ConstraintLayout) rootView;

      // The toolbar is first found as a plain View, so a missing toolbar takes the same missing-id
      // path as the other children; only a found view reaches the nested bind.
      id = R.id.reading_plan_toolbar;
      View readingPlanToolbar = rootView.findViewById(id);
      if (readingPlanToolbar == null) {
        break missingId;
      }
      // The nested binding is created before saturday through wednesdayTick are checked, so if one
      // of those is absent it is built and then dropped as this method throws.
      WorkspaceToolbarBinding binding_readingPlanToolbar = WorkspaceToolbarBinding.bind(readingPlanToolbar);

      id = R.id.saturday;
      TextView saturday = rootView.findViewById(id);
      if (saturday == null) {
        break missingId;
      }

      id = R.id.saturday_tick;
      ImageView saturdayTick = rootView.findViewById(id);
      if (saturdayTick == null) {
        break missingId;
      }

      id = R.id.sunday;
      TextView sunday = rootView.findViewById(id);
      if (sunday == null) {
        break missingId;
      }

      id = R.id.sunday_tick;
      ImageView sundayTick = rootView.findViewById(id);
      if (sundayTick == null) {
        break missingId;
      }

      id = R.id.thursday;
      TextView thursday = rootView.findViewById(id);
      if (thursday == null) {
        break missingId;
      }

      id = R.id.thursday_tick;
      ImageView thursdayTick = rootView.findViewById(id);
      if (thursdayTick == null) {
        break missingId;
      }

      id = R.id.tuesday;
      TextView tuesday = rootView.findViewById(id);
      if (tuesday == null) {
        break missingId;
      }

      id = R.id.tuesday_tick;
      ImageView tuesdayTick = rootView.findViewById(id);
      if (tuesdayTick == null) {
        break missingId;
      }

      id = R.id.wednesday;
      TextView wednesday = rootView.findViewById(id);
      if (wednesday == null) {
        break missingId;
      }

      id = R.id.wednesday_tick;
      ImageView wednesdayTick = rootView.findViewById(id);
      if (wednesdayTick == null) {
        break missingId;
      }

      // Reached only when all 32 lookups succeeded; the root is cast again here, giving the same
      // object as readingPlanContainer.
      return new ReadingPlanNewReadingPlanScheduleBinding((ConstraintLayout) rootView, divider1,
          divider2, divider3, divider4, divider5, divider6, divider7, everyDay, everyDayTick,
          everyTitle, everyTitleBackground, everyWeekday, everyWeekdayTick, friday, fridayTick,
          grayGap1, grayGap2, monday, mondayTick, noSchedule, noScheduleTick, readingPlanContainer,
          binding_readingPlanToolbar, saturday, saturdayTick, sunday, sundayTick, thursday,
          thursdayTick, tuesday, tuesdayTick, wednesday, wednesdayTick);
    }
    // id still holds the value from the failing lookup because every step assigns it before
    // searching; getResourceName maps it to its full resource name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
