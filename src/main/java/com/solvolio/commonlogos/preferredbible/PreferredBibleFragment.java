/*
 * Lists the candidate Bibles from the library catalog and lets the user pick one as the preferred
 * Bible, saving the choice to the key-link manager and the settings model. A background loader
 * with id 15 queries the catalog, and its callbacks put the results into the inherited resource
 * list. The active row follows the stored preferred Bible each time the activity is created, the
 * user changes or a non-sync update broadcast arrives. After a pick the fragment dismisses itself
 * when shown as a dialog, or navigates back with a resource command, first offering a purchase
 * when the resource cannot be downloaded.
 */
package com.solvolio.commonlogos.preferredbible;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.common.collect.Lists;
import com.solvolio.architecture.BackButtonLifecycleObserver;
import com.solvolio.commonlogos.CommonLogosServices;
import com.solvolio.commonlogos.DataUpdateUtility;
import com.solvolio.commonlogos.LogosServices;
import com.solvolio.commonlogos.R;
import com.solvolio.commonlogos.StoreActivity;
import com.solvolio.commonlogos.app.AppFeature;
import com.solvolio.commonlogos.resourcedisplay.ResourcePanelUtility;
import com.solvolio.digitallibrary.IResourceInfo;
import com.solvolio.digitallibrary.IResourceInfoUtility;
import com.solvolio.digitallibrary.JavaResourceInfoUtility;
import com.solvolio.digitallibrary.LibraryCatalog;
import com.solvolio.digitallibrary.ResourceField;
import com.solvolio.digitallibrary.ResourceFieldSet;
import com.solvolio.digitallibrary.ResourceInfo;
import com.solvolio.navigation.ScreenNavigator;
import com.solvolio.utility.StringUtility;
import com.solvolio.utility.android.ApplicationUtility;
import com.solvolio.utility.android.DatabaseUtility;
import com.solvolio.utility.android.OurAsyncTaskLoader;
import com.solvolio.utility.android.WindowUtility;
import com.solvolio.workspace.IWorkspaceModalFragment;

import java.util.List;

import kotlin.Unit;

/**
 * Preferred Bible picker.
 */
public final class PreferredBibleFragment extends ResourceListFragment implements IWorkspaceModalFragment
{
	/**
	 * Reads the preferred Bible candidates from the library catalog in the background and turns
	 * each cursor row into a ResourceInfo.
	 */
	private static class PreferredBibleLoader extends OurAsyncTaskLoader<List<ResourceInfo>>
	{
		/**
		 * The same field set is passed both to the catalog query and to
		 * createResourceInfoFromRecord, so each row is read with the columns it was fetched with.
		 */
		private static final ResourceFieldSet RESOURCE_FIELDS =
				new ResourceFieldSet(ResourceField.RESOURCE_ID, ResourceField.VERSION, ResourceField.TITLE,
						ResourceField.SORT_TITLE, ResourceField.DOWNLOAD_STATE, ResourceField.SUPPORTED_PLATFORMS,
						ResourceField.ABBREVIATED_TITLE, ResourceField.AUTHORS, ResourceField.CUSTOM_TITLE,
						ResourceField.CUSTOM_ABBREVIATED_TITLE);

		public PreferredBibleLoader(Context context)
		{
			super(context);
		}

		/**
		 * No intent action name is supplied for the loading-finished notice, nor for the
		 * loading-started one below.
		 */
		@Override
		public String getLoadingFinishedIntentAction()
		{
			return null;
		}

		@Override
		public String getLoadingStartedIntentAction()
		{
			return null;
		}

		@Override
		public List<ResourceInfo> loadInBackgroundCore()
		{
			// Rows for which createResourceInfoFromRecord returns null are skipped, so the list
			// can be shorter than the cursor; an empty cursor yields an empty list, not null.
			List<ResourceInfo> preferredBibles = Lists.newArrayList();

			Cursor cursor = CommonLogosServices.getLibraryCatalog().getPreferredBibleCandidates(RESOURCE_FIELDS);
			// The finally block closes the cursor even when reading a row throws.
			try
			{
				while (cursor.moveToNext())
				{
					ResourceInfo resourceInfo = LibraryCatalog.createResourceInfoFromRecord(cursor, RESOURCE_FIELDS);
					if (resourceInfo != null)
					{
						preferredBibles.add(resourceInfo);
					}
				}
			}
			finally
			{
				DatabaseUtility.closeQuietly(cursor);
			}

			return preferredBibles;
		}
	}

	/**
	 * Callbacks for loader id 15: onCreateLoader builds a PreferredBibleLoader on the hosting
	 * activity, and onLoadFinished applies the result to the list only while the fragment is still
	 * added.
	 */
	private final LoaderManager.LoaderCallbacks<List<ResourceInfo>> m_loaderCallbacks =
			new LoaderManager.LoaderCallbacks<List<ResourceInfo>>()
			{
				@Override
				public Loader<List<ResourceInfo>> onCreateLoader(int id, Bundle args)
				{
					return new PreferredBibleLoader(getActivity());
				}

				@Override
				public void onLoadFinished(Loader<List<ResourceInfo>> loader, List<ResourceInfo> data)
				{
					// The loader manager belongs to the activity, so results for other loader ids
					// can arrive here; 15 must match the id used in updateActiveResourceId.
					if (loader.getId() == 15)
					{
						// Because the loader outlives this fragment, a result can arrive after the
						// fragment is removed; it is dropped then.
						if (isAdded())
						{
							// A null result only clears the list, leaving the scroll flag and the
							// empty-view text as they were.
							if (data == null)
							{
								setResourceInfos(Lists.<ResourceInfo>newArrayList());
							}
							else
							{
								setResourceInfos(data);
								// Once rows exist, the list scrolls to the preferred Bible and the
								// empty-view text is set, which shows only when data is an empty
								// list.
								setScrollActiveResourceIntoView(true);
								scrollActiveResourceIntoViewIfPossible(false);
								getEmptyView().setText(getEmptyViewText());
							}
						}
					}
				}

				@Override
				public void onLoaderReset(Loader<List<ResourceInfo>> loader)
				{
				}
			};

	/**
	 * A non-sync data update re-reads the stored preferred Bible and restarts loader 15, so the
	 * candidates are queried again.
	 */
	private final BroadcastReceiver m_nonSyncUpdateReceiver = new BroadcastReceiver()
	{
		@Override
		public void onReceive(Context context, Intent intent)
		{
			updateActiveResourceId();
		}
	};

	public static PreferredBibleFragment newInstance()
	{
		return new PreferredBibleFragment();
	}

	/**
	 * Returns the title of the current preferred Bible.
	 *
	 * @return the title of the current preferred Bible
	 */
	public static String getPreferredBibleTitle()
	{
		// preferredBibleTitle first holds the stored resource id and is replaced only when the
		// catalog has a record for it; a null or empty id is returned as it is, and an id the
		// catalog does not know is returned in place of a title.
		Context applicationContext = ApplicationUtility.getApplicationContext();

		String preferredBibleTitle =
				LogosServices.getKeyLinkManager(applicationContext).getPreferredBibleResourceId();
		if (!StringUtility.isNullOrEmpty(preferredBibleTitle))
		{
			IResourceInfo resourceInfo =
					LogosServices.getLibraryCatalog().getResourceInfo(
							preferredBibleTitle,
							new ResourceFieldSet(ResourceField.TITLE, ResourceField.CUSTOM_TITLE));
			if (resourceInfo != null)
			{
				preferredBibleTitle = IResourceInfoUtility.getBestTitle(resourceInfo);
			}
		}
		return preferredBibleTitle;
	}

	/**
	 * Sets up the inherited list with an inline search bar and asks it to scroll the active
	 * resource into view once it is set.
	 */
	public PreferredBibleFragment()
	{
		setArguments(getArguments(SearchBarOption.INLINE, true));

		setScrollActiveResourceIntoView(true);
	}

	@Override
	public void initializeToolbar(Toolbar toolbar)
	{
		// The product configuration must hold an entry for AppFeature.PREFERRED_BIBLE, since its
		// title is read with no null check.
		toolbar.setTitle(
				CommonLogosServices.getProductConfiguration()
						.getAppFeatureInfoMap()
						.get(AppFeature.PREFERRED_BIBLE)
						.getTitle());

		toolbar.setNavigationOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// Toolbar navigation starts any needed download of the active Bible before
				// leaving, unlike the system back button handled in onViewCreated, which only
				// navigates back.
				downloadActiveResourceIfNeeded();

				ScreenNavigator.get(getContext()).goBack();
			}
		});
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState)
	{
		super.onActivityCreated(savedInstanceState);

		// getDialog is non-null only when the fragment is shown as a dialog, and only then is the
		// dialog titled.
		if (getDialog() != null)
		{
			getDialog().setTitle(R.string.preferred_bible);
		}

		// A null savedInstanceState means a fresh start, which calls initLoader and reuses any
		// existing loader with id 15; after recreation restartLoader throws that loader away and
		// queries again.
		updateActiveResourceId(savedInstanceState == null);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState)
	{
		super.onViewCreated(view, savedInstanceState);

		// The observer is tied to this fragment's lifecycle; the system back button navigates back
		// without the download step the toolbar button performs.
		BackButtonLifecycleObserver observer = new BackButtonLifecycleObserver(getActivity(), () -> {
			ScreenNavigator.get(getContext()).goBack();
			return Unit.INSTANCE;
		});

		getLifecycle().addObserver(observer);
	}

	@Override
	public void onResume()
	{
		super.onResume();

		// Registered here and unregistered in onPause, so the receiver reacts only while the
		// fragment is resumed.
		LocalBroadcastManager.getInstance(getActivity()).registerReceiver(
				m_nonSyncUpdateReceiver,
				DataUpdateUtility.getNonSyncUpdateIntentFilter());
	}

	@Override
	public void onPause()
	{
		super.onPause();

		// Any soft keyboard left open, for example by the inline search bar, is hidden before the
		// screen is left.
		WindowUtility.hideSoftKeyboard(getContext(), getActivity().getWindow());

		LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(m_nonSyncUpdateReceiver);
	}

	@Override
	protected String getEmptyViewText()
	{
		return getString(R.string.no_resources);
	}

	@Override
	protected void onUserChanged()
	{
		super.onUserChanged();

		// A user change re-reads the stored preferred Bible and restarts the loader so the
		// candidate list is queried again.
		updateActiveResourceId();
	}

	@Override
	protected void onResourceInfoSelected(int position, final ResourceInfo resourceInfo)
	{
		// The choice is saved before any dialog or navigation, so it stays saved whichever
		// purchase button is chosen; the settings model is updated only while an activity is
		// attached.
		LogosServices.getKeyLinkManager(ApplicationUtility.getApplicationContext())
				.setPreferredBibleResourceId(resourceInfo.getResourceId());
		Context applicationContext = getActivity() == null ? null : getActivity().getApplicationContext();
		if (applicationContext != null)
		{
			LogosServices.getSettingsModel(applicationContext)
					.setPreferredBibleResourceId(resourceInfo.getResourceId());
		}

		// Ask the user if they'd like to purchase the resource if necessary.  Otherwise, return the resource.
		if (!JavaResourceInfoUtility.isDownloadable(resourceInfo))
		{
			// askToPurchase completes the pick itself: each of its buttons, and cancelling,
			// dismisses or navigates back.
			askToPurchase(resourceInfo);
		}
		else
		{
			// If we're used as a dialog, just close the dialog.  Otherwise return the resource.
			if (getShowsDialog())
			{
				dismiss();
			}
			else
			{
				// The result is a command built from the resource id alone; if there is no
				// navigator, the fragment stays open.
				String command = ResourcePanelUtility.createLogos4AppCommand(resourceInfo.getResourceId(), null, null).toString();
				ScreenNavigator navigator = ScreenNavigator.get(getContext());
				if (navigator != null)
				{
					navigator.goBackWithResult(command);
				}
			}
		}
	}

	/**
	 * Queries whether the user would like to purchase the given resource, since it is not downloadable.
	 * @param resourceInfo  The resource to optionally purchase.
	 */
	private void askToPurchase(final IResourceInfo resourceInfo)
	{
		// The navigator is looked up once, before the dialog shows, and reused by every button;
		// when it is null, no result is returned on any path.
		final ScreenNavigator screenNavigator = ScreenNavigator.get(getContext());
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setTitle(R.string.offline_access);
		builder.setMessage(getString(R.string.purchase_resource_message, resourceInfo.getTitle()));
		// Use online ends the same way as picking a downloadable Bible: dismiss as a dialog, or
		// navigate back with the command.
		builder.setNegativeButton(getString(R.string.use_online), new DialogInterface.OnClickListener()
		{
			@Override
			public void onClick(DialogInterface dialog, int which)
			{
				if (getShowsDialog())
				{
					dismiss();
				}
				else
				{
					String command = ResourcePanelUtility.createLogos4AppCommand(resourceInfo.getResourceId(), null, null).toString();
					if (screenNavigator != null)
					{
						screenNavigator.goBackWithResult(command);
					}
				}
			}
		});
		// Learn more first dismisses or navigates back with the command, then opens the store for
		// this resource with the source tag PreferredBiblePicker.
		builder.setPositiveButton(getString(R.string.learn_more), new DialogInterface.OnClickListener()
		{
			@Override
			public void onClick(DialogInterface dialog, int which)
			{
				if (getShowsDialog())
				{
					dismiss();
				}
				else
				{
					String command = ResourcePanelUtility.createLogos4AppCommand(resourceInfo.getResourceId(), null, null).toString();
					if (screenNavigator != null)
					{
						screenNavigator.goBackWithResult(command);
					}
				}

				StoreActivity.startStoreActivityForResource(getActivity(), "PreferredBiblePicker", resourceInfo.getResourceId());
			}
		});
		// Unlike the two buttons, cancelling never dismisses; it always tries to navigate back
		// with the command.
		builder.setOnCancelListener(new DialogInterface.OnCancelListener()
		{
			@Override
			public void onCancel(DialogInterface dialog)
			{
				// Return the command even when we cancel.
				String command = ResourcePanelUtility.createLogos4AppCommand(resourceInfo.getResourceId(), null, null).toString();
				if (screenNavigator != null)
				{
					screenNavigator.goBackWithResult(command);
				}
			}
		});
		builder.show();
	}

	/**
	 * Used by the update receiver and onUserChanged, and both therefore restart the loader instead
	 * of reusing it.
	 */
	private void updateActiveResourceId()
	{
		updateActiveResourceId(false);
	}

	/**
	 * The stored preferred Bible is marked active before loading starts, so the finished load can
	 * scroll to it; isInitialLoad chooses initLoader, which keeps an existing id-15 loader, over
	 * restartLoader, which replaces it.
	 */
	private void updateActiveResourceId(boolean isInitialLoad)
	{
		Context applicationContext = ApplicationUtility.getApplicationContext();

		setActiveResourceId(
				LogosServices.getKeyLinkManager(applicationContext).getPreferredBibleResourceId());

		if (isInitialLoad)
		{
			getActivity().getSupportLoaderManager().initLoader(15, null, m_loaderCallbacks);
		}
		else
		{
			getActivity().getSupportLoaderManager().restartLoader(15, null, m_loaderCallbacks);
		}
	}
}
