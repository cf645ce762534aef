/*
 * Shows the signed-in user's continue-watching videos as a paged two-column grid. onCreate builds
 * the grid and adapter, then Invoke starts RequestThread, which fetches page current_page into
 * subc_movie and posts to movie_handler; the handler turns the reply into one HashMap per row in
 * menuItems, attaches the adapter and registers the load-more listener. When scrolling nears the
 * end, the adapter's scroll listener fires that listener, which appends a null placeholder row and
 * starts RequestThreadLoadMore. load_more_movie_handler then removes the placeholder, appends the
 * next page or steps current_page back, and reopens the adapter's loading flag. menuItems is
 * changed only from the handlers and the listener, which run on the main thread.
 */
package com.obdafen.banglaflix.activity;

import android.os.Bundle;
import android.os.Handler;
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

public class SeeRecentActivity extends AppCompatActivity {

    /**
     * subc_movie holds the raw reply for the first page. It stays null when the request throws,
     * which sends movie_handler to its not-found branch.
     */
    public String subc_movie, catCode, actionbarTitle;
    private String categoryOfSelectedVideo;
    /**
     * Raw reply of the latest load-more request. It is set to null when the request throws, so the
     * handler takes the failure branch.
     */
    public String load_more_data;
    /**
     * Page number sent to the server, starting at 1. The worker thread raises it before each
     * load-more request, and the failure branch of load_more_movie_handler lowers it again.
     */
    int current_page = 1;
    private RecyclerView mRecyclerView;
    private UserAdapter mUserAdapter;
    FragmentActivity activity;
    private ProgressBar splashbar;
    private String idOfSelectedVideo;
    int numberOfColumns = 2;
    public int tc = 0, resolution = 0;
    /**
     * Parsed items of the first page and of the latest extra page. Each list is replaced on every
     * reply and copied row by row into menuItems.
     */
    private java.util.List<SingleVideoJson> jsonMovie = new java.util.ArrayList<>();
    private java.util.List<SingleVideoJson> jsonMovie2 = new java.util.ArrayList<>();
    /**
     * Rows shown by the adapter, one map per video, keyed by names such as "name_list". A null
     * entry is the loading row, which getItemViewType maps to VIEW_TYPE_LOADING.
     */
    ArrayList<HashMap<String, String>> menuItems = new ArrayList<HashMap<String, String>>();

    /**
     * A Handler built without a Looper binds to the thread that creates the activity, which is the
     * main thread. The grid and views can therefore be changed here after the worker thread posts.
     */
    Handler movie_handler = new Handler() {
        @Override
        public void handleMessage(android.os.Message msg) {
            // The spinner is hidden before anything else, so it goes away even when the reply is
            // null or parsing throws.
            splashbar.setVisibility(View.GONE);
            try {
                if (subc_movie != null) {
                    jsonMovie = HTTPGateway.getDynamicJSONContinueWatchSR(subc_movie);
                    for (int i = 0; i < jsonMovie.size(); i++) {
                        HashMap<String, String> map = new HashMap<>();
                        final SingleVideoJson videoItem = jsonMovie.get(i);
                        map.put("contentid_list", videoItem.getId());
                        map.put("name_list", videoItem.getName());
                        map.put("image_list", videoItem.getImage());
                        map.put("category_list", videoItem.getCategory());
                        map.put("duration_list", videoItem.getDuration());
                        map.put("cp_list", videoItem.getCP());
                        map.put("genre_list", videoItem.getGenre());
                        map.put("hd_list", videoItem.getHD());
                        map.put("isfree_list", videoItem.getIsfree());
                        menuItems.add(map);
                    }
                    // The adapter is attached only once the first page is in menuItems. The
                    // load-more listener is also set only here, so extra pages are requested only
                    // after a first reply was parsed.
                    mRecyclerView.setAdapter(mUserAdapter);
                    mUserAdapter.setOnLoadMoreListener(new OnLoadMoreListener() {
                        @Override
                        public void onLoadMore() {
                            // The null row makes the adapter show a spinner cell at the end while
                            // the request runs. load_more_movie_handler removes it again in both
                            // of its branches.
                            menuItems.add(null);
                            // With 20 loaded rows, the placeholder sits at index 20, which is
                            // size() - 1 after the add.
                            mUserAdapter.notifyItemInserted(menuItems.size() - 1);
                            LoadMoreInvoke();
                        }
                    });
                } else {
                    Log.d("TAG", "Movie Action data not found");
                }
            } catch (java.lang.Exception e) {
                Log.d("TAG", "Error in Movie json");
            }
        }
    };

    Handler load_more_movie_handler = new Handler() {
        @Override
        public void handleMessage(android.os.Message msg) {
            try {
                if (load_more_data != null) {
                    // The call uses the size after removal, which equals the placeholder's former
                    // index. For example, with 21 entries the size drops to 20, and index 20 is
                    // reported as removed.
                    menuItems.remove(menuItems.size() - 1);
                    mUserAdapter.notifyItemRemoved(menuItems.size());
                    jsonMovie2 = HTTPGateway.getDynamicJSONContinueWatchSR(load_more_data);
                    // On an empty page only a toast is shown. setLoaded is not called here, so
                    // isLoading stays true and scrolling starts no further requests.
                    if (jsonMovie2.size() == 0) {
                        Toast.makeText(getApplicationContext(), "No More Item to Load", Toast.LENGTH_SHORT).show();
                    } else {
                        for (int i = 0; i < jsonMovie2.size(); i++) {
                            HashMap<String, String> map = new HashMap<>();
                            final SingleVideoJson videoItem = jsonMovie2.get(i);
                            map.put("contentid_list", videoItem.getId());
                            map.put("name_list", videoItem.getName());
                            map.put("image_list", videoItem.getImage());
                            map.put("category_list", videoItem.getCategory());
                            map.put("duration_list", videoItem.getDuration());
                            map.put("cp_list", videoItem.getCP());
                            map.put("genre_list", videoItem.getGenre());
                            map.put("hd_list", videoItem.getHD());
                            map.put("isfree_list", videoItem.getIsfree());
                            menuItems.add(map);
                        }
                        // notifyDataSetChanged rebinds every row. setLoaded clears isLoading so
                        // the scroll listener can trigger the next page.
                        mUserAdapter.notifyDataSetChanged();
                        mUserAdapter.setLoaded();
                    }
                } else {
                    // A failed request drops the placeholder and steps the page back, and
                    // scrolling on asks for that page again.
                    menuItems.remove(menuItems.size() - 1);
                    mUserAdapter.notifyItemRemoved(menuItems.size());
                    current_page--;
                    mUserAdapter.setLoaded();
                }
            } catch (java.lang.Exception e) {
                Log.d("TAG", "Error in Load More Movie json");
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_content_see_all);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        activity = this;
        getSupportActionBar().setTitle("Continue Watching");
        splashbar = findViewById(R.id.splashMovieProgress);

        ThreeBounce threeBounce = new ThreeBounce();
        splashbar.setIndeterminateDrawable(threeBounce);

        mRecyclerView = findViewById(R.id.recycleView);
        // The adapter constructor casts this layout manager to LinearLayoutManager, which works
        // because GridLayoutManager extends it. For that reason the layout manager must be set
        // before the adapter is created.
        mRecyclerView.setLayoutManager(new GridLayoutManager(getApplicationContext(), numberOfColumns));
        mUserAdapter = new UserAdapter();

        // menuItems is an instance field that starts empty, so a newly created activity always
        // fetches the first page.
        if (menuItems.size() == 0) {
            Invoke();
        } else {
            mRecyclerView.setAdapter(mUserAdapter);
        }
    }


    public void Invoke() {
        try {
            splashbar.setVisibility(View.VISIBLE);
            new SeeRecentActivity.RequestThread().start();
        } catch (Exception e) {
            Log.d("TAG", "Error in Requested Thread");
        }
    }

    /**
     * Runs the network call off the main thread. It posts message 0 whether or not the call threw,
     * so the spinner is always hidden.
     */
    public class RequestThread extends Thread {

        @Override
        public void run() {
            synchronized (this) {
                try {
                    subc_movie = ServerUtilities.checkContinueWatch(getApplicationContext(), CheckUserInfo.getUserMsisdn(), current_page);
                } catch (Exception e) {
                    Log.d("TAG", "Error in data thread");
                }
            }
            movie_handler.sendEmptyMessage(0);
        }
    }


    public void LoadMoreInvoke() {
        try {
            new RequestThreadLoadMore().start();
        } catch (Exception e) {
            Log.d("TAG", "Error in Requested Thread");
        }
    }

    /**
     * Raises current_page before asking. After the first page (1), the first load-more asks for
     * page 2.
     */
    public class RequestThreadLoadMore extends Thread {

        @Override
        public void run() {
            synchronized (this) {
                try {
                    current_page++;
                    load_more_data = ServerUtilities.checkContinueWatch(getApplicationContext(), CheckUserInfo.getUserMsisdn(), current_page);


                } catch (Exception e) {
                    load_more_data = null;
                    Log.d("TAG", "Error in data thread");
                }
            }

            // Sent even when the request threw, so the handler always runs and clears the
            // placeholder.
            load_more_movie_handler.sendEmptyMessage(0);
        }
    }
    /**
     * One grid card. A click looks up its row in menuItems by adapter position and opens the
     * content overview for that video.
     */
    class UserViewHolder extends RecyclerView.ViewHolder {
        public TextView name, genre, badge;
        public ImageView image;

        public UserViewHolder(View itemView) {
            super(itemView);
            name = itemView.findViewById(R.id.tv_card_title);
            genre = itemView.findViewById(R.id.tv_card_cp);
            image = itemView.findViewById(R.id.iv_card_image);
            badge = itemView.findViewById(R.id.tv_card_image_badge);

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // getAdapterPosition returns -1 for a row being removed. menuItems.get(-1)
                    // then throws, which the catch below logs.
                    int position = UserViewHolder.this.getAdapterPosition();
                    try {
                        HashMap<String, String> map = new HashMap<>();
                        map = menuItems.get(position);
                        idOfSelectedVideo = map.get("contentid_list");
                        categoryOfSelectedVideo = map.get("category_list");

                        ActionClick.goToContentOverViewActivity(activity, idOfSelectedVideo, categoryOfSelectedVideo, map.get("image_list"), map.get("hd_list"));

                    } catch (Exception e) {
                        Log.d("Error", "Album onitem click");
                    }
                }
            });
        }
    }

    /**
     * Holder for the null placeholder row, showing the ThreeBounce spinner.
     */
    class LoadingViewHolder extends RecyclerView.ViewHolder {
        public ProgressBar progressBar;

        public LoadingViewHolder(View itemView) {
            super(itemView);
            progressBar = itemView.findViewById(R.id.progressBar1);
            ThreeBounce threeBounce = new ThreeBounce();
            progressBar.setIndeterminateDrawable(threeBounce);
        }
    }

    /**
     * Reads rows directly from the activity's menuItems, so every change to that list must be
     * followed by a notify call.
     */
    class UserAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        private final int VIEW_TYPE_ITEM = 0;
        private final int VIEW_TYPE_LOADING = 1;

        private boolean isLoading;
        private OnLoadMoreListener mOnLoadMoreListener;

        private int lastVisibleItem, totalItemCount;
        /**
         * Distance from the end that triggers a load. With 20 items and the last visible index at
         * 15, 20 <= 15 + 5 holds, so the next page is requested.
         */
        private int visibleThreshold = 5;


        public UserAdapter() {
            final LinearLayoutManager linearLayoutManager = (LinearLayoutManager) mRecyclerView.getLayoutManager();

            mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                    super.onScrolled(recyclerView, dx, dy);

                    totalItemCount = linearLayoutManager.getItemCount();
                    lastVisibleItem = linearLayoutManager.findLastVisibleItemPosition();

                    // isLoading blocks repeat triggers while a request is pending, since
                    // onScrolled fires many times during one swipe.
                    if (!isLoading && totalItemCount <= (lastVisibleItem + visibleThreshold)) {
                        if (mOnLoadMoreListener != null) {
                            mOnLoadMoreListener.onLoadMore();
                        }
                        // Set after firing and only reset by setLoaded. The set happens even when
                        // no listener is registered yet.
                        isLoading = true;
                    }
                }
            });
        }

        public void setOnLoadMoreListener(OnLoadMoreListener mOnLoadMoreListener) {
            this.mOnLoadMoreListener = mOnLoadMoreListener;
        }

        @Override
        public int getItemViewType(int position) {
            return menuItems.get(position) == null ? VIEW_TYPE_LOADING : VIEW_TYPE_ITEM;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

            if (viewType == VIEW_TYPE_ITEM) {
                View v = LayoutInflater.from(getApplicationContext()).inflate(R.layout.video_list_item_new, parent, false);
                UserViewHolder vh = new UserViewHolder(v); // pass the view to View Holder
                return vh;

            } else if (viewType == VIEW_TYPE_LOADING) {
                View v = LayoutInflater.from(getApplicationContext()).inflate(R.layout.layout_loading_item, parent, false);
                LoadingViewHolder vh = new LoadingViewHolder(v); // pass the view to View Holder
                return vh;
            }
            // Not reached in practice, because getItemViewType returns only 0 or 1.
            return null;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            if (holder instanceof UserViewHolder) {

                HashMap<String, String> resultMap = new HashMap<>();
                resultMap = menuItems.get(position);
                final UserViewHolder userViewHolder = (UserViewHolder) holder;
                userViewHolder.name.setText(resultMap.get("name_list"));
                userViewHolder.genre.setText(resultMap.get("genre_list"));
                // The badge is changed only when the play status is 0 and the free flag is
                // present. A value containing "0" shows it. Otherwise a recycled card keeps its
                // previous badge visibility.
                if (CheckUserInfo.getUserPlayStatus() == 0) {
                    String freetv = resultMap.get("isfree_list");
                    if (freetv != null) {
                        if (freetv.contains("0")) {
                            userViewHolder.badge.setVisibility(View.VISIBLE);
                        } else {
                            userViewHolder.badge.setVisibility(View.GONE);
                        }
                    }
                }


                // Picasso loads the image asynchronously and shows no_img_album both while loading
                // and on failure.
                Picasso
                        .get()
                        .load(resultMap.get("image_list"))
                        .placeholder(R.drawable.no_img_album)
                        .error(R.drawable.no_img_album)
                        .into(userViewHolder.image);

            } else if (holder instanceof LoadingViewHolder) {
                LoadingViewHolder loadingViewHolder = (LoadingViewHolder) holder;
                loadingViewHolder.progressBar.setIndeterminate(true);
            }
        }

        @Override
        public int getItemCount() {
            // Returns 0 if menuItems is null, although the field is initialized at declaration.
            return menuItems == null ? 0 : menuItems.size();
        }

        public void setLoaded() {
            isLoading = false;
        }
    }
}
