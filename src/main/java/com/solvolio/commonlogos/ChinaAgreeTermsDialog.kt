/*
 * Shows terms text rendered from HTML with clickable links, plus two buttons that report the
 * user's answer through the fragment result API. newInstance stores a request key in the
 * arguments. Agree or disagree then sends a bundle under that key holding a Boolean, which the
 * caller reads with getResult. Only agreement is persisted, as a flag in a private
 * SharedPreferences file, and isTermsAlreadyAgreed reads that flag so callers can check it without
 * showing the dialog.
 */
package com.solvolio.commonlogos

import android.content.Context
import android.content.SharedPreferences
import android.os.Bundle
import android.text.method.LinkMovementMethod
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.content.edit
import androidx.core.text.HtmlCompat
import androidx.fragment.app.setFragmentResult
import com.solvolio.architecture.LargeDialogFragmentBase
import com.solvolio.commonlogos.databinding.ChinaAgreeTermsBinding
import com.solvolio.utility.android.ApplicationUtility

class ChinaAgreeTermsDialog : LargeDialogFragmentBase() {
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val binding = ChinaAgreeTermsBinding.inflate(inflater, container, false)

        val terms = resources.getText(R.string.china_terms_summary)
        // The resource text is flattened to a String and then parsed as legacy-mode HTML.
        binding.chinaTermsSummary.text = HtmlCompat.fromHtml(terms.toString(), HtmlCompat.FROM_HTML_MODE_LEGACY)
        binding.chinaTermsSummary.movementMethod = LinkMovementMethod.getInstance()

        binding.agree.setOnClickListener {
            agree()
        }
        binding.disagree.setOnClickListener {
            disagree()
        }

        return binding.root
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The style is set here, before the dialog and its view are created.
        setStyle(STYLE_NORMAL, R.style.IntroDialogStyle)
    }

    private fun agree() {
        Log.d(TAG, "Terms agreed")
        preferences.edit {
            putBoolean(TERMS_AGREED, true)
        }
        returnResult(true)
    }

    private fun disagree() {
        Log.d(TAG, "Terms disagreed")
        returnResult(false)
    }

    private fun returnResult(result: Boolean) {
        // requireArguments throws if the dialog was built without arguments; a missing key just
        // means no result is sent.
        val requestCode = requireArguments().getString(REQUEST_CODE)
        requestCode?.let {
            val bundle = Bundle()
            bundle.putBoolean(RESULT, result)
            setFragmentResult(requestCode, bundle)
        }
    }

    companion object {
        private const val TAG = "ChinaAgreeTermsDialog"
        private const val TERMS_AGREED = "CHINA_TERMS_AGREED"
        private const val REQUEST_CODE = "RequestCode"
        private const val RESULT = "Result"

        fun newInstance(requestCode: String): ChinaAgreeTermsDialog {
            val dialog = ChinaAgreeTermsDialog()

            val args = Bundle()
            args.putString(REQUEST_CODE, requestCode)
            dialog.arguments = args

            return dialog
        }

        /**
         * Reads false when the bundle lacks the key.
         */
        fun getResult(bundle: Bundle) = bundle.getBoolean(RESULT, false)

        fun isTermsAlreadyAgreed(): Boolean {
            return preferences.getBoolean(TERMS_AGREED, false)
        }

        private val preferences: SharedPreferences
            get() {
                // Looked up from the application context on every access, so it works from the
                // companion without a dialog instance.
                return ApplicationUtility.getApplicationContext().getSharedPreferences("ChinaTerms", Context.MODE_PRIVATE)
            }
    }
}
