/*
 * Shows a dialog listing the audio sources available for one surface resource, marks the chosen
 * one with a checkmark, and stores a new choice in preferences when a row is tapped. newInstance
 * puts the surface id and the source resource ids into the arguments. onCreate resolves those ids
 * through the library catalog and reads the stored selection to set the checked index. A
 * preferences listener, registered only between onResume and onPause, keeps that index in step
 * with changes made elsewhere. Each row's detail button opens a MediaDownloadsFragment for that
 * one resource.
 */
package com.solvolio.commonlogos.resourceinfo.view;

import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatDialog;
import androidx.fragment.app.DialogFragment;

import com.google.common.base.Verify;
import com.google.common.collect.Lists;
import com.solvolio.commonlogos.LogosServices;
import com.solvolio.commonlogos.R;
import com.solvolio.digitallibrary.ILibraryCatalog;
import com.solvolio.digitallibrary.IPreferencesManager;
import com.solvolio.digitallibrary.IResourceInfo;
import com.solvolio.digitallibrary.IResourceInfoUtility;
import com.solvolio.digitallibrary.PreferencesChangedListener;
import com.solvolio.digitallibrary.PreferencesManager;
import com.solvolio.digitallibrary.ResourceFieldSet;
import com.solvolio.digitallibrary.ResourceInfo;
import com.solvolio.utility.android.ApplicationUtility;

import java.util.ArrayList;
import java.util.List;

public class AudioSourceChooserFragment extends DialogFragment {

    private static final String SURFACE_RESOURCE_ID = "SurfaceResourceId";
    private static final String SOURCE_IDS = "SourceIds";

    private PreferencesManager m_preferencesManager;
    private AudioSourceChooserAdapter m_adapter;

    private String m_surfaceResourceId;
    private List<ResourceInfo> m_audioResourceInfos;
    private int m_selectedResourceIndex;
    private ListView m_audioResourceList;

    /**
     * Reacts only to the preference key for this surface. A null stored id keeps the current
     * index, and the adapter check covers the case where no list view exists yet.
     */
    private final PreferencesChangedListener m_preferenceListener = new PreferencesChangedListener() {
        @Override
        public void onPreferencesChanged(IPreferencesManager preferencesManager, String preferenceKey) {
            PreferencesManager preferences = (PreferencesManager)preferencesManager;
            if (preferenceKey.equals(preferences.getAudioSourceResourceIdKey(m_surfaceResourceId))) {
                String selectedId = preferences.getAudioSourceResourceId(m_surfaceResourceId);
                if (selectedId != null) {
                    updateSelectedResourceId(selectedId);
                }
                if (m_adapter != null) {
                    m_adapter.notifyDataSetChanged();
                }
            }
        }
    };

    public static AudioSourceChooserFragment newInstance(String surfaceResourceId, List<ResourceInfo> audioResourceInfos) {
        List<String> resourceIds = IResourceInfoUtility.toResourceIds(audioResourceInfos);

        AudioSourceChooserFragment fragment = new AudioSourceChooserFragment();
        Bundle argumentsBundle = new Bundle();
        argumentsBundle.putString(SURFACE_RESOURCE_ID, surfaceResourceId);
        // The cast requires toResourceIds to return an ArrayList; any other List type throws
        // ClassCastException here.
        argumentsBundle.putStringArrayList(SOURCE_IDS, (ArrayList<String>)resourceIds);
        fragment.setArguments(argumentsBundle);

        return fragment;
    }

    public static String getTitle() {
        return ApplicationUtility.getApplicationContext().getString(R.string.selected_narrator);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setShowsDialog(true);

        // Both argument keys are read with no null checks, so the fragment must be created through
        // newInstance.
        m_surfaceResourceId = getArguments().getString(SURFACE_RESOURCE_ID);
        m_audioResourceInfos = Lists.newArrayList();

        m_preferencesManager = (PreferencesManager)LogosServices.getPreferencesManager(getActivity().getApplicationContext());
        ILibraryCatalog libraryCatalog = LogosServices.getLibraryCatalog();

        List<String> resourceIds = getArguments().getStringArrayList(SOURCE_IDS);
        // Ids the catalog cannot resolve are dropped, so list positions can differ from the order
        // of the argument ids.
        for (String resourceId : resourceIds) {
            ResourceInfo resourceInfo = (ResourceInfo)libraryCatalog.getResourceInfo(resourceId, ResourceFieldSet.ALL_FIELDS);
            if (resourceInfo != null) {
                m_audioResourceInfos.add(resourceInfo);
            }
        }
        // Throws VerifyException when no id resolved. Past this point the list is non-empty, so
        // index 0 is always a valid row.
        Verify.verify(!m_audioResourceInfos.isEmpty());

        // With sources [A, B, C], a stored id B gives index 1. A stored id Z matches nothing and
        // leaves the field at its default 0, the same as when nothing is stored.
        String selectedId = m_preferencesManager.getAudioSourceResourceId(m_surfaceResourceId);
        if (selectedId != null) {
            updateSelectedResourceId(selectedId);
        } else {
            m_selectedResourceIndex = 0;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Reuses the media downloads layout only for its list view.
        return inflater.inflate(R.layout.media_downloads, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        m_adapter = new AudioSourceChooserAdapter();
        m_audioResourceList = (ListView)view.findViewById(R.id.media_downloads_list);
        m_audioResourceList.setAdapter(m_adapter);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AppCompatDialog dialog = new AppCompatDialog(getActivity());
        dialog.setTitle(getTitle());
        dialog.setCanceledOnTouchOutside(true);
        return dialog;
    }

    @Override
    public void onResume() {
        super.onResume();

        // Paired with the removal in onPause so the manager never holds the listener while the
        // fragment is not resumed.
        m_preferencesManager.addPreferencesChangedListener(m_preferenceListener);
    }

    @Override
    public void onPause() {
        super.onPause();

        m_preferencesManager.removePreferencesChangedListener(m_preferenceListener);
    }

    /**
     * Linear search where the first match wins. If no id matches, the previous index is kept.
     */
    private void updateSelectedResourceId(String selectedId) {
        for (int i = 0; i < m_audioResourceInfos.size(); i++) {
            ResourceInfo resourceInfo = m_audioResourceInfos.get(i);
            if (resourceInfo.getResourceId().equals(selectedId)) {
                m_selectedResourceIndex = i;
                break;
            }
        }
    }

    /**
     * Reads the outer fragment's list directly, so a position is both the list index and the item
     * id.
     */
    private class AudioSourceChooserAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return m_audioResourceInfos.size();
        }

        @Override
        public IResourceInfo getItem(int position) {
            return m_audioResourceInfos.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            final ViewHolder holder;

            // Recycled rows reuse the ViewHolder stored in the tag and skip inflation and view
            // lookups.
            if (convertView == null) {
                View view = LayoutInflater.from(getActivity()).inflate(R.layout.audio_source_chooser_list_item, parent, false);

                holder = new ViewHolder();
                holder.container = view.findViewById(R.id.audio_source_item_container);
                holder.checkmark = (ImageView)view.findViewById(R.id.audio_source_chooser_checkmark);
                holder.narrator = (TextView)view.findViewById(R.id.audio_source_chooser_narrator_view);
                holder.detailButton = view.findViewById(R.id.listview_detail_button);

                view.setTag(holder);
                convertView = view;
            } else {
                holder = (ViewHolder)convertView.getTag();
            }

            final ResourceInfo resourceInfo = m_audioResourceInfos.get(position);
            holder.narrator.setText(IResourceInfoUtility.getNarratorFromTraits(resourceInfo));
            if (position == m_selectedResourceIndex) {
                holder.checkmark.setVisibility(View.VISIBLE);
            } else {
                holder.checkmark.setVisibility(View.INVISIBLE);
            }

            // INVISIBLE rather than GONE, so rows keep the same layout whether or not media
            // caching is enabled.
            holder.detailButton.setVisibility(IResourceInfoUtility.isMediaCachingEnabled(resourceInfo) ? View.VISIBLE : View.INVISIBLE);
            holder.detailButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    MediaDownloadsFragment mediaDownloadFragment = MediaDownloadsFragment.newInstance(Lists.newArrayList(resourceInfo));
                    mediaDownloadFragment.show(getActivity().getSupportFragmentManager(), "MediaDownloadFragment");
                }
            });

            holder.container.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Tapping the row that is already checked writes nothing. Otherwise the choice
                    // is persisted first and then mirrored locally. If the listener is notified of
                    // this write, it resolves the same id to the same index.
                    if (position == m_selectedResourceIndex) {
                        // do nothing
                        return;
                    } else {
                        IResourceInfo itemToPlay = m_adapter.getItem(position);
                        m_preferencesManager.setAudioSourceResourceId(m_surfaceResourceId, itemToPlay.getResourceId());
                        m_selectedResourceIndex = position;
                        m_adapter.notifyDataSetChanged();
                    }
                }
            });

            return convertView;
        }

        private class ViewHolder {
            private View container;
            private TextView narrator;
            private ImageView checkmark;
            private View detailButton;
        }
     }
}
