package com.solvolio.commonlogos.resourceinfo.view;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Spanned;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatDialog;
import androidx.fragment.app.DialogFragment;

import com.lansavio.account.OurAccountManager;
import com.google.common.base.Joiner;
import com.google.common.base.Strings;
import com.google.common.collect.Iterables;
import com.google.common.collect.Lists;
import com.solvolio.commonlogos.ApplicationActivity;
import com.solvolio.commonlogos.CommonLogosServices;
import com.solvolio.commonlogos.CoverImageView;
import com.solvolio.commonlogos.LogosServices;
import com.solvolio.commonlogos.LogosUriUtility;
import com.solvolio.commonlogos.R;
import com.solvolio.commonlogos.StoreActivity;
import com.solvolio.commonlogos.TrackerUtility;
import com.solvolio.commonlogos.resourcedownload.DownloadDialogFactory;
import com.solvolio.commonlogos.resourceinfo.presenter.ResourceInfoPresenter;
import com.solvolio.commonlogos.resourceinfo.viewinterface.IResourceInfoView;
import com.solvolio.digitallibrary.IResourceInfo;
import com.solvolio.digitallibrary.IResourceInfoUtility;
import com.solvolio.digitallibrary.JavaResourceInfoUtility;
import com.solvolio.digitallibrary.LibraryCatalog;
import com.solvolio.digitallibrary.LibraryCatalogUpdateListener;
import com.solvolio.digitallibrary.LibraryCatalogUpdateProgress;
import com.solvolio.digitallibrary.LibraryCatalogUpdateState;
import com.solvolio.digitallibrary.PreferencesManager;
import com.solvolio.digitallibrary.ResourceField;
import com.solvolio.digitallibrary.ResourceFieldSet;
import com.solvolio.digitallibrary.ResourceInfo;
import com.solvolio.digitallibrary.ResourceManager;
import com.solvolio.richtext.RichTextSerializer;
import com.solvolio.utility.OurPredicate;
import com.solvolio.utility.StringUtility;
import com.solvolio.utility.android.ApplicationUtility;
import com.solvolio.utility.android.DialogUtility;
import com.solvolio.utility.android.NetworkConnectivityMonitor;
import com.solvolio.utility.android.OurAsyncTask;
import com.solvolio.utility.android.RichText;
import com.solvolio.utility.android.RichTextToSpannedSettings;

import java.util.Collections;
import java.util.List;

public class ResourceInfoFragment extends DialogFragment implements IResourceInfoView {
    private static final String LOG_TAG = "ResourceInfoFragment";
    /**
     * Argument key under which newInstance stores the resource id string; onCreate reads the id
     * back with this key.
     */
    private static final String RESOURCE_INFO = "ResourceInfo";

    private ApplicationActivity m_activity;
    private String m_resourceId;
    private PreferencesManager m_prefManager;
    private ProgressBar m_progressBar;
    private NetworkConnectivityMonitor m_networkMonitor;

    /**
     * Handle to the metadata refresh task started by startRefreshingMetadata, so onDestroy can
     * cancel it.
     */
    private OurAsyncTask<?, ?, ?> m_updateMetadataTask;

    /**
     * Stays null until associated media are found. It is set only through
     * setAssociatedMediaResourceInfos, so it holds only entries that could have external baggage.
     * Both list getters at the end of the class treat null as empty.
     */
    private MediaResourceInfos m_associatedMediaResourceInfos;
    /**
     * Catalog snapshot replaced on every updateFromLibraryCatalog call. It is null before the
     * first read or when the catalog no longer has the resource, and that null state decides when
     * first-load work runs.
     */
    private ResourceInfo m_resourceInfo;
    /**
     * Created in onCreateView, registered in onResume and removed in onPause, so catalog updates
     * repaint the dialog only while it is resumed.
     */
    private LibraryCatalogUpdateListener m_libraryCatalogUpdateListener;

    /**
     * Matches media whose caching is disabled; updateDownloadButton lists their titles in the
     * notice.
     */
    private final OurPredicate<ResourceInfo> m_onlineOnlyResourceInfoFilter = new OurPredicate<ResourceInfo>() {
        @Override
        public boolean apply(ResourceInfo resourceInfo) {
            return !IResourceInfoUtility.isMediaCachingEnabled(resourceInfo);
        }
    };
    /**
     * Matches media that are both downloadable and cacheable. A non-empty result makes the media
     * downloads button visible and supplies the entries offered by the media chooser.
     */
    private final OurPredicate<ResourceInfo> m_downloadableMediaInfoFilter = new OurPredicate<ResourceInfo>() {
        @Override
        public boolean apply(ResourceInfo resourceInfo) {
            return JavaResourceInfoUtility.isDownloadable(resourceInfo) && IResourceInfoUtility.isMediaCachingEnabled(resourceInfo);
        }
    };
    /**
     * The presenter gets this fragment as its view, so its callbacks land in updateDownloadButton,
     * setDownloadProgress, setDownloadProgressVisibility and showDownloadDialog.
     */
    private final ResourceInfoPresenter m_presenter = new ResourceInfoPresenter(this);

    /**
     * Kept so a cancel prompt opened while downloading can be dismissed when the catalog reports a
     * change of state.
     */
    private AlertDialog m_cancelDownloadDialog = null;

    /**
     * Pairs the audio sources of an audio target with the media found by associated media name;
     * both lists are filled in loadAssociatedMediaInfo.
     */
    private class MediaResourceInfos {
        public final List<ResourceInfo> audioSourceResourceInfos;
        public final List<ResourceInfo> associatedMediaResourceInfos;

        public MediaResourceInfos(List<ResourceInfo> audioSourceResourceInfos, List<ResourceInfo> associatedMediaResourceInfos) {
            this.audioSourceResourceInfos = audioSourceResourceInfos;
            this.associatedMediaResourceInfos = associatedMediaResourceInfos;
        }
    }

    /**
     * The id travels in the arguments Bundle rather than a constructor, because the framework
     * recreates fragments through their no-argument constructor and restores their arguments.
     */
    public static ResourceInfoFragment newInstance(String resourceId) {
        ResourceInfoFragment resourceInfoFragment = new ResourceInfoFragment();
        Bundle args = new Bundle();
        args.putString(RESOURCE_INFO, resourceId);
        resourceInfoFragment.setArguments(args);
        return resourceInfoFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Makes the inflated view the content of the dialog built in onCreateView's companion,
        // onCreateDialog.
        setShowsDialog(true);

        // The cast requires the host to be an ApplicationActivity; any other host throws
        // ClassCastException here.
        m_activity = (ApplicationActivity) getActivity();
        // Without arguments the id becomes an empty string, which onCreateView then replaces using
        // the intent URI.
        m_resourceId = getArguments() != null ? (String) getArguments().getSerializable(RESOURCE_INFO) : "";
        m_prefManager = (PreferencesManager) LogosServices.getPreferencesManager(m_activity.getApplicationContext());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView;

        // Covers a launch from a resource URI, where no id came through the arguments.
        if (StringUtility.isNullOrEmpty(m_resourceId)) {
            m_resourceId = LogosUriUtility.getLogosResResourceId(m_activity.getIntent().getData());
        }

        rootView = LayoutInflater.from(m_activity).inflate(R.layout.resource_info, container, false);
        CoverImageView coverImage = rootView.findViewById(R.id.resource_info_cover);
        // The dark "no cover" placeholder shows until updateCoverImage loads the real cover after
        // the resource info has been read.
        coverImage.setUseDarkNoCover();
        coverImage.setResource(null);

        // Catalog-wide progress is ignored; only updates to resource info matter to this dialog.
        m_libraryCatalogUpdateListener = new LibraryCatalogUpdateListener() {
            @Override
            public void onLibraryCatalogUpdated(LibraryCatalogUpdateState kind, LibraryCatalogUpdateProgress progress) {
            }

            @Override
            public void onResourceInfoUpdated(final List<String> resourceIds) {
                // The repaint touches views, so it is posted to the UI thread. It runs only after
                // a first successful read, and only when this resource's id is among the updated
                // ids; it reuses the view inflated here.
                m_activity.runOnUiThread(() -> {
                    if (m_resourceInfo != null && resourceIds.contains(m_resourceId)) {
                        updateFromLibraryCatalog(rootView);
                    }
                });
            }
        };

        m_progressBar = rootView.findViewById(R.id.progressBar);
        m_networkMonitor = new NetworkConnectivityMonitor(m_activity);

        // The presenter starts tracking download progress for this id as soon as the view exists;
        // onDestroy unregisters it.
        m_presenter.registerProgressListener(m_resourceId);

        return rootView;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AppCompatDialog dialog = new AppCompatDialog(m_activity);
        dialog.setTitle(getResources().getString(R.string.resource_info));
        // Tapping outside the dialog dismisses it.
        dialog.setCanceledOnTouchOutside(true);
        return dialog;
    }

    @Override
    public void onStart() {
        super.onStart();

        // Records a screen view tagged with the resource id each time the dialog starts.
        TrackerUtility.sendView("/resourceInfo", m_resourceId);
    }

    @Override
    public void onResume() {
        super.onResume();

        m_activity.hideSoftKeyboard();

        // Only a change between connected and disconnected re-evaluates the download button. A
        // change of only the metered or whitelisted state does nothing.
        m_networkMonitor.startMonitoring((wasPreviouslyConnected, isConnected, isMetered, isWhitelisted) -> {
            if (wasPreviouslyConnected != isConnected) {
                m_presenter.updateDownloadButton(m_resourceId, m_resourceInfo);
            }
        });

        // The catalog is read before the listener is registered. On the first resume
        // m_resourceInfo is still null, so this call also starts media loading and possibly a
        // metadata refresh.
        updateFromLibraryCatalog(getView());
        CommonLogosServices.getLibraryCatalog().addLibraryCatalogUpdateListener(m_libraryCatalogUpdateListener);
    }

    @Override
    public void onPause() {
        super.onPause();

        m_networkMonitor.stopMonitoring();
        // The null check covers a pause without a prior onCreateView, where the listener was never
        // created.
        if (m_libraryCatalogUpdateListener != null) {
            CommonLogosServices.getLibraryCatalog().removeLibraryCatalogUpdateListener(m_libraryCatalogUpdateListener);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Teardown happens in the reverse order of setup: first the metadata task, then the
        // progress listener registered in onCreateView, then any remaining presenter jobs.
        if (m_updateMetadataTask != null) {
            m_updateMetadataTask.cancel(false);
            m_updateMetadataTask = null;
        }

        m_presenter.unregisterProgressListener();
        m_presenter.cancelJobs();
    }

    @Override
    public void setDownloadProgress(int progress) {
        m_progressBar.setProgress(progress);
    }

    @Override
    public void setDownloadProgressVisibility(boolean isVisible) {
        // GONE releases the bar's layout space instead of leaving a blank gap.
        m_progressBar.setVisibility(isVisible ? View.VISIBLE : View.GONE);
    }

    @Override
    public void showDownloadDialog(String resourceId, boolean hasBaggage, long baggageSizeBytes) {
        // A null builder from the factory means no warning is needed, so the download starts at
        // once. Otherwise the download starts only from the dialog's confirming button.
        AlertDialog.Builder downloadWarningDialogBuilder = DownloadDialogFactory.INSTANCE.getDownloadWarningDialogBuilder(requireContext(), resourceId, (dialog, which) -> {
            m_presenter.startDownload(resourceId);
        }, hasBaggage, baggageSizeBytes);
        if (downloadWarningDialogBuilder != null) {
            downloadWarningDialogBuilder.create().show();
        } else {
            m_presenter.startDownload(resourceId);
        }
    }

    /**
     * Central repaint. It re-reads the resource with all fields, fills each text view and hides
     * empty ones, then refreshes the buttons, cover, custom metadata and media button.
     * isComingFromNull is true only on the first read after a null state, so media loading and the
     * metadata refresh are not repeated on every catalog update.
     */
    private void updateFromLibraryCatalog(View rootView) {
        TextView titleView = rootView.findViewById(R.id.resource_info_title);
        boolean isComingFromNull = m_resourceInfo == null;
        // Get the resource info. If the ResourceInfo doesn't exist, it will just be null
        m_resourceInfo = (ResourceInfo) LogosServices.getLibraryCatalog().getResourceInfo(m_resourceId, ResourceFieldSet.ALL_FIELDS);
        if (isComingFromNull) {
            loadAssociatedMediaInfo();
        }

        // Clears the cancel download dialog, since the download state may have changed
        dismissCancelDownloadDialog();

        // In the event that this resource was uninstalled
        // Ideally callers of onPause/onResume should not depend on this resource to exist
        if (m_resourceInfo == null) {
            // Execution continues past this if/else, so the calls at the end of the method also
            // run with a null m_resourceInfo; updateCustomMetadataViews returns early in that
            // case.
            dismiss();
        } else {
            // updateCustomMetadataViews runs later and may replace this title with the user's
            // custom title.
            titleView.setText(IResourceInfoUtility.getBestTitle(m_resourceInfo));

            TextView authorsView = rootView.findViewById(R.id.resource_info_authors);
            if (!m_resourceInfo.getAuthors().isEmpty()) {
                authorsView.setVisibility(View.VISIBLE);
                // Each author goes on its own line.
                authorsView.setText(StringUtility.join(m_resourceInfo.getAuthors(), "\n"));
            } else {
                authorsView.setVisibility(View.GONE);
            }

            TextView subtitleView = rootView.findViewById(R.id.resource_info_subtitle);
            // The series is shown in the subtitle slot. Calling length() assumes getSeries never
            // returns null.
            if (m_resourceInfo.getSeries().length() != 0) {
                subtitleView.setVisibility(View.VISIBLE);
                subtitleView.setText(m_resourceInfo.getSeries());
            } else {
                subtitleView.setVisibility(View.GONE);
            }

            TextView descriptionView = rootView.findViewById(R.id.description);
            Spanned descriptionSpanned = null;
            String description = m_resourceInfo.getDescription();

            if (!Strings.isNullOrEmpty(description)) {
                RichTextToSpannedSettings settings = new RichTextToSpannedSettings();
                settings.ignoreFontSize = true;

                // The description is rich text. It is converted to a Spanned with font sizes
                // ignored, so the text keeps the view's own size; a failed parse is only logged.
                descriptionSpanned = RichText.fromRichText(description, RichTextSerializer.defaultInstance(), settings, null);

                if (descriptionSpanned != null)
                    descriptionView.setText(descriptionSpanned);
                else
                    Log.w(LOG_TAG, "Error parsing description");
            }

            // descriptionSpanned stays null both when there is no description and when parsing
            // failed, so either case hides the view.
            if (descriptionSpanned == null)
                descriptionView.setVisibility(View.GONE);
            else
                descriptionView.setVisibility(View.VISIBLE);

            TextView copyrightView = rootView.findViewById(R.id.copyright);
            String copyright = m_resourceInfo.getCopyright();
            if (!StringUtility.isNullOrEmpty(copyright)) {
                copyrightView.setVisibility(View.VISIBLE);
                copyrightView.setText(copyright);
            } else {
                copyrightView.setVisibility(View.GONE);
            }

            TextView supportInfoView = rootView.findViewById(R.id.supportInfo);
            String installedVersion = null;
            String canonicalVersion = m_resourceInfo.getVersion();
            // The installed version is looked up only for local downloads. For example, catalog
            // version "2.0" with installed "1.5" gives "2.0 / 1.5"; a resource that is not local
            // shows just "2.0".
            if (m_resourceInfo.getDownloadState().isLocal()) {
                installedVersion = ResourceManager.getInstance().getInstalledResourceVersion(m_resourceInfo.getResourceId());
            }
            String version = installedVersion != null ? canonicalVersion + " / " + installedVersion : canonicalVersion;
            // The support text holds the resource id on the first line and the version string on
            // the second.
            supportInfoView.setText(m_resourceInfo.getResourceId() + "\n" + version);

            // A refresh runs only on the first read, and only when the catalog flags the info as
            // needing refresh, or when the user is signed in and the resource is not downloadable.
            if (isComingFromNull && (m_resourceInfo.needsRefresh() || (OurAccountManager.getInstance().isAuthenticated() && !JavaResourceInfoUtility.isDownloadable(m_resourceInfo)))) {
                startRefreshingMetadata();
            }
        }

        // The presenter decides the download status and calls updateDownloadButton back. The media
        // button uses whatever associated media have loaded so far;
        // setAssociatedMediaResourceInfos repaints again once the lists arrive.
        m_presenter.updateDownloadButton(m_resourceId, m_resourceInfo);
        updateCoverImage(rootView);
        updateCustomMetadataViews(rootView);
        updateMediaDownloadsButton(rootView);
    }

    /**
     * Maps the presenter's status onto two buttons and a notice. The download button serves as
     * Buy, Download, Remove, Downloading or Installing, and the update button appears only for
     * UPDATE. Notice lines build up in labelText, separated by newlines.
     */
    @Override
    public void updateDownloadButton(final ResourceInfoPresenter.DownloadStatus state) {
        // The presenter may call back after the view is gone, and then there is nothing to update.
        View rootView = getView();
        if (rootView == null)
            return;

        Button downloadButton = rootView.findViewById(R.id.resource_info_download_button);
        Button updateButton = rootView.findViewById(R.id.resource_info_update_button);
        TextView downloadNotice = rootView.findViewById(R.id.resource_info_download_notice);
        StringBuilder stringBuilder;

        if (m_resourceInfo != null) {
            m_resourceInfo.getDownloadState();
            String labelText = "";
            if (state == ResourceInfoPresenter.DownloadStatus.DOWNLOAD) {
                updateButton.setVisibility(View.GONE);
                downloadButton.setVisibility(View.VISIBLE);

                // A resource that cannot be downloaded becomes an enabled Buy button when in-app
                // purchasing is allowed, or a disabled Download button otherwise. Either way the
                // notice says it is not downloadable.
                if (!JavaResourceInfoUtility.isDownloadable(m_resourceInfo)) {
                    final boolean isBuyable = LogosServices.getInAppPurchasingManager(ApplicationUtility.getApplicationContext()).allowInAppPurchasing();
                    downloadButton.setEnabled(isBuyable);
                    labelText = getString(R.string.resource_info_not_downloadable);
                    if (isBuyable) {
                        setBuyButton(downloadButton);
                    } else {
                        setDownloadButton(downloadButton);
                    }
                } else if (!m_networkMonitor.isConnected()) {
                    downloadButton.setEnabled(false);
                    labelText = getString(R.string.network_failed_message);
                    setDownloadButton(downloadButton);
                } else {
                    downloadButton.setEnabled(true);
                    setDownloadButton(downloadButton);
                }
            } else {
                LibraryCatalog libraryCatalog = CommonLogosServices.getLibraryCatalog();
                if (state == ResourceInfoPresenter.DownloadStatus.UPDATE) {
                    // In UPDATE both buttons show. Update is enabled only when the resource is
                    // downloadable and online, and the download button becomes Remove, disabled
                    // for embedded resources. For example, a resource that is not downloadable and
                    // is embedded gets the notice "not updatable", a newline, then "not
                    // removable".
                    final boolean isEmbeddedResource = libraryCatalog.isEmbeddedResource(m_resourceInfo.getResourceId());
                    updateButton.setVisibility(View.VISIBLE);
                    if (!JavaResourceInfoUtility.isDownloadable(m_resourceInfo)) {
                        updateButton.setEnabled(false);
                        labelText = getString(R.string.resource_info_not_updatable);
                    } else if (!m_networkMonitor.isConnected()) {
                        updateButton.setEnabled(false);
                        labelText = getString(R.string.network_failed_message);
                    } else {
                        updateButton.setEnabled(true);
                    }
                    setUpdateButton(updateButton);


                    downloadButton.setVisibility(View.VISIBLE);
                    if (isEmbeddedResource) {
                        downloadButton.setEnabled(false);
                        // A newline is added only when text already exists, so the notice never
                        // starts with a blank line.
                        stringBuilder = new StringBuilder(labelText.length() != 0 ? labelText + "\n" : "");
                        stringBuilder.append(getString(R.string.resource_info_not_removable_embedded));
                        labelText = stringBuilder.toString();
                    } else {
                        downloadButton.setEnabled(true);
                    }
                    setRemoveButton(downloadButton);
                } else if (state == ResourceInfoPresenter.DownloadStatus.REMOVE) {
                    final boolean isEmbeddedResource = libraryCatalog.isEmbeddedResource(m_resourceInfo.getResourceId());
                    updateButton.setVisibility(View.GONE);
                    downloadButton.setVisibility(View.VISIBLE);

                    if (isEmbeddedResource) {
                        downloadButton.setEnabled(false);
                        labelText = getString(R.string.resource_info_not_removable_embedded);
                    } else {
                        downloadButton.setEnabled(true);
                    }
                    setRemoveButton(downloadButton);
                } else if (state == ResourceInfoPresenter.DownloadStatus.DOWNLOADING) {
                    updateButton.setVisibility(View.GONE);
                    // The button stays enabled while downloading, so a tap can offer to cancel.
                    downloadButton.setEnabled(true);
                    downloadButton.setVisibility(View.VISIBLE);
                    setDownloadingButton(downloadButton);
                } else {
                    // Installing
                    updateButton.setVisibility(View.GONE);
                    // Every other status is treated as installing.
                    downloadButton.setEnabled(true);
                    downloadButton.setVisibility(View.VISIBLE);
                    setInstallingButton(downloadButton);
                }
            }

            // Online-only media are noted whatever the status. Titles are joined with a bare
            // comma, so "A" and "B" become "A,B" inside the formatted string, appended as the last
            // notice line.
            List<ResourceInfo> onlineOnlyAssociatedMediaResourceInfos = getOnlineOnlyAssociatedMediaResourceInfos();
            List<String> mediaTitles = Lists.newArrayList();
            for (IResourceInfo info : onlineOnlyAssociatedMediaResourceInfos) {
                mediaTitles.add(IResourceInfoUtility.getBestTitle(info));
            }
            if (!mediaTitles.isEmpty()) {
                String joinedTitles = Joiner.on(',').join(mediaTitles);
                stringBuilder = new StringBuilder(labelText.length() != 0 ? labelText + "\n" : "");
                stringBuilder.append(getString(R.string.resource_info_media_not_downloadable, joinedTitles));
                labelText = stringBuilder.toString();
            }

            // Nothing to report hides the notice entirely.
            if (labelText.length() != 0) {
                downloadNotice.setText(labelText);
                downloadNotice.setVisibility(View.VISIBLE);
            } else {
                downloadNotice.setVisibility(View.GONE);
            }
        } else {
            // Without resource info every download control is hidden.
            updateButton.setVisibility(View.GONE);
            downloadButton.setVisibility(View.GONE);
            downloadNotice.setVisibility(View.GONE);
        }
    }

    /**
     * The Buy button stays selected and gets no touch listener, so it keeps its highlighted look
     * and opens the store for this id when tapped.
     */
    private void setBuyButton(Button button) {
        button.setBackgroundResource(R.drawable.btn_blue_enabled);
        button.setSelected(true);
        button.setText(R.string.buy);
        button.setOnClickListener(view -> StoreActivity.startStoreActivityForResource(getActivity(), "resourceInfo", m_resourceId));
    }

    private void setDownloadButton(Button button) {
        button.setBackgroundResource(R.drawable.download_button_selector);
        button.setText(R.string.download);
        button.setSelected(false);
        // The id is read from m_resourceInfo at click time, so it reflects the latest catalog
        // read.
        button.setOnClickListener(view -> {
            final String resourceId = m_resourceInfo.getResourceId();
            TrackerUtility.sendEvent("Library", "Download Book", "resourceId", resourceId);
            m_presenter.onDownloadClicked(resourceId);
        });
        // Each setter except setBuyButton and setInstallingButton clears the selected state and
        // then reinstalls the touch listener that sets it again.
        setButtonTouchListener(button);
    }

    private void setUpdateButton(Button button) {
        button.setBackgroundResource(R.drawable.download_button_selector);
        button.setText(R.string.update);
        button.setSelected(false);
        button.setOnClickListener(view -> m_presenter.onUpdateClicked(m_resourceInfo.getResourceId()));
        setButtonTouchListener(button);
    }

    private void setDownloadingButton(final Button button) {
        button.setBackgroundResource(R.drawable.download_button_selector);
        button.setText(R.string.downloading);
        button.setSelected(false);
        button.setOnClickListener(view -> {
            // Confirming cancels through the presenter and switches the label to "cancelling"
            // straight away; the next updateDownloadButton call paints the real state. The dialog
            // is stored so updateFromLibraryCatalog can dismiss it.
            DialogInterface.OnClickListener confirmListener = (dialog, which) -> {
                m_presenter.cancelDownload(m_resourceInfo.getResourceId());
                button.setText(R.string.cancelling);
            };
            m_cancelDownloadDialog = DownloadDialogFactory.INSTANCE.getCancelDialog(requireContext(), confirmListener, null);
            m_cancelDownloadDialog.show();
        });
        setButtonTouchListener(button);
    }

    private void setInstallingButton(Button button) {
        button.setBackgroundResource(R.drawable.download_button_selector);
        button.setText(R.string.resource_info_installing);
        button.setSelected(false);
        // Clearing the listener makes taps do nothing while installing.
        button.setOnClickListener(null);
    }

    private void setRemoveButton(Button button) {
        button.setBackgroundResource(R.drawable.remove_button_selector);
        button.setText(R.string.remove);
        button.setSelected(false);
        button.setOnClickListener(view -> {
            // Removal and its tracking event happen only after the warning dialog is confirmed.
            AlertDialog.Builder removeBuilder = DownloadDialogFactory.INSTANCE.getRemoveWarningDialogBuilder(requireContext(), (DialogInterface dialogInterface, int dialogInt) -> {
                TrackerUtility.sendEvent("Library", "Remove Book", "resourceId", m_resourceInfo.getResourceId());
                m_presenter.removeDownload(m_resourceInfo.getResourceId());
            });
            removeBuilder.create().show();
        });
        setButtonTouchListener(button);
    }

    private void setButtonTouchListener(final Button button) {
        // Selecting on touch gives the selector drawable its active look; returning false lets the
        // click listener still receive the tap.
        button.setOnTouchListener((v, event) -> {
            button.setSelected(true);
            return false;
        });
    }

    private void updateCoverImage(View rootView) {
        CoverImageView coverImageView = (CoverImageView) rootView.findViewById(R.id.resource_info_cover);
        // The cover loads asynchronously, replacing the placeholder set in onCreateView.
        coverImageView.setResourceAsync(m_resourceInfo);
    }

    private void updateCustomMetadataViews(View rootView) {
        if (m_resourceInfo == null) {
            return;
        }

        String customTitle = m_resourceInfo.getCustomTitle();
        Double rating = m_resourceInfo.getRating();
        // User tags are shown on one line, separated by semicolons.
        String tagText = StringUtility.join(m_resourceInfo.getUserTags(), "; ");

        // The rating bar is shown only for a positive rating.
        if ((rating != null) && (rating > 0.0)) {
            RatingBar ratingBar = (RatingBar) rootView.findViewById(R.id.rating_bar_info);
            ratingBar.setVisibility(View.VISIBLE);
            ratingBar.setRating(rating.floatValue());
        }

        TextView userTagsTextView = rootView.findViewById(R.id.user_tags_textview);
        if (!Strings.isNullOrEmpty(tagText)) {
            userTagsTextView.setVisibility(View.VISIBLE);
            userTagsTextView.setText(tagText);
        } else {
            userTagsTextView.setVisibility(View.GONE);
        }

        // A custom title overrides the best title set in updateFromLibraryCatalog, because this
        // method runs after it.
        if (!Strings.isNullOrEmpty(customTitle)) {
            TextView titleView = rootView.findViewById(R.id.resource_info_title);
            titleView.setText(customTitle);
        }
    }

    /**
     * Shows a working dialog and asks the catalog in the background to update the resource and its
     * license. It then re-reads only the NEEDS_REFRESH field: success means the info exists and no
     * longer needs a refresh.
     */
    private void startRefreshingMetadata() {
        m_updateMetadataTask = OurAsyncTask.execute(new OurAsyncTask<Void, Void, Boolean>() {
            private ProgressDialog m_updatingDialog;

            protected void onPreExecute() {
                m_updatingDialog = DialogUtility.createWorkingDialog(m_activity, true);
                m_updatingDialog.setMessage(getString(R.string.resource_info_updating));
                m_updatingDialog.show();
            }

            protected Boolean doInBackground(Void... args) {
                LibraryCatalog libraryCatalog = CommonLogosServices.getLibraryCatalog();
                libraryCatalog.manuallyUpdateResourceAndLicense(m_resourceId, getWorkState());

                ResourceInfo info = libraryCatalog.getResourceInfo(m_resourceId, new ResourceFieldSet(ResourceField.NEEDS_REFRESH));
                return info != null && !info.needsRefresh();
            }

            protected void onPostExecute(Boolean result) {
                // If the working dialog is no longer showing, the outcome is dropped without a
                // message.
                if (!m_updatingDialog.isShowing()) {
                    return;
                }

                m_updatingDialog.dismiss();

                // Only an explicit false result shows the failure message; a null result shows
                // nothing.
                if ((result != null) && !result) {
                    AlertDialog.Builder readerBuilder = new AlertDialog.Builder(m_activity)
                            .setMessage(R.string.resource_info_update_failed)
                            .setPositiveButton(android.R.string.ok, null);
                    readerBuilder.show();
                }
            }
        });
    }

    private void dismissCancelDownloadDialog() {
        if (m_cancelDownloadDialog != null && m_cancelDownloadDialog.isShowing()) {
            m_cancelDownloadDialog.dismiss();
        }
    }



    /**
     * The button shows only when some associated media item is downloadable and cacheable. For an
     * audio target with more than one audio source, the label starts with the narrator of the
     * preferred source (falling back to the first source) and then the chooser title; otherwise it
     * shows the media downloads title.
     */
    private void updateMediaDownloadsButton(View rootView) {
        Button mediaDownloadsButton = rootView.findViewById(R.id.media_downloads_button);

        boolean hasDownloadableAssociatedMedia = !getDownloadableAssociatedMediaResourceInfos().isEmpty();
        mediaDownloadsButton.setVisibility(hasDownloadableAssociatedMedia ? View.VISIBLE : View.GONE);
        if (!hasDownloadableAssociatedMedia) {
            return;
        }

        if (IResourceInfoUtility.isAudioTarget(m_resourceInfo) && (m_associatedMediaResourceInfos.audioSourceResourceInfos.size() > 1)) {
            String buttonTitle = IResourceInfoUtility.getNarratorFromTraits(m_associatedMediaResourceInfos.audioSourceResourceInfos.get(0));
            String preferredAudioSourceResourceId = m_prefManager.getAudioSourceResourceId(m_resourceId);
            if (preferredAudioSourceResourceId != null) {
                // A source whose id matches the saved preference replaces the default narrator
                // taken from the first source.
                for (ResourceInfo audioSourceResourceInfo : m_associatedMediaResourceInfos.audioSourceResourceInfos) {
                    if (audioSourceResourceInfo.getResourceId().equals(preferredAudioSourceResourceId)) {
                        buttonTitle = IResourceInfoUtility.getNarratorFromTraits(audioSourceResourceInfo);
                    }
                }
            }

            mediaDownloadsButton.setText(buttonTitle + "\n" + AudioSourceChooserFragment.getTitle());
        } else {
            mediaDownloadsButton.setText(MediaDownloadsFragment.getTitle());
        }

        mediaDownloadsButton.setOnClickListener(view -> {
            // The fragment is chosen at click time, so it reflects the media lists as they are
            // then.
            DialogFragment fragment = getBestMediaChooserFragment();
            if (fragment != null) {
                fragment.show(getActivity().getSupportFragmentManager(), "MediaChooserFragment");
            } else {
                Log.e(LOG_TAG, "Couldn't find an appropriate media chooser fragment to show");
            }
        });
    }

    /**
     * Picks the fragment in this order: an audio target with more than one source gets the audio
     * source chooser with all sources. Otherwise, more than one downloadable item gets the media
     * source chooser, exactly one gets the downloads fragment, and none gives null. For example, a
     * book that is not an audio target with three downloadable items gets
     * MediaSourceChooserFragment.
     */
    private DialogFragment getBestMediaChooserFragment() {
        List<ResourceInfo> downloadableAssociatedMediaResourceInfos = getDownloadableAssociatedMediaResourceInfos();
        if (IResourceInfoUtility.isAudioTarget(m_resourceInfo) && (m_associatedMediaResourceInfos.audioSourceResourceInfos.size() > 1)) {
            return AudioSourceChooserFragment.newInstance(m_resourceId, m_associatedMediaResourceInfos.audioSourceResourceInfos);
        } else if (downloadableAssociatedMediaResourceInfos.size() > 1) {
            return MediaSourceChooserFragment.newInstance(downloadableAssociatedMediaResourceInfos);
        } else if (!downloadableAssociatedMediaResourceInfos.isEmpty()) {
            return MediaDownloadsFragment.newInstance(downloadableAssociatedMediaResourceInfos);
        } else {
            return null;
        }
    }

    private void loadAssociatedMediaInfo() {
        // No lookup is needed when the resource has no associated media name, is not an audio
        // target and is not a media resource itself.
        if (TextUtils.isEmpty(IResourceInfoUtility.getAssociatedMediaName(m_resourceInfo))
                && !IResourceInfoUtility.isAudioTarget(m_resourceInfo)
                && !IResourceInfoUtility.isMediaResourceType(m_resourceInfo)) {
            return;
        }

        // A media resource lists itself, and only when it could have external baggage; no
        // background lookup runs.
        if (IResourceInfoUtility.isMediaResourceType(m_resourceInfo)) {
            // Special case: there's no associated media for this resource but it can require external baggage,
            // so it's an associated media resource itself.
            if (IResourceInfoUtility.couldHaveExternalBaggage(m_resourceInfo)) {
                setAssociatedMediaResourceInfos(new MediaResourceInfos(Lists.newArrayList(), Lists.newArrayList(m_resourceInfo)));
            }
            return;
        }

        // These values are captured on the UI thread before the task starts, so the background
        // code does not read m_resourceInfo while repaints may be replacing it.
        final String ourResourceId = m_resourceId;
        final String audioTargetId = IResourceInfoUtility.getAudioTargetId(m_resourceInfo);
        final String associatedMediaName = IResourceInfoUtility.getAssociatedMediaName(m_resourceInfo);
        OurAsyncTask.execute(new OurAsyncTask<Void, Void, MediaResourceInfos>() {
            @Override
            protected MediaResourceInfos doInBackground(Void... params) {

                LibraryCatalog libraryCatalog = CommonLogosServices.getLibraryCatalog();
                List<ResourceInfo> associatedMediaResourceInfos = Lists.newArrayList();
                List<ResourceInfo> audioSourceResourceInfos = Lists.newArrayList();

                // Media are looked up by associated name, and audio sources through the audio
                // target id.
                if (associatedMediaName != null) {
                    associatedMediaResourceInfos.addAll(libraryCatalog.getAssociatedMediaResourceInfos(associatedMediaName, ResourceFieldSet.ALL_FIELDS));
                }
                if (audioTargetId != null) {
                    for (String audioSourceId : libraryCatalog.getAudioSourceResourceIds(audioTargetId)) {
                        ResourceInfo audioSourceResourceInfo = libraryCatalog.getResourceInfo(audioSourceId, ResourceFieldSet.ALL_FIELDS);
                        // An audio source already found by media name is skipped, so no item
                        // appears in both lists.
                        if ((audioSourceResourceInfo != null) && !JavaResourceInfoUtility.foundIn(associatedMediaResourceInfos, audioSourceResourceInfo)) {
                            audioSourceResourceInfos.add(audioSourceResourceInfo);
                        }
                    }
                }

                // The resource being shown is removed from both lists, so it never appears as its
                // own media.
                IResourceInfoUtility.remove(associatedMediaResourceInfos, ourResourceId);
                IResourceInfoUtility.remove(audioSourceResourceInfos, ourResourceId);

                return new MediaResourceInfos(audioSourceResourceInfos, associatedMediaResourceInfos);
            }

            protected void onPostExecute(MediaResourceInfos mediaResourceInfos) {
                // An empty result leaves m_associatedMediaResourceInfos null, so the list getters
                // keep returning empty lists.
                if ((mediaResourceInfos == null) || (mediaResourceInfos.associatedMediaResourceInfos.isEmpty() && mediaResourceInfos.audioSourceResourceInfos.isEmpty())) {
                    return;
                }
                setAssociatedMediaResourceInfos(mediaResourceInfos);
            }
        });
    }

    private void setAssociatedMediaResourceInfos(MediaResourceInfos mediaResourceInfos) {

        // Only entries that could have external baggage are kept, copied into new lists; the
        // identity check skips storing the same holder twice.
        if ((mediaResourceInfos != null) && (m_associatedMediaResourceInfos != mediaResourceInfos)) {
            final OurPredicate baggageFilter = new OurPredicate<ResourceInfo>() {
                @Override
                public boolean apply(ResourceInfo resourceInfo) {
                    return IResourceInfoUtility.couldHaveExternalBaggage(resourceInfo);
                }
            };

            m_associatedMediaResourceInfos = new MediaResourceInfos(
                    Lists.newArrayList(Iterables.filter(mediaResourceInfos.audioSourceResourceInfos, baggageFilter)),
                    Lists.newArrayList(Iterables.filter(mediaResourceInfos.associatedMediaResourceInfos, baggageFilter)));

            // The lists are stored even when the fragment is not resumed, and
            // updateFromLibraryCatalog shows them on the next resume.
            if ((getActivity() == null) || (getView() == null) || !isResumed()) {
                return;
            }

            updateMediaDownloadsButton(getView());
            // The presenter is asked again because the notice lists online-only media from these
            // new lists.
            m_presenter.updateDownloadButton(m_resourceId, m_resourceInfo);
        }
    }

    /**
     * The associated media come first, then the audio sources. Both getters copy into a fresh
     * list, so callers cannot change the stored lists.
     */
    private List<ResourceInfo> getOnlineOnlyAssociatedMediaResourceInfos() {
        if (m_associatedMediaResourceInfos == null) {
            return Collections.emptyList();
        }

        return Lists.newArrayList(Iterables.concat(Iterables.filter(m_associatedMediaResourceInfos.associatedMediaResourceInfos, m_onlineOnlyResourceInfoFilter),
                Iterables.filter(m_associatedMediaResourceInfos.audioSourceResourceInfos, m_onlineOnlyResourceInfoFilter)));
    }

    private List<ResourceInfo> getDownloadableAssociatedMediaResourceInfos() {
        if (m_associatedMediaResourceInfos == null) {
            return Collections.emptyList();
        }

        return Lists.newArrayList(Iterables.concat(Iterables.filter(m_associatedMediaResourceInfos.associatedMediaResourceInfos, m_downloadableMediaInfoFilter),
                Iterables.filter(m_associatedMediaResourceInfos.audioSourceResourceInfos, m_downloadableMediaInfoFilter)));
    }
}
