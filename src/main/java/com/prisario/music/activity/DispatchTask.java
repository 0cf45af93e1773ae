/*
 * Runs on the main thread after LoadSelectedTask, passing the tapped view's id and the gathered
 * tracks to handleMenuAction.
 */
package com.prisario.music.activity;

import java.util.List;

final class DispatchTask implements Runnable {
    final LoadSelectedTask task;
    final List musics;

    DispatchTask(LoadSelectedTask task, List musics) {
        this.task = task;
        this.musics = musics;
    }

    @Override
    public void run() {
        task.activity.handleMenuAction(task.view.getId(), musics);
    }
}
