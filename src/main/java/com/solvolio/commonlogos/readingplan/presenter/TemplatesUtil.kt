/*
 * Builds reading plan templates in three ways: the full list from the template service plus a
 * built-in all-Bible entry, a single template looked up by id, and a default template derived from
 * a catalog resource. Each call opens its own service instance, and use closes it.
 */
package com.solvolio.commonlogos.readingplan.presenter

import com.solvolio.commonlogos.CommonLogosServices
import com.solvolio.commonlogos.R
import com.solvolio.commonlogos.homepage.domain.getString
import com.solvolio.digitallibrary.IResourceInfoUtility
import com.solvolio.digitallibrary.ResourceField
import com.solvolio.digitallibrary.ResourceFieldSet
import com.solvolio.documents.contracts.readingplan.ReadingPlanTemplate
import com.solvolio.documents.contracts.readingplan.ReadingPlanTemplateService
import com.solvolio.utility.AlphanumComparator

class TemplatesUtil {

    //Load all templates
    fun loadAvailableTemplates(): MutableList<ReadingPlanTemplate> {
        val plans =
            ReadingPlanTemplateService().use { templateService ->
                templateService.templates
            }
        // The built-in all-Bible template is added before sorting, so it lands in title order
        // among the service templates.
        plans.add(ALL_BIBLE_TEMPLATE)
        plans.sortWith { template1, template2 ->
            AlphanumComparator.INSTANCE.compare(template1.title, template2.title)
        }
        return plans
    }

    fun getTemplate(templateId: String): ReadingPlanTemplate? =
        ReadingPlanTemplateService().use { templateService ->
            templateService.getTemplate(templateId)
        }

    /**
     * Returns null when the catalog has no info for the id. A Bible-like resource gets the shared
     * all-Bible template, and any other resource gets a new template named after the resource with
     * a null templateId.
     */
    fun getDefaultTemplate(resourceId: String): ReadingPlanTemplate? {
        val libraryCatalog = CommonLogosServices.getLibraryCatalog()
        val resourceInfos = libraryCatalog.getResourceInfo(resourceId, RESOURCE_FIELDS)
        resourceInfos?.let {
            return if (IResourceInfoUtility.isBibleLike(it))
                ALL_BIBLE_TEMPLATE
            else
            //return resource name as plan
                ReadingPlanTemplate().apply {
                    title = it.title
                    description = it.title
                    templateId = null
                }
        }
        return null
    }

    companion object {
        /**
         * Created once when the companion is initialized, so its title text is resolved then and
         * the same instance goes to every caller.
         */
        val ALL_BIBLE_TEMPLATE = ReadingPlanTemplate().apply {
            title = R.string.reading_plan_template_all_bible_title.getString()
            description = R.string.reading_plan_template_all_bible_title.getString()
            templateId = null
        }
        private var RESOURCE_FIELDS =
            ResourceFieldSet(
                ResourceField.RESOURCE_ID,
                ResourceField.TYPE,
                ResourceField.TITLE
            )
    }
}
