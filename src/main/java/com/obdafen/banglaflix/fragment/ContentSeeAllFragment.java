/*
 * Shows one category's videos in a two-column grid and pages more in as the user scrolls near the
 * end. When no rows are held yet, creating the view starts RequestThread; movie_handler then turns
 * its result into HashMap rows in menuItems and attaches UserAdapter with the loadMore listener.
 * UserAdapter's scroll listener calls loadMore, which appends a null placeholder row and starts
 * RequestThreadLoadMore. load_more_movie_handler then swaps the placeholder for the next page, or
 * steps current_page back if the request failed. The worker threads only fetch into shared fields
 * and post a message, so list and view changes happen on the handlers' thread.
 */
package com.obdafen.banglaflix.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentTransaction;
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

public class ContentSeeAllFragment extends Fragment{

	public static final String FRAGMENT_TAG = "ContentSeeAllFragment";
	public String actionbarTitle;
	public String catCode;    
	FragmentActivity activity;	
	private RecyclerView mRecyclerView;
	private UserAdapter mUserAdapter;
	private   ProgressBar splashbar;
	private String idOfSelectedVideo;
	private String categoryOfSelectedVideo;


	/**
	 * tc and resolution come from the arguments and are sent unchanged with every page request;
	 * both stay 0 when no arguments were given.
	 */
	public int tc = 0;
	public int resolution = 0;
	public JSONObject subc_movie;

	private List<SingleVideoJson> jsonMovie = new ArrayList<SingleVideoJson>();
	private List<SingleVideoJson> jsonMovie2 = new ArrayList<SingleVideoJson>();

	public JSONObject load_more_data;
	/**
	 * Page most recently requested: it starts at 1 for RequestThread, rises with each load-more
	 * request and drops again when one fails.
	 */
	int current_page = 1;
	
	int numberOfColumns = 2;

	@Override 
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		activity = getActivity();
	}

	@Override 
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View rootView = inflater.inflate(R.layout.fragment_movie_listview_new, container, false);
		CheckUserInfo.setCurrentSection(getActivity(), "video");


		//Receive the arguments
		Bundle extras = getArguments();
		if (extras != null) {
			actionbarTitle= extras.getString("catTitle");
			catCode= extras.getString("catCode");
			tc = extras.getInt("tc");
			resolution = extras.getInt("resolution");
		}

		splashbar=rootView.findViewById(R.id.splashMovieProgress);
		ThreeBounce threeBounce = new ThreeBounce();
		splashbar.setIndeterminateDrawable(threeBounce);


		
		mRecyclerView= rootView.findViewById(R.id.recycleView);
		// The grid manager must be set before UserAdapter is built, because its constructor reads
		// it back as a LinearLayoutManager (which GridLayoutManager extends) for its scroll
		// checks.
		mRecyclerView.setLayoutManager(new GridLayoutManager(getActivity(),numberOfColumns));
		mUserAdapter=new UserAdapter();
		

		// menuItems belongs to the fragment instance, so when only the view is rebuilt the rows
		// already loaded are shown again instead of fetching page 1.
		if(menuItems.size()==0)
		{
			Invoke();
		}else
		{			
			mRecyclerView.setAdapter(mUserAdapter);
			mUserAdapter.setOnLoadMoreListener(loadMore);
		}


		//back button press in fragment invoke this.
		rootView.setFocusableInTouchMode(true);
		// The root view must hold focus for its key listener to receive the back key.
		rootView.requestFocus();
		rootView.setOnKeyListener( new View.OnKeyListener()
		{
			@Override
			public boolean onKey( View v, int keyCode, KeyEvent event )
			{
				// Back replaces this screen with a new HomeFragment and consumes the key; any
				// other key is left for normal handling.
				if( keyCode == KeyEvent.KEYCODE_BACK )
				{
					Fragment nextFragment = new HomeFragment();
					FragmentTransaction ft = getFragmentManager().beginTransaction();
					ft.replace(R.id.content_frame, nextFragment);
					ft.commit();
					return true;
				}
				return false;
			}

		} );

		return rootView;
	}


	public void Invoke(){
		try
		{
			// movie_handler hides the spinner again, and it runs whether or not the request
			// succeeded.
			splashbar.setVisibility(View.VISIBLE);
			RequestThread ct = new RequestThread();
			ct.start();
		} 
		catch(Exception e)
		{
			Log.d("TAG", "Error in Requested Thread");
		}
	}
	public void LoadMoreInvoke(){
		try
		{
			RequestThreadLoadMore ct = new RequestThreadLoadMore();
			ct.start();
		} 
		catch(Exception e)
		{
			Log.d("TAG", "Error in Requested Thread");
		}
	}

	
	@Override
	public void onDestroy() {
		super.onDestroy();		
	}

	//load the first page of the selected category
	public class RequestThread extends Thread{
		@Override 
		public void run() 
		{
			synchronized(this){
				try
				{

					// On an exception subc_movie keeps its earlier value, which is null on the
					// first load, so movie_handler then only logs.
					subc_movie = ServerUtilities.requestForCatJsonPost(getActivity(), catCode ,tc,current_page,resolution);

				} 
				catch(Exception e)
				{
					Log.d("TAG", "Error in data thread");
				}
			}
			// The message is sent even after a failure so the spinner is always hidden.
			movie_handler.sendEmptyMessage(0);
		}
	}


	/**
	 * The no-argument Handler binds to the Looper of the thread that constructs the fragment, and
	 * handleMessage runs there.
	 */
	Handler movie_handler=new Handler(){
		@Override
		public void handleMessage(Message msg) {
			splashbar.setVisibility(View.GONE);
			try {

				if(subc_movie!=null)
				{
					jsonMovie= HTTPGateway.getDynamicCatJSONSeeAll(subc_movie);

					for (int b = 0; b < jsonMovie.size(); b++) {
						HashMap<String, String> menuItem21 = new HashMap<String, String>();
						SingleVideoJson mObj = jsonMovie.get(b);

						menuItem21.put("contentid_list",mObj.getId());
						menuItem21.put("name_list",mObj.getName());
						menuItem21.put("image_list", mObj.getImage());
						menuItem21.put("category_list", mObj.getCategory());
						menuItem21.put("duration_list", mObj.getDuration());
						menuItem21.put("cp_list", mObj.getCP());
						menuItem21.put("genre_list", mObj.getGenre());
						menuItem21.put("hd_list", mObj.getHD());
						menuItem21.put("isfree_list", mObj.getIsfree());

						menuItems.add(menuItem21);
					}
					// Attaching the adapter and its load-more listener only after page 1 is added
					// means scrolling cannot ask for page 2 before there are rows.
					mRecyclerView.setAdapter(mUserAdapter);
					mUserAdapter.setOnLoadMoreListener(loadMore);


				}



				else Log.d("TAG", "Movie Action data not found");

			} catch (Exception e) {
				Log.d("TAG", "Error in Movie json");
			}
		}

	};


	/** Set on each adapter this fragment builds, once it shows items. */
	final OnLoadMoreListener loadMore = new OnLoadMoreListener() {
		// Called from the scroll listener; the null row makes getItemViewType show a loading cell
		// at the end until load_more_movie_handler removes it.
		@Override
		public void onLoadMore() {
			menuItems.add(null);
			mUserAdapter.notifyItemInserted(menuItems.size() - 1);
			LoadMoreInvoke();
		}
	};

	//append the next page loaded by RequestThreadLoadMore
	Handler load_more_movie_handler=new Handler(){
		@Override
		public void handleMessage(Message msg) {

			try {

				if(load_more_data!=null)
				{
					//Remove loading item
					menuItems.remove(menuItems.size() - 1);
					// The removed placeholder sat at the old last index, which equals the new
					// size: with 21 rows and the null at 20, removal leaves 20 and notifies
					// position 20.
					mUserAdapter.notifyItemRemoved(menuItems.size());
					jsonMovie2= HTTPGateway.getDynamicCatJSONSeeAll(load_more_data);
					// An empty page shows a toast and skips setLoaded, so isLoading stays true and
					// scrolling starts no further request.
					if(jsonMovie2.size() == 0){
						Toast.makeText(getActivity(), "No More Item to Load", Toast.LENGTH_SHORT).show();
					}else{
						for (int d = 0; d < jsonMovie2.size(); d++) {

							HashMap<String, String> menuItem22 = new HashMap<String, String>();
							SingleVideoJson mObj = jsonMovie2.get(d);

							menuItem22.put("contentid_list",mObj.getId());
							menuItem22.put("name_list",mObj.getName());
							menuItem22.put("image_list", mObj.getImage());
							menuItem22.put("category_list", mObj.getCategory());
							menuItem22.put("duration_list", mObj.getDuration());
							menuItem22.put("cp_list", mObj.getCP());
							menuItem22.put("genre_list", mObj.getGenre());
							menuItem22.put("hd_list", mObj.getHD());
							menuItem22.put("isfree_list", mObj.getIsfree());

							menuItems.add(menuItem22);
						}

						mUserAdapter.notifyDataSetChanged();
						// Clearing isLoading lets the next scroll near the end ask for another
						// page.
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



			} catch (Exception e) {
				Log.d("TAG", "Error in Load More Movie json");
			}
		}

	};


	
	public class RequestThreadLoadMore extends Thread {
		@Override 
		public void run() 
		{
			synchronized(this){				
				try
				{	

					// Page 1 comes from RequestThread, so the first load-more asks for page 2; the
					// handler steps the counter back when the request fails.
					current_page++;

					load_more_data=ServerUtilities.requestForCatJsonPost(getActivity(), catCode,tc,current_page,resolution);	
				} 
				catch(Exception e)
				{
					// Clearing the field makes the handler take its failure branch instead of
					// reusing the previous page's data.
					load_more_data = null;
					Log.d("TAG", "Error in data thread");
				}
			}
			load_more_movie_handler.sendEmptyMessage(0);	
		}	

	}



	//holder class for the loading item
	class LoadingViewHolder extends RecyclerView.ViewHolder {

		public ProgressBar progressBar;

		public LoadingViewHolder(View itemView) {
			super(itemView);
			progressBar = itemView.findViewById(R.id.progressBar1);
			// The loading row gets the same three-dot animation as the full-screen spinner.
			ThreeBounce threeBounce = new ThreeBounce();
			progressBar.setIndeterminateDrawable(threeBounce);

		}
	}

	/**
	 * Rows of the grid in display order; a null entry is the loading placeholder at the end, and
	 * every other entry is a map built by one of the two handlers.
	 */
	ArrayList<HashMap<String, String>> menuItems = new ArrayList<HashMap<String, String>>();



	//holder class for use image load
	class UserViewHolder extends RecyclerView.ViewHolder{

		public TextView name;
		public TextView genre;
		public ImageView image;
		public TextView badge;

		public UserViewHolder(View itemView) {
			super(itemView);

			name = itemView.findViewById(R.id.tv_card_title);
			genre = itemView.findViewById(R.id.tv_card_cp);
			image = itemView.findViewById(R.id.iv_card_image);
			badge = itemView.findViewById(R.id.tv_card_image_badge);

			itemView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {

					// getAdapterPosition can be -1 while the row is being removed; menuItems.get
					// then throws and the catch only logs.
					int pos = getAdapterPosition();
					try
					{

						HashMap<String, String> item=new HashMap<String, String>();
						item = (HashMap<String, String>) menuItems.get(pos);

						idOfSelectedVideo = item.get("contentid_list");
						categoryOfSelectedVideo = item.get("category_list");
						// Opens the detail screen with the content id, category, image URL and HD
						// flag taken from the row's map.
						ActionClick.goToContentOverViewActivity(activity, idOfSelectedVideo, categoryOfSelectedVideo, item.get("image_list"), item.get("hd_list"));

					}
					catch(Exception e)
					{
						Log.d("Error", "Album onitem click");
					}

				}
			});
		}


	}






	// UserAdapter inner class
	class UserAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>{

		private final int VIEW_TYPE_ITEM = 0;
		private final int VIEW_TYPE_LOADING = 1;

		private OnLoadMoreListener mOnLoadMoreListener;
		private boolean isLoading;
		/**
		 * Load-more fires once the last visible position is within this many rows of the item
		 * count.
		 */
		private int visibleThreshold = 5;
		private int lastVisibleItem, totalItemCount;

		public UserAdapter() {

			final LinearLayoutManager linearLayoutManager = (LinearLayoutManager) mRecyclerView.getLayoutManager();


			mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
				@Override
				public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
					super.onScrolled(recyclerView, dx, dy);

					totalItemCount = linearLayoutManager.getItemCount();
					lastVisibleItem = linearLayoutManager.findLastVisibleItemPosition();
					// Example: with 20 rows and position 15 last visible, 20 <= 15 + 5, so one
					// request starts; isLoading then blocks repeats on later scroll events until
					// setLoaded.
					if (!isLoading && totalItemCount <= (lastVisibleItem + visibleThreshold)) {
						if (mOnLoadMoreListener != null) {
							mOnLoadMoreListener.onLoadMore();
						}
						isLoading = true;
					}
				}
			});
		}

		public void setOnLoadMoreListener(OnLoadMoreListener onLoadMoreListener) {
			this.mOnLoadMoreListener = onLoadMoreListener;
		}



		//use for displaying loading item
		@Override
		public int getItemViewType(int position) {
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
			// Only reached for a view type that getItemViewType never returns.
			return null;
		}

		@Override
		public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {		
			HashMap<String, String> menuItem=new HashMap<String, String>();


			if(holder instanceof UserViewHolder){

				menuItem = menuItems.get(position);

				((UserViewHolder) holder).name.setText(menuItem.get("name_list"));
				((UserViewHolder) holder).genre.setText(menuItem.get("genre_list"));

				// The badge is changed only when getUserPlayStatus() is 0: it is shown when
				// isfree_list contains a 0 and hidden otherwise, and a null isfree_list leaves it
				// as it was.
				if (CheckUserInfo.getUserPlayStatus() == 0) {
					String isFree = menuItem.get("isfree_list");
					if (isFree != null) {
						if (isFree.contains("0")) {
							((UserViewHolder) holder).badge.setVisibility(View.VISIBLE);
						}else{
							((UserViewHolder) holder).badge.setVisibility(View.GONE);
						}
					}
				}
				//imageloader 
				Picasso.get().load(menuItem.get("image_list"))
				.placeholder(R.drawable.no_img)
				.error(R.drawable.no_img)
				.into(((UserViewHolder) holder).image);	 


			}else if(holder instanceof LoadingViewHolder){
				LoadingViewHolder loadingViewHolder = (LoadingViewHolder) holder;

				loadingViewHolder.progressBar.setIndeterminate(true);

			}
		}

		@Override
		public int getItemCount() {

			return  menuItems == null ? 0 : menuItems.size();

		}

		/**
		 * Called by load_more_movie_handler after a page is appended or a request fails,
		 * re-enabling the scroll check.
		 */
		public void setLoaded() {
			isLoading = false;
		}


	}	
}
