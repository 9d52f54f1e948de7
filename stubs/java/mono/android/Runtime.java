// Stand-in for the Xamarin.Android runtime's mono.android.Runtime (the .NET host is not rebuilt): binds nothing.
package mono.android;

public final class Runtime {
	private Runtime() {
	}

	public static void register(String managedType, Class<?> javaType, String methods) {
	}
}
