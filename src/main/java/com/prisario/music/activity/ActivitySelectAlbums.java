/*
 * Hosts album-selection fragments in select_albums_container. onCreate adds SelectAlbumsFragment
 * only on a fresh start, because after recreation the fragment manager restores the fragment that
 * was showing. Fragments call showFragment to swap in another screen with slide animations,
 * optionally on the back stack so Back returns to the previous one.
 */
package com.prisario.music.activity;

import android.os.Bundle;
import androidx.fragment.app.FragmentTransaction;

import com.prisario.music.activity.fragment.SelectAlbumsFragment;
import com.prisario.music.activity.base.BaseActivity;
import app.base.BaseFragment;

import media.adfree.music.mp3player.R;

public class ActivitySelectAlbums extends BaseActivity {

	public void showFragment(BaseFragment fragment, boolean addToBack) {
		FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
		transaction.setCustomAnimations(R.anim.right_in, R.anim.left_out, R.anim.left_in, R.anim.right_out);
		transaction.replace(R.id.select_albums_container, fragment, fragment.getClass().getSimpleName());
		if (addToBack)
			transaction.addToBackStack(null);
		// Allowing state loss lets the swap go ahead even after state has been saved, but then the
		// swap may not survive a recreation.
		transaction.commitAllowingStateLoss();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_select_albums);

		if (savedInstanceState == null) {
			getSupportFragmentManager().beginTransaction()
					.replace(R.id.select_albums_container, new SelectAlbumsFragment(), SelectAlbumsFragment.class.getSimpleName())
					.commit();
		}
	}

}
