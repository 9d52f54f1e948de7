/*
 * Runs image load operations one at a time, in the order queued, on a single lazily started
 * background thread, and delivers each result to the thread that created the loader. enqueue
 * starts the thread on its first call, then adds the operation and wakes the worker. The worker
 * skips cancelled operations, calls loadBitmap, stores the bitmap with setResult and posts the
 * operation to the handler so its run executes there.
 */
package com.solvolio.commonlogos;

import android.graphics.Bitmap;
import android.os.Handler;
import android.util.Log;

import com.google.common.collect.Lists;
import com.solvolio.utility.android.ThreadUtility;

import java.util.LinkedList;

public final class CoverImageLoader
{
	/**
	 * Must be called on the UI thread, so the single instance and its handler are bound to that
	 * thread's looper.
	 */
	public static CoverImageLoader getInstance()
	{
		ThreadUtility.verifyThreadIsUIThread();
		if (s_instance == null)
			s_instance = new CoverImageLoader();
		return s_instance;
	}
	
	public void enqueue(ImageLoadOperation item)
	{
		synchronized (m_queue)
		{
			if (m_status == OurStatus.Ready)
			{
				Log.i("CoverImageLoader", "Starting background thread.");
				m_status = OurStatus.Running;
				m_thread = new Thread(m_runnable, "CoverImageLoader");
				m_thread.start();
			}				
			
			m_queue.add(item);
			m_queue.notify();
		}
	}
	
	private static enum OurStatus
	{
		Ready,
		Running
	}
	
	private final Runnable m_runnable = new Runnable()
	{
		@Override
		public void run()
		{
			android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND);
			backgroundThreadProc();
		}				
	};
	
	private void backgroundThreadProc()
	{
		Log.i("CoverImageLoader", "Background thread started.");
		
		// An interrupt while waiting ends the loop and with it the thread.
		try
		{
			while (true)
			{
				synchronized (m_queue)
				{
					m_currentOperation = m_queue.poll();
					while (m_currentOperation == null)
					{
						// Waits while holding the queue lock; enqueue adds and notifies under the
						// same lock, and the queue is polled again on each wake.
						m_queue.wait();
						m_currentOperation = m_queue.poll();
					}
				}

				// Cancellation is checked before and after the load, so an operation cancelled at
				// either point is never posted.
				if (m_currentOperation.getWorkState().isCancelled())
					continue;

				Bitmap image = m_currentOperation.loadBitmap();
				
				if (m_currentOperation.getWorkState().isCancelled())
					continue;

				m_currentOperation.setResult(image);

				m_handler.post(m_currentOperation);
			}
		}
		catch (InterruptedException ex)
		{
		}
	}

	private ImageLoadOperation m_currentOperation;
	private Thread m_thread;
	private LinkedList<ImageLoadOperation> m_queue = Lists.newLinkedList();
	private final Handler m_handler = new Handler();
	private OurStatus m_status = OurStatus.Ready;
	private static CoverImageLoader s_instance;

	private CoverImageLoader()
	{
	}
}
