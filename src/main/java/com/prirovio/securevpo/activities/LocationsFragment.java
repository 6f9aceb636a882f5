/*
 * Shows a list of servers built from HelperClass.AllServers, plus an auto-location row and a
 * recent-location row, and lets the user pick one of them. onCreate builds the countries array
 * first, so it is ready before onCreateView binds the views, restores the saved country for
 * premium users and attaches an adapter that shows the servers in reverse order. The rows, the
 * recent row and the auto row all write the choice into the inherited country_selected field and
 * move the single check mark. For premium users the Connect button saves the choice under
 * COUNTRY_CODE and pops the back stack. For other users it opens an upgrade screen chosen by the
 * FLOW preference, "A" or "B".
 */
package com.prirovio.securevpo.activities;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.navigation.NavigationView;
import com.prirovio.Country;
import com.prirovio.HelperClass;
import com.prirovio.securevpo.R;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.json.JSONException;

public class LocationsFragment extends BaseFragment implements View.OnClickListener {
    private FragmentTransaction ft;
    public RecyclerView recyclerView;
    private Button  seven_day_buttn, back;
    private TextView tooltext;
    private onBoardingAndUpgrade onBoardingAndUpgrade;
    /**
     * Read from AllServers.length() in onCreate; it fixes the array length that setListView
     * allocates.
     */
    private int size;
    /**
     * Servers in AllServers order. The adapter shows a reversed copy, bind reads the last element
     * as the auto location, and setRecentLocation searches it by short code.
     */
    private Country[] countries;
    /**
     * settings holds the saved COUNTRY_CODE; settingsFlow holds the "FLOW" value that picks which
     * upgrade screen opens.
     */
    private SharedPreferences settings, settingsFlow;
    public static final String MyPREFERENCES = "MyPrefs";
    public static final String PREFS_NAME = "MyPrefsFile";
    public static final String COUNTRY_CODE = "Country code";
    // Layout recent location
    public TextView desRecentLocation, country_auto_location, states_auto_location,
            country_recent_location, states_recent_location;
    /**
     * Set only when setRecentLocation finds a match. The recent-row click reads it only after
     * desRecentLocation is GONE, and setRecentLocation makes it GONE at the same moment.
     */
    private Country recentLocation;
    private LinearLayout recent_Location_layout, auto_location;
    public LinearLayout viCheckAutoLoc ;
    public LinearLayout viCheckRecentLoc;
    public ImageView flag_auto_location, flag_recent_location;
    // for component layout
    private Country autoLocation;
    public LinearLayout linearLayout;
    private LocationAdapter locationAdapter;
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs before onCreateView, so countries exists when updateview and setRecentLocation read
        // it; setListView needs the attached activity for resource lookups.
        size = HelperClass.AllServers.length();
        setListView();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Both preference files are opened again each time the view is created.
        settings = getActivity().getSharedPreferences(MyPREFERENCES, Context.MODE_PRIVATE);
        settingsFlow = getActivity().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        View view = inflater.inflate(R.layout.panth_recycl_view, container, false);
        ui_change_main = true;
        desRecentLocation = view.findViewById(R.id.notConnectedDescription);
        country_recent_location = view.findViewById(R.id.countryRecentLocation);
        flag_recent_location = view.findViewById(R.id.flagRecentLocation);
       states_recent_location = view.findViewById(R.id.statesRecentLocation);

       viCheckAutoLoc = view.findViewById(R.id.viCheckAutoLocation);
       viCheckRecentLoc = view.findViewById(R.id.viCheckRecentLocation);
        // set selected item in nav drawer menu
        final NavigationView navigationView = getActivity().findViewById(R.id.nav_view);
        MenuItem item = navigationView.getMenu().getItem(0);
        item.setChecked(true);//Will highlight the first item item in your navigation drawer.



        flag_auto_location = view.findViewById(R.id.flagAutoLoacation);
        country_auto_location = view.findViewById(R.id.countryAutoLocation);
        states_auto_location = view.findViewById(R.id.statesAutoLocation);
//                     auto location
        auto_location= view.findViewById(R.id.autoLocationTextInfo);
        auto_location.setOnClickListener(this);
        recent_Location_layout = view.findViewById(R.id.relativeLayoutRecentLocation);
        recent_Location_layout.setOnClickListener(this);
        tooltext = getActivity().findViewById(R.id.toolbar_title);
        seven_day_buttn = view.findViewById(R.id.seven_dayBut);
        seven_day_buttn.setOnClickListener(this);
        // Only premium users get the saved country restored; otherwise the recent-location views
        // keep the state they have in the layout.
        if (BaseActivity.premiumServers){
            setRecentLocation(settings.getString(COUNTRY_CODE, null));
        }

        back = view.findViewById(R.id.arrow_back);
        back.setOnClickListener(this);
        recyclerView = view.findViewById(R.id.crime_recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));

        // Premium users see a plain "Connect" label at first; choosing a row later replaces it
        // with "Connect to" plus the country name.
        if (BaseActivity.premiumServers) {
            seven_day_buttn.setText("Connect");
        }
        // Must run after recyclerView and the auto-location views are looked up, because binding
        // rows writes into country_auto_location, states_auto_location and flag_auto_location.
        updateview();
        return view;
    }


    /**
     * Matches countryCode, the value saved under COUNTRY_CODE, against the servers; the first match
     * wins. A null or unknown code leaves the row unchanged.
     */
    private void setRecentLocation(String countryCode) {

        // -1 marks that no server matched yet.
        int ind = -1;
        for (int i = 0; i < countries.length; i++) {

            // equals is called on the server's code, so a null countryCode simply never matches.
            if (countries[i].getCountryShort().equals(countryCode)) {
                ind = i;
                break;
            }
        }
        // no stored country matches a known server
        if (ind == -1) {
            return;
        }
        // Swaps the description for the filled-in row: the description is hidden and the country,
        // state and flag views are shown.
        recentLocation = countries[ind];
        desRecentLocation.setVisibility(View.GONE);
        recent_Location_layout.setVisibility(View.VISIBLE);
        country_recent_location.setVisibility(View.VISIBLE);
        states_recent_location.setVisibility(View.VISIBLE);
        country_recent_location.setText(countries[ind].getCountryLong());

        // Only USA entries get a state line; for other countries states_recent_location keeps
        // whatever text it had before. setListView likewise fills LogType only for USA.
        if (recentLocation.getCountryLong().equals("USA")) {
            states_recent_location.setText(countries[ind].getLog_type());
        }
        flag_recent_location.setImageResource(countries[ind].getFlag_int());

    }

    @Override
    public void onStart() {
        // Hidden while this screen is started; onStop shows the action bar again, so the two calls
        // must stay paired.
        super.onStart();
        ((AppCompatActivity) getActivity()).getSupportActionBar().hide();
    }

    @Override
    public void onStop() {
        super.onStop();
        ((AppCompatActivity) getActivity()).getSupportActionBar().show();
    }

    public void setListView() {
        try {
            // If a JSONException stops the loop, the catch keeps only the servers built before
            // the failing entry, so no slot stays null.
            countries = new Country[size];
            // Has the same bound as size, because onCreate reads size just before calling this
            // method.
            for (int i = 0; i < HelperClass.AllServers.length(); i++) {


                // if countryLong USA then there is logType
                String LogType = "";
                if (HelperClass.AllServers.getJSONObject(i).get("CountryLong").toString().equals("USA")) {
                    LogType = HelperClass.AllServers.getJSONObject(i).get("LogType").toString();
                }
                String imageStringOperator;


                // Lowercases Operator and keeps only its first word, e.g. "Alpha Net" gives
                // "alpha", which is then looked up as a drawable name.
                imageStringOperator = HelperClass.AllServers.getJSONObject(i).get("Operator").toString().toLowerCase().contains(" ") ?
                        HelperClass.AllServers.getJSONObject(i).get("Operator").toString().toLowerCase().substring(0, HelperClass.AllServers.getJSONObject(i).get("Operator").toString().toLowerCase().indexOf(' ')) :
                        HelperClass.AllServers.getJSONObject(i).get("Operator").toString().toLowerCase();

                String imageStringMessage;


                // Same first-word rule for Message, e.g. "Gold Plan" gives "gold".
                imageStringMessage = HelperClass.AllServers.getJSONObject(i).get("Message").toString().toLowerCase().contains(" ") ?
                        HelperClass.AllServers.getJSONObject(i).get("Message").toString().toLowerCase().substring(0, HelperClass.AllServers.getJSONObject(i).get("Message").toString().toLowerCase().indexOf(' ')) :
                        HelperClass.AllServers.getJSONObject(i).get("Message").toString().toLowerCase();
                // getIdentifier takes the full "@drawable/name" form with a null type and returns
                // 0 when no such drawable exists.
                int resId = getResources().getIdentifier("@drawable/" + imageStringMessage, null, getActivity().getPackageName());
                if (resId == 0) {
                    Log.d("izno", "setListView: " + resId);
                    // Falls back to the last word prefixed with an underscore: "Gold Plan" gives
                    // "_plan". A message with no space gives lastIndexOf -1, so the whole text is
                    // used, e.g. "gold" gives "_gold".
                    imageStringMessage = "_" + HelperClass.AllServers.getJSONObject(i).get("Message").toString().toLowerCase().substring(HelperClass.AllServers.getJSONObject(i).get("Message").toString().toLowerCase().lastIndexOf(' ') + 1);
                }
                int flag_resId = getResources().getIdentifier("@drawable/" + HelperClass.AllServers.getJSONObject(i).get("img").toString().toLowerCase(), null, getActivity().getPackageName());
                // Unlike the flag, these two ids have no fallback and stay 0 when no drawable
                // matches.
                int log_Ico_resId = getResources().getIdentifier("@drawable/" + imageStringOperator, null, getActivity().getPackageName());
                int message_Ico_resId = getResources().getIdentifier("@drawable/" + imageStringMessage, null, getActivity().getPackageName());
                // A missing flag image is replaced by the panther_flag drawable.
                if (flag_resId == 0){
                 flag_resId = getResources().getIdentifier("@drawable/" + "panther_flag", null, getActivity().getPackageName());
                }


                // The slot is filled only after every field has been read, so an entry that throws
                // leaves its slot null, which the catch relies on.
                countries[i] = new Country(
                        HelperClass.AllServers.getJSONObject(i).get("_id").toString(),
                        HelperClass.AllServers.getJSONObject(i).get("Hostname").toString(),
                        HelperClass.AllServers.getJSONObject(i).get("CountryLong").toString(),
                        HelperClass.AllServers.getJSONObject(i).get("CountryShort").toString(),
                        HelperClass.AllServers.getJSONObject(i).get("img").toString().toLowerCase(),
                        HelperClass.AllServers.getJSONObject(i).get("Message").toString(),
                        HelperClass.AllServers.getJSONObject(i).get("Operator").toString(),
                        LogType,
                        flag_resId,
                        log_Ico_resId,
                        message_Ico_resId
                );
            }


        } catch (JSONException e) {
            e.printStackTrace();
            // For example, with 10 servers and a bad entry at index 4, slots 4 to 9 are null,
            // indexOf returns 4, and the copy keeps entries 0 to 3.
            countries = Arrays.copyOf(countries, Arrays.asList(countries).indexOf(null));
        }


    }

    private void updateview() {
        // The adapter reverses a copy, so countries keeps the order of AllServers for every view.
        List<Country> countryList = Arrays.asList(countries.clone());
        // Kept in a field because LocationHolder.onClick calls notifyDataSetChanged on it.
        locationAdapter = new LocationAdapter(countryList);
        recyclerView.setAdapter(locationAdapter);
    }



    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.relativeLayoutRecentLocation:
               // Only rows currently attached are cleared here; rows off screen get their check
               // state from onBindViewHolder when they are bound again.
               for (int i = 0; i < recyclerView.getChildCount(); i++)
                   recyclerView.getChildAt(i).findViewById(R.id.viCheck).setVisibility(View.INVISIBLE);
               viCheckAutoLoc.setVisibility(View.INVISIBLE);
               viCheckRecentLoc.setVisibility(View.VISIBLE);
                // desRecentLocation is GONE only after setRecentLocation found a match, so
                // recentLocation is set whenever this branch runs.
                if (desRecentLocation.getVisibility() == View.GONE) {
                    Log.d("value button", String.valueOf(recent_Location_layout.isClickable()));
                    seven_day_buttn.setText("Connect to " + recentLocation.getCountryLong());
                    country_selected = recentLocation.getCountryShort();
                }

                break;
            case R.id.autoLocationTextInfo:
                // For premium users the auto row selects the last server in countries, which bind
                // stored in autoLocation.
                if (BaseActivity.premiumServers) {
                    Log.d("premium", "true");
                    for (int i = 0; i < recyclerView.getChildCount(); i++)
                        recyclerView.getChildAt(i).findViewById(R.id.viCheck).setVisibility(View.INVISIBLE);

                    viCheckRecentLoc.setVisibility(View.INVISIBLE);
                    viCheckAutoLoc.setVisibility(View.VISIBLE);
                    seven_day_buttn.setText("Connect to " + autoLocation.getCountryLong());
                    country_selected = autoLocation.getCountryShort();
                } else {
                    // set invisible for check
                    for (int i = 0; i < recyclerView.getChildCount(); i++)
                        recyclerView.getChildAt(i).findViewById(R.id.viCheck).setVisibility(View.INVISIBLE);
                    Log.d("premium", "false");

                    Bundle bundle = new Bundle();
                    bundle.putString("message", "from location");
                    // "A" replaces the screen with UpgradeFragment; "B" opens onBoardingAndUpgrade
                    // with a slide animation. Any other value only clears the checks.
                    String str = settingsFlow.getString("FLOW", null);
                    if (str.equals("A")) {
                        UpgradeFragment upgradeFragment = new UpgradeFragment();
                        upgradeFragment.setArguments(bundle);
                        getActivity().getSupportFragmentManager().beginTransaction()
                                .replace(R.id.fragment_container, upgradeFragment)
                                .addToBackStack(null)
                                .commit();
                    } else if (str.equals("B")) {
                        onBoardingAndUpgrade = new onBoardingAndUpgrade();
                        onBoardingAndUpgrade.setArguments(bundle);
                        getActivity().getSupportFragmentManager().beginTransaction()
                                .setCustomAnimations(R.anim.slide_in_up, R.anim.slide_out_up)
                                .replace(R.id.fragment_container, onBoardingAndUpgrade)
                                .addToBackStack(null)
                                .commit();

                    }

                }

                break;
            case R.id.seven_dayBut:
                if (BaseActivity.premiumServers) {
                    // Sets the inherited server_changed flag before leaving this screen.
                    server_changed = true;
                    getFragmentManager().popBackStack();
                    SharedPreferences.Editor editor = settings.edit();
                    editor.putString(COUNTRY_CODE, String.valueOf(country_selected));
                    // commit writes synchronously, so the getString a few lines below already
                    // reads the new code.
                    editor.commit();

                } else {
                    Bundle bundle = new Bundle();
                    bundle.putString("message", "from location frag");
                    String str = settingsFlow.getString("FLOW", null);
                    if (str.equals("A")) {
                        UpgradeFragment upgradeFragment = new UpgradeFragment();
                        upgradeFragment.setArguments(bundle);
                        getActivity().getSupportFragmentManager().beginTransaction()
                                .replace(R.id.fragment_container, upgradeFragment)
                                .addToBackStack(null)
                                .commit();

                    } else if (str.equals("B")) {
                        onBoardingAndUpgrade = new onBoardingAndUpgrade();
                        onBoardingAndUpgrade.setArguments(bundle);
                        getActivity().getSupportFragmentManager().beginTransaction().setCustomAnimations(R.anim.slide_in_up, R.anim.slide_out_up)
                                .replace(R.id.fragment_container, onBoardingAndUpgrade)
                                .addToBackStack(null)
                                .commit();

                    }
                }
                // Refreshes the recent row from the code that was just saved.
                if (BaseActivity.premiumServers){
                    setRecentLocation(settings.getString(COUNTRY_CODE, null));
                }
                break;
            case R.id.arrow_back:
                // Unlike the Connect button's popBackStack, this pops the back stack
                // synchronously.
                getFragmentManager().popBackStackImmediate();
        }
    }

    private class LocationAdapter extends RecyclerView.Adapter<LocationHolder> {

        private List<Country> mCountry;

        public LocationAdapter(List<Country> countries) {
            // Reverses the list in place.
            Collections.reverse(countries);
            // Position 0 shows the last server: countries [A, B, C] appear as rows C, B, A.
            mCountry = countries;
        }

        @Override
        public LocationHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            LayoutInflater layoutInflater = LayoutInflater.from(getContext());
            return new LocationHolder(layoutInflater, parent);
        }

        @Override
        public void onBindViewHolder(LocationHolder holder, int position) {
            Country country = mCountry.get(position);
            // == compares references, so the check shows only when country_selected refers to the
            // same String object as this row's code, not merely an equal string.
            if (country.getCountryShort() == country_selected)
                holder.itemView.findViewById(R.id.viCheck).setVisibility(View.VISIBLE);
            else
                holder.itemView.findViewById(R.id.viCheck).setVisibility(View.INVISIBLE);
            // bind sets the same check view again using the same comparison, and because it runs
            // last its result is what shows.
            holder.bind(country);
        }


        @Override
        public int getItemCount() {
            return mCountry.size();
        }
    }

    private class LocationHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        public ImageView flag_iv;
        public TextView country_tv;
        public TextView states_tv;
        public LinearLayout linearLayout;

        private Country mCountryCurrent;

        public LocationHolder(LayoutInflater inflater, ViewGroup parent) {
            // Inflated without attaching to parent; RecyclerView attaches the row itself.
            super(inflater.inflate(R.layout.panth_list_view_items, parent, false));

            // The whole row is clickable, and the holder handles the click.
            itemView.setOnClickListener(this);
            flag_iv = itemView.findViewById(R.id.flag);
            country_tv = itemView.findViewById(R.id.country);
            states_tv = itemView.findViewById(R.id.states);
            // Each holder keeps its own check view, so bind shows or hides this row's check.
            linearLayout = itemView.findViewById(R.id.viCheck);
        }

        /**
         * Besides the row, every bind rewrites the auto location row from the last server in
         * countries.
         */
        public void bind(Country country) {
            mCountryCurrent = country;
            country_tv.setText(country.getCountryLong());
            Log.d("country long :",country.getCountryLong());
            Log.d("country state :",country.getLog_type());
            states_tv.setText(country.getLog_type());
            flag_iv.setImageResource(country.getFlag_int());
            flag_iv.setClipToOutline(true);
            // bind runs only when there is at least one row, and mCountry has as many entries as
            // countries, so countries is non-empty and the last index is valid.
            autoLocation = countries[countries.length - 1];
            country_auto_location.setText(autoLocation.getCountryLong());
            states_auto_location.setText(autoLocation.getLog_type());
            flag_auto_location.setImageResource(autoLocation.getFlag_int());
            // When this row holds the selection, the auto and recent checks are hidden so that
            // only one check mark shows.
            if (mCountryCurrent.getCountryShort() == country_selected) {
                linearLayout.setVisibility(View.VISIBLE);
                viCheckAutoLoc.setVisibility(View.INVISIBLE);
                viCheckRecentLoc.setVisibility(View.INVISIBLE);

            } else {
                linearLayout.setVisibility(View.INVISIBLE);
            }
        }

        @Override
        public void onClick(View v) {
            Log.d("ringRecycl", "onClick: " + mCountryCurrent.getCountryLong());
            // Set before the premium test, so a non-premium click also changes the selection
            // before the upgrade screen opens.
            country_selected = mCountryCurrent.getCountryShort();

            // v is this holder's itemView, so this returns this same holder.
            RecyclerView.ViewHolder holder = recyclerView.getChildViewHolder(v);

            if (BaseActivity.premiumServers) {
                holder.itemView.findViewById(R.id.viCheck).setVisibility(View.VISIBLE);
                // Rebinds every visible row, and bind clears the check on the previously selected
                // row.
                locationAdapter.notifyDataSetChanged();
                seven_day_buttn.setText("Connect to " + mCountryCurrent.getCountryLong());
            } else {
            // Non-premium users are routed by FLOW exactly as with the Connect button, passing the
            // same "from location frag" message.
            Bundle bundle = new Bundle();
            bundle.putString("message", "from location frag");
            String str = settingsFlow.getString("FLOW", null);
            if (str.equals("A")) {
                UpgradeFragment upgradeFragment = new UpgradeFragment();
                upgradeFragment.setArguments(bundle);
                getActivity().getSupportFragmentManager().beginTransaction()
                        .replace(R.id.fragment_container, upgradeFragment)
                        .addToBackStack(null)
                        .commit();
            } else if (str.equals("B")) {
                onBoardingAndUpgrade = new onBoardingAndUpgrade();
                onBoardingAndUpgrade.setArguments(bundle);
                getActivity().getSupportFragmentManager().beginTransaction()
                        .setCustomAnimations(R.anim.slide_in_up, R.anim.slide_out_up)
                        .replace(R.id.fragment_container, onBoardingAndUpgrade)
                        .addToBackStack(null)
                        .commit();
            }
        }
        }
    }
}
