/*
 * Template picker contract that shows a list of reading plan templates.
 */
package com.solvolio.commonlogos.readingplan.viewinterface

import com.solvolio.documents.contracts.readingplan.ReadingPlanTemplate

interface ITemplatePlansView:ICommonView {

    fun showTemplatePlans(templatePlans:List<ReadingPlanTemplate>)
}
