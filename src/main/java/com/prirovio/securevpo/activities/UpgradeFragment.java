package com.prirovio.securevpo.activities;

import androidx.fragment.app.Fragment;

import com.prirovio.securevpo.R;

/** The upgrade screen that FLOW "A" opens for users without a subscription. */
public class UpgradeFragment extends Fragment {
    public UpgradeFragment() {
        super(R.layout.fragment_upgrade);
    }
}
