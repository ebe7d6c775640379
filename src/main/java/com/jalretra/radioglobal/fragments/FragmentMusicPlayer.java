/*
 * Fragment with no behavior of its own: onCreateView only inflates lyt_music_player, without
 * attaching it to the container.
 */
package com.jalretra.radioglobal.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.jalretra.radioglobal.R;

public class FragmentMusicPlayer extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.lyt_music_player, container, false);
    }
}
