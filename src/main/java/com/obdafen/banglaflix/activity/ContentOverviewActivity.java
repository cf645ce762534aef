/*
 * Shows the detail screen for one content: it fetches that content's detail on a background
 * thread, turns the reply into sections for a RecyclerView, and plays the full or preview stream
 * in an ExoPlayer. Invoke starts each load, first saving progress when at least five seconds were
 * counted; RequestThread stores the reply in detailDataString, and detail_handler parses it, fills
 * the static video fields and allDataSet, then calls playContent. countPlayTime counts playing
 * seconds into playTime, which a back press or the end-of-playback broadcast reports through
 * SetPostPlayTime and RequestThreadPost, after which ppt_handler resets it. Views, player and
 * content state live in static fields, so initViews and initializePlayer must run before Invoke.
 */
package com.obdafen.banglaflix.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.view.WindowInsetsCompat;
import androidx.core.view.WindowInsetsControllerCompat;
import androidx.media3.common.AudioAttributes;
import androidx.media3.common.MediaItem;
import androidx.media3.common.Player;
import androidx.media3.exoplayer.ExoPlayer;
import androidx.media3.ui.PlayerView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.obdafen.banglaflix.R;
import com.obdafen.banglaflix.adapter.CDRecyclerViewDataAdapter;
import com.obdafen.banglaflix.bean.SingleVideoDetail;
import com.obdafen.banglaflix.bean.SingleVideoJson;
import com.obdafen.banglaflix.model.ActionClick;
import com.obdafen.banglaflix.model.SectionDataModel;
import com.obdafen.banglaflix.model.VolleyCallback;
import com.obdafen.banglaflix.others.CheckUserInfo;
import com.obdafen.banglaflix.others.HTTPGateway;
import com.obdafen.banglaflix.others.ServerUtilities;
import com.facebook.appevents.AppEventsConstants;
import com.facebook.appevents.AppEventsLogger;
import com.github.ybq.android.spinkit.style.ThreeBounce;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Static fields hold the current content, the views, the dialog and the player so the static
 * methods and handlers can reach them without an instance; each onCreate overwrites them with its
 * own screen's objects.
 */
public class ContentOverviewActivity extends AppCompatActivity {

    private static String TAG = ContentOverviewActivity.class.getCanonicalName();
    /**
     * Raw detail reply written by RequestThread, or null when the request threw; detail_handler
     * treats null or ten characters or fewer as a failed load.
     */
    public static String detailDataString = "";
    private static List<SingleVideoDetail> videoData;
    private static List<SingleVideoJson> jsonSimilarContent;

    /**
     * Either "play" or "preview", chosen in detail_handler; it is sent with every play-time
     * report, decides in playContent whether to resume, and makes UpdateCWData skip previews.
     */
    private static String playType = "";

    public static String videoId, videoTempId;
    public static String videoName, videoInfo, videoLength, videoLength2, videoCatCode, videoGenre, videoUrl, videoCover,
            videoSerialName, videoEpisodeList, videoRating, videoUrlPreview, videoShareUrl, videoUrlHd, videoCp, videoCast, videoYear, videoCastOthers;

    /**
     * videoPlayPosition starts as the position from the detail reply, in milliseconds, and is
     * overwritten with the player's current position just before each report.
     */
    public static int videoPlayPosition, videoMyList, videoEpisode;

    static Activity activity;
    private static Handler mHandler;
    private static Runnable mRunnable;

    private static int freecontent, showad, hd;
    private static ProgressBar splashbar;
    private static Dialog dialog;
    public static String resolution = "";
    private static RecyclerView recycler_view;
    private static CDRecyclerViewDataAdapter adapter;
    /**
     * First entry is the detail section (content type 2), followed by one section per similar
     * category (content type 1); it is cleared before every load and in onDestroy.
     */
    public static ArrayList<SectionDataModel> allDataSet = new ArrayList<SectionDataModel>();
    static ArrayList<HashMap<String, String>> menuItems;

    public static String imageForHome;

    PlayerView andExoPlayerView;
    private static ExoPlayer player;

    private static FirebaseAnalytics mFirebaseAnalytics;
    static AppEventsLogger logger;
    private static String similar_data;
    public static int pp;

    /**
     * finish is set by the end-of-playback receiver and cleared by Invoke and onBackPressed; while
     * it is true RequestThreadPost reports position 0.
     */
    private static boolean finish = false;
    private static boolean error = false;
    private static int error_playtime = 0;
    private static long seekto;
    /**
     * Seconds counted by countPlayTime while the player is playing; reports are only sent once it
     * reaches 5, and it returns to 0 after a post or a successful save.
     */
    private static int playTime = 0;

    /**
     * Action sent by the player listener at STATE_ENDED, limited to this package by setPackage,
     * and handled by mReceiver while it is registered.
     */
    public static final String mBroadcastPlaybackComplete = "com.obdafen.banglaflix.complete";
    public static boolean cdback = false;


    /**
     * Runs after each RequestThread finishes and turns detailDataString into the screen's sections
     * and playback.
     */
    static Handler detail_handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            try {

                SectionDataModel dm;

                // The spinner is hidden first so it also goes away when the reply is empty or
                // parsing throws.
                splashbar.setVisibility(View.GONE);

                if (detailDataString != null && detailDataString.length() > 10) {
                    videoData = HTTPGateway.getDynamicVideoDeatail(detailDataString);

                    menuItems = new ArrayList<HashMap<String, String>>();
                    // Each parsed entry overwrites the same static fields, so with several entries
                    // the last one wins and with none the fields keep the previous content's
                    // values.
                    for (int i = 0; i < videoData.size(); i++) {
                        SingleVideoDetail tempClass = videoData.get(i);

                        videoName = tempClass.getName();
                        videoInfo = tempClass.getInfo();
                        videoLength = tempClass.getLength();
                        videoGenre = tempClass.getGenre();
                        videoCatCode = tempClass.getCatCode();
                        videoUrl = tempClass.getUrl();
                        videoCover = tempClass.getImage();
                        videoPlayPosition = tempClass.getPlayPosition();
                        videoMyList = tempClass.getMyList();
                        videoEpisode = tempClass.getEpisode();
                        videoSerialName = tempClass.getSerialName();
                        videoEpisodeList = tempClass.getEpisodeList();
                        videoRating = tempClass.getRating();
                        freecontent = tempClass.getFreeContent();
                        videoUrlPreview = tempClass.getUrlPreview();
                        showad = tempClass.getShowAd();
                        videoShareUrl = tempClass.getShareUrl();
                        hd = tempClass.getHd();
                        videoUrlHd = tempClass.getUrlHd();
                        videoCp = tempClass.getCp();
                        videoLength2 = tempClass.getLength2();
                        videoCast = tempClass.getCast();
                        videoYear = tempClass.getReleased();
                        videoCastOthers = tempClass.getOthers();
                        similar_data = tempClass.getSimilar();

                    }

                    // The detail section has an empty category and title and a single row built
                    // from the fields just read.
                    dm = new SectionDataModel();
                    dm.setCatCode("");
                    dm.setHeaderTitle("");
                    dm.setContentType(2);
                    dm.setContentViewType(2);

                    menuItems = new ArrayList<HashMap<String, String>>();
                    HashMap<String, String> map = new HashMap<String, String>();

                    // videoId comes from the intent or from Invoke, not from the reply.
                    map.put("video_id", videoId);
                    map.put("video_title", videoName);
                    map.put("video_info", videoInfo);
                    map.put("video_genre", videoGenre);
                    map.put("video_catcode", videoCatCode);
                    map.put("video_url", videoUrl);
                    map.put("video_mylist", String.valueOf(videoMyList));
                    map.put("video_rating", videoRating);
                    map.put("free_type", String.valueOf(freecontent));
                    map.put("video_preview", videoUrlPreview);
                    map.put("video_share", videoShareUrl);
                    map.put("video_cp", videoCp);
                    map.put("video_length", videoLength2);
                    map.put("video_cast", videoCast);
                    map.put("video_year", videoYear);
                    map.put("video_cast_others", videoCastOthers);

                    menuItems.add(map);
                    dm.setSectionData(menuItems);
                    allDataSet.add(dm);

                    // similar_data is a JSON array whose elements each carry a "similarcatname"
                    // title and a "similarcontents" array.
                    if (similar_data != null && similar_data.length() > 10) {
                        JSONArray jObj = new JSONArray(similar_data);

                        if (jObj.length() > 0) {
                            for (int i = 0; i < jObj.length(); i++) {
                                JSONObject tempClass = jObj.getJSONObject(i);

                                // One section per similar category, with one row map per item in
                                // that category.
                                dm = new SectionDataModel();
                                dm.setCatCode(videoCatCode);
                                dm.setHeaderTitle(tempClass.getString("similarcatname"));
                                dm.setContentType(1);
                                dm.setContentViewType(1);
                                jsonSimilarContent = HTTPGateway.getDynamicSingleVideoJSONArray(tempClass.getJSONArray("similarcontents"));

                                menuItems = new ArrayList<HashMap<String, String>>();

                                for (int j = 0; j < jsonSimilarContent.size(); j++) {
                                    map = new HashMap<String, String>();

                                    SingleVideoJson videoClass = jsonSimilarContent.get(j);

                                    map.put("contentid_list", videoClass.getId());
                                    map.put("name_list", videoClass.getName());
                                    map.put("image_list", videoClass.getImage());
                                    map.put("catcode_list", videoClass.getCategory());
                                    map.put("cp_list", videoClass.getCP());
                                    map.put("hd_list", videoClass.getHD());
                                    map.put("isfree_list", videoClass.getIsfree());

                                    menuItems.add(map);
                                }

                                dm.setSectionData(menuItems);
                                if (menuItems != null) {
                                    allDataSet.add(dm);
                                }
                            }
                        }
                    }

                    // A new adapter is built over the shared allDataSet after every load.
                    adapter = new CDRecyclerViewDataAdapter(activity, allDataSet);
                    recycler_view.setAdapter(adapter);

                    // Free content (freecontent 1) plays the full URL; otherwise a user play
                    // status of 1 plays the full URL and any other value plays the preview URL.
                    if (freecontent == 1) {
                        playType = "play";
                        playContent(videoUrl);
                    } else { // IF CONTENT IS PREMIUM
                        int playStatus = CheckUserInfo.getUserPlayStatus();
                        if (playStatus == 1) {
                            playType = "play";
                            playContent(videoUrl);
                        } else {
                            playType = "preview";
                            playContent(videoUrlPreview);
                        }
                    }

                    // Facebook viewed-content event with the genre as content type and a price of
                    // 0.
                    logViewedContentEvent(videoGenre, "", videoId, "BDT", 0.0, videoName);

                    Bundle params = new Bundle();
                    params.putString(FirebaseAnalytics.Param.ITEM_ID, videoId);
                    params.putString(FirebaseAnalytics.Param.ITEM_NAME, videoName);
                    params.putString(FirebaseAnalytics.Param.ITEM_CATEGORY, videoGenre);
                    params.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "video");

                    // Firebase VIEW_ITEM event for the same content.
                    mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.VIEW_ITEM, params);

                } else {
                    Toast.makeText(activity, "Couldn't connect to server", Toast.LENGTH_SHORT).show();
                }

            } catch (Exception e) {
                // Any exception here is only logged; sections added before it stay in allDataSet
                // and playContent is not reached.
                Log.d("TAG", "Crashed While parsing video data");
            }

        }
    };

    /**
     * Fetches the detail off the main thread using the static videoId, resolution and user
     * credentials; on an exception it stores null so detail_handler shows the connection toast,
     * and it posts message 0 in both cases.
     */
    static class RequestThread extends Thread {
        @Override
        public void run() {
            Looper.prepare();
            synchronized (this) {
                try {
                    detailDataString = ServerUtilities.checkDetailInfo(activity, videoId, CheckUserInfo.getUserMsisdn(), CheckUserInfo.getUserToken(), resolution);
                } catch (Exception e) {
                    detailDataString = null;
                    Log.d("TAG", "Error Occured while checkDetailInfo or requestForCatJsonPost");
                }
            }
            detail_handler.sendEmptyMessage(0);
        }
    }

    private IntentFilter mIntentFilter;

    /**
     * Order matters: initViews sets activity, the views, the dialog and the user info that Invoke
     * uses; initializePlayer needs andExoPlayerView from initViews; the extras must be read before
     * Invoke.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fullscreen);

        mIntentFilter = new IntentFilter();
        mIntentFilter.addAction(mBroadcastPlaybackComplete);
        initViews();
        initializePlayer();
        try {
            Intent intent = getIntent();
            // Missing extras come back as null, which then reaches Invoke and the detail request
            // as is.
            videoId = intent.getStringExtra("contentId");
            videoCatCode = intent.getStringExtra("ct");
            imageForHome = intent.getStringExtra("img_src");
            resolution = intent.getStringExtra("resolution");

        } catch (NullPointerException e) {
            Log.d("Tag", "Empty field");
        }

        // Reset so a new screen never starts by saving the count of an earlier one; with 0, Invoke
        // goes straight to the load.
        playTime = 0;
        Invoke(videoId, videoCatCode,resolution);

        handleFullScreen();
    }

    /**
     * Wires the fullscreen toggle and the seek buttons; rewind moves 5000 ms back and forward
     * 15000 ms ahead of the current position.
     */
    private void handleFullScreen() {
        ImageView fullscreenButton = findViewById(R.id.fullscreen);

        ImageView backward = findViewById(R.id.xo_rew);
        ImageView forward = findViewById(R.id.xo_ffwd);

        fullscreenButton.setOnClickListener(view -> setFullscreen(!isFullscreen()));

        backward.setOnClickListener(view -> {
            if (player != null) {
                long position = player.getCurrentPosition();
                player.seekTo(position - 5000);
            }
        });
        forward.setOnClickListener(view -> {
            if (player != null) {
                long position = player.getCurrentPosition();
                player.seekTo(position + 15000);
            }
        });
    }

    /**
     * The true flag lets the player handle audio focus, and it pauses when audio becomes noisy,
     * for example when headphones are unplugged.
     */
    private void initializePlayer() {

        player = new ExoPlayer.Builder(this)
                .setAudioAttributes(AudioAttributes.DEFAULT, true)
                .setHandleAudioBecomingNoisy(true)
                .build();

        andExoPlayerView.setPlayer(player);
        player.addListener(new Player.Listener() {
            @Override
            public void onPlaybackStateChanged(int state) {
                if (state == Player.STATE_ENDED) {
                    // Reaching STATE_ENDED is turned into a broadcast so mReceiver does the
                    // end-of-playback reporting; it is missed while the receiver is unregistered.
                    sendBroadcast(new Intent(mBroadcastPlaybackComplete).setPackage(getPackageName()));
                }
            }
        });

    }

    /**
     * Loads a content by id. With at least 5 counted seconds it first saves the current position
     * and count, and loads only when the reply is exactly "ok"; any other reply leaves the current
     * content in place. Otherwise it clears the lists, stores the arguments, shows the spinner and
     * starts RequestThread at once.
     */
    public static void Invoke(final String v_id, final String v_catcode, final String v_resolution) {
        try {
            finish = false;
            if (playTime >= 5) {
                // Read before videoId changes, so the save refers to the content that was playing.
                videoPlayPosition = (int) player.getCurrentPosition();
                ServerUtilities.saveVideoPlayTime(activity, videoPlayPosition, videoId, CheckUserInfo.getUserMsisdn(), playTime, playType, new VolleyCallback() {
                    @Override
                    public void onSuccess(Object response) {
                        if (response.toString().equals("ok")) {
                            playTime = 0;


                            if (menuItems != null) {
                                menuItems.clear();
                            }
                            if (allDataSet != null) {
                                allDataSet.clear();
                            }
                            // The new id is stored only after the save succeeds, because
                            // saveVideoPlayTime was given the old videoId.
                            videoId = v_id;
                            videoCatCode = v_catcode;
                            resolution = v_resolution;
                            splashbar.setVisibility(View.VISIBLE);
                            RequestThread requestThread = new RequestThread();
                            requestThread.start();
                        }
                    }
                });
            } else {

                if (menuItems != null) {
                    menuItems.clear();
                }
                if (allDataSet != null) {
                    allDataSet.clear();
                }
                videoId = v_id;
                videoCatCode = v_catcode;
                resolution = v_resolution;
                splashbar.setVisibility(View.VISIBLE);
                RequestThread requestThread = new RequestThread();
                requestThread.start();
            }

        } catch (Exception e) {
            Log.d("TAG", "Error Occured while called RequestThread");
        }
    }

    /**
     * Replaces the media item, prepares it, starts from 0 and plays, then starts a new play-time
     * counter.
     */
    public static void playContent(String url) {

        MediaItem mediaItem = MediaItem.fromUri(url);
        player.setMediaItem(mediaItem);
        player.prepare();
        player.seekTo(0);
        player.play();

        // Previews always start from 0; full playback jumps to the saved videoPlayPosition when it
        // is non-zero.
        if (videoPlayPosition != 0 && playType == "play") {
            player.seekTo(videoPlayPosition);
        }
        countPlayTime();
    }

    /**
     * Each tick runs one second after it is scheduled; while the player is playing it adds one to
     * playTime and schedules the next tick. A tick that finds the player not playing ends the
     * chain, and only the next playContent starts a new one.
     */
    private static void countPlayTime() {
        final int delay = 1000; // 1000 milliseconds = 1 second.

        mRunnable = new Runnable() {
            @Override
            public void run() {
                if (player != null) {
                    if (player.isPlaying()) {
                        playTime++;
                        countPlayTime();

                        Log.d("PlayTime-----", playTime + " sec");
                    }
                }
            }
        };
        // Each call makes a new Handler and replaces mHandler and mRunnable, so a tick still
        // pending from an earlier content is removed first, and onDestroy removes the last one.
        if (mHandler != null) {
            mHandler.removeCallbacks(mRunnable);
        }
        mHandler = new Handler();
        mHandler.postDelayed(mRunnable, delay);
    }

    /**
     * Captures the current position, updates the continue-watching entry, then sends the play-time
     * report on a background thread.
     */
    public void SetPostPlayTime() {
        try {
            videoPlayPosition = (int) player.getCurrentPosition();
            UpdateCWData();
            RequestThreadPost requestThreadPlayPost = new RequestThreadPost();
            requestThreadPlayPost.start();
        } catch (Exception e) {
            Log.d("TAG", "Error Occured");
        }
    }

    /**
     * Chooses the position to report: 0 after playback finished, error_playtime when error is set,
     * otherwise videoPlayPosition; then it posts to ppt_handler.
     */
    public static class RequestThreadPost extends Thread {
        @Override
        public void run() {
            Looper.prepare();
            synchronized (this) {
                try {

                    if (!finish) {
                        if (error) {
                            ServerUtilities.registerPostPlayTime(activity, error_playtime, videoId, CheckUserInfo.getUserMsisdn(), playTime, playType);
                        } else {
                            ServerUtilities.registerPostPlayTime(activity, videoPlayPosition, videoId, CheckUserInfo.getUserMsisdn(), playTime, playType);
                        }
                    } else {
                        ServerUtilities.registerPostPlayTime(activity, 0, videoId, CheckUserInfo.getUserMsisdn(), playTime, playType);
                    }

                } catch (Exception e) {
                    Log.d("TAG", "Error Occured registerPostPlayTime");
                }

            }
            // Sent whether or not the report threw, so playTime is reset in both cases.
            ppt_handler.sendEmptyMessage(0);
        }
    }

    /**
     * Resets the counter after a report attempt so the next report only carries new seconds.
     */
    static Handler ppt_handler = new Handler() {
        @Override
        public void handleMessage(Message message) {
            playTime = 0;
        }
    };

    /**
     * 1 opens the login prompt and 2 the subscription prompt; any other value shows nothing.
     */
    public static void Dialog(int i) {
        if (i == 1) {
            openLoginSubDialog(i, "Please Login !", "Please Use Banglalink Number to Login");
        } else if (i == 2) {
            openLoginSubDialog(i, "Subscribe Now !", "Please Go To Subscription menu and select a pack.");
        }
    }

    /**
     * Reuses the single dialog created in initViews, replacing its content view on each call; any
     * failure is only logged.
     */
    static void openLoginSubDialog(int i, String txt1, String txt2) {
        try {
            dialog.setCancelable(true);
            dialog.setContentView(R.layout.custom_dialog_sub_login);

            TextView title_dialog = dialog.findViewById(R.id.tv_ni_text);
            title_dialog.setText(txt1);

            TextView text = dialog.findViewById(R.id.text_dialog);
            text.setText(txt2);

            TextView btn_retry = dialog.findViewById(R.id.btn_dialog_retry);
            // Button text depends on the mode: "Cancel" for login, "Okay" for subscribe; both only
            // dismiss.
            if (i == 1) {
                btn_retry.setText("Cancel");
            } else {
                btn_retry.setText("Okay");
            }

            btn_retry.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            TextView btn_login = dialog.findViewById(R.id.btn_dialog_login);
            btn_login.setText("Login Now");
            // Only the login mode makes the login button visible here; otherwise its visibility
            // stays as the layout sets it.
            if (i == 1) {
                btn_login.setVisibility(View.VISIBLE);
            }

            btn_login.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Before opening the login screen, a playing video is stopped and its position
                    // kept in pp.
                    dialog.dismiss();
                    if (player.isPlaying()) {
                        pp = (int) player.getCurrentPosition();
                        player.stop();
                    }
                    Intent intent = new Intent(activity, BanglaFlixSignUpLogInActivity.class);
                    activity.startActivity(intent);
                }
            });

            dialog.show();

        } catch (Exception e) {
            Log.d("TAG", "Crashed While openSubDialog");
        }
    }

    // sends the current play progress of a non-live, non-preview content to requestForUpdateCw
    public void UpdateCWData() {

        try {
            // Contents whose category code contains "liv", and previews, are never added to
            // continue-watching.
            if (videoCatCode.contains("liv")) {
                return;
            }
            if (playType.contains("preview")) {
                return;
            }
            int duration_sec = HTTPGateway.getDuration(videoLength);
            // The position is in milliseconds. Integer division truncates: a position of 450000
            // with a duration_sec of 1800 gives "25". A zero duration throws ArithmeticException,
            // which the catch below logs, and nothing is sent.
            String percent = String.valueOf(videoPlayPosition / 10 / duration_sec);

            HashMap<String, String> map = new HashMap<String, String>();

            map.put("contentid_list", videoId);
            map.put("name_list", videoName);
            map.put("image_list", videoCover);
            map.put("catcode_list", videoCatCode);
            map.put("url_list", videoUrl);
            map.put("percent_list", percent);
            map.put("duration_list", videoLength);
            map.put("hd_list", String.valueOf(hd));
            map.put("free_content", String.valueOf(freecontent));
            map.put("play_option", "play");

            ActionClick.requestForUpdateCw(map);
        } catch (Exception e) {
            Log.d("Error UpdateCWData", e.toString());
        }
    }

    /**
     * The receiver is registered only while the screen is in front; from API 33 it is marked not
     * exported, so only this app's broadcasts reach it.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            this.registerReceiver(
                    mReceiver,
                    mIntentFilter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            this.registerReceiver(
                    mReceiver,
                    mIntentFilter);
        }
    }

    @Override
    protected void onPause() {
        // Unregistered before the pause completes, so a playback end while paused is not reported.
        this.unregisterReceiver(mReceiver);
        super.onPause();
    }

    /**
     * Clears the shared lists and stops the play-time counter before releasing the player.
     */
    @Override
    protected void onDestroy() {

        if (menuItems != null) {
            menuItems.clear();
        }
        if (allDataSet != null) {
            allDataSet.clear();
        }

        if (mHandler != null) {
            mHandler.removeCallbacks(mRunnable);
        }
        // Releases this screen's own player; the static one may already belong to a newer screen.
        andExoPlayerView.getPlayer().release();

        super.onDestroy();
    }


    @Override
    public void onBackPressed() {


        // Cleared so the report carries the current position rather than 0.
        finish = false;

        // Same rule as the end-of-playback receiver: no report for "liv" categories or under 5
        // counted seconds.
        if (!videoCatCode.contains("liv")) {
            if (playTime >= 5) {
                SetPostPlayTime();
            }
        }

        // In fullscreen the first back press only returns to portrait; the next one leaves the
        // screen.
        if (isFullscreen()) {
            setFullscreen(!isFullscreen());
        } else {
            super.onBackPressed();

        }
    }

    /**
     * Leaving fullscreen goes back to portrait, shows the system bars and gives the player the
     * _180sdp height at full width.
     */
    private void setFullscreen(boolean fullscreen) {
        ImageView fullscreenButton = findViewById(R.id.fullscreen);
        if (fullscreen) {
            makeFullScreen(fullscreenButton, andExoPlayerView);
        } else {
            fullscreenButton.setImageResource(R.drawable.baseline_fullscreen_24);

            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            View decorView = getWindow().getDecorView();
            WindowInsetsControllerCompat wic = new WindowInsetsControllerCompat(getWindow(), decorView);
            wic.show(WindowInsetsCompat.Type.systemBars());

            View root = andExoPlayerView;
            root.getLayoutParams().height = getResources().getDimensionPixelSize(R.dimen._180sdp);
            root.getLayoutParams().width = ViewGroup.LayoutParams.MATCH_PARENT;
        }
    }

    /**
     * Locks landscape, hides the system bars so they only appear briefly on a swipe, and lets the
     * player fill its parent.
     */
    private void makeFullScreen(ImageView fullscreenButton, PlayerView andExoPlayerView) {
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        fullscreenButton.setImageResource(R.drawable.baseline_fullscreen_exit_24);

        View decorView = getWindow().getDecorView();
        WindowInsetsControllerCompat windowInsetsController =
                new WindowInsetsControllerCompat(getWindow(), decorView);
        windowInsetsController.hide(WindowInsetsCompat.Type.systemBars());
        windowInsetsController.setSystemBarsBehavior(WindowInsetsControllerCompat.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE);


        ViewGroup.LayoutParams params = andExoPlayerView.getLayoutParams();
        params.height = ViewGroup.LayoutParams.MATCH_PARENT;
        params.width = ViewGroup.LayoutParams.MATCH_PARENT;
        andExoPlayerView.setLayoutParams(params);
    }

    /**
     * Fullscreen is tracked only by the requested orientation, which makeFullScreen sets to
     * landscape and setFullscreen(false) to portrait.
     */
    private boolean isFullscreen() {
        return getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
    }


    /**
     * Sets the static activity first because the dialog and later static calls use it;
     * CheckUserInfo.init must run before Invoke reads the user's number and token.
     */
    public void initViews() {
        activity = this;
        andExoPlayerView = findViewById(R.id.andExoPlayerView);
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);
        CheckUserInfo.init(this);

        dialog = new Dialog(activity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

        logger = AppEventsLogger.newLogger(getApplicationContext());

        //Spin Kit Effect
        splashbar = findViewById(R.id.cdProgress);
        ThreeBounce threeBounce = new ThreeBounce();
        splashbar.setIndeterminateDrawable(threeBounce);
        //Spin kit end

        //RecyclerView Start
        recycler_view = findViewById(R.id.cdRecycleView);
        // Nested scrolling is turned off and the size marked fixed, so the list scrolls inside its
        // parent layout.
        recycler_view.setNestedScrollingEnabled(false);
        recycler_view.setHasFixedSize(true);

        LinearLayoutManager layoutManager = new LinearLayoutManager(getApplicationContext(), RecyclerView.VERTICAL, false);
        recycler_view.setLayoutManager(layoutManager);
        //RecyclerView End
    }

    /**
     * Sends a Facebook viewed-content event; price is passed as the event's value to sum.
     */
    public static void logViewedContentEvent(String contentType, String content, String contentId,
                                             String currency, double price,
                                             String contentTitle) {
        Bundle params = new Bundle();
        params.putString(AppEventsConstants.EVENT_PARAM_CONTENT_TYPE, contentType);
        params.putString(AppEventsConstants.EVENT_PARAM_CONTENT,
                content);
        params.putString(AppEventsConstants.EVENT_PARAM_CONTENT_ID, contentId);
        params.putString(AppEventsConstants.EVENT_PARAM_CURRENCY, currency);
        params.putString(AppEventsConstants.EVENT_PARAM_DESCRIPTION, contentTitle);
        logger.logEvent(AppEventsConstants.EVENT_NAME_VIEWED_CONTENT, price, params);
    }


    /**
     * On the playback-complete action it marks the content finished, so RequestThreadPost reports
     * position 0, and reports only for categories without "liv" and with at least 5 counted
     * seconds.
     */
    private BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            if (intent.getAction().equals(mBroadcastPlaybackComplete)) {
                try {
                    finish = true;
                    videoPlayPosition = 0;
                    if (!videoCatCode.contains("liv")) {
                        if (playTime >= 5) {
                            SetPostPlayTime();
                        }
                    }
                } catch (Exception e) {
                    Log.d("Erorinonreceivedownload",
                            e.toString());
                }
            }
        }
    };

}
