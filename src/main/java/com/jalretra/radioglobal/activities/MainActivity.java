/*
 * Hosts the app's screens through the activity_main layout and offers two hooks for other code:
 * one writes a station's name into the music_title view, and the other opens a sleep-timer picker
 * whose choice schedules finish() on the main looper.
 */
package com.jalretra.radioglobal.activities;

import android.app.TimePickerDialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.widget.TextView;
import android.widget.TimePicker;

import androidx.fragment.app.FragmentActivity;

import com.jalretra.radioglobal.R;
import com.jalretra.radioglobal.models.ItemRadio;

public class MainActivity extends FragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
    }

    // shows the station in the player bar
    public void changeText(ItemRadio item) {
        TextView title = findViewById(R.id.music_title);
        title.setText(item.getRadio_name());
    }

    // sleep timer: the chosen hours and minutes are how long until the app closes
    public void openTimeDialog() {
        // The picker opens at 0:30, in 24-hour form.
        new TimePickerDialog(this, new TimePickerDialog.OnTimeSetListener() {
            @Override
            public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
                // The delay is (hours × 60 + minutes) × 60 × 1000 ms, and the 60L keeps the
                // arithmetic in long. For example, 0 h 1 min gives 60 000 ms, so finish() runs one
                // minute after the dialog is confirmed.
                new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        finish();
                    }
                }, (hourOfDay * 60L + minute) * 60 * 1000);
            }
        }, 0, 30, true).show();
    }
}
