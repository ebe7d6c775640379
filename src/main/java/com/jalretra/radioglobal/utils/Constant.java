package com.jalretra.radioglobal.utils;

import com.jalretra.radioglobal.models.ItemRadio;

import java.util.ArrayList;

public class Constant {

    // base address of the radio server; a run or a test may point it elsewhere
    public static String server_url = "http://203.0.113.10:6688";

    // the stations that the player bar and the search screen use
    public static ArrayList<ItemRadio> item_radio = new ArrayList<>();
}
