/*
 * Holds one message with an integer id, title, summary, optional content, link, date and dismissed
 * flag, and has no setters; it is passed between components as a Parcelable. Identity rests on the
 * id alone: equals and hashCode compare only it, so two messages with the same id but different
 * text count as the same. The id is either given or derived from the title, summary and link,
 * which lets a refetched feed entry match a stored one.
 */
package com.solvolio.commonlogos.remotemessage;

import android.os.Parcel;
import android.os.Parcelable;

import com.solvolio.utility.DateUtility;
import com.solvolio.utility.HashCodeUtility;
import com.solvolio.utility.JsonUtility;

import java.util.Date;

/**
 * Represents remote message.
 */
public final class RemoteMessage implements Parcelable
{
    public static final Parcelable.Creator<RemoteMessage> CREATOR = new Parcelable.Creator<RemoteMessage>()
    {
        @Override
        public RemoteMessage createFromParcel(Parcel source)
        {
            // There are seven slots, in the order writeToParcel writes them: id, title, summary,
            // content, link, ISO 8601 date, dismissed flag. Changing either side alone misaligns
            // the fields.
            String strings[] = new String[7];
            source.readStringArray(strings);
            int id = Integer.valueOf(strings[0]);
            String title = strings[1];
            String summary = strings[2];
            String content = strings[3];
            String link = strings[4];
            Date date = DateUtility.parseIso8601(strings[5]);
            boolean isDismissed = Boolean.parseBoolean(strings[6]);
            // The constructor's parameter order differs from the parcel order: link comes before
            // date, and content comes after date.
            return new RemoteMessage(id, title, summary, link, date, content, isDismissed);
        }

        @Override
        public RemoteMessage[] newArray(int size)
        {
            return new RemoteMessage[size];
        }
    };

    private int     m_id;
    private String  m_title;
    private String  m_summary;
    private String  m_content;
    private String  m_link;
    private Date    m_date;
    private boolean m_isDismissed;

    public RemoteMessage(String title, String summary, String link, Date date, String content, boolean isDismissed)
    {
        // The id is a combined hash of title, summary and link only, so date, content and
        // dismissed state do not change it. The same feed entry fetched twice gets the same id.
        this(HashCodeUtility.combineHashCodes(title.hashCode(), summary.hashCode(), link.hashCode()),
                title, summary, link, date, content, isDismissed);
    }

    public RemoteMessage(int id, String title, String summary, String link, Date date, String content, boolean isDismissed)
    {
        // Zero is rejected as an id. Content is the only text field allowed to be null.
        if (id == 0)
            throw new IllegalArgumentException("Invalid id");
        if (title == null)
            throw new IllegalArgumentException("title may not be null");
        if (summary == null)
            throw new IllegalArgumentException("summary may not be null");
        if (link == null)
            throw new IllegalArgumentException("link may not be null");
        if (date == null)
            throw new IllegalArgumentException("date may not be null");

        m_id = id;
        m_title = title;
        m_summary = summary;
        m_content = content;
        m_link = link;
        m_date = date;
        m_isDismissed = isDismissed;
    }

    public int getId()
    {
        return m_id;
    }

    public String getTitle()
    {
        return m_title;
    }

    public String getSummary()
    {
        return m_summary;
    }

    public String getContent()
    {
        return m_content;
    }

    public String getLink()
    {
        return m_link;
    }

    public Date getDate()
    {
        return m_date;
    }

    public boolean getIsDismissed()
    {
        return m_isDismissed;
    }

    @Override
    public int describeContents()
    {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags)
    {
        String strings[] = new String[] {
            Integer.toString(m_id),
            m_title,
            m_summary,
            m_content,
            m_link,
            DateUtility.toIso8601(m_date, false),
            Boolean.toString(m_isDismissed)};
        parcel.writeStringArray(strings);
    }

    @Override
    public String toString()
    {
        return JsonUtility.toJson(this);
    }

    @Override
    public boolean equals(Object obj)
    {
        // Equality uses the id alone, which is what lets List.contains find a stored copy of a
        // refetched message.
        if (!(obj instanceof RemoteMessage))
            return false;

        RemoteMessage other = (RemoteMessage)obj;

        return other.getId() == m_id;
    }

    @Override
    public int hashCode()
    {
        // Matches equals by returning the id itself.
        return m_id;
    }
}
