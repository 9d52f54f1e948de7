package com.solvolio.datatypes;

import android.util.Log;

import java.util.Locale;
import java.util.regex.Pattern;

/**
 * A DataType for Bible.
 */
public class JavaBibleDataType extends JavaDataType implements IBibleDataType {
	public JavaBibleDataType() {
		this("bible");
	}

	public JavaBibleDataType(String name) {
		super(name);
	}

	/**
	 * Book-only reference; chapter and verse stay null so the reference covers the whole book.
	 */
	public IBibleReference tryCreateReference(IBibleDataType sourceDataType, int book) {
		return tryCreateReference(sourceDataType, book, (String)null, (String)null);
	}

	public IBibleReference tryCreateReference(IBibleDataType sourceDataType, int book, Integer chapter) {
		return tryCreateReference(sourceDataType, book, chapter, null);
	}

	public IBibleReference tryCreateReference(IBibleDataType sourceDataType, int book, String chapter) {
		return tryCreateReference(sourceDataType, book, chapter, null);
	}

	/**
	 * Integer parts are turned into their decimal strings, and null stays null, so every overload
	 * ends in the String form.
	 */
	public IBibleReference tryCreateReference(IBibleDataType sourceDataType, int book, Integer chapter, Integer verse) {
		return tryCreateReference(sourceDataType, book,
				(chapter == null) ? null : String.valueOf((int)chapter),
				(verse == null) ? null : String.valueOf((int)verse));
	}

	/**
	 * Failures that JavaBibleReference.create signals with IllegalArgumentException come back as
	 * null. The cast makes a source type other than JavaBibleDataType throw ClassCastException
	 * rather than return null.
	 */
	public JavaBibleReference tryCreateReference(IBibleDataType sourceDataType, int book, String chapter, String verse) {
        try {
            return JavaBibleReference.create((JavaBibleDataType)sourceDataType, book, chapter, verse);
        } catch (IllegalArgumentException ex) {
            return null;
        }
	}

	public boolean canParse() {
		return true;
	}

	/**
	 * Tries to create a new reference composed of the specified {@link IBibleReference}s.
	 * The endReference is first converted to the dataType of the startReference before attempting to create the range.
	 *
	 * @param startReference The start reference of the range.
	 * @param endReference The end reference of the range.
	 * @return A new BibleReferenceRange created from the specified references, or null if an invalid range is created.
	 */
	public IBibleReferenceRange tryCreateReferenceRangeWithConversion(IBibleReference startReference, IBibleReference endReference) {
		// The end reference is converted before the range is built, so that both ends share the
		// start's data type.
		return tryCreateReferenceRange(startReference, endReference.convertToBibleDataType((JavaBibleDataType) startReference.getDataType()));
	}

	/**
	 * Tries to create a new reference composed of the specified {@link IBibleReference}s.
	 * @param startReference The start reference of the range.
	 * @param endReference The end reference of the range.
	 * @return A new BibleReferenceRange created from the specified references, or null if an invalid range is created.
	 */
	public IBibleReferenceRange tryCreateReferenceRange(IBibleReference startReference, IBibleReference endReference) {
        try {
            // Only IllegalArgumentException from the range factory becomes null. A reference that
            // is not a JavaBibleReference fails the cast and throws.
            return JavaBibleReferenceRange.create((JavaBibleReference) startReference, (JavaBibleReference) endReference);
        } catch (IllegalArgumentException ex) {
            return null;
        }
	}

	@Override
	public boolean isVersified() {
		return true;
	}

	/**
	 * Returns an {@link IBibleReference} to be used for text identification.  This implementation
	 * returns the given reference unchanged; it does not perform a conversion.
	 *
	 * @param reference The reference to be used for text identification.
	 * @return The given {@link IBibleReference}.
	 */
	public IBibleReference tryCreateReferenceForText(IBibleReference reference) {
		return reference;
	}

	/**
	 * @return Array of INamedBibleReferenceRangeData's describing the reference ranges accepted by this dataType.
	 */
	public INamedBibleReferenceRangeData[] referenceRanges() {
		return new INamedBibleReferenceRangeData[0];
	}

	@Override
	public boolean isGeneric() {
		return false;
	}

	@Override
	public boolean isHidden() {
		return false;
	}

	@Override
	public String toString() {
		return String.format("BibleDataType[name=%s]", getName());
	}

	@Override
	protected JavaDataTypeFormatInfo createFormatInfoCore(Locale locale) {
		// The locale class is found by suffixing the upper-cased language code. For example, "de"
		// looks up JavaBibleDataTypeLocaleInfo + "DE".
		String formatInfoClassName = JavaBibleDataTypeLocaleInfo.class.getName() +
				locale.getLanguage().toUpperCase(Locale.US);

		Class<? extends JavaBibleDataTypeLocaleInfo> clazz;
		try {
			clazz = (Class<? extends JavaBibleDataTypeLocaleInfo>)Class.forName(formatInfoClassName);
		} catch (ClassNotFoundException e) {
			// An unknown language does not fail; it falls back to the EN locale info.
			Log.w("BibleDataType", "Falling back to EN since we couldn't find " + formatInfoClassName);
			clazz = JavaBibleDataTypeLocaleInfoEN.class;
		}

		JavaBibleDataTypeLocaleInfo localeInfo;
		try {
			// The locale info class needs an accessible no-argument constructor. Otherwise this
			// method throws IllegalStateException.
			localeInfo = clazz.newInstance();
		} catch (IllegalAccessException|InstantiationException e) {
			throw new IllegalStateException("Could not create instance of locale info class " + clazz.getName(), e);
		}

		return new JavaBibleDataTypeFormatInfo(this, locale, localeInfo);
	}

	@Override
	protected JavaDataTypeReference loadReferenceCore(String uri) {
		// The URI is "name.book[.chapter[.verse]]". For example, "bible.43.3.16" gives book 43,
		// chapter "3", verse "16". The name is checked before the length, so "other" fails on the
		// name rather than on the length.
		String[] parts = uri.split(Pattern.quote("."));
		String dataTypeName = parts[0];
		if (!getName().equals(dataTypeName)) {
			throw new IllegalArgumentException("Incorrect DataType name");
		}
		if (parts.length < 2) {
			throw new IllegalArgumentException("Invalid reference");
		}
		// A book part that is not numeric throws NumberFormatException.
		int book = Integer.parseInt(parts[1]);
		String chapter = (parts.length > 2) ? parts[2] : null;
		String verse = (parts.length > 3) ? parts[3] : null;

		return new JavaBibleReference(this, book, chapter, verse);
	}

	@Override
	protected String renderReferenceForUriCore(IDataTypeReference reference) {
		// Rendering always uses the US separator, whatever the current locale, so URIs stay the
		// same everywhere. The separator becomes "." and spaces are removed so the result matches
		// what loadReferenceCore splits on.
		return super.renderReferenceForUriCore(reference)
				.replace(((JavaBibleDataTypeFormatInfo)getFormatInfo(Locale.US)).getLocaleInfo().getChapterVerseSeparator(), ".")
				.replace(" ", "");
	}

	@Override
	protected JavaDataTypeReference createRangeCore(JavaDataTypeReference startDataTypeReference, JavaDataTypeReference endDataTypeReference) {
		return JavaBibleReferenceRange.create((JavaBibleReference)startDataTypeReference, (JavaBibleReference)endDataTypeReference);
	}
}
