/*
 * Shows the user's documents as a searchable list, optionally narrowed to one document kind, and
 * either opens a tapped document or hands it back to the screen that asked for it. The document
 * loader reports back through loadDocuments, which keeps full copies of the documents and groups;
 * every search change, creation, open and deletion then rebuilds the visible adapter from those
 * copies through applyFilter. A local broadcast, listened to only between onResume and onPause,
 * re-runs the loader whenever documents change elsewhere. The toolbar must arrive through
 * initializeToolbar before onViewCreated for its title and menu to be built. Reading plans are
 * created in a separate dialog whose result comes back through a fragment result listener; other
 * kinds are created and saved directly.
 */
package com.solvolio.commonlogos;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.SubMenu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.SearchView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.PopupMenu;
import androidx.appcompat.widget.Toolbar;
import androidx.core.view.MenuItemCompat;
import androidx.fragment.app.FragmentResultListener;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.lansavio.account.OurAccountManager;
import com.google.common.base.Preconditions;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.solvolio.architecture.BackButtonLifecycleObserver;
import com.solvolio.commonlogos.app.AppFeature;
import com.solvolio.commonlogos.documents.Document;
import com.solvolio.commonlogos.documents.DocumentIcons;
import com.solvolio.commonlogos.documents.DocumentKind;
import com.solvolio.commonlogos.documents.DocumentLoader;
import com.solvolio.commonlogos.documents.IDocumentInfo;
import com.solvolio.commonlogos.documents.IDocumentLoaderListener;
import com.solvolio.commonlogos.reading.ReadingPaneUtility;
import com.solvolio.commonlogos.readingplan.view.ReadingPlanScreenType;
import com.solvolio.commonlogos.readingplan.view.newplan.NewReadingPlanFragment;
import com.solvolio.commonlogos.readingplan.view.newplan.NewReadingPlanResult;
import com.solvolio.documents.contracts.accounts.Group;
import com.solvolio.documents.contracts.readingplan.ReadingPlanDocument;
import com.solvolio.navigation.ReadingPlanAppCommand;
import com.solvolio.navigation.ScreenNavigator;
import com.solvolio.utility.StringUtility;
import com.solvolio.utility.android.ApplicationUtility;
import com.solvolio.utility.android.ContextUtility;
import com.solvolio.utility.android.MenuItemUtility;
import com.solvolio.utility.android.WindowUtility;
import com.solvolio.workspace.IWorkspaceModalFragment;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import kotlin.Unit;

/**
 * Fragment that displays a list of documents.
 */
public final class DocumentListFragment extends LogosListFragment implements IPickerMenuItems,
    IWorkspaceModalFragment, IDocumentLoaderListener
{
    /**
     * Kinds the list can be restricted to; each constant carries a kind name string, and DEFAULT
     * means no restriction in runLoader.
     */
    public enum KindMode
    {
        DEFAULT(""),
        CLIPPINGS("Clippings"),
        READING_PLANS("ReadingPlan"),
        PASSAGE_LIST("PassageList"),
        SERMON("Sermon");

        private final String kind;

        KindMode(String kind)
        {
            this.kind = kind;
        }

        /**
         * Returns the kind name rather than the constant name, so READING_PLANS prints as
         * "ReadingPlan" and DEFAULT as an empty string.
         */
        @Override
        public String toString()
        {
            return this.kind;
        }
    }

    /**
     * Menu item ids that optionsItemSelected switches on; they only need to differ from each other
     * and from any other item in the same menu.
     */
    private static final int OPTION_SEARCH = 100;
    private static final int OPTION_NEW_DOCUMENT = 200;
    private static final int OPTION_NEW_READING_PLAN = 300;
    private static final int OPTION_NEW_CLIPPINGS = 250;
    private static final int OPTION_NEW_PASSAGELIST = 400;
    /**
     * Reassigned in onViewCreated from the fragment arguments, falling back to DEFAULT when the
     * key is absent.
     */
    private KindMode m_kindMode = KindMode.DEFAULT;
    /**
     * The loader is given this fragment as its listener, so its results arrive in loadDocuments.
     */
    private DocumentLoader m_documentLoader = new DocumentLoader(this);
    /**
     * When true, a tap or long-press returns the document to the previous screen instead of
     * opening it, and no creation items are added to the menu.
     */
    private boolean m_isChooser = false;
    private DocumentListAdapter m_adapter;
    /**
     * Controls whether each inflated row shows its overflow button; when false the button is
     * hidden and the row popup is reachable only by long-press.
     */
    private boolean m_showExpandMenus = true;
    /**
     * Current search text; restored from saved state, and reset to empty whenever a document is
     * opened or created or the search view collapses.
     */
    private String m_currentFilter;
    /**
     * Full unfiltered result of the last load; the adapter holds only the subset matching the
     * current filter, so filtering never needs another load.
     */
    private final List<IDocumentInfo> m_allDocuments = Lists.newArrayList();
    /**
     * Groups keyed by group id, used both for filter matching on group names and for the "shared
     * with" subtitle in each row.
     */
    private final Map<String, Group> m_allGroups = Maps.newHashMap();

    /**
     * Kept so optionsItemSelected can find the creation submenu by id.
     */
    private Menu m_menu;
    /**
     * Alternates on each arrival of the new-document id, so only every second arrival opens the
     * submenu.
     */
    private boolean m_openedMenu;
    private Toolbar m_toolbar;

    /**
     * Holds a document only while deleteDocument runs; it is cleared at the end of that method, so
     * it is empty between deletions.
     */
    private final List<IDocumentInfo> m_pendingDeletions = Lists.newArrayList();
    /**
     * Stores the result action type under "ResultActionType", which documentSelected reads to
     * choose between returning a result and opening the document; this bundle replaces the one the
     * constructor installs.
     */
    public static DocumentListFragment newInstance(ResultActionType resultActionType)
    {
        Bundle bundle = new Bundle();
        bundle.putSerializable("ResultActionType", resultActionType);

        DocumentListFragment newInstance = new DocumentListFragment();
        newInstance.setArguments(bundle);

        return newInstance;
    }

    /**
     * Enables the options menu and installs default arguments from the base list fragment.
     */
    public DocumentListFragment()
    {
        this.setHasOptionsMenu(true);
        this.setArguments(LogosListFragment.getArguments(true));
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);

        // Reset on every view creation so a recreated view does not keep a mode from an earlier
        // one.
        m_kindMode = KindMode.DEFAULT;

        if ((getArguments() != null) && getArguments().containsKey("DocumentListKindKey"))
        {
            m_kindMode = (KindMode)getArguments().getSerializable("DocumentListKindKey");
        }

        m_isChooser = false;
        if ((getArguments() != null) && getArguments().containsKey("DocumentListIsChooser"))
        {
            m_isChooser = getArguments().getBoolean("DocumentListIsChooser");
        }

        // The filter survives recreation through the "CurrentFilter" key written in
        // onSaveInstanceState; without saved state the list starts unfiltered.
        m_currentFilter = "";
        if (savedInstanceState != null)
        {
            m_currentFilter = savedInstanceState.getString("CurrentFilter", "");
        }

        getListView().setOnItemLongClickListener(m_documentItemLongClickListener);

        // Title and menu are wired only when initializeToolbar supplied a toolbar before this
        // point; otherwise none of this setup happens here.
        if (m_toolbar != null)
        {
            m_toolbar.setTitle(getToolbarTitle());
            m_toolbar.setNavigationOnClickListener(
                new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        ScreenNavigator.get(getContext()).goBack();
                    }
                });
            // Toolbar menu clicks are routed through the same handler as options menu clicks, so
            // creation works from either.
            m_toolbar.setOnMenuItemClickListener(
                new Toolbar.OnMenuItemClickListener()
                {
                    @Override
                    public boolean onMenuItemClick(MenuItem item)
                    {
                        return optionsItemSelected(item);
                    }
                });
            // The menu is built into the toolbar's own menu, which createOptionsMenu also stores
            // in m_menu.
            createOptionsMenu(m_toolbar.getMenu());
        }

        // The observer navigates back on the back button; the lambda returns Unit.INSTANCE because
        // it implements a Kotlin function type.
        BackButtonLifecycleObserver backButtonLifecycleObserver =
            new BackButtonLifecycleObserver(getActivity(), () -> {
                ScreenNavigator.get(getContext()).goBack();
                return Unit.INSTANCE;
            });
        this.getLifecycle().addObserver(backButtonLifecycleObserver);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState)
    {
        // Documents are requested once the activity exists; later reloads come only from the
        // documents-changed broadcast.
        super.onActivityCreated(savedInstanceState);

        // kick off the loader to get the documents
        runLoader();
    }

    @Override
    public void onStart()
    {
        super.onStart();

        // internal tracking
        TrackerUtility.sendView("/documents");
    }

    @Override
    public void onResume()
    {
        // Registration uses the application context and is paired with the unregister in onPause,
        // so a paused fragment never reloads in the background.
        super.onResume();

        IntentFilter filter = new IntentFilter("DocumentManager.ACTION_DOCUMENTS_CHANGED");
        LocalBroadcastManager.getInstance(ApplicationUtility.getApplicationContext()).
                registerReceiver(m_receiver, filter);
    }

    @Override
    public void onPause()
    {
        super.onPause();

        LocalBroadcastManager.getInstance(ApplicationUtility.getApplicationContext()).
                unregisterReceiver(m_receiver);
    }

    @Override
    public void onStop()
    {
        super.onStop();
    }

    /**
     * Writes the search text under the key onViewCreated reads back.
     */
    @Override
    public void onSaveInstanceState(Bundle bundle)
    {
        bundle.putString("CurrentFilter", m_currentFilter);
    }

    /**
     * Creates the adapter once and reuses it; applyFilter and deleteDocument use m_adapter
     * directly, so it must have been created before they run.
     */
    @Override
    protected ListAdapter getAdapter()
    {
        if (m_adapter == null)
        {
            m_adapter = new DocumentListAdapter(getActivity());
        }

        return m_adapter;
    }

    @Override
    protected String getEmptyViewText()
    {
        return getString(R.string.no_documents);
    }

    @Override
    protected AdapterView.OnItemClickListener getOnItemClickListener()
    {
        return m_onDocumentClickedListener;
    }

    /**
     * Always adds the search item; creation items are added only when the account is authenticated
     * and the list is not a chooser. DEFAULT mode gets a submenu listing each creatable kind the
     * product configuration supports, CLIPPINGS and PASSAGE_LIST each get one direct item, and
     * READING_PLANS and SERMON get no creation item.
     */
    @Override
    public void createOptionsMenu(final Menu menu)
    {
        m_menu = menu;
        int toolbarIconColor = ContextUtility.obtainStyledColorAttribute(getContext(), R.attr.toolbarIconColor);

        // search
        final SearchView searchView = new SearchView(getActivity());
        searchView.setOnQueryTextListener(m_onQueryTextListener);
        searchView.setQueryHint(getString(R.string.search));
        searchView.setIconifiedByDefault(false);
        // Looks up the platform's search plate view by resource name; the id may not resolve on
        // every platform build, hence the null check before restyling it.
        final int searchPlateId = searchView.getContext().getResources().
            getIdentifier("android:id/search_plate", null, null);
        final View searchPlate = searchView.findViewById(searchPlateId);
        if (searchPlate != null)
        {
            searchPlate.setBackgroundResource(R.drawable.commonnormal_textfield_search_selected_holo_dark);
        }

        // Collapsing the action view fires m_onActionExpandListener, which is what clears the
        // filter when search closes.
        final MenuItem search = menu.add(Menu.NONE, OPTION_SEARCH, Menu.NONE, R.string.search);
        search.setIcon(MenuItemUtility.getMenuDrawable(getActivity(), R.drawable.ic_menu_search));
        // The search icon is tinted with MULTIPLY, while the creation icons below use SRC_ATOP.
        search.getIcon().setColorFilter(toolbarIconColor,PorterDuff.Mode.MULTIPLY);
        search.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM | MenuItem.SHOW_AS_ACTION_COLLAPSE_ACTION_VIEW);
        search.setActionView(searchView);
        search.setOnActionExpandListener(m_onActionExpandListener);

        if (OurAccountManager.getInstance().isAuthenticated() && (!m_isChooser))
        {
            if (m_kindMode == KindMode.DEFAULT)
            {
                // Sub menu listing the kinds of document that can be added
                final SubMenu documentMenu = menu.addSubMenu(Menu.NONE, OPTION_NEW_DOCUMENT,
                    Menu.NONE, R.string.document_add);
                documentMenu.setIcon(MenuItemUtility.getMenuDrawable(getActivity(),
                    R.drawable.ic_menu_new_document));
                documentMenu.getItem().getIcon().setColorFilter(toolbarIconColor, PorterDuff.Mode.SRC_ATOP);
                MenuItemCompat.setShowAsAction(documentMenu.getItem(), MenuItem.SHOW_AS_ACTION_ALWAYS);

                final ProductConfiguration productConfiguration =
                                            CommonLogosServices.getProductConfiguration();
                // The order values 50, 150 and 200 place clippings first, then passage lists, then
                // reading plans within the submenu.
                if (productConfiguration.supportsDocumentKind("Clippings"))
                {
                    documentMenu.add(Menu.NONE, OPTION_NEW_CLIPPINGS, 50, R.string.document_new_clippings_document);
                }
                if (productConfiguration.supportsDocumentKind("PassageList"))
                {
                    documentMenu.add(Menu.NONE, OPTION_NEW_PASSAGELIST,
                            150, R.string.document_new_passage_list_document);
                }
                if (productConfiguration.supportsDocumentKind("ReadingPlan"))
                {
                    documentMenu.add(Menu.NONE, OPTION_NEW_READING_PLAN,
                            200, R.string.document_new_reading_plan_document);
                }
            }
            else if (m_kindMode == KindMode.CLIPPINGS)
            {
                final MenuItem clippingsItem = menu.add(Menu.NONE, OPTION_NEW_CLIPPINGS,
                        Menu.NONE, R.string.document_new_clippings_document);
                clippingsItem.setIcon(MenuItemUtility.getMenuDrawable(getActivity(),
                    R.drawable.ic_menu_new_document));
                clippingsItem.getIcon().setColorFilter(toolbarIconColor, PorterDuff.Mode.SRC_ATOP);
                clippingsItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
            }
            else if (m_kindMode == KindMode.PASSAGE_LIST)
            {
                final MenuItem passageListItem = menu.add(Menu.NONE, OPTION_NEW_PASSAGELIST,
                        Menu.NONE, R.string.document_new_passage_list_document);
                passageListItem.setIcon(MenuItemUtility.getMenuDrawable(getActivity(),
                    R.drawable.ic_menu_new_document));
                passageListItem.getIcon().setColorFilter(toolbarIconColor, PorterDuff.Mode.SRC_ATOP);
                passageListItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
            }
        }
    }

    /**
     * Copies the loader's lists into this fragment's own collections, then reapplies the current
     * filter so search text survives a reload; the empty text is set only after the first load
     * completes.
     */
    @Override
    public void loadDocuments(
        List<? extends IDocumentInfo> documents,
        Map<String, ? extends Group> groups)
    {
        m_allDocuments.clear();
        m_allDocuments.addAll(documents);
        m_allGroups.clear();
        m_allGroups.putAll(groups);

        applyFilter(m_currentFilter);

        getEmptyView().setText(R.string.no_documents);
    }

    /**
     * Maps a clicked item id to a document kind to create; ids that yield no kind, including
     * search and the submenu toggle, fall through to the base handler. Returns true when a
     * creation was started.
     */
    @Override
    public boolean optionsItemSelected(MenuItem item)
    {
        DocumentKind newDocumentKind = null;

        switch (item.getItemId())
        {
            case OPTION_NEW_DOCUMENT:
                // First arrival opens the submenu through performIdentifierAction and sets the
                // flag; the next arrival only clears the flag, so the two alternate.
                if (!m_openedMenu)
                {
                    m_openedMenu = true;
                    SubMenu subMenu = m_menu.findItem(OPTION_NEW_DOCUMENT).getSubMenu();
                    m_menu.performIdentifierAction(subMenu.getItem().getItemId(), 0);
                }
                else
                {
                    m_openedMenu = false;
                }

                break;
            case OPTION_NEW_CLIPPINGS:
                newDocumentKind = CommonLogosServices.getDocumentManager().getDocumentKind(
                        "Clippings");
                break;
            case OPTION_NEW_PASSAGELIST:
                TrackerUtility.sendEvent("Passage Lists", "Create", "Source", "Documents List");
                newDocumentKind = CommonLogosServices.getDocumentManager().getDocumentKind(
                        "PassageList");
                break;
            case OPTION_NEW_READING_PLAN:
            {
                // Throws IllegalStateException when the product configuration does not support
                // reading plans, although the menu item itself was added based on
                // supportsDocumentKind("ReadingPlan").
                Preconditions.checkState(LogosServices.getProductConfiguration(getActivity().getApplicationContext()).supportsReadingPlans());
                newDocumentKind = ReadingPlanDocument.getDocumentKind();
                break;
            }
            default:
                break;
        }

        if (newDocumentKind != null)
        {
            // Kinds are compared by reference, so this branch is taken only for the exact instance
            // returned by ReadingPlanDocument.getDocumentKind().
            if (newDocumentKind == ReadingPlanDocument.getDocumentKind())
            {
                // showOrWarn reports whether the creation dialog was actually shown; the result
                // listener is registered only in that case.
                boolean shown = NewReadingPlanFragment
                    .newInstance(DocumentListFragment.NEW_READING_PLAN_REQUEST, "Documents")
                    .showOrWarn(getParentFragmentManager(), NEW_READING_PLAN_CREATOR_TAG);

                if (shown)
                {
                    // Bound to the view lifecycle owner, so the listener is dropped when this
                    // fragment's view is destroyed; the request key must match the one passed to
                    // newInstance above.
                    getParentFragmentManager().setFragmentResultListener(
                        DocumentListFragment.NEW_READING_PLAN_REQUEST,
                        getViewLifecycleOwner(),
                        new FragmentResultListener()
                        {
                            @Override
                            public void onFragmentResult(String requestKey, Bundle bundle)
                            {
                                NewReadingPlanResult result = NewReadingPlanFragment.Companion.getResult(bundle);
                                onReadingPlanCreated(result.getReadingPlanId(),
                                    result.getReadingPlanTitle(),
                                    result.getResourceId());
                            }
                        });
                }
            }
            else
            {
                // The document is saved before it is selected, so documentSelected works with a
                // stored document.
                Document newDoc = CommonLogosServices.getDocumentManager().makeNewDocument(newDocumentKind);
                newDoc.saveDocument();

                // make sure there is no filter applied (otherwise, the new document may not show up)
                m_currentFilter = "";
                applyFilter(m_currentFilter);
                documentSelected(newDoc.getDocumentInfo());
            }

            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Tag under which the reading plan creation dialog is shown in the parent fragment manager.
     */
    private static final String NEW_READING_PLAN_CREATOR_TAG = "NewReadingPlanCreator";

    /**
     * Request key shared by the creation dialog and the result listener registered in
     * optionsItemSelected.
     */
    private static final String NEW_READING_PLAN_REQUEST = "DocumentListRequest";

    /**
     * Looks the new plan up by id in the document manager and opens it; the title and resource id
     * are received but not used here.
     */
    private void onReadingPlanCreated(
        String readingPlanId,
        String readingPlanTitle,
        String resourceId)
    {
        // Clear the filter and show the newly-created reading plan.
        m_currentFilter = "";
        // Clearing the filter first ensures the new plan's row is not hidden by an earlier search.
        applyFilter(m_currentFilter);
        documentSelected(CommonLogosServices.getDocumentManager().getDocumentInfo(readingPlanId));
    }

    /**
     * Rebuilds the adapter from m_allDocuments. The filter is trimmed; an empty or blank filter
     * keeps every document. Otherwise a document matches when the text occurs case-insensitively
     * in its title, its kind's singular title, or its group's name. For example, filter " luke "
     * becomes "luke" and matches a title "Notes on Luke" or a document in a group named "Luke
     * Study".
     */
    private void applyFilter(String filter)
    {
        m_adapter.clear();

        final String trimmed = filter.trim();
        if (trimmed.length() == 0)
        {
            for (final IDocumentInfo document : m_allDocuments)
            {
                m_adapter.add(document);
            }
        }
        else
        {
            for (final IDocumentInfo document : m_allDocuments)
            {
                boolean matched = false;

                matched = StringUtility.containsIgnoreCase(document.getTitle(), trimmed);

                if (!matched)
                {
                    matched = StringUtility.containsIgnoreCase(document.getDocumentKind().getSingularTitle(), trimmed);
                }

                // The group name is checked only when the document has a group id and that id is
                // present in the loaded groups.
                if (!matched && (document.getGroupId() != null) && (m_allGroups.get(document.getGroupId()) != null))
                {
                    matched = StringUtility.containsIgnoreCase(m_allGroups.get(document.getGroupId()).name, trimmed);
                }

                if (matched)
                {
                    m_adapter.add(document);
                }
            }
        }

        // Notifies once after all adds rather than per item.
        m_adapter.notifyDataSetChanged();
    }

    /**
     * Reloads on the documents-changed action, but only while the fragment is attached, since
     * runLoader ends in loadDocuments, which updates views.
     */
    private final BroadcastReceiver m_receiver=new BroadcastReceiver()
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            if ("DocumentManager.ACTION_DOCUMENTS_CHANGED".equals(intent.getAction()))
            {
                if (isAdded())
                {
                    runLoader();
                }
            }

        }
    };

    /**
     * Every keystroke refilters the list; submit also hides the keyboard. Returning true marks
     * each event as handled.
     */
    private final SearchView.OnQueryTextListener m_onQueryTextListener =
        new SearchView.OnQueryTextListener()
        {
            @Override
            public boolean onQueryTextSubmit(String newFilter)
            {
                m_currentFilter = newFilter;
                applyFilter(m_currentFilter);
                WindowUtility.hideSoftKeyboard(getActivity(), getActivity().getWindow());
                return true;
            }

            @Override
            public boolean onQueryTextChange(String newFilter)
            {
                m_currentFilter = newFilter;
                applyFilter(m_currentFilter);
                return true;
            }
        };


    /**
     * Returning true from both callbacks allows the search item to expand and collapse.
     */
    private final MenuItem.OnActionExpandListener m_onActionExpandListener =
        new MenuItem.OnActionExpandListener() {
            @Override
            public boolean onMenuItemActionExpand(MenuItem item)
            {
                // When search opens, bring up the keyboard
                if (item.getActionView().requestFocus()) {
                    WindowUtility.showSoftKeyboard(getActivity(), getActivity().getCurrentFocus());
                }
                return true;
            }

            // Without clearing here, closing search would leave the list narrowed to the last
            // query.
            @Override
            public boolean onMenuItemActionCollapse(MenuItem item)
            {
                // When search closes, clear the filter so that all documents are shown again
                m_currentFilter = "";
                applyFilter(m_currentFilter);

                WindowUtility.hideSoftKeyboard(getActivity(), getActivity().getWindow());

                return true;
            }

        };


    /**
     * Reads the tapped document before clearing the filter, because applyFilter rebuilds the
     * adapter and positions can shift.
     */
    private final AdapterView.OnItemClickListener m_onDocumentClickedListener=new AdapterView.OnItemClickListener()
    {
        @Override
        public void onItemClick(AdapterView<?> adapterView, View v, int position, long id)
        {
            final IDocumentInfo documentInfo = (IDocumentInfo) adapterView.getItemAtPosition(position);

            m_currentFilter = "";
            applyFilter(m_currentFilter);

            // A chooser hands the document back as a result; otherwise it is opened.
            if (m_isChooser)
            {
                ScreenNavigator.get(requireContext()).goBackWithResult(documentInfo);
            }
            else
            {
                documentSelected(documentInfo);
            }
        }
    };

    /**
     * Must be called before onViewCreated, which is where the stored toolbar is given its title,
     * listeners and menu.
     */
    @Override
    public void initializeToolbar(Toolbar toolbar)
    {
        m_toolbar = toolbar;
    }

    /**
     * A "DocumentListTitleOverride" argument wins; otherwise the title follows the kind mode, and
     * DEFAULT uses the title the product configuration gives the documents feature.
     */
    private String getToolbarTitle()
    {
        String toolbarTitle;

        if ((getArguments() != null) && getArguments().containsKey("DocumentListTitleOverride"))
        {
            toolbarTitle = getArguments().getString("DocumentListTitleOverride");
        }
        else
        {
            switch (m_kindMode)
            {
                case CLIPPINGS:
                    toolbarTitle = getString(R.string.clippings);
                    break;

                case PASSAGE_LIST:
                    toolbarTitle = getString(R.string.passage_lists);
                    break;

                case READING_PLANS:
                    toolbarTitle = getString(R.string.reading_plans_title);
                    break;

                case SERMON:
                    toolbarTitle = getString(R.string.sermons);
                    break;

                case DEFAULT:
                default:
                    ProductConfiguration configuration = CommonLogosServices.getProductConfiguration();
                    toolbarTitle = configuration.getAppFeatureInfoMap().get(AppFeature.DOCUMENTS).getTitle();
                    break;
            }
        }

        return toolbarTitle;
    }

    /**
     * Does nothing when no document manager exists. DEFAULT passes null kinds, meaning no
     * restriction; any other mode passes a one-element list, e.g. CLIPPINGS gives [CLIPPINGS].
     */
    private void runLoader()
    {
        // nothing to load without a document manager
        if (CommonLogosServices.getDocumentManager() == null)
            return;

        ArrayList<KindMode> kinds = null;
        if (m_kindMode != KindMode.DEFAULT)
        {
            kinds = Lists.newArrayList(m_kindMode);
        }

        m_documentLoader.loadDocuments(kinds);
    }

    /**
     * Builds the document parameters string, then either returns it as a result when launched with
     * RETURN_DOCUMENT_SETTINGS, or navigates back and opens the document. getArguments() must be
     * non-null here.
     */
    private void documentSelected(final IDocumentInfo documentInfo)
    {
        final String result = ReadingPaneUtility.generateDocumentParameters(documentInfo).toString();

        ScreenNavigator screenNavigator = ScreenNavigator.get(getContext());

        // depending on how we were launched, we will either return the result or
        // open the document
        if (ResultActionType.RETURN_DOCUMENT_SETTINGS.equals(getArguments().getSerializable("ResultActionType")))
        {
            screenNavigator.goBackWithResult(result);
        }
        else
        {
            screenNavigator.goBack();
            // The handler posts to the current thread's looper, so the open runs 333 ms after the
            // back navigation is issued rather than during it.
            new Handler().postDelayed(
                new Runnable()
                {
                    @Override
                    public void run()
                    {
                        // Reading plans open through a reading plan command; every other kind
                        // opens as a worksheet section from the parameters string.
                        if (documentInfo.getDocumentKind() == ReadingPlanDocument.getDocumentKind())
                        {
                            new ReadingPlanAppCommand(
                                ReadingPlanScreenType.READING_PLAN_DOCUMENT.name(),
                                documentInfo.getDocumentId(),
                                documentInfo.getTitle(),
                                0)
                                .execute();
                        }
                        else
                        {
                            CommonLogosServices.getWorkspaceManager().openWorksheetSection(result);
                        }
                    }
                }, 333);
        }
    }

    /**
     * Records the row's list position before showing the popup, so a later delete acts on that
     * row.
     */
    private final View.OnClickListener m_documentExpandOptionClickListener =
        new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                m_currentPosition = getListView().getPositionForView(v);
                createDocumentExtrasPopup(v);
            }
        };

    /**
     * Only the delete option is handled, and it asks for confirmation first; returning false
     * leaves the click unconsumed.
     */
    private final PopupMenu.OnMenuItemClickListener m_optionMenuClick =
            new PopupMenu.OnMenuItemClickListener()
            {
                @Override
                public boolean onMenuItemClick(MenuItem item)
                {
                    if (item.getItemId() == R.id.delete_option)
                    {
                        askToDeleteDocumentDialog();
                    }

                    return false;
                }
            };

    /**
     * In a chooser a long-press returns the document just as a tap does; otherwise it opens the
     * row popup anchored on the row's overflow button.
     */
    private final AdapterView.OnItemLongClickListener m_documentItemLongClickListener =
        new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> adapterView, View view, int position, long id) {
                if (m_isChooser) {
                    final IDocumentInfo documentInfo = (IDocumentInfo)adapterView.getItemAtPosition(position);
                    ScreenNavigator.get(requireContext()).goBackWithResult(documentInfo);
                    return true;
                }

                View popupView = view.findViewById(R.id.note_expand_options);
                createDocumentExtrasPopup(popupView);
                m_currentPosition = position;

                return true;
            }
        };

    /**
     * List position of the row whose popup was last opened; deleteDocument reads it after the user
     * confirms.
     */
    private int m_currentPosition;

    /**
     * Anchors the popup on the given view and aligns it to the right edge.
     */
    private void createDocumentExtrasPopup(View v)
    {
        PopupMenu popup = new PopupMenu(v.getContext(), v);
        popup.setOnMenuItemClickListener(m_optionMenuClick);
        popup.inflate(R.menu.documents_popup_menu);
        popup.setGravity(Gravity.RIGHT);
        popup.show();
    }

    private void askToDeleteDocumentDialog()
    {
        createAskToDeleteDialog().show();
    }

    /**
     * Yes runs deleteDocument; No has no listener and only dismisses the dialog.
     */
    private Dialog createAskToDeleteDialog()
    {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setMessage(R.string.document_delete_prompt)
                .setPositiveButton(R.string.dialog_yes_button_caption, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        deleteDocument();
                    }
                })
                .setNegativeButton(R.string.dialog_no_button_caption, null);
        return builder.create();
    }

    /**
     * Looks up the document at m_currentPosition and removes it from both the adapter and
     * m_allDocuments instead of reloading, then deletes it through the document manager and shows
     * a toast. When the position yields no item, nothing is deleted and no toast is shown.
     */
    private void deleteDocument()
    {
        IDocumentInfo item=(IDocumentInfo) getListView().getItemAtPosition(m_currentPosition);
        m_pendingDeletions.add(item);

        // Rather than re-load, just update the list
        m_adapter.remove(item);

        if (item != null)
        {
            m_allDocuments.remove(item);

            CommonLogosServices.getDocumentManager().deleteDocument(item);
            m_pendingDeletions.remove(item);

            Toast.makeText(
                getActivity(),
                R.string.document_delete_success_toast,
                Toast.LENGTH_SHORT).show();
        }

        m_pendingDeletions.clear();
    }

    /**
     * Array adapter over document infos; rows are built in getView rather than by the default text
     * binding.
     */
    private class DocumentListAdapter extends ArrayAdapter<IDocumentInfo>
    {
        public DocumentListAdapter(Context context)
        {
            super(context, R.layout.document_list_item);
        }

        public View getView(int position, View convertView, ViewGroup parent)
        {
            // A new row is inflated only when no recycled view is offered; its child views are
            // cached in a ViewHolder tag, and the overflow button is configured once per inflated
            // row.
            if (convertView == null)
            {
                convertView = LayoutInflater.from(getContext()).inflate(R.layout.document_list_item, null);
                ViewHolder holder = new ViewHolder();
                holder.icon = (ImageView)convertView.findViewById(R.id.document_type_icon);
                holder.title = (TextView)convertView.findViewById(R.id.document_title);
                holder.subtitle = (TextView)convertView.findViewById(R.id.document_subtitle);

                ImageView expandOptions = convertView.findViewById(R.id.note_expand_options);
                if (m_showExpandMenus)
                {
                    int expandMenuColor = ContextUtility.obtainStyledColorAttribute(getContext(), R.attr.expandButtonColor);
                    expandOptions.setColorFilter(expandMenuColor);
                    expandOptions.setOnClickListener(m_documentExpandOptionClickListener);
                    expandOptions.setVisibility(View.VISIBLE);
                }
                else
                {
                    expandOptions.setVisibility(View.GONE);
                }

                convertView.setTag(holder);
            }

            IDocumentInfo item=getItem(position);

            // The subtitle is the kind's singular title, prefixed with a "shared with" line when
            // the document's group is known.
            String subTitle=item.getDocumentKind().getSingularTitle();

            Group group = null;

            if (item.getGroupId() != null)
            {
                group = m_allGroups.get(item.getGroupId());
            }

            if (group != null)
            {
                // Formats the shared-with string with the group name, then appends " · " and the
                // kind title, giving for example the formatted group text followed by " ·
                // Clippings".
                subTitle=getContext().getString(R.string.document_shared_with, group.name)+" ".concat("\u00B7").concat(" ").concat(subTitle);
            }

            final ViewHolder holder = (ViewHolder)convertView.getTag();

            Drawable docIcon = DocumentIcons.getIcon(getContext(), item.getDocumentKind());
            holder.icon.setImageDrawable(docIcon);
            holder.title.setText(item.getTitle());
            holder.subtitle.setText(subTitle);

            return convertView;
        }

    }

    /**
     * Caches the row's icon, title and subtitle views so rebinding a recycled row needs no further
     * lookups.
     */
    private static class ViewHolder
    {
        ImageView icon;
        TextView title;
        TextView subtitle;
    }
}
