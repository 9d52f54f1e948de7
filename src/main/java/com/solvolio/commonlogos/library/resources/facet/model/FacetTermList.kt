/*
 * A mutable list of facet terms in which addOrReplace keeps one term per category type.
 */
package com.solvolio.commonlogos.library.resources.facet.model

class FacetTermList : ArrayList<FacetTerm> {

    constructor() : super()

    constructor(filters: MutableList<FacetTerm>) : super(filters)

     /**
      * Overwrites the first term of the same category type at its position, otherwise appends.
      */
     fun addOrReplace(newTerm: FacetTerm) {
         val index =  this.indexOfFirst { facetTerm -> facetTerm.categoryType == newTerm.categoryType}
         if (index == -1) {
             this.add(newTerm)
         }
         else {
             this.removeAt(index)
             this.add(index, newTerm)
         }
     }

}
