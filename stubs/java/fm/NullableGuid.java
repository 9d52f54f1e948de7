// Stands in for fm.NullableGuid of the WebSync client library.
package fm;

import java.util.UUID;

public class NullableGuid extends Nullable<UUID>
{
	public NullableGuid()
	{
	}
}
