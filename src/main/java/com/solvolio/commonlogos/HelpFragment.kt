/*
 * Builds the help screen: the signed-in account, links to support and feedback pages, the legal
 * pages, the version, and an update-channel field with a status icon when the app was not
 * installed from the market. onCreateView wires every view. setupClickableView hides any link
 * whose URL is null or empty, together with its separator. The channel field starts a
 * CheckForUpdatesTask when the screen is created and again after each non-empty edit. Results come
 * back to onUpdateManifestLoaded or onUpdateCheckFailed, which set the status icon; these
 * callbacks and the listeners expect preferences, updateChannel and updateStatus to have been set
 * in the non-market branch.
 */
package com.solvolio.commonlogos

import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.widget.Toolbar
import com.lansavio.account.OurAccountManager
import com.solvolio.architecture.BackButtonLifecycleObserver
import com.solvolio.commonlogos.app.AppFeature
import com.solvolio.commonlogos.update.CheckForUpdatesTask
import com.solvolio.commonlogos.update.UpdateManager
import com.solvolio.commonlogos.update.UpdateManifest
import com.solvolio.commonlogos.update.UpdateService
import com.solvolio.navigation.ScreenNavigator
import com.solvolio.utility.StringUtility
import com.solvolio.utility.UrlEncoding
import com.solvolio.utility.android.IntentUtility
import com.solvolio.utility.android.PackageManifest
import com.solvolio.workspace.WorkspaceAnimationFragment
import java.util.Locale

class HelpFragment : WorkspaceAnimationFragment(), CheckForUpdatesTask.CheckForUpdatesListener {
    /**
     * Holds the manifest from the last successful update check; OnUpdateClicked does nothing while
     * this is null.
     */
    private var updateManifest: UpdateManifest? = null
    private var updateChannel: EditText? = null
    private var updateStatus: ImageView? = null
    /**
     * The "autoUpdate" preferences file, opened only for non-market installs; it keeps the chosen
     * "updateChannel" and a "lastRun" entry that onUpdateManifestLoaded removes when the channel
     * changes.
     */
    private var preferences: SharedPreferences? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        // This activity is used to build the terms Intent, to create the first update check and to
        // register the back-button observer.
        val activity = getActivity() as ApplicationActivity?
        val view = inflater.inflate(R.layout.fragment_help, container, false)

        val productConfig = CommonLogosServices.getProductConfiguration()
        val accountManagerSettings = CommonLogosServices.getAccountManagerSettings()

        var accountName: String? = OurUserManager.getInstance().getUserEmail()

        // If the email address is not available, fall back
        // to the user's ID.
        if (StringUtility.isNullOrEmpty(accountName) && OurAccountManager.getInstance().isAuthenticated()) {
            accountName = OurAccountManager.getInstance().userId.toString()
        }

        // Update UI.
        if (StringUtility.isNullOrEmpty(accountName)) {
            // With neither an email nor an authenticated user ID, the whole account group and its
            // separator are removed instead of showing an empty label.
            view.findViewById<View>(R.id.account_group).setVisibility(View.GONE)
            view.findViewById<View>(R.id.account_label_separator).setVisibility(View.GONE)
        } else {
            (view.findViewById<View>(R.id.account_email_label) as TextView).text = accountName
        }
        setupClickableView(view.findViewById<View>(R.id.product_logo), productConfig.getLogosWebsiteAppUrl())
        setupClickableView(view.findViewById<View>(R.id.support_videos_button), productConfig.getSupportVideosUrl())
        setupClickableView(
            view.findViewById<View>(R.id.knowledgebase_button),
            productConfig.getKnowledgebaseUrl(),
            view.findViewById<View>(R.id.knowledgebase_button_separator)
        )
        // The market install URL may be null; the empty-string fallback makes setupClickableView
        // hide the review button. No separator is passed here, so only the button is hidden.
        setupClickableView(view.findViewById<View>(R.id.review_button), productConfig.getMarketAppInstallUrl()?.toString() ?: "")
        setupClickableView(
            view.findViewById<View>(R.id.forums_button), productConfig.getForumUrl(), view.findViewById<View>(R.id.forums_button_separator)
        )

        view.findViewById<View>(R.id.report_problem_button).setOnClickListener {
            val attachments = ArrayList<String>()
            // The support email dialog receives the reading plan database name as its only
            // attachment; the second argument is passed as null.
            attachments.add("readingplan.db")

            SupportEmailFragment.showSupportEmailDialog(parentFragmentManager, null, attachments)
        }

        setupClickableView(
            view.findViewById<View>(R.id.suggest_improvement_button),
            productConfig.getFeedbackUrl(),
            view.findViewById<View>(R.id.suggest_improvement_separator)
        )

        // One listener object is attached to the version row, so its tap counter lasts as long as
        // this view.
        view.findViewById<View>(R.id.version_group).setOnClickListener(toggleDevToolsAvailabilityClickListener())

        val version = view.findViewById<View>(R.id.version) as TextView
        // The version text stays hidden until a PackageManifest is read below. The licenses button
        // and its separator are hidden in every case.
        version.visibility = View.GONE
        view.findViewById<View>(R.id.licenses_button).visibility = View.GONE
        view.findViewById<View>(R.id.licenses_button_separator).visibility = View.GONE

        // The terms page opens inside the app in FullscreenWebActivity, with externalBrowser set
        // to false and the screen title as "title". The privacy policy below opens in the external
        // browser instead.
        view.findViewById<View>(R.id.terms_and_conditions_button).setOnClickListener {
            val webIntent = Intent(activity, FullscreenWebActivity::class.java)
            webIntent.putExtra(
                "url",
                accountManagerSettings!!.getTermsAndConditionsUrl()
            )
            webIntent.putExtra("externalBrowser", false)
            webIntent.putExtra(
                "title",
                requireActivity().getString(R.string.terms_and_conditions)
            )
            requireActivity().startActivity(webIntent)
        }

        view.findViewById<View>(R.id.privacy_policy_button).setOnClickListener {
            IntentUtility.openUrlInBrowser(
                getActivity(),
                accountManagerSettings!!.getPrivacyPolicyUrl()
            )
        }

        val updateChannelContainer = view.findViewById<View>(R.id.update_channel_group)
        // The update channel group and the privacy separator above it start out hidden and are
        // shown only for non-market installs.
        updateChannelContainer.visibility = View.GONE
        view.findViewById<View>(R.id.privacy_policy_button_separator).visibility = View.GONE

        val manifest = PackageManifest.tryCreate(getActivity())

        if (manifest != null) {
            // Formats the version name, then the build-number caption and the version code in
            // parentheses.
            version.text = (manifest.getVersionName() + " ("
                    + requireActivity().getString(R.string.about_app_build_number_caption) + " "
                    + manifest.getVersionCode() + ")")
            version.visibility = View.VISIBLE

            // show auto-update channel only if not installed from the market
            if (!manifest.isInstalledFromMarket()) {
                preferences = requireActivity().getApplication().getSharedPreferences(
                    "autoUpdate", Context.MODE_PRIVATE
                )

                // Defaults to "stable" when no channel has been saved yet.
                val channel = preferences!!.getString(
                    "updateChannel",
                    "stable"
                )

                updateChannelContainer.visibility = View.VISIBLE
                view.findViewById<View>(R.id.privacy_policy_button_separator).visibility = View.VISIBLE
                updateChannel = view.findViewById<View>(R.id.update_channel) as EditText
                updateStatus = view.findViewById<View>(R.id.update_status) as ImageView
                updateStatus!!.setClickable(true)
                updateStatus!!.setOnClickListener(OnUpdateClicked())

                // The text is set before the watcher is added, so filling the field does not start
                // a check. The first check is started explicitly below with the field's text.
                updateChannel!!.setText(channel)
                updateChannel!!.addTextChangedListener(OnUpdateChannelTextChangedListener())

                val checkForUpdatesTask =
                    CheckForUpdatesTask.create(activity, updateChannel!!.getText().toString())

                // create may return null; in that case no check runs and the status icon keeps the
                // state it has in the layout.
                if (checkForUpdatesTask != null) {
                    checkForUpdatesTask.setUpdatesListener(this)
                    checkForUpdatesTask.execute()
                }
            }
        } else {
            // Without a manifest, the version stays hidden and no update controls are shown.
            Log.e("HelpFragment", "Couldn't create PackageManifest")
        }

        // Set up toolbar
        val toolbar = view.findViewById<View>(R.id.toolbar) as Toolbar
        val appFeatureInfo = CommonLogosServices.getProductConfiguration().getAppFeatureInfoMap()[AppFeature.HELP]
        // Relies on the feature map having an entry for AppFeature.HELP.
        toolbar.setTitle(appFeatureInfo!!.getTitle())
        toolbar.setNavigationOnClickListener {
            ScreenNavigator.get(getContext())!!.goBack()
        }

        // Handle hardware back button presses.
        val backButtonLifecycleObserver =
            BackButtonLifecycleObserver(activity) {
                ScreenNavigator.get(getContext())!!.goBack()
            }
        lifecycle.addObserver(backButtonLifecycleObserver)

        return view
    }

    override fun onStart() {
        super.onStart()
        // Runs on every start, so returning to this screen records the "/help" view again.
        TrackerUtility.sendView("/help")
    }

    /**
     * Shows the downloaded badge when updates exist and a checkmark when none do, then keeps the
     * manifest for the download tap. If the reported channel differs from the saved one, or none
     * is saved, it saves the channel, drops "lastRun" and starts UpdateService. For example, if
     * "stable" is saved and the user types "beta", a check that reports "beta" rewrites the
     * preference and starts the service.
     */
    override fun onUpdateManifestLoaded(
        manifest: UpdateManifest,
        channel: String,
        updatesAvailable: Boolean
    ) {
        if (updatesAvailable) {
            updateStatus!!.setImageResource(R.drawable.ic_badge_downloaded)
        } else {
            updateStatus!!.setImageResource(R.drawable.checkmark)
        }

        this.updateManifest = manifest
        updateStatus!!.setVisibility(View.VISIBLE)

        val channelPref = preferences!!.getString(
            "updateChannel", null
        )

        // This read uses a null default, unlike the "stable" default in onCreateView, so the first
        // result after a fresh install always saves a channel and starts the service.
        if (channelPref == null || channel != channelPref) {
            val editor = preferences!!.edit()
            editor.putString("updateChannel", channel)
            editor.remove("lastRun")
            // commit writes synchronously, so the new channel and the removed "lastRun" are stored
            // before the service is started.
            editor.commit()

            val activity = getActivity()
            // If the fragment is detached when the check finishes, the channel is still saved but
            // no service is started.
            if (activity != null) {
                activity.startService(UpdateService.createServiceIntent(activity, true))
            }
        }
    }

    override fun onUpdateCheckFailed() {
        // INVISIBLE keeps the icon's space in the layout, so the row does not shift.
        updateStatus!!.setVisibility(View.INVISIBLE)
    }

    /**
     * Opens the download URI for the channel now in the field, after fixChannelName normalizes it.
     * The URI is computed first, but nothing opens until a manifest has been loaded.
     */
    private inner class OnUpdateClicked : View.OnClickListener {

        override fun onClick(v: View) {
            val updateManager = UpdateManager.create(getActivity())
            val channelName = UpdateManager.fixChannelName(updateChannel!!.getText().toString())

            val downloadURI = updateManager!!.getDownloadURI(channelName)

            if (updateManifest == null) {
                return
            }

            IntentUtility.openUrlInBrowser(getActivity(), downloadURI.toString())
        }
    }

    /**
     * Hides the status icon as soon as an edit begins. After each edit it lowercases and trims the
     * channel name, then starts a new check that reports back to the fragment.
     */
    private inner class OnUpdateChannelTextChangedListener : TextWatcher {
        override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            updateStatus!!.setVisibility(View.INVISIBLE)
        }

        override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
        }

        override fun afterTextChanged(s: Editable) {
            //
            // Check for an empty channel name and perform no
            // update check in this case.
            //

            val channelName = s.toString()

            // Empty text leaves the icon hidden and starts no check.
            if (channelName.length <= 0) {
                return
            }

            //
            // Normalize the channel name to lowercase.
            //

            val lowerChannelName = channelName.lowercase(Locale.US)

            //
            // Trim whitespace from start and end.
            //

            var startIndex = 0
            // While expectedWhitespace is true, the loop scans forward from startIndex. After the
            // first visible character it scans backward from endIndex and stops at the last
            // visible one. Any character with code 32 or below counts as whitespace. For "  beta
            // ", startIndex ends at 2 and endIndex at 5, which gives "beta".
            var expectedWhitespace = true
            var endIndex = lowerChannelName.length - 1

            while (startIndex <= endIndex) {
                val whitespace = lowerChannelName[if (expectedWhitespace) startIndex else endIndex].code <= 32

                if (expectedWhitespace) {
                    if (!whitespace) {
                        expectedWhitespace = false
                    } else {
                        ++startIndex
                    }
                } else {
                    if (!whitespace) {
                        break
                    }

                    --endIndex
                }
            }

            // Input made only of whitespace leaves startIndex one past endIndex, so this yields an
            // empty string, which is still passed on.
            val trimmedChannelName = lowerChannelName.subSequence(startIndex, endIndex + 1).toString()

            // The trimmed name is URL-encoded before it is used as the channel for the new check.
            val validChannelName = UrlEncoding.encode(trimmedChannelName)
            val checkForUpdatesTask = CheckForUpdatesTask.create(getActivity(), validChannelName)
            checkForUpdatesTask!!.setUpdatesListener(this@HelpFragment)
            checkForUpdatesTask.execute()
        }
    }

    /**
     * With a non-empty URL, a tap opens it in the browser. A null or empty URL hides the view and,
     * when one is given, its separator.
     */
    private fun setupClickableView(clickableView: View, url: String?, separator: View? = null) {
        if (!StringUtility.isNullOrEmpty(url)) {
            clickableView.setOnClickListener {
                IntentUtility.openUrlInBrowser(getActivity(), url)
            }
        } else {
            clickableView.setVisibility(View.GONE)
            separator?.setVisibility(View.GONE)
        }
    }

    /**
     * Each returned listener keeps its own tap count. Every tenth tap (10, 20, and so on) flips
     * the stored development-tools setting, posts a DevelopmentToolsActivationChanged notification
     * and shows a toast for the new state.
     */
    private fun toggleDevToolsAvailabilityClickListener(): View.OnClickListener {
        return object : View.OnClickListener {
            private var clickCount = 0
            override fun onClick(v: View) {
                if (++clickCount % 10 == 0) {
                    val devToolsEnabled = !DevelopmentToolsUtility.isEnabled(activity)
                    DevelopmentToolsUtility.setEnabled(activity, devToolsEnabled)
                    AppNotificationManager.getInstance().addNotifications(
                        listOf(
                            AppNotification(
                                AppNotificationKind.DevelopmentToolsActivationChanged
                            )
                        )
                    )
                    Toast.makeText(
                        context,
                        if (devToolsEnabled) R.string.dev_tools_enabled else R.string.dev_tools_disabled,
                        Toast.LENGTH_SHORT
                    ).show()
                }
            }
        }
    }

    companion object {
        fun newInstance(): HelpFragment {
            return HelpFragment()
        }
    }
}
