/*
 * Shows the topic guide as a web panel and turns a typed query into a topic key.
 * onStartParseGuideKeyForQuery fetches suggestions in an OurAsyncTask. With no result it only logs
 * a warning, with one it loads that suggestion, and with several it lets the user pick from a
 * dialog backed by the shared adapter. loadSuggestion turns the chosen suggestion into a
 * TopicGuideKey for finishParseGuideKeyForQuery. createUrl builds the guide URL from that key, and
 * parseGuideWebResponseContent reads reference metadata from the response to replace the key and
 * set the subtitle. The suggestion service is created lazily and closed in onDestroy.
 */
package com.solvolio.commonlogos.guides;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.SpannedString;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.StringRes;
import androidx.appcompat.app.AlertDialog;

import com.google.common.base.Preconditions;
import com.google.common.base.Verify;
import com.google.common.collect.ImmutableMap;
import com.solvolio.commonlogos.CommonLogosServices;
import com.solvolio.commonlogos.LogosBaseUri;
import com.solvolio.commonlogos.LogosServices;
import com.solvolio.commonlogos.R;
import com.solvolio.commonlogos.TrackerUtility;
import com.solvolio.commonlogos.app.EmptyStateViewManager;
import com.solvolio.commonlogos.guides.guidekey.TopicGuideKeyManager;
import com.solvolio.commonlogos.onboarding.OnboardingDialogUtility;
import com.solvolio.commonlogos.onboarding.SpanFormatter;
import com.solvolio.commonlogos.reading.ReadingPanelKind;
import com.solvolio.datatypes.IDataTypeReference;
import com.solvolio.utility.ParametersDictionary;
import com.solvolio.utility.StringUtility;
import com.solvolio.utility.UriUtility;
import com.solvolio.utility.UrlEncoding;
import com.solvolio.utility.android.ApplicationUtility;
import com.solvolio.utility.android.OurAsyncTask;

import java.net.URI;
import java.util.Collections;
import java.util.List;

public final class TopicGuidePanelFragment extends WebViewGuidePanelFragment
{
	//region Construction and destruction
	@NonNull
	public static TopicGuidePanelFragment newInstance()
	{
		return new TopicGuidePanelFragment();
	}

	public TopicGuidePanelFragment()
	{
		super(new TopicGuideKeyManager());
		// Starts as an empty string so the subtitle and history title are never null before a
		// guide response sets the text.
		m_userVisibleString = "";
		// Left null here; getSuggestionService creates it on the first search.
		m_suggestionService = null;
		// One adapter is reused by every suggestions dialog; it starts with no items and gets each
		// result list through setSuggestions.
		m_suggestionAdapter = new TopicSuggestionsAdapter(Collections.emptyList());
	}

	@Override
	public void onDestroy()
	{
		super.onDestroy();
		// The service is closed and cleared, so a later getSuggestionService call would build a
		// new one instead of reusing a closed one.
		if (m_suggestionService != null)
		{
			m_suggestionService.close();
			m_suggestionService = null;
		}
	}
	//endregion

	//region ReadingPanelFragment
	@NonNull
	@Override
	public ReadingPanelKind getReadingPanelKind()
	{
		return ReadingPanelKind.TOPIC_GUIDE;
	}
	//endregion

	//region Fragment
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// Returns early when the product configuration does not allow the "TopicGuide" onboarding,
		// so the dialog is shown only where it is permitted.
		if (!OnboardingDialogUtility.canShowOnboardingForFeature("TopicGuide", CommonLogosServices.getProductConfiguration()))
		{
			return;
		}
		String title = getResources().getString(R.string.onboarding_topic_guide_title);
		// The body resource is formatted with the localized topic guide name inserted in bold.
		SpannedString body = SpanFormatter.format(getResources().getString(R.string.onboarding_topic_guide_body), OnboardingDialogUtility.boldText(getResources().getString(R.string.topic_guide)));

		OnboardingDialogUtility.showOnboardingDialog(getChildFragmentManager(), "TopicGuide", R.drawable.ic_onboarding_guide, title, body);
	}

	@Override
	public void onStart()
	{
		super.onStart();
		// The rendered key text is sent with the view, or null when no key has been set yet.
		TrackerUtility.sendView("/guide/topic", getGuideKey() != null ? getGuideKey().render() : null);
	}
	//endregion

	//region ReadingPanelEmptyStateFragmentBase
	@NonNull
	@Override
	protected EmptyStateViewManager createEmptyStateViewManager()
	{
		return new EmptyStateViewManager(requireView(), R.attr.topicGuideEmptyStateImage, R.string.topic_guide, R.string.topic_guide_empty_state_description, R.string.empty_state_get_started, this::emptyStateOnClick);
	}

	private void emptyStateOnClick(final View v)
	{
		// The empty state's get-started button activates the pane action bar, which is where a
		// topic query is entered.
		getPaneActionBar().activate();
	}
	//endregion

	//region GuidePanelFragment
	@NonNull
	@Override
	protected String getPanelSubtitle()
	{
		return getUserVisibleString();
	}

	@NonNull
	@Override
	protected String getPanelTitle()
	{
		return getResources().getString(R.string.topic_guide);
	}

	@NonNull
	@Override
	protected String getFavoritesTitle()
	{
		// Joins the panel name and the history title with ": ", so a favorite shows both the guide
		// and the current topic text.
		return getResources().getString(R.string.topic_guide) + ": " + getHistoryTitle();
	}

	@NonNull
	@Override
	protected String getHistoryTitle()
	{
		return getUserVisibleString();
	}

	@Override
	@Nullable
	protected ParametersDictionary getFavoritesDictionary()
	{
		// Only topic keys can be saved as favorites; any other key kind, or no key, returns null.
		if (getGuideKey() instanceof TopicGuideKey)
		{
			ParametersDictionary parametersDictionary = new ParametersDictionary();
			// The dictionary names the "Guides" entry and the "TopicGuide" template, and carries
			// the key serialized by save.
			parametersDictionary.put("", "Guides");
			parametersDictionary.put("TemplateName", "TopicGuide");
			parametersDictionary.put("Key", getGuideKey().save().toString());
			return parametersDictionary;
		}

		return null;
	}

	@NonNull
	@Override
	protected SharedPreferences getPreferences()
	{
		// The file name keeps topic guide settings apart from other guides.
		return getActivity().getSharedPreferences("TopicGuide", Context.MODE_PRIVATE);
	}

	@Override
	@StringRes
	protected int getSearchViewHintText()
	{
		return R.string.lookup;
	}

	@NonNull
	@Override
	protected URI createUrl(@Nullable GuideKey guideKey, @NonNull String resourceId)
	{
		// Text the user typed is first parsed into a reference using the current locale's format
		// info for data type "bk", then wrapped as a TopicGuideKey.
		if (guideKey instanceof UnparsedGuideKey)
		{
			Context applicationContext = ApplicationUtility.getApplicationContext();
			IDataTypeReference reference = LogosServices.getDataTypeManager(applicationContext)
					.getDataType("bk")
					.getCurrentLocaleFormatInfo().parseReference(((UnparsedGuideKey)guideKey).getText());
			guideKey = new TopicGuideKey(reference);
		}

		// After that conversion, any other key kind, or null, fails with IllegalArgumentException.
		Preconditions.checkArgument(guideKey instanceof TopicGuideKey);
		TopicGuideKey topicGuideKey = (TopicGuideKey)guideKey;
		final String kind = "TopicGuide";
		// The reference is serialized and URL-encoded so it travels as the single topic query
		// value, giving base + "guide/TopicGuide?topic=<encoded>&contentType=html".
		final String topic = UrlEncoding.encode(topicGuideKey.getReference().saveToString());
		return UriUtility.createFromString(LogosBaseUri.getBaseUri().libraryServerSecure + "guide/" + kind + "?topic=" + topic + "&contentType=html");
	}

	@Override
	protected void onStartParseGuideKeyForQuery(final String topic)
	{
		// onPreExecute marks global work as started and onPostExecute finishes it, so the busy
		// state covers the whole suggestion request.
		OurAsyncTask.execute(new OurAsyncTask<Void, Void, List<TopicSuggestionDto>>()
		{

			@Override
			protected void onPreExecute()
			{
				onGlobalWorkStarted(true);
			}

			@Override
			protected List<TopicSuggestionDto> doInBackground(Void... params)
			{
				return getSuggestionService().getTopicSuggestions(topic);
			}

			@Override
			protected void onPostExecute(List<TopicSuggestionDto> result)
			{
				onGlobalWorkFinished();

				// A null result is what the service returns when the request failed, and an empty
				// list means no matches; both cases are only logged.
				if (result == null || result.size() == 0)
				{
					Log.w(TAG, "No results for topic guide search=" + topic);
					return;
				}

				// With exactly one suggestion the dialog is skipped and that topic is loaded
				// directly.
				if (result.size() == 1)
				{
					loadSuggestion(result.get(0));
					return;
				}

				AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
				builder.setAdapter(m_suggestionAdapter, m_onSuggestionMenuItemClickListener);
				Dialog dialog = builder.create();
				// The suggestions are set after the dialog is created but before it is shown, so
				// the list it displays is this search's result.
				m_suggestionAdapter.setSuggestions(result);
				dialog.show();
			}
		});
	}

	protected void loadSuggestion(@NonNull TopicSuggestionDto suggestion)
	{
		// The subtitle comes from the suggestion's label before the key is finished.
		setSubtitle(suggestion.getPrimaryLabel());
		Context applicationContext = ApplicationUtility.getApplicationContext();
		// The suggestion's serialized topic is loaded back into a reference; the TopicGuideKey
		// constructor rejects null, so a topic that cannot be loaded throws.
		IDataTypeReference topic = LogosServices.getDataTypeManager(applicationContext).tryLoadReference(suggestion.getTopic());
		finishParseGuideKeyForQuery(new TopicGuideKey(topic));
	}

	@Override
	@NonNull
	protected GuideKey parseGuideWebResponseContent(@NonNull GuideKey startingGuideKey,
													@NonNull ImmutableMap<String, String> metadata)
	{
		GuideKey keptGuideKey;
		// Both metadata entries are needed; if either is missing, the starting key is kept and the
		// subtitle is left unchanged.
		if (!metadata.containsKey(Metadata.DATA_TYPE_REFERENCE) || !metadata.containsKey(Metadata.REFERENCE))
		{
			keptGuideKey = startingGuideKey;
		}
		else
		{
			Context applicationContext = ApplicationUtility.getApplicationContext();
			IDataTypeReference reference = LogosServices.getDataTypeManager(applicationContext)
					.tryLoadReference(metadata.get(Metadata.DATA_TYPE_REFERENCE));
			// Throws a VerifyException when the metadata reference cannot be loaded.
			Verify.verify(reference != null);
			// The readable reference from the response becomes the text used for the subtitle and
			// the history title.
			setUserVisibleString(metadata.get(Metadata.REFERENCE));
			return new TopicGuideKey(reference);
		}
		return keptGuideKey;
	}

	@NonNull
	@Override
	protected String getResourceIdPreferenceName()
	{
		return "";
	}

	@Override
	protected boolean hasVerseMapAction()
	{
		return false;
	}
	//endregion

	//region TopicSuggestionsAdapter
	private final class TopicSuggestionsAdapter extends BaseAdapter
	{
		public TopicSuggestionsAdapter(List<TopicSuggestionDto> suggestions)
		{
			m_suggestions = suggestions;
		}

		/**
		 * Replacing the list and notifying the adapter makes any attached list view redraw with
		 * the new suggestions.
		 */
		public void setSuggestions(List<TopicSuggestionDto> suggestions)
		{
			m_suggestions = suggestions;
			notifyDataSetChanged();
		}

		@Override
		public int getCount()
		{
			return m_suggestions.size();
		}

		@NonNull
		@Override
		public TopicSuggestionDto getItem(int position)
		{
			return m_suggestions.get(position);
		}

		@Override
		public long getItemId(int position)
		{
			// The position doubles as the id, so ids are not stable across different result lists.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent)
		{
			Activity activity = getActivity();
			if (activity == null)
			{
				return null;
			}

			if (convertView == null)
			{
				// A new row is inflated only when there is no recycled view to reuse.
				convertView = activity.getLayoutInflater().inflate(R.layout.simple_list_item_2, null);
			}

			final TopicSuggestionDto suggestion = getItem(position);
			TextView textView1 = (TextView)convertView.findViewById(android.R.id.text1);
			textView1.setText(suggestion.getPrimaryLabel());

			TextView textView2 = (TextView)convertView.findViewById(android.R.id.text2);
			// The second line shows the matched term only when it is non-empty; INVISIBLE rather
			// than GONE keeps the line's space in the layout.
			if (!StringUtility.isNullOrEmpty(suggestion.getMatchedTerm()))
			{
				textView2.setVisibility(View.VISIBLE);
				textView2.setText(suggestion.getMatchedTerm());
			}
			else
			{
				textView2.setVisibility(View.INVISIBLE);
			}

			return convertView;
		}

		private List<TopicSuggestionDto> m_suggestions;
	}
	//endregion

	//region Private implementation
	private static final class Metadata
	{
		public static final String DATA_TYPE_REFERENCE = "dataTypeReference";

		public static final String REFERENCE = "reference";
	}

	private TopicSuggestionsService getSuggestionService()
	{
		// Created on first use, which is the background call in onStartParseGuideKeyForQuery, and
		// again after onDestroy clears it.
		if (m_suggestionService == null)
		{
			m_suggestionService = new TopicSuggestionsService();
		}
		return m_suggestionService;
	}

	private void onSuggestionMenuItemClick(DialogInterface dialogInterface, int position)
	{
		// The tapped position maps to the adapter item, that suggestion is loaded, and then the
		// dialog is dismissed.
		loadSuggestion(m_suggestionAdapter.getItem(position));
		dialogInterface.dismiss();
	}

	private void setUserVisibleString(String userVisibleString)
	{
		// Null is stored as empty so getUserVisibleString keeps its non-null results.
		m_userVisibleString = StringUtility.emptyIfNull(userVisibleString);
	}

	private String getUserVisibleString()
	{
		return m_userVisibleString;
	}

	private static final String TAG = "TopicGuidePanelFragment";

	private TopicSuggestionsService m_suggestionService;
	private String m_userVisibleString;
	private final TopicSuggestionsAdapter m_suggestionAdapter;
	/**
	 * A single listener instance is shared by every suggestions dialog.
	 */
	private final DialogInterface.OnClickListener m_onSuggestionMenuItemClickListener = this::onSuggestionMenuItemClick;
	//endregion
}
