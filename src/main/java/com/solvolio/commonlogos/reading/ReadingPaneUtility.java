/*
 * Static helpers for reading panes: building a document's parameter dictionary, routing a URI
 * either to the browser or into the workspace, and choosing a pane's default resource through a
 * chain of fallbacks.
 */
package com.solvolio.commonlogos.reading;

import android.net.Uri;
import android.util.Log;

import androidx.fragment.app.FragmentActivity;

import com.solvolio.commonlogos.CommonLogosServices;
import com.solvolio.commonlogos.CommonUrlUtility;
import com.solvolio.commonlogos.LogosServices;
import com.solvolio.commonlogos.ReadLayout;
import com.solvolio.commonlogos.documents.IDocumentInfo;
import com.solvolio.commonlogos.resourcedisplay.IReadingPanelFragment;
import com.solvolio.commonlogos.resourcedisplay.ReadingFeatureArguments;
import com.solvolio.digitallibrary.LogosRefUri;
import com.solvolio.digitallibrary.LogosResUri;
import com.solvolio.digitallibrary.Resource;
import com.solvolio.utility.ParametersDictionary;
import com.solvolio.utility.WorkState;
import com.solvolio.utility.android.ApplicationUtility;
import com.solvolio.utility.android.IntentUtility;

public final class ReadingPaneUtility
{
  private ReadingPaneUtility()
  {
  }

  /**
   * Fills three entries from the document info: kind name, id and title.
   */
  public static ParametersDictionary generateDocumentParameters(IDocumentInfo documentInfo)
  {
    ParametersDictionary parameters = new ParametersDictionary();

    // Empty key holds the type name of the document
    parameters.put("", documentInfo.getDocumentKind().getName());

    parameters.put("Id", documentInfo.getDocumentId());
    parameters.put("title", documentInfo.getTitle());

    return parameters;
  }

  /**
   * Returns true whenever both arguments are non-null, even when a private URI parses as neither
   * kind and nothing is routed.
   */
  public static boolean dispatchUri(IReadingPanelFragment resourcePanel, Uri uri)
  {
    boolean didDispatchUri = false;
    if(uri != null && resourcePanel != null) {
      didDispatchUri = true;
      FragmentActivity activity = resourcePanel.getFragment().getActivity();

      if (!CommonUrlUtility.isKnownPrivateUri(uri))
      {
        IntentUtility.openUrlInBrowser(activity, uri.toString());
      }
      else
      {
        Uri logosUri = null;

        // Both parses are attempted, and a reference URI takes precedence over a resource URI.
        LogosRefUri logosRefUri = LogosRefUri.tryCreate(uri);
        LogosResUri logosResUri = LogosResUri.tryCreate(uri);

        if (logosRefUri != null)
          logosUri = logosRefUri.getUri();
        else if (logosResUri != null)
          logosUri = logosResUri.getUri();

        if (logosUri != null)
        {
          ReadingFeatureArguments arguments = new ReadingFeatureArguments(logosUri);
          CommonLogosServices.getWorkspaceManager().route(arguments);
        }
      }
    }
    return didDispatchUri;
  }

  /**
   * Fallback chain: the saved id, then the layout's first resource id or the preferred Bible id,
   * then the best available resource. Cancellation is checked after each of the first two steps
   * and returns null. Example: with a null saved id and no layout id, the preferred Bible is
   * tried, and if it opens nothing, openBestAvailableDefaultResource(false) decides.
   */
  public static Resource openDefaultResourceForResourcePanel(String savedResourceId,
                                                             String otherResourceId,
                                                             ReadLayout readLayout,
                                                             WorkState workState)
  {
    Resource resource = openDefaultResource(savedResourceId);
    if (workState.isCancelled())
      return null;

    if (resource == null) {
      String readLayoutResourceId = readLayout.getFirstResourceId();
      if (readLayoutResourceId == null) {

        // Fallback to preferred Bible
        readLayoutResourceId = LogosServices.getKeyLinkManager(ApplicationUtility.getApplicationContext()).getPreferredBibleResourceId();
      }
      resource = openDefaultResource(readLayoutResourceId);
    }
    if (workState.isCancelled())
      return null;

    if (resource == null) {
      resource = CommonLogosServices.getOpenResourceHelper().openBestAvailableDefaultResource(false);
    }

    Log.d("ReadingPaneUtility", "Returned " + resource + " as default resource for pane ");

    return resource;
  }

  /**
   * A null id returns null without calling the open helper.
   */
  private static Resource openDefaultResource(String defaultResourceId)
  {
    if (defaultResourceId != null) {
      return LogosServices.getOpenResourceHelper().openResource(defaultResourceId, true);
    }
    return null;
  }
}
