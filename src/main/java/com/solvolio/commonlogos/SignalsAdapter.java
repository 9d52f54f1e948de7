/*
 * Builds the rows of the signals list from a list of SignalModel objects and colours the titles of
 * the ones that are also in the active list. A model may supply its own row view; otherwise a row
 * is inflated, or recycled through a ViewHolder tag, and filled with title, share button, cached
 * icon and optional description. A click on a row runs the signal, and the signal hands back a
 * dialog that the adapter keeps until destroy dismisses it. update swaps in new lists and redraws
 * only when they differ from the current ones.
 */
package com.solvolio.commonlogos;

import android.app.Activity;
import android.app.Dialog;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.solvolio.utility.RunnableOfT;
import com.solvolio.utility.android.BitmapUtility;
import com.solvolio.utility.android.view.AppColorTintImageView;

import java.util.List;

class SignalsAdapter extends BaseAdapter
{
    /**
     * Used to inflate rows, read resources and show toasts, and passed to signals when they run;
     * the share button casts it to ApplicationActivity.
     */
    private final Activity m_activity;

    /**
     * Rows of the list, in display order; every position-based method indexes into this list.
     */
    private List<SignalModel> m_userSignals;
    /**
     * Checked with contains() only, to pick the title colour and to tell a model whether it is
     * active.
     */
    private List<SignalModel> m_activeSignals;

    /**
     * Decoded icons keyed by icon resource id, so each icon is decoded at most once for the life
     * of this adapter; entries are never removed.
     */
    private SparseArray<Bitmap> m_bitmapCache;

    /**
     * Title colour for rows that are not active, read from the theme once at construction.
     */
    private int m_foreground;

    /**
     * Dialog last shown by a row click, kept so destroy() can dismiss it; only the latest one is
     * tracked.
     */
    private Dialog m_dialog;

    /**
     * Stored as the row's tag so a recycled row can be refilled without repeating the findViewById
     * lookups.
     */
    private class ViewHolder
    {
        public View rowView;
        public TextView titleText;
        public TextView descriptionText;
        public AppColorTintImageView icon;
        public View shareButton;
    }

    public SignalsAdapter(Activity _activity, List<SignalModel> _userSignals, List<SignalModel> _activeSignals)
    {
        m_activity = _activity;
        m_userSignals = _userSignals;
        m_activeSignals = _activeSignals;
        m_bitmapCache = new SparseArray<>();
    
        // Reads the theme's foreground colour; the second argument of getColor is the fallback
        // used when the theme does not define it, and recycle() hands the TypedArray back to the
        // system.
        TypedArray a = _activity.obtainStyledAttributes(new int[]{android.R.attr.colorForeground});
        m_foreground = a.getColor(0, 0xffff0000);
        a.recycle();
    }

    public void destroy()
    {
        // Clearing the field after dismissing means a second call does nothing.
        if (m_dialog != null)
        {
            m_dialog.dismiss();
            m_dialog = null;
        }
    }

    /**
     * Compares with List.equals, that is element by element in order, so the list is redrawn only
     * on a real change. The return value tells the caller whether to resize and scroll the list.
     */
    public boolean update(List<SignalModel> _userSignals, List<SignalModel> _activeSignals)
    {
        if (!m_userSignals.equals(_userSignals) || !m_activeSignals.equals(_activeSignals))
        {
            m_userSignals = _userSignals;
            m_activeSignals = _activeSignals;
            notifyDataSetChanged();
            return true;
        }

        return false;
    }

    public void onRowClicked(int _index)
    {
        // A model whose getSignal() is null, such as the presentation title row, ignores clicks.
        SignalModel signal = m_userSignals.get(_index);

        if (signal.getSignal() != null)
        {
            // The dialog is stored before it is shown so destroy() can dismiss it later; if
            // execute() returns false, the user gets an "invalid signal" toast instead.
            RunnableOfT<Dialog> action = new RunnableOfT<Dialog>() {
                @Override
                public void run(Dialog _value) {
                    m_dialog = _value;
                    m_dialog.show();
                }
            };

            if (!signal.execute(m_activity, action))
                Toast.makeText(m_activity, R.string.signal_error_invalid, Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public int getCount()
    {
        return m_userSignals.size();
    }

    @Override
    public Object getItem(int _position)
    {
        return m_userSignals.get(_position);
    }

    @Override
    public long getItemId(int _position)
    {
        // Positions serve as ids, so ids are not stable across update().
        return _position;
    }

    @Override
    public View getView(int _position, View _convertView, ViewGroup _parent)
    {
        final SignalModel signal = m_userSignals.get(_position);
        
        // A model that returns its own view gets exactly that view; none of the binding below runs
        // for it.
        View view = signal.getView(m_activity, m_activeSignals.contains(signal));
        if (view != null)
            return view;

        View rowView;
        final ViewHolder holder; 

        // Only views carrying a tag are reused, because the tag is expected to be a ViewHolder;
        // views without a tag lead to a fresh inflation.
        if (_convertView != null && _convertView.getTag() != null)
        {
            rowView = _convertView;
            holder = (ViewHolder) rowView.getTag();
        }
        else
        {
            LayoutInflater inflater = m_activity.getLayoutInflater();
            rowView = inflater.inflate(R.layout.signal_item, null);

            holder = new ViewHolder();
            holder.rowView = rowView.findViewById(R.id.signal_item_row);
            holder.titleText = (TextView) rowView.findViewById(R.id.signal_item_title);
            holder.descriptionText = (TextView) rowView.findViewById(R.id.signal_item_description);
            holder.icon = (AppColorTintImageView) rowView.findViewById(R.id.signal_item_icon);
            holder.shareButton = rowView.findViewById(R.id.signal_share_button);

            rowView.setTag(holder);
        }
        
        // The colour is set on every bind, because a recycled row still carries the colour of
        // whatever it showed before.
        if (m_activeSignals.contains(signal))
            holder.titleText.setTextColor(m_activity.getResources().getColor(R.color.active_signal_color));
        else
            holder.titleText.setTextColor(m_foreground);

        holder.titleText.setText(signal.getTitle());
        // The listener is replaced on each bind so it captures this row's signal and not the one
        // the recycled row last showed.
        holder.shareButton.setVisibility(signal.supportsSharing() ? View.VISIBLE : View.GONE);
        if (signal.supportsSharing())
        {
            holder.shareButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    signal.getShareIntent((ApplicationActivity)m_activity).generateShareIntentChooser();
                }
            });
        }

        // Setup the icon from the model class.
        if (signal.getSignal() != null)
        {
            // Cache lookup by icon id; on a miss the bitmap is decoded from resources and stored
            // for later rows with the same icon.
            Bitmap bitmap = m_bitmapCache.get(signal.getIconId());
        
            if (bitmap == null)
            {
                bitmap = BitmapUtility.createFromResource(m_activity.getResources(), signal.getIconId());
                m_bitmapCache.put(signal.getIconId(), bitmap);
            }

            holder.icon.setVisibility(View.VISIBLE);
            holder.icon.setImageBitmap(bitmap);
        }
        else
        {
            holder.icon.setVisibility(View.GONE);
        }

        // Only the presentation title row shows a description; every other row hides the field, so
        // a recycled row keeps no stale text.
        if (signal instanceof PresentationTitleSignalModel)
        {
            final PresentationTitleSignalModel presCard = (PresentationTitleSignalModel)signal;
            holder.descriptionText.setVisibility(View.VISIBLE);
            holder.descriptionText.setText(presCard.getDescription());
        }
        else
        {
            holder.descriptionText.setVisibility(View.GONE);
        }

        return rowView;
    }

}
