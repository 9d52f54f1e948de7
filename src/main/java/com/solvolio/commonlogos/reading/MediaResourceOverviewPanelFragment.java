/*
 * Lists the media items of one resource in a reading panel and starts playback when a row is
 * tapped. A resource id arrives through makePendingRequest, or after recreation from the saved
 * "ResourceId" in the instance state. startLoadingResource then reads catalog info, preferences
 * and media metadata on a background task and passes them to MediaContentsAdapter on the main
 * thread. Requests are processed only while the views are interactive, a state set in
 * onViewStateRestored and cleared in onDestroyView. A tapped row runs a second task that either
 * queues audio with AudioController or opens the media viewer, and a long press on a row's
 * progress indicator marks it completed or reset.
 */
package com.solvolio.commonlogos.reading;

import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.google.common.collect.Lists;
import com.solvolio.architecture.CloseableLock;
import com.solvolio.architecture.SinaiLock;
import com.solvolio.commonlogos.CommonLogosServices;
import com.solvolio.commonlogos.HistoryOptions;
import com.solvolio.commonlogos.LogosServices;
import com.solvolio.commonlogos.MediaItemCoverImageView;
import com.solvolio.commonlogos.MediaProgressIndicator;
import com.solvolio.commonlogos.NavigationSource;
import com.solvolio.commonlogos.PaneLinkOptions;
import com.solvolio.commonlogos.R;
import com.solvolio.commonlogos.ReadingPaneLocation;
import com.solvolio.commonlogos.ReadingPanelBackHistoryManager;
import com.solvolio.commonlogos.TrackerUtility;
import com.solvolio.commonlogos.audio.AudioController;
import com.solvolio.commonlogos.audio.MediaResourceAudioDataSource;
import com.solvolio.commonlogos.audio.MediaResourceAudioRequest;
import com.solvolio.commonlogos.resourcedisplay.IReadingFragment;
import com.solvolio.commonlogos.resourcedisplay.PaneMenu;
import com.solvolio.commonlogos.resourcedisplay.ResourcePanelArguments;
import com.solvolio.commonlogos.resourceinfo.view.ResourceInfoFragment;
import com.solvolio.digitallibrary.DrmRestrictions;
import com.solvolio.digitallibrary.IResourceInfo;
import com.solvolio.digitallibrary.IResourceInfoUtility;
import com.solvolio.digitallibrary.ImageLoader;
import com.solvolio.digitallibrary.LogosResource;
import com.solvolio.digitallibrary.LogosResourcePosition;
import com.solvolio.digitallibrary.MediaMetadata;
import com.solvolio.digitallibrary.Resource;
import com.solvolio.digitallibrary.ResourceFieldSet;
import com.solvolio.digitallibrary.ResourceInfo;
import com.solvolio.digitallibrary.ResourceManager;
import com.solvolio.digitallibrary.ResourcePreferences;
import com.solvolio.utility.FileUtility;
import com.solvolio.utility.MediaUtility;
import com.solvolio.utility.RunnableOfT2;
import com.solvolio.utility.StringUtility;
import com.solvolio.utility.TimeUtility;
import com.solvolio.utility.WorkState;
import com.solvolio.utility.android.ApplicationUtility;
import com.solvolio.utility.android.DelayedWorkingIndicator;
import com.solvolio.utility.android.DialogUtility;
import com.solvolio.utility.android.OurAsyncTask;
import com.solvolio.workspace.WorkspaceControlService;
import com.solvolio.workspace.model.WorkspaceManager;

import java.util.Collections;
import java.util.List;

/**
 * Implementing IShowGlobalPaneWork lets the parent forward global work start and finish, which
 * only drives this panel's working indicator and is ignored while the views are not interactive.
 */
public final class MediaResourceOverviewPanelFragment extends ReadingPanelFragment implements IShowGlobalPaneWork
{
	/**
	 * The resource currently shown, or null until a load completes; it is assigned only on the
	 * main thread through setResourceInfo and feeds the menu, the saved state, history and
	 * playback.
	 */
	private IResourceInfo m_resourceInfo;
	/**
	 * A request waiting for the views to be ready; it is cleared as it is consumed, so each
	 * request is processed at most once.
	 */
	private ResourcePanelArguments m_pendingRequest;
	/**
	 * True from onViewStateRestored until onDestroyView; async callbacks check it so they don't
	 * touch views that are gone.
	 */
	private boolean m_viewsInteractive;

	private DelayedWorkingIndicator m_workingIndicator;

	private MediaContentsAdapter m_contentsAdapter;

	/**
	 * Each task field holds the latest task started; starting another cancels it, and
	 * onPostExecute clears the field only if it still points at itself.
	 */
	private OurAsyncTask<Void, Void, Boolean> m_startLoadingResourceInfoTask;
	private OurAsyncTask<Void, Void, Boolean> m_startPlayingTask;
	/**
	 * Captured while loading the resource and later passed to the media viewer activity.
	 */
	private DrmRestrictions m_drmRestrictions;
	/**
	 * Per-resource preferences that hold saved media positions by article id; created by the load
	 * task and shared with the adapter and the play task.
	 */
	private ResourcePreferences m_resourcePreferences;

	private final AdapterView.OnItemClickListener m_onItemClickListener = new AdapterView.OnItemClickListener()
	{
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id)
		{
			// The position indexes the adapter's current list, so the tapped row and the model
			// always match.
			startPlaying(m_contentsAdapter.getItem(position));
		}
	};

	private final PaneMenu.PaneMenuItemListener m_paneMenuItemListener = new PaneMenu.PaneMenuItemListener()
	{
		@Override
		public void onPaneOptionsItemSelected(PaneMenu.PaneMenuItem item)
		{
			// Id 100 is the one given to the resource-info item in createPaneMenu; nothing happens
			// until an activity is attached and a resource has loaded.
			if(getActivity() != null && m_resourceInfo != null && item.getItemId() == 100)
			{
				ResourceInfoFragment fragment = ResourceInfoFragment.newInstance(m_resourceInfo.getResourceId());
				fragment.show(getActivity().getSupportFragmentManager(), "ResourceInfoFragment");
			}
		}
	};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		View view = inflater.inflate(R.layout.fragment_media_overview, container, false);
		// The adapter lives only as long as the view, so processPendingRequest's null check on it
		// also tells whether the view exists.
		m_contentsAdapter = new MediaContentsAdapter(inflater);
		return view;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState)
	{
		super.onViewCreated(view, savedInstanceState);

		ListView listView = (ListView)view.findViewById(android.R.id.list);
		listView.setAdapter(m_contentsAdapter);
		listView.setOnItemClickListener(m_onItemClickListener);
		listView.setOnTouchListener(WorkspaceControlService.createTouchListener(getContext(), true, false));

		m_workingIndicator = new DelayedWorkingIndicator((ProgressBar)view.findViewById(R.id.read_working_progress));
	}

	public void makePendingRequest(ResourcePanelArguments pendingRequest)
	{
		m_pendingRequest = pendingRequest;

		// Processed now if the views are ready; otherwise onViewStateRestored picks it up.
		processPendingRequest();
	}

	@Override
	public void onViewStateRestored(Bundle savedInstanceState)
	{
		super.onViewStateRestored(savedInstanceState);
		// Set before processing so the guard in processPendingRequest passes.
		m_viewsInteractive = true;
		if (m_pendingRequest != null)
		{
			processPendingRequest();
		}
		else if(savedInstanceState != null)
		{
			// A restored resource uses HistoryOptions.EXCLUDE, so recreating the panel adds no
			// history entry, unlike processPendingRequest, which uses INCLUDE.
			int navigationId = LogosServices.getHistoryManager(ApplicationUtility.getApplicationContext()).getPanelBackHistoryManager().getNextNavigationId();
			ReadingPanelNavigationArguments panelNavArgs = new ReadingPanelNavigationArguments(navigationId, NavigationSource.OTHER, PaneLinkOptions.DO_NOT_LINK, HistoryOptions.EXCLUDE);
			startLoadingResource(savedInstanceState.getString("ResourceId"), panelNavArgs);
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState)
	{
		super.onSaveInstanceState(outState);
		// If nothing has loaded, no id is saved; on restore getString returns null and
		// startLoadingResource logs and returns.
		if(m_resourceInfo != null)
		{
			outState.putString("ResourceId", m_resourceInfo.getResourceId());
		}
	}

	@Override
	protected void onCreatePaneOptionsMenu()
	{
		((IReadingFragment)getParentFragment()).onCreatePaneOptionsMenu(createPaneMenu());
	}

	private PaneMenu createPaneMenu()
	{
		PaneMenu menu = new PaneMenu();
		// Group 999, item id 100, order 0; the id must match the check in m_paneMenuItemListener.
		menu.add(999, 100, 0, R.string.resource_info).setIcon(R.drawable.ic_menu_info);
		menu.setPaneMenuItemListener(m_paneMenuItemListener);

		return menu;
	}

	@Override
	public void onGlobalWorkStarted(boolean showUi)
	{
		if (m_viewsInteractive) onPanelWorkStarted(showUi);
	}

	@Override
	public void onGlobalWorkFinished()
	{
		if (m_viewsInteractive) onPanelWorkFinished();
	}

	public void onPanelWorkStarted(boolean showUi)
	{
		if (m_viewsInteractive) m_workingIndicator.show(showUi);
	}

	public void onPanelWorkFinished()
	{
		IReadingFragment readingFragment = (IReadingFragment)getParentFragment();
		// The indicator hides only when this panel has no work and the parent is not globally
		// working, so overlapping panel and global work keep it visible until both end.
		if (m_viewsInteractive && !isWorking() && (readingFragment == null || !readingFragment.isGloballyWorking()))
		{
			m_workingIndicator.hide();
		}
	}

	public String getResourceId()
	{
		return m_resourceInfo == null ? null : m_resourceInfo.getResourceId();
	}

	@Override
	public void onDestroyView()
	{
		super.onDestroyView();
		m_viewsInteractive = false;
		// With the adapter null, later pending requests stay stored until a new view is created.
		m_contentsAdapter = null;
	}

	@Override
	public ReadingPanelKind getReadingPanelKind()
	{
		return ReadingPanelKind.MEDIA_OVERVIEW;
	}

	private boolean isWorking()
	{
		// This panel has no work of its own in progress.
		return false;
	}

	private void processPendingRequest()
	{
		// If any condition fails, the request stays in m_pendingRequest for a later call.
		if (m_pendingRequest != null && m_contentsAdapter != null && m_viewsInteractive)
		{
			int navigationId = LogosServices.getHistoryManager(ApplicationUtility.getApplicationContext()).getPanelBackHistoryManager().getNextNavigationId();
			ReadingPanelNavigationArguments panelNavArgs = new ReadingPanelNavigationArguments(navigationId, NavigationSource.OTHER, PaneLinkOptions.DO_NOT_LINK, HistoryOptions.INCLUDE);

			// The field is cleared before loading starts, so a reentrant call cannot start the
			// same request twice.
			ResourcePanelArguments pendingRequest = m_pendingRequest;
			m_pendingRequest = null;
			startLoadingResource(pendingRequest.getRequestedResourceId(), panelNavArgs);
		}
	}

	private void setResourceInfo(IResourceInfo resourceInfo)
	{
		m_resourceInfo = resourceInfo;
		setTitle(IResourceInfoUtility.getBestTitle(resourceInfo));
	}

	private void startLoadingResource(final String resourceId, final ReadingPanelNavigationArguments panelNavigationArguments)
	{
		// Covers both a null and an empty id.
		if(TextUtils.isEmpty(resourceId))
		{
			Log.w("MediaResourceOverviewPanelFragment", "attempted to load empty media resource id");
			return;
		}

		// cancel(false) does not interrupt a running background step; the isCancelled checks in
		// the old task make its result be ignored.
		if(m_startLoadingResourceInfoTask != null)
		{
			m_startLoadingResourceInfoTask.cancel(false);
		}
		m_startLoadingResourceInfoTask = OurAsyncTask.execute(new OurAsyncTask<Void, Void, Boolean>()
		{
			// This field shadows the fragment's m_resourceInfo, so the fragment's value changes
			// only in onPostExecute through setResourceInfo.
			private ResourceInfo m_resourceInfo;
			private List<MediaItemDisplayModel> m_mediaItemDisplayModels;

			@Override
			protected void onPreExecute() { onPanelWorkStarted(true); }

			@Override
			protected Boolean doInBackground(Void... params)
			{
				m_resourceInfo = CommonLogosServices.getLibraryCatalog().getResourceInfo(resourceId, ResourceFieldSet.ALL_FIELDS);
				// A task cancelled by a newer load stops here before opening the resource.
				if (isCancelled()) return false;

				// Gets the ResourcePreferences associated with this resource to determine last played position
				if(m_resourceInfo != null)
				{
					m_resourcePreferences = new ResourcePreferences(LogosServices.getPreferencesManager(ApplicationUtility.getApplicationContext()), m_resourceInfo.getResourceId());
				}

				m_mediaItemDisplayModels = Lists.newArrayList();

				// The resource is opened and its media metadata enumerated while holding the
				// per-resource lock on this id; it is closed before the lock is released.
				try (CloseableLock lock = SinaiLock.INSTANCE.lock(resourceId);
					Resource resource = CommonLogosServices.getOpenResourceHelper().openResource(resourceId))
				{
					if (resource != null)
					{
						m_drmRestrictions = resource.getDrmRestrictions(getWorkState());

						final String resourceVersion = resource.getVersion();

						new ImageLoader(ResourceManager.getInstance(), resourceId, resourceVersion);

						// The callback runs once per media item with its article id, and the
						// enumeration order becomes the row order in the list.
						resource.enumerateDisplayArticleMediaMetadata(new RunnableOfT2<MediaMetadata, String>()
						{
							@Override
							public void run(MediaMetadata mediaMetadata, String articleId)
							{
								MediaItemDisplayModel mediaItemDisplayModel = new MediaItemDisplayModel(mediaMetadata, resourceId, resourceVersion, articleId);
								m_mediaItemDisplayModels.add(mediaItemDisplayModel);
							}
						});
					}

					// The view is tracked whenever the resource open completes, even when the open
					// returned null.
					TrackerUtility.sendView("/media_view", resourceId);

					// False when the resource could not be opened, which makes onPostExecute skip
					// the UI update.
					return resource != null;
				}
			}

			@Override
			protected void onPostExecute(Boolean hasResource)
			{
				// Only the current task clears the field, so a newer task's reference is not lost.
				if (m_startLoadingResourceInfoTask == this) m_startLoadingResourceInfoTask = null;
				// Called whatever the outcome so the indicator can hide.
				onPanelWorkFinished();

				// If the panel fragment was destroyed or the task cancelled, don't do any more work
				if (hasResource == Boolean.TRUE && m_resourceInfo != null && !isCancelled() && m_viewsInteractive)
				{
					setResourceInfo(m_resourceInfo);

					// Preferences are set before the list because setting the list calls
					// notifyDataSetChanged, and getView reads positions from the preferences.
					m_contentsAdapter.setResourcePreferences(m_resourcePreferences);
					m_contentsAdapter.setMediaItemDisplayModels(m_mediaItemDisplayModels);
					updateHistory(panelNavigationArguments);

					// All three location parts are null, since an overview shows no position
					// inside the resource.
					ReadingPaneLocation panelLocation = new ReadingPaneLocation(null, null, null);
					getParent().onPanelLocationChanged(panelNavigationArguments, panelLocation);
				}
			}
		}, new Void[0]);
	}

	private void startPlaying(final MediaItemDisplayModel target)
	{
		if(target == null)
		{
			Log.w("MediaResourceOverviewPanelFragment", "Attempted to play null MediaItemDisplayModel");
			return;
		}

		if(m_startPlayingTask != null)
		{
			m_startPlayingTask.cancel(false);
		}

		m_startPlayingTask = OurAsyncTask.execute(new OurAsyncTask<Void, Void, Boolean>()
		{
			private MediaResourceAudioDataSource audioDataSource;
			private MediaResourceAudioRequest audioRequest;
			private String savedResourcePosition;

			@Override
			protected void onPreExecute() { onPanelWorkStarted(true); }
			@Override
			protected Boolean doInBackground(Void... params)
			{
				// Rows exist only after a load has set the fragment's m_resourceInfo, which this
				// reads.
				IResourceInfo resourceInfo = m_resourceInfo;
				String resourceId = resourceInfo.getResourceId();

				try (CloseableLock lock = SinaiLock.INSTANCE.lock(resourceId))
				{
					LogosResource resource = (LogosResource)LogosServices.getOpenResourceHelper().openResource(resourceId);
					try
					{
						// Metadata for the tapped article is null when the resource could not be
						// opened.
						MediaMetadata mediaMetadata = resource == null ? null : resource.loadMediaMetadataForArticleId(target.getArticleId(), WorkState.NONE);
						if (target == null || isCancelled()) return false;

						int articleNumber = target.getDisplayArticleId();
						// Offset 0 is the start of the article; the serialized position is used
						// both by the audio request and by the media viewer.
						LogosResourcePosition resourcePosition = new LogosResourcePosition(resource, articleNumber, 0);
						savedResourcePosition = resourcePosition.saveToString();
						if (savedResourcePosition == null || isCancelled()) return false;

						String mediaFileName = target.getName();
						// Only names with an audio extension take this path; other files leave
						// audioDataSource null, so onPostExecute opens the media viewer instead.
						if (mediaFileName != null && FileUtility.hasAudioExtension(mediaFileName))
						{
							this.audioDataSource = new MediaResourceAudioDataSource(resourceId);

							if (isCancelled()) return false;

							// Positions are stored in milliseconds per article id, as
							// updateMediaPosition writes them.
							int mediaPosition = m_resourcePreferences.getMediaPosition(resource.articleNumberToArticleId(articleNumber));
							final int startPosition;
							if(mediaMetadata != null && MediaUtility.isMillisecondsAtEndOfMedia(mediaMetadata, mediaPosition))
							{
								startPosition = 0;
							}
							else
							{
								startPosition = mediaPosition;
							}

							// Start at the saved position, or from the beginning if playback had already finished.
							this.audioRequest = new MediaResourceAudioRequest(savedResourcePosition, true, startPosition, false);
						}
					}
					finally
					{
						// The resource is closed here, still inside the per-resource lock.
						if (resource != null) resource.close();
					}
				}

				// True even for non-audio items, so onPostExecute can open the viewer once a
				// position string exists.
				return true;
			}

			@Override
			protected void onPostExecute(Boolean success)
			{
				if (m_startPlayingTask == this) m_startPlayingTask = null;
				onPanelWorkFinished();

				// The workspace control is shown after any task that was not cancelled, even one
				// that failed.
				if (!isCancelled()) WorkspaceControlService.get(getContext()).show();

				if (audioDataSource != null && audioRequest != null && success == Boolean.TRUE && !isCancelled())
				{
					AudioController.getInstance().requestNavigation(audioDataSource, audioRequest);
				}
				else if (savedResourcePosition != null && success == Boolean.TRUE && !isCancelled())
				{
					// Opens the media viewer with the saved position and the DRM restrictions
					// captured during loading.
					LogosServices.getViewMediaManager(ApplicationUtility.getApplicationContext()).startViewMediaActivity(getActivity(), getResourceId(), null, target.getName(), target.getArticleId(), savedResourcePosition, getParent().getWorksheetSectionId(), m_drmRestrictions);
				}
			}
		}, new Void[0]);
	}

	private void updateHistory(ReadingPanelNavigationArguments panelNavigationArguments)
	{
		// History entries need a worksheet section, so without one nothing is recorded.
		String worksheetSectionId = getParent().getWorksheetSectionId();
		if(StringUtility.isNullOrEmpty(worksheetSectionId))
		{
			Log.w("MediaResourceOverviewPanelFragment", "No worksheetsectionId so not adding to history");
			return;
		}

		// Restored loads carry HistoryOptions.EXCLUDE and stop here.
		if(m_resourceInfo != null && getParent() != null && WorkspaceManager.INSTANCE.isWorksheetSectionShown(worksheetSectionId)
		   && panelNavigationArguments.getHistoryOptions() != HistoryOptions.EXCLUDE)
		{
			ReadingPanelBackHistoryManager panelBackHistory = LogosServices.getHistoryManager(ApplicationUtility.getApplicationContext()).getPanelBackHistoryManager();

			String resourceName = IResourceInfoUtility.getBestTitle(m_resourceInfo);
			int navigationId = panelBackHistory.getNextNavigationId();

			String resourceId = m_resourceInfo.getResourceId();
			if(resourceId != null)
			{
				MediaResourceOverviewHistoryItem newItem = new MediaResourceOverviewHistoryItem(resourceName, worksheetSectionId, navigationId, NavigationSource.OTHER, resourceId);

				// The item is submitted only if it differs from the last back-history item for
				// this section, so reopening the same resource does not stack duplicates.
				if(!newItem.equals(panelBackHistory.findLastBackHistoryItemForWorksheetSection(worksheetSectionId)))
				{
					panelBackHistory.submitBackHistoryItem(newItem);
					LogosServices.getHistoryManager(ApplicationUtility.getApplicationContext()).submitHistoryItemAsync(newItem);
				}

				// The resource use is recorded even when the history item was a duplicate.
				LogosServices.getResourceUsesManager(ApplicationUtility.getApplicationContext()).saveResourceUse(m_resourceInfo.getResourceId());
			}
		}
	}

	public final class MediaContentsAdapter extends BaseAdapter
	{
		private LayoutInflater m_inflater;
		private List<MediaItemDisplayModel> m_mediaItemDisplayModels;
		private ResourcePreferences m_resourcePreferences;

		public MediaContentsAdapter(LayoutInflater inflater)
		{
			m_inflater = inflater;
			// An empty list until a load finishes, so getCount returns 0 and no row is bound.
			m_mediaItemDisplayModels = Collections.emptyList();
		}

		public void setResourcePreferences(ResourcePreferences resourcePreferences)
		{
			m_resourcePreferences = resourcePreferences;
		}

		public void setMediaItemDisplayModels(List<MediaItemDisplayModel> mediaItemDisplayModels)
		{
			// Null becomes an empty list, so getCount and getItem never see null.
			m_mediaItemDisplayModels = mediaItemDisplayModels == null ? Collections.<MediaItemDisplayModel>emptyList() : mediaItemDisplayModels;
			notifyDataSetChanged();
		}

		@Override
		public int getCount()
		{
			return m_mediaItemDisplayModels.size();
		}

		@Override
		public MediaItemDisplayModel getItem(int position)
		{
			return m_mediaItemDisplayModels.get(position);
		}

		@Override
		public long getItemId(int position)
		{
			// Ids are row positions, so they change whenever the list is replaced.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent)
		{
			ViewHolder viewHolder;
			// A new row view caches its children in a ViewHolder tag; recycled rows reuse it
			// without further lookups.
			if (convertView == null)
			{
				convertView = m_inflater.inflate(R.layout.media_overview_list_item, parent, false);

				viewHolder = new ViewHolder();
				viewHolder.title = (TextView)convertView.findViewById(R.id.title);
				viewHolder.duration = (TextView)convertView.findViewById(R.id.duration);
				viewHolder.thumbnailImage = (MediaItemCoverImageView)convertView.findViewById(R.id.thumbnailImage);
				viewHolder.playbackProgressImage = (MediaProgressIndicator)convertView.findViewById(R.id.playbackProgress);

				convertView.setTag(viewHolder);
			}
			else
			{
				viewHolder = (ViewHolder)convertView.getTag();
			}

			MediaItemDisplayModel mediaItemDisplayModel = m_mediaItemDisplayModels.get(position);

			viewHolder.title.setText(mediaItemDisplayModel.getTitle());

			// formatElapsedTime takes seconds, for example a length of 95 shows as "01:35"; images
			// and nonpositive lengths show an empty string.
			viewHolder.duration.setText(mediaItemDisplayModel.isImage() || mediaItemDisplayModel.getVideoLength() <= 0 ?
					"" : DateUtils.formatElapsedTime(mediaItemDisplayModel.getVideoLength()));
			viewHolder.thumbnailImage.setMediaItemInfoAsync(mediaItemDisplayModel.getResourceId(), mediaItemDisplayModel.getResourceVersion(), mediaItemDisplayModel.getThumbnailName());

			// Skip progress updates for images.
			int mediaPosition = mediaItemDisplayModel.isImage() ? 0 : m_resourcePreferences.getMediaPosition(mediaItemDisplayModel.getArticleId());
			// The position is read on every bind, so changes from playback or the long-press
			// dialog appear the next time the row is drawn.
			viewHolder.playbackProgressImage.setMediaModelAndPosition(mediaItemDisplayModel, mediaPosition);

			// Images get a null listener, which also clears a listener left on a recycled view by
			// an earlier non-image row.
			View.OnLongClickListener onLongClickListener = !mediaItemDisplayModel.isImage() ? new View.OnLongClickListener()
			{
				@Override
				public boolean onLongClick(View v)
				{
					final MediaProgressIndicator progressIndicator = (MediaProgressIndicator)v;
					// The model comes from the indicator rather than the captured position, so it
					// stays right when the row is recycled.
					final MediaItemDisplayModel item = progressIndicator.getMediaItemDisplayModel();

					AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
					builder.setMessage(item.getTitle());

					builder.setPositiveButton(R.string.devotion_status_completed, new DialogInterface.OnClickListener()
					{
						@Override
						public void onClick(DialogInterface dialog, int choice)
						{
							// -1 stands for completed and is turned into the full length in
							// updateMediaPosition.
							updateMediaPosition(progressIndicator, -1);
						}
					});

					builder.setNegativeButton(R.string.reset, new DialogInterface.OnClickListener()
					{
						@Override
						public void onClick(DialogInterface dialog, int choice)
						{
							// 0 resets progress to the start of the item.
							updateMediaPosition(progressIndicator, 0);
						}
					});

					builder.setNeutralButton(R.string.cancel, DialogUtility.CANCEL_CLICK_LISTENER);
					builder.show();

					return true;
				}

				private void updateMediaPosition(MediaProgressIndicator progressIndicator, int newPosition)
				{
					MediaItemDisplayModel item = progressIndicator.getMediaItemDisplayModel();
					if (newPosition < 0)
					{
						// The length in seconds becomes milliseconds, for example 95 becomes
						// 95000, marking the item as played to the end.
						newPosition = (int)TimeUtility.secondsToMilliseconds(item.getVideoLength());
					}

					// The position is written through a fresh preferences object for the item's
					// resource, keyed by its article id.
					ResourcePreferences resPref = new ResourcePreferences(LogosServices.getPreferencesManager(ApplicationUtility.getApplicationContext()),
							item.getResourceId());
					resPref.setMediaPosition(item.getArticleId(), newPosition);

					// Only this indicator updates at once; other rows pick up the change when they
					// are bound again.
					progressIndicator.setMediaModelAndPosition(item, newPosition);
				}
			}
					: null;

			viewHolder.playbackProgressImage.setOnLongClickListener(onLongClickListener);

			return convertView;
		}

		/**
		 * Holds the row's child views so getView avoids repeated findViewById calls on recycled
		 * rows.
		 */
		private class ViewHolder
		{
			TextView title;
			TextView duration;
			MediaItemCoverImageView thumbnailImage;
			MediaProgressIndicator playbackProgressImage;
		}
	}


}
