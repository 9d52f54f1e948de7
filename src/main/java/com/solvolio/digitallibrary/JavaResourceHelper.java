/*
 * Opens one resource by id and answers queries about saved text ranges within it: rich text
 * content, the article name at the range start, and the start and end positions saved back to
 * strings. loadResource must be called first; until it succeeds, every query returns null. close
 * releases the held resource.
 */
package com.solvolio.digitallibrary;

import com.solvolio.commonlogos.CommonLogosServices;
import com.solvolio.utility.WorkState;

import java.io.Closeable;
import java.io.IOException;

public class JavaResourceHelper implements Closeable
{
    public void loadResource(String resourceId)
    {
        // Uses the shared open helper without a library update, so a missing resource leaves
        // m_resource null.
        m_resource = CommonLogosServices.getOpenResourceHelper().openResource(resourceId);
    }

    public String getRichTextContent(String savedTextRange, WorkState workState)
    {
        if (m_resource != null)
        {
            // Each query parses the saved range string again; a string that does not parse gives
            // null.
            ResourceTextRange textRange = m_resource.loadTextRangeFromString(savedTextRange);
            if (textRange != null)
            {
                return textRange.getRichTextContent(workState);
            }
        }
        return null;
    }

    public String getArticleName(String savedTextRange)
    {
        if (m_resource != null)
        {
            ResourceTextRange textRange = m_resource.loadTextRangeFromString(savedTextRange);
            if (textRange != null)
            {
                ResourcePosition resourcePosition = textRange.getStart();
                if (resourcePosition != null)
                {
                    return resourcePosition.getArticleName();
                }
            }
        }
        return null;
    }

    public String getStartPosition(String savedTextRange)
    {
        if (m_resource != null)
        {
            ResourceTextRange textRange = m_resource.loadTextRangeFromString(savedTextRange);
            if (textRange != null)
            {
                return textRange.getStart().saveToString();
            }
        }
        return null;
    }

    public String getEndPosition(String savedTextRange)
    {
        if (m_resource != null)
        {
            ResourceTextRange textRange = m_resource.loadTextRangeFromString(savedTextRange);
            if (textRange != null)
            {
                return textRange.getEnd().saveToString();
            }
        }

        return null;

    }

    @Override
    public void close() throws IOException
    {
        // Does nothing when no resource was loaded.
        if (m_resource != null)
        {
            m_resource.close();
        }
    }

    private Resource m_resource;
}
