/*
 * Hosts the main screen. It first loads the stored user and device details, then puts the promo
 * banner in promo_frame and one of four tab fragments in content_frame. A tab tap swaps
 * content_frame for a fresh fragment, and the search menu item starts SearchActivity. The static
 * openDR flag is checked on every resume and switches to the profile tab once.
 */
package com.obdafen.banglaflix.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.obdafen.banglaflix.R;
import com.obdafen.banglaflix.fragment.HomeFragment;
import com.obdafen.banglaflix.fragment.MovieFragment;
import com.obdafen.banglaflix.fragment.OthersFragment;
import com.obdafen.banglaflix.fragment.ProfileFragment;
import com.obdafen.banglaflix.fragment.TopBannerFragment;
import com.obdafen.banglaflix.others.CheckUserInfo;

/**
 * The launcher: the promo banner above content_frame, which shows Home, Movies, Others or
 * Profile as its tabs are tapped. Search opens from the action bar.
 */
public class MainActivity extends AppCompatActivity {

    /** Set by the content page's subscribe text: the next resume opens the profile. */
    public static boolean openDR = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // Runs before any fragment is added, since CheckUserInfo's getters read the preferences
        // that init opens.
        CheckUserInfo.init(this);
        // After a recreation the fragment manager restores the banner and the current tab itself,
        // so they are added only on a first start; otherwise the user's tab would reset to Home.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.promo_frame, new TopBannerFragment(), TopBannerFragment.FRAGMENT_TAG).commit();
            show(new HomeFragment());
        }
        findViewById(R.id.tab_home).setOnClickListener(v -> show(new HomeFragment()));
        findViewById(R.id.tab_movies).setOnClickListener(v -> show(new MovieFragment()));
        findViewById(R.id.tab_others).setOnClickListener(v -> show(new OthersFragment()));
        findViewById(R.id.tab_profile).setOnClickListener(v -> show(new ProfileFragment()));
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (openDR) {
            // Cleared before the switch so the profile opens once, not on every later resume.
            openDR = false;
            show(new ProfileFragment());
        }
    }

    /**
     * No back stack entry is added, so Back leaves the activity rather than returning to the
     * previous tab.
     */
    private void show(Fragment fragment) {
        getSupportFragmentManager().beginTransaction().replace(R.id.content_frame, fragment).commit();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.bflix_menu, menu);
        // Returning true makes the inflated menu show.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.menu_search) {
            startActivity(new Intent(this, SearchActivity.class));
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
