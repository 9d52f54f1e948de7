/*
 * Text range whose ends are both LogosResourcePositions; the resource is taken from the start
 * position, and rich text is loaded from it while that resource's SinaiLock is held. The class
 * cannot be initialized unless its native bindings set up successfully.
 */
package com.solvolio.digitallibrary;

import com.solvolio.architecture.CloseableLock;
import com.solvolio.architecture.SinaiLock;
import com.solvolio.utility.UsedByNative;
import com.solvolio.utility.WorkState;

@UsedByNative
public final class LogosResourceTextRange extends ResourceTextRange
{
    public LogosResourceTextRange(LogosResourcePosition start, LogosResourcePosition end)
    {
        super(start, end);
    }

    /**
     * The lock is held only while the resource loads the content for this range.
     */
    @Override
    public String getRichTextContent(WorkState cancellationState)
    {
        // Synchronize against the main lock of the containing resource.
        try (CloseableLock ignored = SinaiLock.INSTANCE.lock(getResource().getResourceId())) {
            return getResource().loadRichTextContent(this, cancellationState);
        }
    }

    @Override
    public LogosResource getResource()
    {
        // The end position's resource is not consulted.
        return getStart().getResource();
    }

    @Override
    public LogosResourcePosition getStart()
    {
        // Narrows the base class's return type to the Logos position type the constructor accepts.
        return (LogosResourcePosition) super.getStart();
    }

    @Override
    public LogosResourcePosition getEnd()
    {
        return (LogosResourcePosition) super.getEnd();
    }

    @Override
    public String toString()
    {
        return "LogosResourceTextRange" + "[" + "start=" + getStart() + ", end=" + getEnd() + "]";
    }
    
    private static native boolean nativeClassInit();
    
    static
    {
        // Failure here aborts class initialization with IllegalStateException.
        if (!nativeClassInit())
        {
            throw new IllegalStateException("failed to init native code.");
        }
    }

}
