/*
 * Turns the arguments of a reading panel into a ParametersDictionary, choosing the conversion by
 * panel kind. Document kinds get a type name with a document id, guides and features go through
 * their app command's save(), and resources go through the inline-search helper. The string form
 * is just that dictionary's toString(). Private helpers share the document and guide-reference
 * cases, returning null, and sometimes logging, when the panel arguments are not of the expected
 * type. Kinds with no branch throw UnsupportedOperationException rather than returning null.
 */
package com.solvolio.workspace.model

import android.util.Log
import com.solvolio.commonlogos.app.Logos4AppCommandUtility
import com.solvolio.commonlogos.guides.ReferenceGuideKey
import com.solvolio.commonlogos.guides.WordGuideKey
import com.solvolio.commonlogos.prayers.view.PrayersFeatureArguments
import com.solvolio.commonlogos.reading.DocumentPanelArguments
import com.solvolio.commonlogos.reading.GuidePanelArguments
import com.solvolio.commonlogos.reading.ReadingPanelKind
import com.solvolio.commonlogos.readingplan.view.ReadingPlanFeatureArguments
import com.solvolio.commonlogos.reports.ReportsPanelArguments
import com.solvolio.commonlogos.resourcedisplay.ReadingFeatureArguments
import com.solvolio.commonlogos.resourcedisplay.ResourcePanelArguments
import com.solvolio.commonlogos.resourcedisplay.ResourcePanelUtility
import com.solvolio.digitallibrary.LogosResUri
import com.solvolio.digitallibrary.search.SearchSettings
import com.solvolio.navigation.BibleWordStudyAppCommand
import com.solvolio.navigation.ExegeticalGuideAppCommand
import com.solvolio.navigation.FactbookAppCommand
import com.solvolio.navigation.GuideAppCommand
import com.solvolio.navigation.NotesAppCommand
import com.solvolio.navigation.PassageGuideAppCommand
import com.solvolio.navigation.PrayersAppCommand
import com.solvolio.navigation.ReadingPlanAppCommand
import com.solvolio.navigation.SearchAppCommand
import com.solvolio.navigation.TextComparisonAppCommand
import com.solvolio.navigation.TopicGuideAppCommand
import com.solvolio.notes.model.NotesPanelArguments
import com.solvolio.utility.ParametersDictionary

class WorksheetSettingsMapper {

    companion object

    /**
     * Null whenever the dictionary mapping below gives null.
     */
    fun worksheetSettingsFromReadingFeatureArguments(request: ReadingFeatureArguments): String? {
        return parametersDictionaryFromReadingFeatureArguments(request)?.toString()
    }

    fun parametersDictionaryFromReadingFeatureArguments(request: ReadingFeatureArguments): ParametersDictionary? {
        // A null result means the panel arguments did not fit the chosen branch, or that the
        // resource URI was missing or could not be parsed.
        var s4AppCommand: ParametersDictionary? = null
        when (request.getPanelKind()) {
            ReadingPanelKind.READING_PLAN_DOCUMENT -> {
                s4AppCommand = parametersForDocument(request, "ReadingPlan")
            }
            ReadingPanelKind.CLIPPINGS_DOCUMENT -> {
                s4AppCommand = parametersForDocument(request, "Clippings")
            }
            ReadingPanelKind.PASSAGE_LIST_DOCUMENT -> {
                s4AppCommand = parametersForDocument(request, "PassageList")
            }
            ReadingPanelKind.PRAYERS -> {
                val panelArguments = request.getPanelArguments()
                // A document-backed prayers panel maps to PrayerList when it names a document and
                // to Prayers otherwise. PrayersFeatureArguments use PrayersAppCommand, and any
                // other argument type leaves the result null.
                if (panelArguments is DocumentPanelArguments) {
                    val documentId = panelArguments.getDocumentId()
                    s4AppCommand = if (documentId != null) {
                        parametersForDocument(request, "PrayerList")
                    } else {
                        parametersForDocument(request, "Prayers")
                    }
                } else if (panelArguments is PrayersFeatureArguments) {
                    s4AppCommand = PrayersAppCommand(panelArguments).save()
                }
            }
            // A null panel kind is treated as a resource. The URI must be present and parse as a
            // LogosResUri, or the whole mapping returns null; missing ResourcePanelArguments only
            // means there is no inline search query or range title.
            ReadingPanelKind.RESOURCE, null -> {
                val requestUri = request.getRequestUri() ?: return null
                val resUri = LogosResUri.tryCreate(requestUri) ?: return null
                val resourcePanelArguments = request.getPanelArguments() as? ResourcePanelArguments
                val inlineSearchQuery: String? = resourcePanelArguments?.inlineSearchQuery
                val inlineSearchReferenceRangeTitle: String? =
                        resourcePanelArguments?.inlineSearchReferenceRangeTitle

                s4AppCommand = Logos4AppCommandUtility.parametersDictionaryFromLogosResUriInlineSearch(
                    resUri, inlineSearchQuery, inlineSearchReferenceRangeTitle)
            }
            ReadingPanelKind.MEDIA_OVERVIEW -> {
                // as? binds before ?:, so arguments of any other type return null before a command
                // is built.
                val panelArguments = request.getPanelArguments() as? ResourcePanelArguments ?: return null
                // Only the requested resource id is passed; the two trailing arguments are left
                // null.
                s4AppCommand = ResourcePanelUtility.createLogos4AppCommand(panelArguments.requestedResourceId, null, null)
            }
            ReadingPanelKind.SERMON_DOCUMENT -> {
                s4AppCommand = parametersForDocument(request, "Sermon")
            }
            ReadingPanelKind.TOPIC_GUIDE -> {
                // The fresh TopicGuideAppCommand is filled from the guide key and returned as the
                // same instance, or null when the arguments are not guide arguments.
                val command = populateGuideAppCommand(request, TopicGuideAppCommand())
                s4AppCommand = command?.save()
            }
            ReadingPanelKind.WORD_STUDY_GUIDE -> {
                val panelArguments = request.getPanelArguments()
                if (panelArguments is GuidePanelArguments) {
                    val guideKey = panelArguments.guideKey
                    // Unlike the other guide kinds, a mismatch here leaves the result null without
                    // logging.
                    if (guideKey is WordGuideKey) {
                        s4AppCommand = BibleWordStudyAppCommand()
                                .apply {
                                    this.word = guideKey.word
                                    this.lemma = guideKey.lemma
                                    this.wordNumber = guideKey.wordNumber
                                }
                                .save()
                    }
                }
            }
            ReadingPanelKind.PASSAGE_GUIDE -> {
                // These three guides share guideReferenceFrom and differ only in which command
                // wraps the serialized reference.
                s4AppCommand = guideReferenceFrom(request)?.let { PassageGuideAppCommand(it).save() }
            }
            ReadingPanelKind.TEXT_COMPARISON_GUIDE -> {
                s4AppCommand = guideReferenceFrom(request)?.let { TextComparisonAppCommand(it).save() }
            }
            ReadingPanelKind.EXEGETICAL_GUIDE -> {
                s4AppCommand = guideReferenceFrom(request)?.let { ExegeticalGuideAppCommand(it).save() }
            }
            ReadingPanelKind.FACTBOOK -> {
                val panelArguments = request.getPanelArguments() as? ReportsPanelArguments ?: return null
                s4AppCommand = FactbookAppCommand.fromFeatureArguments(panelArguments).save()
            }
            ReadingPanelKind.NOTES_TNG -> {
                val panelArguments = request.getPanelArguments() as? NotesPanelArguments ?: return null
                s4AppCommand = NotesAppCommand(panelArguments).save()
            }
            ReadingPanelKind.SEARCH -> {
                val panelArguments = request.getPanelArguments() as? SearchSettings ?: return null
                s4AppCommand = SearchAppCommand(panelArguments).save()
            }
            else -> {
                // Every panel kind not listed above fails here with an exception instead of
                // yielding null.
                throw UnsupportedOperationException("Not implemented yet $request")
            }
        }

        return s4AppCommand
    }

    /**
     * With DocumentPanelArguments, builds a dictionary keyed by logos4Type with an Id entry.
     * ReadingPlanFeatureArguments ignore logos4Type and save a ReadingPlanAppCommand, whatever
     * kind was requested. Any other argument type yields null.
     */
    private fun parametersForDocument(request: ReadingFeatureArguments, logos4Type: String): ParametersDictionary? {
        var command: ParametersDictionary? = null
        val panelArguments = request.getPanelArguments()
        if (panelArguments is DocumentPanelArguments) {
            command = ParametersDictionary("", logos4Type, "Id", panelArguments.getDocumentId())
        } else if (panelArguments is ReadingPlanFeatureArguments) {
            command = ReadingPlanAppCommand(panelArguments).save()
        }
        return command
    }

    /**
     * Loads the guide key's saved parameters into the given command and returns that same
     * instance, so the caller's command object is mutated. Non-guide arguments are logged and
     * yield null.
     */
    private fun populateGuideAppCommand(request: ReadingFeatureArguments, guideAppCommand: GuideAppCommand): GuideAppCommand? {
        var command: GuideAppCommand? = null
        val panelArguments = request.getPanelArguments()
        if (panelArguments is GuidePanelArguments) {
            val parameters = panelArguments.getGuideKey().save()
            guideAppCommand.load(parameters)
            command = guideAppCommand
        } else {
            Log.i("WorksheetSettingsMapper", "Unhandled feature: " + request.getPanelKind())
        }
        return command
    }

    /**
     * Returns the saved string of a ReferenceGuideKey's reference. Gives null, logged with the
     * panel kind, when the arguments are not guide arguments or the key is not reference-based.
     */
    private fun guideReferenceFrom(request: ReadingFeatureArguments): String? {
        var parameters: String? = null
        val panelArguments = request.getPanelArguments()
        if (panelArguments is GuidePanelArguments) {
            val guideKey = panelArguments.getGuideKey()
            if (guideKey is ReferenceGuideKey) {
                parameters = guideKey.reference.saveToString()
            }
        }
        if (parameters == null) {
            Log.i("WorksheetSettingsMapper", "Reference not found: " + request.getPanelKind())
        }
        return parameters
    }
}
