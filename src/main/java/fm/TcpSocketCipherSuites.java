package fm;

import java.util.EnumSet;
import java.util.HashMap;
import java.util.Map;

/**
 * Cipher suites for secure Tcp Socket connections.
 */
public enum TcpSocketCipherSuites
{
	// ====================================================
	// Enumerations
	// ====================================================

	/**
	 * The default cipher suites.
	 */
	Default(1),

	/**
	 * All cipher suites.
	 */
	All(2);

	// ====================================================
	// Fields
	// ====================================================

	/**
	 * Int collection of TcpSocketCipherSuites.
	 */
	private static final Map<Integer, TcpSocketCipherSuites> lookup = new HashMap<Integer, TcpSocketCipherSuites>();

	// ====================================================
	// Properties
	// ====================================================

	/**
	 * Value assigned to current enumeration item.
	 */
	private final int value;

	/**
	 * Gets the assigned value of the current cipher suites item.
	 * @return The assigned value of the current cipher suites item.
	 */
	public int getAssignedValue()
	{
		// Returns the fixed code, not the ordinal, so reordering the constants keeps each code the
		// same.
		return value;
	}

	// ====================================================
	// Constructors
	// ====================================================

	/**
	 * Constructor.
	 * @param value the value to assign to the cipher suites item.
	 */
	private TcpSocketCipherSuites(int value)
	{
		this.value = value;
	}

	// ====================================================
	// Static Constructor
	// ====================================================

	/**
	 * Static constructor.
	 */
	static
	{
		// Fills the lookup once, after all constants exist; a duplicate code would leave only the
		// later constant in the table.
		for (TcpSocketCipherSuites s : EnumSet.allOf(TcpSocketCipherSuites.class))
		{
			lookup.put(s.getAssignedValue(), s);
		}
	}
}
