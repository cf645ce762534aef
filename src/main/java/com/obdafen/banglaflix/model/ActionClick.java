package com.obdafen.banglaflix.model;

import android.app.Activity;
import android.content.Intent;

import com.obdafen.banglaflix.activity.ContentOverviewActivity;
import com.obdafen.banglaflix.others.CheckUserInfo;
import com.obdafen.banglaflix.others.ServerUtilities;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Actions shared by the lists and the content page: open an item, rate it, add it to or remove it
 * from the user's list, and move it to the front of continue watching.
 */
public class ActionClick {

    public static void goToContentOverViewActivity(Activity activity, String contentId, String catCode, String image, String hd) {
        Intent intent = new Intent(activity, ContentOverviewActivity.class);
        intent.putExtra("contentId", contentId);
        intent.putExtra("ct", catCode);
        intent.putExtra("img_src", image);
        intent.putExtra("resolution", hd);
        activity.startActivity(intent);
    }

    public static void PostRating(Activity activity, String rating, String contentId, String genre) {
        send(activity, "rating.php", "contentid", contentId, "rating", rating, "genre", genre);
    }

    public static void AddToMyList(Activity activity, String contentId, String genre) {
        send(activity, "mylist_add.php", "contentid", contentId, "genre", genre);
    }

    public static void RemoveFromMyList(Activity activity, String contentId) {
        send(activity, "mylist_remove.php", "contentid", contentId);
    }

    private static void send(final Activity activity, final String file, final String... params) {
        final String msisdn = CheckUserInfo.getUserMsisdn();
        new Thread(() -> {
            String[] all = new String[params.length + 2];
            all[0] = "msisdn";
            all[1] = msisdn;
            System.arraycopy(params, 0, all, 2, params.length);
            ServerUtilities.post(file, all);
        }).start();
    }

    /**
     * Puts the played item first in the home screen's continue-watching row, replacing its old
     * entry.
     */
    public static void requestForUpdateCw(HashMap<String, String> map) {
        ArrayList<HashMap<String, String>> list = CWListOffline.getCwListOffLine();
        if (list == null) {
            return;
        }
        for (int i = list.size() - 1; i >= 0; i--) {
            if (map.get("contentid_list").equals(list.get(i).get("contentid_list"))) {
                list.remove(i);
            }
        }
        list.add(0, map);
    }
}
