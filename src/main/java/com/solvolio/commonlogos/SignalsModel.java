/*
 * Drives the signals panel of a reading fragment from the presentation manager's notifications
 * about the followed presentation. Between onResume and onPause a listener posts every
 * notification to a Handler, so all state changes run on the thread that built this object.
 * Signals become SignalModel rows, with a presentation title row first, and are pushed into the
 * SignalsView's list adapter. Following a presentation shows the view, switching presentations
 * resets the rows, and stopping hides the view and drops the adapter. The model also sizes the
 * list in rows, within limits for user drags, and scrolls new active signals into view. close()
 * ends all of this.
 */
package com.solvolio.commonlogos;

import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;

import com.google.common.collect.ImmutableList;
import com.solvolio.commonlogos.reading.ReadingFragment;
import com.solvolio.commonlogos.signals.BibleReferenceSignal;
import com.solvolio.commonlogos.signals.CalendarEventSignal;
import com.solvolio.commonlogos.signals.ContactCardSignal;
import com.solvolio.commonlogos.signals.DonationRequest2Signal;
import com.solvolio.commonlogos.signals.FollowedPresentationListener;
import com.solvolio.commonlogos.signals.LogosReferenceSignal;
import com.solvolio.commonlogos.signals.OnAirPresentationInfo;
import com.solvolio.commonlogos.signals.PresentationsManager;
import com.solvolio.commonlogos.signals.Signal;
import com.solvolio.commonlogos.signals.SurveySignal;
import com.solvolio.commonlogos.signals.WebAddressSignal;
import com.solvolio.utility.CloseableBase;

import java.util.ArrayList;
import java.util.List;

public final class SignalsModel extends CloseableBase
{
    private static final String TAG = SignalsModel.class.getName();

    private final ReadingFragment m_readingFragment;
    /**
     * Created in the constructor and so bound to that thread's Looper; listener callbacks are
     * re-posted here instead of running on the caller's thread.
     */
    private final Handler m_handler;
    private final PresentationsManager m_presentationsManager;

    /**
     * Set to null by close(); updateFollowedPresentation checks for that before touching the view.
     */
    private SignalsView m_signalsView;
    /**
     * Row for the followed presentation itself, always the first entry of m_seenSignals; null
     * while nothing is followed.
     */
    private SignalModel m_titleSignal;
    private List<SignalModel> m_seenSignals;
    /**
     * Holds the same model instances as m_seenSignals, in the same order, limited to the active
     * ones.
     */
    private List<SignalModel> m_activeSignals;

    /**
     * Row count the user picked by dragging the tab, or null if they never dragged. It outlives
     * adapter rebuilds, so a rebuilt list keeps the user's height.
     */
    private Integer m_userSetVisibleRows;

    private FollowedPresentationListener m_followedPresentationListener;

    /**
     * Compared with new values by on-air id, not by reference.
     */
    private OnAirPresentationInfo m_followedPresentation;

    public SignalsModel(ReadingFragment _readingFragment, SignalsView _signalsView)
    {
        m_signalsView = _signalsView;
        m_readingFragment = _readingFragment;
        // Empty immutable lists let size checks and comparisons work before the first update.
        m_seenSignals = ImmutableList.of();
        m_activeSignals = ImmutableList.of();
        m_handler = new Handler();
        m_presentationsManager = CommonLogosServices.getPresentationManager();
    }

    @Override
    public void close()
    {
        super.close();

        // Drops callbacks already posted, so none reaches the view after it is released below.
        m_handler.removeCallbacksAndMessages(null);

        m_signalsView.setOnVisibleRowsChangingListener(null);
        
        // Must run before the view field is cleared, because destroyAdapter reaches the list
        // through it.
        destroyAdapter();
        m_signalsView = null;
    }

    /**
     * Must not be called after close(), which clears the view.
     */
    public boolean isVisible()
    {
        return m_signalsView.getVisibility() == View.VISIBLE;
    }

    /**
     * Registers a new listener on every resume. It then syncs right away with the presentation and
     * signals the manager already holds, because notifications sent while paused were missed.
     */
    public void onResume()
    {
        // Add a listener for currently followed presentation.
        m_followedPresentationListener = new FollowedPresentationListener() {

            @Override
            public void onStartedFollowingPresentation(final OnAirPresentationInfo _presentation)
            {
                m_handler.post(new Runnable() {
                    @Override
                    public void run()
                    {
                        updateFollowedPresentation(_presentation);
                    }
                });
            }

            @Override
            public void onStoppedFollowingPresentation(OnAirPresentationInfo _presentation)
            {
                m_handler.post(new Runnable() {
                    @Override
                    public void run()
                    {
                        // The presentation argument is ignored; null makes
                        // updateFollowedPresentation hide the panel.
                        updateFollowedPresentation(null);
                    }
                });
            }

            @Override
            public void onActiveSignalsChanged(OnAirPresentationInfo _presentation, final List<Signal> _seenSignals, final List<Signal> _activeSignals)
            {
                m_handler.post(new Runnable() {
                    @Override
                    public void run()
                    {
                        updateActiveSignals(_seenSignals, _activeSignals);
                    }
                });
            }

            @Override
            public void onSignalsChanged(OnAirPresentationInfo _presentation, final List<Signal> _signals, final List<Signal> _seenSignals, final List<Signal> _activeSignals)
            {
                m_handler.post(new Runnable() {
                    @Override
                    public void run()
                    {
                        // The full signal list is not used; rows come only from the seen and
                        // active lists.
                        updateSignals(_seenSignals, _activeSignals);
                    }
                });
            }
        };

        m_presentationsManager.addFollowedPresentationListener(m_followedPresentationListener);

        updateFollowedPresentation(m_presentationsManager.getFollowedPresentation());

        // The title row has just been set by the call above, so updateSignals can place it first.
        if (m_presentationsManager.getFollowedPresentation() != null)
            updateSignals(m_presentationsManager.getSeenSignals(), m_presentationsManager.getActiveSignals());
    }

    public void onPause()
    {
        // Callbacks already posted to the handler are not removed here and still run after pause.
        m_presentationsManager.removeFollowedPresentationListener(m_followedPresentationListener);
        m_followedPresentationListener = null;
    }

    private void updateFollowedPresentation(OnAirPresentationInfo _followedPresentation)
    {
        // Ignore updates once the view has been released by close().
        if(m_signalsView == null)
            return;

        // null to null: nothing changes. The same on-air id again also changes nothing, and the
        // stored object is not replaced.
        if (m_followedPresentation == null && _followedPresentation == null)
            return;

        Log.i(TAG, "Followed presentation was " + (m_followedPresentation == null ? null : m_followedPresentation.getOnAirId()) + ", now " + (_followedPresentation == null ? null : _followedPresentation.getOnAirId()));

        // Taken when a followed presentation ends or is replaced by one with a different on-air
        // id. For example, going from id A to id B clears the rows and adapter, keeps the view
        // visible and makes a new title row. The list then stays empty until the next signals
        // notification builds a new adapter.
        if (m_followedPresentation != null && (_followedPresentation == null || !m_followedPresentation.getOnAirId().equals(_followedPresentation.getOnAirId())))
        {
            destroyAdapter();
            m_seenSignals = ImmutableList.of();
            m_activeSignals = ImmutableList.of();

            m_titleSignal = null;

            if (_followedPresentation == null)
            {
                m_signalsView.setVisibility(View.GONE);
                m_followedPresentation = null;

                // The fragment is told only when visibility actually flips: here on hide, and
                // below on show.
                m_readingFragment.onSignalsVisibilityChanged();
            }
            else
            {
                m_followedPresentation = _followedPresentation;
                m_titleSignal = new PresentationTitleSignalModel(_followedPresentation.getPresentation());
            }
        }
        else if (m_followedPresentation == null && _followedPresentation != null)
        {
            m_signalsView.setVisibility(View.VISIBLE);
            m_followedPresentation = _followedPresentation;

            m_titleSignal = new PresentationTitleSignalModel(_followedPresentation.getPresentation());

            // Empty lists give a list holding only the title row until real signals arrive.
            updateSignals(new ArrayList<Signal>(), new ArrayList<Signal>());

            m_readingFragment.onSignalsVisibilityChanged();
        }
    }

    private void destroyAdapter()
    {
        // Does nothing when no adapter is set. Otherwise it dismisses any dialog the adapter holds
        // and detaches it, so the next updateSignalsListView builds a fresh one.
        SignalsAdapter adapter = (SignalsAdapter) m_signalsView.getListView().getAdapter();
        if (adapter != null)
        {
            adapter.destroy();
            m_signalsView.getListView().setAdapter(null);
        }
    }

    /**
     * Called when the list of signals whose content should be present remains the same, but the ones that should be given
     * visual precedence change.
     * 
     * @param _seenSignals       the list of signals that should have their content present (visible, if scrolled to)
     * @param _activeSignals     the list of signals that should be shown at the bottom of the list, assuming the list is
     *                           scrolled to the bottom (which offers them visual precedence) 
     */
    private void updateActiveSignals(List<Signal> _seenSignals, List<Signal> _activeSignals)
    {
        // Uses the same path as a full signals change; the adapter's equality check decides
        // whether anything is redrawn.
        updateSignals(_seenSignals, _activeSignals);
    }

    private void updateSignals(List<Signal> _seenSignals, List<Signal> _activeSignals)
    {
        // Fresh lists are built on every call, so the adapter can compare old and new with equals.
        // Each seen signal is turned into a model once, and an active signal adds that same
        // instance to the active list. For example, seen [s1, s2, s3] with active [s3] gives
        // [title, m1, m2, m3] and [m3]. Active signals that are not in the seen list are dropped.
        List<SignalModel> seen = new ArrayList<SignalModel>();
        List<SignalModel> active = new ArrayList<SignalModel>();
        seen.add(m_titleSignal);

        for (Signal signal : _seenSignals)
        {
            SignalModel model = createSignalModel(signal);
            seen.add(model);

            if (_activeSignals.contains(signal))
                active.add(model);
        }

        m_seenSignals = seen;
        m_activeSignals = active;

        updateSignalsListView();
    }

    private SignalModel createSignalModel(Signal signal)
    {
        // Maps each supported signal kind to its model class; any other kind throws
        // IllegalArgumentException carrying the kind's name.
        switch (signal.getKind())
        {
        case BibleReference:
            return new BibleReferenceSignalModel((BibleReferenceSignal)signal);
        case CalendarEvent:
            return new CalendarEventSignalModel((CalendarEventSignal)signal);
        case ContactCard:
            return new ContactCardSignalModel((ContactCardSignal)signal);
        case DonationRequest2:
            return new DonationRequestSignalModel((DonationRequest2Signal) signal);
        case LogosReference:
            return new LogosReferenceSignalModel((LogosReferenceSignal)signal);
        case WebAddress:
            return new WebAddressSignalModel((WebAddressSignal)signal);
        case Survey:
            return new SurveySignalModel((SurveySignal)signal);
        default:
            throw new IllegalArgumentException(signal.getKind().name());
        }
    }

    private void updateSignalsListView()
    {
        boolean contentChanged = false;

        // With no adapter, meaning first use or after destroyAdapter, a new adapter is built with
        // its drag and click listeners. Otherwise the current adapter's lists are replaced.
        SignalsAdapter adapter = (SignalsAdapter) m_signalsView.getListView().getAdapter();

        if (adapter == null)
        {
            final SignalsAdapter finalSignalsAdapter = new SignalsAdapter(m_readingFragment.getActivity(), m_seenSignals, m_activeSignals);

            m_signalsView.setOnVisibleRowsChangingListener(new OnVisibleSignalsRowsChangingListener() {

                @Override
                public boolean onVisibleSignalsRowsChanging(int rows)
                {
                    // Drags may show at most three rows and never more rows than exist. For
                    // example, the title plus one signal gives a size of 2, so a drag to 3 rows is
                    // refused. The listener reads the field, so it follows later updates.
                    int max = Math.min(3, m_seenSignals.size());

                    if (rows <= max)
                    {
                        m_userSetVisibleRows = rows;
                        return true;
                    }
                    else
                    {
                        return false;
                    }
                }
            });

            m_signalsView.getListView().setAdapter(finalSignalsAdapter);
            m_signalsView.getListView().setOnItemClickListener(new AdapterView.OnItemClickListener() {

                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int index, long id)
                {
                    finalSignalsAdapter.onRowClicked(index);
                }
            });

            // A new adapter always counts as changed content, so the sizing and scrolling below
            // run.
            contentChanged = true;

            // Brings back the user's earlier choice on the new list before the automatic sizing
            // below may override it.
            if (m_userSetVisibleRows != null)
                m_signalsView.setVisibleRowCount(m_userSetVisibleRows);
        }
        else
        {
            contentChanged = adapter.update(m_seenSignals, m_activeSignals);
        }

        if (contentChanged)
        {
            // Sizes the list automatically when the user never dragged, or when their positive
            // choice is no more than the number of active signals. For example, a choice of 2 with
            // 3 active signals gives countVisualRows(active, 3). A choice of 0 is never
            // overridden, and a choice of 3 with 1 active signal is kept.
            if (m_userSetVisibleRows == null || (m_userSetVisibleRows > 0 && m_userSetVisibleRows <= m_activeSignals.size()))
            {
                final int maxVisibleRowCount = 3;

                m_signalsView.setVisibleRowCount(countVisualRows(m_activeSignals, maxVisibleRowCount));
            }
            else if (m_userSetVisibleRows > 0 && m_activeSignals.size() == 0)
            {
                // Signals are starting after the view has already been shown, but the value is positive.
                m_signalsView.setVisibleRowCount(Math.min(m_userSetVisibleRows, 3));
            }

            if (m_activeSignals.size() != 0)
            {
                // Scroll so the first new signal is shown at the last selected row; if the active
                // signals consume more space than the available rows, the bottom of the list is
                // shown instead.
                int firstSignalIndex = m_seenSignals.indexOf(m_activeSignals.get(0));

                // Counted without the three-row cap, so when the active signals need more rows
                // than are visible, the scroll goes on to the bottom of the list.
                int activeSignalsVisualRowCount = countVisualRows(m_activeSignals, Integer.MAX_VALUE);
                m_signalsView.scrollRowToBottom(firstSignalIndex, activeSignalsVisualRowCount);
                m_signalsView.animateIcon();
            }
        }
    }

    private int countVisualRows(List<SignalModel> signals, int maxVisualRowCount)
    {
        // Sums the weights of the first min(size, max) signals and caps the total at max. For
        // example, weights 1, 2 and 1 with a max of 3 sum to 4, which gives 3; an empty list gives
        // 0.
        int count = Math.min(signals.size(), maxVisualRowCount);
        int rows = 0;

        for (int i = 0; i < count; i++)
            rows += signals.get(i).getSignalWeight();

        return Math.min(rows, maxVisualRowCount);
    }

}
