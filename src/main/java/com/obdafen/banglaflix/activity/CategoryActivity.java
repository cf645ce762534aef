/*
 * Shows a category screen as a vertical list of content sections fetched from the server for the
 * category type passed in the launching intent. onCreate reads the title and type extras, sets up
 * the views, clears the shared section list and calls Invoke, which shows the progress bar and
 * starts RequestThread. That thread stores the server's JSON array in response and then signals
 * cat_handler. The handler, running on the main thread, hides the progress bar, turns each JSON
 * object into a SectionDataModel whose rows are string maps built according to its contenttype,
 * and gives the static allDataSet list to a new RecyclerViewDataAdapter.
 */
package com.obdafen.banglaflix.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.ProgressBar;

import androidx.appcompat.app.AppCompatActivity;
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
import com.github.ybq.android.spinkit.style.ThreeBounce;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class CategoryActivity extends AppCompatActivity {

    RecyclerViewDataAdapter adapter;
    FragmentActivity activity;
    /**
     * Rows of the section being built; the handler replaces it with a new list for each section
     * and hands that list to the section.
     */
    ArrayList<HashMap<String, String>> menuItems;
    private List<SingleVideoJson> jsonSingleVideoArray;
    private List<Promo> jsonPromoArray;
    private List<Product> jsonSliderArray;
    /**
     * Written by RequestThread on a background thread and read by cat_handler after the message
     * arrives; null means the request threw.
     */
    private JSONArray response;
    RecyclerView recycler_view;
    private ProgressBar splashbar;
    public String res, message, val, title, type;
    /**
     * Static, so one list is shared by every instance of this activity, and the adapter is given
     * this same list object rather than a copy made here.
     */
    public static ArrayList<SectionDataModel> allDataSet = new ArrayList<SectionDataModel>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_category);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        activity = this;
        CheckUserInfo.init(this); //Initializing the User Data
        try{
            Intent intent=getIntent();
            // getStringExtra gives null when an extra is absent; a null type is passed as it is to
            // the server request.
            title=intent.getStringExtra("Title");
            type=intent.getStringExtra("Type");
            getSupportActionBar().setTitle(title);
        }catch(NullPointerException le){
            Log.d("Tag","Empty field");
        }
        // initViews must run before Invoke, because Invoke uses splashbar.
        initViews();
        if(menuItems!=null)
            menuItems.clear();  //Remove old data
        // Because allDataSet outlives each activity, clearing it here drops sections left over
        // from a previously opened category.
        if(allDataSet!=null)
            allDataSet.clear();

        Invoke();
    }

    /**
     * The no-argument Handler binds to the looper of the thread that constructs the activity, the
     * main thread, so handleMessage can touch views even though RequestThread sends the message.
     */
    Handler cat_handler=new Handler()
    {
        public void handleMessage (Message msg)
        {
            // Hidden for both outcomes; with a null response no adapter is set and the list stays
            // empty.
            splashbar.setVisibility(View.GONE);
            try {
                if(response!=null){

                    for (int i = 0; i < response.length(); i++) {
                        JSONObject obj = response.getJSONObject(i);
                        // Reset for each section so that an object whose contenttype matches no
                        // branch leaves it null.
                        menuItems = null;
                        SectionDataModel dm = new SectionDataModel();
                        dm.setCatCode(obj.getString("catcode"));
                        dm.setMainCategory(obj.getString("maincategory"));
                        dm.setHeaderTitle(obj.getString("catname"));
                        // contenttype decides how the contents array is converted and which keys
                        // each row map holds: 1 thumbnails, 2 continue watching, 4 slider, 5
                        // promotions.
                        dm.setContentType(obj.getInt("contenttype"));
                        dm.setContentViewType(obj.getInt("contentviewtype"));
                        dm.setTc(obj.getInt("tc"));
                        dm.setDt(obj.getInt("dt"));
                        if (obj.getInt("contenttype") == 1) {         //Thumbnail
                            JSONArray feedArray = obj.getJSONArray("contents");
                            // Converting Thumbnail JSON Array to Java Object
                            jsonSingleVideoArray = HTTPGateway.getDynamicSingleVideoJSONArray(feedArray);
                            menuItems = new ArrayList<>();
                            for(int j=0;j<jsonSingleVideoArray.size();j++)   //Storing objects in the ArrayList
                            {
                                HashMap<String, String> menThums = new HashMap<>();
                                SingleVideoJson singleVideoJson=jsonSingleVideoArray.get(j);
                                menThums.put("contentid_list",singleVideoJson.getId());
                                menThums.put("name_list",  singleVideoJson.getName());
                                menThums.put("image_list",  singleVideoJson.getImage());
                                menThums.put("duration_list",singleVideoJson.getDuration());
                                menThums.put("genre_list",singleVideoJson.getGenre());
                                menThums.put("catcode_list",singleVideoJson.getCategory());
                                menThums.put("cp_list",singleVideoJson.getCP());
                                menThums.put("hd_list",singleVideoJson.getHD());
                                menThums.put("isfree_list",singleVideoJson.getIsfree());
                                menuItems.add(menThums);
                            }
                        } else if (obj.getInt("contenttype") == 2) {         //ContinueWatch
                            JSONArray feedArray = obj.getJSONArray("contents");
                            // Converting Continue Watch JSON Array to Java Object
                            jsonSingleVideoArray = HTTPGateway.getDynamicSingleContinueWatch(feedArray);
                            menuItems = new ArrayList<>();
                            for(int j=0;j<jsonSingleVideoArray.size();j++)   //Storing the values in the ArrayList
                            {
                                HashMap<String, String> continuelist = new HashMap<>();
                                SingleVideoJson singleVideoJson=jsonSingleVideoArray.get(j);
                                continuelist.put("contentid_list",singleVideoJson.getId());
                                continuelist.put("name_list",  singleVideoJson.getName());
                                continuelist.put("image_list",  singleVideoJson.getImage());
                                continuelist.put("catcode_list",singleVideoJson.getCategory());
                                continuelist.put("url_list",singleVideoJson.getUrl());
                                // Percent and play position are stored as strings because every
                                // row map is String to String.
                                continuelist.put("percent_list",String.valueOf(singleVideoJson.getPercent()));
                                continuelist.put("playposition_list",String.valueOf(singleVideoJson.getPlayPosition()));
                                menuItems.add(continuelist);
                            }
                        }else if (obj.getInt("contenttype") == 4) {         //Slider
                            JSONArray feedArray = obj.getJSONArray("contents");
                            // Converting Slider JSON Array to Java Object
                            jsonSliderArray = HTTPGateway.getDynamicSliderJSONArray(feedArray);
                            menuItems = new ArrayList<>();
                            for(int j=0;j<jsonSliderArray.size();j++)   //Storing objects in the ArrayList
                            {
                                HashMap<String, String> menThums = new HashMap<>();
                                Product product=jsonSliderArray.get(j);
                                menThums.put("contentid_list",product.getContentId());
                                menThums.put("name_list",  product.getName());
                                menThums.put("image_list",  product.getImage());
                                menThums.put("catcode_list",product.getCatCode());
                                menuItems.add(menThums);
                            }
                        } else if (obj.getInt("contenttype") == 5) {    //Promotion Data
                            JSONArray feedArray = obj.getJSONArray("contents");
                            // Converting Promo JSON Array to Java Object
                            jsonPromoArray = HTTPGateway.getDynamicPromoJSONArray(feedArray);
                            menuItems = new ArrayList<>();
                            for(int j=0;j<jsonPromoArray.size();j++)   //Storing objects in the ArrayList
                            {
                                HashMap<String, String> menThums = new HashMap<>();
                                Promo promo=jsonPromoArray.get(j);
                                // The show value goes through String.valueOf for the same
                                // String-only map.
                                menThums.put("show_list",String.valueOf(promo.getShow()));
                                menThums.put("url_list",  promo.getPromourl());
                                menThums.put("text_list",  promo.getPromotexturl());
                                menThums.put("type_list",promo.getPromoType());
                                menuItems.add(menThums);
                            }
                        }
                        // Example: three objects with contenttype 1, 3 and 5 yield two sections,
                        // because the object with type 3 leaves menuItems null.
                        dm.setSectionData(menuItems);
                        // A section of an unknown contenttype has no rows and is skipped.
                        if (menuItems != null)
                            allDataSet.add(dm);
                    }
                    // Built only after the loop; if a getString or getInt throws on a missing key,
                    // control jumps to the catch, the sections already added stay in allDataSet,
                    // and no adapter is set.
                    adapter = new RecyclerViewDataAdapter(activity, allDataSet);  //Creating the adapter
                    recycler_view.setAdapter(adapter);
                }
            }catch (Exception e)
            {
                Log.d("TAG","Error in cat_handler");
            }
        }
    };

    /**
     * Shows the progress bar on the main thread before the network work starts; the handler hides
     * it once the thread reports back.
     */
    public void Invoke()
    {
        try
        {
            splashbar.setVisibility(View.VISIBLE);
            new RequestThread().start();
        } catch (Exception e)
        {
            Log.d("TAG","Error in Requested Thread");
        }

    }

    /**
     * Runs the server call off the main thread, then sends one empty message whether the call
     * returned or threw a caught exception, so the handler runs and hides the progress bar in both
     * cases.
     */
    public class RequestThread extends Thread {
        public void run() {
            synchronized (this) {
                try {
                    // Passes the application context, the msisdn held by CheckUserInfo, the
                    // literal screen name category and the type extra.
                    response = ServerUtilities.requestForViewContent(
                            getApplicationContext(),CheckUserInfo.getUserMsisdn(),"category",type);
                } catch (Exception e) {
                    response = null;
                    Log.d("TAG", "Error in requestForAlbumSongs");
                }
            }
            cat_handler.sendEmptyMessage(0);
        }
    }

    public void initViews() {
        splashbar = findViewById(R.id.splashHomeProgress);
        ThreeBounce threeBounce = new ThreeBounce();
        splashbar.setIndeterminateDrawable(threeBounce);
        recycler_view=findViewById(R.id.recycler_view_main);
        recycler_view.setNestedScrollingEnabled(false);
        // Lets RecyclerView skip re-measuring itself when item contents change.
        recycler_view.setHasFixedSize(true);
        recycler_view.setLayoutManager(new LinearLayoutManager(getApplicationContext(), RecyclerView.VERTICAL, false));
    }

}
