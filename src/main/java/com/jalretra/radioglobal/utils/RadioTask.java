package com.jalretra.radioglobal.utils;

// FragmentLocal declares a field of this type and never sets or uses it.
public class RadioTask {
}
