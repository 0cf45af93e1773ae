/*
 * Lists the items of a YoutubeItemGroup passed under "key_items" and shows the group title as the
 * screen title. Each row shows a title and an image. Tapping a row opens it in ActivityYoutubeWeb
 * and reports the click, with the group and row position, to YoutubeClickHandler. The menu button
 * acts as back.
 */
package com.prisario.music.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.prisario.music.activity.base.BaseActivity;
import com.prisario.music.util.ThemeHelper;
import com.prisario.music.model.youtube.YoutubeClickHandler;
import com.prisario.music.model.youtube.YoutubeItem;
import com.prisario.music.model.youtube.YoutubeItemGroup;
import com.prisario.music.view.recycle.MusicRecyclerView;
import com.prisario.music.view.recycle.RecycleDividerDecoration;
import app.util.DensityUtil;

import java.util.List;

import media.adfree.music.mp3player.R;

public class ActivityYoutubeMoreClassify extends BaseActivity implements View.OnClickListener {
	private YoutubeItemGroup youtubeGroup;
	MusicRecyclerView recyclerView;
	private GroupAdapter adapter;

	/**
	 * onCreate reads the group from this same key and uses it at once, so this method is the way
	 * to open the screen.
	 */
	public static void start(Context context, YoutubeItemGroup youtubeItemGroup) {
		Intent intent = new Intent(context, ActivityYoutubeMoreClassify.class);
		intent.putExtra("key_items", youtubeItemGroup);
		context.startActivity(intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_youtube_more_classify);
		ThemeHelper.applyStatusBar(this);
		youtubeGroup = getIntent().getParcelableExtra("key_items");
		((TextView) findViewById(R.id.main_title)).setText(youtubeGroup.getTitle());
		recyclerView = findViewById(R.id.recyclerview);
		LinearLayoutManager layoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
		// With auto-measure off and a fixed size, the RecyclerView's own size is not measured from
		// its rows, and changes to the list content do not cause it to be resized.
		layoutManager.setAutoMeasureEnabled(false);
		recyclerView.setLayoutManager(layoutManager);
		recyclerView.setHasFixedSize(true);
		adapter = new GroupAdapter(this, youtubeGroup.getItems());
		recyclerView.setAdapter(adapter);
		// The divider height and colour come from this builder and are drawn between rows.
		RecycleDividerDecoration divider = new RecycleDividerDecoration.DividerBuilder(this).setColorRes(R.color.list_divider_color).setHeight(1).build();
		recyclerView.addItemDecoration(divider);
		findViewById(R.id.main_menu).setOnClickListener(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Rebinds every row each time the screen comes back, such as after returning from the web
		// page.
		adapter.notifyDataSetChanged();
	}

	private class ItemViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
		YoutubeItem item;
		ImageView thumbView;
		TextView titleView;

		public ItemViewHolder(View view) {
			super(view);
			this.thumbView = view.findViewById(R.id.home_item_album);
			this.titleView = view.findViewById(R.id.home_item_title);
			view.setOnClickListener(this);
		}

		void bind(YoutubeItem item) {
			this.item = item;
			titleView.setText(item.getTitle());
			// A non-zero image resource fills the thumbnail with no padding. Otherwise the icon is
			// drawn inside 10 dp of padding. Padding is set in both branches because recycled
			// holders keep the padding from their last item.
			if (item.getImageRes() != 0) {
				thumbView.setPadding(0, 0, 0, 0);
				thumbView.setImageResource(item.getImageRes());
			} else {
				int padding = DensityUtil.dpToPx(ActivityYoutubeMoreClassify.this, 10.0f);
				thumbView.setPadding(padding, padding, padding, padding);
				thumbView.setImageResource(item.getIconRes());
			}
		}

		@Override
		public void onClick(View v) {
			ActivityYoutubeWeb.startItem(ActivityYoutubeMoreClassify.this, item);
			// The web page is opened first, and then the click is reported with the row's current
			// adapter position.
			YoutubeClickHandler.handleClicked(ActivityYoutubeMoreClassify.this, youtubeGroup, getAdapterPosition());
		}
	}

	/**
	 * Raw adapter type; the cast in onBindViewHolder holds because createItem only ever makes
	 * ItemViewHolder.
	 */
	private class GroupAdapter extends RecyclerView.Adapter {

		private LayoutInflater inflater;
		private List<YoutubeItem> items;

		GroupAdapter(Context context, List<YoutubeItem> items) {
			this.inflater = LayoutInflater.from(context);
			this.items = items;
		}

		@Override
		public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
			return createItem(parent, viewType);
		}

		@Override
		public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
			bindItem((ItemViewHolder) holder, position);
		}

		@Override
		public int getItemCount() {
			// A null item list shows an empty screen rather than failing.
			return items != null ? items.size() : 0;
		}

		public ItemViewHolder createItem(ViewGroup parent, int viewType) {
			return new ItemViewHolder(inflater.inflate(R.layout.item_activity_home, parent, false));
		}

		public void bindItem(ItemViewHolder holder, int position) {
			holder.bind(items.get(position));
		}
	}

	@Override
	public void onClick(View v) {
		// Only main_menu uses this listener, so any click here closes the screen.
		onBackPressed();
	}
}
