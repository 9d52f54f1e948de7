/*
 * Exposes a managed part-of-speech value to Java as IMorphPartOfSpeech. Its two getters forward to
 * natives that the static block binds at class load, and refList keeps alive objects that the
 * managed side hands over.
 */
package bribetra;

public class DotNetMorphPartOfSpeech
	extends java.lang.Object
	implements
		mono.android.IGCUserPeer,
		com.solvolio.datatypes.IMorphPartOfSpeech
{
/** @hide */
	public static final String __md_methods;
	static {
		__md_methods = 
			"n_getCode:()Ljava/lang/String;:GetGetCodeHandler:Com.Logos.Datatypes.IMorphPartOfSpeechInvoker, Bindings.SharedResourceDisplay\n" +
			"n_getName:()Ljava/lang/String;:GetGetNameHandler:Com.Logos.Datatypes.IMorphPartOfSpeechInvoker, Bindings.SharedResourceDisplay\n" +
			"";
		mono.android.Runtime.register ("Lansavio.ReaderApp.Android.DataTypes.DotNetMorphPartOfSpeech, Lansavio.ReaderApp.Android", DotNetMorphPartOfSpeech.class, __md_methods);
	}


	public DotNetMorphPartOfSpeech ()
	{
		super ();
		// Only an exact instance activates here with the parameterless managed constructor, and
		// subclasses are left to activate themselves.
		if (getClass () == DotNetMorphPartOfSpeech.class)
			mono.android.TypeManager.Activate ("Lansavio.ReaderApp.Android.DataTypes.DotNetMorphPartOfSpeech, Lansavio.ReaderApp.Android", "", this, new java.lang.Object[] {  });
	}


	public java.lang.String getCode ()
	{
		return n_getCode ();
	}

	private native java.lang.String n_getCode ();


	public java.lang.String getName ()
	{
		return n_getName ();
	}

	private native java.lang.String n_getName ();

	private java.util.ArrayList refList;
	/**
	 * The list is created on first use, and clearing it before any add is a no-op.
	 */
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
