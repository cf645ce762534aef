/*
 * Renders a list of SectionDataModel rows in a RecyclerView as one of two row layouts: a titled
 * horizontal strip backed by a nested SectionListDataAdapter, or a detail panel for one video.
 * getItemViewType maps each model's content view type to a holder type, onCreateViewHolder
 * inflates the matching layout, and onBindViewHolder branches again on the content view type (1 or
 * 2) to fill it. The detail panel reads every value from the first map of its section and wires
 * listeners for rating, the my-list toggle, play, a subscription prompt and Facebook link sharing.
 * Those listeners check the user through CheckUserInfo, send changes through ActionClick and call
 * static methods on ContentOverviewActivity for playback and dialogs.
 */
package com.obdafen.banglaflix.adapter;

import android.app.Activity;
import android.net.Uri;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.obdafen.banglaflix.R;
import com.obdafen.banglaflix.activity.ContentOverviewActivity;
import com.obdafen.banglaflix.activity.MainActivity;
import com.obdafen.banglaflix.model.ActionClick;
import com.obdafen.banglaflix.model.SectionDataModel;
import com.obdafen.banglaflix.others.CheckUserInfo;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.widget.ShareButton;
import com.tomer.fadingtextview.FadingTextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class CDRecyclerViewDataAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private static String message;
    /**
     * Static, so the last posted rating is shared by every adapter instance; it is written only by
     * the rating listener.
     */
    private static String userRating;

    private static String result;

    private ArrayList<SectionDataModel> dataList;
    private Activity activity;
    private static String TAG = CDRecyclerViewDataAdapter.class.getName();

    /**
     * Holds the my-list button label read at tap time; its text is the only record of whether the
     * video is currently in the list.
     */
    private String btnText = null;

    /**
     * getItemViewType returns only the first two of these values, so onCreateViewHolder never sees
     * ITEM_TYPE_VERTICAL_INFO.
     */
    public static final int ITEM_TYPE_HORIZONTAL = 0;
    public static final int ITEM_TYPE_CONTENT_INFO = 1;
    public static final int ITEM_TYPE_VERTICAL_INFO = 2;

    /**
     * Leaves dataList null, in which case getItemCount reports zero rows.
     */
    public CDRecyclerViewDataAdapter() {
        // Required empty public constructor
    }

    /**
     * The activity is later cast to FragmentActivity for nested adapters, so callers must pass
     * one.
     */
    public CDRecyclerViewDataAdapter(Activity act, ArrayList<SectionDataModel> dataList) {
        this.activity = act;
        this.dataList = dataList;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {

        View v;
        // Since getItemViewType yields only 0 or 1, one of these two branches always returns and
        // the trailing null is never reached.
        if (viewType == ITEM_TYPE_HORIZONTAL) {
            v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.list_item, null);
            return new ItemHorizontalRowHolder(v);
        } else if (viewType == ITEM_TYPE_CONTENT_INFO) {
            v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.list_item_content_info, null);
            return new ItemVerticalRowInfoHolder(v);
        }

        return null;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position, @NonNull List<Object> payloads) {
        // RecyclerView's default payload handler delegates to the two-argument bind below, so
        // partial updates rebind the whole row.
        super.onBindViewHolder(holder, position, payloads);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder itemRowHolder, final int i) {

        // Title, content view type and section maps all come from the same model at position i.
        final String singleItem = dataList.get(i).getHeaderTitle();

        int contentViewType = dataList.get(i).getContentViewType();


        final ArrayList<HashMap<String, String>> singleSectionItems = dataList.get(i).getSectionData();


        /* Horizontal row: title plus a horizontal list of items */

        if (contentViewType == 1) {

            // Both branches set visibility, so a recycled holder that was hidden for an empty
            // section is shown again when reused for a filled one.
            int size = singleSectionItems.size();

            if (size == 0) {

                ((ItemHorizontalRowHolder) itemRowHolder).itemTitle.setVisibility(View.GONE);
                ((ItemHorizontalRowHolder) itemRowHolder).btnMore.setVisibility(View.GONE);
                ((ItemHorizontalRowHolder) itemRowHolder).recycler_view_list.setVisibility(View.GONE);

            } else {

                ((ItemHorizontalRowHolder) itemRowHolder).itemTitle.setVisibility(View.VISIBLE);
                ((ItemHorizontalRowHolder) itemRowHolder).btnMore.setVisibility(View.VISIBLE);
                ((ItemHorizontalRowHolder) itemRowHolder).recycler_view_list.setVisibility(View.VISIBLE);
            }

            ((ItemHorizontalRowHolder) itemRowHolder).itemTitle.setText(singleItem);

            // A fresh nested adapter is built on every bind, so the horizontal list always
            // reflects the current section maps; the cast throws if the activity is not a
            // FragmentActivity.
            SectionListDataAdapter itemListDataAdapter = new SectionListDataAdapter((FragmentActivity) activity, singleSectionItems, contentViewType);

            ((ItemHorizontalRowHolder) itemRowHolder).recycler_view_list.setAdapter(itemListDataAdapter);
            ((ItemHorizontalRowHolder) itemRowHolder).recycler_view_list.setLayoutManager(new LinearLayoutManager(activity, LinearLayoutManager.HORIZONTAL, false));

            ((ItemHorizontalRowHolder) itemRowHolder).itemTitle.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                }
            });

            ((ItemHorizontalRowHolder) itemRowHolder).btnMore.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                }
            });

            /* Content info row: video title, cast, year, etc. */

        } else if (contentViewType == 2){

            // Any exception inside this block, such as a missing key causing a
            // NullPointerException on length() or contains(), jumps to the final catch and skips
            // every later step of the panel binding.
            try {
                ((ItemVerticalRowInfoHolder) itemRowHolder).tv_videoTitle.setText(singleSectionItems.get(0).get("video_title"));

                ((ItemVerticalRowInfoHolder) itemRowHolder).tv_videoCast.setText(singleSectionItems.get(0).get("video_cast"));
                // Short values are treated as empty; for example a cast of "N/A" (3 characters)
                // hides the view.
                if (singleSectionItems.get(0).get("video_cast").length() < 5) {
                    ((ItemVerticalRowInfoHolder) itemRowHolder).tv_videoCast.setVisibility(View.GONE);
                }

                ((ItemVerticalRowInfoHolder) itemRowHolder).tv_videoCastOtr.setText(singleSectionItems.get(0).get("video_cast_others"));
                if (singleSectionItems.get(0).get("video_cast_others").length() < 5) {
                    ((ItemVerticalRowInfoHolder) itemRowHolder).tv_videoCastOtr.setVisibility(View.GONE);
                }


                // The label is set before the checks, so a text like "Release Year : null" may be
                // assigned but is then hidden.
                String year = "Release Year : " + singleSectionItems.get(0).get("video_year");
                ((ItemVerticalRowInfoHolder) itemRowHolder).tv_videoYear.setText(year);
                // The null test comes first so the length() call cannot fail on a missing year;
                // the year is hidden when absent, the literal string "null", shorter than four
                // characters (e.g. "98"), or when the category code contains "liv".
                if (singleSectionItems.get(0).get("video_year") == null ||
                        "null".equals(singleSectionItems.get(0).get("video_year")) ||
                        singleSectionItems.get(0).get("video_year").length() < 4 ||
                        singleSectionItems.get(0).get("video_catcode").contains("liv")) {
                    ((ItemVerticalRowInfoHolder) itemRowHolder).tv_videoYear.setVisibility(View.GONE);
                }

                // With no rating value the text view keeps whatever text it already had.
                if (singleSectionItems.get(0).get("video_rating") != null){
                    ((ItemVerticalRowInfoHolder) itemRowHolder).tv_video_rating.setText(" " + singleSectionItems.get(0).get("video_rating"));
                }


                ((ItemVerticalRowInfoHolder) itemRowHolder).tv_video_duration.setVisibility(View.VISIBLE);
                ((ItemVerticalRowInfoHolder) itemRowHolder).tv_video_duration.setText(singleSectionItems.get(0).get("video_length"));
                // Duration is made visible first and hidden only for categories containing "liv",
                // so every other category shows it.
                if (singleSectionItems.get(0).get("video_catcode").contains("liv")) {
                    ((ItemVerticalRowInfoHolder) itemRowHolder).tv_video_duration.setVisibility(View.GONE);
                }

                ((ItemVerticalRowInfoHolder) itemRowHolder).tv_videoGenre.setVisibility(View.VISIBLE);
                ((ItemVerticalRowInfoHolder) itemRowHolder).tv_videoGenre.setText(singleSectionItems.get(0).get("video_genre"));

                ((ItemVerticalRowInfoHolder) itemRowHolder).tv_videoCp.setVisibility(View.VISIBLE);
                ((ItemVerticalRowInfoHolder) itemRowHolder).tv_videoCp.setText(singleSectionItems.get(0).get("video_cp"));

                ((ItemVerticalRowInfoHolder) itemRowHolder).tv_video_rating_text.setVisibility(View.VISIBLE);
                ((ItemVerticalRowInfoHolder) itemRowHolder).ratingBar.setVisibility(View.VISIBLE);

                ((ItemVerticalRowInfoHolder) itemRowHolder).ratingBar.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
                    @Override
                    public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) {

                        // Only a user whose MSISDN is a valid number for the country HLR may rate;
                        // others get dialog 1 instead.
                        try {
                            if (CheckUserInfo.isValidPhoneNumber(CheckUserInfo.getUserMsisdn(), CheckUserInfo.getCountryHlr())) {
                                // The float becomes its string form, e.g. 3.5f posts as "3.5", and
                                // is sent together with the video id and genre.
                                userRating = String.valueOf(rating);

                                ActionClick.PostRating(activity, userRating, singleSectionItems.get(0).get("video_id"), singleSectionItems.get(0).get("video_genre"));

                            } else {
                                ContentOverviewActivity.Dialog(1);
                            }
                        } catch (Exception ignore) {

                        }

                    }
                });

                // Description text is shown only when it has more than 10 characters.
                String videoDetails = singleSectionItems.get(0).get("video_info");
                if (videoDetails != null && videoDetails.length() > 10) {
                    ((ItemVerticalRowInfoHolder) itemRowHolder).tv_video_info.setVisibility(View.VISIBLE);
                    ((ItemVerticalRowInfoHolder) itemRowHolder).tv_video_info.setText(videoDetails);
                }

                // A value of 0 means the video is not in the list and gets the add label and plain
                // icon; any other integer gets the remove label and checked icon; a non-numeric
                // value throws and skips the rest of the binding through the outer catch.
                if (Integer.parseInt(singleSectionItems.get(0).get("video_mylist")) == 0) {
                    ((ItemVerticalRowInfoHolder) itemRowHolder).btn_addMyList.setText(activity.getResources().getString(R.string.add_to_list));
                    ((ItemVerticalRowInfoHolder) itemRowHolder).ib_video_addMyList.setImageResource(R.drawable.ic_fav);
                } else {
                    ((ItemVerticalRowInfoHolder) itemRowHolder).btn_addMyList.setText(activity.getResources().getString(R.string.remove_from_list));
                    ((ItemVerticalRowInfoHolder) itemRowHolder).ib_video_addMyList.setImageResource(R.drawable.ic_fav_checked);
                }

                ((ItemVerticalRowInfoHolder) itemRowHolder).ib_video_addMyList.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                        try {
                            // Live categories cannot be added to the list, so the tap stops here
                            // with a toast.
                            if(singleSectionItems.get(0).get("video_catcode").contains("liv")){
                                Toast.makeText(activity, "Not applicable for this content", Toast.LENGTH_SHORT).show();
                                return;
                            }

                            // The label decides the direction: if it contains the add string the
                            // video is added, otherwise removed.
                            btnText = ((ItemVerticalRowInfoHolder) itemRowHolder).btn_addMyList.getText().toString();


                            if (btnText.contains(activity.getResources().getString(R.string.add_to_list))) {

                                if (CheckUserInfo.isValidPhoneNumber(CheckUserInfo.getUserMsisdn(), CheckUserInfo.getCountryHlr())) {

                                    // The label and icon flip right after the request is issued,
                                    // so the next tap takes the opposite branch.
                                    ActionClick.AddToMyList(activity, singleSectionItems.get(0).get("video_id"), singleSectionItems.get(0).get("video_genre"));
                                    ((ItemVerticalRowInfoHolder) itemRowHolder).btn_addMyList.setText(activity.getResources().getString(R.string.remove_from_list));
                                    ((ItemVerticalRowInfoHolder) itemRowHolder).ib_video_addMyList.setImageResource(R.drawable.ic_fav_checked);
                                } else {
                                    ContentOverviewActivity.Dialog(1);
                                }
                            } else {

                                if (CheckUserInfo.isValidPhoneNumber(CheckUserInfo.getUserMsisdn(), CheckUserInfo.getCountryHlr())) {
                                    // Removal sends only the video id, unlike adding, which also
                                    // sends the genre.
                                    ActionClick.RemoveFromMyList(activity, singleSectionItems.get(0).get("video_id"));
                                    ((ItemVerticalRowInfoHolder) itemRowHolder).btn_addMyList.setText(activity.getResources().getString(R.string.add_to_list));
                                    ((ItemVerticalRowInfoHolder) itemRowHolder).ib_video_addMyList.setImageResource(R.drawable.ic_fav);
                                } else {
                                    ContentOverviewActivity.Dialog(1);
                                }
                            }
                        }
                        catch (Exception ignore){

                        }
                    }
                });


                // A free_type containing "1" marks a preview-only item, shown with the trailer
                // icon; anything else shows the play icon.
                if (singleSectionItems.get(0).get("free_type").contains("1")) {
                    ((ItemVerticalRowInfoHolder) itemRowHolder).ib_video_play.setImageResource(R.drawable.ic_trailer);
                } else {
                    ((ItemVerticalRowInfoHolder) itemRowHolder).ib_video_play.setImageResource(R.drawable.ib_play);
                }



                ((ItemVerticalRowInfoHolder) itemRowHolder).ib_video_play.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        try {
                            // Live categories are not played from this button.
                            if (singleSectionItems.get(0).get("video_catcode").contains("liv")) {

                                Toast.makeText(activity, "Not applicable for this content", Toast.LENGTH_SHORT).show();
                                return;
                            } else {

                                // Preview items play video_preview and switch to the play icon;
                                // otherwise a user with play status 1 gets video_url and the
                                // trailer icon, and anyone else sees dialog 2.
                                if (singleSectionItems.get(0).get("free_type").contains("1")) {
                                    ContentOverviewActivity.playContent(singleSectionItems.get(0).get("video_preview"));
                                    ((ItemVerticalRowInfoHolder) itemRowHolder).ib_video_play.setImageResource(R.drawable.ib_play);
                                } else if (CheckUserInfo.getUserPlayStatus() == 1) {
                                    ContentOverviewActivity.playContent(singleSectionItems.get(0).get("video_url"));
                                    ((ItemVerticalRowInfoHolder) itemRowHolder).ib_video_play.setImageResource(R.drawable.ic_trailer);
                                } else {
                                    ContentOverviewActivity.Dialog(2);
                                }
                            }
                        }
                        catch (Exception e) {
                            Log.d("Error in Play", e.toString());
                        }
                    }

                });


                // The fading subscription prompt appears only for a user with play status 0
                // viewing a non-free item (free_type containing "0"); tapping it closes this
                // activity and sets MainActivity.openDR.
                if (CheckUserInfo.getUserPlayStatus() == 0 && singleSectionItems.get(0).get("free_type").contains("0")) {

                    ((ItemVerticalRowInfoHolder) itemRowHolder).tv_subInfo.setVisibility(View.VISIBLE);
                    ((ItemVerticalRowInfoHolder) itemRowHolder).tv_subInfo.setTexts(R.array.subText);
                    ((ItemVerticalRowInfoHolder) itemRowHolder).tv_subInfo.setOnClickListener(v -> {

                        try {
                            activity.finish();
                            MainActivity.openDR = true;
                        }
                        catch (Exception e){
                            Log.d("subinfo err", e.toString());
                        }

                    });
                }

                // Sharing is wired only when a share URL exists, so otherwise the share button
                // keeps whatever listener it had.
                String url = singleSectionItems.get(0).get("video_share");

                if (url != null){

                    setVideoShare(itemRowHolder, url);
                }


            } catch (Exception e){
                // Logged with an empty tag; the panel is left partly bound up to the step that
                // failed.
                Log.d("", e.toString());

            }
        }
    }

    @Override
    public int getItemViewType(int position) {

        int contentViewType = dataList.get(position).getContentViewType();

        // Types 7 and 8 also use the horizontal layout, and any unknown type falls back to it,
        // though onBindViewHolder fills only types 1 and 2.
        if (contentViewType == 1 || contentViewType == 7 || contentViewType == 8) {
            return ITEM_TYPE_HORIZONTAL;
        } else if (contentViewType == 2){
            return ITEM_TYPE_CONTENT_INFO;
        }

        return ITEM_TYPE_HORIZONTAL;
    }

    @Override
    public int getItemCount() {

        // Guards against the null list left by the empty constructor.
        return (dataList != null ? dataList.size() : 0);
    }

    public class ItemHorizontalRowHolder extends RecyclerView.ViewHolder {

        protected TextView itemTitle;

        protected TextView btnMore;

        protected RecyclerView recycler_view_list;

        public ItemHorizontalRowHolder(View view) {
            super(view);
            this.itemTitle = view.findViewById(R.id.itemTitle);
            this.btnMore = view.findViewById(R.id.btnMore);
            this.recycler_view_list = view.findViewById(R.id.recycler_view_list);
            // Fixed size lets the nested list skip full re-layouts when its adapter contents
            // change.
            this.recycler_view_list.setHasFixedSize(true);

        }
    }

    public class ItemVerticalRowInfoHolder extends RecyclerView.ViewHolder {
        protected TextView tv_videoTitle;
        protected TextView tv_videoCast;
        protected TextView tv_videoCastOtr;
        protected TextView tv_videoYear;
        protected TextView tv_video_duration;
        protected TextView tv_video_rating;
        protected TextView tv_videoGenre;
        protected TextView tv_videoCp;
        protected ImageButton ib_video_play;
        protected ImageButton ib_video_share;
        protected ImageButton ib_video_addMyList;
        protected Button btn_addMyList;
        protected TextView tv_video_rating_text;
        protected TextView tv_video_info;
        protected FadingTextView tv_subInfo;
        protected ShareButton shareButton;

        protected LinearLayout llMyListVideo,llWatchFullVideo,llWatchPreviewVideo;
        protected RatingBar ratingBar;

        public ItemVerticalRowInfoHolder(View view) {
            super(view);

            llMyListVideo = view.findViewById(R.id.ll_myList);

            ib_video_addMyList = view.findViewById(R.id.mylist_btn);
            ib_video_share = view.findViewById(R.id.share_btn);
            ib_video_play = view.findViewById(R.id.play_btn);

            tv_videoTitle = view.findViewById(R.id.video_title);
            // Selection is what lets a TextView with marquee ellipsizing scroll, so a long title
            // can move if the layout uses marquee.
            tv_videoTitle.setSelected(true);

            tv_videoCast = view.findViewById(R.id.video_cast);
            tv_videoCastOtr = view.findViewById(R.id.video_cast_otr);
            tv_videoYear = view.findViewById(R.id.video_year);
            tv_video_duration = view.findViewById(R.id.video_duration);
            tv_video_info = view.findViewById(R.id.video_info);
            tv_videoCp = view.findViewById(R.id.video_cp);
            tv_videoGenre = view.findViewById(R.id.video_genre);

            tv_video_rating = view.findViewById(R.id.video_rating);
            tv_video_rating_text = view.findViewById(R.id.video_rating_text);

            tv_subInfo = view.findViewById(R.id.video_sub);
            ratingBar = view.findViewById(R.id.rs_ratingBar);

            btn_addMyList = view.findViewById(R.id.btn_add_to_mylist);
            // The Facebook ShareButton carries the link content, and the separate share image
            // button triggers it.
            shareButton = view.findViewById(R.id.fb_share_button);

        }
    }

    /**
     * Builds a Facebook ShareLinkContent from the URL, gives it to the holder's ShareButton, and
     * makes the share image button forward its taps to it with performClick, so the SDK's own
     * share flow runs; errors such as a failed cast are logged and leave sharing unwired.
     */
    private void setVideoShare(RecyclerView.ViewHolder itemRowHolder, String url) {

        try {
            ShareLinkContent content = new ShareLinkContent.Builder()
                    .setContentUrl(Uri.parse(url))
                    .build();

            ((ItemVerticalRowInfoHolder) itemRowHolder).shareButton.setShareContent(content);

            ((ItemVerticalRowInfoHolder) itemRowHolder).ib_video_share.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ((ItemVerticalRowInfoHolder) itemRowHolder).shareButton.performClick();
                }
            });
        }
        catch (Exception e){
            Log.d("err videoShare", e.toString());
        }

    }

    /**
     * Each outcome is only logged under TAG.
     */
    private FacebookCallback<Sharer.Result> callback = new FacebookCallback<Sharer.Result>() {
        @Override
        public void onSuccess(Sharer.Result result) {
            Log.v(TAG, "Successfully posted");
        }

        @Override
        public void onCancel() {
            Log.v(TAG, "Sharing cancelled");
        }

        @Override
        public void onError(FacebookException error) {
            Log.v(TAG, error.getMessage());
        }
    };


}
