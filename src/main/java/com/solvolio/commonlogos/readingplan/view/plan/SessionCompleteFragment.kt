/*
 * Shows the screen that follows a finished reading plan session, and offers ways to move on from
 * it. initializeSessionInfo reads the plan id, title and session index from the arguments and
 * fetches the plan's sessions from ReadingPlanManager. These fields must be set before
 * configureViews, the presenter load or any click handler runs. The presenter is given the chosen
 * SessionInfo and passes media items back through load() into the adapter. Sharing runs from the
 * adapter's click, through a Glide bitmap load and presenter.shareImage, and then to
 * onImageReadyToShare, which opens the system share chooser.
 */
package com.solvolio.commonlogos.readingplan.view.plan

import android.content.Intent
import android.graphics.Bitmap
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.util.DisplayMetrics
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.widget.Toolbar
import androidx.fragment.app.setFragmentResultListener
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.bumptech.glide.request.target.CustomTarget
import com.bumptech.glide.request.transition.Transition
import com.lansavio.visualcopyapi.v1.models.MediaItemDto
import com.solvolio.commonlogos.CommonLogosServices
import com.solvolio.commonlogos.R
import com.solvolio.commonlogos.app.MainActivity
import com.solvolio.commonlogos.readingplan.presenter.SessionCompletePresenter
import com.solvolio.commonlogos.readingplan.view.BaseFragment
import com.solvolio.commonlogos.readingplan.view.ReadingPlanScreenType
import com.solvolio.commonlogos.readingplan.view.newplan.NewReadingPlanFragment
import com.solvolio.commonlogos.readingplan.viewinterface.IMainControllerFragment
import com.solvolio.commonlogos.readingplan.viewinterface.ISessionCompleteView
import com.solvolio.commonlogos.readingplan.viewinterface.IVerseOfTheDayShareClickListener
import com.solvolio.digitallibrary.ReadingPlanManager
import com.solvolio.documents.contracts.readingplan.ReadingInfo
import com.solvolio.documents.contracts.readingplan.SessionInfo
import com.solvolio.utility.ConnectivityUtility
import com.solvolio.utility.android.ShareUtility
import com.solvolio.workspace.LibraryScreen

import java.io.File

class SessionCompleteFragment : BaseFragment(), ISessionCompleteView, IVerseOfTheDayShareClickListener {
    private lateinit var adapter: SessionCompleteAdapter
    private lateinit var toolbar: Toolbar
    private lateinit var readingPlanId: String
    private lateinit var readingPlanTitle: String

    private lateinit var rpManager: ReadingPlanManager
    private var sessionIndex: Int = 0
    private lateinit var sessions: List<SessionInfo>
    private lateinit var sessionInfo: SessionInfo

    private lateinit var continueReadingButton: TextView
    private lateinit var restartPlanButton: TextView
    private lateinit var goToPlanOverviewButton: TextView
    private lateinit var goToPlansButton: TextView
    private lateinit var startNewPlanButton: TextView
    private lateinit var sessionCompleteImage: ImageView
    private lateinit var planCompleteImage: ImageView
    private lateinit var completionText: TextView
    private lateinit var recycler: RecyclerView
    private lateinit var progressBar: ProgressBar


    private val TAG = "SessionCompleteFragment"

    /**
     * Built when the fragment is constructed, with this fragment as its view; onDestroy cancels
     * its jobs.
     */
    private val presenter = SessionCompletePresenter(this)

    companion object {
        // The session index is stored as a String, and initializeSessionInfo parses it back with
        // toInt, so both sides must keep the same keys and format.
        fun newInstance(readingPlanId: String, readingPlanTitle: String, sessionIndex: Int): SessionCompleteFragment {
            val fragment = SessionCompleteFragment()
            val args = Bundle()
            args.putString("ReadingPlanId", readingPlanId)
            args.putString("ReadingPlanTitle", readingPlanTitle)
            args.putString("SessionIndex", sessionIndex.toString())
            fragment.arguments = args
            return fragment
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The adapter is created once per fragment instance rather than per view, so its items
        // survive a view being recreated; each cell is as wide as the display.
        adapter = SessionCompleteAdapter(this, presenter, calculateCellWidth())
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {

        val view = inflater.inflate(R.layout.reading_plan_session_complete, container, false)
        // Must run before configureViews and startLoad, because both read the lateinit fields it
        // fills.
        initializeSessionInfo()
        toolbar =  view.findViewById(R.id.toolbar)

        sessionCompleteImage = view.findViewById(R.id.reading_plan_session_completed_session_image)
        planCompleteImage = view.findViewById(R.id.reading_plan_session_completed_plan_image)
        completionText = view.findViewById(R.id.reading_plan_session_complete_text)
        continueReadingButton = view.findViewById((R.id.reading_plan_session_complete_continue_text))
        goToPlanOverviewButton = view.findViewById((R.id.reading_plan_session_complete_plan_overview_text))
        goToPlansButton = view.findViewById((R.id.reading_plan_session_complete_reading_plans_text))
        startNewPlanButton = view.findViewById((R.id.reading_plan_session_complete_start_new_text))
        restartPlanButton = view.findViewById((R.id.reading_plan_session_complete_restart_text))
        recycler = view.findViewById(R.id.recycler)
        progressBar = view.findViewById(R.id.progress_bar)

        continueReadingButton.setOnClickListener(continueReadingOnClickListener)
        goToPlanOverviewButton.setOnClickListener(gotoPlanOverviewClickListener)
        goToPlansButton.setOnClickListener(gotoPlansOnClickListener)
        startNewPlanButton.setOnClickListener(startNewPlanOnClickListener)
        restartPlanButton.setOnClickListener(restartPlanOnClickListener)

        configureViews()

        // Loads only when the adapter is empty, so recreating the view while the fragment lives
        // reuses the items already loaded.
        if (adapter.itemCount == 0) {
            presenter.startLoad(sessionInfo)
        }
        return view
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Up navigation returns to the plan's document screen, reading the id and title straight
        // from the arguments and throwing if either is missing.
        showHomeAsUp(homeAsUp = true, navigateUp = {
            showScreen(
                ReadingPlanScreenType.READING_PLAN_DOCUMENT,
                arguments?.getString("ReadingPlanId")!!,
                arguments?.getString("ReadingPlanTitle")!!,
                updateWorksheetSettings = false)})
    }

    override fun onDestroy() {
        super.onDestroy()
        presenter.cancelJobs()
    }

    override fun load(mediaItems: List<MediaItemDto>, readingInfo: ReadingInfo) {

        adapter.addItems(mediaItems, readingInfo)
    }

    /**
     * The image file and the url travel together in one ACTION_SEND intent; if the fragment has no
     * context, no chooser is started.
     */
    override fun onImageReadyToShare(url: String?, file: File) {
        val shareIntent = Intent(Intent.ACTION_SEND)
        shareIntent.type = "image/jpeg"
        ShareUtility.shareFileInIntent(shareIntent, file)
        shareIntent.putExtra(Intent.EXTRA_TEXT, url)
        context?.startActivity(Intent.createChooser(shareIntent, getText(R.string.share_menu_title)))
    }

    override fun onVerseOfTheDayShareClick(mediaItem: MediaItemDto, reading: ReadingInfo) {
        // The progress bar stays visible until Glide delivers the bitmap and onResourceReady hides
        // it.
        showProgressBar(true)
        Glide.with(requireContext())
            .asBitmap()
            .centerInside()
            .load(mediaItem.original!!.uri)
            .into(object : CustomTarget<Bitmap>() {

                override fun onResourceReady(
                    resource: Bitmap,
                    transition: Transition<in Bitmap>?
                ) {
                    showProgressBar(false)
                    presenter.shareImage(resource, mediaItem, reading.resourceId, reading.reference)
                }

                override fun onLoadCleared(placeholder: Drawable?) {
                    // Do nothing
                }
            })
    }

    override fun showProgressBar(show: Boolean) {
        // GONE rather than INVISIBLE, so the hidden bar takes no layout space.
        progressBar.visibility = if (show) View.VISIBLE else View.GONE
    }

    // Go to the first unread session after this one, otherwise the first unread one before it
    private val continueReadingOnClickListener = View.OnClickListener {
        val readSessions = rpManager.getReadSessions(readingPlanId)
        // Zero serves as the "not found" value; the first loop starts at sessionIndex + 1, so it
        // can never find index 0 itself. Example: with five sessions, sessionIndex 2 and read
        // sessions {0,1,2,3}, the result is 4. With read sessions {0,2,3,4}, the first loop finds
        // nothing and the second returns 1. If every session is read, the result stays 0.
        var nextSessionIndex = 0
        for (i in sessionIndex + 1 until sessions.size) {
            if (!readSessions.contains(i)) {
                nextSessionIndex = i
                break
            }
        }

        // When sessionIndex is 0 there are no earlier sessions to scan.
        if (nextSessionIndex == 0 && sessionIndex > 0) {
            for (i in 0 until sessionIndex) {
                if (!readSessions.contains(i)) {
                    nextSessionIndex = i
                    break
                }
            }
        }

        (parentFragment as IMainControllerFragment).goToScreen(
            ReadingPlanScreenType.READING_PLAN_DOCUMENT_SESSION_READINGS,
            readingPlanId,
            readingPlanTitle,
            updateWorksheetSettings = false,
            disableNavigationAnimation = true,
        nextSessionIndex)
    }

    // Marks every session of the plan as unread
    private val restartPlanOnClickListener = View.OnClickListener {
        // A manual counter pairs each session with its position, so indices 0 through
        // sessions.size - 1 are each marked unread.
        var index = 0
        sessions.forEach { _ ->
            rpManager.markReadingPlan(
                readingPlanId,
                index,
                false
            )
            index++
        }

        // Opens the plan at session 0 with worksheet settings updated, after every mark above has
        // been made.
        showScreen(ReadingPlanScreenType.READING_PLAN_DOCUMENT,
            readingPlanId,
            readingPlanTitle,
            sessionIndex = 0,
            updateWorksheetSettings = true)
    }

    private val gotoPlanOverviewClickListener = View.OnClickListener {
        // Goes to the same screen as a restart, but leaves the read state untouched.
        showScreen(ReadingPlanScreenType.READING_PLAN_DOCUMENT,
            readingPlanId,
            readingPlanTitle,
            sessionIndex = 0,
            updateWorksheetSettings = true)
    }

    private val gotoPlansOnClickListener = View.OnClickListener {
        (activity as MainActivity).openLibrary(LibraryScreen.Tab.READING)
    }

    private val startNewPlanOnClickListener = View.OnClickListener {
        // Starting a new plan needs a connection; offline, only a short toast is shown.
        if (!ConnectivityUtility.isConnected()) {
            Toast.makeText(
                context,
                R.string.not_available_offline,
                Toast.LENGTH_SHORT)
                .show()
        } else {
            val newPlanFragment = NewReadingPlanFragment.newInstance(
                "SessionCompleteRequestCode","Session Complete")
            // The result listener is attached only when showOrWarn reports the dialog was shown.
            // Its request key must match the one passed to newInstance.
            if (newPlanFragment.showOrWarn(parentFragmentManager, TAG)) {
                newPlanFragment.setFragmentResultListener(
                    "SessionCompleteRequestCode",
                    SessionCompleteResultListener(this))
            }
        }
    }

    private fun calculateCellWidth(): Int {
        // If there is no activity, the metrics keep their defaults and the width returned is 0.
        val displayMetrics = DisplayMetrics()
        activity?.windowManager?.defaultDisplay?.apply {
            getMetrics(displayMetrics)
        }
        return displayMetrics.widthPixels
    }

    private fun configureViews() {
        // Only the plan-completed case changes anything here: it shows the plan image and the
        // new-plan and restart buttons, and hides continue and overview. Otherwise the
        // visibilities set in the layout stay as they are.
        if (rpManager.getReadingPlanSummary(readingPlanId).isPlanCompleted) {
            sessionCompleteImage.visibility = View.INVISIBLE
            planCompleteImage.visibility = View.VISIBLE
            completionText.text = getString(R.string.reading_plan_plan_complete)
            continueReadingButton.visibility = View.GONE
            goToPlanOverviewButton.visibility = View.GONE
            startNewPlanButton.visibility = View.VISIBLE
            restartPlanButton.visibility = View.VISIBLE
        }

        toolbar.title = getString(R.string.reading_plan)
        val layoutManager = LinearLayoutManager(context)
        recycler.layoutManager = layoutManager
        // Each call adds a decoration to the freshly inflated recycler, so decorations do not pile
        // up across view recreations.
        recycler.addItemDecoration(SessionCompleteItemDecoration())
        recycler.adapter = adapter
    }


    private fun initializeSessionInfo() {
        readingPlanId = arguments?.getString("ReadingPlanId")!!
        readingPlanTitle = arguments?.getString("ReadingPlanTitle")!!
        // Throws if an argument is missing, or NumberFormatException if the index is not a number.
        sessionIndex = arguments?.getString("SessionIndex")!!.toInt()

        rpManager = CommonLogosServices.getReadingPlanManager()
        sessions = rpManager.getSessions(readingPlanId)
        // Throws IndexOutOfBoundsException if the index is outside the plan's session list.
        sessionInfo = sessions[sessionIndex]
    }

}
