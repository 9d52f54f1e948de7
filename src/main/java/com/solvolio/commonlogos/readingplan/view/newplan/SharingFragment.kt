/*
 * Shows a dialog where the user picks whether a reading plan is read alone ("by myself") or with
 * one of the account's groups, and returns that choice to the caller. The caller passes the
 * current SharingGroup and a request code through newInstance, then reads the answer with
 * getSharingGroup from the bundle it gets from the fragment result. The view is built in
 * onViewCreated, which then asks SharingPresenter for groups, and the presenter reports back
 * through the ISharingView methods. The selection is read from GroupsViewAdapter only when the
 * toolbar's up button is pressed, and it is sent under the request code before the dialog closes.
 */
package com.solvolio.commonlogos.readingplan.view.newplan

import android.os.Bundle
import android.text.SpannableString
import android.text.SpannableStringBuilder
import android.text.Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
import android.text.style.ForegroundColorSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast
import androidx.core.content.ContextCompat
import androidx.core.os.bundleOf
import androidx.fragment.app.setFragmentResult
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import com.solvolio.commonlogos.R
import com.solvolio.commonlogos.app.ReaderSuiteMainActivity
import com.solvolio.commonlogos.databinding.ReadingPlanNewReadingPlanSharingBinding
import com.solvolio.commonlogos.readingplan.model.SharingGroup
import com.solvolio.commonlogos.readingplan.presenter.SharingPresenter
import com.solvolio.commonlogos.readingplan.view.DialogBaseFragment
import com.solvolio.commonlogos.readingplan.viewinterface.ISharingView
import com.solvolio.documents.contracts.accounts.Group

class SharingFragment : DialogBaseFragment(), ISharingView {

    private var _binding: ReadingPlanNewReadingPlanSharingBinding? = null

    /**
     * Throws if it is used before onCreateView or after onDestroyView, so every view callback
     * depends on the view still existing.
     */
    private val binding get() = _binding!!

    private lateinit var presenter: SharingPresenter
    /**
     * Holds the group the dialog opened with until up navigation replaces it with the adapter's
     * selection.
     */
    private lateinit var group: SharingGroup
    private lateinit var adapter: GroupsViewAdapter

    companion object {
        /**
         * A null sharingGroup means no current group, and requestCode is the key the result is
         * later sent under.
         */
        @JvmStatic
        fun newInstance(sharingGroup: SharingGroup? = null, requestCode: String) =
            SharingFragment().apply {
                arguments = Bundle().apply {
                    putParcelable(SHARING, sharingGroup)
                    putString(REQUEST_CODE, requestCode)
                }
            }

        /**
         * The result can hold a SharingGroup whose groupId and name are both null, which is how
         * "by myself" is returned.
         */
        fun getSharingGroup(bundle: Bundle): SharingGroup? {
            return bundle.getParcelable(RESULT)
        }

        private const val RESULT = "Result"
        private const val SHARING = "Sharing"
        private const val REQUEST_CODE = "RequestCode"
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        _binding = ReadingPlanNewReadingPlanSharingBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initializeToolbar()
        // If the argument is missing, a default SharingGroup() is used.
        group = requireArguments().getParcelable(SHARING) ?: SharingGroup()
        val byMyselfPrefix = resources.getString(R.string.reading_plan_settings_prefix)
        val byMyself = SpannableStringBuilder(byMyselfPrefix)
        byMyself.append(' ')
        byMyself.append(resources.getString(R.string.reading_plan_by_myself))
        binding.readByMyself.text = byMyself
        binding.readByMyself.setOnClickListener {
            binding.readByMyselfTick.visibility = View.VISIBLE
            adapter.readByMyself()
        }
        // The adapter takes a non-null Int, so a group without an id is passed as -1, e.g.
        // GroupsViewAdapter(this, -1).
        val groupId = group.groupId ?: -1
        adapter = GroupsViewAdapter(this, groupId)
        with(binding.groupsRecyclerView) {
            layoutManager = LinearLayoutManager(this@SharingFragment.context)
            addItemDecoration(DividerItemDecoration(context, (layoutManager as LinearLayoutManager).orientation))
            adapter = this@SharingFragment.adapter
            // The tick starts out visible only when the dialog opened without a group id.
            binding.readByMyselfTick.visibility = if (group.groupId == null) View.VISIBLE else View.GONE
        }
        val appName = getString(R.string.reading_plan_groups_lansavio_app_name)
        val appDescription = getString(R.string.reading_plan_groups_lansavio_app)
        // appName is inserted into the description's format string, and indexOf then finds where
        // it landed so only that part gets the colour.
        val fullText = String.format(appDescription, appName)
        val spannable = SpannableString(fullText)
        val start = spannable.indexOf(appName)
        val end = start + appName.length
        spannable.setSpan(ForegroundColorSpan(ContextCompat.getColor(requireContext(), R.color.blue_medium_dark)),
            start, end, SPAN_EXCLUSIVE_EXCLUSIVE)
        binding.openLansavioApp.text = spannable
        binding.openLansavioApp.setOnClickListener {
            (activity as ReaderSuiteMainActivity).openLansavioMobileApp()
        }
        // The presenter is created after the adapter, because the groups it loads go into the
        // adapter through addGroups.
        presenter = SharingPresenter(this)
        presenter.getGroups()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // The presenter is made per view, so a load still running must not reach the gone binding.
        presenter.cancelJobs()
        _binding = null
    }

    override fun progressBarVisible(visible: Boolean) {
        // The presenter may call this off the main thread, so the change is posted to the UI
        // thread, and it is skipped when the fragment has no activity.
        activity?.runOnUiThread {
            binding.loadingProgress.loadingProgress.visibility = if (visible) View.VISIBLE else View.GONE
        }
    }

    override fun addGroups(groups: List<Group>) {
        adapter.setItems(groups)
        // An empty list shows the "no groups" description in place of the empty recycler.
        binding.noGroupsDescription.visibility = if (groups.isEmpty()) View.VISIBLE else View.GONE
    }

    override fun readWithGroup() {
        binding.readByMyselfTick.visibility = View.GONE
    }

    override fun unableToLoadGroups() {
        Toast.makeText(
            activity,
            R.string.unable_to_load_groups,
            Toast.LENGTH_SHORT
        ).show()
    }

    private fun initializeToolbar() {
        showHomeAsUp(true, false)
        {
            // Runs on toolbar up navigation. A result is sent when a group with an id is selected,
            // or when "by myself" replaces the group the dialog opened with.
            val group = adapter.selectedGroup()
            // This is read before the field is overwritten on the next line.
            val openedWithGroup = this.group.groupId != null
            this.group = SharingGroup(group?.groupId, group?.name)
            val groupId = group?.groupId
            // Example: the dialog opens with group 5 and the user taps "by myself", so groupId is
            // null but openedWithGroup is true, and SharingGroup(null, null) is sent. If it opened
            // with no group and none was chosen, nothing is sent.
            if (groupId != null || openedWithGroup) {
                val requestCode = requireArguments().getString(REQUEST_CODE)
                // Without a request code no result is sent, but the dialog still closes.
                if (requestCode != null) {
                    val bundle = bundleOf(RESULT to this.group)
                    setFragmentResult(requestCode, bundle)
                }
            }
            dialog?.dismiss()
        }
        toolbarManager.setTitle(R.string.reading_plan_sharing_title)
    }
}
