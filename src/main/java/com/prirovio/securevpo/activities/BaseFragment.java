package com.prirovio.securevpo.activities;

import androidx.fragment.app.Fragment;

/** Screen state that a fragment sets and the screens beneath it read. */
public class BaseFragment extends Fragment {
    public static boolean ui_change_main, server_changed;
    public static String country_selected;
}
