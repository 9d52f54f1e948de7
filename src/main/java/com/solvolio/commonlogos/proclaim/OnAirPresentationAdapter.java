/*
 * Shows presentations that are currently on air as rows with the group name as the title and the
 * presentation title as the subtitle. When the device's current location is known, the
 * straight-line distance to each presentation is shown first, in miles. The current location is
 * read again for each row that is bound.
 */
package com.solvolio.commonlogos.proclaim;

import android.content.Context;
import android.location.Location;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.solvolio.commonlogos.CommonLogosServices;
import com.solvolio.commonlogos.R;
import com.solvolio.commonlogos.signals.OnAirPresentationInfo;
import com.solvolio.utility.android.NormalizedLocation;

public class OnAirPresentationAdapter extends ArrayAdapter<OnAirPresentationInfo>
{
	private class ViewHolder
	{
		TextView title;
		TextView subtitle;
	}

	public OnAirPresentationAdapter(Context context)
	{
		super(context, R.layout.presentation_group_list_item);
	}

	/**
	 * Rows are recycled through the ViewHolder stored in the view tag, so findViewById runs only
	 * when a row is first inflated.
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		if (convertView == null)
		{
			convertView = LayoutInflater.from(getContext()).inflate(R.layout.presentation_available_dialog_item, parent, false);
			convertView.setBackgroundResource(R.drawable.activated_background);
			ViewHolder holder = new ViewHolder();
			holder.title = convertView.findViewById(R.id.title);
			holder.subtitle = convertView.findViewById(R.id.subtitle);
			convertView.setTag(holder);
		}
		OnAirPresentationInfo item = getItem(position);
		// The Location is built only so that distanceTo can be used on the item's coordinates. The
		// provider string has no effect on that math.
		Location loc = new Location("reverseGeocoded");
		loc.setLatitude(item.getLatitude());
		loc.setLongitude(item.getLongitude());
		String distance = null;
		NormalizedLocation normalizedLocation = CommonLogosServices.getLocationManager().getCurrentLocation();
		if (normalizedLocation != null)
		{
			Location current = normalizedLocation.getLocation();
			if (current != null)
			{
				// distanceTo returns meters, and dividing by 1609.3 gives miles; 3218.6 m becomes
				// 2.0 before the string resource formats it.
				float actualDistance = current.distanceTo(loc);
				distance = getContext().getString(R.string.miles, actualDistance / 1609.3f);
			}
		}

		ViewHolder holder = (ViewHolder)convertView.getTag();
		holder.title.setText(item.getPresentation().getGroupName());
		StringBuilder sb = new StringBuilder();
		// Without a location fix, the subtitle is just the title, with no separator.
		if (distance != null)
		{
			sb.append(distance);
			sb.append(' ').append('\u00B7').append(' ');
		}
		sb.append(item.getPresentation().getTitle());
		holder.subtitle.setText(sb.toString());
		return convertView;
	}
}
