package com.prirovio.securevpo.activities;

import androidx.fragment.app.Fragment;

import com.prirovio.securevpo.R;

/** The onboarding and upgrade screen that FLOW "B" slides up for users without a subscription. */
public class onBoardingAndUpgrade extends Fragment {
    public onBoardingAndUpgrade() {
        super(R.layout.fragment_onboarding);
    }
}
