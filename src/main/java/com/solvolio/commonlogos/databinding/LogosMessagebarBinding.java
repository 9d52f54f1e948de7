/*
 * Wraps a messagebar layout whose root is a LogosMessagebar, exposing that root again as
 * messagebar along with its close image and text child. bind casts the root, then looks up each
 * child by id in order, and either returns a complete binding or throws an exception naming the
 * first id that was not found.
 */
package com.solvolio.commonlogos.databinding;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;

import com.solvolio.architecture.LogosMessagebar;
import com.solvolio.commonlogos.R;

public final class LogosMessagebarBinding implements ViewBinding {
  @NonNull
  private final LogosMessagebar rootView;

  @NonNull
  public final LogosMessagebar messagebar;

  @NonNull
  public final ImageView messagebarCloseX;

  @NonNull
  public final TextView messagebarText;

  private LogosMessagebarBinding(@NonNull LogosMessagebar rootView,
      @NonNull LogosMessagebar messagebar, @NonNull ImageView messagebarCloseX,
      @NonNull TextView messagebarText) {
    this.rootView = rootView;
    this.messagebar = messagebar;
    this.messagebarCloseX = messagebarCloseX;
    this.messagebarText = messagebarText;
  }

  @Override
  @NonNull
  public LogosMessagebar getRoot() {
    return rootView;
  }

  @NonNull
  public static LogosMessagebarBinding bind(@NonNull View rootView) {

    // The root doubles as the messagebar field; a root of another type throws ClassCastException
    // before any child lookup runs.
    LogosMessagebar messagebar = (LogosMessagebar) rootView;

    // id is declared outside the labeled block so the throw can report whichever lookup failed;
    // e.g. if the close image is found but the text is not, id is R.id.messagebar_text.
    int id;
    missingId: {
      id = R.id.messagebar_close_x;
      ImageView messagebarCloseX = rootView.findViewById(id);
      if (messagebarCloseX == null) {
        break missingId;
      }

      id = R.id.messagebar_text;
      TextView messagebarText = rootView.findViewById(id);
      if (messagebarText == null) {
        break missingId;
      }

      return new LogosMessagebarBinding((LogosMessagebar) rootView, messagebar, messagebarCloseX,
          messagebarText);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
