package com.solvolio.commonlogos;

import android.net.Uri;

import com.solvolio.architecture.CloseableLock;
import com.solvolio.architecture.SinaiLock;
import com.solvolio.digitallibrary.Resource;
import com.solvolio.digitallibrary.ResourcePosition;
import com.solvolio.utility.android.OurAsyncTask;

/**
 * Asynchronous task for converting an offset into a location in a resource.
 */
public final class OpenLocationFromOffsetTask
    extends OurAsyncTask<Void, Void, Boolean>
{
  private final Resource m_resource;
  private final int m_offset;
  private final OnLoadCompletedCallback m_onLoadCompletedHandler;

  private ResourcePosition m_position;
  private String m_serializedPosition;
  
  Uri m_uri;

  /**
   * Constructs an OpenLocationFromOffsetTask.
   * @param resource            The resource to be scanned.
   * @param offset              The offset to convert to a location.
   * @param onLoadCompletedHandler  The callback object.
   */
  public OpenLocationFromOffsetTask(Resource resource, int offset,
      OnLoadCompletedCallback onLoadCompletedHandler)
  {
    m_resource = resource;
    m_offset = offset;
    m_onLoadCompletedHandler = onLoadCompletedHandler;
  }

  @Override
  protected Boolean doInBackground(Void... voids)
  {
    // The resource's lock is held for the whole conversion so other work on the same resource
    // cannot interleave.
    try (CloseableLock lock = SinaiLock.INSTANCE.lock(m_resource.getResourceId()))
    {
      // Try to create the position.
      m_position = m_resource.createPositionFromIndexedOffset(m_offset, getWorkState());
      // Each step is skipped once the task is cancelled, so a cancelled task always reports
      // failure.
      m_serializedPosition = isCancelled() || m_position == null ? null : m_position.saveToString();
      m_uri = isCancelled() || m_serializedPosition == null
          ? null : LogosUriUtility.createLogosResUri(m_position);

      return !isCancelled() && m_uri != null;
    }
  }

  @Override
  protected void onPostExecute(Boolean success)
  {
    // A null result counts as failure, as does cancellation; only success passes all three values.
    if(isCancelled() || success == null || !success.booleanValue())
      m_onLoadCompletedHandler.onFailure();
    else
      m_onLoadCompletedHandler.onSuccess(m_serializedPosition, m_position, m_uri);
  }

  /**
   * Interface for the location builder callback.
   */
  public interface OnLoadCompletedCallback
  {
    /**
     * Called when location has been found.
     * @param serializedPosition  The serialized position as string.
     * @param position            The position as object.
     * @param uri                 The Uri for the position.
     */
    public void onSuccess(String serializedPosition, ResourcePosition position, Uri uri);

    /**
     * Called when the location cannot be built.
     */
    public void onFailure();
  }
}
