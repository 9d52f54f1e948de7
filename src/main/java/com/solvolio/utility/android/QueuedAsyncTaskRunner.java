package com.solvolio.utility.android;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

/**
 * An AsyncTaskRunner that queues work in a FIFO queue and returns queued work when requested.
 */
public class QueuedAsyncTaskRunner<T extends WorkUnit> extends AsyncTaskRunner<T>
{
    /**
     * Listener for AsyncTaskRunner state changes.
     */
    public interface ShutdownListener
    {
        void onShutdown();
    }

    public static <TT extends WorkUnit> QueuedAsyncTaskRunner<TT> create(String debugName)
    {
        return new QueuedAsyncTaskRunner<>(debugName);
    }

    /** Name for this instance for debugging purposes. */
    private final String m_name;

    /** Queue of work, does not contain the currently performing work. */
    private LinkedList<T> m_workQueue;

    /** Flag set to true when shutdown is called. */
    private boolean m_isShutdown;

    /** Listener to be invoked when shutdown finishes. */
    private ShutdownListener m_shutdownListener;

    public QueuedAsyncTaskRunner(String name)
    {
        // default thread priority
        this(name, -2);
    }

    public QueuedAsyncTaskRunner(String name, int threadPriority)
    {
        super(threadPriority);
        m_name = name;

        m_workQueue = new LinkedList<>();
    }

    /**
     * Submit a new unit of work to be performed.
     *
     * @param work new work to perform
     */
    public void submit(T work)
    {
        // The result is discarded; the call happens before the shutdown check and before queueing.
        getCurrentWork();

        if (m_isShutdown)
        {
            throw new IllegalStateException("Cannot submit new work after runner has been shutdown.");
        }

        // Work is queued before run() so the base runner can pick it up through hasMoreUnits and
        // getAndRemoveNextUnit.
        m_workQueue.add(work);
        run();
    }

    /**
     * Get the current work, including the work in the queue.
     *
     * @return a list of the current and queued work (which may be empty)
     */
    public List<T> getCurrentAndQueuedWork()
    {
        List<T> currentAndQueuedWork = new ArrayList<>();

        T currentWork = getCurrentWork();
        if (currentWork != null)
        {
            currentAndQueuedWork.add(currentWork);
        }

        // Current work comes first, then queued work in FIFO order, matching the order in which
        // work is performed.
        currentAndQueuedWork.addAll(m_workQueue);

        return currentAndQueuedWork;
    }

    /**
     * Get the work in the queue, not including the currently running work.
     *
     * @return a list of queued work (which may be empty)
     */
    public List<T> getQueuedWork()
    {
        // Returns a copy, so callers can iterate or keep the list while the queue changes.
        return new ArrayList<>(m_workQueue);
    }

    /**
     * Cancel all work.
     */
    public void cancelAll()
    {
        List<T> allWork = getCurrentAndQueuedWork();

        for (T work : allWork)
        {
            // Cancellation only marks each work state; units stay in the queue and are removed as
            // the runner reaches them.
            work.getWorkState().cancel();
        }
    }

    /**
     * Shutdown the runner.
     *
     * All current and queued work is cancelled, and submit will raise an
     * IllegalStateException if called afterwards. The listener is notified once no work remains.
     *
     * @param shutdownListener the listener to notify
     */
    public void shutdown(ShutdownListener shutdownListener)
    {
        if (m_isShutdown)
        {
            throw new IllegalStateException("AsyncTaskRunner has already been shutdown");
        }

        // Set before cancelling so any submit made while work is being cancelled fails.
        m_isShutdown = true;
        cancelAll();

        if (shutdownListener != null)
        {
            // If work remains the listener is kept and called from onFinished; otherwise it is
            // called at once, so it runs exactly once either way.
            if (!getCurrentAndQueuedWork().isEmpty())
            {
                m_shutdownListener = shutdownListener;
            }
            else
            {
                shutdownListener.onShutdown();
            }
        }
    }

    @Override
    protected boolean hasMoreUnits()
    {
        return !m_workQueue.isEmpty();
    }

    @Override
    protected T getAndRemoveNextUnit()
    {
        return m_workQueue.remove();
    }

    @Override
    protected void onFinished()
    {
        // The listener is cleared after the call so a later finish cannot notify it twice.
        if (m_isShutdown && (m_shutdownListener != null))
        {
            m_shutdownListener.onShutdown();
            m_shutdownListener = null;
        }
    }

    @Override
    public String toString()
    {
        return m_name + "(" + this.hashCode() + ")";
    }
}
