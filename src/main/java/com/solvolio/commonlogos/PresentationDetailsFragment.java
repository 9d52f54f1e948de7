/*
 * Shows one presentation's title, group name and start date, a follow or stop-following button,
 * and a list of its signals, all read from the shared PresentationsManager by presentation id and
 * revision. newInstance stores the id and revision as arguments, and onCreate reads them back.
 * onCreateView binds the views. onResume registers manager listeners and then refreshes
 * everything, and onPause removes the listeners. Callbacks are posted through the handler and
 * dropped once the matching listener field has been nulled. Signals are turned into SignalModel
 * objects and shown through a SignalsAdapter that is created once, reused, and destroyed in
 * onDestroy.
 */
package com.solvolio.commonlogos;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.google.common.collect.Lists;
import com.solvolio.commonlogos.signals.AvailablePresentationsListener;
import com.solvolio.commonlogos.signals.BibleReferenceSignal;
import com.solvolio.commonlogos.signals.CalendarEventSignal;
import com.solvolio.commonlogos.signals.ContactCardSignal;
import com.solvolio.commonlogos.signals.DonationRequest2Signal;
import com.solvolio.commonlogos.signals.FollowedPresentationListener;
import com.solvolio.commonlogos.signals.LogosReferenceSignal;
import com.solvolio.commonlogos.signals.OnAirPresentationInfo;
import com.solvolio.commonlogos.signals.PresentationInfo;
import com.solvolio.commonlogos.signals.PresentationsManager;
import com.solvolio.commonlogos.signals.Signal;
import com.solvolio.commonlogos.signals.SurveySignal;
import com.solvolio.commonlogos.signals.WebAddressSignal;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.List;

public class PresentationDetailsFragment extends Fragment {
    /**
     * The bundle keys written here must match the ones onCreate reads. Storing the values as
     * arguments means a fragment the system recreates gets the same id and revision back.
     */
    public static PresentationDetailsFragment newInstance(String presentationId, int revision) {
        Bundle arguments = new Bundle();
        arguments.putString("PresentationId", presentationId);
        arguments.putInt("Revision", revision);
        PresentationDetailsFragment fragment = new PresentationDetailsFragment();
        fragment.setArguments(arguments);
        return fragment;
    }

    /**
     * Together with m_revision, this is the key for every manager lookup, and each lookup resolves
     * to the closest revision rather than an exact one.
     */
    private String m_presentationId;
    private int m_revision;

    private PresentationsManager m_presentationManager;

    /**
     * The two listener fields also act as "attached" flags. detachPresentationListeners nulls
     * them, and every posted runnable checks its field, so a callback queued before onPause does
     * nothing after it.
     */
    private AvailablePresentationsListener m_availablePresentationsListener;
    private FollowedPresentationListener m_followedPresentationsListener;

    // Posts listener callbacks back to the thread that created the fragment.
    private Handler m_handler;

    private ListView m_signalsList;
    private Button m_followButton;

    private TextView m_titleView;
    private TextView m_descriptionView;
    private TextView m_dateView;

    /**
     * Replaced as a whole on each signals refresh, never edited in place.
     */
    private List<SignalModel> m_signals;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Taken here so the manager is already set when onResume attaches listeners and calls
        // update.
        m_presentationManager = CommonLogosServices.getPresentationManager();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle arguments = getArguments();
        m_presentationId = arguments.getString("PresentationId");
        m_revision = arguments.getInt("Revision");

        m_handler = new Handler();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.presentation_details, container, false);

        m_signalsList = view.findViewById(R.id.presentation_details_signals);
        // The adapter only exists after the first successful updateSignals, so a click before that
        // is ignored by the null check below.
        m_signalsList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                SignalsAdapter adapter = (SignalsAdapter) m_signalsList.getAdapter();
                if (adapter != null)
                    adapter.onRowClicked(position);
            }
        });
        m_followButton = view.findViewById(R.id.presentation_details_follow_button);
        m_titleView = view.findViewById(R.id.presentation_details_title);
        m_descriptionView = view.findViewById(R.id.presentation_details_description);
        m_dateView = view.findViewById(R.id.presentation_details_date);

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // A new pair of listeners is registered on every resume and then a full refresh runs,
        // because changes made while paused were never delivered.
        attachPresentationListeners();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Removing the listeners here means the manager holds no reference to this fragment while
        // it is not in the foreground.
        detachPresentationListeners();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // The adapter is destroyed and then removed from the list, so the view no longer refers to
        // a destroyed adapter.
        SignalsAdapter adapter = (SignalsAdapter) m_signalsList.getAdapter();
        if (adapter != null) {
            adapter.destroy();
            m_signalsList.setAdapter(null);
        }
    }

    private void attachPresentationListeners() {
        // Any change in the available set can affect this screen, because the button is shown only
        // while this presentation's on-air entry is present. So the callback refreshes the button
        // state without filtering by id.
        m_availablePresentationsListener = new AvailablePresentationsListener() {
            @Override
            public void onAvailablePresentationsChanged(List<OnAirPresentationInfo> availablePresentations) {
                m_handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (m_availablePresentationsListener != null)
                            updateState();
                    }
                });
            }
        };
        m_presentationManager.addAvailablePresentationsListener(m_availablePresentationsListener);

        m_followedPresentationsListener = new FollowedPresentationListener() {
            @SuppressWarnings("ParameterHidesMemberVariable")
            @Override
            public void onStartedFollowingPresentation(final OnAirPresentationInfo presentation) {
                m_handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Follow changes for other presentations are ignored. Only a change whose
                        // presentation id matches this screen's id refreshes the button.
                        if (m_followedPresentationsListener != null && presentation.getPresentation().getId().equals(m_presentationId))
                            updateState();
                    }
                });
            }

            @SuppressWarnings("ParameterHidesMemberVariable")
            @Override
            public void onStoppedFollowingPresentation(final OnAirPresentationInfo presentation) {
                m_handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (m_followedPresentationsListener != null && presentation.getPresentation().getId().equals(m_presentationId))
                            updateState();
                    }
                });
            }

            // Left empty, so changes in which signals are active do not refresh this screen. Only
            // onSignalsChanged rebuilds the list.
            @Override
            public void onActiveSignalsChanged(OnAirPresentationInfo presentation, final List<Signal> seenSignals, final List<Signal> activeSignals) {
            }

            @SuppressWarnings("ParameterHidesMemberVariable")
            @Override
            public void onSignalsChanged(final OnAirPresentationInfo presentation, List<Signal> newSignals, List<Signal> seenSignals, List<Signal> activeSignals) {
                m_handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // This uses the same id filter as the follow callbacks, but rebuilds the
                        // signal list instead of the button.
                        if (m_followedPresentationsListener != null && presentation.getPresentation().getId().equals(m_presentationId))
                            updateSignals();
                    }
                });
            }
        };
        m_presentationManager.addFollowedPresentationListener(m_followedPresentationsListener);

        // Runs synchronously right after registration, so the screen reflects the current manager
        // state without waiting for a callback.
        update();
    }

    private void detachPresentationListeners() {
        // Each removal is guarded, so calling detach twice, or before any attach, is harmless.
        if (m_availablePresentationsListener != null) {
            m_presentationManager.removeAvailablePresentationsListener(m_availablePresentationsListener);
            m_availablePresentationsListener = null;
        }
        if (m_followedPresentationsListener != null) {
            m_presentationManager.removeFollowedPresentationListener(m_followedPresentationsListener);
            m_followedPresentationsListener = null;
        }
    }

    private void update() {
        // Info, state and signals are independent reads from the manager. Each one returns early
        // on missing data without affecting the others.
        updateInfo();
        updateState();
        updateSignals();
    }

    private void updateInfo() {
        PresentationInfo presentation = m_presentationManager.getPresentationAtClosestRevision(m_presentationId, m_revision);
        // When the manager has no presentation for this id, the three text views keep whatever
        // they already showed.
        if (presentation != null) {
            m_titleView.setText(presentation.getTitle());
            m_descriptionView.setText(presentation.getGroupName());
            // The start time is formatted as a medium-length date in the default locale, with no
            // time of day.
            m_dateView.setText(DateFormat.getDateInstance(DateFormat.MEDIUM).format(presentation.getStartTime()));
        }
    }

    private final View.OnClickListener m_startFollowingClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // The tag is set by updateState just before this listener is attached, so it always
            // holds the on-air entry that was matched at that moment.
            OnAirPresentationInfo onAirPresentation = (OnAirPresentationInfo) view.getTag();
            m_presentationManager.startFollowingPresentation(onAirPresentation);
        }
    };

    private final View.OnClickListener m_stopFollowingClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Marks presentations as seen before stopping. The stop call takes no argument, so it
            // ends whatever is currently being followed.
            m_presentationManager.setUserSeenPresentations();
            m_presentationManager.stopFollowingPresentation();
        }
    };

    private void updateState() {
        // With no on-air id, the method returns before touching the button, so the button keeps
        // whatever visibility and handler it already had.
        String onAirId = m_presentationManager.getOnAirIdForPresentationAtClosestRevision(m_presentationId, m_revision);
        if (onAirId == null)
            return;

        OnAirPresentationInfo onAirPresentation = null;
        List<OnAirPresentationInfo> onAirPresentations = m_presentationManager.getAvailablePresentations();
        // This is a linear search of the available list by on-air id, and the first match wins.
        for (OnAirPresentationInfo p : onAirPresentations) {
            if (onAirId.equals(p.getOnAirId())) {
                onAirPresentation = p;
                break;
            }
        }

        // The presentation has an on-air id but is not in the available list, so following is not
        // offered.
        if (onAirPresentation == null) {
            m_followButton.setVisibility(View.GONE);
            return;
        }

        m_followButton.setVisibility(View.VISIBLE);

        OnAirPresentationInfo followedPresentation = m_presentationManager.getFollowedPresentation();
        // The check is by on-air id. For example, if this screen's on-air id is "A" and the
        // followed entry is "B", or nothing is followed, the button offers to start following A
        // with A as its tag. If the followed entry is "A", it offers to stop.
        if (followedPresentation == null || !onAirId.equals(followedPresentation.getOnAirId())) {
            m_followButton.setTag(onAirPresentation);
            m_followButton.setText(R.string.presentation_start_following);
            m_followButton.setBackgroundResource(R.drawable.download_button_selector);
            m_followButton.setOnClickListener(m_startFollowingClickListener);
        } else {
            m_followButton.setText(R.string.presentation_stop_following);
            m_followButton.setBackgroundResource(R.drawable.remove_button_selector);
            m_followButton.setOnClickListener(m_stopFollowingClickListener);
        }
    }

    private void updateSignals() {
        List<Signal> signals = m_presentationManager.getPresentationSignalsAtClosestRevision(m_presentationId, m_revision);
        // A null list leaves the current list view untouched. An empty list still goes on and
        // clears it.
        if (signals == null)
            return;
        updateSignals(signals);
    }

    private void updateSignals(List<Signal> signals) {
        // A new list is built each time, and the models keep the same order as the manager's
        // signals.
        List<SignalModel> signalModels = Lists.newArrayList();
        for (Signal signal : signals) {
            SignalModel signalModel = createSignalModel(signal);
            signalModels.add(signalModel);
        }
        m_signals = signalModels;
        updateSignalsListView();
    }

    private SignalModel createSignalModel(Signal signal) {
        // Each signal kind maps to one model class. Any other kind throws IllegalArgumentException
        // carrying the kind's name, which escapes from the refresh that requested it. So a new
        // kind needs its own case here.
        switch (signal.getKind()) {
            case Survey:
                return new SurveySignalModel((SurveySignal)signal);
            case WebAddress:
                return new WebAddressSignalModel((WebAddressSignal)signal);
            case DonationRequest2:
                return new DonationRequestSignalModel((DonationRequest2Signal)signal);
            case BibleReference:
                return new BibleReferenceSignalModel((BibleReferenceSignal)signal);
            case LogosReference:
                return new LogosReferenceSignalModel((LogosReferenceSignal)signal);
            case CalendarEvent:
                return new CalendarEventSignalModel((CalendarEventSignal)signal);
            case ContactCard:
                return new ContactCardSignalModel((ContactCardSignal)signal);
            default:
                throw new IllegalArgumentException(signal.getKind().name());
        }
    }

    private void updateSignalsListView() {
        SignalsAdapter adapter = (SignalsAdapter) m_signalsList.getAdapter();
        // The adapter is created lazily on the first refresh. Later refreshes hand the new models
        // to that same adapter instead of replacing it, and both paths pass a fresh empty second
        // list.
        if (adapter == null) {
            adapter = new SignalsAdapter(getActivity(), m_signals, new ArrayList<>());
            m_signalsList.setAdapter(adapter);
        }
        else {
            adapter.update(m_signals, new ArrayList<>());
        }
    }
}
