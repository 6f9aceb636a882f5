/*
 * Starts the app: loads the servers.json asset into the static HelperClass.AllServers and asks
 * BillingService for the subscription, whose answer onSubUpdate keeps in premiumServers. On the
 * first start it also stores an upgrade flow of "A" or "B" in shared preferences, then shows a
 * LocationsFragment in the fragment container. AllServers is filled before that fragment is
 * committed.
 */
package com.prirovio.securevpo.activities;

import android.content.SharedPreferences;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.prirovio.HelperClass;
import com.prirovio.securevpo.R;
import com.prirovio.securevpo.billing.BillingService;

import java.io.IOException;
import java.io.InputStream;
import java.util.Random;
import java.util.Scanner;

import org.json.JSONArray;
import org.json.JSONException;

/** The launcher: reads the servers, asks billing for the subscription and shows the server list. */
public class BaseActivity extends AppCompatActivity implements BillingSetupListener {
    public static boolean premiumServers;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_base);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);

        try (InputStream in = getAssets().open("servers.json")) {
            // The "\\A" delimiter matches only the start of input, so next() returns the whole
            // file as one token.
            HelperClass.AllServers = new JSONArray(new Scanner(in, "UTF-8").useDelimiter("\\A").next());
        } catch (IOException | JSONException e) {
            throw new IllegalStateException("servers.json cannot be read", e);
        }
        // With this BillingService the answer comes back inside startConnection, before the
        // fragment below is created.
        new BillingService(this).startConnection();

        // Each user keeps the upgrade flow picked at the first start.
        SharedPreferences flow = getSharedPreferences(LocationsFragment.PREFS_NAME, MODE_PRIVATE);
        if (!flow.contains("FLOW")) {
            flow.edit().putString("FLOW", new Random().nextBoolean() ? "A" : "B").apply();
        }

        // On recreation the fragment manager restores the list itself, and adding another would
        // stack a second one.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.fragment_container, new LocationsFragment())
                    .commit();
        }
    }

    @Override
    public void onSubUpdate(boolean subbed) {
        premiumServers = subbed;
    }
}
