/*
 * Shows a reading plan error page. newInstance stores the message in the arguments bundle, and
 * onViewCreated reads it back into the error_message text view after the base class has set up the
 * toolbar. It then titles the toolbar with the error string and hides the up button.
 */
package com.solvolio.commonlogos.readingplan.view

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.solvolio.commonlogos.R

class ErrorFragment : BaseFragment() {
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.reading_plan_error, container, false)

        return view
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Depends on reading_plan_error containing a toolbar; without one, toolbarManager is null
        // and this line throws.
        toolbarManager!!.setTitle(R.string.error)

        val errorMessageTextView = view.findViewById<TextView>(R.id.error_message)
        // The text is null, so nothing shows, when the fragment was created without newInstance.
        errorMessageTextView.text = arguments?.getString(ERROR_MESSAGE_KEY)

        // No up button on the error page
        showHomeAsUp(false) {}
    }

    companion object {
        private const val ERROR_MESSAGE_KEY = "ErrorMessage"

        fun newInstance(errorMessage: String): ErrorFragment {
            val fragment = ErrorFragment()

            val args = Bundle()
            args.putString(ERROR_MESSAGE_KEY, errorMessage)
            fragment.arguments = args

            return fragment
        }
    }
}
