/*
 * Boots MainActivity under Robolectric against a server chosen by the radio.server property, waits
 * for the local station list to fill, then prints the country button, the station names and the
 * player-bar title. MainActivityTest also uses its two static helpers. waitFor pumps the paused
 * main looper until a condition holds, and names reads what an adapter would display.
 */
package com.jalretra.radioglobal;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.jalretra.radioglobal.activities.MainActivity;
import com.jalretra.radioglobal.utils.Constant;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * The start: Robolectric is the app's host. Run with
 * mvn test -Dtest=RunApp -Dradio.server=http://127.0.0.1:6688
 */
@RunWith(RobolectricTestRunner.class)
public class RunApp {

    @Test
    public void run() {
        // Falls back to the value already in Constant when the property is not given.
        Constant.server_url = System.getProperty("radio.server", Constant.server_url);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        RecyclerView stations = activity.findViewById(R.id.local_recyclerView);
        waitFor(() -> !names(stations).isEmpty());
        System.out.println("Country: " + ((TextView) activity.findViewById(R.id.local_select_btn)).getText());
        System.out.println("Stations: " + names(stations));
        System.out.println("Player bar: " + ((TextView) activity.findViewById(R.id.music_title)).getText());
    }

    /** Runs the main looper, where Volley answers, until the condition holds (10 s at most). */
    static void waitFor(BooleanSupplier condition) {
        // 400 rounds of a 25 ms sleep give the 10 s budget. The condition is checked before each
        // round, so a condition that already holds costs no wait.
        for (int i = 0; i < 400 && !condition.getAsBoolean(); i++) {
            try {
                Thread.sleep(25);
            } catch (InterruptedException e) {
                // Turns an interrupt into a test failure instead of ending the wait early.
                throw new AssertionError(e);
            }
            shadowOf(Looper.getMainLooper()).idle();
        }
        // The condition is checked once more after the last idle, so one that becomes true in that
        // idle still passes; otherwise the test fails here.
        assertTrue(condition.getAsBoolean());
    }

    /** The station names that the list's adapter shows. */
    static List<String> names(RecyclerView list) {
        List<String> names = new ArrayList<>();
        RecyclerView.Adapter adapter = list.getAdapter();
        // A null adapter gives an empty list, which the callers' waits treat as not yet loaded.
        for (int i = 0; adapter != null && i < adapter.getItemCount(); i++) {
            // A fresh holder is built and bound for each position instead of reading on-screen
            // children. That way, rows outside the laid-out area count too, and the text comes
            // straight from onBindViewHolder.
            RecyclerView.ViewHolder holder = adapter.createViewHolder(list, 0);
            adapter.bindViewHolder(holder, i);
            names.add(((TextView) holder.itemView.findViewById(R.id.radio_name)).getText().toString());
        }
        return names;
    }
}
