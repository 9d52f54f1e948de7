/*
 * Loads reference-scanner OCR results stored as JSON in a worksheet section's settings and shows
 * each result as a one-item passage group, next to a preview of the captured photo. `load` parses
 * on a background coroutine, fills `passageGroups`, `resultsMap` and `references`, then posts the
 * adapter, count and image to the view on the main thread. Passage clicks map back to their
 * `OcrResults` through `resultsMap` and open a resource worksheet at that reference. Save, sort
 * and rescan all rely on `load` having finished, and rescan deletes the photo and removes the
 * section before returning to the scanner.
 */
package com.solvolio.referencescanner.presenter

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Matrix
import android.media.ExifInterface
import android.util.Log

import com.lansavio.passagelistsapi.models.PassageListItemDto
import com.lansavio.passagelistsapi.models.SortOrder
import com.solvolio.architecture.CoroutineScopeBase
import com.solvolio.commonlogos.LogosServices.getDataTypeManager
import com.solvolio.commonlogos.LogosServices.getKeyLinkManager
import com.solvolio.commonlogos.passagelists.model.PassageData
import com.solvolio.commonlogos.passagelists.model.PassageGroup
import com.solvolio.commonlogos.passagelists.model.PassageListDao
import com.solvolio.commonlogos.passagelists.presenter.PassageListPresenter
import com.solvolio.commonlogos.passagelists.view.PassageListAdapter
import com.solvolio.commonlogos.passagelists.view.SaveAsPassageListView
import com.solvolio.commonlogos.passagelists.viewinterface.IPassageListItemClickListener
import com.solvolio.datatypes.IDataTypeManager
import com.solvolio.navigation.ScreenNavigator
import com.solvolio.referencescanner.model.OcrResults
import com.solvolio.referencescanner.viewinterface.IReferenceScannerResultView
import com.solvolio.richtext.RichTextToSpannableString
import com.solvolio.utility.ParametersDictionary
import com.solvolio.utility.android.ApplicationUtility.getApplicationContext
import com.solvolio.workspace.ReferenceScannerScreen
import com.solvolio.workspace.model.WorksheetSection
import com.solvolio.workspace.model.WorkspaceManager

import java.io.File
import java.io.FileNotFoundException

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

import org.json.JSONObject

/**
 * Implements the list click listener so the adapter can ask `isCompact` and report
 * `onPassageClicked` back here.
 */
class ReferenceScannerResultPresenter(val view: IReferenceScannerResultView, val saveAsPassageListView: SaveAsPassageListView): CoroutineScopeBase(), IPassageListItemClickListener
{
	companion object
	{
		private const val IMAGE_ROTATE_180_DEGREES = 180f
		private const val IMAGE_ROTATE_90_DEGREES = 90f
		private const val IMAGE_ROTATE_270_DEGREES = 270f
		private const val IMAGE_ROTATE_0_DEGREES = 0f
	}

	var imagePath: String? = null
	// Assigned only inside `load`'s background coroutine, so reading it earlier throws.
	lateinit var passageGroups: List<PassageGroup>
	// Stays null until `load` completes, and `onSaveClicked` opens no dialog while it is null.
	var references: List<PassageListItemDto>? = null
	private var rescanPressed = false
	var section: WorksheetSection? = null
	private var mode = PassageListPresenter.PassageListMode.MEDIUM
	private val passageListDao = PassageListDao()
	// Keyed by the single `PassageData` of each group built in `load`, letting a clicked row find
	// its OCR result.
	private val resultsMap = mutableMapOf<PassageData, OcrResults>()
	private var sort = SortOrder.NONE

	fun load(sectionId: String)
	{
		// The progress bar is shown on the main thread while parsing runs separately.
		launch(Dispatchers.Main) { view.progressBarVisible(true) }
		val ocrResultsList = arrayListOf<OcrResults>()

		launch(defaultErrorHandler) {
			// An unknown section id throws here, so the main-thread block below never runs.
			section = WorkspaceManager.getWorksheetSectionForId(sectionId)!!
			val jsonResults = ParametersDictionary(section!!.settings).get("ReferenceScannerJsonResults")

			// A missing key only logs, and the flow continues with an empty list, giving an empty
			// adapter and a count of 0.
			if (jsonResults == null)
			{
				Log.e("ReferenceScannerResult", "No results. Section id: $sectionId")
			}
			else
			{
				val json = JSONObject(jsonResults)
				val references = json.getJSONArray("references")
				for (i in 0 until references.length())
				{
					val reference = references.getJSONObject(i)
					val ocrResults = OcrResults.createOcrResults(reference)
					// Entries that `createOcrResults` rejects are dropped, so the count covers
					// parsed results only.
					if (ocrResults != null) ocrResultsList.add(ocrResults)
				}
			}

			val dataTypeManager = getDataTypeManager(getApplicationContext())
			passageGroups = ocrResultsList.map {
				val group = createPassageGroup(it, dataTypeManager)
				// Groups always hold exactly one item, so index 0 is every passage shown.
				resultsMap[group.items[0]] = it
				group
			}

			references = passageGroups.flatMap { it.items.map { item -> PassageListItemDto(item.dataType.saveToString()) } }

			launch(Dispatchers.Main) {
				view.setAdapter(PassageListAdapter(this@ReferenceScannerResultPresenter, view.getContext(), passageGroups))
				view.setPassagesCount(ocrResultsList.size)

				imagePath = ParametersDictionary(section!!.settings).get("CaptureFileLocation")
				// An empty path makes `setImagePreview` skip the preview.
				setImagePreview(imagePath ?: "")

				view.progressBarVisible(false)
			}
		}
	}

	fun getSelectedSort() = sort.ordinal

	fun onModeClicked()
	{
		// `mode` alternates between the two list densities on each click.
		mode = when (mode)
		{
			PassageListPresenter.PassageListMode.MEDIUM -> PassageListPresenter.PassageListMode.COMPACT
			PassageListPresenter.PassageListMode.COMPACT -> PassageListPresenter.PassageListMode.MEDIUM
		}
		view.setListMode(mode)
	}

	fun onRescanClicked(screenNavigator: ScreenNavigator)
	{
		rescanPressed = true
		// The image is deleted and the section removed before navigating, and `excludeFromHistory`
		// keeps back navigation from returning to this result.
		deleteFiles()
		updateWorkspace()
		val builder = screenNavigator.buildNavigation(ReferenceScannerScreen())
		builder.excludeFromHistory().go()
	}

	fun onSaveClicked()
	{
		view.progressBarVisible(true)

		launch(defaultErrorHandler) {
			val lists = passageListDao.getPassageLists()

			launch(Dispatchers.Main) {
				val maybeLists = lists.passageLists
				// With no existing passage lists the user can only create one; otherwise a sheet
				// offers the existing lists.
				if (maybeLists == null || maybeLists.isEmpty())
				{
					references?.let { saveAsPassageListView.showNewPassageListDialog(it) }
				}
				else
				{
					references?.let { saveAsPassageListView.showBottomSheetDialog(it) }
				}

				view.progressBarVisible(false)
			}
		}
	}

	fun onSortClicked(sort: SortOrder, groups: List<PassageGroup>)
	{
		this.sort = sort

		if (sort == SortOrder.REFERENCE)
		{
			// Only each group's first item is sorted, which loses nothing because groups built by
			// `load` hold one item.
			val sorted = groups.map { it.items[0] }.toMutableList()
			sorted.sortWith { lhs, rhs -> lhs.dataType.compareToUnconvertedDataTypeReference(rhs.dataType, true) }
			val sortedPassageGroups = sorted.map { PassageGroup("", listOf(it)) }
			launch(Dispatchers.Main) { view.setAdapter(PassageListAdapter(this@ReferenceScannerResultPresenter, view.getContext(), sortedPassageGroups)) }
		}
		else if (sort == SortOrder.NONE)
		{
			// `NONE` restores the stored order by reloading from the section; any other sort value
			// is only recorded.
			section?.let { load(it.id) }
		}
	}

	fun updateReferencePositionInSettings(settings: String)
	{
		with(WorkspaceManager) {
			// Nothing is updated when no matching section exists; otherwise its settings are
			// rewritten in `ParametersDictionary` form.
			findSimilarResourceWorksheetSection(settings)?.let {
				it.settings = ParametersDictionary(settings).toString()
				worksheetSectionUpdated(it)
			}
		}
	}

	override fun isCompact() = mode == PassageListPresenter.PassageListMode.COMPACT

	override fun onPassageClicked(passageData: PassageData)
	{
		view.progressBarVisible(true)

		launch(defaultErrorHandler) {
			// Passages missing from `resultsMap` skip the whole block.
			resultsMap[passageData]?.run {
				val params = ParametersDictionary()
				params[""] = "Resource"
				// Uses the resource the scan matched, falling back to the user's preferred Bible.
				params["Id"] = referenceScannerContents?.resourceId ?: getPreferredBibleId()
				params["Reference"] = referenceScannerReference.raw
				val section = WorkspaceManager.getWorksheetIndex(params.toString())

				launch(Dispatchers.Main) {
					view.progressBarVisible(false)
					view.goToScreen(section, params.toString())
				}
			}
		}
	}

	private fun createPassageGroup(ocrResults: OcrResults, dtm: IDataTypeManager): PassageGroup
	{
		// The raw OCR reference is parsed into a data type, while the display string becomes the
		// row label.
		val dataType = dtm.tryLoadReference(ocrResults.referenceScannerReference.raw)
		// `content` is null without scan contents or rich text; otherwise the rich text is
		// flattened to a plain string.
		val content = ocrResults.referenceScannerContents
					?.richTextXml
					  ?.let { RichTextToSpannableString.spannableStringFromRichText(it) }
					   ?.toString()
		val reference = ocrResults.referenceScannerReference.display
		val passage = PassageData(dataType, reference, content)
		return PassageGroup("", listOf(passage))
	}

	private fun getPreferredBibleId() = getKeyLinkManager(getApplicationContext()).preferredBibleResourceId

	internal fun setImagePreview(path: String)
	{
		if (path.isNotEmpty())
		{
			try
			{
				val bitmap = BitmapFactory.decodeFile(path)
				// Undo the camera's EXIF rotation so the preview shows upright
				val orientation = ExifInterface(path).getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_UNDEFINED)
				val rotatedBitmap = when (orientation) {
					ExifInterface.ORIENTATION_ROTATE_90 -> rotateImage(bitmap, IMAGE_ROTATE_90_DEGREES)
					ExifInterface.ORIENTATION_ROTATE_180 -> rotateImage(bitmap, IMAGE_ROTATE_180_DEGREES)
					ExifInterface.ORIENTATION_ROTATE_270 -> rotateImage(bitmap, IMAGE_ROTATE_270_DEGREES)
					else -> rotateImage(bitmap, IMAGE_ROTATE_0_DEGREES)
				}
				view.setImage(rotatedBitmap)
			}
			catch (e: FileNotFoundException)
			{
				Log.e("ReferenceScannerResult", "File not found for reference scanner image for worksheet. $e")
			}
		}
	}

	private fun rotateImage(bitmap: Bitmap, degrees: Float): Bitmap
	{
		// The scale fits the final height to the view. For example, a 3000x4000 photo with view
		// height 600 at 0° gives 600/4000 = 0.15, a 600-pixel-high result. At 90° the width
		// becomes the height, so 4000x3000 gives 600/3000 = 0.2, and the rotated height is 3000 ×
		// 0.2 = 600.
		var scale = view.imageHeight.toFloat() / bitmap.height.toFloat()
		if (degrees == IMAGE_ROTATE_90_DEGREES || degrees == IMAGE_ROTATE_270_DEGREES)
		{
			scale = view.imageHeight.toFloat() / bitmap.width.toFloat()
		}

		val matrix = Matrix()
		// Scaling is applied before rotating, as the post operations run in call order.
		matrix.postScale(scale, scale)
		matrix.postRotate(degrees)

		return Bitmap.createBitmap(bitmap, 0, 0, bitmap.width, bitmap.height, matrix, true)
	}

	private fun deleteFiles()
	{
		// Deletion runs in a coroutine, and an already-missing file is skipped.
		launch(defaultErrorHandler) {
			imagePath?.let {
				val image = File(it)
				if (image.exists()) image.delete()
			}
		}
	}

	private fun updateWorkspace()
	{
		section?.let {
			with(WorkspaceManager) {
				// The index is read before removal so the previous worksheet can be selected,
				// clamped at 0; index 3 selects 2 and index 0 stays 0.
				val index = getReferenceScannerWorksheetIndex(it.settings)
				removeWorksheetSection(it)
				setSelectedWorksheet((index - 1).coerceAtLeast(0))
			}
		}
	}
}
