package com.obdafen.banglaflix;

import static com.obdafen.banglaflix.AccountTest.nextStarted;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Looper;
import android.view.View;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.media3.common.Player;
import androidx.media3.ui.PlayerView;
import androidx.recyclerview.widget.RecyclerView;

import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.widget.ShareButton;
import com.obdafen.banglaflix.activity.BanglaFlixSignUpLogInActivity;
import com.obdafen.banglaflix.activity.ContentOverviewActivity;
import com.obdafen.banglaflix.model.CWListOffline;
import com.obdafen.banglaflix.others.CheckUserInfo;
import com.obdafen.banglaflix.others.ServerUtilities;

import org.json.JSONArray;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.ArrayList;

/** Jobs 11 and 12: the content page and play; rate, my list and share. */
public class ContentTest extends AppTest {

    /**
     * Controller of the page most recently built by open. Being static, each call overwrites it;
     * the first test uses it to pause, stop and destroy the page.
     */
    static ActivityController<ContentOverviewActivity> opened;

    /**
     * Builds an intent carrying the content id plus fixed ct, img_src and resolution extras and
     * runs the activity through setup (create, start, resume). It then blocks until allDataSet has
     * size 2, so a caller may read both entries once this returns.
     */
    static ContentOverviewActivity open(String id) {
        Intent in = new Intent(RuntimeEnvironment.getApplication(), ContentOverviewActivity.class)
                .putExtra("contentId", id).putExtra("ct", "mov").putExtra("img_src", "").putExtra("resolution", "0");
        opened = Robolectric.buildActivity(ContentOverviewActivity.class, in).setup();
        ContentOverviewActivity a = opened.get();
        waitFor(() -> ContentOverviewActivity.allDataSet.size() == 2);
        return a;
    }

    /**
     * Binding can lag behind the data, so this polls until a view holder exists for position 0.
     * Title, play, my-list, rating and share views are all found inside that row.
     */
    static View infoRow(ContentOverviewActivity a) {
        RecyclerView rows = a.findViewById(R.id.cdRecycleView);
        waitFor(() -> rows.findViewHolderForAdapterPosition(0) != null);
        return rows.findViewHolderForAdapterPosition(0).itemView;
    }

    /**
     * The media3 Player set on the page's PlayerView; it would be null if none had been set, so it
     * is only asked for after open.
     */
    static Player player(ContentOverviewActivity a) {
        return ((PlayerView) a.findViewById(R.id.andExoPlayerView)).getPlayer();
    }

    /**
     * Parses the server's answer as a JSON array and returns its first object as text, so callers
     * can search it for a field. An empty array makes getJSONObject(0) throw, which holds turns
     * into false.
     */
    static String detail(String id, String msisdn) throws Exception {
        return new JSONArray(ServerUtilities.checkDetailInfo(RuntimeEnvironment.getApplication(), id, msisdn, "", "0")).getJSONObject(0).toString();
    }

    /** A server check that is not met yet while its answer is missing or cannot be read. */
    static boolean holds(java.util.concurrent.Callable<Boolean> check) {
        // call() may throw any checked exception, so catching Exception covers a JSONException
        // from malformed text as well as a NullPointerException on a null answer.
        try {
            return check.call();
        } catch (Exception e) {
            return false;
        }
    }

    @Test
    public void contentPagePlaysSavesPlayTimeAndItsControlsAct() throws Exception {
        // Logs in with a new coupon, where the preview test passes null; the full video URL
        // asserted below depends on this. The offline continue-watching list is emptied so the
        // entry checked later can only come from this play.
        String msisdn = loggedIn(newCoupon());
        new CWListOffline().setCwListOffLine(new ArrayList<>());
        ContentOverviewActivity a = open("103");
        assertEquals("Megher Kole", ((TextView) infoRow(a).findViewById(R.id.video_title)).getText().toString());
        // Index 1 of allDataSet is the section list shown under the detail, which has seven
        // entries for item 103.
        assertEquals(7, ContentOverviewActivity.allDataSet.get(1).getSectionData().size());
        Player p = player(a);
        // The full clip is expected here, not the _preview one that the user without a pack gets.
        assertEquals("https://127.0.0.1:8443/video/103.mp4", p.getCurrentMediaItem().localConfiguration.uri.toString());
        // Playback starts by itself after open, with no press on play.
        waitFor(p::isPlaying);
        // Six steps, each advancing the paused main looper's clock by one second so the page's
        // per-second work runs once per step.
        for (int s = 0; s < 6; s++) {
            // A tick that finds the player buffering ends the count, so each second starts while it plays.
            waitFor(p::isPlaying);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            // A short real sleep gives work running off the main thread time to catch up between
            // clock steps.
            Thread.sleep(50);
        }

        // Fast-forward must move about 15 s, for example from at = 12000 to 27300 gives |27300 -
        // 12000 - 15000| = 300. That is under the 1000 ms slack allowed for playback continuing
        // between reads.
        long at = p.getCurrentPosition();
        a.findViewById(R.id.xo_ffwd).performClick();
        assertTrue(Math.abs(p.getCurrentPosition() - at - 15000) < 1000);
        at = p.getCurrentPosition();
        // Rewind must move back about 5 s, checked the same way with the difference reversed.
        a.findViewById(R.id.xo_rew).performClick();
        assertTrue(Math.abs(at - p.getCurrentPosition() - 5000) < 1000);
        // The fullscreen button toggles the requested orientation: the first click asks for
        // landscape and the second for portrait.
        a.findViewById(R.id.fullscreen).performClick();
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, a.getRequestedOrientation());
        a.findViewById(R.id.fullscreen).performClick();
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, a.getRequestedOrientation());

        // Back in fullscreen returns to portrait on the page; the saved play time starts counting again.
        a.findViewById(R.id.fullscreen).performClick();
        a.onBackPressed();
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, a.getRequestedOrientation());
        // This back press must leave fullscreen only; the page itself stays open.
        assertFalse(a.isFinishing());
        // Polls the first continue-watching page for this msisdn until it names item 103.
        // String.valueOf turns a null answer into the text "null", so the poll does not throw.
        waitFor(() -> String.valueOf(ServerUtilities.checkContinueWatch(a, msisdn, 1)).contains("\"contentid\":\"103\""));
        assertEquals("103", CWListOffline.getCwListOffLine().get(0).get("contentid_list"));
        // The percent is parsed from text, so a missing value would throw NumberFormatException;
        // it must lie in 1..100.
        int percent = Integer.parseInt(CWListOffline.getCwListOffLine().get(0).get("percent_list"));
        assertTrue(percent > 0 && percent <= 100);
        // Reads the static playTime field by reflection and waits until it is back to 0.
        waitFor(() -> (int) ReflectionHelpers.getStaticField(ContentOverviewActivity.class, "playTime") == 0);

        // Tearing the page down through pause, stop and destroy must leave the player in
        // STATE_IDLE.
        opened.pause().stop().destroy();
        assertEquals(Player.STATE_IDLE, p.getPlaybackState());
    }

    @Test
    public void userWithoutPackGetsPreviewAndSubscribePrompt() throws Exception {
        // Logs in with no coupon, so this user has no pack.
        loggedIn(null);
        ContentOverviewActivity a = open("102");
        // For this user the page loads the item's _preview clip instead of the full one.
        assertEquals("https://127.0.0.1:8443/video/102_preview.mp4", player(a).getCurrentMediaItem().localConfiguration.uri.toString());
        infoRow(a).findViewById(R.id.play_btn).performClick();
        // Pressing play opens a dialog asking the user to subscribe; getLatestDialog returns the
        // most recently shown dialog.
        assertEquals("Subscribe Now !", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tv_ni_text)).getText().toString());
    }

    @Test
    public void ratingMyListAndShareReachTheServer() throws Exception {
        String msisdn = loggedIn(null);
        ContentOverviewActivity a = open("104");
        View info = infoRow(a);
        ((RatingBar) info.findViewById(R.id.rs_ratingBar)).setRating(4f);
        // Setting the bar's value alone must send the rating. The detail reports it back as the
        // text 4.0, and holds keeps the poll going while the detail fails or still lacks it.
        waitFor(() -> holds(() -> detail("104", msisdn).contains("\"rating\":\"4.0\"")));

        info.findViewById(R.id.mylist_btn).performClick();
        // The first click adds 104; the poll reads page 1 of this user's list until its first
        // entry is 104.
        waitFor(() -> holds(() -> ServerUtilities.requestForMyList(a, msisdn, 1).getJSONArray("contents")
                .getJSONObject(0).getString("contentid").equals("104")));
        // Once added, the button label switches to the remove-from-list string.
        assertEquals(a.getString(R.string.remove_from_list), ((TextView) info.findViewById(R.id.btn_add_to_mylist)).getText().toString());
        info.findViewById(R.id.mylist_btn).performClick();
        // A second click removes 104, and the poll waits for requestForMyList to give null for the
        // now empty list, the same empty answer RulesTest expects.
        waitFor(() -> holds(() -> ServerUtilities.requestForMyList(a, msisdn, 1) == null));

        // The share button's content must be a link whose URL is the server's share address for
        // 104.
        ShareLinkContent share = (ShareLinkContent) ((ShareButton) info.findViewById(R.id.fb_share_button)).getShareContent();
        assertEquals("https://127.0.0.1:8443/share/104", share.getContentUrl().toString());
    }

    @Test
    public void loggedOutUserIsAskedToLogInBeforeSavingToMyList() {
        // CheckUserInfo is initialised and any stored user cleared, so the page opens for nobody
        // logged in.
        CheckUserInfo.init(RuntimeEnvironment.getApplication());
        CheckUserInfo.removeUserInfo(RuntimeEnvironment.getApplication());
        ContentOverviewActivity a = open("105");
        // Without a user, the my-list button opens a login dialog instead of saving.
        infoRow(a).findViewById(R.id.mylist_btn).performClick();
        android.app.Dialog d = ShadowDialog.getLatestDialog();
        assertEquals("Please Login !", ((TextView) d.findViewById(R.id.tv_ni_text)).getText().toString());
        // The dialog's login button must start BanglaFlixSignUpLogInActivity, checked against the
        // class name nextStarted gives for the page.
        d.findViewById(R.id.btn_dialog_login).performClick();
        assertEquals(BanglaFlixSignUpLogInActivity.class.getName(), nextStarted(a));
    }
}
