package com.prirovio;

import org.json.JSONArray;

public class HelperClass {
    /** Every server, read by BaseActivity at start from assets/servers.json. */
    public static JSONArray AllServers;
}
