/*
 * Runs a video search screen: text typed into the toolbar SearchView, or sent in an ACTION_SEARCH
 * intent, goes to the server on a background thread, and the reply becomes a two-column grid of
 * result cards. Each request thread stores its JSON reply in a field and posts an empty message to
 * a Handler on the main thread, which parses the reply, rebuilds the shared menuItems list and
 * updates the adapter. Scrolling near the end of the grid appends a null loading row and fetches
 * the next page the same way, and current_page is shared by the first-page and load-more paths.
 * Tapping a card opens the content overview screen for that item.
 */
package com.obdafen.banglaflix.activity;

import android.app.SearchManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SearchView;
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
import com.facebook.appevents.AppEventsConstants;
import com.facebook.appevents.AppEventsLogger;
import com.github.ybq.android.spinkit.style.ThreeBounce;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

/**
 * Implementing the listener lets the toolbar SearchView report every text change to this activity.
 */
public class SearchActivity extends AppCompatActivity implements SearchView.OnQueryTextListener {

	/**
	 * The adapter reads this list directly: one map per result, keyed "contentid_list",
	 * "name_list" and so on, plus a null entry while a page is loading. It stays null until the
	 * first non-empty reply is parsed, so code that reads it checks for null first.
	 */
	ArrayList<HashMap<String, String>> menuItems;
	private ProgressBar splashbar;
	private TextView tv_NoResult;
	private RecyclerView mRecyclerView;
	private UserAdapter mUserAdapter;
	private String idOfSelectedVideo, categoryOfSelectedVideo;
	/**
	 * Page number sent with each request. Invoke sets it back to 1 for a new query, each load-more
	 * request raises it, and a failed load-more lowers it again.
	 */
	int current_page=1;
	AppEventsLogger logger;

	FragmentActivity activity;
	/**
	 * Background threads write these fields and the handlers read them on the main thread. A null
	 * value means the request threw or returned nothing.
	 */
	public JSONObject subc_movie, load_more_data;
	private List<SingleVideoJson> jsonMovie = new ArrayList<SingleVideoJson>();
	private List<SingleVideoJson> jsonMovie2 = new ArrayList<SingleVideoJson>();
	/**
	 * Holds the latest query text. Request threads send it, and RequestThread compares its own
	 * copy with it to detect a reply that is out of date.
	 */
	private String search_string;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
		setContentView(R.layout.fragment_movie_listview_new);
		activity=this;
        logger = AppEventsLogger.newLogger(getApplicationContext());
        splashbar = findViewById(R.id.splashMovieProgress);
        
    	ThreeBounce bounce = new ThreeBounce();
    	splashbar.setIndeterminateDrawable(bounce);
		mRecyclerView = findViewById(R.id.recycleView);
		tv_NoResult = findViewById(R.id.no_result);
		// numberOfColumns is set by a field initializer, so it is already 2 when onCreate runs.
		final GridLayoutManager layoutManager = new GridLayoutManager(getApplicationContext(), numberOfColumns);
		mRecyclerView.setLayoutManager(layoutManager);
		// The adapter constructor gets the RecyclerView's layout manager to attach its scroll
		// listener, so it must run after setLayoutManager. The adapter is attached to the view
		// only when search_handler receives the first non-empty results.
		mUserAdapter = new UserAdapter();

		// When a search intent starts the activity, its first request begins at once; any other
		// launch waits for typing.
		handleIntent(getIntent());
    }

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// setIntent makes getIntent() return the latest search instead of the intent that first
		// started the activity.
		setIntent(intent);
		handleIntent(intent);
	}

	private void handleIntent(Intent intent) {
		if (Intent.ACTION_SEARCH.equals(intent.getAction())) {
			String query = intent.getStringExtra(SearchManager.QUERY);
			search_string=query;
			Invoke();
		}
	}

	@Override
    public boolean onCreateOptionsMenu(Menu menu) {

        getMenuInflater().inflate(R.menu.bflix_menu, menu);

        try {
            SearchManager searchManager = (SearchManager) getSystemService(Context.SEARCH_SERVICE);
            SearchView searchView = (SearchView) menu.findItem(R.id.menu_search).getActionView();

            // With the searchable configuration of this component, submitting in the SearchView
            // sends an ACTION_SEARCH intent, which comes back through handleIntent.
            searchView.setSearchableInfo(searchManager.getSearchableInfo(getComponentName()));
            searchView.setIconifiedByDefault(false);
			searchView.setOnQueryTextListener(this);
			searchView.requestFocusFromTouch();

		} catch (Exception e) {
            // If the search item or its action view is missing, the exception is only logged and
            // the menu has no query listener.
            Log.d("Error in Menu", e.toString());
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // The search item's action view handles its own input, so returning true consumes the
        // click before the superclass sees it.
        if (item.getItemId() == R.id.menu_search) {

            return true;
        }

        return super.onOptionsItemSelected(item);
    }

	@Override
	public boolean onQueryTextChange(String newText) {
		// Each change, down to a single keystroke, starts a new first-page request. Clearing the
		// text empties the grid instead of searching for an empty query.
		search_string=newText;
		if(search_string.length()>0)
			Invoke();
		else
			cleanAdapter();
		// Returning false keeps the SearchView's default handling of suggestions.
		return false;
	}

	@Override
	public boolean onQueryTextSubmit(String query) {
		// Returning false lets the SearchView do its default submit, which sends the query in an
		// ACTION_SEARCH intent.
		return false;
	}
    int numberOfColumns = 2;

    /**
     * The Handler is created on the main thread, so handleMessage runs there and can touch views.
     * The message carries no data; the reply is read from subc_movie.
     */
    Handler search_handler = new Handler() 
    {

    	public void handleMessage(Message msg) 
    	{    
    		// The spinner is hidden before anything else, so it goes away on every outcome,
    		// including an exception below.
    		splashbar.setVisibility(View.GONE);   		
    		try
    		{
	    		  if (subc_movie!=null) 
	    	        {  
	    	        	   tv_NoResult.setVisibility(View.GONE);
	    	        	   // The search is logged as a success whenever the server replied, before
	    	        	   // it is known whether any items parse.
	    	        	   logSearchedEvent("video", "", "", search_string, true);
	    	        	   
	    	        	   // If parsing throws, the catch below only logs it, and the previous
	    	        	   // results stay on screen.
	    	        	   jsonMovie = HTTPGateway.getDynamicCatJSONSeeAll(subc_movie);

	    	              if (jsonMovie.size() != 0)
	    	              { 
							// A fresh list replaces earlier results, and re-setting the adapter
							// redraws from it; the load-more listener is registered again each
							// time, and paging starts again for the new query.
							menuItems = new ArrayList<HashMap<String, String>>();
		    	    		  for (int i = 0; i < jsonMovie.size(); i++) {   
		    				    	 HashMap<String, String> map = new HashMap<String, String>();			    				     
		    				    	 SingleVideoJson searchedResult = jsonMovie.get(i);
		
		    				    	  map.put("contentid_list", searchedResult.getId());
		    				    	  map.put("name_list", searchedResult.getName());
		    				    	  map.put("image_list", searchedResult.getImage());
		    				    	  map.put("category_list", searchedResult.getCategory());
		    				    	  map.put("duration_list", searchedResult.getDuration());
		    				    	  map.put("cp_list", searchedResult.getCP());
		    				    	  map.put("genre_list", searchedResult.getGenre());
		    				    	  map.put("isfree_list", searchedResult.getIsfree());
		    				    	    
		    				    	  menuItems.add(map);  

		    				}
		    	    		mRecyclerView.setAdapter(mUserAdapter);
		    	    		// This call clears an isLoading flag left from an earlier query's
		    	    		// paging, so scrolling can again fetch page 2 of the new results.
		    	    		mUserAdapter.setLoaded();
		    	    		mUserAdapter.setOnLoadMoreListener(new OnLoadMoreListener() {
		    	    			
		    	    			@Override
		    	    			public void onLoadMore() {
		    	    				// a null entry is shown as the loading row until the next page arrives
		    	    				menuItems.add(null);
		    						mUserAdapter.notifyItemInserted(menuItems.size() - 1);
		    						LoadMoreInvoke();
		    						
		    	    			}
		    	    		});
		    	    		
						}
	    	              else {

	    	            	  cleanAdapter();
	    	            	  tv_NoResult.setVisibility(View.VISIBLE);
	    	            	  tv_NoResult.setText("No result found for ' " + search_string + " '");	
	    	            	 
	  	    	        }

	    	        }

	    	        else 
	    	        {
	    	        	   cleanAdapter();
	    	        	   tv_NoResult.setVisibility(View.VISIBLE);
	    	        	   tv_NoResult.setText("No result found for " + search_string);
	    	        	   logSearchedEvent("video", "", "", search_string, false);
	    	        	   Log.d("TAG", "Movie Action data not found");
	    	        }
    		}
    		catch(Exception e)
	    	{
    	      	 Log.d("TAG", "Error in Movie json");   
	    	}
    	   
    	}
    };

	/**
	 * Empties the grid. clear() is used instead of assigning a new list because the adapter reads
	 * menuItems directly and then sees zero items. If no results have arrived yet, there is no
	 * list to clear.
	 */
	public void cleanAdapter()
	{
		tv_NoResult.setText("");
		if (menuItems != null)
			menuItems.clear();

		mUserAdapter.notifyDataSetChanged();
	}

    public void Invoke()
	{
		try
		{
			// The page is reset before the thread starts, so the request asks for page 1 of the
			// new query.
			current_page=1;
			splashbar.setVisibility(View.VISIBLE);
			// Each call starts its own thread. The threads wait their turn on the activity's
			// monitor in RequestThread.run.
			new RequestThread().start();
		}
		catch(Exception e)
		{
			Log.d("TAG", "Error in Requested Thread");
		}
	}

	/**
	 * onLoadMore calls this after adding the loading row. The handler removes that row again on
	 * both success and failure.
	 */
	public void LoadMoreInvoke() {

		try {
			new RequestThreadLoadMore().start();
		} catch (Exception e) {
			Log.d("TAG", "Error in Requested Thread");
		}
	}

	public class RequestThread extends Thread
	{
		public void run()
		{
			// One request at a time, and a reply for a query that has since been replaced is
			// dropped, so an older, slower request cannot show its results over the newer query's.
		    synchronized (SearchActivity.this)
			{		
				// Example: typing "ab" quickly starts two threads. If the thread for "a" gets its
				// reply after search_string has become "ab", the check below fails, and that
				// thread ends without setting subc_movie or posting a message.
				String query = search_string;
				JSONObject result = null;
				try
				{
					// result stays null if this call throws.
					result = ServerUtilities.checkAppSearch(getApplicationContext(), query, CheckUserInfo.getUserMsisdn(), current_page);					
				}
				catch(Exception e)
				{
					 Log.d("TAG", "Error in data thread");
				}
				if (!query.equals(search_string))
					return;
				subc_movie = result;
			}
			// Sent even when the request threw, so the spinner is always hidden; a null subc_movie
			// is then shown as "no result". A dropped reply leaves it to the newer request.
			search_handler.sendEmptyMessage(0);
		}
	}

	Handler load_more_search_handler = new Handler() {

		public void handleMessage(Message msg) {

			try {
				// Example: 10 results plus the loading row make size 11. Removing index 10 leaves
				// 10 items, and notifyItemRemoved(10) reports the removed position.
				if (load_more_data != null) {
					// drop the loading row
					menuItems.remove(menuItems.size() - 1);
					mUserAdapter.notifyItemRemoved(menuItems.size());

					jsonMovie2 = HTTPGateway.getDynamicCatJSONSeeAll(load_more_data);

					// setLoaded() is not called on this path, so isLoading stays true and
					// scrolling requests no further pages until a new query's first page.
					if (jsonMovie2.size() == 0) {
						// An empty page sets the page back to 1. Because isLoading stays true, no
						// further page is requested until Invoke starts over.
						current_page = 1;
						Toast.makeText(getApplicationContext(), "No More Item to Load", Toast.LENGTH_SHORT).show();
					} else {

						for (int i = 0; i < jsonMovie2.size(); i++) {
							HashMap<String, String> map = new HashMap<String, String>();
							SingleVideoJson searchedResult = jsonMovie2.get(i);

							map.put("contentid_list", searchedResult.getId());
							map.put("name_list", searchedResult.getName());
							map.put("image_list", searchedResult.getImage());
							map.put("category_list", searchedResult.getCategory());
							map.put("duration_list", searchedResult.getDuration());
							map.put("cp_list", searchedResult.getCP());
							map.put("genre_list", searchedResult.getGenre());
							map.put("isfree_list", searchedResult.getIsfree());

							menuItems.add(map);

						}
						// The whole list is refreshed after the new rows are appended. setLoaded
						// then lets the next scroll near the end request the page after this one.
						mUserAdapter.notifyDataSetChanged();
						mUserAdapter.setLoaded();
					}
				} else {
					// A failed request drops the loading row and steps the page back, and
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

	public class RequestThreadLoadMore extends Thread {
		public void run() {
			synchronized (this) {
				try {
					// The page is raised before the request, so the first load-more after a new
					// query asks for page 2.
					current_page++;
					load_more_data = ServerUtilities.checkAppSearch(getApplicationContext(), search_string, CheckUserInfo.getUserMsisdn(), current_page);
				} catch (Exception e) {
					// A null reply sends the handler down its failure branch, which steps
					// current_page back.
					load_more_data = null;
					Log.d("TAG", "Error in data thread");
				}
			}
			// The message is posted on success and on failure, so the handler always removes the
			// loading row.
			load_more_search_handler.sendEmptyMessage(0);
		}
	}

    /**
     * Records a Facebook App Events "searched" event, with the success flag sent as 1 or 0. Both
     * callers in this class pass empty strings for contentData and contentId.
     */
    public void logSearchedEvent(String contentType, String contentData, String contentId, String searchString, boolean success) {
        Bundle params = new Bundle();
        params.putString(AppEventsConstants.EVENT_PARAM_CONTENT_TYPE, contentType);
        params.putString(AppEventsConstants.EVENT_PARAM_CONTENT, contentData);
        params.putString(AppEventsConstants.EVENT_PARAM_CONTENT_ID, contentId);
        params.putString(AppEventsConstants.EVENT_PARAM_SEARCH_STRING, searchString);
        params.putInt(AppEventsConstants.EVENT_PARAM_SUCCESS, success? 1 : 0);
        logger.logEvent(AppEventsConstants.EVENT_NAME_SEARCHED, params);
    }

	/**
	 * The adapter has no list of its own and reads the activity's menuItems, so every change to
	 * that list must be followed by a notify call on the main thread.
	 */
	class UserAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
		private final int VIEW_TYPE_ITEM = 0;
		private final int VIEW_TYPE_LOADING = 1;

		private OnLoadMoreListener mOnLoadMoreListener;
		/**
		 * isLoading is set to true when scrolling triggers a load-more and is cleared only by
		 * setLoaded. So scrolling has at most one page request in flight.
		 */
		private boolean isLoading;
		/**
		 * How many positions before the end of the list the next page is requested.
		 */
		private int visibleThreshold = 5;
		private int lastVisibleItem, totalItemCount;

		public void setOnLoadMoreListener(OnLoadMoreListener mOnLoadMoreListener)
		{
			this.mOnLoadMoreListener = mOnLoadMoreListener;
		}


		public UserAdapter() {
			// GridLayoutManager extends LinearLayoutManager, so this cast works with the grid set
			// in onCreate.
			final LinearLayoutManager linearLayoutManager = (LinearLayoutManager) mRecyclerView.getLayoutManager();
			// request the next page when the list is scrolled close to its end
			mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
				@Override
				public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
					super.onScrolled(recyclerView, dx, dy);

					totalItemCount = linearLayoutManager.getItemCount();
					lastVisibleItem = linearLayoutManager.findLastVisibleItemPosition();
					// Example: with 20 items and last visible position 15, 20 <= 15 + 5 holds and
					// the next page is requested. At position 14, 20 <= 19 is false.
					if (!isLoading && totalItemCount <= (lastVisibleItem + visibleThreshold)) {
						if (mOnLoadMoreListener != null) {
							mOnLoadMoreListener.onLoadMore();
						}
						// The flag is set even when no listener is registered, so scrolling does
						// not trigger again until setLoaded.
						isLoading = true;

					}
				}
			});
		}


		@Override
		public int getItemViewType(int position) {
			// A null entry is the loading row added by onLoadMore.
			return menuItems.get(position) == null ? VIEW_TYPE_LOADING : VIEW_TYPE_ITEM;
		}

		@Override
		public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
			if (viewType == VIEW_TYPE_ITEM) {
				View view = LayoutInflater.from(getApplicationContext()).inflate(R.layout.video_list_item_new, parent, false);
				return new UserViewHolder(view);
			} else if (viewType == VIEW_TYPE_LOADING) {
				View view = LayoutInflater.from(getApplicationContext()).inflate(R.layout.layout_loading_item, parent, false);
				return new LoadingViewHolder(view);
			}

			return null;
		}

		@Override
		public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
			if (holder instanceof UserViewHolder) {
				UserViewHolder userViewHolder = (UserViewHolder) holder;

				HashMap<String, String> map = new HashMap<String, String>();
				// The new HashMap is replaced at once by the entry at this position; only that
				// entry is read.
				map = menuItems.get(position);
				userViewHolder.name.setText(map.get("name_list"));
				userViewHolder.genre.setText(map.get("genre_list")+ " | " + map.get("duration_list"));

				// The badge is changed only when the play status is 0 and isfree_list is present.
				// Otherwise its visibility is left as it is.
				if (CheckUserInfo.getUserPlayStatus() == 0) {
					String isFree = map.get("isfree_list");
					if (isFree != null) {
						// contains() is used, so any value that has the character "0" in it shows
						// the badge.
						if (isFree.contains("0")) {
							userViewHolder.badge.setVisibility(View.VISIBLE);

						} else {
							userViewHolder.badge.setVisibility(View.GONE);
						}

					}
				}

				// Picasso shows no_img_album while the image loads and again if loading fails.
				Picasso.get().load(map.get("image_list")).placeholder(R.drawable.no_img_album).error(R.drawable.no_img_album).into(userViewHolder.image);
			} else if (holder instanceof LoadingViewHolder) {
				LoadingViewHolder loadingViewHolder = (LoadingViewHolder) holder;
				loadingViewHolder.progressBar.setIndeterminate(true);
			}

		}

		@Override
		public int getItemCount() {
			// Returns zero before the first results arrive, so the RecyclerView can ask for the
			// count before menuItems exists.
			return (menuItems == null) ? 0 : menuItems.size();
		}

		/**
		 * search_handler calls this after a new first page. The load-more handler calls it after
		 * appending a page and after a failed request.
		 */
		public void setLoaded() {
			isLoading = false;
		}
	}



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
				public void onClick(View clickedView) {

					// The position is read when the card is clicked, not when it is bound, so it
					// matches the row's current place. If the row is no longer in the adapter, the
					// lookup throws and the catch only logs.
					int adapterPostion = getAdapterPosition();

					try {

						HashMap<String, String> map = new HashMap<String, String>();
						map = menuItems.get(adapterPostion);
						idOfSelectedVideo = map.get("contentid_list");
						categoryOfSelectedVideo = map.get("category_list");
						// The id and category are copied into the activity fields before the call,
						// and the map's image URL is passed along.
						ActionClick.goToContentOverViewActivity(activity, idOfSelectedVideo, categoryOfSelectedVideo, map.get("image_list"), "0");

					}

					catch (Exception e) {
						Log.d("Error", "Album onitem click");
					}
				}
			});

		}
	}

	/**
	 * This row is shown for the null entry at the end of menuItems while the next page loads. It
	 * uses the same ThreeBounce spinner as the main progress bar.
	 */
	class LoadingViewHolder extends RecyclerView.ViewHolder {

		public ProgressBar progressBar;

		public LoadingViewHolder(View itemView)
		{
			super(itemView);
			progressBar = itemView.findViewById(R.id.progressBar1);
			ThreeBounce bounce = new ThreeBounce();
			progressBar.setIndeterminateDrawable(bounce);
		}
	}

}
