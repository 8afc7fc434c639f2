/*
 * Builds the member management panel for a chat room: a navigation bar above a FrameLayout of
 * stacked RecyclerViews, one per tab. When the viewer's affiliation is owner, there are two tabs:
 * the admin list and the mute list. Any other affiliation sets isAdmin and shows only the mute
 * list. Tab clicks swap which list is visible and set type, and item clicks are passed to the
 * abstract onItemClick with that type, so subclasses know which list was tapped. notifyDateChange
 * refreshes the adapter for the current type after the caller changes the shared lists.
 */
package com.ellaro.view;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.ds.xmpp.extend.node.Extend;
import com.ellaro.R;
import com.ellaro.holder.MyOnItemClickListener;
import com.ellaro.recycleradapter.AffiliationAdapter;

import java.util.ArrayList;
import java.util.List;

import tigase.jaxmpp.core.client.xmpp.modules.muc.Affiliation;

public abstract class AffiliationList implements View.OnClickListener, MyOnItemClickListener {

    /**
     * Tab labels for the owner layout. The length of this array also sets how many lists
     * initRecyclerView builds in that layout.
     */
    private int[] resources = {R.string.str_admin_lit,
            R.string.str_mute_lit};

    /**
     * The single tab label for the non-owner layout.
     */
    private int[] resources2 = {R.string.str_mute_lit};

    private final View view;

    private final int[] ids = {R.id.navigation_bar_1, R.id.navigation_bar_2};
    private final int[] ids2 = {R.id.navigation_bar_1};

    private final FrameLayout contentFL;

    private final SyncNavigationBar mNavigationBar;

    /**
     * Kept in tab order, so index 0 is the admin list for an owner and the mute list otherwise.
     */
    private final List<RecyclerView> lists;

    private AffiliationAdapter muteAdapter;
    private AffiliationAdapter adminAdapter;

    private final List<Extend> mAdminList;

    private final List<Extend> mMuteList;

    /**
     * Set to 1 for the admin list and 2 for the mute list. It stays 0 until onClick runs, and
     * while it is 0 notifyDateChange refreshes nothing.
     */
    private int type;

    private boolean isAdmin;

    private int resId = R.drawable.selector_home_navigation_bar_btn;
    private int rb_text_color = R.drawable.selector_navigation_tv_color;

    public AffiliationList(Context context, List<Extend> mAdminList, List<Extend> mMuteList, Affiliation affiliation) {
        this.mAdminList = mAdminList;
        this.mMuteList = mMuteList;
        // Inflated with no parent; callers attach it through getView.
        view = LayoutInflater.from(context).inflate(R.layout.affiliation_list, null);
        LinearLayout nbLL = (LinearLayout) view.findViewById(R.id.affiliation_ll_nb);
        if (Affiliation.owner == affiliation) {
            mNavigationBar = new SyncNavigationBar(context, resId, rb_text_color, resources, ids);
            mNavigationBar.setOnClickListener(this);
        } else {
            isAdmin = true;
            mNavigationBar = new SyncNavigationBar(context, resId, rb_text_color, resources2, ids2);
            mNavigationBar.setOnClickListener(this);
        }
        LinearLayout navigationBar = mNavigationBar.getNavigationBar();
        navigationBar.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        nbLL.addView(navigationBar);
        contentFL = (FrameLayout) view.findViewById(R.id.affiliation_fl_content);
        lists = new ArrayList<>();
        initRecyclerView(context);
    }

    private void initRecyclerView(Context context) {
        if (isAdmin) {
            RecyclerView recyclerView = new RecyclerView(context);
            recyclerView.setLayoutManager(new LinearLayoutManager(context));
            muteAdapter = new AffiliationAdapter(mMuteList, 2);
            muteAdapter.setOnItemClickListener(this);
            recyclerView.setAdapter(muteAdapter);
            contentFL.addView(recyclerView);
            lists.add(recyclerView);
        } else {
            for (int i = 0; i < resources.length; i++) {
                RecyclerView recyclerView = new RecyclerView(context);
                recyclerView.setLayoutManager(new LinearLayoutManager(context));
                if (i == 0) {
                    adminAdapter = new AffiliationAdapter(mAdminList, 1);
                    recyclerView.setAdapter(adminAdapter);
                    adminAdapter.setOnItemClickListener(this);
                } else {
                    muteAdapter = new AffiliationAdapter(mMuteList, 2);
                    muteAdapter.setOnItemClickListener(this);
                    recyclerView.setAdapter(muteAdapter);
                }
                contentFL.addView(recyclerView);
                lists.add(recyclerView);
            }
        }

        // ids[0] and ids2[0] are the same ID, so this checks the first tab in both layouts.
        mNavigationBar.check(ids[0]);
    }

    @Override
    public void onClick(View view) {
        // In the non-owner layout the only list is the mute list, so type becomes 2 even on the
        // first tab.
        if (ids[0] == view.getId()) {
            lists.get(0).setVisibility(View.VISIBLE);
            if (isAdmin) {
                type = 2;
            } else {
                lists.get(1).setVisibility(View.INVISIBLE);
                type = 1;
            }

        } else if (ids[1] == view.getId()) {
            // lists.get(1) exists only in the owner layout.
            type = 2;
            lists.get(0).setVisibility(View.INVISIBLE);
            lists.get(1).setVisibility(View.VISIBLE);
        }
        notifyDateChange();
    }

    public View getView() {
        return view;
    }

    @Override
    public void OnItemClick(View view, int position) {
        // The current type is added, so one adapter callback serves both lists.
        onItemClick(view, position, type);
    }


    public abstract void onItemClick(View view, int position, int type);

    public void notifyDateChange() {
        if (type == 1) {
            adminAdapter.notifyDataSetChanged();
        } else if (type == 2) {
            muteAdapter.notifyDataSetChanged();
        }
    }

}
