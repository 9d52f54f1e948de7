// Stand-in for the Xamarin.Android runtime's mono.android.TypeManager (the .NET host is not rebuilt): creates no managed peer.
package mono.android;

public final class TypeManager {
	private TypeManager() {
	}

	public static void Activate(String typeName, String signature, Object instance, Object[] parameterList) {
	}
}
