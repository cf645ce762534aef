/*
 * Shows a two-column grid of movies fetched from the server one page at a time, and appends
 * further pages as the user scrolls near the end. Background threads store each page's JSON in
 * shared fields (subc_movie, load_more_data) and then signal a Handler, which turns the entries
 * into string maps in menuItems and attaches or refreshes the adapter. menuItems is the adapter's
 * only backing list, and a trailing null in it stands for the loading row while another page is
 * being fetched. current_page is shared between the request threads and the load-more handler,
 * which advance it and roll it back. Tapping an item opens an overview screen for that video.
 */
package com.obdafen.banglaflix.fragment;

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

import androidx.fragment.app.Fragment;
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

public class MovieFragment extends Fragment {

    public static final String FRAGMENT_TAG = "MovieFragment";
    //data related variables
    public JSONObject subc_movie;
    /**
     * Response of the latest load-more request; the request thread sets it to null when the call
     * throws, and the load-more handler reads null as a failed page.
     */
    public JSONObject load_more_data;

    FragmentActivity activity;
    /**
     * Page number sent to the server. It starts at 1 for the first request, each load-more thread
     * raises it, and a failed load-more lowers it again. Example: the first page is 1 and the
     * first scroll asks for 2; if that fails it goes back to 1, so the next scroll asks for 2
     * again.
     */
    int current_page =1;

    private String idOfSelectedVideo;
    private String categoryOfSelectedVideo;
    //Widget Variables
    private RecyclerView mRecyclerView;
    private ProgressBar splashbar;

    //view related variables
    int numberOfColumns;
    //Items of the first loaded page
    private List<SingleVideoJson> jsonMovie = new ArrayList<SingleVideoJson>();

    //Items of the most recently loaded extra page
    private List<SingleVideoJson> jsonMovie2 = new ArrayList<SingleVideoJson>();

    /**
     * Backing list for the adapter: one map per video keyed by the "_list" names, plus a trailing
     * null while a load-more is pending. It outlives the view, so a non-empty list lets
     * onCreateView skip the network request.
     */
    ArrayList<HashMap<String, String>> menuItems =  new ArrayList<HashMap<String,String>>();

    private UserAdapter mUserAdapter;

    public MovieFragment(){
        // Column count of the grid layout manager built in onCreateView.
        numberOfColumns=2;
    }
    @Override
    public void onCreate(Bundle savedInstance){
        super.onCreate(savedInstance);
        // Kept for the item click handler, which passes it to goToContentOverViewActivity.
        activity = getActivity();
    }



    //Already loaded items are reused when the view is created again
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_movie_listview_new, container, false);

        //Remember the currently selected section
        CheckUserInfo.setCurrentSection(getActivity(), "video");

        splashbar = v.findViewById(R.id.splashMovieProgress);
        ThreeBounce threeBounce = new ThreeBounce();
        // Replaces the spinner's default indeterminate drawable with the ThreeBounce animation.
        splashbar.setIndeterminateDrawable(threeBounce);

        mRecyclerView = v.findViewById(R.id.recycleView);
        // Must be set before the adapter is built, because UserAdapter's constructor reads this
        // manager from mRecyclerView and casts it to LinearLayoutManager, which GridLayoutManager
        // extends.
        mRecyclerView.setLayoutManager(new GridLayoutManager(getActivity(), numberOfColumns));

        // A fresh adapter is built on every view creation, so that its scroll listener is
        // registered on this new RecyclerView.
        mUserAdapter = new UserAdapter();

        // An empty list means nothing has loaded yet, so the first page is fetched and the handler
        // attaches the adapter later. Otherwise the kept items are shown at once.
        if(menuItems.size()==0) {
            Invoke();
        }
        else {
            mRecyclerView.setAdapter(mUserAdapter);
            mUserAdapter.setOnLoadMoreListener(loadMore);
        }

        return v;
    }

    /** Set on each adapter this fragment builds, once it shows items. */
    final OnLoadMoreListener loadMore = new OnLoadMoreListener() {
        @Override
        public void onLoadMore() {
            // Appends the null entry that getItemViewType turns into the loading row. The
            // load-more handler removes this last entry when the response arrives.
            menuItems.add(null);
            mUserAdapter.notifyItemInserted(menuItems.size() - 1);
            LoadMoreInvoke();
        }
    };

    /**
     * Handles the first-page response. Handler() binds to the looper of the thread that constructs
     * the fragment, so the view changes below run there rather than on the request thread.
     */
    Handler movie_handler =new Handler()
    {
        @Override
        public void handleMessage(Message msg) {
            //For Hiding the Progress Bar
            splashbar.setVisibility(View.GONE);
            try {

                if (subc_movie != null)
                {
                    jsonMovie = HTTPGateway.getDynamicCatJSONSeeAll(subc_movie);

                    for (int i=0;i<jsonMovie.size();i++)
                    {
                        //Using HashMap so that it can hold key value pair
                        HashMap<String, String> map = new HashMap<String, String>();

                        //Taking a Video List Item Object
                        SingleVideoJson videoItem = jsonMovie.get(i);

                        //Creating a new hash map type object to contain all properties (key & value pair)
                        // of a video item so that all video list items can be contained in menuItems data structure
                        map.put("contentid_list", videoItem.getId());
                        map.put("name_list", videoItem.getName());
                        map.put("image_list", videoItem.getImage());
                        map.put("category_list", videoItem.getCategory());
                        map.put("duration_list", videoItem.getDuration());
                        map.put("cp_list", videoItem.getCP());
                        map.put("genre_list", videoItem.getGenre());
                        map.put("hd_list", videoItem.getHD());
                        map.put("isfree_list", videoItem.getIsfree());
                        // Adding HashList to ArrayList
                        menuItems.add(map);
                    }

                    // Load-more requests can start only once this listener is set, because the
                    // adapter's scroll listener calls onLoadMore only when a listener is present.
                    mRecyclerView.setAdapter(mUserAdapter);
                    mUserAdapter.setOnLoadMoreListener(loadMore);
                }

                else
                {
                    // Reached when the request threw before setting subc_movie, or when the server
                    // call returned null.
                    Log.d("TAG","Movie Action data not found");
                }

            }
            catch(Exception e)
            {
                Log.d("TAG","Error in Movie json");
            }
        }
    };

    /**
     * Fetches the first page off the main thread. If the call throws, subc_movie keeps its
     * previous value, which is null on a first run, and the handler is signalled either way.
     */
    public class RequestThread extends Thread {
        public void run() {

            synchronized (this) {

                try {
                    subc_movie = ServerUtilities.requestForCatJsonPost(getActivity(),"mov",0,current_page,0);
                } catch (Exception e) {
                    Log.d("TAG", "Error in data thread");
                }
            }
            // Signalled outside the try, so the spinner is hidden even after a failed request.
            movie_handler.sendEmptyMessage(0);
        }

    }

    public class RequestThreadLoadMore extends Thread {
        public void run() {

            synchronized (this) {

                try {
                    // The page number advances before the request; the handler steps it back when
                    // the request fails.
                    current_page++;
                    load_more_data = ServerUtilities.requestForCatJsonPost(getActivity(),"mov",0,current_page,0);
                } catch (Exception e) {
                    // Cleared so the handler sees a failure instead of the previous page's
                    // response still held in the field.
                    load_more_data = null;
                    Log.d("TAG", "Error in data thread");
                }
            }
            load_more_movie_handler.sendEmptyMessage(0);
        }

    }



    Handler load_more_movie_handler =new Handler()
    {
        @Override
        public void handleMessage(Message msg) {
            try {

                if (load_more_data != null)
                {

                    //remove the null loading placeholder added in onLoadMore
                    menuItems.remove(menuItems.size() - 1);
                    // After the removal, the placeholder's old index equals menuItems.size().
                    // Example: 10 items plus the placeholder make size 11; removing it leaves 10,
                    // so position 10 is reported as removed.
                    mUserAdapter.notifyItemRemoved(menuItems.size());

                    jsonMovie2 = HTTPGateway.getDynamicCatJSONSeeAll(load_more_data);

                    // This branch does not call setLoaded, so after an empty page isLoading stays
                    // true and further scrolling requests no more pages.
                    if(jsonMovie2.size()==0)
                    {
                        Toast.makeText(getActivity(), "No More Item to Load", Toast.LENGTH_SHORT).show();
                    }

                    else {

                        for (int i = 0; i < jsonMovie2.size(); i++) {
                            //Using HashMap so that it can hold key value pair
                            HashMap<String, String> map = new HashMap<String, String>();

                            //Taking a Video List Item Object
                            SingleVideoJson videoItem = jsonMovie2.get(i);

                            //Creating a new hash map type object to contain all properties (key & value pair)
                            // of a video item so that all video list items can be contained in menuItems data structure
                            map.put("contentid_list", videoItem.getId());
                            map.put("name_list", videoItem.getName());
                            map.put("image_list", videoItem.getImage());
                            map.put("category_list", videoItem.getCategory());
                            map.put("duration_list", videoItem.getDuration());
                            map.put("cp_list", videoItem.getCP());
                            map.put("genre_list", videoItem.getGenre());
                            map.put("hd_list", videoItem.getHD());
                            map.put("isfree_list", videoItem.getIsfree());

                            // Adding HashList to ArrayList
                            menuItems.add(map);
                        }

                        // The whole list is redrawn rather than only the appended range. setLoaded
                        // then lets the next scroll near the end start another page.
                        mUserAdapter.notifyDataSetChanged();
                        mUserAdapter.setLoaded();

                    }

                }
                else
                {
                    // A failed request drops the placeholder and steps the page back, and
                    // scrolling on asks for that page again.
                    menuItems.remove(menuItems.size() - 1);
                    mUserAdapter.notifyItemRemoved(menuItems.size());
                    current_page--;
                    mUserAdapter.setLoaded();
                }
            }
            catch(Exception e)
            {
                // An exception here skips setLoaded, so isLoading stays set.
                Log.d("TAG","Error in Load More Movie json");
            }
        }
    };



    /**
     * Shows the spinner and starts the first-page request. It relies on onCreateView having
     * already assigned splashbar.
     */
    public void Invoke()
    {
        try {
            splashbar.setVisibility(View.VISIBLE);
            RequestThread d = new RequestThread();
            d.start();

        }
        catch (Exception e)
        {
            Log.d("TAG","Error in Requested Thread");
        }

    }

    /**
     * Starts a load-more request. Its handler, not this method, removes the placeholder that
     * onLoadMore added.
     */
    public void LoadMoreInvoke()
    {
        try {
            RequestThreadLoadMore d = new RequestThreadLoadMore();
            d.start();

        }
        catch (Exception e)
        {
            Log.d("TAG","Error in Requested Thread");
        }

    }


    @Override
    public void onDestroy(){
        super.onDestroy();
    }

    /* ----------------- RECYCLER VIEW RELATED DEFINITION [RECYCLER-VIEW HOLDER, ADAPTER, LOAD-MORE LISTENER] ----------------- */

    //Define the UserViewViewHolder which is used for defining the layout
    //for each Row of listView
    class UserViewHolder extends RecyclerView.ViewHolder {

        public TextView name;
        public TextView genre;
        public ImageView image;
        public TextView badge;
        /**
         * Looks up the card's title, subtitle, image and badge views, and registers a click
         * handler that opens the tapped item.
         */
        public UserViewHolder(View itemView) {
            super(itemView);
            name = itemView.findViewById(R.id.tv_card_title);
            genre = itemView.findViewById(R.id.tv_card_cp);
            image = itemView.findViewById(R.id.iv_card_image);
            badge = itemView.findViewById(R.id.tv_card_image_badge);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // getAdapterPosition returns -1 while the list is being changed; menuItems.get
                    // then throws, and the catch only logs it.
                    int position = getAdapterPosition();
                    try {
                        //Using HashMap so that it can hold key value pair
                        HashMap<String, String> map = new HashMap<String, String>();

                        map = menuItems.get(position);
                        idOfSelectedVideo = map.get("contentid_list");
                        categoryOfSelectedVideo = map.get("category_list");
                        // Sends the item's id, category, image URL and HD value to the overview
                        // screen.
                        ActionClick.goToContentOverViewActivity(activity, idOfSelectedVideo, categoryOfSelectedVideo, map.get("image_list"), map.get("hd_list"));

                    } catch (Exception e) {
                        Log.d("Error", "Album onitem click");
                    }

                }
            });
        }

    }

    //Holder for the loading row shown at the bottom of the list
    class LoadingViewHolder extends RecyclerView.ViewHolder {

        public ProgressBar progressBar;
        public LoadingViewHolder(View itemView) {
            super(itemView);
            progressBar = itemView.findViewById(R.id.progressBar1);
            ThreeBounce threeBounce = new ThreeBounce();
            // Gives the loading row the same ThreeBounce animation as the full-screen spinner.
            progressBar.setIndeterminateDrawable(threeBounce);
        }

    }

    class UserAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        /**
         * View type 1 is used for null entries in menuItems (the loading row), and type 0 for
         * every video map.
         */
        private final int VIEW_TYPE_ITEM = 0;
        private final int VIEW_TYPE_LOADING = 1;
        /**
         * A load starts when the item count is at most the last visible position plus 5. Example:
         * with 20 items and last visible position 15, 20 <= 20, so onLoadMore fires; at position
         * 14 it does not.
         */
        private int visibleThreshold = 5, lastVisibleItem, totalItemCount;
        /**
         * Set to true whenever the scroll check fires, and cleared only by setLoaded, so a second
         * page is not requested while one is pending.
         */
        private boolean isLoading;
        private OnLoadMoreListener mOnLoadMoreListener;
        public UserAdapter() {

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
            // A null entry is the placeholder added by onLoadMore.
            return menuItems.get(position) == null ? VIEW_TYPE_LOADING : VIEW_TYPE_ITEM;
        }
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            if (viewType == VIEW_TYPE_ITEM) {
                View view = LayoutInflater.from(getActivity()).inflate(R.layout.video_list_item_new, parent, false);
                return new UserViewHolder(view);
            } else if (viewType == VIEW_TYPE_LOADING) {
                View view = LayoutInflater.from(getActivity()).inflate(R.layout.layout_loading_item, parent, false);
                return new LoadingViewHolder(view);
            }
            return null;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            if (holder instanceof UserViewHolder) {

                //Using HashMap so that it can hold key value pair
                HashMap<String, String> map = new HashMap<String, String>();

                map = menuItems.get(position);
                UserViewHolder userViewHolder = ((UserViewHolder) holder);
                userViewHolder.name.setText(map.get("name_list"));
                // Subtitle shows the cp and duration values joined by " | ".
                userViewHolder.genre.setText(map.get("cp_list")+ " | " + map.get("duration_list"));

                // The badge is changed only when getUserPlayStatus() is 0 and isfree_list is
                // non-null: a value containing "0" shows it, and any other value hides it. In
                // every other case the recycled view keeps whatever visibility it had before.
                if(CheckUserInfo.getUserPlayStatus()==0){
                    String isFree=map.get("isfree_list");
                    if(isFree!=null)
                    {
                        if(isFree.contains("0"))
                            userViewHolder.badge.setVisibility(View.VISIBLE);
                        else
                            userViewHolder.badge.setVisibility(View.GONE);
                    }
                }
                // Picasso shows no_img while the image loads and also when loading fails.
                Picasso.get().load(map.get("image_list")).placeholder(R.drawable.no_img).error(R.drawable.no_img).into(userViewHolder.image);
            } else if (holder instanceof LoadingViewHolder) {
                LoadingViewHolder loadingViewHolder = ((LoadingViewHolder) holder);
                loadingViewHolder.progressBar.setIndeterminate(true);

            }
        }

        @Override
        public int getItemCount() {
            return menuItems == null ? 0 : menuItems.size();
        }

        /**
         * Called by the load-more handler once a page is added or a request fails, so scrolling
         * can trigger the next request.
         */
        public void setLoaded() {
            isLoading = false;
        }
    }
    /* ----------------- END OF RECYCLER VIEW RELATED DEFINITION [RECYCLER-VIEW HOLDER, ADAPTER, LOAD-MORE LISTENER] ----------------- */
}
