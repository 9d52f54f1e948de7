/*
 * Serves the hierarchical subject facet. A grouped count query over non-empty Subjects fields
 * feeds SubjectProcessor, which keeps only the subjects one level below the given parent. A chosen
 * subject becomes LIKE conditions over the tab-separated field. Terms starting with a CJK
 * ideograph use a plain substring match instead.
 */
package com.solvolio.commonlogos.library.resources.facet.model.sql

import com.solvolio.commonlogos.library.resources.facet.model.FacetContext
import com.solvolio.commonlogos.library.resources.facet.model.SqlStatement
import com.solvolio.commonlogos.library.resources.facet.model.sql.WherePrefix.AND
import com.solvolio.digitallibrary.ValueCount

class SubjectFacetSql : FacetSqlBase(), IHeirarchyFacetSql {

    private val subjectProcessing: SubjectProcessor = SubjectProcessor()

    fun getFacetCounts(facetContext: FacetContext, parent: String): List<ValueCount> {
        val customSql = "SELECT Subjects, count(*) FROM Records WHERE Subjects != '' " +
                getOtherFilterCriteria(facetContext, AND) + " GROUP BY 1"
        // Each row holds a whole tab-joined Subjects value with its count. SubjectProcessor splits
        // it, using its default "--" and tab separators.
        val multiValueCounts = runSqlToGetCounts(customSql)
        val filtered = subjectProcessing.getChildSubjectsFromMultiValueTree(multiValueCounts,
                parent)
        return filtered
    }

    fun getResourceFilterForTermId(termId: String): SqlStatement {
        val safeTermId = termId.replace("'", "''")
        // For the term God, a field "God--Grace." matches through God--%, while "Godliness."
        // matches none of the patterns.
        if (!safeTermId.isChinese()) {
            // Subjects are tab-separated. Match the term as a whole subject ending in '.',
            // or as a parent followed by '--', either at the start of the field or after a tab.
            val where = "(Subjects LIKE '$safeTermId." +
                    "' OR Subjects LIKE '$safeTermId." +
                    "' || char(9) || '%'" +
                    " OR Subjects LIKE '$safeTermId--%'" +
                    " OR Subjects LIKE '%' || char(9) || '$safeTermId." +
                    "' OR Subjects LIKE '%' || char(9) || '$safeTermId." +
                    "' || char(9) || '%'" +
                    " OR Subjects LIKE '%' || char(9) || '$safeTermId--%')"
            return SqlStatement(where = where)
        } else {
            val where = "(Subjects LIKE '%$safeTermId%')"
            return SqlStatement(where = where)
        }
    }

    /**
     * Only the first character is tested, against U+4E00 to U+9FA5, and an empty term counts as
     * not Chinese.
     */
    private fun String.isChinese(): Boolean {
        if (this.isEmpty()) return false
        val firstChar = this.toCharArray()[0]
        return firstChar.toInt() in '\u4E00'.toInt().rangeTo('\u9FA5'.toInt())
    }
}
