/*
 * Shows the reading progress of one resource as the circle or bar drawn by the base class, with a
 * number and a label that say when it was last read. setResource cancels any earlier request and
 * asks ReadingProgressManager for data, and the callback stores that data through
 * setReadingProgress, which also computes the texts. While attached to a window, the view listens
 * on the local broadcast manager for last-use changes, which only recompute the texts, and for
 * progress changes, which reload the data. Nothing is drawn until data arrives, and the layout
 * editor shows fixed sample data instead.
 */
package com.solvolio.commonlogos.view;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.text.format.DateUtils;
import android.util.AttributeSet;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.common.base.Preconditions;
import com.google.common.collect.Range;
import com.solvolio.commonlogos.R;
import com.solvolio.commonlogos.readingprogress.ReadingProgress;
import com.solvolio.commonlogos.readingprogress.ReadingProgressManager;
import com.solvolio.commonlogos.readingprogress.ReadingProgressRequest;
import com.solvolio.utility.DateUtility;
import com.solvolio.utility.IndexedRangeSet;
import com.solvolio.utility.RunnableOfT;
import com.solvolio.utility.StringUtility;
import com.solvolio.utility.TimeUtility;
import com.solvolio.utility.android.ApplicationUtility;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * The indicator displays the reading progress and last read date of a resource.
 */
public class ReadingProgressIndicator extends ProgressIndicatorBase {

    /**
     * Sample progress used only in edit mode; the static block at the end of the class fills in
     * its date and ranges.
     */
    private final static ReadingProgress DUMMY_DATA = new ReadingProgress(null);

    /**
     * Both actions are matched against the resource id of the current request, so broadcasts for
     * other resources are ignored, and nothing happens before setResource has created a request.
     */
    private final BroadcastReceiver m_receiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, final Intent intent) {
            if ("ResourceUsesManager.ACTION_LAST_USE_CHANGED".equals(intent.getAction())) {
                String lastUseDate =
                        intent.getStringExtra("ResourceUsesManager.EXTRA_LAST_USE_DATE");

                // A missing or empty date leaves the current texts unchanged.
                if (!StringUtility.isNullOrEmpty(lastUseDate)) {
                    String resourceId =
                            intent.getStringExtra("ResourceUsesManager.EXTRA_RESOURCE_ID");

                    if (m_readingProgressRequest != null &&
                            resourceId.equals(m_readingProgressRequest.getResourceId())) {
                        computeLabelText(DateUtility.parseIso8601(lastUseDate));
                    }
                }
            }
            else if ("ReadingProgressManager.ACTION_READING_PROGRESS_CHANGED".equals(intent.getAction())) {
                String resourceId =
                        intent.getStringExtra("ReadingProgressManager.EXTRA_RESOURCE_ID");

                if (m_readingProgressRequest != null &&
                        resourceId.equals(m_readingProgressRequest.getResourceId())) {
                    // Passes forceReload so that setResourceCore does not return early for the
                    // same resource id.
                    setResourceCore(m_readingProgressRequest.getResourceId(),
                            m_readingProgressRequest.getResourceVersion(), true);
                }
            }
        }
    };

    /**
     * Day of month, short month, and short month with year, all in the default locale at the time
     * the view is created.
     */
    private final SimpleDateFormat m_dateFormat = new SimpleDateFormat("d", Locale.getDefault());
    private final SimpleDateFormat m_monthFormat =
            new SimpleDateFormat("MMM", Locale.getDefault());
    private final SimpleDateFormat m_monthYearFormat =
            new SimpleDateFormat("MMM yyyy", Locale.getDefault());

    /**
     * The pending or completed request; its resource id decides which broadcasts apply to this
     * view.
     */
    private ReadingProgressRequest m_readingProgressRequest;
    private ReadingProgress m_readingProgress;

    public ReadingProgressIndicator(Context context, AttributeSet attrs) {
        this(context, attrs, R.attr.ReadingProgressIndicatorStyle);
    }

    public ReadingProgressIndicator(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        // The layout editor makes no request, so the sample data is set directly.
        if (isInEditMode()) {
            setReadingProgress(DUMMY_DATA);
        }
    }

    @Override
    protected boolean canDraw() {
        // Until data arrives, onDraw in the base class draws nothing.
        return m_readingProgress != null;
    }

    @Override
    protected void onIndicatorTypeChanged(int newType) {
        // The texts are laid out differently for the circle and the bar, so they are recomputed
        // for the new type.
        if (m_readingProgress != null) {
            computeLabelText(m_readingProgress.getLastReadDate());
        }
    }

    @Override
    protected List<Range<Float>> getPercentageRanges() {
        return m_readingProgress != null ? m_readingProgress.getPercentageRanges() : null;
    }

    public void setResource(String resourceId, String resourceVersion) {
        setResourceCore(resourceId, resourceVersion, false);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();

        if (isInEditMode()) {
            return;
        }

        IntentFilter filter = new IntentFilter();
        filter.addAction("ResourceUsesManager.ACTION_LAST_USE_CHANGED");
        filter.addAction("ReadingProgressManager.ACTION_READING_PROGRESS_CHANGED");

        // Registered on the application context's instance, the same instance onDetachedFromWindow
        // unregisters from; edit mode skips both, as the constructor uses sample data there.
        LocalBroadcastManager.getInstance(ApplicationUtility.getApplicationContext())
                .registerReceiver(m_receiver, filter);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();

        if (isInEditMode()) {
            return;
        }

        LocalBroadcastManager.getInstance(ApplicationUtility.getApplicationContext())
                .unregisterReceiver(m_receiver);
    }

    /**
     * A null or empty resource id throws IllegalArgumentException.
     */
    private void setResourceCore(String resourceId, String resourceVersion, boolean forceReload) {
        Preconditions.checkArgument(!StringUtility.isNullOrEmpty(resourceId));

        if (m_readingProgressRequest != null) {
            if (resourceId.equals(m_readingProgressRequest.getResourceId()) && !forceReload) {
                // Same resource and no reload forced: keep the current request.
                return;
            }

            // A different resource or a forced reload cancels the earlier request's work state
            // before a new request replaces it.
            m_readingProgressRequest.getWorkstate().cancel();
            m_readingProgressRequest = null;
        }

        // Clears the shown progress and texts so nothing from the old resource is drawn while the
        // new request is pending.
        setReadingProgress(null);

        m_readingProgressRequest =
                new ReadingProgressRequest(resourceId, null, new RunnableOfT<ReadingProgress>() {
                    @Override
                    public void run(ReadingProgress readingProgress) {
                        setReadingProgress(readingProgress);
                    }
                });

        ReadingProgressManager.getInstance().requestReadingProgress(m_readingProgressRequest);
    }

    private void setReadingProgress(ReadingProgress readingProgress) {
        if (readingProgress != null) {
            // Data without completed ranges is rejected with IllegalArgumentException.
            Preconditions.checkArgument(readingProgress.getCompletedRanges() != null);

            computeLabelText(readingProgress.getLastReadDate());
        }
        else {
            setNumberText(null);
            setLabelText(null);
        }

        // Stored after the texts are set; from here on, canDraw and getPercentageRanges see the
        // new data.
        m_readingProgress = readingProgress;
        invalidate();
    }

    private void computeLabelText(Date date) {
        // A null date keeps whatever texts are already set.
        if (date == null) {
            return;
        }

        String number = null;
        String labelText = null;

        // Calculate yesterday's date
        Calendar yesterday = Calendar.getInstance();
        // Only yesterday's day of month is kept, to compare with the last-use day in the yesterday
        // branch.
        yesterday.add(Calendar.DATE, -1);
        int yesterdayInCalendar = yesterday.get(Calendar.DAY_OF_MONTH);
        yesterday.add(Calendar.DATE, 1);

        // Get today's date
        Calendar today = Calendar.getInstance();

        // Get last use date
        Calendar lastUse = Calendar.getInstance();
        lastUse.setTime(date);

        int type = getIndicatorType();
        // In the last hour.
        long timeSinceNow = Calendar.getInstance().getTimeInMillis() - date.getTime();
        // Hour-based texts are used only for the circle; for example, 30 minutes ago gives the
        // number "< 1" with the hours plural for 1.
        if (timeSinceNow < DateUtils.HOUR_IN_MILLIS && type == 0) {
            number = "< 1";
            labelText = getResources().getQuantityString(R.plurals.hours, 1);

            if (type == 1) {
                labelText = number + " " + labelText;
            }
        }
        // In the last 12 hours.
        else if (timeSinceNow < TimeUtility.hoursToMilliseconds(12) && type == 0) {
            // Integer division rounds down, so 5 hours 50 minutes gives 5.
            long hours = timeSinceNow / DateUtils.HOUR_IN_MILLIS;
            number = String.valueOf(hours);
            labelText = getResources().getQuantityString(R.plurals.hours, (int) hours);

            if (type == 1) {
                labelText = number + " " + labelText;
            }
        }
        // Today, within the last day.
        else if (timeSinceNow < DateUtils.DAY_IN_MILLIS &&
                today.get(Calendar.DAY_OF_MONTH) == lastUse.get(Calendar.DAY_OF_MONTH)) {
            // Show the word "Today".
            labelText = getResources().getString(R.string.today);
        }
        // Yesterday, within the last two days.
        else if (timeSinceNow < TimeUtility.daysToMilliseconds(2) && type == 1 &&
                yesterdayInCalendar == lastUse.get(Calendar.DAY_OF_MONTH)) {
            // Show the word "Yesterday".
            labelText = getResources().getString(R.string.yesterday);
        }
        // Within the last week.
        else if (timeSinceNow < DateUtils.WEEK_IN_MILLIS && type == 0) {
            // Days round up, so 2 days and 1 hour gives 3; this branch is reached only for the
            // circle.
            long days = (long) Math.ceil((double) timeSinceNow / DateUtils.DAY_IN_MILLIS);
            number = String.valueOf(days);
            labelText = getResources().getQuantityString(R.plurals.days, (int) days);

            if (type == 1) {
                labelText = number + " " + labelText;
            }
        }
        // Earlier in the current year.
        else if (today.get(Calendar.YEAR) == lastUse.get(Calendar.YEAR)) {
            // The circle shows the day as the number and the short month as the label; the bar
            // joins them as month then day in one label.
            number = m_dateFormat.format(date);
            labelText = m_monthFormat.format(date);

            if (type == 1) {
                labelText = labelText + " " + number;
            }
        }
        // In a previous year.
        else {
            // We will show the month and year.
            if (type == 1) {
                // Show the month and year, such as "Mar 2022":
                labelText = m_monthYearFormat.format(date);
            }
            else {
                // Show two lines: top, month; bottom, year:
                number = m_monthFormat.format(date);
                // For the circle the short month is the number and the year is the label; the bar
                // uses the single month-and-year label.
                labelText = String.valueOf(lastUse.get(Calendar.YEAR));
            }
        }

        // These setters redraw only when the reference changes; the draw methods skip null or
        // empty texts.
        setNumberText(number);
        setLabelText(labelText);

        invalidate();
    }

    static {
        // The sample date lies more than a week before class loading, so the texts come from the
        // month-based branches.
        Calendar calendar = Calendar.getInstance();
        calendar.add(Calendar.DATE, -10);
        DUMMY_DATA.setLastReadDate(calendar.getTime());

        // Four separate completed ranges give the sample several read sections to draw.
        IndexedRangeSet rangeSet = new IndexedRangeSet();
        rangeSet.add(Range.closed(0, 50000));
        rangeSet.add(Range.closed(200000, 210000));
        rangeSet.add(Range.closed(400000, 600000));
        rangeSet.add(Range.closed(820000, 900000));
        DUMMY_DATA.setCompletedRanges(rangeSet);
    }
}
