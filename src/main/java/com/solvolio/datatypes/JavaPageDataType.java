/*
 * Implements the "page" data type, whose references are "page.<number>", with the page number kept
 * as raw text. It creates page references and ranges and supplies locale format info. It reports
 * itself as parseable and generic, and as neither hidden nor versified.
 */
package com.solvolio.datatypes;

import java.util.Locale;

public class JavaPageDataType extends JavaDataType implements IPageDataType {

	public JavaPageDataType() {
		super("page");
	}

	@Override
	public IPageReferenceRange tryCreateReferenceRange(IPageReference start,
			IPageReference end) {
		try {
			// IllegalArgumentException from range creation becomes null. Endpoints that are not
			// JavaPageReference still throw ClassCastException.
			return JavaPageReferenceRange.create((JavaPageReference) start, (JavaPageReference) end);
		} catch (IllegalArgumentException e) {
			return null;
		}
	}

	@Override
	protected JavaDataTypeReference loadReferenceCore(String dataTypeReferenceString) {
		if (dataTypeReferenceString == null) {
			throw new IllegalArgumentException("reference must not be null");
		}

		// Everything after the first dot becomes the page number verbatim, so "page.iv.2" gives
		// "iv.2" and "page." gives an empty number. The type name must match exactly, including
		// case.
		int firstIndex = dataTypeReferenceString.indexOf(".");
		if (firstIndex == -1) {
			throw new IllegalArgumentException("invalid reference");
		}

		String dataTypeName = dataTypeReferenceString.substring(0, firstIndex);
		if (!dataTypeName.equals(getName())) {
			throw new IllegalArgumentException("Incorrect DataType name");
		}
		String pageNumber = dataTypeReferenceString.substring(firstIndex+1);

		// Return a reference.
		return new JavaPageReference(this, pageNumber);
	}

	@Override
	protected JavaDataTypeReference createRangeCore(JavaDataTypeReference start,
			JavaDataTypeReference end) {
		// Both endpoints must be page references, or the casts throw ClassCastException.
		return JavaPageReferenceRange.create((JavaPageReference)start, (JavaPageReference)end);
	}

	@Override
	protected JavaDataTypeFormatInfo createFormatInfoCore(Locale locale) {
		return new JavaPageDataTypeFormatInfo(this, locale);
	}

	@Override
	public boolean canParse() {
		return true;
	}

	@Override
	public boolean isGeneric() {
		return true;
	}

	@Override
	public boolean isHidden() {
		return false;
	}

	@Override
	public boolean isVersified() {
		return false;
	}
}
