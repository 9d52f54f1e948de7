package fm;

import java.util.EnumSet;
import java.util.HashMap;
import java.util.Map;

/**
 * Maps each string type to a fixed numeric code, 1 for None, 2 for Single and 3 for Double, kept
 * in the static lookup table.
 */
enum StringType
{
	//	
	//	Enumerations

	/**
     * Specifies that no strings are in the current expression.
	 * Code: <b>1</b>
     */
	None(1),

	/**
     * Specifies that a single quote string is in the current expression.
	 * Code: <b>2</b>
     */
	Single(2),

	/**
     * Specifies that a double quote string is in the current expression.
	 * Code: <b>3</b>
     */
	Double(3);

	/**
	 * Int collection of string types.
	 */
	private static final Map<Integer, StringType> lookup = new HashMap<Integer, StringType>();

	/**
	 * Value assigned to current enumeration item.
	 */
	private final int value;

	/**
	 * Gets the assigned value of the current string type.
	 * @return The assigned value of the current string type.
	 */
	public int getAssignedValue()
	{
		return value;
	}

	// ====================================================
	// Constructors
	// ====================================================

	/**
	 * Constructor.
	 * @param value the value to assign to the string type.
	 */
	StringType(int value)
	{
		this.value = value;
	}

	//	
	//	Static Constructor

	/**
     * Static constructor.
     */
	static
	{
		// Runs after every constant is built, so each code maps to its constant; two constants
		// with the same code would leave only the later one in the table.
		for (StringType s : EnumSet.allOf(StringType.class))
		{
			// Keys are the assigned codes, not the ordinals, so reordering the constants does not
			// change the lookup.
			lookup.put(s.getAssignedValue(), s);
		}
	}
}
