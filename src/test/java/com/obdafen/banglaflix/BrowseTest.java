/*
 * Robolectric tests of the browsing screens, which load content from BanglaFlixServer in pages
 * into RecyclerViews and static section lists. Before each test, noCachedSections empties the
 * static allDataSet lists and resets the server's failNext counter, so sections from one test
 * cannot show in another. The paging helpers poll through waitFor. pagesIn keeps scrolling to the
 * last item until the adapter holds an exact total. pagesInPastAFailure first has the server fail
 * one page request. viewAgain rebuilds the shown fragment's view so paging is checked on a list
 * made anew.
 */
package com.obdafen.banglaflix;

import static com.obdafen.banglaflix.AccountTest.nextStarted;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.SearchManager;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.obdafen.banglaflix.activity.CategoryActivity;
import com.obdafen.banglaflix.activity.ContentOverviewActivity;
import com.obdafen.banglaflix.activity.ContentSeeAllActivity;
import com.obdafen.banglaflix.activity.MainActivity;
import com.obdafen.banglaflix.activity.MyListActivity;
import com.obdafen.banglaflix.activity.SearchActivity;
import com.obdafen.banglaflix.activity.SeeRecentActivity;
import com.obdafen.banglaflix.fragment.ContentSeeAllFragment;
import com.obdafen.banglaflix.fragment.HomeFragment;
import com.obdafen.banglaflix.fragment.MainCategoryFragment;
import com.obdafen.banglaflix.fragment.MovieFragment;
import com.obdafen.banglaflix.model.CWListOffline;
import com.obdafen.banglaflix.model.SectionDataModel;
import com.obdafen.banglaflix.others.CheckUserInfo;
import com.obdafen.banglaflix.others.ServerUtilities;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;

import stubserver.BanglaFlixServer;

/** Jobs 2 to 10: home rows, promo, categories, movies, see all, others, search, my list, continue watching. */
public class BrowseTest extends AppTest {

    @Before
    public void noCachedSections() {
        // These lists are static and outlive the screens that fill them; left full, a new screen
        // would show the cached sections instead of loading.
        HomeFragment.allDataSet = new ArrayList<>();
        MainCategoryFragment.allDataSet = new ArrayList<>();
        CategoryActivity.allDataSet = new ArrayList<>();
        // Zero means no coming request is made to fail.
        BanglaFlixServer.failNext.set(0);
    }

    static int count(RecyclerView r) {
        // Counts 0 until the screen has set an adapter.
        return r.getAdapter() == null ? 0 : r.getAdapter().getItemCount();
    }

    /** Scrolls to the end of the list until every item of all pages is in it (the first page holds six). */
    static void pagesIn(RecyclerView r, int all) {
        waitFor(() -> {
            if (count(r) > 0) {
                // Moving back one pixel first means the jump to the last item is a real scroll
                // each round, even when the end is already in view.
                r.scrollBy(0, -1);
                r.scrollToPosition(count(r) - 1);
            }
            // Exact equality: a list that grows past all never satisfies the wait and times out.
            return count(r) == all;
        });
    }

    /** As pagesIn, where a next-page request fails as when the network drops, and scrolling on asks for it again. */
    static void pagesInPastAFailure(RecyclerView r, int all) {
        // Waits for the first page before arming the failure, so the failing request is a
        // next-page one.
        waitFor(() -> count(r) >= 6);
        // Setting the counter to 1 makes the server fail the next request. The wait ends when the
        // server has used it up and the counter is back to 0.
        BanglaFlixServer.failNext.set(1);
        waitFor(() -> {
            r.scrollToPosition(count(r) - 1);
            return BanglaFlixServer.failNext.get() == 0;
        });
        // After the failure, further scrolling has to ask for the page again for the total to be
        // reached.
        pagesIn(r, all);
    }

    /** The home row at this position, scrolled into view. */
    static View row(RecyclerView rows, int position) {
        waitFor(() -> {
            // A scroll request takes effect only at the next layout, so the holder is looked up
            // again on each round until it exists.
            rows.scrollToPosition(position);
            return rows.findViewHolderForAdapterPosition(position) != null;
        });
        return rows.findViewHolderForAdapterPosition(position).itemView;
    }

    static Fragment shown(MainActivity a) {
        return a.getSupportFragmentManager().findFragmentById(R.id.content_frame);
    }

    /** The shown fragment's list once its first page is in and no page loads, after its view is made again as when it is shown once more. */
    static RecyclerView viewAgain(MainActivity a) {
        Fragment f = shown(a);
        // Kept only to wait on; detaching throws this view away.
        RecyclerView first = f.getView().findViewById(R.id.recycleView);
        // The second condition waits until the last item has view type 0, so no page is still
        // loading at the end.
        waitFor(() -> count(first) >= 6 && first.getAdapter().getItemViewType(count(first) - 1) == 0);
        // commitNow runs each transaction at once. Detach destroys the fragment's view and attach
        // makes a new one, whose list is returned.
        a.getSupportFragmentManager().beginTransaction().detach(f).commitNow();
        a.getSupportFragmentManager().beginTransaction().attach(f).commitNow();
        return f.getView().findViewById(R.id.recycleView);
    }

    static MainActivity main() {
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    @Test
    public void homeRowsShowSectionsAndOpenItemsAndSeeAll() throws Exception {
        // Records 60 s of play on content 105, so the home screen has a continue-watching entry.
        String msisdn = loggedIn(null);
        ServerUtilities.registerPostPlayTime(RuntimeEnvironment.getApplication(), 60000, "105", msisdn, 60, "play");
        // A refresh asked for while nothing is cached yet still shows each section once.
        HomeFragment.signback = true;
        MainActivity a = main();
        waitFor(() -> HomeFragment.allDataSet.size() == 8);
        // Waits 1.5 s more after reaching eight sections, so that a late duplicate from the
        // refresh would show up as a size above 8.
        long settled = System.currentTimeMillis() + 1500;
        waitFor(() -> System.currentTimeMillis() > settled);
        assertEquals(8, HomeFragment.allDataSet.size());
        SectionDataModel cw = HomeFragment.allDataSet.get(1);
        assertEquals("Continue Watching", cw.getHeaderTitle());
        // The offline continue-watching list keeps the item recorded above first.
        assertEquals("105", CWListOffline.getCwListOffLine().get(0).get("contentid_list"));
        assertEquals("Movies", HomeFragment.allDataSet.get(2).getHeaderTitle());

        RecyclerView rows = a.findViewById(R.id.recycler_view_main);
        View movies = row(rows, 2);
        RecyclerView items = movies.findViewById(R.id.recycler_view_list);
        waitFor(() -> items.getChildCount() > 0);
        assertTrue(AppTest.texts(items).contains("Nodir Pare"));
        // The click starts the overview at once, so the intent is read without polling; it carries
        // the item's contentId, 101.
        items.getChildAt(0).performClick();
        Intent open = shadowOf(a).getNextStartedActivity();
        assertEquals(ContentOverviewActivity.class.getName(), open.getComponent().getClassName());
        assertEquals("101", open.getStringExtra("contentId"));

        // More on the Movies row swaps in the see-all fragment, with the row's category code as an
        // argument.
        movies.findViewById(R.id.btnMore).performClick();
        waitFor(() -> shown(a) instanceof ContentSeeAllFragment);
        assertEquals("mov", shown(a).getArguments().getString("catCode"));
    }

    @Test
    public void promoBannerShowsImageAndText() {
        org.robolectric.android.controller.ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup();
        for (int shown = 0; shown < 2; shown++) {
            // Shown again after the screen is made again from its saved state, as on rotation.
            if (shown == 1) c.recreate();
            MainActivity a = c.get();
            TextView text = a.findViewById(R.id.promo_text);
            waitFor(() -> text.getText().length() > 0);
            assertEquals("Watch the newest Bangla movies and dramas on BanglaFlix", text.getText().toString());
            ImageView banner = a.findViewById(R.id.promoBanner);
            assertEquals(View.VISIBLE, banner.getVisibility());
            // Fails with ClassCastException unless the banner holds a bitmap drawable.
            assertNotNull(((BitmapDrawable) banner.getDrawable()).getBitmap());
        }
    }

    @Test
    public void categorySectionsShowOneCategory() {
        MainActivity a = main();
        waitFor(() -> HomeFragment.allDataSet.size() > 2);
        RecyclerView rows = a.findViewById(R.id.recycler_view_main);
        // The title of home row 1 opens that category, which has two sections; the second, Movies,
        // holds eight items.
        row(rows, 1).findViewById(R.id.itemTitle).performClick();
        waitFor(() -> shown(a) instanceof MainCategoryFragment && MainCategoryFragment.allDataSet.size() == 2);
        assertEquals("Movies", MainCategoryFragment.allDataSet.get(1).getHeaderTitle());
        assertEquals(8, MainCategoryFragment.allDataSet.get(1).getSectionData().size());
        // Another category opened after it shows its own sections.
        a.findViewById(R.id.tab_home).performClick();
        waitFor(() -> shown(a) instanceof HomeFragment && shown(a).getView() != null);
        // Uses the rebuilt home view's own list, since the old one went with the fragment swap.
        TextView other = row(shown(a).getView().findViewById(R.id.recycler_view_main), 2).findViewById(R.id.itemTitle);
        other.performClick();
        // The wait passes only when the second section's header matches the title clicked, so the
        // sections of the first category must have been replaced.
        waitFor(() -> shown(a) instanceof MainCategoryFragment && MainCategoryFragment.allDataSet.size() == 2
                && other.getText().toString().equals(MainCategoryFragment.allDataSet.get(1).getHeaderTitle()));

        // CategoryActivity reads the title and category code from the Title and Type extras.
        Intent in = new Intent(RuntimeEnvironment.getApplication(), CategoryActivity.class)
                .putExtra("Title", "Dramas").putExtra("Type", "drm");
        Robolectric.buildActivity(CategoryActivity.class, in).setup();
        waitFor(() -> CategoryActivity.allDataSet.size() == 2);
        assertEquals("Dramas", CategoryActivity.allDataSet.get(1).getHeaderTitle());
        // Every item of every section must belong to the requested code.
        for (SectionDataModel s : CategoryActivity.allDataSet)
            for (java.util.HashMap<String, String> item : s.getSectionData()) assertEquals("drm", item.get("catcode_list"));
    }

    @Test
    public void moviesGridPagesInAsItScrolls() {
        MainActivity a = main();
        a.findViewById(R.id.tab_movies).performClick();
        waitFor(() -> shown(a) instanceof MovieFragment && shown(a).getView() != null);
        // Eight movies in all, paged past one failed request on a rebuilt view.
        pagesInPastAFailure(viewAgain(a), 8);
        // Scrolling past the last page shows this toast.
        AccountTest.toast("No More Item to Load");
    }

    @Test
    public void seeAllPagesACategoryAndBackReturnsHome() {
        Intent in = new Intent(RuntimeEnvironment.getApplication(), ContentSeeAllActivity.class)
                .putExtra("catTitle", "Movies").putExtra("catCode", "mov");
        Activity s = Robolectric.buildActivity(ContentSeeAllActivity.class, in).setup().get();
        // The activity's list is used as it comes, without viewAgain.
        pagesInPastAFailure(s.findViewById(R.id.recycleView), 8);

        MainActivity a = main();
        waitFor(() -> HomeFragment.allDataSet.size() > 2);
        RecyclerView rows = a.findViewById(R.id.recycler_view_main);
        row(rows, 1).findViewById(R.id.btnMore).performClick();
        waitFor(() -> shown(a) instanceof ContentSeeAllFragment && shown(a).getView() != null);
        // The same category through the home row's More button, checked again after the fragment's
        // view is rebuilt.
        pagesInPastAFailure(viewAgain(a), 8);
        // The back key is sent to the fragment's own view, which returns to home.
        shown(a).getView().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        waitFor(() -> shown(a) instanceof HomeFragment);
    }

    @Test
    public void othersListsFiveCategoriesThatOpenCategoryScreen() {
        MainActivity a = main();
        a.findViewById(R.id.tab_others).performClick();
        waitFor(() -> a.findViewById(R.id.list) != null);
        ListView list = a.findViewById(R.id.list);
        // The others tab lists five categories; position 2 opens Dramas with code drm.
        assertEquals(5, list.getAdapter().getCount());
        list.performItemClick(null, 2, 0);
        Intent open = shadowOf(a).getNextStartedActivity();
        assertEquals(CategoryActivity.class.getName(), open.getComponent().getClassName());
        assertEquals("Dramas", open.getStringExtra("Title"));
        assertEquals("drm", open.getStringExtra("Type"));
    }

    /** MainActivity, which opens the search, has set up the user data before. */
    static SearchActivity search(String query) {
        // Sets up the user data that MainActivity would have set up before opening search.
        CheckUserInfo.init(RuntimeEnvironment.getApplication());
        Intent in = new Intent(Intent.ACTION_SEARCH).putExtra(SearchManager.QUERY, query)
                .setClass(RuntimeEnvironment.getApplication(), SearchActivity.class);
        return Robolectric.buildActivity(SearchActivity.class, in).setup().get();
    }

    @Test
    public void searchShowsMatchesPagesMoreAndSaysWhenNothingMatches() {
        SearchActivity a = search("a");
        RecyclerView list = a.findViewById(R.id.recycleView);
        // The query a has 17 matches; reaching the end shows one toast.
        pagesInPastAFailure(list, 17);
        // shownToastCount counts every toast of the test, so it is 2 only after ghor has reached
        // its own end too.
        waitFor(() -> ShadowToast.shownToastCount() == 1);
        // A query typed after one that reached its end still pages in all its items.
        a.onQueryTextChange("ghor");
        pagesIn(list, 4);
        waitFor(() -> ShadowToast.shownToastCount() == 2);
        a.onQueryTextChange("a");
        pagesIn(list, 17);
        // zzz matches nothing, so the screen shows a visible no-result text naming the query.
        Activity none = search("zzz");
        TextView noResult = none.findViewById(R.id.no_result);
        waitFor(() -> noResult.getText().length() > 0);
        assertEquals("No result found for zzz", noResult.getText().toString());
        assertEquals(View.VISIBLE, noResult.getVisibility());
    }

    @Test
    public void myListShowsSavedItemsPagedOrSaysItIsEmpty() throws Exception {
        String msisdn = loggedIn(null);
        // The new account's list starts empty and shows the no-result text.
        Activity empty = Robolectric.buildActivity(MyListActivity.class).setup().get();
        TextView noResult = empty.findViewById(R.id.no_result);
        waitFor(() -> noResult.getText().length() > 0);
        assertEquals(View.VISIBLE, noResult.getVisibility());

        // Saves items 101 to 108 directly on the server, so the list pages in eight items.
        for (int id = 101; id <= 108; id++) ServerUtilities.post("mylist_add.php", "msisdn", msisdn, "contentid", "" + id);
        Activity a = Robolectric.buildActivity(MyListActivity.class).setup().get();
        pagesInPastAFailure(a.findViewById(R.id.recycleView), 8);
    }

    @Test
    public void continueWatchingShowsPartWatchedItemsPaged() throws Exception {
        String msisdn = loggedIn(null);
        // Records 30 s of play on items 110 to 117, giving eight part-watched items to page
        // through.
        for (int id = 110; id <= 117; id++)
            ServerUtilities.registerPostPlayTime(RuntimeEnvironment.getApplication(), 30000, "" + id, msisdn, 30, "play");
        Activity a = Robolectric.buildActivity(SeeRecentActivity.class).setup().get();
        pagesInPastAFailure(a.findViewById(R.id.recycleView), 8);
    }
}
