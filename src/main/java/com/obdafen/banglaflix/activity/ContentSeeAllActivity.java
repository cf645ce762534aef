/*
 * Shows one category of videos, named by the launching intent, as a two-column grid that loads
 * further pages as the user scrolls. onCreate reads the intent extras and builds the grid and
 * adapter, then Invoke starts a worker thread that fetches page one into subc_movie.
 * movie_handler, on the main thread, turns that reply into string maps in menuItems and attaches
 * the adapter and its load-more listener. Scrolling near the end appends a null loading row and
 * starts a second thread for the next page, whose reply load_more_movie_handler merges or rolls
 * back. The threads and handlers share subc_movie, load_more_data, current_page and menuItems,
 * which is the adapter's sole data source.
 */
package com.obdafen.banglaflix.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.obdafen.banglaflix.R;
import com.obdafen.banglaflix.adapter.OnLoadMoreListener;
import com.obdafen.banglaflix.bean.SingleVideoJson;
import com.obdafen.banglaflix.model.ActionClick;
import com.obdafen.banglaflix.others.CheckUserInfo;
import com.obdafen.banglaflix.others.HTTPGateway;
import com.obdafen.banglaflix.others.ServerUtilities;
import com.github.ybq.android.spinkit.style.ThreeBounce;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

public class ContentSeeAllActivity extends AppCompatActivity {
    public String actionbarTitle;
    public String catCode;
    FragmentActivity activity;
    private ProgressBar splashbar;
    private RecyclerView mRecyclerView;
    private UserAdapter mUserAdapter;

    /**
     * Page number sent with each request; it starts at 1, the load-more thread raises it before
     * asking, and a failed load-more lowers it again.
     */
    int current_page = 1;
    int numberOfColumns = 2;
    /**
     * tc and resolution come from the intent, default to 0 when absent, and go with every request;
     * tc also picks which field the card subtitle shows.
     */
    public int tc = 0;
    public int resolution = 0;
    private String idOfSelectedVideo;
    private String categoryOfSelectedVideo;

    /**
     * Both lists only hold the latest parsed page; their entries are copied into menuItems, which
     * is what the grid reads.
     */
    private List<SingleVideoJson> jsonMovie = new ArrayList<>();
    private List<SingleVideoJson> jsonMovie2 = new ArrayList<>();
    /**
     * Each is written by a worker thread and read by its handler only after that thread posts its
     * message.
     */
    public JSONObject subc_movie;
    public JSONObject load_more_data;

    /**
     * One map per card, keyed by the "_list" names; a null entry stands for the loading row, and
     * an index here is the adapter position.
     */
    ArrayList<HashMap<String, String>> menuItems = new ArrayList<HashMap<String, String>>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_content_see_all);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        activity = this;

        // getStringExtra gives null and getIntExtra gives 0 for a missing key; a
        // NullPointerException in this block is only logged and the rest of onCreate still runs.
        try {
            Intent new_intent = getIntent(); // gets the previously created intent
            actionbarTitle = new_intent.getStringExtra("catTitle");
            catCode = new_intent.getStringExtra("catCode");
            tc = new_intent.getIntExtra("tc",0);
            resolution = new_intent.getIntExtra("resolution",0);
            getSupportActionBar().setTitle(actionbarTitle);
        } catch (NullPointerException e) {
            Log.d("Tag", "Empty field");
        }

        splashbar = findViewById(R.id.splashMovieProgress);
        ThreeBounce threeBounce = new ThreeBounce();
        splashbar.setIndeterminateDrawable(threeBounce);

        mRecyclerView = findViewById(R.id.recycleView);
        // GridLayoutManager is a LinearLayoutManager subclass, which the cast in UserAdapter's
        // constructor relies on.
        mRecyclerView.setLayoutManager(new GridLayoutManager(getApplicationContext(),numberOfColumns));

        // Must come after setLayoutManager, because the constructor reads the layout manager and
        // registers the scroll listener.
        mUserAdapter = new UserAdapter();

        // menuItems starts empty with every new instance, so a fresh activity always takes the
        // fetch branch.
        if(menuItems.size() == 0) {
            Invoke();
        }
        else {
            mRecyclerView.setAdapter(mUserAdapter);
        }
    }

    /**
     * The spinner shown here is hidden by movie_handler once the thread reports back.
     */
    public void Invoke() {
        try {
            splashbar.setVisibility(View.VISIBLE);
            new RequestThread().start();
        } catch(Exception e) {
            Log.d("TAG", "Error in Requested Thread");
        }

    }

    /**
     * Created along with the activity on the main thread, so handleMessage runs where views may be
     * touched; the spinner is hidden whether or not data arrived.
     */
    Handler movie_handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            splashbar.setVisibility(View.GONE);
            try {
                if (subc_movie != null) {
                    // Each parsed video becomes a map with nine keys, read later by binding and by
                    // clicks.
                    jsonMovie = HTTPGateway.getDynamicCatJSONSeeAll(subc_movie);
                    for (int i = 0; i < jsonMovie.size(); i++) {
                        HashMap<String, String> map = new HashMap<String, String>();
                        SingleVideoJson videoJson = jsonMovie.get(i);
                        map.put("contentid_list", videoJson.getId());
                        map.put("name_list", videoJson.getName());
                        map.put("image_list", videoJson.getImage());
                        map.put("category_list", videoJson.getCategory());
                        map.put("duration_list", videoJson.getDuration());
                        map.put("cp_list", videoJson.getCP());
                        map.put("genre_list", videoJson.getGenre());
                        map.put("hd_list", videoJson.getHD());
                        map.put("isfree_list", videoJson.getIsfree());
                        menuItems.add(map);
                    }
                    // The adapter is attached only here, so when the first request yields nothing
                    // the grid stays empty and paging never starts.
                    mRecyclerView.setAdapter(mUserAdapter);

                    // Registered after the first page so a load-more cannot run before there are
                    // rows to follow.
                    mUserAdapter.setOnLoadMoreListener(new OnLoadMoreListener() {
                        @Override
                        public void onLoadMore() {
                            // getItemViewType renders this null as a spinner row; the load-more
                            // handler removes the last element on the assumption that it is this
                            // placeholder.
                            menuItems.add(null);
                            mUserAdapter.notifyItemInserted(menuItems.size() - 1);
                            LoadMoreInvoke();
                        }
                    });
                } else {
                    Log.d("TAG", "Movie Action data not found");
                }
            } catch (Exception e) {
                Log.d("TAG", "Error in Movie json");
            }
        }
    };

    public class RequestThread extends Thread {

        @Override
        public void run() {
            synchronized (this) {
                try {
                    // If this throws, subc_movie keeps its previous value, which is null on the
                    // first call.
                    subc_movie = ServerUtilities.requestForCatJsonPost(getApplicationContext(), catCode, tc, current_page, resolution);
                } catch (Exception e) {
                    Log.d("TAG", "Error in data thread");
                }
            }
            // Posted on both success and failure so the handler always runs and hides the spinner.
            movie_handler.sendEmptyMessage(0);
        }
    }

    public void LoadMoreInvoke() {
        try {
            new RequestThreadLoadMore().start();
        } catch(Exception e) {
            Log.d("TAG", "Error in Requested Thread");
        }

    }

    /**
     * Raises the page and fetches it; an exception sets load_more_data to null so the handler
     * takes its rollback branch. Example: after page 1, the first load-more asks for page 2; if it
     * fails, current_page returns to 1 and the next trigger asks for 2 again.
     */
    public class RequestThreadLoadMore extends Thread {

        @Override
        public void run() {
            synchronized (this) {
                try {
                    // current_page is changed here on the worker thread and changed again by the
                    // handler on the main thread.
                    current_page++;
                    load_more_data = ServerUtilities.requestForCatJsonPost(getApplicationContext(), catCode, tc, current_page, resolution);
                } catch (Exception e) {
                    load_more_data = null;
                    Log.d("TAG", "Error in data thread");
                }
            }
            load_more_movie_handler.sendEmptyMessage(0);
        }
    }

    Handler load_more_movie_handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            try {
                if (load_more_data != null) {
                    // Removing the placeholder leaves the size equal to its old index: 10 rows
                    // plus the placeholder make 11, removal leaves 10, and position 10 is reported
                    // removed.
                    menuItems.remove(menuItems.size() - 1);
                    mUserAdapter.notifyItemRemoved(menuItems.size());
                    jsonMovie2 = HTTPGateway.getDynamicCatJSONSeeAll(load_more_data);
                    // An empty page returns before setLoaded, so isLoading stays true and
                    // scrolling never asks again; current_page also keeps its raised value.
                    if(jsonMovie2.size() == 0) {
                        Toast.makeText(getApplicationContext(), "No More Item to Load", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    for (int i = 0; i < jsonMovie2.size(); i++) {
                        HashMap<String, String> map = new HashMap<String, String>();
                        SingleVideoJson videoJson = jsonMovie2.get(i);
                        map.put("contentid_list", videoJson.getId());
                        map.put("name_list", videoJson.getName());
                        map.put("image_list", videoJson.getImage());
                        map.put("category_list", videoJson.getCategory());
                        map.put("duration_list", videoJson.getDuration());
                        map.put("cp_list", videoJson.getCP());
                        map.put("genre_list", videoJson.getGenre());
                        map.put("hd_list", videoJson.getHD());
                        map.put("isfree_list", videoJson.getIsfree());
                        menuItems.add(map);
                    }
                    // A full refresh rebinds every row, then setLoaded lets the scroll listener
                    // trigger the next page.
                    mUserAdapter.notifyDataSetChanged();
                    mUserAdapter.setLoaded();
                } else {
                    // A failed request drops the placeholder and steps the page back, and
                    // scrolling on asks for that page again.
                    menuItems.remove(menuItems.size() - 1);
                    mUserAdapter.notifyItemRemoved(menuItems.size());
                    current_page--;
                    mUserAdapter.setLoaded();
                }
            } catch (Exception e) {
                Log.d("TAG", "Error in Load More Movie json");
            }
        }
    };

    /**
     * Binds menuItems to either a video card or a loading row and watches scrolling to ask for
     * more pages.
     */
    class UserAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        private final int VIEW_TYPE_ITEM = 0;
        private final int VIEW_TYPE_LOADING = 1;

        private int lastVisibleItem, totalItemCount;
        /**
         * With 20 rows, loading fires once the last visible position reaches 15 or more.
         */
        private int visibleThreshold = 5;
        /**
         * Set right after the listener is called and cleared only by setLoaded, so one request at
         * a time is outstanding.
         */
        private boolean isLoading;
        private OnLoadMoreListener mOnLoadMoreListener;

        public void setOnLoadMoreListener(OnLoadMoreListener onLoadMoreListener) {
            this.mOnLoadMoreListener = onLoadMoreListener;
        }

        public UserAdapter() {
            // Works only because the activity set a GridLayoutManager before building this
            // adapter.
            final LinearLayoutManager linearLayoutManager = (LinearLayoutManager) mRecyclerView.getLayoutManager();
            mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                    super.onScrolled(recyclerView, dx, dy);
                    totalItemCount = linearLayoutManager.getItemCount();
                    lastVisibleItem = linearLayoutManager.findLastVisibleItemPosition();
                    if (!isLoading && totalItemCount <= (lastVisibleItem + visibleThreshold)) {
                        if (mOnLoadMoreListener != null) {
                            mOnLoadMoreListener.onLoadMore();
                        }
                        // Set even when no listener is registered yet.
                        isLoading = true;
                    }
                }
            });
        }

        //inner class start
        class UserViewHolder extends RecyclerView.ViewHolder {
            public TextView name;
            public TextView genre;
            public ImageView image;
            public TextView badge;

            public UserViewHolder(View v) {
                super(v);

                name = v.findViewById(R.id.tv_card_title);
                genre = v.findViewById(R.id.tv_card_cp);
                image = v.findViewById(R.id.iv_card_image);
                badge = v.findViewById(R.id.tv_card_image_badge);

                v.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // getAdapterPosition can be -1 during layout changes; menuItems.get then
                        // throws and the catch only logs it.
                        int position = getAdapterPosition();
                        try {
                            HashMap<String, String> resultp = new HashMap<String, String>();
                            resultp = menuItems.get(position);

                            idOfSelectedVideo = resultp.get("contentid_list");
                            categoryOfSelectedVideo = resultp.get("category_list");

                            // Passes the content id, category, image URL and HD flag of the tapped
                            // card.
                            ActionClick.goToContentOverViewActivity(activity, idOfSelectedVideo, categoryOfSelectedVideo, resultp.get("image_list"), resultp.get("hd_list"));
                        } catch (Exception e) {
                            Log.d("Error", "Album onitem click");
                        }
                    }
                });
            }
        }

        class LoadingViewHolder extends RecyclerView.ViewHolder {
            public ProgressBar progressBar;

            public LoadingViewHolder(View itemView) {
                super(itemView);
                progressBar = itemView.findViewById(R.id.progressBar1);
                ThreeBounce threeBounce = new ThreeBounce();
                progressBar.setIndeterminateDrawable(threeBounce);
            }
        }

        @Override
        public int getItemViewType(int position) {
            // Null marks the placeholder row added by the load-more listener.
            return menuItems.get(position) == null ? VIEW_TYPE_LOADING : VIEW_TYPE_ITEM;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
            if (viewType == VIEW_TYPE_ITEM) {

                View viewItem = LayoutInflater.from(getApplicationContext()).inflate(R.layout.video_list_item_new, viewGroup, false);
                UserViewHolder viewHolder = new UserViewHolder(viewItem);
                return viewHolder;
            } else if (viewType == VIEW_TYPE_LOADING) {
                View viewLoading = LayoutInflater.from(getApplicationContext()).inflate(R.layout.layout_loading_item, viewGroup, false);
                LoadingViewHolder loadingViewHolder = new LoadingViewHolder(viewLoading);
                return loadingViewHolder;
            }
            // Reached only for a view type other than the two this adapter returns.
            return null;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
            if (viewHolder instanceof UserViewHolder) {
                HashMap<String, String> resultp = new HashMap<String, String>();
                resultp = menuItems.get(position);

                UserViewHolder userViewHolder = (UserViewHolder) viewHolder;
                userViewHolder.name.setText(resultp.get("name_list"));
                // tc 0 shows the cp value, any other tc the genre, each followed by the duration.
                if(tc==0) {
                    userViewHolder.genre.setText(resultp.get("cp_list") + " | " + resultp.get("duration_list"));
                }
                else
                {
                    userViewHolder.genre.setText(resultp.get("genre_list") + " | " + resultp.get("duration_list"));
                }

                // The "liv" category hides the subtitle; the explicit VISIBLE branch undoes that
                // on a recycled holder.
                if(resultp.get("category_list").equals("liv"))
                {
                    userViewHolder.genre.setVisibility(View.GONE);
                }
                else
                {
                    userViewHolder.genre.setVisibility(View.VISIBLE);
                }

                // The badge is set only when the play status is 0 and an isfree value exists; it
                // shows when that value contains "0", and otherwise keeps its earlier visibility.
                if (CheckUserInfo.getUserPlayStatus() == 0) {
                    String isFree = resultp.get("isfree_list");
                    if (isFree != null) {
                        if (isFree.contains("0"))
                            userViewHolder.badge.setVisibility(View.VISIBLE);
                        else
                            userViewHolder.badge.setVisibility(View.GONE);
                    }
                }
                // Picasso shows no_img_album while loading and if the image fails.
                Picasso.get()
                        .load(resultp.get("image_list"))
                        .placeholder(R.drawable.no_img_album)
                        .error(R.drawable.no_img_album)
                        .into(((UserViewHolder) viewHolder).image);
            } else if (viewHolder instanceof LoadingViewHolder) {
                LoadingViewHolder loadingViewHolder = (LoadingViewHolder) viewHolder;
                loadingViewHolder.progressBar.setIndeterminate(true);
            }
        }

        @Override
        public int getItemCount() {
            // Includes the placeholder row while a page is loading.
            return menuItems == null ? 0 : menuItems.size();
        }

        /**
         * Called by load_more_movie_handler after a page is merged or rolled back.
         */
        public void setLoaded() {
            isLoading = false;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

}
