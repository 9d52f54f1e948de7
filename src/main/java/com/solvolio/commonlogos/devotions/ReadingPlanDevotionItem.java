/*
 * A devotion item backed by a reading-plan summary. setSourceItem applies the summary: it clears
 * the placeholder flag, sets the overdue and completed flags, builds the title from the current
 * session's readings and the subtitle from the plan title and a friendly date, then raises a
 * change. updateData applies a summary on the main thread, while convertFromPlaceholder applies
 * one on the calling thread and only while the item is a placeholder. Equality and hashing use
 * only the item id.
 */
package com.solvolio.commonlogos.devotions;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;

import com.google.common.collect.Lists;
import com.solvolio.commonlogos.R;
import com.solvolio.documents.contracts.readingplan.DevotionItemDto;
import com.solvolio.documents.contracts.readingplan.ReadingInfo;
import com.solvolio.documents.contracts.readingplan.ReadingInfoUtility;
import com.solvolio.documents.contracts.readingplan.SessionInfo;
import com.solvolio.utility.DateUtility;
import com.solvolio.utility.FriendlyDateRenderer;
import com.solvolio.utility.StringUtility;
import com.solvolio.utility.android.ApplicationUtility;

import java.util.Date;
import java.util.List;

public final class ReadingPlanDevotionItem extends DevotionItem {

    private final Handler m_backgroundHandler;
    private final Handler m_uiHandler;

    private ReadingPlanSummary m_sourceItem;

    public ReadingPlanDevotionItem(String itemId, Handler backgroundHandler) {
        super(itemId);

        m_backgroundHandler = backgroundHandler;
        m_uiHandler = new Handler(Looper.getMainLooper());
    }

    public ReadingPlanDevotionItem(String itemId, DevotionItemDto dto, Handler backgroundHandler) {
        super(itemId, dto);

        m_backgroundHandler = backgroundHandler;
        m_uiHandler = new Handler(Looper.getMainLooper());
    }

    /**
     * False until a summary has been applied.
     */
    public boolean isPlanCompleted() {
        return m_sourceItem != null ? m_sourceItem.isPlanCompleted : false;
    }

    public ReadingPlanSummary getSourceItem() {
        return m_sourceItem;
    }

    /**
     * Posted to the main looper, so field changes and raiseChanged run on the UI thread and the
     * caller returns before they are applied.
     */
    public void updateData(final ReadingPlanSummary summary) {
        m_uiHandler.post(new Runnable() {
            @Override
            public void run() {
                setSourceItem(summary);
            }
        });
    }

    /**
     * A null summary, or an item that is no longer a placeholder, is ignored.
     */
    public void convertFromPlaceholder(ReadingPlanSummary summary) {
        if (summary != null && m_isPlaceholder) {
            setSourceItem(summary);
        }
    }

    @Override
    public boolean equals(Object o) {
        // Only the id is compared, so two items for the same plan with different data are equal;
        // the source's indexOf and duplicate checks rely on this.
        if (!(o instanceof ReadingPlanDevotionItem)) {
            return false;
        }

        ReadingPlanDevotionItem otherDevotion = (ReadingPlanDevotionItem) o;
        return m_itemId.equals(otherDevotion.m_itemId);
    }

    @Override
    public int hashCode() {
        return m_itemId.hashCode();
    }

    @Override
    public String toString() {
        return "ReadingPlanDevotionItem[id=" + getItemId() + ", title=" + getTitle() + ", subtitle=" + getSubtitle() + "]";
    }

    /**
     * The summary must be non-null, since its fields are read directly.
     */
    private void setSourceItem(ReadingPlanSummary item) {
        m_sourceItem = item;
        m_isPlaceholder = false;
        m_overdue = m_sourceItem.isPlanOverdue;
        // Counts as completed when a session has been read and the plan is up to date, or when the
        // plan itself is completed.
        m_completed = (m_sourceItem.lastReadSession != null && m_sourceItem.isPlanUpToDate) || m_sourceItem.isPlanCompleted;

        SessionInfo sessionToDisplay = m_sourceItem.currentSession; // Should this use the currentReadingSession or currentSession (non-"read though")?

        String sessionsDisplayList;
        if (sessionToDisplay != null) {
            List<ReadingInfo> sessionReadings = sessionToDisplay.readings;

            List<String> readingsList = Lists.newArrayList();

            // For example, two readings produce their titles joined as "A, B"; with no current
            // session the list is empty.
            for (ReadingInfo info : sessionReadings) {
                readingsList.add(ReadingInfoUtility.titleForSession(info));
            }

            sessionsDisplayList = StringUtility.join(readingsList, ", ");
        } else {
            sessionsDisplayList = "";
        }

        Context context = ApplicationUtility.getApplicationContext();

        // For a plan not yet generated, the title is the plan title and the subtitle is the
        // not-started text; the readings list goes unused.
        if (!m_sourceItem.isPlanGenerated) {
            m_title = m_sourceItem.title;
            m_subtitle = new SpannableString(context.getString(R.string.devotion_item_not_started));
        } else {
            String sessionDateString = sessionToDisplay != null ? sessionToDisplay.date : null;
            // A null or empty date string is not parsed.
            Date sessionDate = StringUtility.isNullOrEmpty(sessionDateString) ? null : DateUtility.parseDay(sessionDateString);
            // An unparseable session date is shown as it is
            String dateString = sessionDate != null ? FriendlyDateRenderer.renderFriendlyDate(sessionDate) : sessionDateString;

            m_title = sessionsDisplayList;

            // The "completed" label replaces the date for a finished plan.
            if (m_sourceItem.isPlanCompleted) {
                dateString = context.getString(R.string.devotion_status_completed);
            }

            Spannable date = new SpannableString(StringUtility.emptyIfNull(dateString));

            if (isOverdue()) {
                int color = ApplicationUtility.getApplicationContext().getResources().getColor(R.color.home_page_red);
                // The red colour covers the whole date text.
                date.setSpan(new ForegroundColorSpan(color), 0, date.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }

            String readingPlanTitle = m_sourceItem.title;

            // With no date text, for example when there is no current session and the plan is not
            // completed, the previous subtitle is kept.
            if (!StringUtility.isNullOrEmpty(dateString)) {
                m_subtitle = TextUtils.concat(readingPlanTitle, " · ", date);
            }
        }

        // Raised only after every field is set, so listeners see a consistent item.
        raiseChanged();
    }
}
