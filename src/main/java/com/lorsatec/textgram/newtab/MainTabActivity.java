package com.lorsatec.textgram.newtab;

import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.lorsatec.textgram.BaseActivity;
import com.lorsatec.textgram.R;
import com.lorsatec.textgram.data.Config;
import com.lorsatec.textgram.data.Data;
import com.lorsatec.textgram.emotion.EActivity;
import com.lorsatec.textgram.utils.ImageManager;

import java.io.FileOutputStream;
import java.io.InputStream;

/**
 * The main screen. Five bottom tabs: 0 timeline, 1 news (friends' feed and messages), 2 the photo
 * button, 3 friends, 4 activities. The tab fragments are detached and attached in
 * R.id.realtabcontent under their tag strings; the three container tabs put their own sub-tabs
 * into R.id.content, so only one tab view is ever in the window. The photo button opens
 * GetPicDialogFragment, whose camera (0) and album (6) results come back here and go on to
 * EActivity.
 */
public class MainTabActivity extends BaseActivity {

	/**
	 * The notification target (100 timeline, 101/102 news and messages, 103 find friends, 104
	 * fans). The tab fragments read it and set it back to -1 once used.
	 */
	public int toWhere = -1;
	/** True when started for the messages: NewsFragment then skips its backup. */
	public boolean isGotoMessageCenterEffective;

	private static final int PHOTO_INDEX = 2;
	private static final int[] TAB_TITLES = { R.string.home, R.string.setting, R.string.photo,
			R.string.user, R.string.activity_huodong };
	private static final int[] TAB_ICONS = { R.drawable.ic_home, R.drawable.ic_setting,
			R.drawable.ic_tab_photo, R.drawable.ic_user, R.drawable.ic_hot };
	private static final Class<?>[] TAB_CLASSES = { TimelineFragment.class,
			NewsHomeFragment.class, null, FriendsHomeFragment.class, ActivityHomeFragment.class };

	private ViewGroup mTabBar;
	private String[] mTags;
	private int mCurrentIndex = -1;
	private Fragment mLastTab;
	private boolean mGuideChecked;

	/** CountRunnable's broadcast after it stored fresh counts. */
	private final BroadcastReceiver mNotifyReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			updateNotify();
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_main_tab);

		Intent intent = getIntent();
		toWhere = intent.getIntExtra("toWhere", -1);
		isGotoMessageCenterEffective = toWhere == 102;

		mTags = new String[TAB_TITLES.length];
		for (int i = 0; i < TAB_TITLES.length; i++) {
			mTags[i] = getString(TAB_TITLES[i]);
		}

		mTabBar = (ViewGroup) findViewById(android.R.id.tabs);
		FragmentManager fm = getSupportFragmentManager();
		FragmentTransaction ft = fm.beginTransaction();
		for (int i = 0; i < mTags.length; i++) {
			addTab(i);
			// Tabs restored with the activity's state stay detached until they are picked.
			Fragment restored = fm.findFragmentByTag(mTags[i]);
			if (restored != null && !restored.isDetached()) {
				ft.detach(restored);
			}
		}
		ft.commit();
		fm.executePendingTransactions();

		String tab = savedInstanceState != null ? savedInstanceState.getString("tab")
				: intent.getStringExtra("tab");
		int index = getIndexByTag(tab);
		if (index < 0) {
			if (toWhere == 101 || toWhere == 102) {
				index = 1;
			} else if (toWhere == 103 || toWhere == 104) {
				index = 3;
			} else {
				index = 0;
			}
		}
		setTabByIndex(index);

		IntentFilter filter = new IntentFilter(Config.notify);
		if (Build.VERSION.SDK_INT >= 26) {
			registerReceiver(mNotifyReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			registerReceiver(mNotifyReceiver, filter);
		}
		updateNotify();
	}

	private void addTab(final int index) {
		View indicator = LayoutInflater.from(this).inflate(R.layout.tab_indicator, mTabBar,
				false);
		((ImageView) indicator.findViewById(R.id.icon)).setImageResource(TAB_ICONS[index]);
		((TextView) indicator.findViewById(R.id.title)).setText(mTags[index]);
		mTabBar.addView(indicator);
		// The photo button never becomes the current tab; a tap on the current tab refreshes it.
		indicator.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (index == PHOTO_INDEX) {
					showGetPicDialog();
				} else if (index == mCurrentIndex) {
					refreshTab(getTabFragmentByTag(mTags[index]));
				} else {
					setTabByIndex(index);
				}
			}
		});
	}

	private void showTab(int index) {
		String tag = mTags[index];
		FragmentManager fm = getSupportFragmentManager();
		Fragment newTab = fm.findFragmentByTag(tag);
		FragmentTransaction ft = fm.beginTransaction();
		if (mLastTab != null) {
			ft.detach(mLastTab);
		}
		if (newTab == null) {
			newTab = Fragment.instantiate(this, TAB_CLASSES[index].getName());
			ft.add(R.id.realtabcontent, newTab, tag);
		} else {
			ft.attach(newTab);
		}
		mLastTab = newTab;
		ft.commit();
		for (int i = 0; i < mTabBar.getChildCount(); i++) {
			mTabBar.getChildAt(i).setSelected(i == index);
		}
		mCurrentIndex = index;
	}

	private void refreshTab(Fragment fragment) {
		if (fragment instanceof TimelineFragment) {
			((TimelineFragment) fragment).refresh();
		} else if (fragment instanceof NewsHomeFragment) {
			((NewsHomeFragment) fragment).refresh();
		} else if (fragment instanceof FriendsHomeFragment) {
			((FriendsHomeFragment) fragment).refresh();
		} else if (fragment instanceof ActivityHomeFragment) {
			((ActivityHomeFragment) fragment).refresh();
		}
	}

	private void showGetPicDialog() {
		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
		new GetPicDialogFragment().show(ft, "dialog");
	}

	private int getIndexByTag(String tag) {
		if (tag != null) {
			for (int i = 0; i < mTags.length; i++) {
				if (mTags[i].equals(tag)) {
					return i;
				}
			}
		}
		return -1;
	}

	public String getTagByIndex(int index) {
		return mTags[index];
	}

	public Fragment getTabFragmentByTag(String tag) {
		return getSupportFragmentManager().findFragmentByTag(tag);
	}

	public void setTabByIndex(int index) {
		if (index == PHOTO_INDEX) {
			showGetPicDialog();
		} else if (index != mCurrentIndex) {
			showTab(index);
		}
	}

	/** Switches to the friends tab and its "find friends" sub-tab. */
	public void gotoFriendsHomeZhaohaoyou() {
		setTabByIndex(3);
		Fragment fragment = getTabFragmentByTag(mTags[3]);
		// A tab that is only now being attached opens on that sub-tab by itself.
		if (fragment instanceof FriendsHomeFragment && fragment.getView() != null) {
			((FriendsHomeFragment) fragment).gotozhaohaoyou();
		}
	}

	/**
	 * Shows a badge on the tab: "new" gives a dot, anything else is shown as a count.
	 */
	public void setNotifyByTabTag(String tag, String content) {
		TextView notify = getNotifyView(tag);
		if (notify == null) {
			return;
		}
		if (NotifyType.getType(content) == NotifyType.news) {
			notify.setText("");
		} else {
			notify.setText(content);
		}
		notify.setVisibility(View.VISIBLE);
	}

	public void dismisNotifyByTag(String tag) {
		TextView notify = getNotifyView(tag);
		if (notify != null) {
			notify.setText("");
			notify.setVisibility(View.GONE);
		}
	}

	/** Clears the news tab's badge. */
	public void dissmissNewsNotify() {
		dismisNotifyByTag(getTagByIndex(1));
	}

	private TextView getNotifyView(String tag) {
		int index = getIndexByTag(tag);
		if (index < 0) {
			return null;
		}
		return (TextView) mTabBar.getChildAt(index).findViewById(R.id.notify);
	}

	/** Badges from the counts CountRunnable stored. */
	private void updateNotify() {
		SharedPreferences sp = Config.getSharedPreferences(this, null);
		if (sp.getInt("new_timeLineNew", 0) > sp.getInt("last_timeLineNew", 0)) {
			setNotifyByTabTag(mTags[0], "new");
		}
		int newsNum = sp.getInt("new_ownNewsNum", 0);
		if (newsNum > 0) {
			setNotifyByTabTag(mTags[1], count(newsNum));
		} else if (sp.getInt("new_feedNew", 0) > sp.getInt("last_feedNew", 0)) {
			setNotifyByTabTag(mTags[1], "new");
		}
		int fansNum = sp.getInt("new_newfansnum", 0);
		if (fansNum > 0) {
			setNotifyByTabTag(mTags[3], count(fansNum));
		}
		int activityNum = sp.getInt("new_newActivityNum", 0);
		if (activityNum > 0) {
			setNotifyByTabTag(mTags[4], count(activityNum));
		}
	}

	private String count(int num) {
		return num > 99 ? "99+" : String.valueOf(num);
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		// The middle-menu guide is shown once, over the photo button, until it is closed.
		if (hasFocus && !mGuideChecked) {
			mGuideChecked = true;
			if (Config.getSharedPreferences(getApplicationContext(), null).getBoolean(
					"maintab中间菜单引导", true)) {
				View photo = mTabBar.getChildAt(PHOTO_INDEX);
				Intent intent = new Intent(this, MainTabGuideActivity.class);
				intent.putExtra("width", photo.getWidth());
				intent.putExtra("height", photo.getHeight());
				startActivity(intent);
			}
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putString("tab", mTags[mCurrentIndex]);
	}

	@Override
	protected void onDestroy() {
		unregisterReceiver(mNotifyReceiver);
		super.onDestroy();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == 10) {
			// The timeline's adapter starts the picture detail on this activity; its answer
			// (update or delete a row) belongs to the timeline.
			Fragment timeline = getTabFragmentByTag(mTags[0]);
			if (timeline != null) {
				timeline.onActivityResult(requestCode, resultCode, data);
			}
		} else if (resultCode == RESULT_OK) {
			if (requestCode == 0) {
				handleCamera();
			} else if (requestCode == 6) {
				handlePhotoAlbum(data);
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	private void handlePhotoAlbum(Intent data) {
		try {
			Uri uri = data.getData();
			ContentResolver cr = getContentResolver();
			String type = cr.getType(uri);
			boolean image = type != null ? type.contains("image") : isImageFile(uri.toString()
					.toLowerCase());
			if (!image) {
				Toast.makeText(this, R.string.unsupportfiletype, Toast.LENGTH_SHORT).show();
				return;
			}
			InputStream is = cr.openInputStream(uri);
			FileOutputStream fos = new FileOutputStream(Data.getImgPathFromData());
			byte[] bt = new byte[1024];
			int len = is.read(bt);
			while (len != -1) {
				fos.write(bt, 0, len);
				len = is.read(bt);
			}
			fos.close();
			is.close();
			handleCamera();
		} catch (Exception e) {
			e.printStackTrace();
			Toast.makeText(this, "读取图片失败", Toast.LENGTH_SHORT).show();
		}
	}

	private void handleCamera() {
		ImageManager.WriteFileEx(Data.getImgPathFromData(), Data.getImgTempPathFromData());
		// A picture asked for from an activity link in the timeline belongs to that activity.
		String[] activityParams = { "", "" };
		Fragment timeline = getTabFragmentByTag(mTags[0]);
		if (timeline instanceof TimelineFragment) {
			activityParams = ((TimelineFragment) timeline).mAdapter.getActivityParams();
		}
		Intent intent = new Intent();
		if (!TextUtils.isEmpty(activityParams[0])) {
			intent.putExtra("activityId", activityParams[0]);
			intent.putExtra("activityName", activityParams[1]);
		}
		intent.putExtra("photoUrl", Data.getImgTempPathFromData());
		intent.putExtras(getIntent());
		intent.setClass(this, EActivity.class);
		startActivity(intent);
	}

	private boolean isImageFile(String imgPath) {
		return imgPath.endsWith(".jpg") || imgPath.endsWith(".jpeg")
				|| imgPath.endsWith(".ico") || imgPath.endsWith(".gif")
				|| imgPath.endsWith(".bmp") || imgPath.endsWith(".png");
	}
}
