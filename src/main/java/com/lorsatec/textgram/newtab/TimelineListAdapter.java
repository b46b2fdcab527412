package com.lorsatec.textgram.newtab;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import com.lorsatec.textgram.R;
import com.lorsatec.textgram.SocialTimeInputActivity;
import com.lorsatec.textgram.ad.AD;
import com.lorsatec.textgram.data.Config;
import com.lorsatec.textgram.data.Data;
import com.lorsatec.textgram.db.SnsDbHelper;
import com.lorsatec.textgram.emotion.EActivity;
import com.lorsatec.textgram.fragment.DialogMoreFragment;
import com.lorsatec.textgram.fragment.DialogSendToWXFragment;
import com.lorsatec.textgram.fragment.WXFragment;
import com.lorsatec.textgram.http.DataLoader;
import com.lorsatec.textgram.http.DataLoader2;
import com.lorsatec.textgram.huotuactivity.ActivitiingPage;
import com.lorsatec.textgram.huotuactivity.ActivityMorePicFragment;
import com.lorsatec.textgram.huotuactivity.LorsatecActivityModel;
import com.lorsatec.textgram.oauth20.BindCallback;
import com.lorsatec.textgram.oauth20.Digu;
import com.lorsatec.textgram.oauth20.SNSTemplete;
import com.lorsatec.textgram.oauth20.Utils;
import com.lorsatec.textgram.picdetail.PicHasZanListActivity;
import com.lorsatec.textgram.prophouse.PropHouseActivity;
import com.lorsatec.textgram.share.SendFunnyPicApi;
import com.lorsatec.textgram.share.utils.DataUploader;
import com.lorsatec.textgram.sns.NewYearPicdetail;
import com.lorsatec.textgram.square.FullScreenPicDetailActivity;
import com.lorsatec.textgram.userinfo.NewUserInfoPageActivity;
import com.lorsatec.textgram.utils.Constant;
import com.lorsatec.textgram.utils.Lorsatec;
import com.lorsatec.textgram.utils.ImageManager;
import com.lorsatec.textgram.view.XListView;
import com.umeng.analytics.MobclickAgent;
import com.wcw.imgcache.ICallback;
import com.wcw.imgcache.ImageCallback;
import com.wcw.imgcache.ImageResizer;
import com.wcw.utlis.Tools;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class TimelineListAdapter extends BaseAdapter {
	/**
	 * Link prefixes matched by breakTo: ACTIVITY_PAGE switches MainTabActivity to tab 4, and
	 * DETAIL_PAGE opens NewYearPicdetail with the text after the last '='.
	 */
	public static final String ACTIVITY_PAGE = "local://fgactivitylist";
	public static final String DETAIL_PAGE = "local://fgdetail";
	Context mContext;
	/**
	 * Rows in display order: the TimelineItem1 from addData or refresh at 0, then TimelineItem2
	 * posts, or one TimelineItem3 when refresh got an empty list. Null until the first addData or
	 * refresh, so getCount reports 0 before that.
	 */
	private List<UiModel> mList;
	private LayoutInflater mInflater;
	/**
	 * Sizes on a 640-pixel-wide design, scaled by getL; on a 1080-pixel screen picWidth gives
	 * mWidth = 1080*555/640 = 936, uiMarginLeft gives 33 and uiMarginTop (10) gives 16.
	 */
	private static final int picWidth = 555;
	private static int uiMarginLeft = 20;
	private static int uiMarginTop = uiMarginLeft / 2;

	/**
	 * Shared LayoutParams. mPicParams is replaced for each row in getView and by CallBack on a
	 * failed load, so a row's starting height can come from the row bound before it.
	 */
	private FrameLayout.LayoutParams mShareIconParams, mPicParams;
	private LinearLayout.LayoutParams mHeadIconParams;
	/**
	 * Picture padding in pixels from initParams: left and right from getL(uiMarginLeft), top and
	 * bottom from getL(uiMarginTop).
	 */
	private int left, right, top, bottom;
	/**
	 * Sent as the picwidth parameter of the picdetail request in updateItemById.
	 */
	private String pictureWallPicWidth = "480";
	private WXFragment mWXFragment;
	/**
	 * The one view returned for the TimelineItem1 row; it starts at zero height, is resized when
	 * its image arrives and is collapsed again on click.
	 */
	private View mHeader;
	/**
	 * The one view returned for the TimelineItem3 row, inflated once in initParams.
	 */
	private View mNoData;
	/**
	 * Set by setListView; updateItemByIndex, addItem and addZan dereference it, so it has to be
	 * set before any of them runs.
	 */
	private XListView mListView;
	private int mYourFirstHeight;
	private int mYourFirstWidth;

	private int mScreenWidthPixels;
	/**
	 * Written by getUpdateIndex and read by addZan; -1 means no TimelineItem2 matched.
	 */
	private int mUpdateIndex;
	private AbsListView.LayoutParams mYourFirstLayoutParams;

	/**
	 * Loader shared by every row for pictures and head icons, and also used for the header image
	 * and the WeChat share image.
	 */
	private ImageCallback mImageResizer;

	/**
	 * Text colours of the zan button for the 'zan' and 'hasZan' states, read from resources in the
	 * constructor.
	 */
	private int mNormalForZan;

	private int mHasZan;
	/**
	 * Picture width in pixels, getL(picWidth).
	 */
	private int mWidth;

	/**
	 * Treats source as a decimal drawable resource id, so a non-numeric source makes
	 * Integer.parseInt throw NumberFormatException. Bounds are set to the intrinsic size because
	 * Html draws an ImageGetter drawable with whatever bounds it already has.
	 */
	Html.ImageGetter imageGetter = new Html.ImageGetter() {
		@Override
		public Drawable getDrawable(String source) {
			int id = Integer.parseInt(source);
			// 根据id从资源文件中获得图片对象
			Drawable d = mContext.getResources().getDrawable(id);
			d.setBounds(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
			return d;
		}
	};

	/**
	 * Endpoints posted by zanClick: ZAN_URL when the row's ti_zan_state reads 'zan', CANCEL_URL
	 * when it reads 'hasZan'.
	 */
	private static final String ZAN_URL = Constant.SERVER_HOST
			+ "huotusns/sns/zan";

	private static final String CANCEL_URL = Constant.SERVER_HOST
			+ "huotusns/sns/cancelZan";

	public static final String ACTIVITY_DETAIL_PAGE = Constant.SERVER_HOST
			+ "huotusns/square/activityDetail";

	/**
	 * mContext must be a FragmentActivity because regToWX casts it, and the screen width is read
	 * before initParams because every getL call scales by it.
	 */
	public TimelineListAdapter(Context context, ImageCallback imageWorker) {
		mContext = context;
		mScreenWidthPixels = mContext.getResources().getDisplayMetrics().widthPixels;
		mInflater = LayoutInflater.from(context);

		mImageResizer = imageWorker;
		regToWX();

		initParams();

		mNormalForZan = context.getResources().getColor(R.color.zanpinglun);
		mHasZan = context.getResources().getColor(R.color.white);
	}

	/**
	 * Reloads one post after its zan state changed. The preference flag is set first, whatever
	 * follows. Nothing is requested when mList is null or no TimelineItem2 has that funnyPicId;
	 * otherwise the response is parsed into a new TimelineItem2 that replaces the old model. The
	 * progress bar passed in is hidden on a parsed response and on failure.
	 */
	public void updateItemById(final int picid, final ProgressBar mProgress) {
		Config.getEditor(mContext, null).putBoolean("是否删除缓存", true)
				.commit();
		if (null != mList) {

			getUpdateIndex(picid);
			// The request carries picId, picwidth from pictureWallPicWidth, the client credentials
			// and an origin tag; picId 42 gives ...picdetail?picId=42&picwidth=480&client_id=... .
			if (-1 != mUpdateIndex) {
				// update
				final String path = new StringBuilder(Constant.SERVER_HOST)
						.append("huotusns/sns/picdetail?picId=")
						.append(String.valueOf(picid)).append("&picwidth=")
						.append(pictureWallPicWidth).append("&client_id=")
						.append(Digu.getClientID()).append("&client_secret=")
						.append(Digu.getClientSecret())
						.append("&origin=timeline_item_update").toString();
				DataLoader2 dataLoader = new DataLoader2();

				dataLoader.getData(path, null, mContext,
						new DataLoader.DataListener() {

							@Override
							public void onFinish(String source) {
								// A response containing 'error' anywhere is skipped without
								// touching mList or the progress bar; a JSONException is only
								// printed.
								if (!source.contains("error")) {
									try {
										JSONObject mJson = new JSONObject(
												source);
										TimelineItem2 wModel = TimelineItem2
												.parse(mJson);

										// The index is looked up again by picid when the
										// response arrives, since the list may have changed.
										int index = getIndexById(picid);
										if (-1 != index) {
											// updateItemByIndex writes the same model into mList
											// again and then redraws the zan and comment rows, but
											// only when that row is currently on screen.
											mList.set(index, wModel);
											updateItemByIndex(index,
													wModel);
										}
										if (null != mProgress) {
											mProgress
													.setVisibility(View.INVISIBLE);
										}

									} catch (JSONException e) {
										e.printStackTrace();
									}

								}

							}

							@Override
							public void onFail(String msg) {
								// On a failed request only the gengxinshibai toast is shown and
								// the progress bar hidden; mList keeps the old model.
								Toast.makeText(
										mContext,
										mContext.getString(R.string.gengxinshibai),
										Toast.LENGTH_SHORT).show();
								if (null != mProgress) {
									mProgress.setVisibility(View.INVISIBLE);
								}

							}
						});

			}
		}
	}

	/**
	 * Removes the model first, then has the list redraw its rows.
	 */
	public void deleteItemById(int picid) {
		if (null != mList) {
			// Only TimelineItem2 rows can match, so the header and no-data rows are never removed
			// here.
			int index = getIndexById(picid);
			if (-1 != index) {

				mList.remove(index);
				removeUIByIndex(index);
			}
		}

	}

	/**
	 * Stores its result in mUpdateIndex instead of returning it because addZan reads it later;
	 * -1 means no TimelineItem2 with that funnyPicId.
	 */
	private void getUpdateIndex(int picid) {
		mUpdateIndex = -1;
		int i = mList.size();
		// Linear scan from the top; when two rows share a funnyPicId the first one wins.
		for (int j = 0; j < i; j++) {
			UiModel u = mList.get(j);
			if (u instanceof TimelineItem2) {
				if (((TimelineItem2) u).funnyPicId == picid) {
					mUpdateIndex = j;
					break;

				}
			}
		}
	}

	/**
	 * Same scan as getUpdateIndex, but the index is returned and mUpdateIndex is left alone, so
	 * the network callbacks can call it without disturbing addZan.
	 */
	private int getIndexById(int picid) {
		int index = -1;
		int i = mList.size();
		for (int j = 0; j < i; j++) {
			UiModel u = mList.get(j);
			if (u instanceof TimelineItem2) {
				if (((TimelineItem2) u).funnyPicId == picid) {
					index = j;
					break;

				}
			}
		}
		return index;
	}

	/**
	 * Returns the srcPicId of the last row as a string, or "" when mList is null or the last row
	 * is not a TimelineItem2, as when only the header or the TimelineItem3 row is present.
	 */
	public String getLastId() {
		if (null != mList) {
			int last = mList.size() - 1;
			if (last > -1) {
				UiModel u = mList.get(last);
				if (u instanceof TimelineItem2) {
					return String.valueOf(((TimelineItem2) u).srcPicId);
				}
			}

		}
		return "";
	}

	/**
	 * Builds the shared sizes, the header view and the no-data view; it runs once from the
	 * constructor and needs mScreenWidthPixels set. On a 1080-pixel screen the share icons are
	 * 113x113 with a 43-pixel bottom margin and the head icons 143x143.
	 */
	private void initParams() {
		int height = getL(67);
		int width = height;
		mShareIconParams = new FrameLayout.LayoutParams(width, height);
		int bottom = getL(26);
		mShareIconParams.setMargins(0, 0, 0, bottom);

		int width2 = getL(85);
		mHeadIconParams = new LinearLayout.LayoutParams(width2, width2);

		left = right = getL(uiMarginLeft);
		top = bottom = getL(uiMarginTop);
		mWidth = getL(picWidth);

		// set my first header
		mYourFirstHeight = mContext.getResources().getDimensionPixelSize(
				R.dimen.headerheight);
		mYourFirstWidth = mScreenWidthPixels;
		mYourFirstLayoutParams = new AbsListView.LayoutParams(mYourFirstWidth,
				mYourFirstHeight);

		// The header starts at zero height so the TimelineItem1 row takes no space until an image
		// has loaded.
		mYourFirstLayoutParams = new AbsListView.LayoutParams(mYourFirstWidth,
				0);
		mHeader = new View(mContext);
		mHeader.setLayoutParams(mYourFirstLayoutParams);

		// The result string of AD.getADStr goes to AD.parseResult; a failure is ignored and leaves
		// the header at zero height.
		AD.getADStr(mContext, new DataLoader.DataListener() {

			@Override
			public void onFinish(String source) {

				AD.parseResult(mContext, source);
				// Posting through mHeader runs the rest on the UI thread, which owns the header
				// view.
				mHeader.post(new Runnable() {

					@Override
					public void run() {

						final AD.ADModel ad = AD.getAAD(mContext);

						// When AD.getAAD returns null the header stays collapsed.
						if (null != ad) {
							mImageResizer.loadImage(ad.picUrl,
									new ICallback() {

										@Override
										public void onProgressUpdate(
												Integer... values) {
										}

										@Override
										public void onPreExecute() {
										}

										@Override
										public void onPostExecute(
												Bitmap bitmap) {
											// The height keeps the bitmap's aspect ratio at full
											// screen width: a 640x200 bitmap on a 1080-pixel
											// screen gives 200*1080/640 = 337 pixels. A null
											// bitmap leaves the header collapsed.
											if (null != bitmap) {
												int height = bitmap
														.getHeight()
														* mYourFirstWidth
														/ bitmap.getWidth();
												mYourFirstLayoutParams = new AbsListView.LayoutParams(
														mYourFirstWidth, height);

												mHeader.setBackgroundDrawable(new BitmapDrawable(
														bitmap));
												mHeader.setLayoutParams(mYourFirstLayoutParams);
												mHeader.setAnimation(AnimationUtils
														.loadAnimation(
																mContext,
																R.anim.push_top_in2));
												// A click logs the id under Lorsatec.click.ad_click,
												// sends a non-empty trimmed linkUrl to breakTo,
												// calls AD.updateAd, and then collapses the header
												// to zero height and hides it. An exception at any
												// step is printed and the remaining steps are
												// skipped.
												mHeader.setOnClickListener(new View.OnClickListener() {

													@Override
													public void onClick(
															View arg0) {

														try {
															System.out
																	.println("ad:"
																			+ ad.id);
															MobclickAgent
																	.onEvent(
																			mContext,
																			Lorsatec.click.ad_click,
																			String.valueOf(ad.id));
															String url = ad.linkUrl;
															if (!TextUtils
																	.isEmpty(url)) {
																url = url
																		.trim();
																breakTo(url);

															}
															AD.updateAd(
																	mContext,
																	ad);

															mYourFirstLayoutParams = new AbsListView.LayoutParams(
																	mYourFirstWidth,
																	0);
															mHeader.setAnimation(AnimationUtils
																	.loadAnimation(
																			mContext,
																			R.anim.push_top_out2));
															mHeader.setLayoutParams(mYourFirstLayoutParams);
															mHeader.setBackgroundDrawable(null);
															mHeader.setVisibility(View.GONE);
														} catch (Exception e) {
															e.printStackTrace();
														}

													}
												});

											}
										}

										@Override
										public void onCancelled() {
										}
									});
						}
					}
				});

			}

			@Override
			public void onFail(String msg) {

			}
		});

		// The button switches MainTabActivity to tab 3; with any other context type the click does
		// nothing.
		mNoData = mInflater.inflate(R.layout.notimeline_item, null);
		Button btn = (Button) mNoData.findViewById(R.id.chakankeneng);
		btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				if (mContext instanceof MainTabActivity) {
					((MainTabActivity) mContext).setTabByIndex(3);
				}
			}
		});

		// The text is built as tip, clickable remen string, tip; the span's tag '去热门' is the value
		// NoLineClickSpan1.onClick checks before switching to tab 4.
		TextView tv = (TextView) mNoData.findViewById(R.id.renmen);
		tv.append(mContext.getString(R.string.timeline_no_data_jinru));
		String more = mContext.getString(R.string.remen);
		SpannableString spStr = new SpannableString(more);
		ClickableSpan clickSpan = new NoLineClickSpan1("去热门");
		spStr.setSpan(clickSpan, 0, more.length(),
				Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
		tv.append(spStr);
		tv.append(mContext.getString(R.string.timeline_no_data_tips3));

		// Without LinkMovementMethod the TextView would not pass taps to its ClickableSpan.
		tv.setMovementMethod(LinkMovementMethod.getInstance());
		// mPicParams starts as an mWidth square, and getView keeps its height for rows whose model
		// width is 0.
		mPicParams = new FrameLayout.LayoutParams(mWidth, mWidth);
	}

	/**
	 * Maps the child query parameter onto a sort name: 'top' stays 'top', 'new' becomes 'time',
	 * and any other value, a missing parameter or a null uri gives 'hot'.
	 */
	private String obtinChild(Uri uri) {
		String result = "hot";
		if (null != uri) {
			String childStr = uri.getQueryParameter("child");
			if ("top".equals(childStr)) {
				result = "top";
			} else if ("new".equals(childStr)) {
				result = "time";
			}
		}
		return result;
	}

	private String aId;
	private String aName;

	/**
	 * Returns the last activity id and name only when both are non-empty; otherwise two empty
	 * strings.
	 */
	public String[] getActivityParams() {
		if (!TextUtils.isEmpty(aId) && !TextUtils.isEmpty(aName)) {
			return new String[] { aId, aName };
		} else {
			return new String[] { "", "" };
		}
	}

	public void breakTo(String responseUrl) {
		if (mContext instanceof MainTabActivity) {

			FragmentManager supportManager = ((MainTabActivity) mContext)
					.getSupportFragmentManager();

			Uri uri = Uri.parse(responseUrl);
			if (responseUrl.startsWith(ACTIVITY_PAGE)) {
				if (mContext instanceof MainTabActivity) {
					((MainTabActivity) mContext).setTabByIndex(4);
				}

			} else if (responseUrl.startsWith("local://fgactivity")) {
				// The type parameter picks the action: 1 shows GetPicDialogFragment, 2 downloads
				// the pu picture and opens EActivity with it, 3 pushes ActivityMorePicFragment
				// onto the back stack. A missing type counts as 0 and only sets aId and aName; a
				// non-numeric type makes parseInt throw.
				String obj = uri.getQueryParameter("type");
				aId = uri.getQueryParameter("aid");
				aName = uri.getQueryParameter("tn");

				if (TextUtils.isEmpty(obj)) {
					obj = "0";
				}
				int type = Integer.parseInt(obj);
				final String singlePicUrl = uri.getQueryParameter("pu");
				if (type == 1) {
					GetPicDialogFragment dialogMarkFragment = new GetPicDialogFragment();
					FragmentTransaction ft = supportManager.beginTransaction();
					ft.setCustomAnimations(android.R.anim.slide_in_left,
							android.R.anim.slide_out_right);
					dialogMarkFragment.show(ft, "dialog");
				} else if (type == 2) {

					final ProgressDialog loadProgress = new ProgressDialog(
							mContext);
					loadProgress.setMessage(mContext.getResources().getString(
							R.string.activity_load_pic));

					ImageResizer resizer = Utils.getImageResizer(mContext);
					ImageCallback mCallBack = new ImageCallback(mContext,
							resizer);
					mCallBack.loadImage(singlePicUrl, new ICallback() {

						@Override
						public void onProgressUpdate(Integer... values) {
						}

						@Override
						public void onPreExecute() {

							loadProgress.show();
						}

						@Override
						public void onPostExecute(Bitmap bitmap) {
							if (null != bitmap) {
								// The bitmap is written to Data.getImgTempPathFromData() and that
								// same path is sent as photoUrl, so EActivity gets the file just
								// written. The dialog shown in onPreExecute is dismissed after
								// either outcome.
								ImageManager.writeFileEx(bitmap,
										Data.getImgTempPathFromData());
								Intent intent = new Intent();
								intent.putExtra("photoUrl",
										Data.getImgTempPathFromData());
								intent.putExtra("activityId", aId);
								intent.putExtra("activityName", aName);
								intent.setClass(mContext, EActivity.class);
								mContext.startActivity(intent);
							} else {
								Toast.makeText(
										mContext,
										mContext.getResources()
												.getString(
														R.string.activity_load_pic_fail),
										1000).show();
							}
							loadProgress.dismiss();
						}

						@Override
						public void onCancelled() {
							loadProgress.onBackPressed();

						}
					});
				} else if (type == 3) {
					FragmentTransaction ft = supportManager.beginTransaction();

					ActivityMorePicFragment activityMorePicFragment = new ActivityMorePicFragment(
							aId, aName);
					// replace needs a container with id activity_page_root in the current
					// activity's layout.
					ft.replace(R.id.activity_page_root, activityMorePicFragment);
					ft.addToBackStack("morePicFragment");
					ft.commit();
				}

			} else if (responseUrl.startsWith(DETAIL_PAGE)) {
				int lastIndexOf = responseUrl.lastIndexOf("=");
				String picId = responseUrl.substring((lastIndexOf + 1));

				Intent intent = new Intent(mContext, NewYearPicdetail.class);
				intent.putExtra("url", new StringBuilder().append("/")
						.append(picId).toString());
				mContext.startActivity(intent);
			} else if (responseUrl.startsWith("local://fgpersonindex")) {
				// Same parsing as the detail link, but the text after the last '=' becomes the
				// userId extra.
				int lastIndexOf = responseUrl.lastIndexOf("=");
				String userId = responseUrl.substring((lastIndexOf + 1));
				Intent intent = new Intent(mContext,
						NewUserInfoPageActivity.class);
				intent.putExtra("userId", userId);
				mContext.startActivity(intent);
			}

			else if (responseUrl
					.startsWith("local://fgprop?tab=recommend")) {// 推荐
				// Each fgprop branch opens PropHouseActivity with prophouse_tab set; here url
				// carries obtinChild's sort name, so child=new sends 'time'.
				Intent intent = new Intent();
				intent.setClass(mContext, PropHouseActivity.class);
				Bundle bundle = new Bundle();
				bundle.putString("origin", "wap页");
				bundle.putInt("classId", -1);
				intent.putExtra("featured", bundle);
				intent.putExtra("prophouse_tab", "featured");
				intent.putExtra("url", obtinChild(uri));
				mContext.startActivity(intent);
			} else if (responseUrl
					.startsWith("local://fgprop?tab=category&classId")) {// 分类
				Intent intent = new Intent();
				intent.setClass(mContext, PropHouseActivity.class);
				Bundle bundle = new Bundle();
				bundle.putString("origin", "wap页");
				// When classId is missing or empty nothing is opened; a non-numeric classId makes
				// parseInt throw.
				String queryParameter = uri.getQueryParameter("classId");
				if (!TextUtils.isEmpty(queryParameter)) {
					intent.putExtra("classId", Integer.parseInt(queryParameter));
					intent.putExtra("prophouse_tab", "category");
					intent.putExtra("topSeclectTab", obtinChild(uri));
					mContext.startActivity(intent);
				}
			} else if (responseUrl.startsWith("local://fgprop?tab=category")) {// 分类
				Intent intent = new Intent();
				intent.setClass(mContext, PropHouseActivity.class);
				Bundle bundle = new Bundle();
				bundle.putString("origin", "wap页");
				bundle.putInt("classId", -1);
				intent.putExtra("prophouse_tab", "category");
				intent.putExtra("url", "");
				mContext.startActivity(intent);
			} else if (responseUrl.startsWith("local://fgprop?tab=search")) {// 搜索
				Intent intent = new Intent();
				intent.setClass(mContext, PropHouseActivity.class);
				Bundle bundle = new Bundle();
				bundle.putString("origin", "wap页");
				bundle.putInt("classId", -1);
				intent.putExtra("featured", bundle);
				intent.putExtra("prophouse_tab", "search");
				intent.putExtra("keyword", uri.getQueryParameter("keyWord"));
				mContext.startActivity(intent);
			} else if (responseUrl.startsWith("local://fgprop?tab=downloaded")) {// 已下载
				Intent intent = new Intent();
				intent.setClass(mContext, PropHouseActivity.class);
				Bundle bundle = new Bundle();
				bundle.putString("origin", "wap页");
				bundle.putInt("classId", -1);
				intent.putExtra("featured", bundle);
				intent.putExtra("prophouse_tab", "downloads");
				intent.putExtra("url", "");
				mContext.startActivity(intent);
			} else if (responseUrl.startsWith("http://")) {
				// 去H5 活动页面
				Intent intent = new Intent(mContext, ActivitiingPage.class);
				intent.putExtra("url", responseUrl);
				mContext.startActivity(intent);
			} else if (responseUrl.startsWith("local://fgshare?picid")) {
				// 转发给人
				SendFunnyPicApi api = SendFunnyPicApi.getInstance(mContext);
				Intent intent = new Intent();
				intent.setClass(mContext, SocialTimeInputActivity.class);

				api.setOriginalphoto("");
				api.setPhotoUrl("");
				api.setIsFromPicdetail(false);
				api.setPicid(uri.getQueryParameter("picid"));
				mContext.startActivity(intent);
			}
		}
	}

	/**
	 * Scales a length from the 640-pixel design to this screen with integer division: getL(67) on
	 * a 1080-pixel screen is 72360/640 = 113.
	 */
	private int getL(int uiL) {
		return mScreenWidthPixels * uiL / 640;
	}

	/**
	 * Appends a page of rows. The first call on a null list creates it with the TimelineItem1
	 * header at index 0; later calls append after the rows already there.
	 */
	public void addData(List<UiModel> list) {
		if (null == mList) {
			mList = new ArrayList<UiModel>();
			mList.add(0, new TimelineItem1());
		}

		mList.addAll(list);
		notifyDataSetChanged();
	}

	/**
	 * Replaces all rows with list, which the adapter then holds and changes: the header goes in at
	 * index 0 and, when list was empty, a TimelineItem3 at index 1. The previous list is cleared
	 * first.
	 */
	public void refresh(List<UiModel> list) {
		if (null != mList) {
			mList.clear();
		}

		mList = list;

		mList.add(0, new TimelineItem1());
		if (mList.size() == 1) {
			mList.add(1, new TimelineItem3());
		}
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		int count = 0;
		if (mList != null) {
			count = mList.size();
		}
		return count;
	}

	@Override
	public Object getItem(int arg0) {
		return ((mList == null) ? null : mList.get(arg0));
	}

	/**
	 * Every row reports id 0.
	 */
	@Override
	public long getItemId(int arg0) {
		return 0;
	}

	public void addItem(View view, int index) {
		mListView.getFirstVisiblePosition();
		mListView.addView(view, 200, 100);
	}

	/**
	 * Writes the model into mList and redraws only the zan and comment rows of its on-screen
	 * child; other parts of the row keep their content until the list rebinds it. With index 5 and
	 * first visible position 3 the child slot is 5 + 1 - 3 = 3.
	 */
	public void updateItemByIndex(int index, TimelineItem2 timeLineItem2Model) {
		mList.set(index, timeLineItem2Model);
		int visiblePosition = mListView.getFirstVisiblePosition();
		// The child slot is the adapter index plus one, minus the first visible position;
		// addZan uses the same offset, so change both together. getChildAt
		// returns null when the row is scrolled out of view, and then only the data in mList
		// changes.
		View convertView = mListView.getChildAt(index + 1 - visiblePosition);
		// A fresh holder is filled from the child's views instead of read from its tag; only the
		// four fields parseZan and parseComment use are set.
		ViewHolder holder = new ViewHolder();

		if (convertView != null) {
			holder.zan = (TextView) convertView.findViewById(R.id.zan);
			holder.comments = (TextView) convertView
					.findViewById(R.id.comments);
			holder.zanrow = (TableRow) convertView.findViewById(R.id.zanrow);
			holder.commentrow = (TableRow) convertView
					.findViewById(R.id.commentrow);
			List<Zan> zanList = timeLineItem2Model.zan;

			if (zanList != null && zanList.size() > 0) {
				holder.zanrow.setVisibility(View.VISIBLE);
				parseZan(holder, zanList, timeLineItem2Model);
			} else {
				holder.zanrow.setVisibility(View.GONE);
			}

			List<Comment> commentList = timeLineItem2Model.comment;
			if (commentList != null && commentList.size() > 0) {
				holder.commentrow.setVisibility(View.VISIBLE);
				parseComment(holder, commentList, timeLineItem2Model);
			} else {
				holder.commentrow.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * Returns the shared mHeader for TimelineItem1 and the shared mNoData for TimelineItem3,
	 * ignoring convertView. A TimelineItem2 row reuses convertView's ViewHolder, and every text,
	 * visibility and listener is set again, since a recycled row still carries the previous post's
	 * state.
	 */
	@Override
	public View getView(int arg0, View arg1, ViewGroup arg2) {

		System.currentTimeMillis();
		View convertView = arg1;
		final UiModel t = mList.get(arg0);
		if (t instanceof TimelineItem1) { // 广告栏
			convertView = mHeader;
			return convertView;
		}

		final ViewHolder holder;

		if (t instanceof TimelineItem3) {
			convertView = mNoData;
			return convertView;
		}

		if (t instanceof TimelineItem2) {

			if (null == convertView) { // 创建view
				holder = new ViewHolder();
				// 充气inflate
				convertView = mInflater.inflate(R.layout.timeline_item, null);
				// 加载控件
				holder.head = (ImageView) convertView
						.findViewById(R.id.imageView6);
				holder.facebook = (ImageView) convertView
						.findViewById(R.id.facebook);
				holder.twitter = (ImageView) convertView
						.findViewById(R.id.twitter);
				holder.weixin = (ImageView) convertView
						.findViewById(R.id.weixin);
				holder.sina = (ImageView) convertView.findViewById(R.id.sina);
				holder.qzone = (ImageView) convertView.findViewById(R.id.qzone);
				holder.pic = (ImageView) convertView.findViewById(R.id.pic);

				holder.trypicpanel = convertView.findViewById(R.id.trypicpanel);
				holder.trypic = (TextView) convertView.findViewById(R.id.trypic);

				// TOP 热评&赞
				holder.zan = (TextView) convertView.findViewById(R.id.zan);
				holder.comments = (TextView) convertView
						.findViewById(R.id.comments);

				holder.ti_zan = (TextView) convertView
						.findViewById(R.id.ti_zan);
				holder.ti_zan_state = (TextView) convertView
						.findViewById(R.id.ti_zan_state);
				holder.zanprogress = (ProgressBar) convertView
						.findViewById(R.id.zanprogressBar1);
				holder.ti_comments = (TextView) convertView
						.findViewById(R.id.ti_comments);
				holder.ti_more = (TextView) convertView
						.findViewById(R.id.ti_more);

				holder.zanrow = (TableRow) convertView.findViewById(R.id.zanrow);
				holder.commentrow = (TableRow) convertView
						.findViewById(R.id.commentrow);

				holder.content = (TextView) convertView
						.findViewById(R.id.content);

				// 活动
				holder.activityContent = (TextView) convertView
						.findViewById(R.id.activity_content);

				holder.nickname = (TextView) convertView
						.findViewById(R.id.nickname);
				holder.time = (TextView) convertView.findViewById(R.id.time);

				holder.picprogressBar = (ProgressBar) convertView
						.findViewById(R.id.picprogressBar);
				holder.facebookprogress = (ProgressBar) convertView
						.findViewById(R.id.facebookprogressBar1);
				holder.twitterprogress = (ProgressBar) convertView
						.findViewById(R.id.twitterprogressBar1);
				holder.weixinprogress = (ProgressBar) convertView
						.findViewById(R.id.weixinprogressBar1);
				holder.sinaprogress = (ProgressBar) convertView
						.findViewById(R.id.sinaprogressBar1);
				holder.qzoneprogress = (ProgressBar) convertView
						.findViewById(R.id.qzoneprogressBar1);

				convertView.setTag(holder);
			} else {

				// 获取holder
				Object tag = convertView.getTag();
				// mHeader and mNoData carry no ViewHolder tag, so when the list hands one of them
				// back for a post row a new timeline_item is inflated.
				if (tag instanceof ViewHolder) {
					holder = (ViewHolder) tag;
				} else {
					holder = new ViewHolder();
					// 充气inflate
					convertView = mInflater.inflate(R.layout.timeline_item,
							null);
					// 加载控件
					holder.head = (ImageView) convertView
							.findViewById(R.id.imageView6);
					holder.facebook = (ImageView) convertView
							.findViewById(R.id.facebook);
					holder.twitter = (ImageView) convertView
							.findViewById(R.id.twitter);
					holder.weixin = (ImageView) convertView
							.findViewById(R.id.weixin);
					holder.sina = (ImageView) convertView.findViewById(R.id.sina);
					holder.qzone = (ImageView) convertView.findViewById(R.id.qzone);
					holder.pic = (ImageView) convertView.findViewById(R.id.pic);

					holder.trypicpanel = convertView
							.findViewById(R.id.trypicpanel);
					holder.trypic = (TextView) convertView.findViewById(R.id.trypic);

					// TOP 热评&赞
					holder.zan = (TextView) convertView.findViewById(R.id.zan);
					holder.comments = (TextView) convertView
							.findViewById(R.id.comments);

					holder.ti_zan = (TextView) convertView.findViewById(R.id.ti_zan);
					holder.ti_zan_state = (TextView) convertView.findViewById(R.id.ti_zan_state);
					holder.zanprogress = (ProgressBar) convertView
							.findViewById(R.id.zanprogressBar1);
					holder.ti_comments = (TextView) convertView.findViewById(R.id.ti_comments);
					holder.ti_more = (TextView) convertView.findViewById(R.id.ti_more);

					holder.zanrow = (TableRow) convertView
							.findViewById(R.id.zanrow);
					holder.commentrow = (TableRow) convertView
							.findViewById(R.id.commentrow);

					holder.content = (TextView) convertView
							.findViewById(R.id.content);

					// 活动
					holder.activityContent = (TextView) convertView
							.findViewById(R.id.activity_content);

					holder.nickname = (TextView) convertView
							.findViewById(R.id.nickname);
					holder.time = (TextView) convertView.findViewById(R.id.time);

					holder.picprogressBar = (ProgressBar) convertView
							.findViewById(R.id.picprogressBar);
					holder.facebookprogress = (ProgressBar) convertView
							.findViewById(R.id.facebookprogressBar1);
					holder.twitterprogress = (ProgressBar) convertView
							.findViewById(R.id.twitterprogressBar1);
					holder.weixinprogress = (ProgressBar) convertView
							.findViewById(R.id.weixinprogressBar1);
					holder.sinaprogress = (ProgressBar) convertView
							.findViewById(R.id.sinaprogressBar1);
					holder.qzoneprogress = (ProgressBar) convertView
							.findViewById(R.id.qzoneprogressBar1);

					convertView.setTag(holder);// holder存到convertView里

				}

			}

			// Button sizes given on the 640-pixel design, 156x47 for ti_comments, 116x47 for
			// ti_zan and 89x47 for ti_more, are passed to Tools.ui.fitViewByWidth, and both
			// ti_comments and ti_zan get the left padding from fitPixels(54).
			if (null != holder) {
				Tools.ui.fitViewByWidth(mContext, holder.ti_comments, 156, 47, 640);
				int paddingLeft = Tools.ui.fitPixels(mContext, 54, 640);
				
				Tools.ui.fitViewByWidth(mContext, holder.ti_zan, 116, 47, 640);
				
				Tools.ui.fitViewByWidth(mContext, holder.ti_more, 89, 47, 640);
				
				
				holder.ti_comments.setPadding(paddingLeft, 0, 0, 0);
				
				holder.ti_zan.setPadding(paddingLeft, 0, 0, 0);
				
				

				final TimelineItem2 timeLineItem2Model = (TimelineItem2) t;

				// The main picture goes through CallBack, which switches the progress bar and the
				// retry panel; the head icon loads with no callback.
				if (mImageResizer instanceof ImageCallback) {

					mImageResizer.loadImage(timeLineItem2Model.funnyPicUrl,
							holder.pic, new CallBack(timeLineItem2Model.funnyPicBigUrl,
									holder.pic, holder.picprogressBar,
									holder.trypicpanel, holder.trypic));

					mImageResizer.loadImage(timeLineItem2Model.user.headPic,
							holder.head, null);
				}

				// Each row's picture gets its own LayoutParams, starting from the last height.
				mPicParams = new FrameLayout.LayoutParams(mWidth, mPicParams.height);

				// A model width of 0 keeps the previous height and avoids dividing by zero;
				// otherwise the height follows the picture ratio, so mWidth 936 and a 600x400
				// picture give 936*400/600 = 624.
				int width = timeLineItem2Model.width;
				if (width != 0) {
					mPicParams.height = (mWidth * timeLineItem2Model.height)
							/ width;
				}
				holder.pic.setLayoutParams(mPicParams);
				holder.pic.setPadding(left, top, right, bottom);

				// Opens the poster's page with NEW_TASK and CLEAR_TOP, the same flags the nickname
				// spans use.
				holder.head.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View arg0) {

						Intent intent = new Intent(mContext,
								NewUserInfoPageActivity.class);
						intent.putExtra("userId",
								String.valueOf(timeLineItem2Model.user.userId));
						intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
								| Intent.FLAG_ACTIVITY_CLEAR_TOP);

						mContext.startActivity(intent);
					}
				});

				holder.trypic.setOnClickListener(new tryClickListener(
						timeLineItem2Model.funnyPicUrl, holder.pic,
						holder.picprogressBar, holder.trypicpanel,
						holder.trypic));
				String nickName = timeLineItem2Model.user.nickName;
				SpannableString spStr = new SpannableString(nickName);
				ClickableSpan clickSpan = new NoLineClickSpan(
						String.valueOf(timeLineItem2Model.user.userId));
				spStr.setSpan(clickSpan, 0, nickName.length(),
						Spannable.SPAN_INCLUSIVE_EXCLUSIVE);

				holder.nickname.setText(spStr);
				holder.nickname.setMovementMethod(LinkMovementMethod
						.getInstance());

				holder.time.setText(" " + timeLineItem2Model.time);
				Drawable drawable = mContext.getResources().getDrawable(
						R.drawable.iconattime);

				// setCompoundDrawables draws with the bounds already on the drawable, so fixed
				// 17x17 bounds are set first.
				drawable.setBounds(0, 0, 17, 17);
				holder.time.setCompoundDrawables(drawable, null, null, null);

				// All share icons use the one mShareIconParams instance. Weixin gets its listener
				// further down because it opens a dialog instead of sharing at once.
				holder.facebook.setLayoutParams(mShareIconParams);
				holder.facebook.setOnClickListener(new ShareImgClickListener(
						holder.facebook, holder.facebookprogress, "facebook",
						timeLineItem2Model));

				holder.twitter.setLayoutParams(mShareIconParams);
				holder.twitter.setOnClickListener(new ShareImgClickListener(
						holder.twitter, holder.twitterprogress, "twitter",
						timeLineItem2Model));

				holder.weixin.setLayoutParams(mShareIconParams);

				holder.sina.setLayoutParams(mShareIconParams);
				holder.sina.setOnClickListener(new ShareImgClickListener(
						holder.sina, holder.sinaprogress, "sina",
						timeLineItem2Model));

				holder.qzone.setLayoutParams(mShareIconParams);
				holder.qzone.setOnClickListener(new ShareImgClickListener(
						holder.qzone, holder.qzoneprogress, "qzone",
						timeLineItem2Model));

				// 转链化标签活动
				// 活动
				String handedContent = parseActivity(holder,
						timeLineItem2Model.activity,
						timeLineItem2Model.content);

				// The content with the activity's tname removed is written back into the model, so
				// parseTag below and any later bind of this post read the shortened text.
				timeLineItem2Model.content = handedContent;

				List<Tag> tagList = timeLineItem2Model.tag;
				parseTag(holder, tagList, timeLineItem2Model);

				List<Zan> zanList = timeLineItem2Model.zan;

				if (zanList != null && zanList.size() > 0) {
					holder.zanrow.setVisibility(View.VISIBLE);
					parseZan(holder, zanList, timeLineItem2Model);
				} else {
					holder.zanrow.setVisibility(View.GONE);
				}

				List<Comment> commentList = timeLineItem2Model.comment;
				if (commentList != null && commentList.size() > 0) {
					holder.commentrow.setVisibility(View.VISIBLE);
					parseComment(holder, commentList, timeLineItem2Model);
				} else {
					holder.commentrow.setVisibility(View.GONE);
				}

				// zan_state_for_me picks label, background and colour: 0 gives the 'zan' look and
				// 1 the 'hasZan' look, and the hidden ti_zan_state text records which for
				// zanClick. Any other value leaves whatever the recycled row showed before.
				int zan_state_for_me = timeLineItem2Model.zan_state_for_me; // 赞状态

				if (zan_state_for_me == 0) {
					holder.ti_zan.setText(mContext.getResources().getString(R.string.pic_detail_text_zan));// 赞
					holder.ti_zan
							.setBackgroundResource(R.drawable.timeline_item_zan_normal);
					holder.ti_zan.setTextColor(mNormalForZan);
					holder.ti_zan_state.setText("zan");
				} else if (zan_state_for_me == 1) {
					holder.ti_zan.setText(mContext.getResources().getString(
							R.string.pic_detail_header_haszan)); // "已赞"
					holder.ti_zan
							.setBackgroundResource(R.drawable.timeline_item_haszan_normal);
					holder.ti_zan.setTextColor(mHasZan);
					holder.ti_zan_state.setText("hasZan");
				}

				// zanClick's constructor calls onload, which resets the button's visibility and
				// colour on this recycled row.
				holder.ti_zan.setOnClickListener(new zanClick(holder.ti_zan,
						holder.ti_zan_state, timeLineItem2Model,
						holder.zanprogress));

				// 点击评论
				holder.comments.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View view) {

						// A tap on a name span can also reach this listener;
						// NoLineClickSpan.onClick tags the view 'yes' first, so such a tap only
						// clears the tag, while a tap elsewhere in the text opens the detail page
						// with keyboardStatus 0.
						Object tag2 = view.getTag();
						if (tag2 != null && (tag2 == null || tag2.toString().equals("yes"))) {
							view.setTag(null);
						} else {
							Intent intent = new Intent();
							intent.setClass(mContext, NewYearPicdetail.class);
							intent.putExtra("replayUserId",
									timeLineItem2Model.user.userId);
							intent.putExtra("replayUserNickName",
									timeLineItem2Model.user.nickName);
                            intent.putExtra("keyboardStatus",0);
                            intent.putExtra("url", "/"+timeLineItem2Model.funnyPicId);
							
							// Detail pages are started with request code 10; a context that is not
							// a FragmentActivity opens nothing.
							if (mContext instanceof FragmentActivity) {
								((FragmentActivity) mContext)
									.startActivityForResult(intent,
										10);
							}
						}
					}
				});

				/*
				 * 进入详情界面评论
				 */
				holder.ti_comments
						.setOnClickListener(new View.OnClickListener() {

							@Override
							public void onClick(View arg0) {
								Intent intent = new Intent();
								intent.setClass(mContext,
										NewYearPicdetail.class);
								intent.putExtra("replayUserId",
										timeLineItem2Model.user.userId);
								intent.putExtra("replayUserNickName",
										timeLineItem2Model.user.nickName);
								// keyboardStatus is 1 here, against 0 for a tap on the comment
								// text.
								intent.putExtra("keyboardStatus", 1);
								intent.putExtra("url",
										"/" + timeLineItem2Model.funnyPicId);
							
								if (mContext instanceof FragmentActivity) {
									((FragmentActivity) mContext)
										.startActivityForResult(intent,
											10);
								}
							}
						});
				/*
				 * 更多
				 */
				holder.ti_more.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View arg0) {
						// The dialog gets an mDataLoaderListener for this funnyPicId, so a delete
						// done from it removes the row here, and isSelf tells it whether the
						// poster's userId equals Utils.getUserId.
						DialogMoreFragment dialogMarkFragment = new DialogMoreFragment();
						FragmentTransaction ft = ((FragmentActivity) mContext).getSupportFragmentManager().beginTransaction();
						ft.setCustomAnimations(R.anim.push_left_in,
								R.anim.push_right_out);
						dialogMarkFragment
								.setmDataLoaderListener(new mDataLoaderListener(
										timeLineItem2Model.funnyPicId));
						dialogMarkFragment
								.setSelf(isSelf(String
										.valueOf(timeLineItem2Model.user.userId)));
						dialogMarkFragment
								.setPicId(String
										.valueOf(timeLineItem2Model.funnyPicId));
						dialogMarkFragment
								.setFunnyPicUrl(timeLineItem2Model.funnyPicUrl);

						dialogMarkFragment.setSrcPicUrl(timeLineItem2Model.srcPicUrl);
						dialogMarkFragment.setCopyUrl(timeLineItem2Model.copyUrl);
						dialogMarkFragment.show(ft, "dialog");

					}
				});

				/*
				 * 微信
				 */
				holder.weixin.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(final View arg0) {
						// Both dialog buttons run the same sendToWXListener flow and differ only
						// in the type string, weixin_session or weixin_timeline.
						final DialogSendToWXFragment dialogSendToWXFragment = new DialogSendToWXFragment();

						dialogSendToWXFragment
								.setOnSendtoWxFriendClickListener(new sendToWXListener(
										timeLineItem2Model, "weixin_session",
										dialogSendToWXFragment));
						dialogSendToWXFragment
								.setOnSendtoWxTimelineClickListener(new sendToWXListener(
										timeLineItem2Model, "weixin_timeline",
										dialogSendToWXFragment));

						FragmentTransaction ft = ((FragmentActivity)mContext).getSupportFragmentManager().beginTransaction();
						ft.setCustomAnimations(R.anim.push_left_in,
								R.anim.push_right_out);
						dialogSendToWXFragment.show(ft, "dialog");
					}
				});

				return convertView;

			}

		}
		// Reached only for a row of none of the three model types; convertView is returned as
		// passed in.
		return convertView;
	}

	/**
	 * 活动
	 */
	private String parseActivity(ViewHolder holder,
			final LorsatecActivityModel activityModel, String content) {
		// Hides activityContent first so a recycled row does not show a previous post's tag. When
		// aname is non-empty and content is non-empty, tname is removed from the trimmed content
		// and shown on its own: content ' #Fun# hello' with tname '#Fun#' returns ' hello'.
		// Otherwise content comes back unchanged.
		if (null != holder) {
			holder.activityContent.setVisibility(View.GONE);
		}
		if (null != holder && null != activityModel) {
			String aname = activityModel.aname;
			if (!TextUtils.isEmpty(aname)) { // 提供了活动名称
				TextView activityContent = holder.activityContent;
				if (!TextUtils.isEmpty(content)) {
					content = content.trim().replace(
							activityModel.tname.toString(), "");
					activityContent.setVisibility(View.VISIBLE);
					activityContent.setText(activityModel.tname);
				}

				activityContent.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						Intent intent = new Intent(mContext,
								ActivitiingPage.class);
						intent.putExtra("aid", activityModel.aid);
						mContext.startActivity(intent);
					}
				});

			}

		}
		return content;
	}

	/**
	 * 热评
	 */
	private void parseComment(ViewHolder holder, List<Comment> commentList,
			final TimelineItem2 t) {

		// Rebuilds the text from empty: one 'nickname: content' line per comment joined by \r\n,
		// each nickname a span opening that user. When commenttimes exceeds 3 a link opens the
		// detail page; with pic_comment_chakansuoyou_message2 empty it reads message1 + '>',
		// otherwise message1, the count and message2, so 9 comments give 'message1 9 message2>'.
		holder.comments.setText("");

		int len = commentList.size();
		for (int i = 0; i < len; i++) {
			if (i > 0) {
				holder.comments.append("\r\n");
			}

			Comment comment = commentList.get(i);

			String nickName = comment.nickName;
			SpannableString spStr = new SpannableString(nickName);
			ClickableSpan clickSpan = new NoLineClickSpan(
					String.valueOf(comment.userId));
			spStr.setSpan(clickSpan, 0, nickName.length(),
					Spannable.SPAN_INCLUSIVE_EXCLUSIVE);

			holder.comments.append(spStr);
			holder.comments.append(": ");
			holder.comments.append(comment.content);
		}
		if (t.commenttimes > 3) {
			holder.comments.append("\r\n");
			String more;
			if (mContext.getResources()
					.getString(R.string.pic_comment_chakansuoyou_message2)
					.equals("")) {
				more = mContext.getResources().getString(
						R.string.pic_comment_chakansuoyou_message1)
						+ ">";
			} else {
				more = mContext.getResources().getString(
						R.string.pic_comment_chakansuoyou_message1)
						+ " "
						+ String.valueOf(t.commenttimes)
						+ " "
						+ mContext.getResources().getString(
								R.string.pic_comment_chakansuoyou_message2)
						+ ">";
			}

			SpannableString spStr = new SpannableString(more);
			ClickableSpan clickSpan = new NoLineClickSpan("more->comments",
					String.valueOf(t.funnyPicId), t); // "查看所有9条评论"
			spStr.setSpan(clickSpan, 0, more.length(),
					Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
			holder.comments.append(spStr);

		}
		holder.comments.setMovementMethod(LinkMovementMethod.getInstance());
	}

	/**
	 * 热赞
	 */
	private void parseZan(ViewHolder holder, List<Zan> zanList,
			final TimelineItem2 t) {

		// Starts with zantimes and pic_zan_message1, then the nicknames joined by '、', each a span
		// for that user. When zantimes exceeds 5 a second line links to PicHasZanListActivity. The
		// count comes from zantimes, not from the list size, so it can exceed the names shown.
		holder.zan.setText("");
		holder.zan.append(String.valueOf(t.zantimes));
		holder.zan.append(mContext.getResources().getString(
				R.string.pic_zan_message1)
				+ " ");

		int len = zanList.size();
		for (int i = 0; i < len; i++) {
			if (i > 0) {
				holder.zan.append("、");
			}

			Zan zan = zanList.get(i);

			String nickName = zan.nickName;
			SpannableString spStr = new SpannableString(nickName);
			ClickableSpan clickSpan = new NoLineClickSpan(
					String.valueOf(zan.userId));
			spStr.setSpan(clickSpan, 0, nickName.length(),
					Spannable.SPAN_INCLUSIVE_EXCLUSIVE);

			holder.zan.append(spStr);
		}

		if (t.zantimes > 5) {
			holder.zan.append("\r\n");
			String more = mContext.getResources().getString(
					R.string.pic_zan_chakanquanbu)
					+ ">";
			SpannableString spStr = new SpannableString(more);

			ClickableSpan clickSpan = new NoLineClickSpan("more->zan",
					String.valueOf(t.funnyPicId), t);
			spStr.setSpan(clickSpan, 0, more.length(),
					Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
			holder.zan.append(spStr);
		}

		holder.zan.setMovementMethod(LinkMovementMethod.getInstance());
	}

	/**
	 * 内容中 包含@
	 */
	private void parseTag(ViewHolder holder, List<Tag> tagList,
			final TimelineItem2 t) {

		// Appends the content and then, for each tag after the first, a '、' separator; only type 0
		// tags add an '@nickname' span that opens that user.
		holder.content.setText("");
		holder.content.append(t.content);

		if (tagList != null && tagList.size() > 0) {
			boolean firstAt = true;
			for (Tag tag : tagList) {
				int type = tag.type;
				if (firstAt) {
					firstAt = false;
				} else {
					holder.content.append("、");
				}

				if (String.valueOf(tag.type).equals("0")) { // @好友
					String nickName = "@" + tag.nickName;
					SpannableString spStr = new SpannableString(nickName);
					ClickableSpan clickSpan = new NoLineClickSpan(
							String.valueOf(tag.userId));
					spStr.setSpan(clickSpan, 0, nickName.length(),
							Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
					holder.content.append(spStr);
				}
			}
		}

		holder.content.setMovementMethod(LinkMovementMethod.getInstance());
	}

	/**
	 * Views of one timeline_item row, kept in the row's tag. ti_zan_state holds the row's zan
	 * state as its text, 'zan' or 'hasZan'.
	 */
	static class ViewHolder {
		TextView content, activityContent;
		TextView comments, zan, // <<热评：XXX\r\n
				// <<赞:XXX,XXX,XXX
				ti_comments, ti_more, ti_zan;

		TextView ti_zan_state;

		TextView nickname, time; // <<昵称，时间
		ImageView facebook, twitter, weixin, sina, qzone, head;
		ImageView pic; // 图片, loadimg
		ProgressBar picprogressBar, facebookprogress, twitterprogress,
				weixinprogress, sinaprogress, qzoneprogress, zanprogress;
		TextView trypic;// 试一试
		TableRow atrow, zanrow, commentrow;
		View trypicpanel;
	}

	/**
	 * Toggles a post's zan on the server. The state lives in tv_state's text, so the button look
	 * and that text are always changed together. ti_zan's LayoutParams must be
	 * FrameLayout.LayoutParams, because onstart and onload cast them.
	 */
	public class zanClick implements View.OnClickListener {
		TextView tv;
		TextView tv_state;
		ProgressBar mprogress = null;
		TimelineItem2 timeLineItem2Model;

		public zanClick(TextView ti_zan, TextView ti_zan_state,
				TimelineItem2 timeLineItem2Model2,
				ProgressBar zanprogressBar1) {
			this.tv = ti_zan;
			tv_state = ti_zan_state;
			timeLineItem2Model = timeLineItem2Model2;
			mprogress = zanprogressBar1;
			onload();
		}

		private void onstart() {
			// The progress bar takes the button's LayoutParams so it appears in the button's place
			// while the request runs.
			FrameLayout.LayoutParams l = (FrameLayout.LayoutParams) tv.getLayoutParams();
			tv.setVisibility(View.INVISIBLE);
			mprogress.setVisibility(View.VISIBLE);
			mprogress.setLayoutParams(l);
		}

		private void onload() {
			FrameLayout.LayoutParams l = (FrameLayout.LayoutParams) tv.getLayoutParams();
			tv.setVisibility(View.VISIBLE);
			mprogress.setLayoutParams(l);
			mprogress.setVisibility(View.INVISIBLE);
			// The colour follows tv_state, so a recycled button shows the colour of its current
			// state.
			if (tv_state.getText().equals("hasZan")) {
				tv.setTextColor(mHasZan);
			} else if (tv_state.getText().equals("zan")) {
				tv.setTextColor(mNormalForZan);
			}
		}

		@Override
		public void onClick(View arg0) {
			onstart();

			DataLoader2 dataLoader = new DataLoader2();
			Map<String, String> params = new HashMap<String, String>();
			// blognames comes from Utils.getSyncZanSns, next to the client credentials and the
			// picId.
			params.put("client_id", Digu.getClientID());
			params.put("client_secret", Digu.getClientSecret());
			params.put("blognames", Utils.getSyncZanSns(mContext));
			params.put("picId", String.valueOf(timeLineItem2Model.funnyPicId));

			boolean hasZan = false;
			String str = tv_state.getText().toString();
			if (!TextUtils.isEmpty(str)) {
				if (str.equals("hasZan")) {
					hasZan = true;
				}
			}

			// On 'success' the label, background and state text flip, and updateItemById reloads
			// the post for fresh counts and names, hiding the progress bar again when it finishes.
			// A different result or a request failure only restores the button.
			if (hasZan) {
				dataLoader.postData(CANCEL_URL, params, mContext,
						new DataLoader.DataListener() {

							@Override
							public void onFinish(String source) {
								try {
									JSONObject obj = new JSONObject(source);
									if (obj.optString("result", "").equals(
											"success")) {
										tv.setText(mContext.getResources()
												.getString(
														R.string.pic_detail_text_zan));
										tv.setBackgroundResource(R.drawable.timeline_item_zan_normal);
										tv_state.setText("zan");
										updateItemById(
												timeLineItem2Model.funnyPicId,
												mprogress);
										onload();

									} else {
										onload();
									}
								} catch (JSONException exp) {

								}
							}

							@Override
							public void onFail(String msg) {
								onload();
							}
						});
			} else {
				dataLoader.postData(ZAN_URL, params, mContext,
						new DataLoader.DataListener() {

							@Override
							public void onFinish(String source) {
								try {
									JSONObject obj = new JSONObject(source);
									if (obj.optString("result", "").equals(
											"success")) {
										tv.setText(mContext.getResources()
												.getString(
														R.string.pic_detail_header_haszan));
										tv.setBackgroundResource(R.drawable.timeline_item_haszan_normal);
										tv_state.setText("hasZan");
										updateItemById(
												timeLineItem2Model.funnyPicId,
												mprogress); // 更新数据
										onload();
									} else {
										onload();
									}
								} catch (JSONException exp) {

								}
							}

							@Override
							public void onFail(String msg) {
								onload();
							}
						});
			}

		}
	}

	/**
	 * Shares one post to one SNS by name. When no account with an access token is stored, it
	 * starts that SNS's authorization with mContext cast to Activity and returns; the bind
	 * callbacks come back through handler, and the share runs on a later pass once an account
	 * exists.
	 */
	class ShareImgClickListener implements View.OnClickListener {
		private ProgressBar mProgress;
		private ImageView mImageView;
		private String snsName;
		private TimelineItem2 t2;
		/**
		 * Created on the thread that builds the listener, the UI thread in getView, so bind
		 * callbacks are handled there: 4 retries share and 0 restores the icon.
		 */
		Handler handler = new Handler() {
			@Override
			public void handleMessage(android.os.Message msg) {
				switch (msg.what) {
				case 0:
					onload();
					break;
				case 4:
					share();
					break;
				}
			}

		};

		public ShareImgClickListener(ImageView img, ProgressBar progress,
				String snsName, TimelineItem2 t) {
			mProgress = progress;
			mImageView = img;
			this.snsName = snsName;
			this.t2 = t;
			onload();
		}

		@Override
		public void onClick(View v) {
			// With no network a toast is shown and the icon stays visible.
			if (!Tools.os.networkDetect(mContext)) {
				Toast.makeText(mContext,
						mContext.getString(R.string.wangluoyichang),
						Toast.LENGTH_LONG).show();
			} else {
				onstart();
				share();
			}
		}

		private void onstart() {
			mImageView.setVisibility(View.GONE);
			mProgress.setVisibility(View.VISIBLE);
		}

		private void onload() {
			mImageView.setVisibility(View.VISIBLE);
			mProgress.setVisibility(View.GONE);

		}

		private void share() {
			// A missing model or an empty accessToken both count as not bound.
			SnsDbHelper.Model snsModel = Utils.getSnsById_NAME(mContext, snsName);
			if (null == snsModel
					|| TextUtils.isEmpty(snsModel.accessToken)) { // 未绑定

				final SnsDbHelper helper = SnsDbHelper
						.getInstance(mContext);

				SNSTemplete templete = Utils.getSnsEntry(snsName);
				templete.doAuthorize((Activity) mContext, new BindCallback() {

					@Override
					public void bindSuccess(SnsDbHelper.Model model) {
						super.bindSuccess(model);
						helper.insert(model);
						// helper.insert runs before message 4, so share, which looks the account
						// up again, sees the new model.
						handler.sendMessage(Message.obtain(handler, 4,
								model.blogName));
					}

					@Override
					public void bindFail() {
						super.bindFail();
						handler.sendEmptyMessage(0);
					}
				});
				return;
			}

			// 绑定了
			if (null != t2) {
				final ProgressDialog dialog = ProgressDialog
						.show(mContext,
								"",
								mContext.getString(R.string.fasongzhong));
				// Success is judged by the response containing 'success' anywhere; either way the
				// dialog closes and the icon comes back.
				Utils.share(mContext, String.valueOf(t2.funnyPicId), snsName,
						"", new DataUploader.UploadListener() {

							@Override
							public void onFinish(String source) {
								dialog.dismiss();
								if (source.contains("success")) {

									Toast.makeText(mContext,
											R.string.fenxiangchenggong,
											Toast.LENGTH_SHORT).show();
								} else {
									Toast.makeText(mContext,
											R.string.fenxiangchucuo,
											Toast.LENGTH_SHORT).show();
								}
								onload();
							}

							@Override
							public void onFail(String msg) {

								dialog.dismiss();
								Toast.makeText(mContext,
										R.string.fenxiangchucuo,
										Toast.LENGTH_SHORT).show();
								onload();
							}
						});
			}

		}
	}

	public void setListView(XListView mListView) {
		this.mListView = mListView;
	}

	/**
	 * Uses mUpdateIndex from the last getUpdateIndex call. When mList.indexOf(zan) is -1 it bumps
	 * zantimes, puts zan first in the list and redraws the on-screen zan row with the same child
	 * offset as updateItemByIndex.
	 */
	@Deprecated
	public void addZan(Zan zan) {
		UiModel t1 = mList.get(mUpdateIndex);
		if (t1 != null && t1 instanceof TimelineItem2) {
			int index = mList.indexOf(zan);
			if (-1 == index) {// 不存在

				((TimelineItem2) t1).zantimes++;
				((TimelineItem2) t1).zan.add(0, zan);

				int visiblePosition = mListView.getFirstVisiblePosition();
				View convertView = mListView.getChildAt(mUpdateIndex + 1
						- visiblePosition);
				ViewHolder holder = new ViewHolder();

				if (convertView != null) {
					holder.zan = (TextView) convertView.findViewById(R.id.zan);
					holder.zanrow = (TableRow) convertView
							.findViewById(R.id.zanrow);
					List<Zan> zanList = ((TimelineItem2) t1).zan;

					if (zanList != null && zanList.size() > 0) {
						holder.zanrow.setVisibility(View.VISIBLE);
						parseZan(holder, zanList, (TimelineItem2) t1);
					} else {
						holder.zanrow.setVisibility(View.GONE);
					}
				}
			}
		}

	}

	/**
	 * Adds a view-less WXFragment under the tag 'weixin' so sendToWXListener can call setImage on
	 * it. commit is asynchronous, so the FragmentManager attaches it later; each adapter instance
	 * adds its own.
	 */
	public void regToWX() {

		mWXFragment = new WXFragment();
		FragmentManager supportFragmentManager = ((FragmentActivity) (mContext))
				.getSupportFragmentManager();
		FragmentTransaction fragmentTransaction = supportFragmentManager
				.beginTransaction();
		fragmentTransaction.add(mWXFragment, "weixin");
		fragmentTransaction.commit();

	}

	/**
	 * Closes the dialog, loads the post picture, saves it as weixin.jpg through
	 * Data.imgPathShareToWX and hands the path and type to mWXFragment; a false return shows the
	 * fenxiangchucuo_no_weixin toast.
	 */
	class sendToWXListener implements View.OnClickListener {
		private String type;
		private DialogSendToWXFragment dialogSendToWXFragment;
		private TimelineItem2 t2;

		public sendToWXListener(TimelineItem2 t, String type,
				DialogSendToWXFragment dialogSendToWXFragment) {
			this.t2 = t;
			this.type = type;
			this.dialogSendToWXFragment = dialogSendToWXFragment;
		}

		@Override
		public void onClick(View arg0) {
			dialogSendToWXFragment.dismiss();

			mImageResizer.loadImage(t2.funnyPicUrl, new ICallback() {

				@Override
				public void onProgressUpdate(Integer... values) {
				}

				@Override
				public void onPreExecute() {
				}

				@Override
				public void onPostExecute(Bitmap bitmap) {
					String saveUrl = Data.imgPathShareToWX(bitmap,
							"weixin.jpg");
					if (!mWXFragment.setImage(mContext, saveUrl, type)) {
						Toast.makeText(mContext,
								R.string.fenxiangchucuo_no_weixin,
								Toast.LENGTH_SHORT).show();
					}
				}

				@Override
				public void onCancelled() {
				}
			});

		}

	}

	/**
	 * Receives the delete result from DialogMoreFragment for one picId. On 'success' the row is
	 * looked up again by id, since positions may have moved, then removed and redrawn; bad JSON,
	 * another result or a failed request only shows the failure toast.
	 */
	class mDataLoaderListener implements DataLoader.DataListener {

		int picId;

		public mDataLoaderListener(int picId) {
			this.picId = picId;
		}

		@Override
		public void onFinish(String source) {
			try {
				JSONObject obj = new JSONObject(source);
				String result = obj.optString("result", "");
				if (result.equals("success")) { // 删除成功
					Toast.makeText(
							mContext,
							mContext.getResources().getString(
									R.string.pic_detail_delete_success), Toast.LENGTH_SHORT)
							.show();
					if (null != mList) {
						int index = getIndexById(picId);
						if (-1 != index) {

							mList.remove(index);
							removeUIByIndex(index);
						}
					}

				} else {
					Toast.makeText(
							mContext,
							mContext.getResources().getString(
									R.string.pic_detail_delete_fail), Toast.LENGTH_SHORT)
							.show();
				}
			} catch (JSONException e) {
				Toast.makeText(
						mContext,
						mContext.getResources().getString(
								R.string.pic_detail_delete_fail), Toast.LENGTH_SHORT).show();
			}
		}

		@Override
		public void onFail(String msg) {
			Toast.makeText(mContext,
					mContext.getResources()
							.getString(R.string.pic_detail_delete_fail),
					Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Called after the model at index was removed from mList; the list redraws its rows.
	 */
	public void removeUIByIndex(int index) {
		// Sets the same preference flag as updateItemById before the full redraw.
		Config.getEditor(mContext, null).putBoolean("是否删除缓存", true)
				.commit();

		notifyDataSetChanged();
	}

	/**
	 * Link span drawn in sns_nickname_txtcolor without underline. params routes the click:
	 * 'more->comments' opens NewYearPicdetail for t, 'more->zan' opens PicHasZanListActivity with
	 * id, and any other value is taken as a user id. The one-argument form leaves t null, so it
	 * must not be given 'more->comments'.
	 */
	private class NoLineClickSpan extends ClickableSpan {
		String params;
		String id;
		private TimelineItem2 t;

		public NoLineClickSpan(String tag) {
			params = tag;
			id = tag;
		}

		public NoLineClickSpan(String tag, String id, TimelineItem2 t) {
			params = tag;
			this.id = id;
			this.t = t;
		}

		@Override
		public void updateDrawState(TextPaint ds) {
			int linkColor = mContext.getResources().getColor(
					R.color.sns_nickname_txtcolor);
			ds.setColor(linkColor);
			ds.setUnderlineText(false); // 去掉下划线
		}

		@Override
		public void onClick(View widget) {
			// The 'yes' tag is what the comments TextView's own listener checks to skip its detail
			// launch for this tap.
			widget.setTag("yes");

			if (params.equals("more->comments")) {
				Intent intent = new Intent();
				intent.setClass(mContext, NewYearPicdetail.class);
                intent.putExtra("keyboardStatus",0);
                intent.putExtra("url", "/"+t.funnyPicId);
				
				if (mContext instanceof FragmentActivity) {
					((FragmentActivity) mContext)
						.startActivityForResult(intent,
							10);
				}
			} else if (params.equals("more->zan")) {
				Intent intent = new Intent();
				intent.setClass(mContext, PicHasZanListActivity.class);
				Bundle bundle = new Bundle();
				bundle.putString("picId", id);
				intent.putExtras(bundle);
				mContext.startActivity(intent);
			}

			else {
				// 人名
				Intent intent = new Intent(mContext,
						NewUserInfoPageActivity.class);
				intent.putExtra("userId", params);
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
						| Intent.FLAG_ACTIVITY_CLEAR_TOP);
				mContext.startActivity(intent);

			}

		}

	}

	/**
	 * Callback for a row's picture: shows the progress bar before loading, fades the bitmap in
	 * over FADE_IN_TIME milliseconds and lets a tap open FullScreenPicDetailActivity with
	 * mFunnyPicBigUrl. On a null bitmap it shows the retry panel instead. That path also replaces
	 * the shared mPicParams, which getView then uses as the next row's starting height.
	 */
	public class CallBack implements ICallback {
		private static final int FADE_IN_TIME = 200;
		private boolean mFadeInBitmap = true;
		private String mFunnyPicBigUrl = "";
		private ImageView mImg;
		private ProgressBar mPress;
		private View mTryPanel;
		private TextView mTryPic;

		public CallBack(String funnyPicBigUrl, ImageView pic,
				ProgressBar picprogressBar, View trypicpanel, TextView trypic) {
			this.mFunnyPicBigUrl = funnyPicBigUrl;
			mImg = pic;
			mPress = picprogressBar;
			mTryPanel = trypicpanel;
			mTryPic = trypic;

		}

		@Override
		public void onPreExecute() {
			onStart();
		}

		private void onStart() {
			mPress.setVisibility(View.VISIBLE);
			mTryPanel.setVisibility(View.GONE);
		}

		@Override
		public void onProgressUpdate(Integer... values) {
		}

		@Override
		public void onPostExecute(Bitmap bitmap) {
			if (null != bitmap) {
				setImageBitmap(mImg, bitmap);
				onEnd();
				mImg.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						Intent intent = new Intent();
						intent.putExtra("picUrl", mFunnyPicBigUrl);
						intent.setClass(mContext,
								FullScreenPicDetailActivity.class);
						mContext.startActivity(intent);
					}
				});
			} else {
				// The retry panel becomes an mWidth square, 936x936 on a 1080-pixel screen, and
				// its parent gets the same padding as the picture.
				mPicParams = new FrameLayout.LayoutParams(mWidth, mWidth);
				mTryPanel.setLayoutParams(mPicParams);
				((View) mTryPanel.getParent()).setPadding(left, top, right,
						bottom);
				onFail();
			}
		}

		private void onFail() {
			mTryPanel.setVisibility(View.VISIBLE);
			mPress.setVisibility(View.GONE);
		}

		private void onEnd() {
			mPress.setVisibility(View.GONE);
			mTryPanel.setVisibility(View.GONE);
		}

		@Override
		public void onCancelled() {

		}

		/**
		 * Called when the processing is complete and the final bitmap should be
		 * set on the ImageView.
		 * 
		 * @param imageView
		 * @param bitmap
		 */
		private void setImageBitmap(ImageView imageView, Bitmap bitmap) {
			if (mFadeInBitmap) {
				final TransitionDrawable td = new TransitionDrawable(
						new Drawable[] {
								new ColorDrawable(android.R.color.transparent),
								new BitmapDrawable(mContext.getResources(),
										bitmap) });

				imageView.setImageDrawable(td);
				td.startTransition(FADE_IN_TIME);
			} else {
				imageView.setImageBitmap(bitmap);
			}
		}
	}

	/**
	 * Retries the picture load with a new CallBack; funnyPicUrl is passed as the full-screen URL
	 * too, so after a retry a tap opens funnyPicUrl rather than funnyPicBigUrl.
	 */
	public class tryClickListener implements View.OnClickListener {

		private String funnyPicUrl;
		private ImageView pic;
		private ProgressBar picprogressBar;
		private View trypicpanel;
		private TextView trypic;

		public tryClickListener(String funnyPicUrl, ImageView pic,
				ProgressBar picprogressBar, View trypicpanel, TextView trypic) {

			this.funnyPicUrl = funnyPicUrl;
			this.pic = pic;
			this.picprogressBar = picprogressBar;
			this.trypicpanel = trypicpanel;
			this.trypic = trypic;
		}

		@Override
		public void onClick(View view) {
			mImageResizer.loadImage(funnyPicUrl, pic, new CallBack(funnyPicUrl, pic,
					picprogressBar, trypicpanel, trypic));
		}

	}


	/**
	 * Only the tag '去热门' does anything: it switches MainTabActivity to tab 4, while the no-data
	 * button goes to tab 3.
	 */
	private class NoLineClickSpan1 extends ClickableSpan {
		String params;

		public NoLineClickSpan1(String tag) {
			params = tag;
		}

		@Override
		public void updateDrawState(TextPaint ds) {
			int linkColor = mContext.getResources().getColor(
					R.color.sns_nickname_txtcolor);
			ds.setColor(linkColor);
			ds.setUnderlineText(false); // 去掉下划线

		}

		@Override
		public void onClick(View widget) {

			if (params.equals("去热门")) {
				if (mContext instanceof MainTabActivity) {
					((MainTabActivity) mContext).setTabByIndex(4);
				}

			}
		}

	}

	/**
	 * Compares as strings, so userId has to be in plain decimal form; a null userId gives false.
	 */
	protected boolean isSelf(String userId) {
		int selfUserId = Utils.getUserId(mContext);
		boolean str = String.valueOf(selfUserId).equals(userId);
		return str;
	}
}
