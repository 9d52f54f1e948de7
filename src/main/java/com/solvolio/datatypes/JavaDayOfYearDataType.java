/*
 * Implements the "dayofyear" data type, whose references are
 * "dayofyear.<month>[.<day>[.<reading>]]". It parses such strings into JavaDayOfYearReference
 * values, pairs references into ranges, and supplies locale format info. It reports itself as
 * neither generic, hidden nor versified.
 */
package com.solvolio.datatypes;

import java.util.Locale;
import java.util.regex.Pattern;

public class JavaDayOfYearDataType extends JavaDataType implements IDayOfYearDataType {

	/**
	 * Package-private, so only this package, such as JavaDataTypeManager, creates instances.
	 */
	JavaDayOfYearDataType() {
		super("dayofyear");
	}

	@Override
	public IDayOfYearReference tryCreateReference(
			IDayOfYearDataType dayOfYearDataType,
			int month, Integer day, Integer reading) {
		// Creation failures surface as null rather than an exception. A data type argument of
		// another class still throws ClassCastException from the cast.
		try {
			return JavaDayOfYearReference.create(
					(JavaDayOfYearDataType) dayOfYearDataType, month, day, reading);
		} catch (IllegalArgumentException e) {
			return null;
		}
	}

	@Override
	protected JavaDataTypeReference loadReferenceCore(String dataTypeReferenceString) {

		// The split is on a literal dot: "dayofyear.2.29.2" gives month 2, day 29 and reading 2.
		// Non-numeric parts throw NumberFormatException, which is an IllegalArgumentException.
		// Parts after the reading are ignored.
		final String[] splitName = dataTypeReferenceString.split(Pattern.quote("."));
		final String dataTypeName = splitName[0];
		if (!getName().equals(dataTypeName)) {
			throw new IllegalArgumentException("Incorrect DataType name");
		}

		if (splitName.length < 2) {
			throw new IllegalArgumentException("Invalid reference");
		}
		
		int index = 1;
		int month = Integer.parseInt(splitName[index++]);

		Integer day = null;
		if (splitName.length > index) {
			day = Integer.parseInt(splitName[index]);
			++index;
		}

		Integer reading = null;
		if (splitName.length > index) {
			reading = Integer.parseInt(splitName[index]);
		}

		// Return a reference.
		return JavaDayOfYearReference.create(
				this,
				month,
				day,
				reading);
	}

	@Override
	protected JavaDataTypeReference createRangeCore(JavaDataTypeReference start,
			JavaDataTypeReference end) {
		// Both endpoints must be day-of-year references, or the casts throw ClassCastException.
		return JavaDayOfYearReferenceRange.create((JavaDayOfYearReference)start, (JavaDayOfYearReference)end);
	}

	@Override
	protected JavaDataTypeFormatInfo createFormatInfoCore(Locale locale) {
		return new JavaDayOfYearDataTypeFormatInfo(this, locale);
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
	public boolean isVersified() {
		return false;
	}
}
