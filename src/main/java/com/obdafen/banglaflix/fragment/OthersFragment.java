/*
 * Shows a fixed list of five content categories, each with an icon, and opens CategoryActivity for
 * the tapped one. The activity receives the category's display title and a short type code as
 * extras.
 */
package com.obdafen.banglaflix.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import com.obdafen.banglaflix.R;
import com.obdafen.banglaflix.activity.CategoryActivity;
import com.obdafen.banglaflix.adapter.CustomDrawerAdapter;
import com.obdafen.banglaflix.others.DrawerItem;

import java.util.ArrayList;
import java.util.List;

public class OthersFragment extends Fragment {

    public static final String FRAGMENT_TAG = "OthersFragment";
    private ListView listView;

    List<DrawerItem> dataList;
    CustomDrawerAdapter adapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment

        View v = inflater.inflate(R.layout.fragment_info, container, false);
        // The order of these entries must match the position checks in the click listener, which
        // map each index to a title and a type code.
        dataList = new ArrayList<DrawerItem>();
        listView = v.findViewById(R.id.list);
        dataList.add(new DrawerItem("Tv Shows",R.drawable.ic_tvshows));
        dataList.add(new DrawerItem("Comedies", R.drawable.ic_comedy));
        dataList.add(new DrawerItem("Dramas", R.drawable.ic_dramas));
        dataList.add(new DrawerItem("Music", R.drawable.ic_music));
        dataList.add(new DrawerItem("Health & Education", R.drawable.ic_he));

        // Each row is drawn with the custom_drawer_item layout from the matching DrawerItem's
        // label and icon.
        adapter = new CustomDrawerAdapter(getActivity(), R.layout.custom_drawer_item, dataList);
        listView.setAdapter(adapter);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long i) {
                try {

                    // The extras set below tell CategoryActivity which category to open.
                    Intent in = new Intent(getActivity(), CategoryActivity.class);

                    //Pass the title and type of the selected category
                    if (position == 0) {
                        in.putExtra("Title", "Tv Shows");
                        in.putExtra("Type", "tvs");

                    } else if (position == 1) {
                        in.putExtra("Title", "Comedies");
                        in.putExtra("Type", "com");
                    } else if (position == 2) {
                        in.putExtra("Title", "Dramas");
                        in.putExtra("Type", "drm");
                    } else if (position == 3) {
                        in.putExtra("Title", "Music");
                        in.putExtra("Type", "msc");
                    } else if (position == 4) {
                        in.putExtra("Title", "Health & Education");
                        in.putExtra("Type", "hle");
                    }
                    // A position outside 0 to 4 would still start CategoryActivity, but without
                    // the Title or Type extras.
                    startActivity(in);
                } catch (Exception e) {
                    // A failure to start the activity is only logged, and the list stays on
                    // screen.
                    Log.d("TAG", "Error in infoListView OnClickListener");
                }

            }
        });


        return v;
    }

    @Override
    public void onDestroy(){
        super.onDestroy();
    }


}
