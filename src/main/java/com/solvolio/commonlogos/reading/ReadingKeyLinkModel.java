/*
 * Runs one key link lookup at a time through OurAsyncTask and hands the listener a navigation
 * request, or null, when it finishes. Starting a lookup cancels the pending one. cancel and close
 * stop the current task, and startKeyLink throws after close. When a lookup finds no text range,
 * an optional reference falls back to opening the override resource, and a required one shows a
 * toast chosen by error kind.
 */
package com.solvolio.commonlogos.reading;

import android.util.Log;
import android.widget.Toast;

import com.solvolio.architecture.UIContextHolder;
import com.solvolio.commonlogos.LogosServices;
import com.solvolio.commonlogos.R;
import com.solvolio.commonlogos.resourcedisplay.ResourcePanelNavigationRequest;
import com.solvolio.digitallibrary.KeyLinkRequest;
import com.solvolio.digitallibrary.KeyLinkResult;
import com.solvolio.utility.android.ApplicationUtility;
import com.solvolio.utility.android.OurAsyncTask;

import java.io.Closeable;

public class ReadingKeyLinkModel implements Closeable
{
  private final OnKeyLinkListener m_listener;
  /**
   * Non-null exactly while a lookup is pending. It is cleared in onPostExecute, cancel and close,
   * and isWorking reads it.
   */
  private KeyLinkTask m_keyLinkTask;
  /**
   * Set once by close and never reset.
   */
  private boolean m_closed;

  public interface OnKeyLinkListener
  {
    void onResult(ResourcePanelNavigationRequest request);
  }

  public ReadingKeyLinkModel(OnKeyLinkListener listener)
  {
    m_listener = listener;
  }

  public boolean isWorking()
  {
    return m_keyLinkTask != null;
  }

  public void startKeyLink(KeyLinkRequest keyLinkRequest, boolean referenceMayBeABook)
  {
    verifyNotClosed();

    // The old task is cancelled without interruption. Its onPostExecute returns early once
    // cancelled, so only the newest lookup reaches the listener.
    if (m_keyLinkTask != null)
      m_keyLinkTask.cancel(false);

    m_keyLinkTask = OurAsyncTask.execute(new KeyLinkTask(keyLinkRequest, referenceMayBeABook), new Void[0]);
  }

  /**
   * Cancels with interruption and reports whether a task was pending. The listener is not called.
   */
  public boolean cancel()
  {
    boolean wasWorking = m_keyLinkTask != null;

    if (wasWorking)
    {
      Log.i("ReadingKeyLinkModel", "Cancelling keylink work");
      m_keyLinkTask.cancel(true);
      m_keyLinkTask = null;
    }

    return wasWorking;
  }

  @Override
  public void close()
  {
    if (m_keyLinkTask != null)
    {
      m_keyLinkTask.cancel(false);
      m_keyLinkTask = null;
    }

    m_closed = true;
  }

  /**
   * Example: a result with no text range, referenceMayBeABook true and an override resource
   * produces a request with only resource set. The failure branches call result.getError(), so a
   * result without a text range is expected to carry an error.
   */
  private void onKeyLinkCompleted(KeyLinkRequest request, boolean referenceMayBeABook, KeyLinkResult result)
  {
    ResourcePanelNavigationRequest resourcePanelNavigationRequest;

    if (result.getTextRange() != null)
    {
      Log.i("ReadingKeyLinkModel", "KeyLink navigating to " + result.getTextRange().getStart());

      resourcePanelNavigationRequest = new ResourcePanelNavigationRequest();
      resourcePanelNavigationRequest.position = result.getTextRange().getStart();
    }
    else if (referenceMayBeABook)
    {
      if (request.getOverrideResource() != null)
      {
        // We can't navigate anywhere, but we can at least open the book

        Log.i("ReadingKeyLinkModel", "KeyLink failed, but a resource was provided and the reference was optional, so just opening resource: " + result.getError().name());

        resourcePanelNavigationRequest = new ResourcePanelNavigationRequest();
        resourcePanelNavigationRequest.resource = request.getOverrideResource();
      }
      else
      {
        Log.i("ReadingKeyLinkModel", "KeyLink failed, but the reference was optional and we have no resource, so doing nothing: " + result.getError().name());
        resourcePanelNavigationRequest = null;
      }
    }
    else
    {
      Log.i("ReadingKeyLinkModel", "KeyLink failed: "+ result.getError().name());

      switch (result.getError())
      {
        case NO_RESOURCE:
          Toast.makeText(UIContextHolder.INSTANCE.getContext(), R.string.keylink_could_not_find_a_suitable_resource, Toast.LENGTH_SHORT).show();
          break;

        case NO_MILESTONE:
          Toast.makeText(UIContextHolder.INSTANCE.getContext(), R.string.keylink_could_not_find_a_milestone, Toast.LENGTH_SHORT).show();
          break;

        case NOT_PARSED:
          Toast.makeText(UIContextHolder.INSTANCE.getContext(), R.string.keylink_could_not_parse_as_a_bible_reference, Toast.LENGTH_SHORT).show();
          break;

        default:
          Log.w("ReadingKeyLinkModel", "Unknown KeyLink error: " + result.getError().name());
          break;
      }

      resourcePanelNavigationRequest = null;
    }

    // The listener is called on every branch, with null meaning there is nowhere to navigate.
    m_listener.onResult(resourcePanelNavigationRequest);
  }

  private void verifyNotClosed()
  {
    if (m_closed)
      throw new IllegalStateException();
  }

  private final class KeyLinkTask extends OurAsyncTask<Void, Void, KeyLinkResult>
  {
    private final KeyLinkRequest m_request;
    private final boolean m_keyLinkOptional;

    public KeyLinkTask(KeyLinkRequest request, boolean keyLinkOptional)
    {
      m_request = request;
      m_keyLinkOptional = keyLinkOptional;
    }

    @Override
    protected KeyLinkResult doInBackground(Void... params)
    {
      return LogosServices.getKeyLinkManager(ApplicationUtility.getApplicationContext()).keyLink(m_request);
    }

    @Override
    protected void onPostExecute(KeyLinkResult result)
    {
      // A cancelled task must not clear m_keyLinkTask, because that field already points at the
      // newer task.
      if (m_closed || isCancelled())
        return;

      // Cleared before the callback so isWorking is false inside the listener, which may then
      // start another key link.
      m_keyLinkTask = null;

      onKeyLinkCompleted(m_request, m_keyLinkOptional, result);
    }
  }
}
