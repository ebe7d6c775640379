/*
 * Shows a grid of radio stations for one country, loaded from the app's server with Volley, and
 * lets the user change the country from a filterable list. On creation, on either retry button and
 * on swipe refresh, onRefreshRadio reads the saved country from the "sh_latlng" preferences
 * (falling back to "Vietnam"). It then requests both the country list and that country's stations.
 * Each request shows the shimmer placeholder through showRefresh and hides it again when its
 * response or error arrives. Picking a country saves it under "con" and reloads the stations. Each
 * station's overflow menu adds or removes a favorite in the local database or shares the station,
 * and the toolbar search item opens FragmentSearch over the parent fragment.
 */
package com.jalretra.radioglobal.fragments;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.Html;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.transition.Slide;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.JsonArrayRequest;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.facebook.shimmer.ShimmerFrameLayout;
import com.jalretra.radioglobal.R;
import com.jalretra.radioglobal.activities.MainActivity;
import com.jalretra.radioglobal.adapters.AdapterRadio;
import com.jalretra.radioglobal.models.ItemRadio;
import com.jalretra.radioglobal.utils.Constant;
import com.jalretra.radioglobal.utils.DatabaseHandler;
import com.jalretra.radioglobal.utils.RadioTask;
import com.jalretra.radioglobal.utils.Tools;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FragmentLocal extends Fragment {

    View lyt_failed;
    private SwipeRefreshLayout swipeRefreshLayout;
    RelativeLayout lyt_content;
    ShimmerFrameLayout lyt_shimmer;
    RecyclerView recyclerView;
    /**
     * Static, so one adapter is shared by every instance of this fragment and outlives its view;
     * RadioTask replaces it while parsing stations, and the swipe handler notifies it.
     */
    public static AdapterRadio adapterRadio;
    /**
     * Stations for the current country, filled only by the RadioTask response; onRefreshRadio,
     * RadioTask and RadioTaskCountry each clear it before a reload.
     */
    ArrayList<ItemRadio> arrayList_radio_latest;
    private DatabaseHandler databaseHandler;
    /**
     * Title the favorite item got when its popup last opened; onMenuItemClick compares it with the
     * set and unset strings to choose between adding and removing.
     */
    private CharSequence favoriteTitle = null;
    View lyt_empty;
    Button btn_empty_retry, btn_failed_retry;
    TextView btn_select_country;
    EditText ed_search_text;
    Boolean isVisible = false;
    Boolean isLoaded = false;
    RadioTask radioTask;
    Tools tools;
    /**
     * Preferences file "sh_latlng"; this class reads the chosen country under "con" and a "state"
     * value.
     */
    public SharedPreferences sharedPreferences;
    SharedPreferences.Editor ed_sh_latlng;
    RelativeLayout lyt_parent;
    /**
     * Country names from the server, kept unique and sorted; the picker's ArrayAdapter is built
     * over this list.
     */
    ArrayList<String> arrayList_country;
    String state;
    String country;
    private EditText mToolbarEditText;
    private RelativeLayout mSelectCountryLayout;
    /**
     * Kept so that reopening the picker can remove the previous watcher first; otherwise every tap
     * on the country button would stack another filter listener on the same EditText.
     */
    private TextWatcher countryFilterWatcher;
    /**
     * One queue for all requests in this fragment; onDestroy stops it.
     */
    private RequestQueue requestQueue;


    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.fragment_local, container, false);
        lyt_parent = view.findViewById(R.id.local_lyt_parent);
        mSelectCountryLayout = view.findViewById(R.id.relative_select_country);

        arrayList_country = new ArrayList<>();
        tools = new Tools(getActivity());
        ed_search_text = view.findViewById(R.id.text);
        arrayList_radio_latest = new ArrayList<>();
        btn_select_country = view.findViewById(R.id.local_select_btn);

        lyt_shimmer = view.findViewById(R.id.local_shimmer_view_container);
        lyt_content = view.findViewById(R.id.local_lyt_content);
        swipeRefreshLayout = view.findViewById(R.id.local_swipeRefreshLayout);
        swipeRefreshLayout.setColorSchemeResources(R.color.orange, R.color.green, R.color.blue);


        sharedPreferences = getActivity().getSharedPreferences("sh_latlng", Context.MODE_PRIVATE);
        ed_sh_latlng = sharedPreferences.edit();

        lyt_empty = view.findViewById(R.id.local_lyt_empty);
        lyt_failed = view.findViewById(R.id.local_lyt_no_network);
        btn_empty_retry = view.findViewById(R.id.btn_empty_retry);
        btn_failed_retry = view.findViewById(R.id.btn_failed_retry);

        recyclerView = view.findViewById(R.id.local_recyclerView);
        // calculateNumberOfColumns(1) gives 1 column on small and normal screens, 3 on large and 4
        // on xlarge, scaled by 1.5 and truncated in landscape.
        RecyclerView.LayoutManager mLayoutManager = new GridLayoutManager(getActivity(), calculateNumberOfColumns(1));
        recyclerView.setLayoutManager(mLayoutManager);
        recyclerView.setHasFixedSize(true);

        // Must be created before onRefreshRadio, which enqueues the first two requests on this
        // queue.
        requestQueue = Volley.newRequestQueue(getActivity());
        onRefreshRadio();

        if (isVisible && !isLoaded) {
            if (!sharedPreferences.getString("con", "Vietnam").equals("")) {
                country = sharedPreferences.getString("con", "Vietnam");

            } else {
                country = "Vietnam";
            }
            RadioTaskCountry();
            btn_select_country.setText(country);
            if (!btn_select_country.getText().toString().equals("Select country...")) {
                RadioTask(btn_select_country.getText().toString());
            } else {
                RadioTask(country);
            }
            isLoaded = true;

        }

        // Both retry buttons rerun the whole reload: saved country, country list and stations.
        btn_empty_retry.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onRefreshRadio();
            }
        });

        btn_failed_retry.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onRefreshRadio();
            }
        });


        // Opens the inline country picker in place of the button. Swipe refresh is disabled while
        // it is open, so pulling on the list cannot start a reload.
        btn_select_country.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                swipeRefreshLayout.setEnabled(false);
                final EditText filterText = view.findViewById(R.id.text);
                mSelectCountryLayout.setVisibility(View.VISIBLE);
                btn_select_country.setVisibility(View.GONE);
                Button ibClear = view.findViewById(R.id.btn_clear);
                // Closes the picker without changing the country, hides the keyboard, turns
                // refresh back on and empties the filter text.
                ibClear.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mSelectCountryLayout.setVisibility(View.GONE);
                        btn_select_country.setVisibility(View.VISIBLE);
                        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(filterText.getWindowToken(), 0);
                        swipeRefreshLayout.setEnabled(true);
                        filterText.setText("");
                    }
                });

                ListView listview = view.findViewById(R.id.local_listview);
                listview.setDivider(null);
                listview.setChoiceMode(ListView.CHOICE_MODE_SINGLE);

                // The adapter holds whatever arrayList_country contains at the moment the picker
                // opens.
                final ArrayAdapter<String> adapter = new ArrayAdapter<String>(getActivity(), R.layout.layout_listview, R.id.list_content, arrayList_country);
                listview.setAdapter(adapter);

                // A pick loads that country's stations, shows its name on the button and stores it
                // under "con", so later refreshes and restarts use it; apply() writes in the
                // background.
                listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        // getItemAtPosition reads the adapter's filtered data, so the position
                        // matches the entry the user sees after typing a filter.
                        country = String.valueOf(parent.getItemAtPosition(position));
                        RadioTask(country);
                        btn_select_country.setText(String.valueOf(parent.getItemAtPosition(position)));
                        ed_sh_latlng.putString("con", country);
                        ed_sh_latlng.apply();
                        mSelectCountryLayout.setVisibility(View.GONE);
                        btn_select_country.setVisibility(View.VISIBLE);
                        filterText.setText("");
                        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(filterText.getWindowToken(), 0);
                        swipeRefreshLayout.setEnabled(true);

                    }
                });


                // Drops the watcher from an earlier opening before attaching a new one bound to
                // this opening's adapter.
                filterText.removeTextChangedListener(countryFilterWatcher);
                countryFilterWatcher = new TextWatcher() {

                    public void afterTextChanged(Editable s) {
                        // Runs the ArrayAdapter's built-in filter, which narrows the shown
                        // countries in the background and publishes the result back to the list.
                        adapter.getFilter().filter(s);
                    }

                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                    }

                    public void onTextChanged(CharSequence s, int start, int before, int count) {
                    }

                };
                filterText.addTextChangedListener(countryFilterWatcher);


            }
        });


        // The shimmer shows at once, and the reload starts after a 2000 ms delay. The Handler is
        // created on the main thread, so the Runnable also runs there and may touch views.
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {

            @Override
            public void onRefresh() {
                showRefresh(true);
                Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {

                        onRefreshRadio();
                        // Null until a station response has been parsed at least once.
                        if (adapterRadio != null) {
                            adapterRadio.notifyDataSetChanged();
                            adapterRadio.notifyItemRangeInserted(0, arrayList_radio_latest.size());
                        }
                    }
                }, 2000);
            }
        });

        // Without this call, the fragment's onCreateOptionsMenu and onOptionsItemSelected would
        // not be invoked.
        setHasOptionsMenu(true);
        return view;
    }


    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Clears the stations, then reloads the country list and the stations for the saved country.
     * Both requests are in flight together, and whichever response arrives first hides the
     * shimmer.
     */
    private void onRefreshRadio() {
        arrayList_radio_latest.clear();
        // state is updated only when the stored value is non-empty: a missing key yields "Minsk",
        // while a stored "" keeps the previous value, which is null on the first call.
        if (!sharedPreferences.getString("state", "Minsk").equals("")) {
            state = sharedPreferences.getString("state", "Minsk");
        }

        Log.d("sh_state", sharedPreferences.getString("state", ""));
        // Uses the saved "con" value if it is non-empty; otherwise, for example after a stored "",
        // it uses "Vietnam".
        if (!sharedPreferences.getString("con", "Vietnam").equals("")) {
            country = sharedPreferences.getString("con", "Vietnam");
        } else {
            country = "Vietnam";
        }
        btn_select_country.setText(country);
        RadioTaskCountry();
        // The button text was just set to country, so both branches request the same name.
        if (!btn_select_country.getText().toString().equals("Select country...")) {
            RadioTask(btn_select_country.getText().toString());
        } else {
            RadioTask(country);
        }
    }


    /**
     * Scales baseColumns by screen size bucket, then by orientation. With baseColumns 1: small
     * gives 1, normal 1, large 3 and xlarge 4; an "undefined" bucket keeps 1.
     */
    protected int calculateNumberOfColumns(int baseColumns) {
        int numberOfColumns = baseColumns;
        String screenSizeCategory = getScreenSizeCategory();

        if (screenSizeCategory.equals("small")) {
            // On small screens a base of 1 stays 1 so the grid never drops to zero columns; larger
            // bases lose one column.
            numberOfColumns = (baseColumns == 1) ? 1 : baseColumns - 1;
        } else if (screenSizeCategory.equals("normal")) {
            numberOfColumns = baseColumns;
        } else if (screenSizeCategory.equals("large")) {
            numberOfColumns = baseColumns + 2;
        } else if (screenSizeCategory.equals("xlarge")) {
            numberOfColumns = baseColumns + 3;
        }

        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            // The cast truncates: 1 × 1.5 = 1, 3 × 1.5 = 4.5 → 4, and 4 × 1.5 = 6.
            numberOfColumns = (int) (numberOfColumns * 1.5);
        }

        return numberOfColumns;
    }

    /**
     * Maps the configuration's orientation to "landscape", "portrait" or, for any other value,
     * "undefined".
     */
    protected String getScreenOrientation() {
        return getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE ? "landscape" : getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT ? "portrait" : "undefined";
    }

    /**
     * Masking screenLayout with SCREENLAYOUT_SIZE_MASK isolates the size bits; sizes other than
     * the four known buckets return "undefined".
     */
    protected String getScreenSizeCategory() {
        switch (getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) {
            case Configuration.SCREENLAYOUT_SIZE_SMALL:
                return "small";
            case Configuration.SCREENLAYOUT_SIZE_NORMAL:
                return "normal";
            case Configuration.SCREENLAYOUT_SIZE_LARGE:
                return "large";
            case Configuration.SCREENLAYOUT_SIZE_XLARGE:
                return "xlarge";
            default:
                return "undefined";
        }

    }

    private void getcountry() {

        // reverse geocodes the stored position to a country name
        StringRequest stringRequest = new StringRequest(Request.Method.GET,
                "https://maps.googleapis.com/maps/api/geocode/json?key=YOUR_API_KEY&latlng="
                        + sharedPreferences.getString("Lat", "") +
                        "," + sharedPreferences.getString("Lng", "") + "&sensor=false",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {

                        Log.d("OrderDetails", response);
                        try {

                            JSONObject jsonObject = new JSONObject(response);
                            JSONArray result = jsonObject.getJSONArray("results");
                            Log.d("json_result", String.valueOf(result));
                            JSONArray addressComponents = result.getJSONObject(0).getJSONArray("address_components");
                            Log.d("json_address_component", String.valueOf(addressComponents));
                            JSONObject countryComponent = addressComponents.getJSONObject(5);
                            Log.d("json_country", String.valueOf(countryComponent));
                            country = countryComponent.getString("long_name");
                            Log.d("country", country);
                            ed_sh_latlng.putString("contry", country);
                            ed_sh_latlng.commit();

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                    }

                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        VolleyLog.d("Error", "Error: " + error.getMessage());
                        Log.d("vollyError", String.valueOf(error));
                    }
                }) {


            @Override
            protected Map<String, String> getParams() {
                return new HashMap<String, String>();
            }

        };
        //adding the string request to request queue
        requestQueue.add(stringRequest);
    }


    /**
     * Requests the stations of one country and maps each JSON object's stationuuid, name, favicon
     * and url onto an ItemRadio. The item's id is set to its index in the response array as a
     * string.
     */
    private void RadioTask(final String selectedCountry) {
        arrayList_radio_latest.clear();
        showRefresh(true);
        Log.d("Radio_state", state);
        // Uri.encode escapes the name for the query string, for example "United States" becomes
        // "United%20States".
        String LinkRadio = Constant.server_url + "/get-radios?country="
                + Uri.encode(selectedCountry);
        Log.d("Radio_state_temp", LinkRadio);
        JsonArrayRequest arrayRequest = new JsonArrayRequest(LinkRadio,
                new Response.Listener<JSONArray>() {
                    @Override
                    public void onResponse(JSONArray response) {
                        // A JSONException on one element skips only that element; the loop goes on
                        // with the next one.
                        for (int i = 0; i < response.length(); i++) {
                            try {
                                JSONObject jsonObject = response.getJSONObject(i);
                                ItemRadio obj = new ItemRadio();
                                obj.setId(String.valueOf(i));
                                obj.setRadio_id(jsonObject.getString("stationuuid"));
                                obj.setRadio_name(jsonObject.getString("name"));
                                obj.setRadio_image(jsonObject.getString("favicon"));
                                obj.setRadio_url(jsonObject.getString("url"));
                                arrayList_radio_latest.add(obj);
                                // The adapter is rebuilt and attached after each added station, so
                                // addFavorite has to run each time to put the overflow listener on
                                // the current instance.
                                adapterRadio = new AdapterRadio(getActivity(), arrayList_radio_latest);
                                recyclerView.setAdapter(adapterRadio);

                                // overflow menu on list items
                                addFavorite();
                                // Hidden as soon as any station parses; an empty array never
                                // reaches this line, so the empty view keeps its earlier state.
                                lyt_empty.setVisibility(View.GONE);
                            } catch (JSONException e) {
                                e.printStackTrace();
                                showRefresh(false);
                            }
                        }
                        if (Constant.item_radio.size() == 0 && arrayList_radio_latest.size() > 0) { // fill the shared list only once
                            // The cast requires the host activity to be MainActivity; changeText
                            // receives the first station of the first non-empty load.
                            Constant.item_radio.addAll(arrayList_radio_latest);
                            ((MainActivity) getActivity()).changeText(Constant.item_radio.get(0));
                        }
                        Log.d("Response:", String.valueOf(response));
                        showRefresh(false);
                    }

                }, new Response.ErrorListener() {
            // On a network or parse failure the shimmer stops and the empty layout, with its retry
            // button, is shown.
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e("Volley", error.toString());
                showRefresh(false);
                lyt_empty.setVisibility(View.VISIBLE);

            }
        });
        requestQueue.add(arrayRequest);
    }

    /**
     * Loads the country names for the picker. A blank name is stored as "other", and after each
     * element the whole list is deduplicated through a HashSet and sorted again. Example: ["Peru",
     * "", "Chile", "Peru"] ends as ["Chile", "Peru", "other"], because String ordering puts
     * uppercase letters before lowercase.
     */
    private void RadioTaskCountry() {
        arrayList_country.clear();
        // Also clears the station list, which RadioTask fills again when its own response arrives.
        arrayList_radio_latest.clear();
        showRefresh(true);
        String LinkRadio = Constant.server_url + "/get-countrys";
        JsonArrayRequest arrayRequest = new JsonArrayRequest(LinkRadio,
                new Response.Listener<JSONArray>() {
                    @Override
                    public void onResponse(JSONArray response) {
                        for (int i = 0; i < response.length(); i++) {
                            try {
                                JSONObject jsonObject = response.getJSONObject(i);
                                // getString throws JSONException when "name" is missing; the catch
                                // then skips that element.
                                if (!jsonObject.getString("name").equals("")) {
                                    arrayList_country.add(jsonObject.getString("name"));
                                } else
                                    arrayList_country.add("other");

                                Set<String> uniqueValues = new HashSet<String>();
                                uniqueValues.addAll(arrayList_country);
                                arrayList_country.clear();
                                arrayList_country.addAll(uniqueValues);
                                Collections.sort(arrayList_country);
                                lyt_empty.setVisibility(View.GONE);
                            } catch (JSONException e) {
                                e.printStackTrace();
                                showRefresh(false);
                            }
                        }
                        Log.d("Response:", String.valueOf(response));
                        showRefresh(false);
                    }

                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e("Volley", error.toString());
                showRefresh(false);
                lyt_empty.setVisibility(View.VISIBLE);

            }
        });
        requestQueue.add(arrayRequest);
    }


    /**
     * Puts the overflow click listener on the current adapterRadio; RadioTask calls it again each
     * time it builds a new adapter.
     */
    public void addFavorite() {
        adapterRadio.setOnItemOverflowClickListener(new AdapterRadio.OnItemClickListener() {
            @Override
            public void onItemClick(View view, final ItemRadio obj, int position) {

                // The popup offers favorite and share. Its favorite title is set only after
                // show(), from the database lookup below.
                PopupMenu popupMenu = new PopupMenu(getActivity(), view);
                popupMenu.getMenuInflater().inflate(R.menu.menu_popup, popupMenu.getMenu());
                popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem item) {
                        switch (item.getItemId()) {
                            case R.id.menu_context_favorite:

                                // The title chosen when the popup opened decides the action: the
                                // "set" text adds a copy of the station, and the "unset" text
                                // removes it by id.
                                if (favoriteTitle.equals(getString(R.string.option_set_favorite))) {
                                    databaseHandler.AddtoFavorite(new ItemRadio(
                                            obj.getRadio_id(),
                                            obj.getRadio_name(),
                                            obj.getRadio_image(),
                                            obj.getRadio_url(),
                                            obj.getCategory_name()));
                                    Toast.makeText(getActivity(), getString(R.string.favorite_added), Toast.LENGTH_SHORT).show();
                                } else if (favoriteTitle.equals(getString(R.string.option_unset_favorite))) {
                                    databaseHandler.RemoveFav(new ItemRadio(obj.getRadio_id()));
                                    Toast.makeText(getActivity(), getString(R.string.favorite_removed), Toast.LENGTH_SHORT).show();
                                }

                                return true;

                            case R.id.menu_context_share:

                                // Html.fromHtml turns markup and entities in the name and the
                                // share text into plain text before sharing.
                                String radio_name = Html.fromHtml(obj.getRadio_name()).toString();

                                String shareContent = Html.fromHtml(getResources().getString(R.string.share_content)).toString();

                                Intent intent = new Intent();
                                intent.setAction(Intent.ACTION_SEND);
                                // The shared text is the station name, the share_content string
                                // and a Play Store link built from this app's package name.
                                intent.putExtra(Intent.EXTRA_TEXT, radio_name + "\n\n" + shareContent + "\n\n" + "https://play.google.com/store/apps/details?id=" + getActivity().getPackageName());
                                intent.setType("text/plain");
                                startActivity(intent);
                                return true;

                        }
                        // Items other than favorite and share are not handled here.
                        return false;
                    }
                });
                popupMenu.show();

                // These lines run after show() but before the user can tap an item, so
                // databaseHandler and favoriteTitle are set before onMenuItemClick reads them.
                databaseHandler = new DatabaseHandler(getActivity());
                List<ItemRadio> favoriteRows = databaseHandler.getFavRow(obj.getRadio_id());

                // An empty result means the station is not a favorite yet, so adding is offered; a
                // matching id offers removal.
                if (favoriteRows.size() == 0) {
                    popupMenu.getMenu().findItem(R.id.menu_context_favorite).setTitle(R.string.option_set_favorite);
                    favoriteTitle = popupMenu.getMenu().findItem(R.id.menu_context_favorite).getTitle();
                } else if (favoriteRows.get(0).getRadio_id().equals(obj.getRadio_id())) {
                    popupMenu.getMenu().findItem(R.id.menu_context_favorite).setTitle(R.string.option_unset_favorite);
                    favoriteTitle = popupMenu.getMenu().findItem(R.id.menu_context_favorite).getTitle();
                }
            }
        });
    }

    /**
     * true shows the pull spinner and the shimmer and hides the content; false does the reverse.
     * Each request calls it with true when it starts and with false in both its success and error
     * paths.
     */
    private void showRefresh(boolean b) {
        if (b) {
            swipeRefreshLayout.setRefreshing(true);
            lyt_content.setVisibility(View.GONE);
            lyt_shimmer.setVisibility(View.VISIBLE);
            lyt_shimmer.startShimmer();
        } else {
            swipeRefreshLayout.setRefreshing(false);
            lyt_content.setVisibility(View.VISIBLE);
            lyt_shimmer.setVisibility(View.GONE);
            lyt_shimmer.stopShimmer();
        }
    }

    /**
     * Stops the shimmer and the queue's dispatchers, so requests still queued are no longer
     * processed for this fragment.
     */
    @Override
    public void onDestroy() {
        showRefresh(false);
        lyt_shimmer.stopShimmer();
        requestQueue.stop();
        super.onDestroy();
    }


    private TextWatcher etTextWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // open the search screen as soon as text is typed
            if (!TextUtils.isEmpty(mToolbarEditText.getText().toString().trim())) {
                FragmentManager fragmentManager = getParentFragment().getFragmentManager();
                FragmentSearch fragment = new FragmentSearch();
                fragment.setEnterTransition(new Slide(Gravity.BOTTOM));
                fragment.setExitTransition(new Slide(Gravity.TOP));
                FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                fragmentTransaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
                fragmentTransaction.hide(getParentFragment());
                fragmentTransaction.add(R.id.fragment_container, fragment, getString(R.string.menu_search));
                fragmentTransaction.addToBackStack(null);
                fragmentTransaction.commit();

            }
        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    };

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Clearing first leaves only the search action menu for this fragment, dropping items
        // already added to this menu.
        menu.clear();
        inflater.inflate(R.menu.menu_search_action, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    /**
     * Requires this fragment to be nested in a parent fragment. The search item hides the parent
     * and adds FragmentSearch to R.id.fragment_container in the parent's FragmentManager. The
     * transaction goes on the back stack under the search string, so Back removes the search and
     * shows the parent again.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.search) {
            FragmentManager fragmentManager = getParentFragment().getFragmentManager();
            FragmentSearch fragment = new FragmentSearch();
            fragment.setEnterTransition(new Slide(Gravity.BOTTOM));
            fragment.setExitTransition(new Slide(Gravity.TOP));
            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
            fragmentTransaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
            fragmentTransaction.hide(getParentFragment());
            fragmentTransaction.add(R.id.fragment_container, fragment, getString(R.string.menu_search));
            fragmentTransaction.addToBackStack(getString(R.string.menu_search));
            fragmentTransaction.commit();
            return true;
        }
        if (item.getItemId() == R.id.search) {
            ((MainActivity) getActivity()).openTimeDialog();
        }
        return false;
    }


}
