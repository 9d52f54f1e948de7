/*
 * Drives the add-range page inside a ViewFlipper: the user names a range, taps the last list row
 * to pick Bible references, and then confirms or cancels. A tap on that row cancels any queued
 * load, opens the default resource in the background, then builds a full-screen reference picker,
 * drives its lifecycle by hand and flips to it. The picker's selection callback or the back key
 * flips back and closes the picker. Done stores the collected references as a user-defined range
 * through ReferenceRangeManager.
 */
package com.solvolio.commonlogos.search.referencerange;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.solvolio.commonlogos.CommonLogosServices;
import com.solvolio.commonlogos.R;
import com.solvolio.commonlogos.versepicker.viewmodel.FullScreenBibleReferencePickerViewModel;
import com.solvolio.datatypes.IBibleReference;
import com.solvolio.digitallibrary.Resource;
import com.solvolio.utility.RunnableOfT;
import com.solvolio.utility.StringUtility;
import com.solvolio.utility.android.AsyncWorkUnit;
import com.solvolio.utility.android.BundleUtility;
import com.solvolio.utility.android.QueuedAsyncTaskRunner;
import com.solvolio.utility.android.StandardViewModel;

public class ReferenceRangeBuilderViewModel extends StandardViewModel {
    private final RunnableOfT<String> m_setTitleCallback;
    private final Runnable m_finishedAddingRangeCallback;

    private ListView m_referenceRangeList;
    private ViewFlipper m_viewFlipper;
    private ReferenceRangeBuilderAdapter m_adapter;
    private Button m_doneButton, m_cancelButton;
    private TextView m_titleTextView;
    private FullScreenBibleReferencePickerViewModel m_bibleReferencePickerViewModel;
    private QueuedAsyncTaskRunner<AsyncWorkUnit<?>> m_runner;


    public ReferenceRangeBuilderViewModel(RunnableOfT<String> setTitleCallback, Runnable finishedAddingRangeCallback) {
        m_setTitleCallback = setTitleCallback;
        m_finishedAddingRangeCallback = finishedAddingRangeCallback;
        // One named queue for the resource loads triggered by the add row.
        m_runner = new QueuedAsyncTaskRunner<>("ReferenceRangeBuilderViewModelRunner");
    }

    @Override
    protected void onCreateViewCore(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        setView(R.layout.add_reference_range, container);
        View view = getView();

        // The container must be the ViewFlipper that is later passed to the picker's onCreateView
        // and flipped with showNext and showPrevious.
        m_viewFlipper = (ViewFlipper)container;

        m_adapter = new ReferenceRangeBuilderAdapter(getContext());
        m_referenceRangeList = (ListView)view.findViewById(R.id.range_list);
        m_referenceRangeList.setAdapter(m_adapter);
        m_referenceRangeList.setOnItemClickListener(m_addRangeClickListener);

        m_titleTextView = (TextView)view.findViewById(R.id.range_collection_title);
        m_doneButton = (Button)view.findViewById(R.id.done_button);
        m_doneButton.setOnClickListener(m_doneClickListener);
        m_cancelButton = (Button)view.findViewById(R.id.cancel_button);
        m_cancelButton.setOnClickListener(m_cancelClickListener);

        m_setTitleCallback.run(getContext().getString(R.string.add_range));
    }

    public boolean backPressed() {
        // if we've got a BibleReferencePicker, just dismiss it
        if (m_bibleReferencePickerViewModel != null) {
            m_viewFlipper.showPrevious();
            // The picker page is taken to be the flipper's last child and is removed after
            // flipping back.
            m_viewFlipper.removeViewAt(m_viewFlipper.getChildCount() - 1);
            m_setTitleCallback.run(getContext().getString(R.string.add_range));
            getViewModelManager().unsubscribeFromLifecycleCallbacks(m_bibleReferencePickerViewModel);
            m_bibleReferencePickerViewModel.close();
            m_bibleReferencePickerViewModel = null;
            return true;
        }

        return false;
    }

    private final AdapterView.OnItemClickListener m_addRangeClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            if (position == m_adapter.getAddRangeButtonPosition()) {
                // Cancelling pending loads first, together with the cancellation check in
                // onPostExecute, keeps earlier taps from each launching a picker.
                m_runner.cancelAll();
                m_runner.submit(loadPreferredResource());
            }
        }
    };

    private AsyncWorkUnit<Resource> loadPreferredResource() {
        return new AsyncWorkUnit<Resource>() {
            @Override
            protected Resource doInBackground() {
                return CommonLogosServices.getOpenResourceHelper().openBestAvailableDefaultResource(true);
            }

            @Override
            protected void onPostExecute(Resource preferredResource) {
                // When no default resource opens, the picker falls back to the fixed resource id
                // "LLS:LEB".
                String preferredResourceId = preferredResource != null ? preferredResource.getResourceId() : "LLS:LEB";
                if (!getWorkState().isCancelled()) {
                    launchBibleReferencePicker(preferredResourceId);
                }
            }
        };
    }

    private void launchBibleReferencePicker(String preferredResourceId) {
        Context context = getContext();
        // The load can finish after this view model has lost its context, and then no picker is
        // built.
        if (context == null)
            return;

        m_bibleReferencePickerViewModel = new FullScreenBibleReferencePickerViewModel(preferredResourceId, m_setTitleCallback, null, m_referenceSelectedCallback);
        // The picker is configured before onContextAttach, onCreate and onCreateView run, and it
        // is subscribed to later lifecycle callbacks only after its view exists; showNext then
        // moves the flipper onto the new page.
        m_bibleReferencePickerViewModel.setNumberOfColumns(1);
        m_bibleReferencePickerViewModel.enableMultipleSelectBook();
        m_bibleReferencePickerViewModel.onContextAttach(context);
        m_bibleReferencePickerViewModel.onCreate(null);
        m_bibleReferencePickerViewModel.onCreateView(getLayoutInflater(), m_viewFlipper, BundleUtility.getSubBundle(null, "FullScreenBibleReferencePickerViewModel"));
        getViewModelManager().subscribeToPostCreationLifecycleCallbacks(m_bibleReferencePickerViewModel, "FullScreenBibleReferencePickerViewModel");
        m_viewFlipper.showNext();
    }

    private final RunnableOfT<IBibleReference> m_referenceSelectedCallback = new RunnableOfT<IBibleReference>() {
        @Override
        public void run(IBibleReference reference) {
            // A null reference still closes the picker but adds nothing to the list.
            if (reference != null) {
                m_adapter.addBibleReference(reference);
            }

            m_viewFlipper.showPrevious();
            m_viewFlipper.removeViewAt(m_viewFlipper.getChildCount() - 1);
            m_setTitleCallback.run(getContext().getString(R.string.add_range));

            // The picker is unsubscribed and closed, then the field is cleared so backPressed
            // returns false until another picker is launched.
            getViewModelManager().unsubscribeFromLifecycleCallbacks(m_bibleReferencePickerViewModel);
            m_bibleReferencePickerViewModel.close();
            m_bibleReferencePickerViewModel = null;
        }
    };

    private final View.OnClickListener m_doneClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // A blank or whitespace-only title becomes null, so the stored range displays its
            // references joined by "; " instead of an empty title.
            String title = m_titleTextView.getText().toString().trim();
            if (StringUtility.isNullOrEmpty(title)) {
                title = null;
            }
            // The adapter's live reference list is handed over as is, and true marks the range as
            // user-defined; an empty list is stored too.
            CollectionReferenceRange result = new CollectionReferenceRange(title, m_adapter.getReferences(), true);

            ReferenceRangeManager.getInstance().addOrUpdateUserDefinedReferenceRange(result);

            m_finishedAddingRangeCallback.run();
        }
    };

    private final View.OnClickListener m_cancelClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Cancel discards the collected references without storing anything.
            m_finishedAddingRangeCallback.run();
        }
    };
}
