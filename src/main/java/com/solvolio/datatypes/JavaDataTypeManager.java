/*
 * Keeps a registry of data types, keyed by lower-cased name and URI alias, and classifies
 * reference strings as generic, hidden, versified or Bible. The constructor preloads seven
 * concrete types and fixes the name sets used for classification. getDataType is the single entry
 * point for lookups: it lazily builds, caches and returns a type for any name it has not seen.
 * tryLoadReference, the is/has predicates and BTOTryRenderReference all take the type name from
 * the text before the first dot of a reference string. The predicates can also strip a "+subtype"
 * suffix before checking a set.
 */
package com.solvolio.datatypes;

import android.util.Log;

import com.google.common.collect.Sets;
import com.solvolio.utility.StringUtility;
import com.solvolio.utility.UsedByNative;

import java.util.Calendar;
import java.util.Collections;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

@UsedByNative
public final class JavaDataTypeManager implements IDataTypeManager {
	private static final String TAG = "JavaDataTypeManager";

	public JavaDataTypeManager() {
		Log.i(TAG, "Creating JavaDataTypeManager");
		// The map must exist before the addDataType calls below, because each preloaded type is
		// stored under both its name and its URI alias.
		m_dataTypes = new HashMap<String, JavaDataType>();
		addDataType(new JavaBibleDataType());
		addDataType(new JavaDayOfYearDataType());
		addDataType(new JavaPageDataType());
		addDataType(new JavaYearMonthDayDataType());
		addDataType(new LibronixVolumePageDataType());
		addDataType(new JavaCatechismOfTheCatholicChurchDataType());
		addDataType(new JavaBibleKnowledgeDataType());

		// Names here are matched exactly, because isGenericDataType does not strip subtypes, so
		// "page.12" counts as generic but "page+x.12" does not.
		m_genericDataTypeNames = Collections.unmodifiableSet(Sets.newHashSet(
				"jhs",
				"lrntg",
				"namedpage",
				"page",
				"vnp",
				"vp",
				"vpl"));
		
		m_hiddenDataTypeNames = Collections.unmodifiableSet(Sets.newHashSet(
				"ecf", "help", "wn"));

		// Names here are matched after any "+subtype" is cut off, so "mishnah+x.1" counts as
		// versified just as "mishnah.1" does.
		m_versifiedDataTypeNames = Collections.unmodifiableSet(Sets.newHashSet(
				"aahl",
				"aept",
				"af",
				"ai",
				"amarna",
				"ambrose",
				"anselm",
				"ant",
				"apfc",
				"aptr",
				"aqht",
				"au",
				"augustine",
				"augustinesermb",
				"babtalmud",
				"babtalmudfolio",
				"basil",
				"bg",
				"bible",
				"cassian",
				"ccc",
				"chrysostom",
				"cic",
				"cons",
				"cta",
				"cyprian",
				"cyprianlettersm",
				"cyprianletterso",
				"diatess",
				"diatessarica",
				"ds",
				"dssse",
				"ehps",
				"epsk",
				"eusebius",
				"greggreat",
				"gregnaz",
				"gregnyssa",
				"hammu",
				"hammubalgap",
				"hammuds",
				"hammulouvre",
				"hdt",
				"hilary",
				"hl",
				"httmyths",
				"httprayers",
				"ibapoc",
				"irenaeus",
				"jerome",
				"jertalmud",
				"jertalmudfolio",
				"johndamascene",
				"josl",
				"josw",
				"justinmartyr",
				"krt",
				"ktu",
				"le",
				"lem",
				"leo",
				"lettrsegyp",
				"lli",
				"lnb",
				"lox",
				"lu",
				"lx",
				"mal",
				"mapd",
				"mesptchrn",
				"mishnah",
				"mkhli",
				"mkhly",
				"mkhlyem",
				"nhc",
				"ntapoc",
				"origen",
				"papalenc",
				"papias",
				"pdrk",
				"phil",
				"philyng",
				"ppane",
				"pseud",
				"q",
				"qsm",
				"quran",
				"scd",
				"scg",
				"sentsext",
				"si",
				"sl",
				"slhf",
				"tosefta",
				"txtamarna",
				"txtpydage",
				"udb",
				"utt"));
		
		// Only the base name is listed, because subtype stripping already makes "bible+abc.1.2"
		// match "bible".
		m_bibleDataTypeNames = Collections.unmodifiableSet(Collections.singleton("bible"));
	}

	@Override
	public JavaDataType getDataType(String name) {
		// A null name is rejected before lower-casing, so lookups never reach the map with null.
		if (name == null) throw new IllegalArgumentException("name");

		// Do not allow loading data types with same name but different case.
		name = name.toLowerCase(Locale.US);

		// The lookup and the lazy insert run under one lock on the map. Two threads asking for the
		// same unseen name therefore cannot both create and register a type; the second finds the
		// first one's entry.
		synchronized (m_dataTypes) {
			JavaDataType dataType = m_dataTypes.get(name);
			if (dataType == null) {
				// DataType was not preloaded.
				if (name.startsWith("bible+")) {
					dataType = new JavaBibleDataType(name);
				} else if (name.startsWith("au+")) {
					dataType = new LibronixAuthorDataType(name);
				} else {
					boolean isGeneric = m_genericDataTypeNames.contains(name);
					boolean isHidden = m_hiddenDataTypeNames.contains(name);
					// Check for both base names and named subtypes.
					boolean isVersified = containsNameOrReference(m_versifiedDataTypeNames, name, true);
					dataType = new JavaStandardDataType(name, isGeneric, isHidden, isVersified);
				}
				Log.i(TAG, "lazy loading " + dataType.getName() + " datatype");
				// Caching the new type means later calls return this same instance instead of
				// building another.
				addDataType(dataType);
			}

			return dataType;
		}
	}
	
	@Override
	public IDataType findDataTypeByAlias(String alias) {
		IDataType dataType;
		// Any alias whose lower-cased form begins with "bible", such as "bible+abc", resolves to
		// the base "bible" type rather than a subtype. A null alias fails here with
		// NullPointerException.
		if (alias.toLowerCase().startsWith("bible")) {
			// Any alias starting with "bible" maps to the base Bible data type.
			dataType = getDataType("bible");
		} else {
			dataType = getDataType(alias);
		}

		return dataType;
	}

	@Override
	public JavaDataTypeReference tryLoadReference(String dataTypeReferenceString) {
		JavaDataTypeReference reference = null;

		// Reference strings have the form "<typename>.<rest>". Without a dot, or for null, the
		// result is null and no type is looked up or created. For "page.12", the name "page" is
		// resolved and the whole string is passed to that type's tryLoadReference.
		int dotIndex = dataTypeReferenceString == null 
				? -1 : dataTypeReferenceString.indexOf('.');
		if (dotIndex != -1) {
			if (dataTypeReferenceString != null) {
				String dataTypeName = dataTypeReferenceString.substring(0, dotIndex);
				final JavaDataType dataType = getDataType(dataTypeName);
	
				if (dataType != null) reference = dataType.tryLoadReference(dataTypeReferenceString);
			}
		}

		return reference;
	}

	/**
	 * Each type gets two keys. When the alias equals the name, the second put simply rewrites the
	 * same entry. This is called from the constructor and from inside getDataType's lock.
	 */
	private void addDataType(JavaDataType dataType) {
		m_dataTypes.put(dataType.getName(), dataType);
		m_dataTypes.put(dataType.getUriAlias().toLowerCase(Locale.US), dataType);
	}

	@Override
	public boolean isGenericDataType(String dataTypeReference) {
		// Here ignoreSubtypes is false, so "page.5" matches and "page+x.5" does not.
		return containsNameOrReference(m_genericDataTypeNames, dataTypeReference, false);
	}
	
	@Override
	public boolean hasGenericDataType(List<String> dataTypeReferenceList) {
	    // Each has* method stops at the first match. An empty list yields false.
	    for (final String dataTypeReference : dataTypeReferenceList) {
	    	if (isGenericDataType(dataTypeReference)) return true;
		}
		
		return false;
	}
	
	@Override
	public boolean hasVersifiedDataType(List<String> dataTypeReferenceList) {
	    for (final String dataTypeReference : dataTypeReferenceList) {
	    	if (isVersifiedDataType(dataTypeReference)) return true;
		}
		
		return false;
	}

	@Override
	public boolean isVersifiedDataType(String dataTypeReference) {
		// Here ignoreSubtypes is true, so a "+subtype" suffix is removed before the check.
		return containsNameOrReference(m_versifiedDataTypeNames, dataTypeReference, true);
	}

	@Override
	public boolean hasBibleDataType(List<String> dataTypeReferenceList) {
		for (final String dataTypeReference : dataTypeReferenceList) {
			if (isBibleDataType(dataTypeReference)) return true;
		}
		return false;
	}

	@Override
	public boolean isBibleDataType(String dataTypeReference) {
		// With subtype stripping, "bible.1.2" and "bible+abc.1.2" both count as Bible references.
		return containsNameOrReference(m_bibleDataTypeNames, dataTypeReference, true);
	}

	@Override
	public IDayOfYearReference convertToDayOfYearReference(IYearMonthDayReference yearMonthDayReference) {
		// The cast means only JavaYearMonthDayReference instances are accepted; other
		// implementations fail with ClassCastException.
		final JavaYearMonthDayReference javaYmdRef = (JavaYearMonthDayReference) yearMonthDayReference;
		final Calendar now = new GregorianCalendar();

		// Only dates in the current year are converted.
		IDayOfYearReference converted = null;
		// The year is compared with the current year from the device clock. A date in any other
		// year returns null. A match becomes month/day with no reading, built on a new
		// JavaDayOfYearDataType instance rather than the registered one.
		if (now.get(Calendar.YEAR) == javaYmdRef.getYear()) {
			converted = JavaDayOfYearReference.create(
					new JavaDayOfYearDataType(), 
					javaYmdRef.getMonth(),
					javaYmdRef.getDay(),
					null);
		}
		
		return converted;
	}

	@Override
	/**
	 * Converts a day-of-year reference to a year-month-day reference in the current year.
	 * A missing day is treated as the first day of the month.
	 */
	public IYearMonthDayReference convertToYearMonthDayReference(IDayOfYearReference dayOfYearReference) {
		final JavaDayOfYearReference javaDoyRef = (JavaDayOfYearReference) dayOfYearReference;
		final Calendar now = new GregorianCalendar();

		// The reading is not carried over, and the month is passed through unchecked.
		return JavaYearMonthDayReference.create(
				new JavaYearMonthDayDataType(), 
				now.get(Calendar.YEAR),
				javaDoyRef.getMonth(),
				javaDoyRef.getDay() != null ? javaDoyRef.getDay().intValue() : 1);
	}

	@Override
	public String BTOTryRenderReference(String reference) {
		String renderedReference = null;
		final JavaDataTypeReference dataTypeReference = tryLoadReference(reference);
		// Unparseable strings and non-Bible references return null. A range renders its start and
		// end joined by an em dash. For a range from chapter 3 verse 1 to chapter 3 verse 5, the
		// start renders as "3:1" and the end as "5", giving "3:1—5".
		if (dataTypeReference instanceof IBibleReference) {
			final IBibleReference bibleReference = (IBibleReference) dataTypeReference;
			renderedReference = bibleReference instanceof IBibleReferenceRange 
					? String.format(
						"%s\u2014%s", 
						renderBibleReference((IBibleReference) ((IBibleReferenceRange) bibleReference).getStartReference()),
						renderBibleReference((IBibleReference) ((IBibleReferenceRange) bibleReference).getEndReference()))
					: renderBibleReference(bibleReference);
		}

		return renderedReference;
	}

	/**
	 * Returns true if the specified collection contains either the full name or the
	 * data type name that is part of the reference.
	 * @param ignoreSubtypes Whether to ignore subtypes if found. For example, if you have a data type name
	 * of "bible" and a dataTypeReference of "bible+abc", the method will return true if
	 * this parameter is true. Otherwise, it would return false.
	 */
	private boolean containsNameOrReference(Set<String> collection, String dataTypeReferenceOrDataTypeName, boolean ignoreSubtypes) {
		boolean contains = false;
		
	  	if (!StringUtility.isNullOrEmpty(dataTypeReferenceOrDataTypeName)) {
			// Check for both base names and named subtypes.
			final String name = JavaDataTypeReference.dataTypeNameFromReference(dataTypeReferenceOrDataTypeName);
			String dataTypeName = name != null ? name : dataTypeReferenceOrDataTypeName;
			if (ignoreSubtypes) {
				final int plusIndex = dataTypeName.indexOf('+');
				dataTypeName = plusIndex != -1
						? dataTypeName.substring(0, plusIndex) 
								: dataTypeName;
			}
	
			contains = collection.contains(dataTypeName);
		}
		
		return contains;
	}

	/** Renders reference as its short plain text, &lt;chapter&gt;:&lt;verse&gt;, or &lt;verse&gt;. */
	private String renderBibleReference(IBibleReference bibleReference) {
		// Chapter "1" verse "1" uses the locale's short rendering. Chapter "4" verse "1" gives
		// "4:1". Chapter "4" verse "7" gives just "7", so range ends show only the verse.
		return "1".equals(bibleReference.getChapter()) && "1".equals(bibleReference.getVerse()) 
				? bibleReference.renderCurrentLocalePlainTextShort() :
					"1".equals(bibleReference.getVerse()) 
						? String.format("%s:%s", bibleReference.getChapter(), bibleReference.getVerse())
								: bibleReference.getVerse();
	}

	/**
	 * The same type can appear under two keys: its name and its lower-cased alias. The map is
	 * filled in the constructor and afterwards changed only while locked in getDataType.
	 */
	private final Map<String, JavaDataType> m_dataTypes;
	private final Set<String> m_genericDataTypeNames;
	private final Set<String> m_hiddenDataTypeNames;
	private final Set<String> m_versifiedDataTypeNames;
	private final Set<String> m_bibleDataTypeNames;
}
