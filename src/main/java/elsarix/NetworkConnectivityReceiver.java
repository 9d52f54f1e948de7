/*
 * Receives Android broadcasts and passes each Context and Intent to a managed object through a
 * native method. The static block registers that method before any instance exists. The
 * constructor creates the managed counterpart, and refList keeps Java objects reachable for as
 * long as this receiver holds them.
 */
package elsarix;

public class NetworkConnectivityReceiver
	extends android.content.BroadcastReceiver
	implements
		mono.android.IGCUserPeer
{
/** @hide */
	public static final String __md_methods;
	static {
		__md_methods = 
			"n_onReceive:(Landroid/content/Context;Landroid/content/Intent;)V:GetOnReceive_Landroid_content_Context_Landroid_content_Intent_Handler\n" +
			"";
		mono.android.Runtime.register ("Lansavio.ReaderApp.Android.Utility.NetworkConnectivityReceiver, Lansavio.ReaderApp.Android", NetworkConnectivityReceiver.class, __md_methods);
	}


	public NetworkConnectivityReceiver ()
	{
		super ();
		// Only an object of exactly this class activates the managed peer here; a subclass
		// instance skips this step.
		if (getClass () == NetworkConnectivityReceiver.class)
			mono.android.TypeManager.Activate ("Lansavio.ReaderApp.Android.Utility.NetworkConnectivityReceiver, Lansavio.ReaderApp.Android", "", this, new java.lang.Object[] {  });
	}


	public void onReceive (android.content.Context p0, android.content.Intent p1)
	{
		n_onReceive (p0, p1);
	}

	private native void n_onReceive (android.content.Context p0, android.content.Intent p1);

	private java.util.ArrayList refList;
	public void monodroidAddReference (java.lang.Object obj)
	{
		// The list is created lazily, so a receiver that never gets a reference allocates nothing.
		if (refList == null)
			refList = new java.util.ArrayList ();
		refList.add (obj);
	}

	public void monodroidClearReferences ()
	{
		if (refList != null)
			refList.clear ();
	}
}
