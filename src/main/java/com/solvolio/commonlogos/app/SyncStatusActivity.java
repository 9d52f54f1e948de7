/*
 * Displays the sync manager's state and one line per sync client, refreshing on each state change
 * while the screen is in the foreground. onCreate wires up the toolbar, the status text and the
 * list adapter. onResumeCore subscribes m_stateChangedListener and draws the current state, and
 * onPause unsubscribes it. Each change is posted to the UI thread, where showState rebuilds the
 * whole list.
 */
package com.solvolio.commonlogos.app;

import android.os.Bundle;
import android.view.MenuItem;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.solvolio.commonlogos.ApplicationActivity;
import com.solvolio.commonlogos.CommonLogosServices;
import com.solvolio.commonlogos.R;
import com.solvolio.sync.client.StateChangedListener;
import com.solvolio.sync.client.SyncClientState;
import com.solvolio.sync.client.SyncManagerBase;
import com.solvolio.sync.client.SyncManagerState;

/**
 * Development screen: the sync manager's state and, for each sync client, whether its last sync
 * failed. It updates while the sync manager changes state.
 */
public final class SyncStatusActivity extends ApplicationActivity
{
    /**
     * Fetched once when the activity is constructed; this same manager is subscribed to and read
     * for the client states.
     */
    private final SyncManagerBase m_syncManager = CommonLogosServices.getSyncManager();
    private TextView m_stateView;
    private ArrayAdapter<String> m_clientsAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_sync_status);
        // m_toolbar is inherited; it has to be set as the support action bar before
        // getSupportActionBar can enable the up arrow.
        m_toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(m_toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        setTitle("Sync Status");

        m_stateView = findViewById(R.id.sync_status_state);
        m_clientsAdapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1);
        ((ListView) findViewById(R.id.sync_status_clients)).setAdapter(m_clientsAdapter);
    }

    @Override
    protected void onResumeCore()
    {
        super.onResumeCore();

        // Subscribing before reading the state means a change that arrives in between still
        // triggers a redraw instead of being missed.
        m_syncManager.addOnStateChangedListener(m_stateChangedListener);
        showState(m_syncManager.getState());
    }

    @Override
    protected void onPause()
    {
        m_syncManager.removeOnStateChangedListener(m_stateChangedListener);

        super.onPause();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        if (item.getItemId() == android.R.id.home)
        {
            finish();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    private void showState(SyncManagerState state)
    {
        m_stateView.setText("State: " + state);

        // Clearing and refilling rebuilds every row on each change, giving one "name: failed" or
        // "name: OK" entry per client.
        m_clientsAdapter.clear();
        for (SyncClientState clientState : m_syncManager.getSyncClientStates())
            m_clientsAdapter.add(clientState.getName() + (clientState.isFailedClient() ? ": failed" : ": OK"));
    }

    private final StateChangedListener m_stateChangedListener = new StateChangedListener()
    {
        @Override
        public void stateChanged(final SyncManagerState state)
        {
            // The sync manager reports from its own thread.
            runOnUiThread(new Runnable()
            {
                @Override
                public void run()
                {
                    showState(state);
                }
            });
        }
    };
}
