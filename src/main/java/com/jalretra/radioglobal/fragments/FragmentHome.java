package com.jalretra.radioglobal.fragments;

import androidx.fragment.app.Fragment;

import com.jalretra.radioglobal.R;

// the home screen in fragment_container: the parent of FragmentLocal
public class FragmentHome extends Fragment {

    public FragmentHome() {
        super(R.layout.fragment_home);
    }
}
