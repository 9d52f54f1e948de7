/*
 * Hosts the community notes panel and passes location requests to a CommunityNotesModel. The model
 * is created in onCreate, attached to the view in onActivityCreated, detached in onDestroyView and
 * closed in onDestroy. A request given to makePendingRequest is stored, and it is applied only
 * while the views are interactive, from onViewStateRestored until onDestroyView. A request that
 * arrives before the view is ready therefore takes effect once the view state is restored. The
 * back button goes back through ScreenNavigator.
 */
package com.solvolio.commonlogos.communitynotes;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.solvolio.architecture.BackButtonLifecycleObserver;
import com.solvolio.commonlogos.R;
import com.solvolio.commonlogos.TrackerUtility;
import com.solvolio.commonlogos.resourcedisplay.CommunityNotesRequest;
import com.solvolio.commonlogos.resourcedisplay.ReferenceCommunityNotesRequest;
import com.solvolio.commonlogos.resourcedisplay.ResourceOffsetCommunityNotesRequest;
import com.solvolio.navigation.ScreenNavigator;

import kotlin.Unit;

public final class CommunityNotesFragment extends Fragment {

    public static CommunityNotesFragment newInstance() {
        return new CommunityNotesFragment();
    }

    /**
     * The request stays stored after it is applied. Each later onViewStateRestored, for example
     * after the view is recreated, applies the most recent request again.
     */
    public void makePendingRequest(CommunityNotesRequest pendingRequest) {
        m_pendingRequest = pendingRequest;
        processPendingRequest();
    }

    @Override
    public void onStart() {
        super.onStart();
        TrackerUtility.sendView("/read/communityNotesPanel");
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        m_model = new CommunityNotesModel();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.community_notes, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        BackButtonLifecycleObserver backObserver = new BackButtonLifecycleObserver(getActivity(), () -> {
            ScreenNavigator.get(this.getContext()).goBack();
            return Unit.INSTANCE;
        });
        this.getLifecycle().addObserver(backObserver);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        m_model.attachFragment(this, getView(), savedInstanceState);
    }

    @Override
    public void onViewStateRestored(Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
        m_viewsInteractive = true;
        processPendingRequest();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        m_model.saveInstanceState(outState);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Cleared before the model is detached, so no request reaches the model while it has no
        // view.
        m_viewsInteractive = false;
        m_model.detachFragment();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // m_model is set to null afterwards, so getModel returns null once the fragment is
        // destroyed.
        if (m_model != null) {
            m_model.close();
        }
        m_model = null;
    }

    public CommunityNotesModel getModel() {
        return m_model;
    }

    private void processPendingRequest() {
        if (m_viewsInteractive && m_pendingRequest != null) {
            // A reference request sets the resource, the visible references and the requested
            // reference. An offset request sets the resource and the offset. Any other request
            // subtype is ignored.
            if (m_pendingRequest instanceof ReferenceCommunityNotesRequest) {
                ReferenceCommunityNotesRequest referenceRequest = (ReferenceCommunityNotesRequest)m_pendingRequest;
                m_model.setLocation(
                        referenceRequest.getResource(),
                        referenceRequest.getVisibleReferences(),
                        referenceRequest.getRequestedReference()
                );
            } else if (m_pendingRequest instanceof ResourceOffsetCommunityNotesRequest) {
                ResourceOffsetCommunityNotesRequest resourceOffsetRequest = (ResourceOffsetCommunityNotesRequest) m_pendingRequest;
                m_model.setLocation(
                        resourceOffsetRequest.getResource(),
                        resourceOffsetRequest.getOffset()
                );
            }
        }
    }

    private CommunityNotesModel m_model;
    private CommunityNotesRequest m_pendingRequest;
    private boolean m_viewsInteractive;
}
