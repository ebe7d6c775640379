package com.jalretra.radioglobal.utils;

import android.app.Activity;

// FragmentLocal keeps a Tools in a field that it never uses: only the constructor is called.
public class Tools {

    public Tools(Activity activity) {
    }
}
