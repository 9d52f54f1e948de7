package com.solvolio.utility.data;

import android.database.Cursor;

import com.google.common.base.Function;
import com.solvolio.utility.OurFunction;

import java.util.ArrayList;
import java.util.List;

/**
 * Utility functions to help process cursors.
 */
public final class CursorUtility
{
	/**
	 * Holds only static helpers, so it is never instantiated.
	 */
	private CursorUtility()
	{
	}

	/**
	 * Gets the value for Function<Cursor, T> that reads strings.
	 * @return Function<Cursor, String>
	 */
	public static Function<Cursor, String> toStringScalar()
	{
		return STRING_SCALAR;
	}
	/**
	 * Shared stateless instance; every scalar reader reads column 0 of the current row and assumes
	 * the cursor is already positioned on a row.
	 */
	private static final Function<Cursor, String> STRING_SCALAR = new OurFunction<Cursor, String>()
	{
		@Override
		public String apply(Cursor input)
		{
			return input.getString(0);
		}
	};

	/**
	 * Gets the value for Function<Cursor, T> that reads longs.
	 * @return Function<Cursor, Long>
	 */
	public static Function<Cursor, Long> toLongScalar()
	{
		return LONG_SCALAR;
	}
	private static final Function<Cursor, Long> LONG_SCALAR = new OurFunction<Cursor, Long>()
	{
		@Override
		public Long apply(Cursor input)
		{
			return input.getLong(0);
		}
	};

	/**
	 * Gets the value for Function<Cursor, T> that reads integers.
	 * @return Function<Cursor, Integer>
	 */
	public static Function<Cursor, Integer> toIntegerScalar()
	{
		return INTEGER_SCALAR;
	}
	private static final Function<Cursor, Integer> INTEGER_SCALAR = new OurFunction<Cursor, Integer>()
	{
		@Override
		public Integer apply(Cursor input)
		{
			return input.getInt(0);
		}
	};

	/**
	 * Gets the value for Function<Cursor, T> that reads booleans.
	 * @return Function<Cursor, Boolean>
	 */
	public static Function<Cursor, Boolean> toBooleanScalar()
	{
		return BOOLEAN_SCALAR;
	}
	private static final Function<Cursor, Boolean> BOOLEAN_SCALAR = new OurFunction<Cursor, Boolean>()
	{
		@Override
		public Boolean apply(Cursor input)
		{
			// Any nonzero integer reads as true, so 1, -1 and 2 all give true.
			return input.getInt(0) != 0;
		}
	};

	/**
	 * Gets the value for Function<Cursor, T> that reads blobs.
	 * @return Function<Cursor, byte[]>
	 */
	public static Function<Cursor, byte[]> toBlobScalar()
	{
		return BLOB_SCALAR;
	}
	private static final Function<Cursor, byte[]> BLOB_SCALAR = new OurFunction<Cursor, byte[]>()
	{
		@Override
		public byte[] apply(Cursor input)
		{
			return input.getBlob(0);
		}
	};

	/**
	 * Returns an object from the first row of the cursor.
	 * @param cursor The cursor with the data.
	 * @param defaultValue The value to return if the cursor does not have any records.
	 * @param func function that converts a cursor to a value, assumes that a record is present.
	 * @return The result.
	 */
	public static <T> T toScalar(Cursor cursor, T defaultValue, Function<Cursor, T> func)
	{
		// Returns defaultValue for an empty cursor; func runs only on the first row and later rows
		// are ignored.
		if (cursor.moveToFirst())
		{
			return func.apply(cursor);
		}
		return defaultValue;
	}

	/**
	 * Reads a string field in chunks of 256K characters using substr, appending each chunk to the builder.
	 * @return false if a chunk could not be read, otherwise true.
	 */
	public static boolean readLargeStringScalerHack(IConnector connector,
			StringBuilder largeParseBuilder,
			String fieldName,
			String tableName,
			String whereClause,
			Object... args)
	{
		int index = 0;
		largeParseBuilder.setLength(0);

		// The first two arguments are the substr offset and length, followed by the caller's arguments.
		Object[] fullArgs = new Object[args == null ? 2 : args.length + 2];
		if (args != null)
        {
            //noinspection ManualArrayCopy
            for (int i = 0; i < args.length; i++)
                fullArgs[i+2] = args[i];
        }

		while (true)
		{
			// substr is 1-based, so the offset is one past the characters already read; after one
			// full chunk the next offset is 262145.
			fullArgs[0] = index + 1;
			// Chunk size of 262144 characters (1024 * 256).
			fullArgs[1] = 1024 * 256;
			String sub = connector.executeScalar("select substr(" + fieldName + ", ?, ?) from " + tableName + " where " + whereClause,
					CursorUtility.toStringScalar(),
					fullArgs);
			// A null chunk means no row matched or the field is null; the builder keeps whatever
			// was appended so far.
			if (sub == null)
				return false;
			index += sub.length();
			largeParseBuilder.append(sub);
			// A chunk shorter than 262144 ends the loop; if the text length is an exact multiple,
			// one extra query returns an empty string and stops.
			if (sub.length() != (1024 * 256))
			{
				break;
			}
		}
		return true;
	}

	/**
	 * Returns a list built from converting all the rows of the cursor.
	 * @param cursor The cursor with the data.
	 * @param funct function that converts a cursor to a value, assumes that a record is present.
	 * @return The list of values.
	 */
	public static <T> List<T> toList(Cursor cursor, Function<Cursor, T> funct)
	{
		List<T> result = new ArrayList<T>();
		// Iterates from the cursor's current position, so rows before it are skipped; a cursor
		// already past the end gives an empty list.
		while (cursor.moveToNext())
		{
			result.add(funct.apply(cursor));
		}
		return result;
	}

	/**
	 * Returns a Long value if the value in column is present.
	 * @param c The cursor with the data.
	 * @param columnIndex The column to get the value from.
	 * @return If present, a non-null Long, otherwise null.
	 */
	public static Long getLongOrNull(Cursor c, int columnIndex)
	{
		// Checks isNull first because getLong would turn a null column into a value instead of
		// returning null.
		return c.isNull(columnIndex) ? null : c.getLong(columnIndex);
	}
}
