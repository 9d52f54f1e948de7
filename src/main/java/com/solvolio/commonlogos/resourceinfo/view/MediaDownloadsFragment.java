/*
 * Shows a dialog that lists the downloadable media files of one or more resources, with per-file
 * download and remove buttons and a header holding totals and download-all and remove-all buttons.
 * The fragment is the passive view of a MediaDownloadsPresenter, which is built in the constructor
 * and holds all row data. onCreateView wires the views and then calls loadAndRegister. The
 * presenter responds through setBaggageList, setHeadingText, setDownloadButton and
 * setRemoveButton. The adapter pulls rows from the presenter by position. onDestroyView cancels
 * the presenter's jobs and unregisters it.
 */
package com.solvolio.commonlogos.resourceinfo.view;

import android.app.Dialog;
import android.content.res.ColorStateList;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatDialog;
import androidx.fragment.app.DialogFragment;

import com.google.common.collect.Lists;
import com.solvolio.commonlogos.ApplicationActivity;
import com.solvolio.commonlogos.R;
import com.solvolio.commonlogos.resourceinfo.model.BaggageDisplayData;
import com.solvolio.commonlogos.resourceinfo.presenter.MediaDownloadsPresenter;
import com.solvolio.commonlogos.resourceinfo.viewinterface.IMediaDownloadsView;
import com.solvolio.digitallibrary.IResourceInfo;
import com.solvolio.digitallibrary.ResourceBaggageManager.FileDownloadState;
import com.solvolio.digitallibrary.ResourceInfo;
import com.solvolio.utility.android.ApplicationUtility;
import com.solvolio.utility.android.NetworkConnectivityMonitor;
import com.solvolio.utility.android.NetworkConnectivityUtility;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.List;

public class MediaDownloadsFragment extends DialogFragment implements IMediaDownloadsView {
    private ApplicationActivity m_activity;
    private Button m_downloadAllButton;
    private Button m_removeAllButton;
    private TextView m_offlineCountTextView;
    private MediaDownloadAdapter m_adapter;
    private ListView m_listView;
    private final MediaDownloadsPresenter m_presenter;
    private final NumberFormat m_numberFormatter;

    private View m_headerMain;
    private View m_headerLoading;

    /**
     * Only the resource ids are stored in the arguments, under "ResourceIdList". onCreateView
     * reads them back.
     */
    public static MediaDownloadsFragment newInstance(List<ResourceInfo> associatedMediaResourceInfos) {
        ArrayList<String> resourceIdList = Lists.newArrayListWithCapacity(associatedMediaResourceInfos.size());
        for (IResourceInfo resourceInfo : associatedMediaResourceInfos) {
            resourceIdList.add(resourceInfo.getResourceId());
        }
        MediaDownloadsFragment fragment = new MediaDownloadsFragment();
        Bundle args = new Bundle();
        args.putStringArrayList("ResourceIdList", resourceIdList);
        fragment.setArguments(args);
        return fragment;
    }

    public static String getTitle() {
        return ApplicationUtility.getApplicationContext().getString(R.string.media_downloads);
    }

    /**
     * The presenter receives this view before any views exist. Its callbacks touch views, so
     * loading must not start until onCreateView has assigned them.
     */
    public MediaDownloadsFragment() {
        // One decimal place, used for per-row sizes. Header sizes are rounded instead.
        m_numberFormatter = new DecimalFormat("#0.0");
        m_presenter = new MediaDownloadsPresenter(this);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setShowsDialog(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState) {
        m_activity = (ApplicationActivity)getActivity();

        View rootView = inflater.inflate(R.layout.media_downloads, parent, false);

        m_listView = rootView.findViewById(R.id.media_downloads_list);

        // Inflated with the list as parent only for layout params, then attached as a header.
        final View headerView = inflater.inflate(R.layout.media_downloads_header, m_listView, false);
        m_headerMain = headerView.findViewById(R.id.header_main);
        m_headerLoading = headerView.findViewById(R.id.header_loading);

        m_offlineCountTextView = headerView.findViewById(R.id.media_downloads_offline_count);

        m_downloadAllButton = headerView.findViewById(R.id.media_downloads_download_all_button);
        m_downloadAllButton.setOnClickListener(m_downloadAllClickListener);
        setButtonTouchListener(m_downloadAllButton);

        m_removeAllButton = headerView.findViewById(R.id.media_downloads_remove_all_button);
        m_removeAllButton.setOnClickListener(m_removeAllClickListener);
        setButtonTouchListener(m_removeAllButton);

        // The header is added before setAdapter, which older ListView versions require. The header
        // does not shift adapter positions.
        m_listView.addHeaderView(headerView);

        m_adapter = new MediaDownloadAdapter();
        m_listView.setAdapter(m_adapter);

        ArrayList<String> resourceIdList = getArguments().getStringArrayList("ResourceIdList");
        // Loading starts last, after every view the callbacks may touch has been assigned.
        m_presenter.loadAndRegister(resourceIdList, new NetworkConnectivityMonitor(getContext()));

        return rootView;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AppCompatDialog dialog = new AppCompatDialog(getActivity());
        dialog.setTitle(getTitle());
        dialog.setCanceledOnTouchOutside(true);
        return dialog;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // Jobs are cancelled and the presenter unregistered, so no callbacks arrive for views that
        // are gone.
        m_presenter.cancelJobs();
        m_presenter.unregister();
    }

    @Override
    public void setBaggageList() {
        m_adapter.notifyDataSetChanged();
    }

    @Override
    public void setHeadingText(int offlineCount, int count, long downloadedFileSize, long totalFileSize) {
        m_headerLoading.setVisibility(View.GONE);
        m_headerMain.setVisibility(View.VISIBLE);
        String headerText = null;
        if (count > 0) {
            headerText = getString(R.string.media_downloads_offline_count, offlineCount, count);
            if (totalFileSize != 0) {
                headerText += "\n" + getString(R.string.media_download_statistics,
                    getFileSizeUnitString(downloadedFileSize, true), getFileSizeUnitString(totalFileSize, true));
            }
        }
        m_offlineCountTextView.setText(headerText != null ? headerText : getString(R.string.loading));
    }

    @Override
    public void setDownloadButton(boolean enable, boolean cancelAmount) {
        // The same button toggles between download-all and cancel-all by swapping both its label
        // and its click listener.
        if (cancelAmount) {
            m_downloadAllButton.setText(getString(R.string.cancel_all));
            m_downloadAllButton.setOnClickListener(m_cancelAllClickListener);
        } else {
            m_downloadAllButton.setText(getString(R.string.download_all));
            m_downloadAllButton.setOnClickListener(m_downloadAllClickListener);
        }
        m_downloadAllButton.setEnabled(enable);
    }

    @Override
    public void setRemoveButton(boolean enable) {
        m_removeAllButton.setEnabled(enable);
    }

    private final View.OnClickListener m_downloadAllClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            m_presenter.downloadAll();
        }
    };

    private final View.OnClickListener m_removeAllClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            m_presenter.removeAll();
        }
    };

    private final View.OnClickListener m_cancelAllClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // The label changes right away. The presenter's later setDownloadButton call restores
            // the normal label.
            m_downloadAllButton.setText(R.string.cancelling);
            m_presenter.cancelAll();
        }
    };

    /**
     * Marks the button selected on touch. Returning false lets the touch go on to fire the click.
     */
    private void setButtonTouchListener(final View button) {
        button.setOnTouchListener((view, motionEvent) -> {
            button.setSelected(true);
            return false;
        });
    }

    /**
     * Uses decimal units. Integer division first truncates bytes to whole kilobytes, so anything
     * under 1000 bytes shows as 0 KB. For example, 2,500,000 bytes is 2500 KB, which is over 1000,
     * giving "2.5 MB" formatted or "3 MB" rounded. 3,200,000,000 bytes is 3,200,000 KB, giving
     * "3.2 GB". Exactly 1000 KB stays "1000 KB".
     */
    private String getFileSizeUnitString(long fileSize, boolean roundToNearestInteger) {
        long kilobytes = fileSize / 1000;
        String units = kilobytes > 1000000
            ? " GB"
            :  kilobytes > 1000
            ? " MB"
            : " KB";
        float displayedSize = kilobytes > 1000000
            ? (float)kilobytes / 1000000f
            : kilobytes <= 1000
            ?  (float)kilobytes
            : (float)kilobytes / 1000f;
        return (roundToNearestInteger ? Math.round(displayedSize) : m_numberFormatter.format(displayedSize)) + units;
    }

    /**
     * Holds no data of its own. Count and rows come from the presenter, so setBaggageList only has
     * to request a redraw.
     */
    private class MediaDownloadAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return m_presenter.getBaggageCount();
        }

        @Override
        public Object getItem(int position) {
            return m_presenter.getBaggageData(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View view, ViewGroup parent) {
            ViewHolder holder;

            if (view == null) {
                view = LayoutInflater.from(m_activity).inflate(R.layout.media_download_list_item, parent, false);

                holder = new ViewHolder();
                holder.trackTitle = view.findViewById(R.id.media_download_track_title);
                holder.fileSize = view.findViewById(R.id.media_download_file_size);
                holder.downloadButton = view.findViewById(R.id.media_download_item_button);
                holder.progressBar = view.findViewById(R.id.media_download_progress_bar);

                view.setTag(holder);
            } else {
                holder = (ViewHolder)view.getTag();
            }

            // getItem returns the presenter's BaggageDisplayData for this position.
            BaggageDisplayData barBaggageData = (BaggageDisplayData)getItem(position);

            holder.trackTitle.setText(barBaggageData.getTitle());

            if (barBaggageData.getFileSize() != 0) {
                holder.fileSize.setText(getFileSizeUnitString(barBaggageData.getFileSize(), false));
            }

            // LOCAL shows a remove button and REMOTE shows a download button. Any other state
            // leaves the recycled button's previous setup in place.
            if (barBaggageData.getDownloadState() == FileDownloadState.LOCAL) {
                setRemoveButton(holder.downloadButton, position);
            } else if (barBaggageData.getDownloadState() == FileDownloadState.REMOTE) {
                setDownloadButton(holder.downloadButton, position);
            }

            // While a file is DOWNLOADING, the progress bar replaces the button.
            holder.progressBar.setVisibility(barBaggageData.getDownloadState() == FileDownloadState.DOWNLOADING ? View.VISIBLE : View.GONE);
            holder.downloadButton.setVisibility(barBaggageData.getDownloadState() == FileDownloadState.DOWNLOADING ? View.GONE : View.VISIBLE);

            return view;
        }

        /**
         * Tints the icon with the theme's secondary text color. The click passes this adapter
         * position to the presenter, and the button stays disabled while there is no network
         * connection.
         */
        private void setDownloadButton(ImageButton button, int position) {
            TypedValue typedValue = new TypedValue();
            getActivity().getTheme().resolveAttribute(android.R.attr.textColorSecondary, typedValue, true);
            ColorStateList colors = getActivity().getResources().getColorStateList(typedValue.resourceId);
            int defaultColor = colors.getDefaultColor();

            Drawable drawable = getResources().getDrawable(R.drawable.ic_action_download);
            drawable.setColorFilter(new PorterDuffColorFilter(defaultColor, PorterDuff.Mode.SRC_IN));
            button.setImageDrawable(drawable);
            button.setSelected(false);
            button.setOnClickListener(v -> {
                m_presenter.downloadBaggage(position);
            });
            setButtonTouchListener(button);

            button.setEnabled(NetworkConnectivityUtility.isConnected(m_activity));
        }

        private void setRemoveButton(ImageButton button, int position) {
            TypedValue typedValue = new TypedValue();
            getActivity().getTheme().resolveAttribute(android.R.attr.textColorSecondary, typedValue, true);
            ColorStateList colors = getActivity().getResources().getColorStateList(typedValue.resourceId);
            int defaultColor = colors.getDefaultColor();

            Drawable drawable = getResources().getDrawable(R.drawable.ic_action_discard);
            drawable.setColorFilter(new PorterDuffColorFilter(defaultColor, PorterDuff.Mode.SRC_IN));
            button.setImageDrawable(drawable);
            button.setSelected(false);
            // Unlike download, remove is enabled regardless of connectivity.
            button.setEnabled(true);
            button.setOnClickListener(v -> {
                m_presenter.removeBaggage(position);
            });
            setButtonTouchListener(button);
        }

        private class ViewHolder {
            TextView trackTitle;
            TextView fileSize;
            ProgressBar progressBar;
            ImageButton downloadButton;

        }
    }
}
