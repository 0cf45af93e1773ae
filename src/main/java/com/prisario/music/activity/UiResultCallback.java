package com.prisario.music.activity;

import java.util.List;

/**
 * Runs on the UI thread and forwards the clicked view's id and the collected musics to
 * onMenuItemClicked, unless the activity is already destroyed.
 */
class UiResultCallback implements Runnable {
    final SelectedMusicsTask task;
    final List musicList;

    UiResultCallback(SelectedMusicsTask task, List list) {
        this.task = task;
        musicList = list;
    }


    @Override
    public void run() {
        if (!task.activity.isDestroyed()) {
            task.activity.onMenuItemClicked(task.view.getId(), musicList);
        }
    }

}
