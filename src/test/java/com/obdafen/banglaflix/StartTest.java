/*
 * Starts MainActivity with its default intent and checks that a user msisdn is set and that the
 * home fragment fills the main list. It prints the texts the home screen shows, then clicks the
 * movies, others and profile tabs in turn. After each click it waits for the matching fragment to
 * appear in content_frame.
 */
package com.obdafen.banglaflix;

import static org.junit.Assert.assertTrue;

import androidx.recyclerview.widget.RecyclerView;

import com.obdafen.banglaflix.activity.MainActivity;
import com.obdafen.banglaflix.fragment.HomeFragment;
import com.obdafen.banglaflix.fragment.MovieFragment;
import com.obdafen.banglaflix.fragment.OthersFragment;
import com.obdafen.banglaflix.fragment.ProfileFragment;
import com.obdafen.banglaflix.others.CheckUserInfo;

import org.junit.Test;
import org.robolectric.Robolectric;

/** Job 1: the launcher. Run alone (see README) it prints what the start screen shows. */
public class StartTest extends AppTest {

    @Test
    public void launcherShowsHomeAndReachesTheOtherScreens() {
        MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Only null fails here; an empty msisdn passes.
        assertTrue(CheckUserInfo.getUserMsisdn() != null);
        waitFor(() -> a.getSupportFragmentManager().findFragmentById(R.id.content_frame) instanceof HomeFragment
                && ((RecyclerView) a.findViewById(R.id.recycler_view_main)).getAdapter() != null);
        // At least one home section must be loaded before the screen's texts are printed.
        waitFor(() -> HomeFragment.allDataSet.size() > 0);
        System.out.println("MainActivity shows: " + texts(a));
        // Each tab click is followed by a wait because the fragment swap does not happen within
        // the click.
        a.findViewById(R.id.tab_movies).performClick();
        waitFor(() -> a.getSupportFragmentManager().findFragmentById(R.id.content_frame) instanceof MovieFragment);
        a.findViewById(R.id.tab_others).performClick();
        waitFor(() -> a.getSupportFragmentManager().findFragmentById(R.id.content_frame) instanceof OthersFragment);
        a.findViewById(R.id.tab_profile).performClick();
        waitFor(() -> a.getSupportFragmentManager().findFragmentById(R.id.content_frame) instanceof ProfileFragment);
    }
}
