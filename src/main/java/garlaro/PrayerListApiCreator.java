/*
 * Implements LogosServices.ServiceCreator as a Java peer of a managed type through the Mono for
 * Android runtime. Loading the class runs the static block, which registers the native method
 * table; construction then activates the managed peer, and create forwards its Context to the
 * native n_create, returning whatever object that produces. monodroidAddReference and
 * monodroidClearReferences hold and release Java references on the peer's behalf.
 */
package garlaro;

public class PrayerListApiCreator
	extends java.lang.Object
	implements
		mono.android.IGCUserPeer,
		com.solvolio.commonlogos.LogosServices.ServiceCreator
{
/** @hide */
	public static final String __md_methods;
	static {
		// The entry gives the native method name, its JNI signature, the handler name and the
		// invoker type, separated by colons and ended by a newline.
		__md_methods = 
			"n_create:(Landroid/content/Context;)Ljava/lang/Object;:GetCreate_Landroid_content_Context_Handler:Com.Logos.Commonlogos.LogosServices/IServiceCreatorInvoker, Bindings.SharedResourceDisplay\n" +
			"";
		mono.android.Runtime.register ("Lansavio.ReaderApp.Android.Prayers.PrayerListApiCreator, Lansavio.ReaderApp.Android", PrayerListApiCreator.class, __md_methods);
	}


	public PrayerListApiCreator ()
	{
		super ();
		// Activation runs only when the exact class is constructed, not a subclass.
		if (getClass () == PrayerListApiCreator.class)
			mono.android.TypeManager.Activate ("Lansavio.ReaderApp.Android.Prayers.PrayerListApiCreator, Lansavio.ReaderApp.Android", "", this, new java.lang.Object[] {  });
	}


	public java.lang.Object create (android.content.Context p0)
	{
		return n_create (p0);
	}

	private native java.lang.Object n_create (android.content.Context p0);

	private java.util.ArrayList refList;
	public void monodroidAddReference (java.lang.Object obj)
	{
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
