/*
 * Checks, without opening any screen, the rules the screens rely on. These are the per-country
 * phone number check, what a failed login leaves stored, and that failed or empty server answers
 * come back as null. They also cover a detail answer that is not JSON being refused, lengths
 * turning into seconds, and how replaying an item reorders the offline continue-watching list.
 */
package com.obdafen.banglaflix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.obdafen.banglaflix.model.ActionClick;
import com.obdafen.banglaflix.model.CWListOffline;
import com.obdafen.banglaflix.others.CheckUserInfo;
import com.obdafen.banglaflix.others.HTTPGateway;
import com.obdafen.banglaflix.others.ServerUtilities;

import org.json.JSONException;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.HashMap;

/** The rules and error paths the jobs rest on. */
public class RulesTest extends AppTest {

    @Test
    public void phoneNumbersFollowTheCountryRule() {
        // An SG number passes with 65, then 8 or 9, then seven more digits, ten in all. A 7 after
        // 65, nine or eleven digits, null and the unknown country XX all fail, while a 13-digit BD
        // number starting 880 passes.
        assertTrue(CheckUserInfo.isValidPhoneNumber("6581234567", "SG"));
        assertTrue(CheckUserInfo.isValidPhoneNumber("6591234567", "SG"));
        assertFalse(CheckUserInfo.isValidPhoneNumber("6571234567", "SG"));
        assertFalse(CheckUserInfo.isValidPhoneNumber("658123456", "SG"));
        assertFalse(CheckUserInfo.isValidPhoneNumber("65812345678", "SG"));
        assertFalse(CheckUserInfo.isValidPhoneNumber(null, "SG"));
        assertFalse(CheckUserInfo.isValidPhoneNumber("6581234567", "XX"));
        assertTrue(CheckUserInfo.isValidPhoneNumber("8801712345678", "BD"));
    }

    @Test
    public void failedLoginStoresTheResultButNoUser() throws Exception {
        Context c = RuntimeEnvironment.getApplication();
        String msisdn = loggedIn(null);
        // The stored user is cleared first so a leftover earlier login cannot mask what the failed
        // login stores. After it, the result reads failed while the msisdn stays empty and the
        // play status 0.
        CheckUserInfo.removeUserInfo(c);
        CheckUserInfo.getUserLoginInfo(c, msisdn, "wrong");
        assertEquals("failed", CheckUserInfo.getUserLoginResult());
        assertEquals("", CheckUserInfo.getUserMsisdn());
        assertEquals(0, CheckUserInfo.getUserPlayStatus());
    }

    @Test
    public void failedAndEmptyAnswersComeBackAsNull() throws Exception {
        // Three answers the callers treat as missing: a file the server does not know, the my list
        // of a number from newMsisdn, and a search that matches no title.
        assertNull(ServerUtilities.post("no_such_file.php"));
        assertNull(ServerUtilities.requestForMyList(RuntimeEnvironment.getApplication(), newMsisdn(), 1));
        assertNull(ServerUtilities.checkAppSearch(RuntimeEnvironment.getApplication(), "no such title", "", 1));
    }

    @Test(expected = JSONException.class)
    public void malformedDetailIsRefused() throws Exception {
        // An HTML error page in place of JSON must throw JSONException rather than give an empty
        // detail.
        HTTPGateway.getDynamicVideoDeatail("<html>error</html>");
    }

    @Test
    public void lengthsTurnIntoSeconds() {
        // 01:02:03 is 1*3600 + 2*60 + 3 = 3723 seconds, 02:05 is 2*60 + 5 = 125, and a bare 45
        // stays 45.
        assertEquals(3723, HTTPGateway.getDuration("01:02:03"));
        assertEquals(125, HTTPGateway.getDuration("02:05"));
        assertEquals(45, HTTPGateway.getDuration("45"));
    }

    @Test
    public void replayedItemMovesToTheFrontOfContinueWatchingOnce() {
        ArrayList<HashMap<String, String>> row = new ArrayList<>();
        for (String id : new String[]{"101", "102", "103"}) {
            HashMap<String, String> m = new HashMap<>();
            m.put("contentid_list", id);
            row.add(m);
        }
        // The assertions below read row itself, so they rely on CWListOffline keeping and changing
        // this very list.
        new CWListOffline().setCwListOffLine(row);
        HashMap<String, String> played = new HashMap<>();
        played.put("contentid_list", "103");
        played.put("percent_list", "40");
        // Replaying 103 at 40 percent must move its entry to the front with the new percent and
        // leave no duplicate. The list stays three long, with 101 second.
        ActionClick.requestForUpdateCw(played);
        assertEquals(3, row.size());
        assertEquals("40", row.get(0).get("percent_list"));
        assertEquals("101", row.get(1).get("contentid_list"));
    }
}
