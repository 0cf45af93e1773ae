/*
 * Keeps the granted roots as a string set in the private "libfile_permissions" preferences.
 * addPath reads, extends and stores the whole set; hasPath only tests membership.
 */
package com.prisario.file.util;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.HashSet;
import java.util.Set;

import util.AppHolder;

/**
 * The storage folders the user granted through the folder picker, kept by their tree root (e.g.
 * "primary%3AMusic") in preferences.
 */
public final class PathPermissionStore {
    private static final PathPermissionStore INSTANCE = new PathPermissionStore();
    private static final String KEY = "granted_paths";

    private PathPermissionStore() {
    }

    public static PathPermissionStore getInstance() {
        return INSTANCE;
    }

    private static SharedPreferences prefs() {
        return AppHolder.getInstance().getApplication().getSharedPreferences("libfile_permissions", Context.MODE_PRIVATE);
    }

    public synchronized void addPath(String root) {
        // The set returned by getStringSet must not be modified, so it is copied first. Adding a
        // root that is already there leaves the set unchanged.
        Set<String> paths = new HashSet<>(prefs().getStringSet(KEY, new HashSet<>()));
        paths.add(root);
        // apply writes to disk later, but the in-memory preferences change at once, so a following
        // hasPath already sees the root.
        prefs().edit().putStringSet(KEY, paths).apply();
    }

    public synchronized boolean hasPath(String root) {
        return prefs().getStringSet(KEY, new HashSet<>()).contains(root);
    }
}
