/*
 * Java item-modified callback that forwards each onItemModified call, which carries no arguments,
 * to a managed handler registered when the class loads.
 */
package renratia;

public class JavaSyncClientRepositoryWrapper_OnItemModifiedCallback
	extends java.lang.Object
	implements
		mono.android.IGCUserPeer,
		com.solvolio.sync.client.ISyncClientRepository.ItemModifiedCallback
{
/** @hide */
	public static final String __md_methods;
	static {
		// The signature ()V marks a method with no parameters and no return value, matching the
		// native declaration below.
		__md_methods = 
			"n_onItemModified:()V:GetOnItemModifiedHandler:Com.Logos.Sync.Client.ISyncClientRepositoryItemModifiedCallbackInvoker, Bindings.CommonLogos\n" +
			"";
		mono.android.Runtime.register ("Lansavio.ReaderApp.Android.Sync.JavaSyncClientRepositoryWrapper+OnItemModifiedCallback, Lansavio.ReaderApp.Android", JavaSyncClientRepositoryWrapper_OnItemModifiedCallback.class, __md_methods);
	}


	public JavaSyncClientRepositoryWrapper_OnItemModifiedCallback ()
	{
		super ();
		// Activation runs only for exact instances of this class, using the no-argument
		// constructor named by the empty signature string.
		if (getClass () == JavaSyncClientRepositoryWrapper_OnItemModifiedCallback.class)
			mono.android.TypeManager.Activate ("Lansavio.ReaderApp.Android.Sync.JavaSyncClientRepositoryWrapper+OnItemModifiedCallback, Lansavio.ReaderApp.Android", "", this, new java.lang.Object[] {  });
	}


	public void onItemModified ()
	{
		n_onItemModified ();
	}

	private native void n_onItemModified ();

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
