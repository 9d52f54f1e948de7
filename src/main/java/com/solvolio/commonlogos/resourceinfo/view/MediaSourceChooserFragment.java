/*
 * Shows a dialog listing resources resolved from ids in its arguments, and opens a downloads
 * dialog for the row the user taps. newInstance turns the ResourceInfo list into ids stored in the
 * argument Bundle. onViewCreated reads those ids back, looks each one up in the library catalog,
 * and gives the results to a private adapter that labels each row with a narrator or a short
 * title. The click listener reads m_adapter, so it depends on onViewCreated having run before any
 * tap.
 */
package com.solvolio.commonlogos.resourceinfo.view;

import android.app.Dialog;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatDialog;
import androidx.fragment.app.DialogFragment;

import com.google.common.collect.Lists;
import com.solvolio.commonlogos.LogosServices;
import com.solvolio.commonlogos.R;
import com.solvolio.digitallibrary.ILibraryCatalog;
import com.solvolio.digitallibrary.IResourceInfoUtility;
import com.solvolio.digitallibrary.ResourceFieldSet;
import com.solvolio.digitallibrary.ResourceInfo;
import com.solvolio.utility.android.ApplicationUtility;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class MediaSourceChooserFragment extends DialogFragment {
   private MediaSourceChooserAdapter m_adapter;
   private ListView m_audioResourceList;

   private final AdapterView.OnItemClickListener m_mediaSourceClicked = new AdapterView.OnItemClickListener() {
      @Override
      public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
         // Wraps only the tapped ResourceInfo in a new list, so the downloads dialog receives
         // exactly one resource. position indexes the adapter's list directly.
         MediaDownloadsFragment.newInstance(Lists.newArrayList(m_adapter.getItem(position)))
            .show(getActivity().getSupportFragmentManager(), "MediaDownloadFragment");
      }
   };

   public static MediaSourceChooserFragment newInstance(List<ResourceInfo> associatedResourceInfos) {
      // Only ids go into the Bundle. onViewCreated looks the ResourceInfo objects up again from
      // the catalog under the same "AssociatedMediaResourceIds" key.
      ArrayList<String> m_associatedResourceIds = IResourceInfoUtility.toResourceIds(associatedResourceInfos);

      MediaSourceChooserFragment mediaDownloadsFragment = new MediaSourceChooserFragment();

      Bundle args = new Bundle();
      args.putStringArrayList("AssociatedMediaResourceIds", m_associatedResourceIds);
      mediaDownloadsFragment.setArguments(args);

      return mediaDownloadsFragment;
   }

   @Override
   public void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      // With showsDialog set, DialogFragment places the view from onCreateView inside the Dialog
      // from onCreateDialog instead of adding it to a container.
      setShowsDialog(true);
   }

   @Override
   public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
      return inflater.inflate(R.layout.media_downloads, container, false);
   }

   @Override
   public void onViewCreated(View view, Bundle savedInstanceState) {
      super.onViewCreated(view, savedInstanceState);

      ILibraryCatalog libraryCatalog = LogosServices.getLibraryCatalog();
      List<String> associatedResourceIds = getArguments().getStringArrayList("AssociatedMediaResourceIds");

      List<ResourceInfo> associatedResourceInfos;
      // A missing id list yields an empty, immutable list, so the dialog shows no rows instead of
      // failing.
      if (associatedResourceIds == null) {
         associatedResourceInfos = Collections.emptyList();
      } else {
         associatedResourceInfos = Lists.newArrayListWithCapacity(associatedResourceIds.size());

         for (String associatedResourceId : associatedResourceIds) {
            ResourceInfo associatedResourceInfo = (ResourceInfo)libraryCatalog.getResourceInfo(associatedResourceId, ResourceFieldSet.ALL_FIELDS);
            // Ids the catalog cannot resolve are dropped, so there can be fewer rows than ids; for
            // example, three ids with one unknown give two rows.
            if (associatedResourceInfo != null)
               associatedResourceInfos.add(associatedResourceInfo);
         }
      }

      m_adapter = new MediaSourceChooserAdapter(LayoutInflater.from(getActivity()), associatedResourceInfos);
      m_audioResourceList = (ListView)view.findViewById(R.id.media_downloads_list);
      m_audioResourceList.setAdapter(m_adapter);
      m_audioResourceList.setOnItemClickListener(m_mediaSourceClicked);
   }

   @Override
   public Dialog onCreateDialog(Bundle savedInstanceState) {
      Dialog dialog = new AppCompatDialog(getActivity());
      dialog.setTitle(getTitle());
      // Tapping outside the dialog dismisses it.
      dialog.setCanceledOnTouchOutside(true);
      return dialog;
   }

   private String getTitle() {
      // Reads the title through the application context rather than the hosting activity.
      return ApplicationUtility.getApplicationContext().getString(R.string.media_downloads);
   }

   private static class MediaSourceChooserAdapter extends BaseAdapter {
      private LayoutInflater m_layoutInflater;

      private List<ResourceInfo> m_resourceInfos;

      public MediaSourceChooserAdapter(LayoutInflater layoutInflater, List<ResourceInfo> resourceInfos) {
         m_layoutInflater = layoutInflater;
         m_resourceInfos = resourceInfos;
      }

      @Override
      public int getCount() {
         return m_resourceInfos.size();
      }

      @Override
      public ResourceInfo getItem(int position) {
         return m_resourceInfos.get(position);
      }

      @Override
      public long getItemId(int position) {
         // Row ids are just positions, matching the position-based lookup in the click listener.
         return position;
      }

      @Override
      public View getView(int position, View convertView, ViewGroup parent) {
         TextView mediaOptionView;
         // Reuses convertView when it is given. The cast assumes the root of the list item layout
         // is a TextView.
         if (convertView == null)
            mediaOptionView = (TextView)m_layoutInflater.inflate(R.layout.media_source_chooser_list_item, parent, false);
         else
            mediaOptionView = (TextView)convertView;

         ResourceInfo resourceInfo = m_resourceInfos.get(position);
         String narratorTrait = IResourceInfoUtility.getNarratorFromTraits(resourceInfo);
         // TextUtils.isEmpty treats null and "" alike, so a resource with no narrator trait falls
         // back to its best abbreviated title.
         mediaOptionView.setText(TextUtils.isEmpty(narratorTrait) ?
            IResourceInfoUtility.getBestAbbreviatedTitle(resourceInfo) :
            narratorTrait);

         return mediaOptionView;
      }
   }
}
