/*
 * Lets the user pick a .lrc lyrics file for the Music passed in the "music" extra by browsing
 * storage. The top level lists the paths from StorageUtil, or the directory "/" when there are
 * none. Tapping a directory saves the list's scroll position under the current depth, adds 1 to
 * depth and lists that directory; tapping a file binds its path to the music through LrcBinder and
 * ends the activity. Back goes up one level and restores the saved scroll position. files is the
 * one list the adapter draws, refilled by browseDirectory and showRoots.
 */
package com.prisario.music.activity;

import android.os.Bundle;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.prisario.music.activity.base.BaseActivity;
import app.image.DefaultIcons;
import com.prisario.music.util.ThemeHelper;
import com.prisario.music.entity.Music;
import com.prisario.music.model.lrc.LrcBinder;
import com.lb.library.AndroidUtil;
import com.lb.library.StorageUtil;

import java.io.File;
import java.io.FileFilter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;

import media.adfree.music.mp3player.R;

/**
 * depth is the browsing depth: 0 is the storage root list, 1 is a directory opened from it, and
 * each deeper directory adds 1.
 */
public class ActivityLrcBrowse extends BaseActivity implements AdapterView.OnItemClickListener {

	/**
	 * String.compareTo is case-sensitive, so "Zed.lrc" sorts before "abc.lrc"; directories and
	 * files are mixed in one order.
	 */
	private Comparator<File> nameComparator= new Comparator<File>() {
		@Override
		public int compare(File file1, File file2) {
			return file1.getName().compareTo(file2.getName());
		}
	};

	/** 文件后缀名 **/
	private FileFilter fileFilter = new FileFilter() {
		@Override
		public boolean accept(File file) {
			// Hidden and unreadable entries are dropped. Directories are kept even when they hold
			// no lyrics, and the extension test ignores case, so "Song.LRC" is accepted.
			if(!file.exists() || !file.canRead() || file.isHidden())
				return false;
			return file.isDirectory() || file.getName().toLowerCase().endsWith(
					".lrc");
		}
	};

	private final ArrayList<File> files = new ArrayList<>();
	private ArrayList<File> sdcardDirList = new ArrayList<>();
	private FileListAdapter adapter;
	private String currentPath;
	private String currentTitle;
	private int depth;
	private Music music;
	private TextView pathView;
	private ListView listView;
	/**
	 * Keyed by the depth of the level being left; cleared each time the roots are shown.
	 */
	private SparseArray<LrcFileBrowserState> savedStates = new SparseArray<>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		music = getIntent().getParcelableExtra("music");
		setContentView(R.layout.activity_lrc_browser);
		ThemeHelper.applyTheme(this);
		ThemeHelper.applyStatusBar(this);
		pathView = findViewById(R.id.lrc_browser_dir);

		listView = findViewById(R.id.lrc_browser_list);
		adapter= new FileListAdapter();
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(this);
		loadStorageDirs();
		showRoots();
	}

	public void handleBackClicked(View view){
		onBackPressed();
	}

	@Override
	public void onBackPressed() {
		// Depth 0 is the root list, so Back leaves the activity. From depth 1 the roots are
		// rebuilt rather than opening the parent of currentPath.
		if(depth==0)
			super.onBackPressed();
		else if(depth==1) {
			depth--;
			showRoots();
		}else {
			depth--;
			// Valid only for depth of 2 or more. Here currentPath is at least one level below the
			// directory opened from the roots.
			browseDirectory(new File(currentPath).getParentFile().getAbsolutePath());
			// After the decrement, depth is the key saved when this level was left. The position
			// is restored only after browseDirectory has refilled the list, and the entry is
			// deleted so it cannot be reused later.
			LrcFileBrowserState state = savedStates.get(depth, null);
			savedStates.delete(depth);
			if (state != null)
				listView.setSelectionFromTop(state.index, state.offset);
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		File file = adapter.getFile(position);
		if(file.isDirectory()){
			// Saves this level's scroll position under the current depth before going one level
			// deeper. The offset is 0 when no row is laid out.
			LrcFileBrowserState state = new LrcFileBrowserState();
			state.index = listView.getFirstVisiblePosition();
			View v = listView.getChildAt(0);
			state.offset = v == null ? 0 : v.getTop();
			savedStates.put(depth, state);
			depth++;
			browseDirectory(file.getAbsolutePath());
		}else{
			// The chosen path is bound to the music before the activity ends.
			LrcBinder.bind(getApplicationContext(), music, file.getAbsolutePath());
			AndroidUtil.end(this);
		}
	}

	private void loadStorageDirs() {
		// Resetting depth here keeps it at 0 for the first showRoots call.
		depth = 0;
		sdcardDirList.clear();
		for (String path : StorageUtil.getStoragePaths(getApplicationContext())) {
			sdcardDirList.add(new File(path));
		}
	}

	private void browseDirectory(String path) {

		// The path is stored before the checks. onBackPressed uses it to find the parent, and if
		// the checks fail, the previous entries stay in files.
		currentPath = path;
		pathView.setText(path);

		File fileDir = new File(path);
		if (!fileDir.exists() || !fileDir.canRead() || !fileDir.isDirectory())
			return;

		// listFiles returns null on an I/O error, which is handled like an empty directory.
		File[] listFiles = fileDir.listFiles(fileFilter);
		files.clear();
		if (listFiles != null) {
			files.addAll(Arrays.asList(listFiles));
		}
		Collections.sort(files, nameComparator);
		adapter.notifyDataSetChanged();
	}

	private void showRoots() {
		// With no storage paths, the root level is a listing of "/" itself.
		if (sdcardDirList.isEmpty()) {
			currentTitle = "/";
			browseDirectory("/");
		} else {
			currentTitle = "/storage";
			files.clear();
			files.addAll(sdcardDirList);
			adapter.notifyDataSetChanged();
			pathView.setText(currentTitle);
		}
		// Saved scroll positions belong to the levels below this one and no longer apply.
		savedStates.clear();
	}

	/**
	 * Lists the shown level again, e.g. after one of its lyric files was renamed or deleted.
	 */
	@Override
	public void refresh() {
		// Depth 0 rebuilds the root list; any deeper level reads currentPath again from disk.
		if (depth == 0)
			showRoots();
		else
			browseDirectory(currentPath);
	}

	/**
	 * Reads the outer files list directly, so each change to files must be followed by
	 * notifyDataSetChanged.
	 */
	class FileListAdapter extends BaseAdapter {

		public File getFile(int position) {
			return files.get(position);
		}

		public int getCount() {
			return files.size();
		}

		public Object getItem(int position) {
			return getFile(position);
		}

		public long getItemId(int position) {
			// The row position is used as the id, so ids are not stable across reloads.
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			ItemViewHolder holder;
			if (convertView == null) {
				convertView = getLayoutInflater().inflate(R.layout.lrc_browser_list_item, null);
				holder = new ItemViewHolder();
				holder.icon = convertView
						.findViewById(R.id.lrc_browser_item_image);
				holder.title = convertView.findViewById(R.id.lrc_browser_item_title);
				convertView.setTag(holder);
			} else {
				holder = (ItemViewHolder) convertView.getTag();
			}

			File file = getFile(position);
			// Directories get an icon from DefaultIcons; every other entry, which the filter
			// limits to .lrc files, gets the lyrics icon.
			holder.icon.setImageResource(file.isDirectory() ? DefaultIcons.getIconForTypeAndSize(-6, false) : R.drawable.file_lrc);
			holder.title.setText(file.getName());

			return convertView;
		}

		class ItemViewHolder {
			ImageView icon;
			TextView title;
		}
	}

	/**
	 * saved list scroll position of a browsed directory level
	 */
	private static final class LrcFileBrowserState {
		/**
		 * index is the first visible row and offset is that row's top in pixels, as passed to
		 * setSelectionFromTop.
		 */
		int index, offset;

		LrcFileBrowserState() {
		}

	}

}
