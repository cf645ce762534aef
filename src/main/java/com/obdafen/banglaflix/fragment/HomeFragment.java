/*
 * Shows the home screen as a vertical list of content sections fetched from the server, and keeps
 * the parsed sections in a static list so a recreated view can reuse them without a new request.
 * onCreateView builds the list and either starts a request or rebinds the cached sections, and
 * onResume reloads when signback is set. Invoke shows the spinner and starts RequestThread, which
 * stores the server reply in response and then posts an empty message to home_handler. The handler
 * turns each JSON section into a SectionDataModel according to its contenttype and binds the
 * result to a new RecyclerViewDataAdapter.
 */
package com.obdafen.banglaflix.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.obdafen.banglaflix.R;
import com.obdafen.banglaflix.adapter.RecyclerViewDataAdapter;
import com.obdafen.banglaflix.bean.Product;
import com.obdafen.banglaflix.bean.Promo;
import com.obdafen.banglaflix.bean.SingleVideoJson;
import com.obdafen.banglaflix.model.CWListOffline;
import com.obdafen.banglaflix.model.SectionDataModel;
import com.obdafen.banglaflix.others.CheckUserInfo;
import com.obdafen.banglaflix.others.HTTPGateway;
import com.obdafen.banglaflix.others.ServerUtilities;
import com.github.ybq.android.spinkit.style.ThreeBounce;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class HomeFragment extends Fragment {

    public static final String FRAGMENT_TAG = "HomeFragment";
    RecyclerView recycler_view;
    /**
     * Rows of the section being parsed; reset to null for every section so the handler can tell
     * afterwards whether its contenttype matched a branch.
     */
    ArrayList<HashMap<String, String>> menuItems;
    RecyclerViewDataAdapter adapter;
    FragmentActivity activity;
    /**
     * Scratch lists for the parsed contents of the current section, overwritten section by
     * section.
     */
    private List<SingleVideoJson> jsonSingleVideoArray;
    private List<Product> jsonSliderArray;
    private List<Promo> jsonPromoArray;
    /**
     * Sections shared by every HomeFragment instance; being static they outlive the view and the
     * fragment, and an empty list means the next onCreateView asks the server.
     */
    public static ArrayList<SectionDataModel> allDataSet = new ArrayList<>();
    private ProgressBar splashbar;

    /**
     * Latest server reply, written by RequestThread before it posts the message and read by
     * home_handler; null means the request threw.
     */
    private JSONArray response;
    /**
     * When true, the next onResume discards the cache and reloads; it is cleared before the reload
     * so one setting causes one reload.
     */
    public static boolean signback = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Kept so the handler can build the adapter with this activity; onCreate runs after the
        // fragment is attached, so getActivity() has a value here.
        activity = getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_home_new, container, false);
        // initViews has to run before Invoke, because Invoke and the handler use splashbar and
        // recycler_view.
        initViews(rootView);

        // Only an empty cache triggers a request; otherwise the stored sections are rebound
        // without network traffic.
        if (allDataSet.size() == 0 ) {
            Invoke();
        } else {
            adapter = new RecyclerViewDataAdapter(activity,allDataSet);
            recycler_view.setAdapter(adapter);
        }
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        if (signback) {
            signback = false;
            // A fresh list rather than clear(), so an adapter still holding the old list is not
            // changed under it.
            allDataSet = new ArrayList<>();
            Invoke();
        }
    }

    public void Invoke() {
        try {
            // The spinner stays visible until home_handler hides it, whether the request succeeded
            // or not.
            splashbar.setVisibility(View.VISIBLE);
            // The blocking request runs off this thread; its result comes back through
            // home_handler.
            new RequestThread().start();
        } catch (Exception e) {
            Log.d("TAG", "Error in Requested Thread");
        }
    }


    /**
     * Bound to the Looper of the thread that constructs the fragment, so handleMessage touches
     * views on that thread; the message carries nothing and the reply is read from response.
     */
    Handler home_handler = new Handler() {
        public void handleMessage(Message message) {
            // Hidden first, so the spinner goes away even when response is null or parsing throws.
            splashbar.setVisibility(View.GONE);
            try {
                if (response != null) {
                    // Each reply replaces the cached sections, so a second request in flight
                    // cannot add them twice.
                    allDataSet = new ArrayList<>();
                    // Each array element is one section; for example a reply whose three objects
                    // have contenttype 1, 3 and 4 yields two sections, because 3 has no branch.
                    for (int i = 0; i < response.length(); i++) {
                        menuItems = null;

                        JSONObject ob = response.getJSONObject(i);

                        SectionDataModel dm = new SectionDataModel();
                        // getString and getInt throw when a key is missing, which jumps to the
                        // catch and drops the whole reply.
                        dm.setCatCode(ob.getString("catcode"));
                        dm.setMainCategory(ob.getString("maincategory"));
                        dm.setHeaderTitle(ob.getString("catname"));
                        dm.setContentType(ob.getInt("contenttype"));
                        dm.setContentViewType(ob.getInt("contentviewtype"));
                        dm.setTc(ob.getInt("tc"));
                        dm.setDt(ob.getInt("dt"));
                        dm.setResolution(ob.getInt("resolution"));

                        // contenttype picks the HTTPGateway parser and the keys put in each row
                        // map; type 1 builds plain video rows.
                        if (ob.getInt("contenttype") == 1) {
                            JSONArray jsonArray = ob.getJSONArray("contents");
                            jsonSingleVideoArray = HTTPGateway.getDynamicSingleVideoJSONArray(jsonArray);
                            menuItems = new ArrayList<HashMap<String, String>>();
                            for (int j = 0; j < jsonSingleVideoArray.size(); j++) {
                                HashMap<String, String> map = new HashMap<String, String>();
                                SingleVideoJson singleMenuList = jsonSingleVideoArray.get(j);
                                map.put("contentid_list", singleMenuList.getId());
                                map.put("name_list", singleMenuList.getName());
                                map.put("image_list", singleMenuList.getImage());
                                map.put("duration_list", singleMenuList.getDuration());
                                map.put("genre_list", singleMenuList.getGenre());
                                map.put("catcode_list", singleMenuList.getCategory());
                                map.put("cp_list", singleMenuList.getCP());
                                map.put("hd_list", singleMenuList.getHD());
                                map.put("isfree_list",singleMenuList.getIsfree());
                                menuItems.add(map);
                            }

                        } else if (ob.getInt("contenttype") == 2) {

                            JSONArray jsonArray = ob.getJSONArray("contents");
                            // Type 2 uses the continue-watch parser and adds url, percent and play
                            // position, turned into strings because every row value is a String.
                            jsonSingleVideoArray = HTTPGateway.getDynamicSingleContinueWatch(jsonArray);
                            menuItems = new ArrayList<HashMap<String, String>>();
                            for (int j = 0; j < jsonSingleVideoArray.size(); j++) {
                                HashMap<String, String> map = new HashMap<String, String>();
                                SingleVideoJson singleMenuList = jsonSingleVideoArray.get(j);
                                map.put("contentid_list", singleMenuList.getId());
                                map.put("name_list", singleMenuList.getName());
                                map.put("image_list", singleMenuList.getImage());
                                map.put("catcode_list", singleMenuList.getCategory());
                                map.put("url_list", singleMenuList.getUrl());
                                map.put("percent_list", String.valueOf(singleMenuList.getPercent()));
                                map.put("playposition_list", String.valueOf(singleMenuList.getPlayPosition()));
                                map.put("duration_list", singleMenuList.getDuration());
                                map.put("hd_list", singleMenuList.getHD());
                                map.put("free_content", singleMenuList.getIsfree());
                                map.put("play_option", "play");
                                menuItems.add(map);
                            }

                            // Wraps these rows with the section name and its index i in the reply;
                            // i counts skipped sections too, so it can differ from the position in
                            // allDataSet.
                            CWListOffline cwListOffline = new CWListOffline();
                            cwListOffline.setCwListOffLine(menuItems);
                            cwListOffline.setCatName(ob.getString("catname"));
                            cwListOffline.setUpdateIndex(i);


                        } else if (ob.getInt("contenttype") == 4) {

                            JSONArray jsonArray = ob.getJSONArray("contents");
                            // Type 4 builds slider rows from Product beans, including their type
                            // and share url.
                            jsonSliderArray = HTTPGateway.getDynamicSliderJSONArray(jsonArray);
                            menuItems = new ArrayList<HashMap<String, String>>();
                            for (int j = 0; j < jsonSliderArray.size(); j++) {
                                HashMap<String, String> map = new HashMap<String, String>();
                                Product singleMenuList = jsonSliderArray.get(j);
                                map.put("contentid_list", singleMenuList.getContentId());
                                map.put("name_list", singleMenuList.getName());
                                map.put("image_list", singleMenuList.getImage());
                                map.put("catcode_list", singleMenuList.getCatCode());
                                map.put("type_list", singleMenuList.getType());
                                map.put("share_list", singleMenuList.getUrl());
                                menuItems.add(map);
                            }

                        } else if (ob.getInt("contenttype") == 5) {
                            JSONArray jsonArray = ob.getJSONArray("contents");
                            // Type 5 builds promo rows; the show value is stored in its string
                            // form.
                            jsonPromoArray = HTTPGateway.getDynamicPromoJSONArray(jsonArray);
                            menuItems = new ArrayList<HashMap<String, String>>();
                            for (int j = 0; j < jsonPromoArray.size(); j++) {
                                HashMap<String, String> map = new HashMap<String, String>();
                                Promo singleMenuList = jsonPromoArray.get(j);
                                map.put("show_list", String.valueOf(singleMenuList.getShow()));
                                map.put("url_list", singleMenuList.getPromourl());
                                map.put("text_list", singleMenuList.getPromotexturl());
                                map.put("type_list", singleMenuList.getPromoType());
                                menuItems.add(map);
                            }
                        }

                        // Set even when menuItems is null, but such a section is never added
                        // below.
                        dm.setSectionData(menuItems);

                        // menuItems is null unless a branch above recognised the contenttype, so an
                        // unknown section is skipped.
                        if (menuItems != null) {
                            allDataSet.add(dm);
                        }
                    }
                    // A new adapter is built for each reply instead of updating the old one.
                    adapter = new RecyclerViewDataAdapter(activity, allDataSet);
                    recycler_view.setAdapter(adapter);
                }
            } catch (Exception e) {
                // A partly parsed reply is not kept, so the next view asks again.
                allDataSet = new ArrayList<>();
                Log.d("TAG", "Error in home_handler");
            }
        }
    };

    /**
     * Runs the blocking request; it locks the RequestThread object itself, so the lock only
     * excludes other code locking that same thread object.
     */
    public class RequestThread extends Thread {
        public void run() {
            synchronized (this) {
                try {
                    // The last two arguments ask for the home view; the category screen passes
                    // "category" and a category code instead.
                    response = ServerUtilities.requestForViewContent(getActivity(), CheckUserInfo.getUserMsisdn(), "home", "home");
                } catch (Exception e) {
                    // A null response makes the handler skip parsing and only hide the spinner.
                    response = null;
                    Log.d("TAG", "Error in requestForHomeFragment");
                }
            }
            // Posted after the request in both outcomes, so the handler always runs and hides the
            // spinner.
            home_handler.sendEmptyMessage(0);
        }
    }


    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

    }


    public void initViews(View rootView) {
        splashbar = rootView.findViewById(R.id.splashHomeProgress);
        final ThreeBounce threeBounce = new ThreeBounce();
        // Replaces the bar's indeterminate drawable with the spin-kit three-dot animation.
        splashbar.setIndeterminateDrawable(threeBounce);

        recycler_view = rootView.findViewById(R.id.recycler_view_main);
        recycler_view.setNestedScrollingEnabled(false);
        // Tells RecyclerView that content changes do not alter its own size, so it can skip
        // re-measuring itself.
        recycler_view.setHasFixedSize(true);
        // Keeps up to 20 off-screen row views bound, so scrolling back to them does not rebind
        // them.
        recycler_view.setItemViewCacheSize(20);
        recycler_view.setDrawingCacheEnabled(true);
        recycler_view.setDrawingCacheQuality(View.DRAWING_CACHE_QUALITY_HIGH);

        recycler_view.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false));
    }
}
