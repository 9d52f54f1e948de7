/*
 * The result mode goes into the fragment's arguments in newInstance and is read back only when a
 * favorite is chosen. onViewCreated sets up the list and its adapter, and onResume then fills the
 * shared favorites list from FavoritesManager, so the adapter exists before the first fill. The
 * adapter and the click listener both read that list, so a clicked position is also an index into
 * it. favoriteSelected passes the favorite's app command either back to the caller or to the
 * workspace.
 */
package com.solvolio.commonlogos;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;

import com.google.common.collect.Lists;
import com.solvolio.digitallibrary.FavoriteItem;
import com.solvolio.digitallibrary.FavoritesManager;
import com.solvolio.navigation.ScreenNavigator;
import com.solvolio.workspace.IWorkspaceModalFragment;

import java.util.Collections;
import java.util.List;

/**
 * Lists the user's favorites. Choosing one either opens it in the workspace, or, when the screen
 * was opened to pick something (ResultActionType.RETURN_DOCUMENT_SETTINGS), returns its app
 * command as the result.
 */
public final class FavoritesFragment extends Fragment implements IWorkspaceModalFragment
{
    /**
     * Changed only in onResume, always followed by notifyDataSetChanged, so adapter positions
     * match list indexes.
     */
    private final List<FavoriteItem> m_favorites = Lists.newArrayList();
    private BaseAdapter m_adapter;

    public static FavoritesFragment newInstance(ResultActionType resultActionType)
    {
        Bundle arguments = new Bundle();
        // The key must match the one favoriteSelected reads; putting it in as a Serializable lets
        // the enum survive fragment recreation.
        arguments.putSerializable("ResultActionType", resultActionType);

        FavoritesFragment fragment = new FavoritesFragment();
        fragment.setArguments(arguments);
        return fragment;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        return inflater.inflate(R.layout.fragment_favorites, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);

        ListView listView = (ListView) view.findViewById(R.id.favorites_list);
        // The ListView shows this view whenever the adapter count is zero, as with no favorites.
        listView.setEmptyView(view.findViewById(R.id.favorites_list_empty));
        m_adapter = new FavoritesAdapter();
        listView.setAdapter(m_adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            @Override
            public void onItemClick(AdapterView<?> parent, View itemView, int position, long id)
            {
                // The list has no header rows, so the clicked position is the list index itself.
                favoriteSelected(m_favorites.get(position));
            }
        });
    }

    @Override
    public void onResume()
    {
        super.onResume();

        // Reloaded on every resume, so favorites added or synced meanwhile show.
        m_favorites.clear();
        for (FavoriteItem favorite : FavoritesManager.getInstance().getFavorites())
            m_favorites.add(favorite);
        // Sorted by FavoriteItem's own natural ordering, which Collections.sort requires it to
        // have.
        Collections.sort(m_favorites);
        // The list was refilled in place, so the adapter holds the same reference and only needs
        // telling.
        m_adapter.notifyDataSetChanged();
    }

    @Override
    public void initializeToolbar(@NonNull Toolbar toolbar)
    {
        toolbar.setTitle(R.string.favorites_feature_title);
    }

    private void favoriteSelected(FavoriteItem favorite)
    {
        // The same app command string serves as the returned result and as the section settings to
        // open.
        String settings = favorite.getAppCommand().toString();
        ScreenNavigator screenNavigator = ScreenNavigator.get(getContext());
        // Without a navigator the choice is dropped and the screen stays open.
        if (screenNavigator == null)
            return;

        Bundle arguments = getArguments();
        // Missing arguments, or any other result type, fall through to opening the favorite.
        if (arguments != null && ResultActionType.RETURN_DOCUMENT_SETTINGS.equals(arguments.getSerializable("ResultActionType")))
        {
            screenNavigator.goBackWithResult(settings);
        }
        else
        {
            // Leaves this screen first, then opens the favorite in the workspace.
            screenNavigator.goBack();
            CommonLogosServices.getWorkspaceManager().openWorksheetSection(settings);
        }
    }

    private final class FavoritesAdapter extends BaseAdapter
    {
        @Override
        public int getCount()
        {
            return m_favorites.size();
        }

        @Override
        public Object getItem(int position)
        {
            return m_favorites.get(position);
        }

        @Override
        public long getItemId(int position)
        {
            // The position is the id, so ids follow list order and can change after a reload
            // re-sorts the list.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent)
        {
            // A recycled row is reused; otherwise favorite_item is inflated unattached, and the
            // ListView adds it.
            View view = convertView != null ? convertView
                    : LayoutInflater.from(parent.getContext()).inflate(R.layout.favorite_item, parent, false);
            ((TextView) view.findViewById(R.id.favorite_item_title)).setText(m_favorites.get(position).getTitle());
            return view;
        }
    }
}
