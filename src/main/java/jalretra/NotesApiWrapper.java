/*
 * Exposes a managed notes service to Java as an implementation of INotesApi under the Mono Android
 * runtime. Loading the class registers a table that binds each private native method to a managed
 * handler, and constructing an instance activates its managed peer. Each public API method then
 * passes its request DTO to the matching native method and returns the ServiceResultOfT produced
 * on the managed side. A reference list serves the runtime's garbage collection bridge, keeping
 * Java objects reachable while the managed peer refers to them.
 */
package jalretra;

import com.lansavio.facility.ServiceResultOfT;
import com.lansavio.notesapi.v1.client.INotesApi;

/**
 * Implements IGCUserPeer so the runtime can call monodroidAddReference and
 * monodroidClearReferences, and INotesApi so Java callers can use an instance wherever that
 * interface is expected.
 */
public class NotesApiWrapper
	extends java.lang.Object
	implements
		mono.android.IGCUserPeer,
INotesApi
{
/** @hide */
	public static final String __md_methods;
	static {
		// Each newline-terminated entry holds colon-separated fields: the Java native method name,
		// its JNI signature, the managed getter that supplies the handler, and the managed invoker
		// type with its assembly. An entry's name and signature must match a native declaration
		// below exactly, because calling a native method that was never bound throws
		// UnsatisfiedLinkError.
		__md_methods = 
			"n_autocompleteTags:(Lcom/lansavio/notesapi/v1/models/AutocompleteTagsRequestDto;)Lcom/lansavio/facility/ServiceResultOfT;:GetAutocompleteTags_Lcom_lansavio_notesapi_v1_models_AutocompleteTagsRequestDto_Handler:Com.Lansavio.Notesapi.V1.Client.INotesApiInvoker, Bindings.CommonLogos\n" +
			"n_changeNoteStyles:(Lcom/lansavio/notesapi/v1/models/ChangeNoteStylesRequestDto;)Lcom/lansavio/facility/ServiceResultOfT;:GetChangeNoteStyles_Lcom_lansavio_notesapi_v1_models_ChangeNoteStylesRequestDto_Handler:Com.Lansavio.Notesapi.V1.Client.INotesApiInvoker, Bindings.CommonLogos\n" +
			"n_createNotebooks:(Lcom/lansavio/notesapi/v1/models/CreateNotebooksRequestDto;)Lcom/lansavio/facility/ServiceResultOfT;:GetCreateNotebooks_Lcom_lansavio_notesapi_v1_models_CreateNotebooksRequestDto_Handler:Com.Lansavio.Notesapi.V1.Client.INotesApiInvoker, Bindings.CommonLogos\n" +
			"n_createNotes:(Lcom/lansavio/notesapi/v1/models/CreateNotesRequestDto;)Lcom/lansavio/facility/ServiceResultOfT;:GetCreateNotes_Lcom_lansavio_notesapi_v1_models_CreateNotesRequestDto_Handler:Com.Lansavio.Notesapi.V1.Client.INotesApiInvoker, Bindings.CommonLogos\n" +
			"n_createSyncItems:(Lcom/lansavio/notesapi/v1/models/CreateSyncItemsRequestDto;)Lcom/lansavio/facility/ServiceResultOfT;:GetCreateSyncItems_Lcom_lansavio_notesapi_v1_models_CreateSyncItemsRequestDto_Handler:Com.Lansavio.Notesapi.V1.Client.INotesApiInvoker, Bindings.CommonLogos\n" +
			"n_editNotebooks:(Lcom/lansavio/notesapi/v1/models/EditNotebooksRequestDto;)Lcom/lansavio/facility/ServiceResultOfT;:GetEditNotebooks_Lcom_lansavio_notesapi_v1_models_EditNotebooksRequestDto_Handler:Com.Lansavio.Notesapi.V1.Client.INotesApiInvoker, Bindings.CommonLogos\n" +
			"n_editNotes:(Lcom/lansavio/notesapi/v1/models/EditNotesRequestDto;)Lcom/lansavio/facility/ServiceResultOfT;:GetEditNotes_Lcom_lansavio_notesapi_v1_models_EditNotesRequestDto_Handler:Com.Lansavio.Notesapi.V1.Client.INotesApiInvoker, Bindings.CommonLogos\n" +
			"n_findNotebooks:(Lcom/lansavio/notesapi/v1/models/FindNotebooksRequestDto;)Lcom/lansavio/facility/ServiceResultOfT;:GetFindNotebooks_Lcom_lansavio_notesapi_v1_models_FindNotebooksRequestDto_Handler:Com.Lansavio.Notesapi.V1.Client.INotesApiInvoker, Bindings.CommonLogos\n" +
			"n_findNotes:(Lcom/lansavio/notesapi/v1/models/FindNotesRequestDto;)Lcom/lansavio/facility/ServiceResultOfT;:GetFindNotes_Lcom_lansavio_notesapi_v1_models_FindNotesRequestDto_Handler:Com.Lansavio.Notesapi.V1.Client.INotesApiInvoker, Bindings.CommonLogos\n" +
			"n_getNoteStyleStatuses:(Lcom/lansavio/notesapi/v1/models/GetNoteStyleStatusesRequestDto;)Lcom/lansavio/facility/ServiceResultOfT;:GetGetNoteStyleStatuses_Lcom_lansavio_notesapi_v1_models_GetNoteStyleStatusesRequestDto_Handler:Com.Lansavio.Notesapi.V1.Client.INotesApiInvoker, Bindings.CommonLogos\n" +
			"n_getNotebooks:(Lcom/lansavio/notesapi/v1/models/GetNotebooksRequestDto;)Lcom/lansavio/facility/ServiceResultOfT;:GetGetNotebooks_Lcom_lansavio_notesapi_v1_models_GetNotebooksRequestDto_Handler:Com.Lansavio.Notesapi.V1.Client.INotesApiInvoker, Bindings.CommonLogos\n" +
			"n_getNotes:(Lcom/lansavio/notesapi/v1/models/GetNotesRequestDto;)Lcom/lansavio/facility/ServiceResultOfT;:GetGetNotes_Lcom_lansavio_notesapi_v1_models_GetNotesRequestDto_Handler:Com.Lansavio.Notesapi.V1.Client.INotesApiInvoker, Bindings.CommonLogos\n" +
			"n_getNotesMarkup:(Lcom/lansavio/notesapi/v1/models/GetNotesMarkupRequestDto;)Lcom/lansavio/facility/ServiceResultOfT;:GetGetNotesMarkup_Lcom_lansavio_notesapi_v1_models_GetNotesMarkupRequestDto_Handler:Com.Lansavio.Notesapi.V1.Client.INotesApiInvoker, Bindings.CommonLogos\n" +
			"n_getSyncItems:(Lcom/lansavio/notesapi/v1/models/GetSyncItemsRequestDto;)Lcom/lansavio/facility/ServiceResultOfT;:GetGetSyncItems_Lcom_lansavio_notesapi_v1_models_GetSyncItemsRequestDto_Handler:Com.Lansavio.Notesapi.V1.Client.INotesApiInvoker, Bindings.CommonLogos\n" +
			"n_getSyncServerInfo:(Lcom/lansavio/notesapi/v1/models/GetSyncServerInfoRequestDto;)Lcom/lansavio/facility/ServiceResultOfT;:GetGetSyncServerInfo_Lcom_lansavio_notesapi_v1_models_GetSyncServerInfoRequestDto_Handler:Com.Lansavio.Notesapi.V1.Client.INotesApiInvoker, Bindings.CommonLogos\n" +
			"n_syncDown:(Lcom/lansavio/notesapi/v1/models/SyncDownRequestDto;)Lcom/lansavio/facility/ServiceResultOfT;:GetSyncDown_Lcom_lansavio_notesapi_v1_models_SyncDownRequestDto_Handler:Com.Lansavio.Notesapi.V1.Client.INotesApiInvoker, Bindings.CommonLogos\n" +
			"n_syncUp:(Lcom/lansavio/notesapi/v1/models/SyncUpRequestDto;)Lcom/lansavio/facility/ServiceResultOfT;:GetSyncUp_Lcom_lansavio_notesapi_v1_models_SyncUpRequestDto_Handler:Com.Lansavio.Notesapi.V1.Client.INotesApiInvoker, Bindings.CommonLogos\n" +
			"";
		// Runs in the static initializer, so the bindings exist before any constructor or native
		// method can be reached. The first argument names the managed type and assembly this Java
		// class stands for.
		mono.android.Runtime.register ("Lansavio.ReaderApp.Android.Notesapi.NotesApiWrapper, Lansavio.ReaderApp.Android", NotesApiWrapper.class, __md_methods);
	}


	/**
	 * Only a parameterless constructor is offered, so the managed peer is created without
	 * arguments.
	 */
	public NotesApiWrapper ()
	{
		// The superclass constructor must finish before activation, because Activate receives this
		// object as the Java half of the pair.
		super ();
		// The exact-class test means an instance of a Java subclass does not activate a peer under
		// this type's name. For NotesApiWrapper itself, Activate pairs this object with a new
		// managed instance, and the empty argument array matches the parameterless form.
		if (getClass () == NotesApiWrapper.class) {
			mono.android.TypeManager.Activate (
					"Lansavio.ReaderApp.Android.Notesapi.NotesApiWrapper, Lansavio.ReaderApp.Android",
					"",
					this,
					new java.lang.Object[] {}
			);
		}
	}


	/**
	 * Like every public method here, it adds no logic of its own: the DTO, null included, reaches
	 * the native method unchanged, and its result is returned as is.
	 */
	public ServiceResultOfT autocompleteTags (com.lansavio.notesapi.v1.models.AutocompleteTagsRequestDto p0)
	{
		return n_autocompleteTags (p0);
	}

	/**
	 * Has no Java body; the first registration entry binds it. Renaming it or changing its
	 * parameter type needs the same change in that entry's name and JNI signature.
	 */
	private native ServiceResultOfT n_autocompleteTags (com.lansavio.notesapi.v1.models.AutocompleteTagsRequestDto p0);


	public ServiceResultOfT changeNoteStyles (com.lansavio.notesapi.v1.models.ChangeNoteStylesRequestDto p0)
	{
		return n_changeNoteStyles (p0);
	}

	/**
	 * The pattern repeats for each operation: one public interface method and one private native
	 * method whose name is the public name prefixed with n_.
	 */
	private native ServiceResultOfT n_changeNoteStyles (com.lansavio.notesapi.v1.models.ChangeNoteStylesRequestDto p0);


	public ServiceResultOfT createNotebooks (com.lansavio.notesapi.v1.models.CreateNotebooksRequestDto p0)
	{
		return n_createNotebooks (p0);
	}

	/**
	 * The create, edit and find operations below take one request DTO each, so a single call
	 * carries the whole batch that DTO describes.
	 */
	private native ServiceResultOfT n_createNotebooks (com.lansavio.notesapi.v1.models.CreateNotebooksRequestDto p0);


	public ServiceResultOfT createNotes (com.lansavio.notesapi.v1.models.CreateNotesRequestDto p0)
	{
		return n_createNotes (p0);
	}

	private native ServiceResultOfT n_createNotes (com.lansavio.notesapi.v1.models.CreateNotesRequestDto p0);


	public ServiceResultOfT createSyncItems (com.lansavio.notesapi.v1.models.CreateSyncItemsRequestDto p0)
	{
		return n_createSyncItems (p0);
	}

	private native ServiceResultOfT n_createSyncItems (com.lansavio.notesapi.v1.models.CreateSyncItemsRequestDto p0);


	public ServiceResultOfT editNotebooks (com.lansavio.notesapi.v1.models.EditNotebooksRequestDto p0)
	{
		return n_editNotebooks (p0);
	}

	private native ServiceResultOfT n_editNotebooks (com.lansavio.notesapi.v1.models.EditNotebooksRequestDto p0);


	public ServiceResultOfT editNotes (com.lansavio.notesapi.v1.models.EditNotesRequestDto p0)
	{
		return n_editNotes (p0);
	}

	private native ServiceResultOfT n_editNotes (com.lansavio.notesapi.v1.models.EditNotesRequestDto p0);


	public ServiceResultOfT findNotebooks (com.lansavio.notesapi.v1.models.FindNotebooksRequestDto p0)
	{
		return n_findNotebooks (p0);
	}

	private native ServiceResultOfT n_findNotebooks (com.lansavio.notesapi.v1.models.FindNotebooksRequestDto p0);


	public ServiceResultOfT findNotes (com.lansavio.notesapi.v1.models.FindNotesRequestDto p0)
	{
		return n_findNotes (p0);
	}

	private native ServiceResultOfT n_findNotes (com.lansavio.notesapi.v1.models.FindNotesRequestDto p0);


	public ServiceResultOfT getNoteStyleStatuses (com.lansavio.notesapi.v1.models.GetNoteStyleStatusesRequestDto p0)
	{
		return n_getNoteStyleStatuses (p0);
	}

	/**
	 * The get operations follow the same forwarding path; any status or error is carried inside
	 * the returned ServiceResultOfT rather than handled here.
	 */
	private native ServiceResultOfT n_getNoteStyleStatuses (com.lansavio.notesapi.v1.models.GetNoteStyleStatusesRequestDto p0);


	public ServiceResultOfT getNotebooks (com.lansavio.notesapi.v1.models.GetNotebooksRequestDto p0)
	{
		return n_getNotebooks (p0);
	}

	private native ServiceResultOfT n_getNotebooks (com.lansavio.notesapi.v1.models.GetNotebooksRequestDto p0);


	public ServiceResultOfT getNotes (com.lansavio.notesapi.v1.models.GetNotesRequestDto p0)
	{
		return n_getNotes (p0);
	}

	private native ServiceResultOfT n_getNotes (com.lansavio.notesapi.v1.models.GetNotesRequestDto p0);


	public ServiceResultOfT getNotesMarkup (com.lansavio.notesapi.v1.models.GetNotesMarkupRequestDto p0)
	{
		return n_getNotesMarkup (p0);
	}

	private native ServiceResultOfT n_getNotesMarkup (com.lansavio.notesapi.v1.models.GetNotesMarkupRequestDto p0);


	public ServiceResultOfT getSyncItems (com.lansavio.notesapi.v1.models.GetSyncItemsRequestDto p0)
	{
		return n_getSyncItems (p0);
	}

	private native ServiceResultOfT n_getSyncItems (com.lansavio.notesapi.v1.models.GetSyncItemsRequestDto p0);


	public ServiceResultOfT getSyncServerInfo (com.lansavio.notesapi.v1.models.GetSyncServerInfoRequestDto p0)
	{
		return n_getSyncServerInfo (p0);
	}

	/**
	 * Bound by the getSyncServerInfo entry; like the others, its JNI signature spells out the full
	 * package path of its DTO.
	 */
	private native ServiceResultOfT n_getSyncServerInfo (com.lansavio.notesapi.v1.models.GetSyncServerInfoRequestDto p0);


	public ServiceResultOfT syncDown (com.lansavio.notesapi.v1.models.SyncDownRequestDto p0)
	{
		return n_syncDown (p0);
	}

	/**
	 * The sync operations have no ordering enforced in this class; a caller may invoke syncDown
	 * and syncUp independently.
	 */
	private native ServiceResultOfT n_syncDown (com.lansavio.notesapi.v1.models.SyncDownRequestDto p0);


	public ServiceResultOfT syncUp (com.lansavio.notesapi.v1.models.SyncUpRequestDto p0)
	{
		return n_syncUp (p0);
	}

	/**
	 * Last native method in the table; adding an INotesApi operation requires a public method, a
	 * native method and a new registration entry together.
	 */
	private native ServiceResultOfT n_syncUp (com.lansavio.notesapi.v1.models.SyncUpRequestDto p0);

	/**
	 * Raw list of Java objects the managed peer refers to. As a field of this wrapper, its entries
	 * stay reachable for as long as this wrapper does. It stays null until the first reference is
	 * added.
	 */
	private java.util.ArrayList refList;
	/**
	 * Called through IGCUserPeer so that a reference held on the managed side is mirrored by a
	 * Java reference the Java collector can see.
	 */
	public void monodroidAddReference (java.lang.Object obj)
	{
		// Lazy creation means a wrapper that never receives a reference allocates no list.
		if (refList == null)
			refList = new java.util.ArrayList ();
		// Duplicates are not filtered, so adding the same object twice stores it twice until the
		// next clear.
		refList.add (obj);
	}

	/**
	 * Drops every mirrored reference at once, so those objects become collectable unless something
	 * else reaches them.
	 */
	public void monodroidClearReferences ()
	{
		// Before any add, refList is null and this call does nothing. After a clear, the list
		// stays allocated and is reused by later adds.
		if (refList != null)
			refList.clear ();
	}
}
