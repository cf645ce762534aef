/*
 * Shows one category as a vertical list of content sections, using the category code passed in the
 * fragment arguments as the request key. onCreateView reads catTitle and catCode, then either
 * requests the sections or rebinds a static cache of them, and onResume reloads when cdback is
 * set. RequestThread stores the server reply in response and posts to home_handler, which parses
 * each section by its contenttype and binds a new RecyclerViewDataAdapter. The cache is one list
 * shared by all instances of this class.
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
import com.obdafen.banglaflix.model.SectionDataModel;
import com.obdafen.banglaflix.others.CheckUserInfo;
import com.obdafen.banglaflix.others.HTTPGateway;
import com.obdafen.banglaflix.others.ServerUtilities;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class MainCategoryFragment extends Fragment {

    public static final String FRAGMENT_TAG = "MainCategoryFragment";
    RecyclerView recycler_view;
    /**
     * Rows of the section being parsed; null at the start of each section so an unmatched
     * contenttype can be detected.
     */
    ArrayList<HashMap<String, String>> menuItems;
    RecyclerViewDataAdapter adapter;
    FragmentActivity activity;
    /**
     * Scratch lists for the parsed contents of the current section, replaced section by section.
     */
    private List<SingleVideoJson> jsonSingleVideoArray;
    private List<Product> jsonSliderArray;
    private List<Promo> jsonPromoArray;
    public String sectionTitle;
    /**
     * Read from the arguments in onCreateView; RequestThread sends it as the key, so it must be
     * set before Invoke.
     */
    public String CatCode;
    /**
     * Static, so every MainCategoryFragment instance reads and replaces this same list; empty
     * means the next onCreateView asks the server.
     */
    public static ArrayList<SectionDataModel> allDataSet = new ArrayList<>();
    private ProgressBar splashbar;
    /**
     * Written by RequestThread before it posts, read by home_handler; null after a failed request.
     */
    private JSONArray response;

    /**
     * When true, the next onResume drops the cache and reloads once, clearing the flag first.
     */
    public static boolean cdback = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_home_new, container, false);
        initViews(rootView);

        // Arguments are optional; without them CatCode stays null when it reaches the request.
        Bundle bundle = getArguments();
        if (bundle != null) {
            try {
                // Bundle.getString returns null for a missing key rather than throwing.
                sectionTitle = bundle.getString("catTitle");
                CatCode = bundle.getString("catCode");
            } catch (Exception e) {
                Log.d("Tag", "error while getting data from item");
            }
        }

        // An empty cache means request; otherwise the stored sections are shown again without a
        // request.
        if (allDataSet.size() == 0) {
            Invoke();
        } else {
            adapter = new RecyclerViewDataAdapter(activity, allDataSet);
            recycler_view.setAdapter(adapter);
        }
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        if (cdback) {
            cdback = false;
            // A new list, so an adapter still bound to the old one keeps its data until the reply
            // arrives.
            allDataSet = new ArrayList<>();
            Invoke();
        }
    }

    public void Invoke() {
        try {
            // Shown until home_handler runs, which happens after every request.
            splashbar.setVisibility(View.VISIBLE);
            new RequestThread().start();
        } catch (Exception e) {
            Log.d("TAG", "Error in Requested Thread");
        }
    }

    /**
     * Bound to the Looper of the constructing thread, so view updates in handleMessage stay on
     * that thread; the reply comes from response, not from the message.
     */
    Handler home_handler = new Handler() {
        public void handleMessage(Message message) {
            // Hidden before parsing, so a null reply or a parse error still removes the spinner.
            splashbar.setVisibility(View.GONE);
            try {
                if (response != null) {
                    // Each reply replaces the cached sections, so a second request in flight
                    // cannot add them twice.
                    allDataSet = new ArrayList<>();
                    // One JSON object per section; a reply of objects with contenttype 2, 5 and 7
                    // gives two sections, since 7 matches no branch.
                    for (int i = 0; i < response.length(); i++) {
                        menuItems = null;

                        JSONObject ob = response.getJSONObject(i);

                        SectionDataModel dm = new SectionDataModel();
                        // A missing key throws here, and the catch then discards every section of
                        // this reply.
                        dm.setCatCode(ob.getString("catcode"));
                        dm.setMainCategory(ob.getString("maincategory"));
                        dm.setHeaderTitle(ob.getString("catname"));
                        dm.setContentType(ob.getInt("contenttype"));
                        dm.setContentViewType(ob.getInt("contentviewtype"));
                        dm.setTc(ob.getInt("tc"));
                        dm.setDt(ob.getInt("dt"));
                        dm.setResolution(ob.getInt("resolution"));

                        // contenttype chooses the parser and the row keys; 1 gives plain video
                        // rows.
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
                                map.put("isfree_list", singleMenuList.getIsfree());
                                menuItems.add(map);
                            }

                        } else if (ob.getInt("contenttype") == 2) {

                            JSONArray jsonArray = ob.getJSONArray("contents");
                            // Type 2 rows carry url, percent and play position as strings, plus a
                            // fixed play option.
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

                        } else if (ob.getInt("contenttype") == 4) {

                            JSONArray jsonArray = ob.getJSONArray("contents");
                            // Type 4 slider rows here carry only id, name, image and category
                            // code, without the type and share url the home screen adds.
                            jsonSliderArray = HTTPGateway.getDynamicSliderJSONArray(jsonArray);
                            menuItems = new ArrayList<HashMap<String, String>>();
                            for (int j = 0; j < jsonSliderArray.size(); j++) {
                                HashMap<String, String> map = new HashMap<String, String>();
                                Product singleMenuList = jsonSliderArray.get(j);
                                map.put("contentid_list", singleMenuList.getContentId());
                                map.put("name_list", singleMenuList.getName());
                                map.put("image_list", singleMenuList.getImage());
                                map.put("catcode_list", singleMenuList.getCatCode());
                                menuItems.add(map);
                            }

                        } else if (ob.getInt("contenttype") == 5) {
                            JSONArray jsonArray = ob.getJSONArray("contents");
                            // Type 5 promo rows store the show value as a string.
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

                        // Assigned even when null, but a null section is not added below.
                        dm.setSectionData(menuItems);

                        // menuItems is null unless a branch above recognised the contenttype, so an
                        // unknown section is skipped.
                        if (menuItems != null) {
                            allDataSet.add(dm);
                        }
                    }
                    // Each reply gets a new adapter over the rebuilt list.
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

    public class RequestThread extends Thread {
        public void run() {
            // Locks the RequestThread object itself, so only code locking that same object is held
            // off.
            synchronized (this) {
                try {
                    // Asks for the category view keyed by CatCode, which onCreateView set before
                    // Invoke started this thread.
                    response = ServerUtilities.requestForViewContent(getActivity(), CheckUserInfo.getUserMsisdn(), "category", CatCode);
                } catch (Exception e) {
                    // A null response tells the handler to skip parsing.
                    response = null;
                    Log.d("TAG", "Error in requestForAlbumSongs");
                }
            }
            // Sent in both outcomes, so the spinner is hidden every time.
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


    /**
     * Unlike the home screen, no spin-kit drawable or row cache size is set here, so the bar keeps
     * the indeterminate drawable the layout gives it.
     */
    public void initViews(View rootView) {
        splashbar = rootView.findViewById(R.id.splashHomeProgress);

        recycler_view = rootView.findViewById(R.id.recycler_view_main);
        recycler_view.setNestedScrollingEnabled(false);
        // Content changes do not change the list's own size, so RecyclerView can skip re-measuring
        // itself.
        recycler_view.setHasFixedSize(true);

        // A vertical list laid out top to bottom, not reversed.
        recycler_view.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false));
    }
}
