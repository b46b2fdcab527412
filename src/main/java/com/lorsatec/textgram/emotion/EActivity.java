/*
 * Runs the editing screen where emotion, sentence and pendant layers are placed over a loaded
 * photo and the result is shared. onCreate builds an ELayerManager and an EHelper, wires the
 * views, loads the photo into the layer manager, then fills the emotion grid. A grid click picks a
 * random sentence for that emotion and passes it to addAPendant, which either rewrites the
 * selected sentence layer in EView or adds new layers. Results from the sentence editor, the
 * sentence picker and the prop search come back through onActivityResult. The share button either
 * hands a rendered image to a WXFragment and ends the process, or fills a SendFunnyPicApi from the
 * layer list, saves draft copies and opens SocialTimeInputActivity.
 */
package com.lorsatec.textgram.emotion;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.format.DateFormat;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.lorsatec.textgram.BaseActivity;
import com.lorsatec.textgram.R;
import com.lorsatec.textgram.SocialTimeInputActivity;
import com.lorsatec.textgram.data.Config;
import com.lorsatec.textgram.data.Data;
import com.lorsatec.textgram.fragment.LorsatecDialogFragment;
import com.lorsatec.textgram.fragment.WXFragment;
import com.lorsatec.textgram.oauth20.Utils;
import com.lorsatec.textgram.pendant.beans.PendantDB;
import com.lorsatec.textgram.pendant.beans.PendantInfo;
import com.lorsatec.textgram.pendant.view.NoScrollGridView;
import com.lorsatec.textgram.share.SendFunnyPicApi;
import com.lorsatec.textgram.utils.LorsaTecDialog;
import com.lorsatec.textgram.utils.ImageManager;
import com.lorsatec.textgram.wxapi.WXEntryActivity;
import com.umeng.analytics.MobclickAgent;
import com.wcw.utlis.Tools;

import java.io.IOException;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class EActivity extends BaseActivity {

	final int TIME_OUT_DISPLAY = 300;

	int showingIndex = -1;
	int toShowIndex = 0;
	/**
	 * Both constants are used only as Message.what codes for mHandler, not as delays: this one
	 * hides the progress bar.
	 */
	private static final int time_to_miss_dialog = 20000;
	/**
	 * Message code that highlights the first grid child; initEmotionsGallery sends it 200 ms after
	 * the grid is filled.
	 */
	private static final int time_to_set_bg = 10000;
	private EHelper mHelper = null;
	private ELayerManager mLayerManager = null;
	private EView mEView;
	private ProgressBar mPprogressBar;
	private View chakandatu;//查看大图

	private NoScrollGridView emotionsGrid;
	AssetManager am;
	private HorizontalScrollView hsv;
	private TextView allView;// 所有贴纸（表情自选）的按钮的图片
	View pendantParentLayout;
	private ETiezhiFragment mETiezhiFragment;
	private FragmentManager supportFragmentManager;
	private ImageView pendantUpdateView;

	/**
	 * 添加一个pendant的方法， 1 增加一个图层到EView。这个图层可以是 emotions + sentence, 或pendant. 并且根据是否为 pendant的选中layer来判断，是否需要增加新图层来实现.
	 */
	public void addAPendant(final Emotions motion, final PendantInfo pendantInfo, Sentences sen, final boolean forceAddNewOne) {

		// 贴纸面板关闭
		View tiezhiView = mETiezhiFragment.getView().findViewById(R.id.main_decal_gridview_sv);
		// The panel view may be absent from the fragment's layout, so it is only hidden when found
		// and showing.
		if (tiezhiView != null && tiezhiView.getVisibility() == View.VISIBLE) {
			tiezhiView.setVisibility(View.GONE);
		}

		//返回语录表情（加文字的表情）
		if (sen != null) {
			if (sen.content != null) {// 加文字的贴纸
				// A sentence layer is reused only if the layer manager says the selected layer is
				// unchanged, one is selected, it holds a sentence and the caller did not force a
				// new one.
				final boolean currentChanged = mLayerManager.isCurrentSelectedLayerChanged();
				// containBox() returning -1 means nothing is selected: -1 + 1 == 0 gives false,
				// while 0 or any higher value gives true.
				final boolean hasSelected = mLayerManager.containBox() + 1 != 0; // 图层管理器，是否包含了一个已经选择的图层
				final boolean isHeroString;
				if (hasSelected)
					isHeroString = mEView.isCurrentSelectedLayerSentence();
				else
					isHeroString = false;

				// Reuse path: only the emotion and the text of the selected layer are replaced, so
				// its position and size stay as they are.
				if (!currentChanged && hasSelected && isHeroString && !forceAddNewOne) {
					// 验证当前图层确实是存在的。

					if (!currentChanged && hasSelected && isHeroString) {
						// The box wraps the selected layer; its goods may be null, in which case
						// nothing is updated.
						EBoxLayer currentLayer = mEView.getCurrentBox();
						if (null != currentLayer) {
							ELayer goods = currentLayer.getGoods();
							if (goods != null) {
								// 只需要替换图层的文字和icon就ok了.
								goods.setEmotions(motion);
								mEView.updateSentence(goods, sen);
							}
						}
					}
				} else {
					// Text marked with "&&&" is split by giveBirthTo into several sentences, each
					// added as its own layer; -1, -1 is passed as the position for every added
					// layer.
					if (sen.content.contains("&&&")) {
						// 拆分句子， 需要拆分成几个来展示
						List<Sentences> sens = sen.giveBirthTo();
						for (int index = 0; index < sens.size(); index++) {
							mEView.addPendant(motion, pendantInfo, sens.get(index), -1, -1);
						}
					} else {
						mEView.addPendant(motion, pendantInfo, sen, -1, -1);
					}
				}
			}
		} else {
			// 无文字的贴纸
			if (motion == null && sen == null) {// 无语录表情（加表情的背景）
				// 没有图片和文字时，添加贴纸
				mEView.addPendant(null, pendantInfo, null, -1, -1);
			}
		}
	}

	/**
	 * Builds a new EHelper from the application context and the starting intent on every call;
	 * onCreate calls it once and keeps the result.
	 */
	private EHelper getHelper() {

		final EHelper mHelper;

		mHelper = new EHelper(getApplicationContext(), getIntent());

		return mHelper;
	}

	/**
	 * Builds a new ELayerManager on every call; onCreate must store it before initViews, which
	 * hands it to EView.
	 */
	private ELayerManager getLayerManager() {

		final ELayerManager mLayerManager;

		mLayerManager = new ELayerManager(getApplicationContext());

		return mLayerManager;
	}

	@Override
	protected void onDestroy() {

		super.onDestroy();

		// Releases the layer manager's resources once the activity is torn down.
		mLayerManager.release();
	}

	/**
	 * Grid position of the last picked emotion, starting at 0; the dialogue button reads it to
	 * choose the emoId passed to the sentence editor.
	 */
	private int currentItemIndex;

	private final void initEmotionsGallery() {

		// Emotions come from EmotionManager and sentences from PendantDB; the db is captured by
		// the click listener below to draw random sentences.
		final PendantDB db = new PendantDB(this);
		final EmotionManager manager = new EmotionManager(this);// 从assets／600/emo_json/emolist.txt下重获取模版列表
		GridView grid = manager.initEmotionsGridView(db, emotionsGrid);// 表情添加到gridview中，emotionsGrid表情列表

		// The emotion at position 0 provides the initial icon of the all-stickers button before
		// any click.
		Emotions emos = manager.getEmotionsAtPosition(0);

		if (emos != null) {
			setAllViewsDrawable(emos.iconPath);// 设置所有贴纸左上方的按钮
		}

		grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> adapter, View v, int position, long id) {

				// The last grid item is a feedback entry, so it opens FeedbackFragment(1) instead
				// of selecting an emotion.
				if (position == adapter.getCount() - 1) {// 最后一项,反馈图标
					FeedbackFragment dialog = new FeedbackFragment(1);
					FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
					dialog.show(ft, "");
				} else {
					currentItemIndex = position;// 记录选中项
					// 选中效果
					int countItems = emotionsGrid.getCount();
					// Highlights the clicked view and resets every other child to the default
					// background.
					for (int index = 0; index < countItems; index++) {
						if (index == position) {
							//选中状态
							v.setBackgroundResource(R.drawable.emotiongallery_selected);
						} else {
							adapter.getChildAt(index).setBackgroundResource(R.drawable.emotiongallery_default);
						}
					}
					// 获取选中的表情
					Emotions emoItem = (Emotions) adapter.getItemAtPosition(position);
					if (mOnEmotionChangedListener != null)
						mOnEmotionChangedListener.onEmotionChanged(emoItem);

					// Draws a random sentence for the emotion's id; forceAddNewOne is false, so an
					// unchanged selected sentence layer gets its text replaced rather than a new
					// layer added.
					final Sentences sen = db.queryRandomSentence(emoItem.id, -1);

					if (sen != null) {//返回对应语录表情（加文字的表情）
						addAPendant(emoItem, null, sen, false);
					}

					SharedPreferences sharedPreferences = Config.getSharedPreferences(getApplicationContext(), "lorsatec_sp");
					// The flag defaults to true; the delayed task clears it before starting
					// ETiezhiGuide, so the guide opens at most once.
					boolean isFirst = sharedPreferences.getBoolean("isFirstUseTiezhiGuide", true);
					if (isFirst) {
						Handler firstGuideInHandler = new Handler();
						firstGuideInHandler.postDelayed(new Runnable() {
							public void run() {
								//存储状态为false
								SharedPreferences.Editor mEditor = Config.getEditor(EActivity.this, "lorsatec_sp");
								mEditor.putBoolean("isFirstUseTiezhiGuide", false).commit();

								Intent mIntent = new Intent();
								mIntent.setClass(EActivity.this, ETiezhiGuide.class);
								startActivity(mIntent);//启动第一次默认表情引导页面
							}
						}, 800);
					}

					// 点击后缩起来
					hsv.setVisibility(View.GONE);
					// The strip collapses, and the button shows the chosen emotion's name, a down
					// arrow and its icon.
					allView.setText(emoItem.name);
					allView.setBackgroundResource(R.drawable.all_emotion_down);
					setAllViewsDrawable(emoItem.iconPath);// 设置左上方按钮的图片
				}
			}
		});

		// 为了UI, 延迟获取emotionsGrid的第一个子view
		mHandler.sendEmptyMessageDelayed(time_to_set_bg, 200);
	}

	/**
	 * 设置所有贴纸左上方的按钮图片
	 * @param imagePath	图片路径
	 */
	private final void setAllViewsDrawable(String imagePath) {
		// 设置allView的背景颜色
		try {
			// Loads the icon from assets and fixes it at 35x35 pixels on the left of allView; a
			// failed open is only logged and the button keeps its old icon.
			Drawable d = Drawable.createFromStream(am.open(imagePath), "");
			d.setBounds(0, 0, 35, 35);
			allView.setCompoundDrawables(d, null, null, null);
			allView.postInvalidate();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Created in a field initializer on the UI thread, so it handles messages on the main looper.
	 */
	Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {

			final int messageWhat = msg.what;

			switch (messageWhat) {
			case time_to_miss_dialog:
				mPprogressBar.setVisibility(View.GONE);
				break;
			case time_to_set_bg: {
				// Delayed so the grid has created its children; if child 0 does not exist yet
				// nothing is highlighted.
				LinearLayout childAt = (LinearLayout) emotionsGrid.getChildAt(0);
				if (null != childAt) {
					childAt.setBackgroundResource(R.drawable.emotiongallery_selected);
				}
			}
				break;
			}
		}
	};

	/**
	 * Shared by the pendant button and the preview button, told apart by view identity.
	 */
	View.OnClickListener bottomBarOnClickListener = new View.OnClickListener() {
		public void onClick(View v) {
			if (v == pendantIV) {
				View tiezhiView = mETiezhiFragment.getView().findViewById(R.id.main_decal_gridview_sv);
				if (tiezhiView.getVisibility() == View.VISIBLE) {
					tiezhiView.setVisibility(View.GONE);
				} else if (tiezhiView.getVisibility() == View.GONE) {
					tiezhiView.setVisibility(View.VISIBLE);
				}
				// After the panel toggle the click is forwarded to the pendant button's parent
				// layout.
				pendantParentLayout.performClick();
			} else if (v == chakandatu) {
				// Renders the layers at 640 and passes the image to the preview screen as a byte
				// array extra named "bmp".
				Bitmap bmp = mLayerManager.generatePhoto(640);
				if (bmp != null) {
					Intent i = new Intent(EActivity.this, EYulanActivity.class);
					byte[] bs = ImageManager.changeBitmap2Array(bmp);
					i.putExtra("bmp", bs);
					startActivity(i);
				}
			}
		}
	};

	/**
	 * Needs mLayerManager to be set already, because EView receives it here.
	 */
	private void initViews() {
		mEView = (EView) findViewById(R.id.main_pendanteview);
		mPprogressBar = (ProgressBar) findViewById(R.id.progressBar1);
		chakandatu = findViewById(R.id.imageView5);
		pendantIV = findViewById(R.id.pendantIV);

		supportFragmentManager = getSupportFragmentManager();
		mETiezhiFragment = (ETiezhiFragment) supportFragmentManager.findFragmentById(R.id.tiezhi_fragment);
		// The sticker fragment is notified whenever a grid emotion is picked.
		setOnEmotionChangedListener(mETiezhiFragment);

		chakandatu.setOnClickListener(bottomBarOnClickListener);
		pendantIV.setOnClickListener(bottomBarOnClickListener);

		// 获得EView实例，这里面有大量的画布功能代码
		mEView.setLayerManager(mLayerManager);// 保存图的图层管理器

		emotionsGrid = (NoScrollGridView) findViewById(R.id.emo_gallery);

		// 对白按钮
		View btn_duibai = findViewById(R.id.imageView6);
		btn_duibai.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// emoId stays -1 when nothing is at currentItemIndex or the first item is
				// selected; otherwise it is the selected emotion's id.
				int emoId = -1;
				Emotions selectedEmo = (Emotions) emotionsGrid.getItemAtPosition(currentItemIndex);
				if (selectedEmo != null)
					if (currentItemIndex == 0) {
						emoId = -1;
					} else {
						emoId = selectedEmo.id;
					}

				Intent intent = new Intent();
				intent.setClass(EActivity.this, EEditSentencesActivity.class);
				intent.putExtra("emoId", emoId);
				Bundle bundle = new Bundle();
				intent.putExtras(bundle);
				// Request code 6 is matched in onActivityResult, which adds the returned sentence
				// as new layers.
				startActivityForResult(intent, 6);
			}

		});

		// 旋转按钮
		View rotate = findViewById(R.id.imageView4);
		rotate.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// A confirmation is asked only when layers exist; on an empty manager the image is
				// rotated 90 degrees at once.
				if (mLayerManager.getSize() > 0) {
					AlertDialog.Builder builder = new AlertDialog.Builder(EActivity.this);
					builder.setMessage(getString(R.string.xuanzhuantupian)).setCancelable(false)
							.setPositiveButton(getString(R.string.queren), new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int id) {
									mLayerManager.rotateBitmap(90);
								}
							}).setNegativeButton(getString(R.string.quxiao), new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int id) {
									dialog.cancel();
								}
							});
					AlertDialog alert = builder.create();
					alert.show();
				} else {
					mLayerManager.rotateBitmap(90);
				}
			}
		});

		// 关闭按钮
		View close = findViewById(R.id.imageView1);
		close.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Dialog type 7; only its positive button closes the screen.
				LorsatecDialogFragment fragment = LorsatecDialogFragment.newInstance(7, new LorsaTecDialog.OnLorsatecDailogClickListener() {

					@Override
					public void onPositiveClick() {
						EActivity.this.finish();
					}
				});
				fragment.showDialog(EActivity.this);
			}
		});

		//底部两个按钮自适应
		Tools.ui.fitViewByWidth(this, pendantIV, 214, 77, 640);
		// Same sizing arguments as pendantIV, so the two bottom buttons match.
		Tools.ui.fitViewByWidth(this, btn_duibai, 214, 77, 640);

		//分享按钮
		View doCreat = findViewById(R.id.imageView2);
		doCreat.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				final Intent intent = getIntent();

				// WeChat branch: renders at 640, saves as weixin.jpg, attaches a WXFragment
				// carrying the starting intent's extras, answers with the image path and then
				// finishes and exits the process.
				if (WXEntryActivity.startByWeixin(EActivity.this)) {
					Bitmap bp = mLayerManager.generatePhoto(640);
					String path = Data.imgPathShareToWX(bp, "weixin.jpg");

					WXFragment wxFragment = new WXFragment();

					wxFragment.setArguments(intent.getExtras());

					FragmentManager fm = getSupportFragmentManager();
					FragmentTransaction ft = fm.beginTransaction();
					ft.add(wxFragment, "weixin");
					ft.commit();

					wxFragment.respImage(EActivity.this, path);
					finish();
					Tools.activityhelper.exit();
					System.exit(0);
				} else {

					// Regular share: fills the send api from the layer list and opens
					// SocialTimeInputActivity.
					SendFunnyPicApi api = SendFunnyPicApi.getInstance(getBaseContext());
					try {
						List<ELayer> listLayer = mLayerManager.getLayerList();
						StringBuffer emosIds = new StringBuffer();
						StringBuffer sentencesIds = new StringBuffer();
						StringBuffer pendantsIds = new StringBuffer();
						JSONArray useTexts = new JSONArray();
						// Each id is written with a trailing comma; only sentences whose text was
						// edited are added to useTexts as {"t": content}.
						for (ELayer item : listLayer) {
							// The box stands in the list for the selected layer, which it holds as its goods.
							ELayer eLayer = item instanceof EBoxLayer ? ((EBoxLayer) item).getGoods() : item;
							// emoid
							if (eLayer.getEmotions() != null)
								emosIds.append(eLayer.getEmotions().id + ",");

							// 对白
							Sentences sentence = eLayer.getSentence();
							if (sentence != null) {
								if (sentence.contentChanged) {
									JSONObject jsObj = new JSONObject();
									jsObj.put("t", sentence.content);
									useTexts.put(jsObj);
								}
								sentencesIds.append(eLayer.getSentence().id + ",");
							}
							// 贴纸
							if (eLayer.getPendantInfo() != null)
								pendantsIds.append(eLayer.getPendantInfo().id + ",");
						}
						// The trailing comma is removed from each id list, so "3,7," becomes
						// "3,7"; an empty list stays empty.
						int emoIdLen = emosIds.length();
						int sentncesIdLen = sentencesIds.length();
						int pdIdLen = pendantsIds.length();
						if (emoIdLen > 0)
							emosIds.deleteCharAt(emoIdLen - 1);
						if (sentncesIdLen > 0)
							sentencesIds.deleteCharAt(sentncesIdLen - 1);
						if (pdIdLen > 0)
							pendantsIds.deleteCharAt(pdIdLen - 1);

						api.setContent("");
						// Walks the layers from the end and stops at the first with a sentence; a
						// memo wrapped in '#' is appended, so content "hi" with memo "#tag#" gives
						// "hi#tag#".
						if (!listLayer.isEmpty()) {
							for (int i = listLayer.size() - 1; i >= 0; i--) {
								ELayer elayer = listLayer.get(i);
								if (elayer instanceof EBoxLayer) {
									EBoxLayer boxLayer = (EBoxLayer) elayer;
									Sentences sentence = boxLayer.getGoods().getSentence();
									if (sentence != null) {
										String memo = sentence.memo;
										if (memo != null && memo.startsWith("#") && memo.endsWith("#")) {
											api.setContent(sentence.content + memo);
										} else {
											api.setContent(sentence.content);
										}
										break;
									}
								} else {
									Sentences sentence = elayer.getSentence();
									if (sentence != null) {
										String memo = sentence.memo;
										if (memo != null && memo.startsWith("#") && memo.endsWith("#")) {
											api.setContent(sentence.content + memo);
										} else {
											api.setContent(sentence.content);
										}
										break;
									}
								}
							}
						}

						api.setUseitemid(pendantsIds.toString());

						api.setUserText(useTexts.toString());

						api.setUseTextId(sentencesIds.toString());

						api.setUseEmotionsId(emosIds.toString());

						Date date = new Date();

						String timeStamp = date.toString();

						// The file name has minute precision (yyyy_MM_dd_kk_mm plus ".jpg"), so
						// two shares in the same minute use the same name.
						String sendTime = DateFormat.format("yyyy_MM_dd_kk_mm", System.currentTimeMillis()).toString();
						String fileName = sendTime + ".jpg";

						// bitmap - compress - create file - return
						// path
						String photoPath = Data.imgPathForFunnyCache(getApplicationContext(), mLayerManager.generatePhoto(640), fileName);

						// 按照同一张图片的md5值一样生成localId,保证多次提交同一张图片不会多次提交
						byte[] bcontent = Tools.file.readBinary(getApplicationContext(), photoPath);
						localID = Tools.MD5.toMd5(bcontent) + Utils.getUserId(EActivity.this);

						// and intent forward, to photoPath
						Intent sendIntent = new Intent();
						// The activity id and name from the starting intent are forwarded to the
						// input screen.
						sendIntent.putExtra("activityId", intent.getStringExtra("activityId"));
						sendIntent.putExtra("activityName", intent.getStringExtra("activityName"));
						sendIntent.setClass(EActivity.this, SocialTimeInputActivity.class);

						api.setPhotoUrl(photoPath);
						api.setPlocalid(localID);

						String origPath = intent.getStringExtra("photoUrl");

						api.setOriginalphoto(origPath);

						// Index 1 of the result is the draft copy of the rendered image; its MD5
						// plus the user id becomes PFaillocalid.
						String[] origAndResPath = saveBmp2Draft(api, origPath, photoPath);

						byte[] mcontent = Tools.file.readBinary(getApplicationContext(), origAndResPath[1]);
						String PFaillocalid = Tools.MD5.toMd5(mcontent) + Utils.getUserId(EActivity.this);
						api.setPFaillocalid(PFaillocalid);
						// Started only after every api field is set; any exception above is logged
						// and no screen is opened.
						startActivity(sendIntent);
					} catch (Exception e) {
						e.printStackTrace();
					}

				}
			}
		});

	}

	/**
	 * 把图片保存为草稿，返回图片路径信息
	 *
	 * @param api
	 * @param origBigPhotoPath
	 * @param funnyPhotoPath
	 */
	public String[] saveBmp2Draft(SendFunnyPicApi api, String origBigPhotoPath, String funnyPhotoPath) {
		// Copies the original photo and the rendered image under the external cache's draft folder
		// with key memberId_millis, sets that key on the api and returns {original copy, result
		// copy}; returns {"", ""} when there is no layer manager or either bitmap is null.
		if (mLayerManager != null) {
			Bitmap original = mLayerManager.getBitmap();
			Bitmap funny = mLayerManager.generatePhoto(640);
			if (original != null && funny != null) {
				String sdPath = getExternalCacheDir().getAbsolutePath();
				String memberId = String.valueOf(Utils.getUserId(this));
				String draftKey = memberId + "_" + System.currentTimeMillis();
				api.setDraftKey(draftKey);
				String newOrigPath = sdPath + "/draft/" + draftKey + "_ogiginal" + ".jpg";
				String newFunnyPath = sdPath + "/draft/" + draftKey + "_result" + ".jpg";
				ImageManager.copyFileTo(origBigPhotoPath, newOrigPath);
				ImageManager.copyFileTo(funnyPhotoPath, newFunnyPath);

				return new String[]{newOrigPath, newFunnyPath};

			}
		}
		return new String[]{"", ""};
	}

	// 开始制作返回的ID
	private String localID = "";
	/**
	 * The pendant panel toggle button, looked up in initViews.
	 */
	private View pendantIV;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Order matters: the layer manager must exist before initViews, and am and allView must be
		// set before initEmotionsGallery loads the first icon.
		super.onCreate(savedInstanceState);

		setContentView(R.layout.layout_emotion);

		mLayerManager = getLayerManager();

		mHelper = getHelper();

		initViews();

		am = getResources().getAssets();

		// Photo 0 from the helper becomes the base bitmap of the layer manager.
		Bitmap photo = mHelper.loadPhoto(0);

		mLayerManager.loadBitmap(photo);// 加载VIEW 所以说这个图的问题在于是与这个图层管理器有关系

		hsv = (HorizontalScrollView) findViewById(R.id.main);
		allView = (TextView) findViewById(R.id.button1);
		allView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Toggles the emotion strip and flips the arrow background to match.
				int curVisi = hsv.getVisibility();
				if (curVisi == View.GONE) {
					hsv.setVisibility(View.VISIBLE);
					allView.setBackgroundResource(R.drawable.all_emotion_up);// 这是表情自选里面的按钮
				} else {
					hsv.setVisibility(View.GONE);
					allView.setBackgroundResource(R.drawable.all_emotion_down);
				}
			}
		});

		// prop hint
		pendantUpdateView = (ImageView) findViewById(R.id.pendant_update_icon);
		Tools.ui.fitViewByWidth(this, pendantUpdateView, 32, 31, 640);

		// Shows the update hint when a newer pendant version is stored.
		checkUpdatePropIcon();

		//适配不同分辨率
		Tools.ui.fitViewByWidth(this, allView, 214, 77, 640);
		pendantParentLayout = findViewById(R.id.pendantIV_layout);
		Tools.ui.fitViewByWidth(this, pendantParentLayout, 214, 77, 640);// 贴纸面板下，图片布

		initEmotionsGallery();

	}

	private void checkUpdatePropIcon() {
		// pendant icon hint
		int propVersion = Config.getSharedPreferences(this, null).getInt("last_pendantVersion", 0);
		int newPropVersion = Config.getSharedPreferences(this, null).getInt("new_pendantVersion", 0);

		// pendant icon hint
		if (newPropVersion > propVersion)
			pendantUpdateView.setVisibility(View.VISIBLE);
		else
			pendantUpdateView.setVisibility(View.GONE);
	}

	/**
	 * setpendantUpdateView Gone;
	 */
	public void setUpdatePropIconGone() {
		// Guards calls made before onCreate has looked up the view.
		if (pendantUpdateView != null) {
			pendantUpdateView.setVisibility(View.GONE);
		}
	}

	/**
	 * Request code for the prop search; a result of 200 with data adds the chosen prop.
	 */
	public static final int PROP = 4096; // 道具用

	private OnEmotionChangedListener mOnEmotionChangedListener; // 当emotion变化时通知ETiezhiFragment

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Runs for every returned result so the update hint stays current.
		checkUpdatePropIcon();

		if (requestCode == 5 && resultCode == 4 && data != null) {

			// Request 5 with result 4 replaces the text of the currently boxed layer.
			EBoxLayer box = mEView.getCurrentBox();
			ELayer currentLayer = null;
			if (box != null)
				currentLayer = box.getGoods();

			if (currentLayer != null) {
				Emotions emotions = currentLayer.getEmotions();
				if (emotions != null) {// 这里判断emotion 是否存在，因为进入编辑页面就会有 selectedLayer
					// 的产生。在编辑页面，图层被删除的情况下，就没有 emotion
					// ，此时必须判断该emotion是否已经空。
					Bundle extras = data.getExtras();
					Sentences sen = (Sentences) extras.getSerializable("sen");
					mEView.updateSentence(currentLayer, sen);
				}
			}

		} else if (requestCode == 6 && resultCode == 4 && data != null) {
			// Request 6 comes from the dialogue button; the new sentence is always added as new
			// layers with the first grid emotion, since forceAddNewOne is true.
			Emotions emos = (Emotions) emotionsGrid.getItemAtPosition(0);
			Bundle bundle = data.getExtras();
			Sentences sen = (Sentences) bundle.getSerializable("sen");
			if (sen != null)
				addAPendant(emos, null, sen, true);
		} else if (requestCode == PROP && resultCode == 200 && data != null) {
			// Reports the search-sticker event, closes the panel and adds the prop as a pendant
			// with no emotion or sentence.
			MobclickAgent.onEvent(getApplicationContext(), "使用搜索贴纸");
			View tiezhiView = mETiezhiFragment.getView().findViewById(R.id.main_decal_gridview_sv);
			if (tiezhiView.getVisibility() == View.VISIBLE) {
				tiezhiView.setVisibility(View.GONE);
			}

			PendantInfo prop = (PendantInfo) data.getSerializableExtra("prop");
			addAPendant(null, prop, null, true);
		}
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		// Runs when the window gains focus, so the panel and grid heights passed to the guide come
		// from laid-out views; the flag is cleared first so the guide opens only once.
		if (hasFocus) {
			//是否为第一次使用表情编辑页面，如果第一次使用出现GuideII章节指导图
			SharedPreferences preferences = Config.getSharedPreferences(getApplicationContext(), "lorsatec_sp");
			boolean isFirst = preferences.getBoolean("isFirstUseEmotionGuide", true);//默认true
			if (isFirst) {
				// 存储状态为false
				SharedPreferences.Editor mEditor = Config.getEditor(this, "lorsatec_sp");
				mEditor.putBoolean("isFirstUseEmotionGuide", false).commit();
				//新建意图进入使用指南
				Intent mIntent = new Intent();
				int bottomPanelHeight = findViewById(R.id.editButtonPanel).getHeight();
				int emotionGridHeight = emotionsGrid.getHeight();
				mIntent.putExtra("editPanelHeight", bottomPanelHeight);
				mIntent.putExtra("gridHeight", emotionGridHeight);
				mIntent.setClass(this, EEmotionGuide.class);
				startActivity(mIntent);
			}
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		boolean intercept;

		// Back hides an open sticker panel and returns false; otherwise it shows the same close
		// dialog as the close button and consumes the key.
		if (keyCode == KeyEvent.KEYCODE_BACK) {

			View tiezhiView = mETiezhiFragment.getView().findViewById(R.id.main_decal_gridview_sv);
			if (mETiezhiFragment != null && tiezhiView.getVisibility() == View.VISIBLE) {

				tiezhiView.setVisibility(View.GONE);

				intercept = false;
			} else {

				LorsatecDialogFragment fragment = LorsatecDialogFragment.newInstance(7, new LorsaTecDialog.OnLorsatecDailogClickListener() {

					@Override
					public void onPositiveClick() {
						finish();
					}
				});

				fragment.showDialog(this);

				intercept = true;

			}

		} else {

			// Other keys get the default handling.
			intercept = super.onKeyDown(keyCode, event);

		}

		return intercept;
	}

	/**
	 * Only one listener is kept; a later call replaces the earlier one.
	 */
	public void setOnEmotionChangedListener(OnEmotionChangedListener l) {
		this.mOnEmotionChangedListener = l;
	}

	/**
	 * Implemented by the sticker fragment to follow the emotion picked in the grid.
	 */
	public interface OnEmotionChangedListener {
		public void onEmotionChanged(Emotions currentEmotions);
	}


}
