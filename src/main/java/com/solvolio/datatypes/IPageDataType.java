/*
 * Page data type that builds a page range from a start page and an end page.
 */
package com.solvolio.datatypes;

public interface IPageDataType extends IDataType
{
    public IPageReferenceRange tryCreateReferenceRange(IPageReference startPage, IPageReference endPage);
}
