/*
 * Supplies a service creator to Java code whose create call builds the service object inside a
 * .NET peer. The static block registers the single native method; the constructor activates the
 * managed peer, and the reference list keeps Java objects alive for it.
 */
package bribetra;


public class DotNetDataTypeManagerCreator
	extends java.lang.Object
	implements
		mono.android.IGCUserPeer,
		com.solvolio.commonlogos.LogosServices.ServiceCreator
{
/** @hide */
	public static final String __md_methods;
	static {
		__md_methods = 
			"n_create:(Landroid/content/Context;)Ljava/lang/Object;:GetCreate_Landroid_content_Context_Handler:Com.Logos.Commonlogos.LogosServices/IServiceCreatorInvoker, Bindings.SharedResourceDisplay\n" +
			"";
		mono.android.Runtime.register ("Lansavio.ReaderApp.Android.DataTypes.DotNetDataTypeManagerCreator, Lansavio.ReaderApp.Android", DotNetDataTypeManagerCreator.class, __md_methods);
	}
	
	public DotNetDataTypeManagerCreator ()
	{
		super ();
		if (getClass () == DotNetDataTypeManagerCreator.class)
			mono.android.TypeManager.Activate ("Lansavio.ReaderApp.Android.DataTypes.DotNetDataTypeManagerCreator, Lansavio.ReaderApp.Android", "", this, new java.lang.Object[] {  });
	}
	
	/**
	 * Passes the Android context through and returns the peer's result as a plain Object, so
	 * callers must cast it.
	 */
	public java.lang.Object create (android.content.Context p0)
	{
		return n_create (p0);
	}
	
	private native java.lang.Object n_create (android.content.Context p0);
	
	/**
	 * Filled only through monodroidAddReference and emptied by monodroidClearReferences.
	 */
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
