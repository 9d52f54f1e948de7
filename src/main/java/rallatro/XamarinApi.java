/*
 * Bridges a single request/response call: handleRequest takes three strings and returns the string
 * the managed handler produces. Static registration runs before the first call, and constructing
 * the object creates its managed counterpart.
 */
package rallatro;

/**
 * Java peer for a managed implementation of com.solvolio.dotnet.XamarinApi; every call is forwarded
 * to the managed side through a native method.
 */
public class XamarinApi
	extends java.lang.Object
	implements
		mono.android.IGCUserPeer,
		com.solvolio.dotnet.XamarinApi
{
/** @hide */
	public static final String __md_methods;
	static {
		// The entry's fourth field names the interface invoker whose handler getter is used,
		// because handleRequest comes from the implemented interface.
		__md_methods = 
			"n_handleRequest:(Ljava/lang/String;Ljava/lang/String;Ljava/lang/String;)Ljava/lang/String;:GetHandleRequest_Ljava_lang_String_Ljava_lang_String_Ljava_lang_String_Handler:Com.Logos.Dotnet.IXamarinApiInvoker, Bindings.CommonLogos\n" +
			"";
		mono.android.Runtime.register ("Com.Lansavio.Xamarin.Android.Api.XamarinApi, Android.Api", XamarinApi.class, __md_methods);
	}


	public XamarinApi ()
	{
		super ();
		if (getClass () == XamarinApi.class)
			mono.android.TypeManager.Activate ("Com.Lansavio.Xamarin.Android.Api.XamarinApi, Android.Api", "", this, new java.lang.Object[] {  });
	}


	public java.lang.String handleRequest (java.lang.String p0, java.lang.String p1, java.lang.String p2)
	{
		return n_handleRequest (p0, p1, p2);
	}

	private native java.lang.String n_handleRequest (java.lang.String p0, java.lang.String p1, java.lang.String p2);

	private java.util.ArrayList refList;
	public void monodroidAddReference (java.lang.Object obj)
	{
		if (refList == null)
			refList = new java.util.ArrayList ();
		refList.add (obj);
	}

	public void monodroidClearReferences ()
	{
		// Clearing empties refList but keeps it allocated; before any add it does nothing.
		if (refList != null)
			refList.clear ();
	}
}
