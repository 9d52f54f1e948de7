// Stands in for fm.NullableDate of the WebSync client library.
package fm;

import java.util.Date;

public class NullableDate extends Nullable<Date>
{
	public NullableDate()
	{
	}

	public NullableDate(Date value)
	{
		super(value);
	}
}
