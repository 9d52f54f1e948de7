/*
 * Shows a settings panel built around a switch that turns following presentations on or off.
 * Turning it on slides a block of cards into view; turning it off slides the block out. The cards
 * show the current location, a follow-nearby switch, buttons for the group lists and for resetting
 * ignored groups, and a card listing the presentations currently available. Selections are handed
 * to the parent fragment, which must implement PresentationSettingItemListener. While following is
 * on, onResume registers for location and available-presentation updates, and onPause removes
 * both. Location text is drawn from coordinates first, then refined by a background
 * reverse-geocoding task that replaces any earlier pending one.
 */
package com.solvolio.commonlogos.proclaim;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.location.Address;
import android.location.Geocoder;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.SpannableStringBuilder;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.SwitchCompat;
import androidx.cardview.widget.CardView;
import androidx.fragment.app.ListFragment;

import com.google.common.base.Strings;
import com.solvolio.commonlogos.CommonLogosServices;
import com.solvolio.commonlogos.LogosServices;
import com.solvolio.commonlogos.R;
import com.solvolio.commonlogos.SettingsModel;
import com.solvolio.commonlogos.SupportEmailFragment;
import com.solvolio.commonlogos.signals.AvailablePresentationsListener;
import com.solvolio.commonlogos.signals.OnAirPresentationInfo;
import com.solvolio.commonlogos.signals.PresentationInfo;
import com.solvolio.commonlogos.signals.PresentationsManager;
import com.solvolio.commonlogos.signals.ProclaimGroupManager;
import com.solvolio.utility.android.NormalizedLocation;
import com.solvolio.utility.android.OurAsyncTask;
import com.solvolio.utility.android.OurLocationListener;
import com.solvolio.utility.android.OurLocationManager;

import java.io.IOException;
import java.text.DateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * The shown code sets no list adapter: the presentation rows are inflated by hand into a
 * LinearLayout.
 */
public class PresentationSettingsMasterFragment extends ListFragment {
    // The serialization (saved instance state) Bundle key representing the activated item position.
    private static final String ARG_ACTIVATED_POSITION = "activatedPosition";

    /**
     * Obtained in onAttach. It supplies the available presentations and accepts the listener that
     * keeps the list current.
     */
    private PresentationsManager m_presentationManager;
    private OurLocationManager m_locationManager;
    private SettingsModel m_settingsModel;
    private Handler m_handler;
    /**
     * Read from a resource in onCreateView. It decides whether list rebuilds also refresh the
     * detail pane, and it lengthens the landscape slide distance in animateView.
     */
    private boolean m_dualPane;
    /**
     * This is the parent fragment, cast in onAttach. A parent that does not implement the
     * interface fails there with a ClassCastException. With no parent fragment, the value is null
     * and the first selection throws.
     */
    private PresentationSettingItemListener m_listener;

    /**
     * Sets no arguments, so every instance starts with the default activated item.
     */
    public static PresentationSettingsMasterFragment newInstance() {
        PresentationSettingsMasterFragment fragment = new PresentationSettingsMasterFragment();
        return fragment;
    }
    
    public PresentationSettingsMasterFragment() {
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        
        // Casting at attach time makes a wrong host fail immediately rather than on the first
        // click.
        m_listener = (PresentationSettingItemListener) getParentFragment();
        // The settings model is looked up with the application context, not the activity.
        Context context = activity.getApplicationContext();
        m_locationManager = CommonLogosServices.getLocationManager();
        m_presentationManager = CommonLogosServices.getPresentationManager();
        m_settingsModel = LogosServices.getSettingsModel(context);
    }
    
    /**
     * The ordinal is what gets saved in the instance state, so reordering these constants changes
     * how saved states are read back. Only YOUR_PROCLAIM_GROUPS and NEARBY_GROUPS are ever
     * assigned in this class.
     */
    private enum PresentationSettingsItem {
        YOUR_PROCLAIM_GROUPS,
        ASK_TO_FOLLOW,
        NEARBY_GROUPS,
        RESET_IGNORED,
        LOCATION_STATUS;
    }
    /**
     * Determines which detail list a two-pane layout refreshes when the presentation list is
     * rebuilt.
     */
    private PresentationSettingsItem m_activatedPosition = PresentationSettingsItem.YOUR_PROCLAIM_GROUPS;

    public interface PresentationSettingItemListener {
        void onYourProclaimGroupsSelected();
        void onNearbyGroupsSelected();
        void onActivePresentationSelected(String presentationId, int presentationRevision);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedState) {
        // Read here because resources are available by the time the view is created.
        m_dualPane = getResources().getBoolean(R.bool.presentations_has_two_panes);
        return inflater.inflate(R.layout.presentation_settings_fragment, null);
    }
    
    private SwitchCompat m_followPresentationSwitch;
    private SwitchCompat m_followNearbySwitch;
    private LinearLayout m_cardsLayout;
    private CardView m_activePresentationsCard;
    /**
     * Serves the row around the switch. The setting is stored from the switch's state after the
     * toggle, so it matches what is drawn.
     */
    private final View.OnClickListener m_followPresentationsClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View target) {
            // This is to provide a well-rounded click target.
            m_followPresentationSwitch.toggle();
            m_settingsModel.setFollowPresentations(m_followPresentationSwitch.isChecked());
            animateView(m_cardsLayout);
        }
    };
    /**
     * The cards are hidden only when the slide-up ends, so they stay visible while moving out.
     * Hiding them also removes their space from the layout.
     */
    private final Animator.AnimatorListener onFinishedListener = new Animator.AnimatorListener() {
        @Override public void onAnimationStart(Animator animation) { }
        @Override public void onAnimationRepeat(Animator animation) { }
        @Override public void onAnimationCancel(Animator animation) { }
        @Override public void onAnimationEnd(Animator animation) { m_cardsLayout.setVisibility(LinearLayout.GONE); }
    };
    /**
     * Attached only in onResume, after the stored value has been applied. Restoring the switch
     * therefore neither writes the setting back nor starts an animation.
     */
    private final CompoundButton.OnCheckedChangeListener m_followPresentationCheckedChangeListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            m_settingsModel.setFollowPresentations(isChecked);
            animateView(m_cardsLayout);
        }
    };
    private final View.OnClickListener m_activePresentationClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View target) {
            // The clicked row carries, as its tag, the presentation it was built from, so a later
            // change to the available-presentations list cannot make it open a different entry.
            OnAirPresentationInfo onAirPresentationInfo = (OnAirPresentationInfo) target.getTag();
            PresentationInfo presentationInfo = onAirPresentationInfo.getPresentation();
            // Hands the tagged presentation's id and revision to the parent, which decides what to
            // show.
            m_listener.onActivePresentationSelected(presentationInfo.getId(),
                    presentationInfo.getRevision());
        }
    };

    /**
     * Holds one inflated row per available presentation. It is emptied and refilled on every
     * update.
     */
    private LinearLayout m_activePresentationLayout;
    private final View.OnClickListener m_yourProclaimGroupsClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View target) {
            yourProclaimGroupsClicked();
        }
    };
    
    /**
     * Attached in onViewCreated after the initial setChecked call, so loading the stored value
     * does not write it back.
     */
    private final CompoundButton.OnCheckedChangeListener m_followNearbyCheckedChangeListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            m_settingsModel.setFollowNearbyPresentations(isChecked);
        }
    };
    private final View.OnClickListener m_followNearbyClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View target) {
            // This is to provide a well-rounded click target.
            m_followNearbySwitch.toggle();
            m_settingsModel.setFollowNearbyPresentations(m_followNearbySwitch.isChecked());
        }
    };
    private final View.OnClickListener m_nearbyGroupsClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View target) {
            nearbyGroupsClicked();
        }
    };
    
    private final View.OnClickListener m_resetIgnoredClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View target) {
            // Clears the shared list of ignored group ids, then confirms with a short toast.
            ProclaimGroupManager.getInstance().resetIgnoredGroupIds();
            Toast.makeText(getActivity(), R.string.reset_ignored_groups_completed, Toast.LENGTH_SHORT).show();
        }
    };
    private final View.OnClickListener m_locationClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View widget) {
            // Detects the unknown state by comparing the shown title with the exact text written
            // for a null location. If the resource strings were "A" and "B", both sides would read
            // "A: B". Any change to that format must be made in both places.
            if (m_locationStatusTitle.getText().equals(getString(R.string.location_current_location) + ": " + getString(R.string.location_unknown))) {
                Toast.makeText(getActivity(), R.string.location_unknown, Toast.LENGTH_SHORT).show();
            }
            else {
                // The coordinates are read fresh from the manager, so they can be newer than the
                // text shown.
                double latitude = m_locationManager.getCurrentLocation().getLocation().getLatitude();
                double longitude = m_locationManager.getCurrentLocation().getLocation().getLongitude();
                // Locale.US keeps the decimal separator a dot even in locales that use a comma.
                // For example, latitude 47.6 becomes "47.600000" and the query stays parseable.
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(String.format(Locale.US, "http://maps.google.com/maps?q=%f, %f", latitude, longitude)));
                startActivity(intent);
            }
        }
    };
    /**
     * Rebuilt on each location redraw from the title and the location's string form. It is first
     * filled in onViewCreated.
     */
    private String m_locationDebug;
    private final View.OnLongClickListener m_locationLongClickListener = new View.OnLongClickListener() {
        @Override
        public boolean onLongClick(View v) {
            SupportEmailFragment.showSupportEmailDialog(getFragmentManager(),
                    m_locationDebug, null);
            // Returning true consumes the long press, so the ordinary click handler that opens the
            // map does not also run.
            return true;
        }
    };
    
    private TextView m_locationStatusTitle;
    private TextView m_locationStatusSubtitle;
    private OurLocationListener m_locationListener;
    
    private final AvailablePresentationsListener m_availablePresentationsListener = new AvailablePresentationsListener() {

        @Override
        public void onAvailablePresentationsChanged(
                final List<OnAirPresentationInfo> presentations) {
            // The presentations argument is ignored. The list is re-read from the manager on the
            // handler's thread, whatever thread delivers the callback.
            m_handler.post(new Runnable() {
                @Override
                public void run() {
                    updateActivePresentationsList();
                }
            });
        }
    };

    // The pending reverse-geocoding task, if any.
    private UpdateLocationTask m_updateLocationTask;

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        
        // Created in onViewCreated, so it posts to the thread that runs view callbacks.
        m_handler = new Handler();

        if (savedInstanceState != null && savedInstanceState.containsKey(ARG_ACTIVATED_POSITION)) {
            // Restore the previously serialized activated item position.
            m_activatedPosition = PresentationSettingsItem.values()[savedInstanceState.getInt(ARG_ACTIVATED_POSITION)];
        } 
        
        m_followPresentationSwitch = (SwitchCompat) view.findViewById(R.id.follow_presentations_switch);
        m_cardsLayout = (LinearLayout) view.findViewById(R.id.cards_layout);
        m_activePresentationsCard = (CardView) view.findViewById(R.id.active_presentations_card);
        m_followPresentationSwitch = (SwitchCompat) view.findViewById(R.id.follow_presentations_switch);
        m_followNearbySwitch = (SwitchCompat) view.findViewById(R.id.follow_nearby_switch);
        view.findViewById(R.id.your_proclaim_groups_button).setOnClickListener(m_yourProclaimGroupsClickListener);
        view.findViewById(R.id.nearby_groups_button).setOnClickListener(m_nearbyGroupsClickListener);
        view.findViewById(R.id.reset_ignored_groups_button).setOnClickListener(m_resetIgnoredClickListener);
        SwitchCompat followNearbySwitch = (SwitchCompat) view.findViewById(R.id.follow_nearby_switch);
        // Applies the stored value before the checked-change listener is attached below.
        followNearbySwitch.setChecked(m_settingsModel.getFollowNearbyPresentations());
        view.findViewById(R.id.follow_nearby_switch_button).setOnClickListener(m_followNearbyClickListener);
        view.findViewById(R.id.follow_presentations_switch_button).setOnClickListener(m_followPresentationsClickListener);
        view.findViewById(R.id.location_button).setOnClickListener(m_locationClickListener);
        view.findViewById(R.id.location_button).setOnLongClickListener(m_locationLongClickListener);
        m_followNearbySwitch.setOnCheckedChangeListener(m_followNearbyCheckedChangeListener);
        
        m_locationStatusTitle = (TextView) view.findViewById(R.id.title);
        m_locationStatusSubtitle = (TextView) view.findViewById(R.id.subtitle);
        // Draws the location at once from coordinates alone, with no address.
        updateUIWithLocationStatus(m_locationManager.getCurrentLocation(), null);
        // Then starts a reverse-geocoding task that may replace the coordinates with a place name.
        updateUIWithLocationStatus();
        m_activePresentationLayout = view.findViewById(R.id.active_presentations_layout);
        // Builds the presentation rows. In a two-pane layout this also opens the detail pane for
        // the activated item.
        updateActivePresentationsList();
    }

    @Override
    public void onResume() {
        super.onResume();
        // The stored value is applied before the listener is attached, so restoring it triggers
        // nothing.
        m_followPresentationSwitch.setChecked(m_settingsModel.getFollowPresentations());
        m_followPresentationSwitch.setOnCheckedChangeListener(m_followPresentationCheckedChangeListener);
        // Updates are observed only while following is on. Otherwise the cards are slid away and
        // hidden.
        if (m_followPresentationSwitch.isChecked()){
            startObservingLocation();
            m_presentationManager.addAvailablePresentationsListener(m_availablePresentationsListener);

        }
        else {
            animateView(m_cardsLayout);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Stores the ordinal; onViewCreated maps it back through values().
        outState.putInt(ARG_ACTIVATED_POSITION, m_activatedPosition.ordinal());
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Both removals run unconditionally. stopObservingLocation ignores a listener that was
        // never added.
        stopObservingLocation();
        m_presentationManager.removeAvailablePresentationsListener(m_availablePresentationsListener);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        if (m_updateLocationTask != null) {
            // cancel(false) lets a running lookup finish. onPostExecute then sees the task as
            // cancelled and leaves the destroyed views alone.
            m_updateLocationTask.cancel(false);
            m_updateLocationTask = null;
        }
    }
    
    /**
     * The listener is added at most once, so repeated calls do not register duplicates. Every call
     * still starts a location refresh.
     */
    private void startObservingLocation() {
        if (m_locationListener == null) {
            m_locationListener = new OurLocationListener() {
                @Override
                public void onLocationChanged(NormalizedLocation location) {
                    updateUIWithLocationStatus();
                }
            };
            m_locationManager.addLocationListener(m_locationListener);
        }

        updateUIWithLocationStatus();
    }

    private void stopObservingLocation() {
        if (m_locationListener != null) {
            m_locationManager.removeLocationListener(m_locationListener);
            m_locationListener = null;
        }
    }

    private void updateUIWithLocationStatus() {
        if (m_updateLocationTask != null) {
            // Cancelling the earlier task means only the newest lookup can write to the views,
            // because a cancelled task skips onPostExecute's update.
            m_updateLocationTask.cancel(true);
        }

        // The current location is captured when the task is created. The result always describes
        // that snapshot, even if the location changes during the lookup.
        m_updateLocationTask = OurAsyncTask.execute(new UpdateLocationTask(
                m_locationManager.getCurrentLocation()));
    }

    /**
     * Reverse-geocodes one location off the main thread and yields its first address, or null when
     * there is none.
     */
    private class UpdateLocationTask extends OurAsyncTask<Void, Void, Address> {
        private final NormalizedLocation m_location;

        public UpdateLocationTask(NormalizedLocation location) {
            m_location = location;
        }

        @Override
        protected Address doInBackground(Void... params) {
            Address address = null;
            
            // With no location, or no geocoder on the device, the result stays null and the UI
            // falls back to coordinates.
            if (m_location != null && Geocoder.isPresent()) {
                Geocoder geocoder = new Geocoder(getActivity());
                try {
                    // Requests at most one address.
                    List<Address> addresses = geocoder.getFromLocation(
                            m_location.getLocation().getLatitude(),
                            m_location.getLocation().getLongitude(),
                            1);
                    
                    if (addresses != null && addresses.size() != 0) {
                        address = addresses.get(0);
                    }
                }
                catch (IOException e) {
                    Log.e("PresentationSettingsFragment",
                            "Caught exception from geocoder", e);
                }
            }
            
            return address;
        }

        @Override
        protected void onPostExecute(Address address) {
            // A cancelled task, or one whose fragment is detached, does not touch the views.
            if (!this.isCancelled() && !isDetached()) {
                updateUIWithLocationStatus(m_location, address);
            }
        }

    }

    /**
     * Draws the location title and subtitle and records the debug text. A null location shows
     * unknown for the place, the time and the source.
     */
    private void updateUIWithLocationStatus(NormalizedLocation location, Address address) {
        SpannableStringBuilder title = new SpannableStringBuilder(getString(R.string.location_current_location) + ": ");
        if (location == null) {
            title.append(getString(R.string.location_current_location) + ": " + getString(R.string.location_unknown));
            m_locationStatusTitle.setText(getString(R.string.location_current_location) + ": " + getString(R.string.location_unknown));
            m_locationStatusSubtitle.setText("(" + getString(R.string.location_format_last_updated_on_date_via_network,
                    getString(R.string.location_unknown),
                    getString(R.string.location_unknown)) + ")"
            );
        }
        else {
            // We know there is a location, but it might not have a time or a provider.
            String addressSummary = "";
            // The place name prefers the locality, then the postal code. When neither is present,
            // the summary stays empty and the branch below uses coordinates.
            if (address != null) {
                if (!Strings.isNullOrEmpty(address.getLocality())) {
                    addressSummary = address.getLocality();
                } 
                else if (!Strings.isNullOrEmpty(address.getPostalCode())) {
                    addressSummary = address.getPostalCode();
                }
            }
            
            String title2;
            if (addressSummary.length() != 0) {
                title2 = getString(R.string.location_current_location) + ": " + addressSummary;
            } 
            else {
                // Coordinates are rounded to two decimals in the default locale. For example,
                // 47.60623 and -122.33207 show as "47.61, -122.33".
                title2 = getString(R.string.location_current_location) + ": " +
                    String.format("%.2f", location.getLocation().getLatitude()) + ", " +
                    String.format("%.2f", location.getLocation().getLongitude());
            }
            
            title.append(title2);
            
            // A fix time of 0 means no time is known. Otherwise the time is formatted as a long
            // date with a short time in the default locale.
            String timeOfEvent = location.getLocation().getTime() == 0 ? 
                    getString(R.string.location_unknown) :
                        DateFormat.getDateTimeInstance(DateFormat.LONG, DateFormat.SHORT).format(new Date(location.getLocation().getTime()));
                                                
            // The provider string is formatted into the subtitle as it comes from the location.
            String provider = location.getLocation().getProvider();
            String subtitle = "(" + getString(R.string.location_format_last_updated_on_date_via_network, timeOfEvent, provider) + ")";
            
            m_locationStatusSubtitle.setText(subtitle);
            m_locationStatusTitle.setText(title2);
        }
        // Appends the location's string form to the title text; this is the text sent by the
        // long-press support email.
        SpannableStringBuilder debugMessage = new SpannableStringBuilder(title); 
        debugMessage.append("\n" + location);
        m_locationDebug = debugMessage.toString();
    }

    private void updateActivePresentationsList() {
        // Old rows are removed first, so repeated updates never duplicate entries.
        m_activePresentationLayout.removeAllViews();
        // An empty list hides the whole card rather than showing it empty.
        if (m_presentationManager.getAvailablePresentations().size() == 0) {
            m_activePresentationsCard.setVisibility(LinearLayout.GONE);
        }
        else {
            m_activePresentationsCard.setVisibility(LinearLayout.VISIBLE);
            LayoutInflater inflater = getActivity().getLayoutInflater();
            int j = 0;
            for (OnAirPresentationInfo presentationInfo : m_presentationManager.getAvailablePresentations()) {
                View layout = inflater.inflate(R.layout.presentation_available_item, null);
                // The row's id is its index into getAvailablePresentations(), so ids run 0, 1, 2
                // in list order; the tag holds the presentation that the click listener opens.
                layout.setId(j);
                layout.setTag(presentationInfo);
                TextView presentationTitle = (TextView) layout.findViewById(R.id.presentation_available_item_title);
                presentationTitle.setText(presentationInfo.getPresentation().getTitle().toString());
                TextView presentationDescription = (TextView) layout.findViewById(R.id.presentation_available_item_description);
                presentationDescription.setText(presentationInfo.getPresentation().getGroupName().toString());
                layout.setOnClickListener(m_activePresentationClickListener);
                m_activePresentationLayout.addView(layout);
                ++j;
            }
        }

        // Any activated item other than your groups is treated as nearby when refreshing the
        // detail pane.
        if (m_dualPane) {
            // Refresh the contents of the detail pane.
            if (m_activatedPosition == PresentationSettingsItem.YOUR_PROCLAIM_GROUPS) {
                yourProclaimGroupsClicked();
            } 
            else {
                nearbyGroupsClicked();
            }
        }
    }

    private void yourProclaimGroupsClicked() {
        // The activated item is set before notifying the parent, so a state save during that call
        // records the new choice.
        m_activatedPosition = PresentationSettingsItem.YOUR_PROCLAIM_GROUPS;
        m_listener.onYourProclaimGroupsSelected();
    }

    private void nearbyGroupsClicked() {
        m_activatedPosition = PresentationSettingsItem.NEARBY_GROUPS;
        m_listener.onNearbyGroupsSelected();
    }

    private void animateView(final View hiddenView) {
        // Slide distance in pixels: the view's size plus 30. Before layout the size is 0 and the
        // distance is just 30. For example, a height of 400 in portrait slides between -430 and 0.
        int margin = 30;
        int breath = margin + hiddenView.getHeight();
        // In landscape the width is used instead. A two-pane layout adds the width again: a width
        // of 500 gives 30 + 500 + 500 = 1030.
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE){
            breath = margin + hiddenView.getWidth();
            if (m_dualPane) {
                breath += hiddenView.getWidth()*1;
            }

        }
        if (m_followPresentationSwitch.isChecked()) {
            // Redraws the location and starts a new lookup, because updates may not have been
            // observed while following was off.
            updateUIWithLocationStatus(m_locationManager.getCurrentLocation(), null);
            updateUIWithLocationStatus();
            // The view must be made visible before sliding it in, since the slide-out leaves it
            // gone.
            hiddenView.setVisibility(LinearLayout.VISIBLE);
            ObjectAnimator.ofFloat(hiddenView, "translationY", -1*breath, 0).start();
            updateActivePresentationsList();
        }
        else {
            ObjectAnimator animator = ObjectAnimator.ofFloat(m_cardsLayout, "translationY", 0, -1*breath);
            animator.start();
            // The end listener hides the cards only after the slide-up, never for the slide-in
            // branch above.
            animator.addListener(onFinishedListener);
        }
    }

}
