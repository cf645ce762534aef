/*
 * Shows a list of string maps as RecyclerView cards, and one integer, contentViewType, fixed when
 * the adapter is built, decides the layout, which views the holder finds, how a row is filled and
 * what a tap does. onCreateViewHolder inflates one of six layouts (types 1, 2, 3, 6, 7, 8), and
 * the SingleItemRowHolder constructor reads the same field to find its views, so the two must
 * agree on every type. onBindViewHolder reads keys such as name_list and image_list from the map
 * at the row's position and loads the image with Picasso. For some types it also sets a badge from
 * the user's play status in CheckUserInfo. Taps on types 1, 2, 7 and 8 open the content overview
 * through ActionClick.
 */
package com.obdafen.banglaflix.adapter;

import android.graphics.Color;
import android.graphics.PorterDuff;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.obdafen.banglaflix.R;
import com.obdafen.banglaflix.model.ActionClick;
import com.obdafen.banglaflix.others.CheckUserInfo;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.HashMap;

public class SectionListDataAdapter extends RecyclerView.Adapter<SectionListDataAdapter.SingleItemRowHolder> {
    /**
     * Each map is one row, and which keys are read depends on contentViewType. A null list is
     * shown as empty by getItemCount.
     */
    private ArrayList<HashMap<String, String>> data;
    /**
     * Passed to ActionClick when a row is tapped, so it must stay valid for as long as rows can be
     * clicked.
     */
    private FragmentActivity activity;
    /**
     * Set once in the constructor, so every row of one adapter uses the same layout and binding
     * branch.
     */
    private int contentViewType;



    /**
     * The list reference is stored, not copied, so changes the caller makes to it show up after
     * the adapter is notified.
     */
    public SectionListDataAdapter(FragmentActivity appController, ArrayList<HashMap<String, String>> data,int contentViewType) {
        this.activity=appController;
        this.data = data;
        this.contentViewType=contentViewType;
    }

    @Override
    public SingleItemRowHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View v = null;
        if(contentViewType == 1) {
            v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.card_list_item, null);
            return new SingleItemRowHolder(v);
        } else if(contentViewType == 2) {
            v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.card_list_item_cw, null);
            return new SingleItemRowHolder(v);
        }else if(contentViewType == 3){
            v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.videolist_item, null);
            return new SingleItemRowHolder(v);
        }else if(contentViewType == 6){
            v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.album_card_list_item_video, null);
            return new SingleItemRowHolder(v);
        }
        else if(contentViewType == 8) {

            v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.card_list_item_poster_exl, null);
            return new SingleItemRowHolder(v);
        }else if(contentViewType == 7) {

            v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.card_list_item_poster, null);
            return new SingleItemRowHolder(v);
        }
        return null;
    }

    @Override
    public void onBindViewHolder(final SingleItemRowHolder holder, final int i) {

        if (contentViewType == 1 || contentViewType == 7 ||
                contentViewType == 8) {

            // Items with catcode "liv" hide the separator view and show their title alone;
            // catcode_list must be present for every item of these types.
            if (data.get(i).get("catcode_list").equals("liv")) {
                holder.separator.setVisibility(View.GONE);
                holder.title.setText(data.get(i).get("name_list"));
                holder.cp.setText("");
            } else {
                holder.separator.setVisibility(View.VISIBLE);
                holder.title.setText(data.get(i).get("name_list"));
                holder.cp.setText(data.get(i).get("genre_list") + " | " + data.get(i).get("duration_list"));
            }
            // Types 7 and 8 use the poster placeholder and error image, while type 1 falls through
            // to the plain no_img drawable.
            if(contentViewType == 8) {
                Picasso.get().load(data.get(i).get("image_list"))
                        .placeholder(R.drawable.no_img_poster)
                        .error(R.drawable.no_img_poster)
                        .into(holder.image);
            }
            else if(contentViewType == 7){
                Picasso.get().load(data.get(i).get("image_list"))
                        .placeholder(R.drawable.no_img_poster)
                        .error(R.drawable.no_img_poster)
                        .into(holder.image);
            } else {
                Picasso.get().load(data.get(i).get("image_list"))
                        .placeholder(R.drawable.no_img)
                        .error(R.drawable.no_img)
                        .into(holder.image);
            }
            // The badge is changed only when the play status is 0. With any other status, or when
            // isfree_list is null, it keeps whatever visibility the layout or a recycled row left.
            // For example, "0" shows it and "1" hides it.
            if (CheckUserInfo.getUserPlayStatus() == 0) {
                String badge = data.get(i).get("isfree_list");
                if (badge != null) {
                    if (badge.contains("0")) {
                        holder.badge.setVisibility(View.VISIBLE);
                    } else {
                        holder.badge.setVisibility(View.GONE);
                    }
                }
            }

        }else if(contentViewType == 2) {

            holder.title.setText(data.get(i).get("name_list"));
            if (CheckUserInfo.getUserPlayStatus() == 0) {
                // Type 2 reads the free flag from free_content, not from isfree_list as the other
                // card types do.
                String badge = data.get(i).get("free_content");
                if (badge != null) {
                    if (badge.contains("0")) {
                        holder.badge.setVisibility(View.VISIBLE);
                    } else {
                        holder.badge.setVisibility(View.GONE);
                    }
                }
            }
            Picasso.get().load(data.get(i).get("image_list"))
                    .placeholder(R.drawable.no_img)
                    .error(R.drawable.no_img)
                    .into(holder.image);
            // The progress drawable is tinted orange with SRC_IN on every bind, so recycled rows
            // keep the same colour.
            holder.bar.getProgressDrawable().setColorFilter(
                    Color.parseColor("#EB4B00"), android.graphics.PorterDuff.Mode.SRC_IN);
            // If percent_list is missing or not an integer, Integer.parseInt throws
            // NumberFormatException and binding the row fails.
            holder.bar.setProgress(Integer.parseInt(data.get(i).get("percent_list")));
        }else if(contentViewType == 3){

            holder.title.setText(data.get(i).get("name_list"));

            Picasso.get().load(data.get(i).get("image_list"))
                    .placeholder(R.drawable.no_img)
                    .error(R.drawable.no_img)
                    .into(holder.image);

            // Type 3 shows duration, genre and cp_list in separate views, instead of joining genre
            // and duration into cp.
            holder.duration.setText(data.get(i).get("duration_list"));
            holder.genre.setText(data.get(i).get("genre_list"));
            holder.cp.setText(data.get(i).get("cp_list"));

        }
        else if(contentViewType == 6){

            // Album cards take their title from albumname_list instead of name_list.
            holder.title.setText(data.get(i).get("albumname_list"));

            Picasso.get().load(data.get(i).get("image_list"))
                    .placeholder(R.drawable.no_img)
                    .error(R.drawable.no_img)
                    .into(holder.image);

        }


        // A new listener is attached on each bind and captures i as it was at bind time. Types 3
        // and 6 do nothing when tapped.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (contentViewType == 1) {

                    // Passes the content id, category code, image URL and hd value of the tapped
                    // row. Types 2, 7 and 8 below pass exactly the same values.
                    ActionClick.goToContentOverViewActivity(activity,data.get(i).get("contentid_list"),data.get(i).get("catcode_list")
                            ,data.get(i).get("image_list"),data.get(i).get("hd_list"));

                } else if(contentViewType == 2) {

                    ActionClick.goToContentOverViewActivity(activity,data.get(i).get("contentid_list"),data.get(i).get("catcode_list")
                            ,data.get(i).get("image_list"),data.get(i).get("hd_list"));

                } else if(contentViewType == 3){

                }else if(contentViewType == 7) {
                    ActionClick.goToContentOverViewActivity(activity,data.get(i).get("contentid_list"),data.get(i).get("catcode_list")
                            ,data.get(i).get("image_list"),data.get(i).get("hd_list"));
                }
                else if(contentViewType == 8) {
                    ActionClick.goToContentOverViewActivity(activity,data.get(i).get("contentid_list"),data.get(i).get("catcode_list")
                            ,data.get(i).get("image_list"),data.get(i).get("hd_list"));
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        // A null list counts as zero rows, so RecyclerView never asks to bind a row.
        return (null != data ? data.size() : 0);
    }

    /**
     * Declared as an inner class because it reads the adapter's contentViewType to pick view ids.
     * Fields not looked up for a type stay null; for example, bar is set only for type 2 and
     * separator only for types 1, 7 and 8.
     */
    public class SingleItemRowHolder extends RecyclerView.ViewHolder {

        public ImageView image;
        public TextView title,cp,badge,genre,duration;
        public ProgressBar bar;
        public View separator;


        public SingleItemRowHolder(View view) {
            super(view);

            // These three types share one set of view ids, so their layouts must all contain these
            // ids.
            if(contentViewType == 1 || contentViewType == 7 || contentViewType == 8) {

                image = view.findViewById(R.id.iv_card_image);
                title = view.findViewById(R.id.tv_card_title);
                cp = view.findViewById(R.id.tv_card_cp);
                badge = view.findViewById(R.id.tv_card_image_badge);
                separator = view.findViewById(R.id.viewSeparator);

            }else if(contentViewType == 2) {

                image = view.findViewById(R.id.iv_card_image);
                // The continue-watching layout uses its own title id and adds the progress bar.
                title = view.findViewById(R.id.tv_card_title_cw);
                bar = view.findViewById(R.id.iv_card_progress);
                badge = view.findViewById(R.id.tv_card_image_badge);

            }else if(contentViewType == 3){

                // The video list layout uses lv_-prefixed ids, so none of the card ids are looked
                // up here.
                image = view.findViewById(R.id.lv_image);
                title = view.findViewById(R.id.lv_title);

                duration = view.findViewById(R.id.lv_duration);
                genre = view.findViewById(R.id.lv_genre);
                 cp = view.findViewById(R.id.lv_cp);

            }else if(contentViewType == 6){

                // Only image and title are found for album cards. That matches the two fields that
                // onBindViewHolder sets for type 6.
                image = view.findViewById(R.id.iv_card_image);
                title = view.findViewById(R.id.tv_card_title);

            }
        }
    }
}
