/*
 * Lets managed code act as a Java service creator. Class loading runs the static block, which
 * registers the native create with the Mono runtime. The constructor then binds a managed peer,
 * and each create call passes the Android context across and returns the object the managed side
 * builds.
 */
package norvinex;

public class InlineServiceCreator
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
		mono.android.Runtime.register ("CommonLogosBinding.Additions.InlineServiceCreator, Bindings.SharedResourceDisplay", InlineServiceCreator.class, __md_methods);
	}


	public InlineServiceCreator ()
	{
		super ();
		// Java subclasses skip this, so only a direct instance activates the managed peer, using
		// the no-argument constructor named by the empty signature string.
		if (getClass () == InlineServiceCreator.class)
			mono.android.TypeManager.Activate ("CommonLogosBinding.Additions.InlineServiceCreator, Bindings.SharedResourceDisplay", "", this, new java.lang.Object[] {  });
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
