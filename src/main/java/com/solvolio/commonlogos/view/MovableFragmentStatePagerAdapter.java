/*
 * Adapts a ViewPager to fragments by queuing every add, remove and lifecycle change on one
 * FragmentTransaction. The first call of an update opens the transaction and finishUpdate commits
 * it. instantiateItem looks a page's fragment up by id in m_fragments, so a page that changes
 * position is not recreated. When a page's fragment is destroyed but the page remains, its state
 * moves to m_savedStates and is given to the next fragment made for that id. saveState and
 * restoreState carry both maps in one Bundle.
 */
package com.solvolio.commonlogos.view;

import android.os.Bundle;
import android.os.Parcelable;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.lifecycle.Lifecycle;
import androidx.viewpager.widget.PagerAdapter;

import java.util.HashMap;
import java.util.Map;

/**
 * Like FragmentStatePagerAdapter, but its pages are keyed by an id rather than by position, so a
 * page that moves (pages inserted or removed before it, reported through getItemPosition) keeps
 * its fragment and saved state. Only the current page is resumed.
 */
public abstract class MovableFragmentStatePagerAdapter extends PagerAdapter
{
    private final FragmentManager m_fragmentManager;
    private FragmentTransaction m_currentTransaction;
    private Fragment m_currentPrimaryItem;

    /** The fragments of the pages that exist now, by page id. */
    private final Map<String, Fragment> m_fragments = new HashMap<>();
    /** The saved state of pages whose fragment was removed while they stayed in the adapter. */
    private final Map<String, Fragment.SavedState> m_savedStates = new HashMap<>();

    public MovableFragmentStatePagerAdapter(@NonNull FragmentManager fragmentManager)
    {
        m_fragmentManager = fragmentManager;
    }

    /** Creates the fragment of the page at the position. */
    @NonNull
    public abstract Fragment getItem(int position);

    /** The id of the page at the position; it must stay the same while the page moves. */
    @NonNull
    public abstract String getItemId(int position);

    @Override
    public void startUpdate(@NonNull ViewGroup container)
    {
        // Fragments are added to the container by its id, so a container without one cannot host
        // them.
        if (container.getId() == View.NO_ID)
            throw new IllegalStateException("ViewPager with adapter " + this + " requires a view id");
    }

    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int position)
    {
        String id = getItemId(position);
        Fragment fragment = m_fragments.get(id);
        // The same id returns the existing fragment even at a new position, and no transaction is
        // opened.
        if (fragment != null)
            return fragment;

        if (m_currentTransaction == null)
            m_currentTransaction = m_fragmentManager.beginTransaction();

        fragment = getItem(position);
        Fragment.SavedState savedState = m_savedStates.remove(id);
        // The state must be set before the fragment is added, or it is not restored.
        if (savedState != null)
            fragment.setInitialSavedState(savedState);

        fragment.setMenuVisibility(false);
        m_fragments.put(id, fragment);
        m_currentTransaction.add(container.getId(), fragment);
        // Capped at STARTED so that only the page chosen by setPrimaryItem is resumed.
        m_currentTransaction.setMaxLifecycle(fragment, Lifecycle.State.STARTED);

        return fragment;
    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object)
    {
        Fragment fragment = (Fragment) object;
        // A fragment not found here is still removed, but no state is kept for it.
        String id = findId(fragment);

        if (m_currentTransaction == null)
            m_currentTransaction = m_fragmentManager.beginTransaction();

        if (id != null)
        {
            // Dropping the id makes the next instantiateItem for it build a new fragment. isAdded
            // is checked because saveFragmentInstanceState works only on a fragment attached to
            // the manager.
            m_fragments.remove(id);
            // A page that is still in the adapter keeps its state for when it comes back; a
            // removed page is forgotten.
            if (getItemPosition(fragment) != POSITION_NONE && fragment.isAdded())
                m_savedStates.put(id, m_fragmentManager.saveFragmentInstanceState(fragment));
            else
                m_savedStates.remove(id);
        }

        m_currentTransaction.remove(fragment);
        if (fragment == m_currentPrimaryItem)
            m_currentPrimaryItem = null;
    }

    @Override
    public void setPrimaryItem(@NonNull ViewGroup container, int position, @Nullable Object object)
    {
        Fragment fragment = (Fragment) object;
        if (fragment == m_currentPrimaryItem)
            return;

        if (m_currentTransaction == null)
            m_currentTransaction = m_fragmentManager.beginTransaction();

        if (m_currentPrimaryItem != null)
        {
            m_currentPrimaryItem.setMenuVisibility(false);
            // The old primary drops back to STARTED and the new one goes to RESUMED in the same
            // transaction.
            m_currentTransaction.setMaxLifecycle(m_currentPrimaryItem, Lifecycle.State.STARTED);
        }
        if (fragment != null)
        {
            fragment.setMenuVisibility(true);
            m_currentTransaction.setMaxLifecycle(fragment, Lifecycle.State.RESUMED);
        }
        m_currentPrimaryItem = fragment;
    }

    @Override
    public void finishUpdate(@NonNull ViewGroup container)
    {
        if (m_currentTransaction != null)
        {
            // Committing now rather than posting makes the adds and removes happen before the
            // ViewPager continues. Allowing state loss avoids a throw when an update arrives after
            // the activity saved its state.
            m_currentTransaction.commitNowAllowingStateLoss();
            m_currentTransaction = null;
        }
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object object)
    {
        return ((Fragment) object).getView() == view;
    }

    @Nullable
    @Override
    public Parcelable saveState()
    {
        Bundle state = new Bundle();
        // Keys are the page id with s prefixed for saved states and f for fragments, so id 42
        // becomes s42 and f42. restoreState strips the first character to get the id back.
        for (Map.Entry<String, Fragment.SavedState> savedState : m_savedStates.entrySet())
            state.putParcelable("s" + savedState.getKey(), savedState.getValue());
        for (Map.Entry<String, Fragment> fragment : m_fragments.entrySet())
        {
            // Only fragments added to the manager can be stored with putFragment.
            if (fragment.getValue().isAdded())
                m_fragmentManager.putFragment(state, "f" + fragment.getKey(), fragment.getValue());
        }
        return state;
    }

    @Override
    public void restoreState(@Nullable Parcelable state, @Nullable ClassLoader loader)
    {
        if (state == null)
            return;

        Bundle bundle = (Bundle) state;
        bundle.setClassLoader(loader);
        // Both maps are replaced by what the bundle holds, and keys with other prefixes are
        // ignored.
        m_savedStates.clear();
        m_fragments.clear();
        for (String key : bundle.keySet())
        {
            if (key.startsWith("s"))
            {
                Fragment.SavedState savedState = bundle.getParcelable(key);
                if (savedState != null)
                    m_savedStates.put(key.substring(1), savedState);
            }
            else if (key.startsWith("f"))
            {
                Fragment fragment = m_fragmentManager.getFragment(bundle, key);
                if (fragment != null)
                {
                    // Restored fragments stay hidden from the menu until setPrimaryItem shows one.
                    fragment.setMenuVisibility(false);
                    m_fragments.put(key.substring(1), fragment);
                }
            }
        }
    }

    @Nullable
    private String findId(Fragment fragment)
    {
        // Matches by identity, not by equals.
        for (Map.Entry<String, Fragment> entry : m_fragments.entrySet())
        {
            if (entry.getValue() == fragment)
                return entry.getKey();
        }
        return null;
    }
}
