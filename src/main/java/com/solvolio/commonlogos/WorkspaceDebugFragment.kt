/*
 * Displays the current workspace as JSON in a screen with a toolbar. onCreateView inflates the
 * layout, sets the title and back navigation, and fills the text view once from the workspace
 * manager. The text therefore shows the workspace as it was when the view was created.
 */
package com.solvolio.commonlogos

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.fragment.app.Fragment
import com.solvolio.navigation.ScreenNavigator
import com.solvolio.workspace.WorkspaceAnimationFragment

/**
 * The Fragment to view workspace configurations.
 */
class WorkspaceDebugFragment : WorkspaceAnimationFragment()
{
   override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View
   {
      // Inflate, initialize, and return the layout.
      val layoutView = inflater.inflate(R.layout.development_tools_workspace_debug, container, false)

      val toolbar = layoutView.findViewById<Toolbar>(R.id.toolbar)
      toolbar.title = "Workspace Configuration"
      toolbar.setNavigationOnClickListener {
         // The call on screenNavigator is null-safe, so if no navigator is found the tap does
         // nothing.
         val screenNavigator = ScreenNavigator.get(context)
         screenNavigator?.goBack()
      }

      layoutView.findViewById<TextView>(R.id.workspace_json).text = CommonLogosServices.getWorkspaceManager().currentWorkspaceAsJson
      return layoutView
   }

   companion object
   {
      /**
       * Create a new instance of the fragment.
       */
      fun newInstance(): Fragment
      {
         return WorkspaceDebugFragment()
      }
   }
}
