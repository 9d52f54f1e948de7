/*
 * Builds the view for a survey signal with up to four answer buttons and sends the user's vote to
 * the followed presentation's on-air session in the background. The constructor captures the
 * on-air id; without one, no buttons are shown and voting is impossible. Tapping the selected
 * answer withdraws the vote, and tapping another answer replaces it; either way any pending send
 * is cancelled first. Votes are keyed by the account user id, or by the device registration UUID
 * when no user is signed in.
 */
package com.solvolio.commonlogos;

import android.app.Activity;
import android.app.Dialog;
import android.util.Pair;
import android.util.SparseArray;
import android.view.View;
import android.widget.TextView;

import com.lansavio.account.OurAccountManager;
import com.google.common.base.Objects;
import com.solvolio.commonlogos.signals.OnAirPresentationInfo;
import com.solvolio.commonlogos.signals.PresentationsManager;
import com.solvolio.commonlogos.signals.SignalSurvey;
import com.solvolio.commonlogos.signals.SurveySignal;
import com.solvolio.digitallibrary.web.ProclaimService;
import com.solvolio.utility.RunnableOfT;
import com.solvolio.utility.android.OurAsyncTask;

public final class SurveySignalModel extends SignalModel
{
	/**
	 * Indexed by survey option key, so keys must lie in 0..3, mapping to answers A through D.
	 */
	private static final int[] VOTE_BUTTONS =
	{
		R.id.answerA,
		R.id.answerB,
		R.id.answerC,
		R.id.answerD
	};

	private final String m_onAirId;
	private final SurveySignal m_signal;

	/**
	 * Keyed by option key. Rebuilt by every getView call and only when an on-air id exists.
	 */
	private SparseArray<View> m_buttonList;

	/**
	 * Option key of the current vote, or -1 when nothing is selected.
	 */
	private int m_selectedVoteIndex;
	private TextView m_questionLabel;
	/**
	 * Outstanding send or delete. It is cleared when the task finishes uncancelled.
	 */
	private SendVoteTask m_sendVoteTask;

	public SurveySignalModel(SurveySignal signal)
	{
		super(signal);

		m_signal = signal;

		m_selectedVoteIndex = -1;
		OnAirPresentationInfo onAirInfo = null;
		PresentationsManager manager = CommonLogosServices.getPresentationManager();
		if (manager != null)
			onAirInfo = manager.getFollowedPresentation();

		// If no onAirInfo exists, there is nowhere to submit a vote to.  Don't let them vote.
		m_onAirId = onAirInfo != null ? onAirInfo.getOnAirId() : null;
	}

	@Override
	public int getSignalWeight()
	{
		return 2;
	}

	@Override
	public boolean execute(Activity activity, RunnableOfT<Dialog> showDialog)
	{
		return false;
	}

	@Override
	public View getView(Activity activity, boolean isActiveSignal)
	{
		// Each call inflates a new view and overwrites m_questionLabel and m_buttonList, so the
		// vote listener always works on the most recent view.
		View view = activity.getLayoutInflater().inflate(R.layout.signal_survey, null);
		SignalSurvey survey = m_signal.getSurvey();

		m_questionLabel = (TextView) view.findViewById(R.id.signal_survey_question);
		m_questionLabel.setText(survey.question);

		if (isActiveSignal)
			m_questionLabel.setTextColor(activity.getResources().getColor(R.color.active_signal_color));

		if (m_onAirId != null)
		{
			m_buttonList = new SparseArray<View>(survey.options.size());
			for (int i = 0; i < survey.options.size(); i++)
			{
				// Walks by position but uses the SparseArray keys, so option keys need not be
				// contiguous.
				int key = survey.options.keyAt(i);
				View button = view.findViewById(VOTE_BUTTONS[key]);
				button.setVisibility(View.VISIBLE);
				button.setOnClickListener(m_voteListener);
				m_buttonList.append(key, button);
				// The tag carries the option key and text, which the vote listener reads back.
				button.setTag(new Pair<Integer, String>(key, survey.options.get(key)));
			}

			// Spacers are shown only when later rows exist. Three options show bSpace, and four
			// show bSpace and cSpace.
			if (m_buttonList.size() > 2)
				view.findViewById(R.id.bSpace).setVisibility(View.VISIBLE);

			if (m_buttonList.size() > 3)
				view.findViewById(R.id.cSpace).setVisibility(View.VISIBLE);
		}

		return view;
	}

	@Override
	public int getIconId()
	{
		return 0;
	}

	@Override
	public String getTitle()
	{
		return null;
	}

	@Override
	public boolean equals(Object obj)
	{
		if (!(obj instanceof SurveySignalModel))
			return false;

		SurveySignalModel model = (SurveySignalModel) obj;
		return m_signal.equals(model.m_signal) && Objects.equal(m_onAirId, model.m_onAirId);
	}

	private final View.OnClickListener m_voteListener = new View.OnClickListener()
	{
		@Override
		public void onClick(View view)
		{
			@SuppressWarnings("unchecked")
			Pair<Integer, String> vote = (Pair<Integer, String>) view.getTag();

			int vote_index = vote.first;
			int accountUserId = OurAccountManager.getInstance().getUserId();
			// A user id of -1 means no signed-in account, so the device registration UUID
			// identifies the voter instead.
			Object voteKey = (accountUserId != -1) ? accountUserId : CommonLogosServices.getRegistrationManager().getDeviceRegistrationUuid();

			// Change the highlighted vote option
			View selectedButton = null;
			if (m_selectedVoteIndex >= 0)
				selectedButton = m_buttonList.get(m_selectedVoteIndex);

			if (selectedButton != null)
				selectedButton.setSelected(false);

			if (m_sendVoteTask != null)
			{
				// Cancel any pending vote task.  Since we haven't
				// shown any sort of success/failure UI yet we don't
				// need to surface the failure.
				m_sendVoteTask.cancel(true);
				m_sendVoteTask = null;
			}

			// Set selected buttons to full alpha for highlighting
			for (int i = 0; i < m_buttonList.size(); i++)
			{
				int key = m_buttonList.keyAt(i);
				// Deselecting restores every button to full alpha. Otherwise only the tapped
				// button stays at 255 and the rest drop to 127: with option 1 selected, tapping 2
				// gives key 2 alpha 255 and keys 0, 1 and 3 alpha 127.
				int alpha = (vote_index == m_selectedVoteIndex) || (key == vote_index) ? 255 : 127;
				m_buttonList.get(key).getBackground().setAlpha(alpha);
			}

			if (vote_index == m_selectedVoteIndex)
			{
				// The user has clicked the current vote.  Deselect,
				// remove their past vote and notify the server.
				m_selectedVoteIndex = -1;
				m_questionLabel.setText(m_signal.getSurvey().question);
				// A null vote index makes the task delete the vote rather than send one.
				m_sendVoteTask = OurAsyncTask.execute(new SendVoteTask(m_signal.getId(), voteKey, null));
			}
			else
			{
				// Make sure the passed in vote index actually exists
				View button = m_buttonList.get(vote_index);
				// The old highlight, the alpha changes and the cancelled task have already been
				// applied before this return.
				if (button == null)
					return;

				m_selectedVoteIndex = vote_index;
				button.setSelected(true);
				m_questionLabel.setText(vote.second);
				m_sendVoteTask = OurAsyncTask.execute(new SendVoteTask(m_signal.getId(), voteKey, vote_index));
			}
		}
	};

	private final class SendVoteTask extends OurAsyncTask<Void, Void, Void>
	{
		private final String m_signalId;
		private final Object m_voteToken;
		private final Integer m_voteIndex;

		public SendVoteTask(String signalId, Object voteToken, Integer voteIndex)
		{
			m_signalId = signalId;
			m_voteToken = voteToken;
			m_voteIndex = voteIndex;
		}

		@Override
		protected Void doInBackground(Void... params)
		{
			ProclaimService proclaimService = new ProclaimService();
			// A null index marks a withdrawal, so the server's delete call is used.
			if (m_voteIndex == null)
				proclaimService.deleteSurveyVote(m_onAirId, m_signalId, m_voteToken);
			else
				proclaimService.sendSurveyVote(m_onAirId, m_signalId, m_voteToken, m_voteIndex);
			proclaimService.close();
			return null;
		}

		@Override
		protected void onPostExecute(Void result)
		{
			// A cancelled task has already been replaced by a newer one, so it must not clear the
			// field that now holds the newer task.
			if (isCancelled())
				return;

			m_sendVoteTask = null;
		}
	}
}
