// Stand-in for the .NET host's Instantiator that DotNetInstantiator loads by name (the host is not rebuilt).
package lansavio.readerapp.android.core;

import com.solvolio.dotnet.DotNetInitializer;
import com.solvolio.dotnet.DotNetInstantiator;

public final class Instantiator extends DotNetInstantiator {
	/**
	 * Only the initializer can be made here; any other managed type is not available and gives null.
	 */
	@Override
	protected Object doInstantiate(String typeName, Object... parms) {
		if (DotNetInitializer.class.getCanonicalName().equals(typeName))
			return new Initializer();
		return null;
	}
}
