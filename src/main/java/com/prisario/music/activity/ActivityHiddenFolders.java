/*
 * Shows a list of folders, titled as hidden folders, with an empty-state panel when the list has
 * no rows and a toolbar item that opens ActivityHiddenFoldersAdd. initView sets up the toolbar,
 * the list, its adapter and the empty view, then calls refresh, which calls startLoad.
 * loadInBackground combines two MusicDataManager queries into one LoadRequest. onDataLoaded passes
 * that result to the adapter and shows or hides the empty view.
 */
package com.prisario.music.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.ui.adapter.FolderListAdapter;

import com.prisario.music.activity.base.BaseActivity;
import com.prisario.music.view.recycle.MusicRecyclerView;

import app.data.MusicDataManager;

import widget.EmptyStateView;

import load.LoadRequest;

import media.adfree.music.mp3player.R;

import util.StatusBarUtil;

public class ActivityHiddenFolders extends BaseActivity {

    private MusicRecyclerView folderList;
    private FolderListAdapter folderAdapter;
    private EmptyStateView emptyHelper;

    public static void start(Context context) {
        Intent intent = new Intent(context, ActivityHiddenFolders.class);
        context.startActivity(intent);
    }

    @Override
    protected void initView(View rootView, Bundle savedInstanceState) {
        StatusBarUtil.applyStatusBarHeight(findViewById(R.id.status_bar_space));
        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle(R.string.hidden_folders);
        toolbar.setNavigationIcon(R.drawable.vector_menu_back);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        toolbar.inflateMenu(R.menu.menu_activity_hidden_folders);
        toolbar.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                // Every menu item is reported as handled, but only the add item does anything.
                if (item.getItemId() == R.id.menu_add) {
                    ActivityHiddenFoldersAdd.start(ActivityHiddenFolders.this);
                }
                return true;
            }
        });
        folderList = findViewById(R.id.recyclerview);
        folderList.setLayoutManager(new LinearLayoutManager(this, RecyclerView.VERTICAL, false));
        folderAdapter = new FolderListAdapter(this);
        folderList.setAdapter(folderAdapter);
        // The empty view shows only an image and a text; its button is disabled.
        emptyHelper = new EmptyStateView(folderList, findViewById(R.id.layout_list_empty));
        emptyHelper.setButtonEnabled(false);
        emptyHelper.setEmptyImage(R.drawable.folder_empty_image);
        emptyHelper.setEmptyText(getString(R.string.no_hidden_folders));
        refresh();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_hidden_folders;
    }

    @Override
    protected Object loadInBackground(Object source) {
        // The first slot takes a set list and the second a single set, with the arguments passed
        // on as they stand.
        LoadRequest loadRequest = new LoadRequest<>();
        loadRequest.setFirst(MusicDataManager.getInstance().getMusicSetList(-14));
        loadRequest.setSecond(MusicDataManager.getInstance().getMusicSet(-18));
        return loadRequest;
    }

    @Override
    protected void onDataLoaded(Object requestParam, Object result) {
        folderAdapter.setData((LoadRequest) result);
        // The empty view follows the adapter's count after setData: it shows when the adapter
        // reports zero rows and hides otherwise.
        if (folderAdapter.getItemCount() == 0) {
            emptyHelper.show();
        } else {
            emptyHelper.hide();
        }
    }

    @Override
    public void refresh() {
        // Also called at the end of initView, so the list loads every time the screen is created.
        startLoad();
    }
}
