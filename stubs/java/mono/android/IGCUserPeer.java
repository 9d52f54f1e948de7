// Stand-in for the Xamarin.Android runtime's mono.android.IGCUserPeer (the .NET host is not rebuilt).
package mono.android;

public interface IGCUserPeer {
	void monodroidAddReference(Object obj);

	void monodroidClearReferences();
}
