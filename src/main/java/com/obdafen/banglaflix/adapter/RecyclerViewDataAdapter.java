/*
 * Binds each SectionDataModel to a row that holds its title, a nested horizontal RecyclerView fed
 * by SectionListDataAdapter, and a more button. The host activity decides navigation. Inside
 * MainActivity both taps swap fragments into content_frame. In any other activity the title does
 * nothing and the more button starts ContentSeeAllActivity with the same arguments. Sections of
 * content type 2 start SeeRecentActivity from any host.
 */
package com.obdafen.banglaflix.adapter;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.obdafen.banglaflix.R;
import com.obdafen.banglaflix.activity.ContentSeeAllActivity;
import com.obdafen.banglaflix.activity.MainActivity;
import com.obdafen.banglaflix.activity.SeeRecentActivity;
import com.obdafen.banglaflix.fragment.ContentSeeAllFragment;
import com.obdafen.banglaflix.fragment.MainCategoryFragment;
import com.obdafen.banglaflix.model.SectionDataModel;

import java.util.ArrayList;

/**
 * One row per section: its title, a horizontal list of its items, and "see all". In MainActivity
 * the full list and the section's main category open in content_frame; elsewhere the full list
 * opens as its own screen. Continue-watching rows open SeeRecentActivity.
 */
public class RecyclerViewDataAdapter extends RecyclerView.Adapter<RecyclerViewDataAdapter.ItemRowHolder> {
    /**
     * The caller's list, kept without copying; changes show after the caller notifies the adapter.
     */
    private final ArrayList<SectionDataModel> dataList;
    /**
     * Serves as the context and the fragment manager's owner, and its type selects how the taps
     * navigate.
     */
    private final FragmentActivity activity;

    public RecyclerViewDataAdapter(FragmentActivity activity, ArrayList<SectionDataModel> dataList) {
        this.activity = activity;
        this.dataList = dataList;
    }

    @Override
    public ItemRowHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        return new ItemRowHolder(LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.list_item, viewGroup, false));
    }

    @Override
    public void onBindViewHolder(ItemRowHolder holder, int i) {
        final SectionDataModel section = dataList.get(i);
        holder.itemTitle.setText(section.getHeaderTitle());
        // Every bind sets a new layout manager and adapter, because a recycled holder still
        // carries the previous section's items.
        holder.recycler_view_list.setLayoutManager(new LinearLayoutManager(activity, LinearLayoutManager.HORIZONTAL, false));
        holder.recycler_view_list.setAdapter(new SectionListDataAdapter(activity, section.getSectionData(), section.getContentViewType()));
        // Listeners are set again on each bind so that a recycled row acts on the section captured
        // here, not on an old one.
        holder.btnMore.setOnClickListener(v -> seeAll(section));
        holder.itemTitle.setOnClickListener(v -> {
            // A null or empty main category, or a host other than MainActivity, leaves the title
            // tap with no effect.
            if (activity instanceof MainActivity && section.getMainCategory() != null && section.getMainCategory().length() > 0) {
                Bundle args = new Bundle();
                args.putString("catTitle", section.getHeaderTitle());
                args.putString("catCode", section.getMainCategory());
                // The cached sections are another category's, so the new screen fetches its own.
                MainCategoryFragment.allDataSet = new ArrayList<>();
                show(new MainCategoryFragment(), args);
            }
        });
    }

    private void seeAll(SectionDataModel section) {
        // getContentType turns the int into text, so a type of 2 compares equal to "2".
        if ("2".equals(section.getContentType())) {
            activity.startActivity(new Intent(activity, SeeRecentActivity.class));
            return;
        }
        // The title, category code, tc and resolution go into one bundle, used as fragment
        // arguments or as intent extras.
        Bundle args = new Bundle();
        args.putString("catTitle", section.getHeaderTitle());
        args.putString("catCode", section.getCatCode());
        args.putInt("tc", section.getTc());
        args.putInt("resolution", section.getResolution());
        // content_frame is the container MainActivity sets up, so other hosts open a separate
        // activity instead.
        if (activity instanceof MainActivity) {
            show(new ContentSeeAllFragment(), args);
        } else {
            activity.startActivity(new Intent(activity, ContentSeeAllActivity.class).putExtras(args));
        }
    }

    private void show(Fragment fragment, Bundle args) {
        // Replaced without a back stack entry, so Back does not return to the section list.
        fragment.setArguments(args);
        activity.getSupportFragmentManager().beginTransaction().replace(R.id.content_frame, fragment).commit();
    }

    @Override
    public int getItemCount() {
        // A null list shows no rows instead of throwing.
        return dataList != null ? dataList.size() : 0;
    }

    public static class ItemRowHolder extends RecyclerView.ViewHolder {
        TextView itemTitle, btnMore;
        RecyclerView recycler_view_list;

        public ItemRowHolder(View view) {
            super(view);
            itemTitle = view.findViewById(R.id.itemTitle);
            btnMore = view.findViewById(R.id.btnMore);
            recycler_view_list = view.findViewById(R.id.recycler_view_list);
        }
    }
}
