/*
 * Shows a search box above a station list and refilters Constant.item_radio on every edit,
 * building a fresh AdapterRadio over the matches each time. No overflow listener is set on these
 * adapters, so the overflow buttons in the rows do nothing on this screen.
 */
package com.jalretra.radioglobal.fragments;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.jalretra.radioglobal.R;
import com.jalretra.radioglobal.adapters.AdapterRadio;
import com.jalretra.radioglobal.models.ItemRadio;
import com.jalretra.radioglobal.utils.Constant;

import java.util.ArrayList;

public class FragmentSearch extends Fragment {

    RecyclerView recyclerView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.fragment_search, container, false);
        recyclerView = view.findViewById(R.id.search_recyclerView);
        // Without a layout manager, the RecyclerView lays out no rows.
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        EditText searchText = view.findViewById(R.id.search_text);
        searchText.addTextChangedListener(new TextWatcher() {

            // Runs after every change to the text, setText included. For example, setting "SAIGON"
            // leaves only "Saigon Beat" of the three Vietnam stations.
            public void afterTextChanged(Editable s) {
                showStations(s.toString());
            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }
        });
        // Fills the list before the first keystroke; "" is contained in every name, so all
        // stations show.
        showStations("");
        return view;
    }

    // lists the stations whose name holds the text, case aside
    private void showStations(String text) {
        ArrayList<ItemRadio> stations = new ArrayList<>();
        for (ItemRadio item : Constant.item_radio) {
            // Both sides are lowercased, so "SAIGON" matches "Saigon Beat". The name must not be
            // null, since toLowerCase is called on it.
            if (item.getRadio_name().toLowerCase().contains(text.toLowerCase())) {
                stations.add(item);
            }
        }
        // Each edit replaces the adapter instead of updating it, so the whole list redraws.
        recyclerView.setAdapter(new AdapterRadio(getActivity(), stations));
    }
}
