/*
 * Shows the signed-in user's favourite videos as a two-column grid, fetched one page at a time
 * from the server. Invoke starts a background thread that fetches page current_page into
 * subc_movie, and movie_handler then turns that JSON into string maps in menuItems, attaches the
 * adapter and installs the load-more listener. When scrolling nears the end, the listener appends
 * a null placeholder row and LoadMoreInvoke fetches the next page into load_more_data, which
 * load_more_movie_handler merges in. The worker threads only write the shared JSON fields and send
 * an empty message, so all list and view changes happen in the handlers on the main thread.
 */
package com.obdafen.banglaflix.activity;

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

import androidx.annotation.NonNull;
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

public class MyListActivity extends AppCompatActivity {

    /**
     * Context passed to ActionClick when an item is tapped.
     */
    FragmentActivity activity;

    /**
     * Filled from the tapped row just before opening its content screen.
     */
    private String idOfSelectedVideo, categoryOfSelectedVideo;

    //Initialize
    public JSONObject subc_movie, load_more_data;
    /**
     * Full-screen progress shown while the first page loads and hidden when movie_handler runs.
     */
    private ProgressBar splashbar;
    private TextView tv_NoResult;
    /**
     * current_page is the page last requested (first request uses 1); numberOfColumns is the grid
     * span.
     */
    int current_page = 1, numberOfColumns   = 2;

    //Recycle View
    private RecyclerView mRecyclerView;
    /**
     * Must be created after the layout manager is set, because its constructor reads
     * mRecyclerView's layout manager.
     */
    private UserAdapter mUserAdapter;
    //Json
    private List<SingleVideoJson> jsonMovie = new ArrayList<>();
    /**
     * Holds the most recently parsed load-more page, converted into maps in
     * load_more_movie_handler.
     */
    private List<SingleVideoJson> jsonMovie2 = new ArrayList<>();
    /**
     * Backing list for the adapter; each row is a map keyed by the *_list names, and a null entry
     * at the end marks the loading row.
     */
    ArrayList<HashMap<String,String>> menuItems = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_list);

        activity = this;

        //Waiting Progress Initialize
        splashbar       = findViewById(R.id.splashMovieProgress);
        ThreeBounce threeBounce    = new ThreeBounce();
        splashbar.setIndeterminateDrawable(threeBounce);


        //RecyclerView creation
        mRecyclerView           = findViewById(R.id.recycleView);
        tv_NoResult             = findViewById(R.id.no_result);
        // GridLayoutManager is a LinearLayoutManager, which lets UserAdapter cast it to read
        // visible positions; setting it here before the adapter is built keeps that cast from
        // getting null.
        mRecyclerView.setLayoutManager(new GridLayoutManager(getApplicationContext(), numberOfColumns));



        mUserAdapter        = new UserAdapter();

        // On a freshly created activity menuItems is empty, so the first page is requested here.
        if(menuItems.size()==0) {
            Invoke();
        }
        else
        {
            mRecyclerView.setAdapter(mUserAdapter);
        }
    }

    //Thread Request Start
    public void Invoke(){
        try{

            // Clears any earlier empty-list message before the spinner is shown for the new
            // request.
            tv_NoResult.setText("");
            splashbar.setVisibility(View.VISIBLE);
            RequestThread requestThread = new RequestThread();
            requestThread.start();

        }catch (Exception e){
            Log.d("TAG", "Error in Requested Thread");

        }
    }


    public void LoadMoreInvoke(){
        try{

            // A new thread per request, since a Thread object can only be started once.
            RequestThreadLoadMore requestThreadloadMore = new RequestThreadLoadMore();
            requestThreadloadMore.start();

        }catch (Exception e){
            Log.d("TAG", "Error in Requested Thread");

        }
    }


    class UserAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>{

        /**
         * Row kinds: a data row, or the spinner row used for a null entry in menuItems.
         */
        private final int VIEW_TYPE_ITEM        = 0;
        private final int VIEW_TYPE_LOADING     = 1;

        private boolean isLoading;
        /**
         * Load-more fires once the last visible position is within this many rows of the end.
         */
        private int visibleThreshold = 5;
        private int lastVisibleItem, totalItemCount;

        private OnLoadMoreListener mOnLoadMoreListener;



        public UserAdapter(){
            // Cast works because the grid manager set in onCreate extends LinearLayoutManager.
            final LinearLayoutManager linearLayoutManager = (LinearLayoutManager) mRecyclerView.getLayoutManager();
            mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                    super.onScrolled(recyclerView, dx, dy);

                    totalItemCount = linearLayoutManager.getItemCount();
                    lastVisibleItem = linearLayoutManager.findLastVisibleItemPosition();
                    // Example: with 20 rows and last visible position 15, 20 <= 15 + 5, so one
                    // load is triggered; isLoading then blocks further triggers until setLoaded.
                    if (!isLoading && (totalItemCount <= (lastVisibleItem + visibleThreshold))) {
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
            // A null map is the placeholder added by onLoadMore, so it gets the spinner layout.
            return menuItems.get(position) == null ? VIEW_TYPE_LOADING : VIEW_TYPE_ITEM;
        }


        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int viewType) {

            if (viewType == VIEW_TYPE_ITEM) {
                View view = LayoutInflater.from(getApplicationContext()).inflate(R.layout.video_list_item_new, viewGroup, false);
                return new UserViewHolder(view);
            } else if (viewType == VIEW_TYPE_LOADING) {
                View view = LayoutInflater.from(getApplicationContext()).inflate(R.layout.layout_loading_item, viewGroup, false);
                return new LoadingViewHolder(view);
            }
            // Only reached for a type other than the two returned by getItemViewType.
            return null;
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder viewHolder, int position) {

            if (viewHolder instanceof UserViewHolder) {
                UserViewHolder userViewHolder = (UserViewHolder) viewHolder;

                HashMap<String, String> map            = new HashMap<>();
                map                                    = menuItems.get(position);
                userViewHolder.name.setText      (map.get("name_list"));
                userViewHolder.genre.setText     (map.get("genre_list") + " | " +map.get("duration_list"));
                // The free/paid badge is only updated when CheckUserInfo.getUserPlayStatus()
                // returns 0; a row whose isfree value contains "0" shows it.
                if(CheckUserInfo.getUserPlayStatus()==0)
                {
                    String isFree = map.get("isfree_list");
                    if(isFree!=null)
                    {
                        if(isFree.contains("0"))
                            userViewHolder.badge.setVisibility(View.VISIBLE);
                        else
                            userViewHolder.badge.setVisibility(View.GONE);
                    }

                }

                // Picasso loads the image asynchronously and shows no_img_album both while loading
                // and when the load fails.
                Picasso.get()
                        .load(map.get("image_list"))
                        .placeholder(R.drawable.no_img_album)
                        .error(R.drawable.no_img_album)
                        .into(userViewHolder.image);

            } else if (viewHolder instanceof LoadingViewHolder) {
                LoadingViewHolder loadingViewHolder = (LoadingViewHolder) viewHolder;
                // Spinner row just animates; it has no data to bind.
                loadingViewHolder.progressBar.setIndeterminate(true);
            }
        }


        @Override
        public int getItemCount() {
            // The count includes the trailing null placeholder while a page is loading.
            return menuItems == null ? 0 : menuItems.size();
        }


        //Handle Video on item click
        class UserViewHolder extends RecyclerView.ViewHolder{

            public TextView name, genre, badge;
            public ImageView image;


            public UserViewHolder(@NonNull View itemView) {
                super(itemView);

                //Menu Item
                name                    = itemView.findViewById(R.id.tv_card_title);
                genre                   = itemView.findViewById(R.id.tv_card_cp);
                image                   = itemView.findViewById(R.id.iv_card_image);
                badge                   = itemView.findViewById(R.id.tv_card_image_badge);


                //Set on click listener
                itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The position can be NO_POSITION while the list is changing; the
                        // resulting lookup error is caught and logged below.
                        int position = getAdapterPosition();
                        try {
                            HashMap<String,String> category = new HashMap<>();
                            category         = menuItems.get(position);
                            idOfSelectedVideo = category.get("contentid_list");
                            categoryOfSelectedVideo = category.get("category_list");

                            // Opens the content screen with the row's id, category and image URL.
                            ActionClick.goToContentOverViewActivity(activity, idOfSelectedVideo, categoryOfSelectedVideo, category.get("image_list"), "0");

                        }
                        catch (Exception e){
                            Log.d("Error", "Album onitem click");
                        }
                    }
                });
            }
        }


        class LoadingViewHolder extends RecyclerView.ViewHolder {
            public ProgressBar progressBar;

            public LoadingViewHolder(View view) {
                super(view);
                progressBar = view.findViewById(R.id.progressBar1);
                // Same ThreeBounce spinner style as the full-screen progress bar.
                ThreeBounce threeBounce    = new ThreeBounce();
                progressBar.setIndeterminateDrawable(threeBounce);
            }
        }


        /**
         * Called by load_more_movie_handler to let the scroll listener trigger the next page
         * again.
         */
        public void setLoaded() {
            isLoading = false;
        }
    }


    //Handler for Movie
    Handler movie_handler   = new Handler(){
        @Override
        public void handleMessage(@NonNull Message msg) {
            // The first-page spinner is hidden whatever the outcome.
            splashbar.setVisibility(View.GONE);

            try
            {
                // subc_movie stays null when the request threw, which leads to the empty-list
                // message below.
                if(subc_movie!=null){
                    tv_NoResult.setVisibility(View.GONE);
                    jsonMovie       = HTTPGateway.getDynamicCatJSONSeeAll(subc_movie);

                    // Each SingleVideoJson becomes a map keyed by the names the adapter and click
                    // handler read.
                    for (int i = 0; i < jsonMovie.size(); i++){
                        HashMap<String, String> map             = new HashMap<>();
                        SingleVideoJson singleVideoJson         = jsonMovie.get(i);
                        map.put("contentid_list", singleVideoJson.getId());
                        map.put("name_list",      singleVideoJson.getName());
                        map.put("image_list",     singleVideoJson.getImage());
                        map.put("category_list",  singleVideoJson.getCategory());
                        map.put("duration_list",  singleVideoJson.getDuration());
                        map.put("cp_list",        singleVideoJson.getCP());
                        map.put("genre_list",     singleVideoJson.getGenre());
                        map.put("isfree_list",    singleVideoJson.getIsfree());
                        menuItems.add(map);
                    }

                    // The adapter is attached only after the first page is in menuItems, so the
                    // grid appears with data.
                    mRecyclerView.setAdapter(mUserAdapter);
                    mUserAdapter.setOnLoadMoreListener(new OnLoadMoreListener() {
                        @Override
                        public void onLoadMore() {
                            // Appends the spinner row; load_more_movie_handler removes it before
                            // adding the new page.
                            menuItems.add(null);
                            mUserAdapter.notifyItemInserted(menuItems.size() - 1);
                            LoadMoreInvoke();
                        }
                    });


                }
                else {
                    Log.d("TAG", "Movie Action data not found");
                    tv_NoResult.setVisibility(View.VISIBLE);
                    tv_NoResult.setText("You don't have any videos in your favourite list.");
                }


            }
            catch (Exception e){
                // A parsing error is treated the same as an empty list.
                Log.d("TAG", "Error in Movie json");
                tv_NoResult.setVisibility(View.VISIBLE);
                tv_NoResult.setText("You don't have any videos in your favourite list.");
            }
        }
    };

    //Handler for loading more movies
    Handler load_more_movie_handler   = new Handler(){
        @Override
        public void handleMessage(@NonNull Message msg) {

            try
            {
                // When the request failed or returned nothing, load_more_data is null: the
                // placeholder is dropped, the page steps back and scrolling asks for it again.
                if(load_more_data==null){
                    // Removes the trailing placeholder; after removal size() equals its former
                    // index, e.g. 21 entries become 20 and row 20 is reported removed.
                    menuItems.remove(menuItems.size() - 1);
                    mUserAdapter.notifyItemRemoved(menuItems.size());
                    current_page = current_page - 1;
                    mUserAdapter.setLoaded();
                }
                else {
                    // The placeholder is removed before the new page is added, so new rows follow
                    // the last real row.
                    menuItems.remove(menuItems.size() - 1);
                    mUserAdapter.notifyItemRemoved(menuItems.size());
                    jsonMovie2  = HTTPGateway.getDynamicCatJSONSeeAll(load_more_data);

                    // An empty page shows a toast and returns without setLoaded, so isLoading
                    // stays true and scrolling triggers no further requests; current_page keeps
                    // the advanced value.
                    if(jsonMovie2.size()==0)
                    {
                        Toast.makeText(getApplicationContext(), "No More Item to Load", Toast.LENGTH_SHORT).show();
                        return;
                    }


                    for (int i = 0; i < jsonMovie2.size(); i++){
                        HashMap<String, String> map             = new HashMap<>();
                        SingleVideoJson singleVideoJson         = jsonMovie2.get(i);
                        map.put("contentid_list", singleVideoJson.getId());
                        map.put("name_list",      singleVideoJson.getName());
                        map.put("image_list",     singleVideoJson.getImage());
                        map.put("category_list",  singleVideoJson.getCategory());
                        map.put("duration_list",  singleVideoJson.getDuration());
                        map.put("cp_list",        singleVideoJson.getCP());
                        map.put("genre_list",     singleVideoJson.getGenre());
                        map.put("isfree_list",    singleVideoJson.getIsfree());

                        menuItems.add(map);
                    }

                    // The whole list is refreshed instead of notifying only the inserted range.
                    mUserAdapter.notifyDataSetChanged();
                    // Re-enables load-more only after the new rows are in the list.
                    mUserAdapter.setLoaded();


                }

            }
            catch (Exception e){
                // Only logged; the list and isLoading are left as they were at the point of
                // failure.
                Log.d("TAG", "Error in Load More Movie json");
            }
        }
    };


    //Thread for Movie request
    public class RequestThread  extends Thread{

        public void run(){
            synchronized (this){
                try {


                    // Requests page current_page of the favourite list for the user's MSISDN; the
                    // result is handed over through the shared field subc_movie.
                    subc_movie =  ServerUtilities.requestForMyList(getApplicationContext(), CheckUserInfo.getUserMsisdn(), current_page);

                } catch (Exception e){
                    Log.d("TAG", "Error in data thread");
                }
            }

            //Sending Respond Movie
            movie_handler.sendEmptyMessage(0);

        }
    }



    //Thread for the next page request
    public class RequestThreadLoadMore  extends Thread{

        public void run(){
            synchronized (this){
                try {
                    // The page number advances before the request; the handler steps it back when
                    // the request fails.
                    current_page = current_page + 1;

                    // Result is read by load_more_movie_handler from the shared load_more_data
                    // field.
                    load_more_data =  ServerUtilities.requestForMyList(getApplicationContext(), CheckUserInfo.getUserMsisdn(), current_page);

                } catch (Exception e){
                    // Clearing the field makes the handler take its rollback branch instead of
                    // reusing the previous page's data.
                    load_more_data = null;
                    Log.d("TAG", "Error in data thread");
                }
            }

            //Sending Respond Movie
            load_more_movie_handler.sendEmptyMessage(0);

        }
    }


}
