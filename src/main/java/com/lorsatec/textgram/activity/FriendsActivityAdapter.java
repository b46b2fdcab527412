/*
 * Adapts a list of UiModel entries to ListView rows. A TimelineItem1 entry becomes a full-width
 * header row. Each ActivityModel entry becomes a row with marked-up text, a time stamp, and either
 * one left thumbnail or a grid of up to six thumbnails, chosen by the item's type string. All
 * thumbnails load through one image worker sized by lineHeight, and lineHeight and
 * horizontalSpacing are copied into a row's layout params only when that row is inflated, so the
 * setters matter only before rows exist. The content text view carries a PicListTag that both the
 * clickable name span and the content click listener read and write, to choose between opening a
 * user page and a picture detail page.
 */
package com.lorsatec.textgram.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lorsatec.textgram.R;
import com.lorsatec.textgram.data.Config;
import com.lorsatec.textgram.newtab.TimelineItem1;
import com.lorsatec.textgram.newtab.UiModel;
import com.lorsatec.textgram.oauth20.Utils;
import com.lorsatec.textgram.sns.NewYearPicdetail;
import com.lorsatec.textgram.userinfo.NewUserInfoPageActivity;
import com.wcw.imgcache.ImageCache;
import com.wcw.imgcache.ImageFetcher;
import com.wcw.imgcache.ImageResizer;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * @decription 活动适配器
 */
public class FriendsActivityAdapter extends BaseAdapter{
	/**
	 * Type codes compared against ActivityModel.getType(): "1" shows text only, "2" and "3" show
	 * one left picture or a grid of up to six, and "4" and "5" show the left picture and append
	 * the picture text to the content.
	 */
	private static final String TYPE_FOCUS = "1";
	private static final String TYPE_ZAN = "2";
	private static final String TYPE_HOT = "3";
	private static final String TYPE_COMMENT = "4";
    private static final String TYPE_TAG = "5";
	/**
	 * Backing list; refreshData and noDataRefresh treat whatever sits at position 0 as the list
	 * head, whatever its type.
	 */
	protected List<UiModel> infos;
	protected LayoutInflater mInflater;
	protected Context mContext;
	/**
	 * Side length in pixels of every thumbnail square, used as both width and height of the left
	 * image and each grid image, and as the size requested from the image fetcher.
	 */
	protected int lineHeight; //图片高度
	/**
	 * Applied as the top and right margin of every thumbnail.
	 */
	protected int horizontalSpacing;
	protected OnClickListener onListViewClickListener;
	protected OnClickListener onPicClickListener;//图片点击事件
	/**
	 * Loads thumbnails into ImageViews through the activity's image cache; it is replaced whenever
	 * setLineHeight runs.
	 */
	private ImageResizer mImageWorker;
	/**
	 * Header row size: full screen width by the headerheight dimension, built once in the
	 * constructor and reused for every header row.
	 */
	private AbsListView.LayoutParams mYourFirstLayoutParams;
	private int mScreenWidthPixels;
	private int mYourFirstHeight;
	private int mYourFirstWidth;

	/**
	 * Rebuilds the image worker so fetched images are requested at lineHeight by lineHeight; rows
	 * already inflated keep the thumbnail size they were built with.
	 */
	public void setLineHeight(int lineHeight) {
		this.lineHeight = lineHeight;
		mImageWorker = new ImageFetcher(mContext, lineHeight, lineHeight);
		mImageWorker.setImageCache(Utils.getCache((FragmentActivity) mContext));
	}

	public void setHorizontalSpacing(int horizontalSpacing) {
		this.horizontalSpacing = horizontalSpacing;
	}

	/**
	 * Starts with an empty list; data arrives later through refreshData or addData.
	 */
	public FriendsActivityAdapter(Context context) {
		this(context, null);
	}
	
	/**
	 * A non-null list is stored as is, not copied, so later refreshData or addData calls also
	 * change the caller's list; the context must be a FragmentActivity or the casts below throw.
	 */
	public FriendsActivityAdapter(Context context, List<UiModel> models) {
		mContext = context;
		mInflater = LayoutInflater.from(context);
		if (models != null)
			infos = models;
		else
			infos = new ArrayList<UiModel>();
		ImageCache imageCache = Utils.getCache((FragmentActivity) context);
		// lineHeight still holds its default 0 here, so this fetcher is requested at 0 by 0 until
		// setLineHeight replaces it.
		mImageWorker = new ImageFetcher(context, lineHeight, lineHeight);
		mImageWorker.setImageCache(imageCache);

        DisplayMetrics disp = mContext.getResources().getDisplayMetrics();
        mScreenWidthPixels = disp.widthPixels;

        // Example: a 720-pixel-wide screen gives a header row 720 pixels wide and headerheight
        // pixels tall.
        mYourFirstHeight =  mContext.getResources().getDimensionPixelSize(R.dimen.headerheight);
        mYourFirstWidth = mScreenWidthPixels;
        mYourFirstLayoutParams = new AbsListView.LayoutParams(mYourFirstWidth, mYourFirstHeight);
	}

	@Override
	public int getCount() {
		return infos.size();
	}

	@Override
	public Object getItem(int position) {
		return infos.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Every row reports id 0, so ids cannot tell rows apart.
		return 0;
	}

	/**
	 * Header entries get a freshly inflated view each time; activity entries reuse convertView
	 * when it carries a ViewHolder, then the row is reset and refilled for the entry's type.
	 * Entries of any other UiModel type return convertView unchanged, which may be null.
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder=null;
		UiModel uiModel = infos.get(position);
        if (uiModel instanceof TimelineItem1) {
            // The header ignores convertView and sets no tag, so when such a view is later
            // recycled into an activity row, the tag check there finds no ViewHolder and inflates
            // a new row.
            convertView = mInflater.inflate(R.layout.your_first_funny, null);
            TextView titleMsgTextView = (TextView)convertView.findViewById(R.id.textView1);
            SharedPreferences filePreferences = Config.getSharedPreferences(mContext, null);
            // The preference defaults to true, so the first-photo title shows until false is
            // stored under firstFunnyImg.
            boolean firstPic = filePreferences.getBoolean("firstFunnyImg", true);
            if(firstPic){
                titleMsgTextView.setText(mContext.getString(R.string.yourfirstphoto));
            }else{
                titleMsgTextView.setText(mContext.getString(R.string.gaoguaizhaopian));
            }
            convertView.setLayoutParams(mYourFirstLayoutParams);
        } else if (uiModel instanceof ActivityModel) {
            ActivityModel info = (ActivityModel) uiModel;
            // First-time creation looks up the text views and the seven image views once, then
            // sizes each thumbnail to lineHeight and sets its margins, click listener and loading
            // background. It stores the holder as the view's tag for reuse.
            if (convertView == null) {
                convertView = mInflater.inflate(
                        R.layout.item_activity_fragment_5, null);
                viewHolder = new ViewHolder();
                viewHolder.content = (TextView) convertView
                        .findViewById(R.id.friends_activity_textview);
                viewHolder.time = (TextView) convertView
                        .findViewById(R.id.friends_activity_time);
                viewHolder.leftImageView = (ImageView) convertView
                        .findViewById(R.id.friends_activity_imageview);

                // Six grid slots, matching the cap of six pictures applied to types 2 and 3 below.
                viewHolder.imageView = new ImageView[6];
                viewHolder.imageView[0] = (ImageView) convertView
                        .findViewById(R.id.zanphoto_imageview1);
                viewHolder.imageView[1] = (ImageView) convertView
                        .findViewById(R.id.zanphoto_imageview2);
                viewHolder.imageView[2] = (ImageView) convertView
                        .findViewById(R.id.zanphoto_imageview3);
                viewHolder.imageView[3] = (ImageView) convertView
                        .findViewById(R.id.zanphoto_imageview4);
                viewHolder.imageView[4] = (ImageView) convertView
                        .findViewById(R.id.zanphoto_imageview5);
                viewHolder.imageView[5] = (ImageView) convertView
                        .findViewById(R.id.zanphoto_imageview6);
                viewHolder.leftImageView.setOnClickListener(onPicClickListener);
                LinearLayout.LayoutParams paramsTemp = null;
                for (int i = 0; i < 6; i++) {
                    // The cast assumes each thumbnail's parent in the layout is a LinearLayout;
                    // otherwise it throws ClassCastException.
                    paramsTemp = (LinearLayout.LayoutParams) viewHolder.imageView[i]
                            .getLayoutParams();
                    paramsTemp.width = lineHeight;
                    paramsTemp.height = lineHeight;
                    // setMargins takes left, top, right, bottom, so top and right get
                    // horizontalSpacing while left and bottom stay 0.
                    paramsTemp.setMargins(0, horizontalSpacing,
                            horizontalSpacing, 0);
                    viewHolder.imageView[i].setLayoutParams(paramsTemp);
                    // onPicClickListener is read at inflate time, so it must be set before rows
                    // are created to reach these views.
                    viewHolder.imageView[i]
                            .setOnClickListener(onPicClickListener);
                    viewHolder.imageView[i]
                            .setBackgroundResource(R.drawable.image_loading);
                }
                viewHolder.leftImageView
                        .setBackgroundResource(R.drawable.image_loading);
                paramsTemp = (LinearLayout.LayoutParams) viewHolder.leftImageView
                        .getLayoutParams();
                paramsTemp.width = lineHeight;
                paramsTemp.height = lineHeight;
                paramsTemp.setMargins(0, horizontalSpacing, horizontalSpacing, 0);
                viewHolder.leftImageView.setLayoutParams(paramsTemp);

                convertView.setTag(viewHolder);

            } else {
                // A recycled view without a ViewHolder tag, such as a header row, cannot be
                // rebound, so a fresh activity row is built exactly as above.
                Object obj = convertView.getTag();
                if (obj instanceof ViewHolder) {
                    viewHolder = (ViewHolder) obj;
                } else {
                    convertView = mInflater.inflate(
                            R.layout.item_activity_fragment_5, null);
                    viewHolder = new ViewHolder();
                    viewHolder.content = (TextView) convertView
                            .findViewById(R.id.friends_activity_textview);
                    viewHolder.time = (TextView) convertView
                            .findViewById(R.id.friends_activity_time);
                    viewHolder.leftImageView = (ImageView) convertView
                            .findViewById(R.id.friends_activity_imageview);

                    viewHolder.imageView = new ImageView[6];
                    viewHolder.imageView[0] = (ImageView) convertView
                            .findViewById(R.id.zanphoto_imageview1);
                    viewHolder.imageView[1] = (ImageView) convertView
                            .findViewById(R.id.zanphoto_imageview2);
                    viewHolder.imageView[2] = (ImageView) convertView
                            .findViewById(R.id.zanphoto_imageview3);
                    viewHolder.imageView[3] = (ImageView) convertView
                            .findViewById(R.id.zanphoto_imageview4);
                    viewHolder.imageView[4] = (ImageView) convertView
                            .findViewById(R.id.zanphoto_imageview5);
                    viewHolder.imageView[5] = (ImageView) convertView
                            .findViewById(R.id.zanphoto_imageview6);
                    viewHolder.leftImageView
                            .setOnClickListener(onPicClickListener);
                    LinearLayout.LayoutParams paramsTemp = null;
                    for (int i = 0; i < 6; i++) {
                        paramsTemp = (LinearLayout.LayoutParams) viewHolder.imageView[i]
                                .getLayoutParams();
                        paramsTemp.width = lineHeight;
                        paramsTemp.height = lineHeight;
                        paramsTemp.setMargins(0, horizontalSpacing,
                                horizontalSpacing, 0);
                        viewHolder.imageView[i].setLayoutParams(paramsTemp);
                        viewHolder.imageView[i]
                                .setOnClickListener(onPicClickListener);
                        viewHolder.imageView[i]
                                .setBackgroundResource(R.drawable.image_loading);
                    }

                    viewHolder.leftImageView
                            .setBackgroundResource(R.drawable.image_loading);

                    paramsTemp = (LinearLayout.LayoutParams) viewHolder.leftImageView
                            .getLayoutParams();
                    paramsTemp.width = lineHeight;
                    paramsTemp.height = lineHeight;
                    paramsTemp.setMargins(0, horizontalSpacing,
                            horizontalSpacing, 0);
                    viewHolder.leftImageView.setLayoutParams(paramsTemp);
                    convertView.setTag(viewHolder);
                }
            }
            // Both branches above leave a ViewHolder tag on convertView, so this read returns the
            // holder of the view being returned.
            viewHolder = (ViewHolder) convertView.getTag();
            if (viewHolder != null) {
                // Clears what a previous binding may have set: the texts are emptied, the left
                // image is made visible and all six grid slots are hidden. Each type branch below
                // then turns on only what it needs.
                viewHolder.content.setText("");
                viewHolder.time.setText("");
                viewHolder.leftImageView.setVisibility(View.VISIBLE);
                mImageWorker.setLoadingImage(R.drawable.image_loading);
                for (int i = 0; i < 6; i++) {
                    viewHolder.imageView[i].setVisibility(View.GONE);
                }


                // Text-only type: no picture shows, and the content tag holds a placeholder
                // picture with id "-1", which the content click listener treats as nothing to
                // open.
                if (info.getType().equals(TYPE_FOCUS)) {
                    viewHolder.leftImageView.setVisibility(View.GONE);
                    parse(viewHolder.content,info.getContent());
                    ActivityPicListModel activityPicListModel = new ActivityPicListModel("-1","null");
                    PicListTag mPicListTag = new PicListTag(activityPicListModel,true);
                    viewHolder.content.setTag(mPicListTag);
                } else if (info.getType().equals(TYPE_ZAN)) {
                    // More than one picture fills the grid with at most six; exactly one goes to
                    // the left image instead. Example: 8 pictures give max 6, 3 give max 3, and 1
                    // goes to the left image. An empty list makes get(0) throw.
                    List<ActivityPicListModel> picListInfos = info.getPicList();
                    if (picListInfos.size() > 1) {
                        int max = 0;
                        if (picListInfos.size() > 6) {
                            max = 6;
                        } else {
                            max = picListInfos.size();
                        }
                        for (int i = 0; i < max; i++) {
                            viewHolder.imageView[i]
                                    .setVisibility(View.VISIBLE);
                            // Each grid slot carries its picture model as its tag, so a click
                            // handler receiving the view can read which picture it shows.
                            viewHolder.imageView[i]
                                    .setTag(picListInfos.get(i));
                            mImageWorker.loadImage(picListInfos.get(i)
                                    .getPicUrl(), viewHolder.imageView[i]);
                        }
                        viewHolder.leftImageView.setVisibility(View.GONE);
                        parse(viewHolder.content,info.getContent());
                        ActivityPicListModel activityPicListModel = new ActivityPicListModel("-1","null");
                        PicListTag mPicListTag = new PicListTag(activityPicListModel,true);
                        viewHolder.content.setTag(mPicListTag);
                    } else {
                        viewHolder.leftImageView.setVisibility(View.VISIBLE);
                        viewHolder.leftImageView.setTag(picListInfos.get(0));
                        mImageWorker.loadImage(picListInfos.get(0).getPicUrl(),
                                viewHolder.leftImageView);

                        parse(viewHolder.content,info.getContent());
                        // With a single picture, the content tag points at that picture, so
                        // tapping the text opens its detail page.
                        PicListTag mPicListTag = new PicListTag(picListInfos.get(0),true);
                        viewHolder.content.setTag(mPicListTag);
                    }
                } else if (info.getType().equals(TYPE_HOT)) {
                    // Same rules as the type 2 branch: more than one picture fills up to six grid
                    // slots, one picture goes to the left image, and an empty list makes get(0)
                    // throw.
                    List<ActivityPicListModel> hotPics = info.getPicList();
                    if (hotPics.size() > 1) {
                        int max = 0;
                        if (hotPics.size() > 6) {
                            max = 6;
                        } else {
                            max = hotPics.size();
                        }
                        for (int i = 0; i < max; i++) {
                            viewHolder.imageView[i]
                                    .setVisibility(View.VISIBLE);
                            viewHolder.imageView[i]
                                    .setTag(hotPics.get(i));
                            mImageWorker.loadImage(hotPics.get(i)
                                    .getPicUrl(), viewHolder.imageView[i]);
                        }
                        viewHolder.leftImageView.setVisibility(View.GONE);
                        parse(viewHolder.content,info.getContent());
                        ActivityPicListModel activityPicListModel = new ActivityPicListModel("-1","null");
                        PicListTag mPicListTag = new PicListTag(activityPicListModel,true);
                        viewHolder.content.setTag(mPicListTag);
                    } else {
                        viewHolder.leftImageView.setVisibility(View.VISIBLE);
                        viewHolder.leftImageView.setTag(hotPics.get(0));
                        mImageWorker.loadImage(hotPics.get(0).getPicUrl(),
                                viewHolder.leftImageView);

                        parse(viewHolder.content,info.getContent());
                        PicListTag mPicListTag = new PicListTag(hotPics.get(0),true);
                        viewHolder.content.setTag(mPicListTag);
                    }
                } else if (info.getType().equals(TYPE_COMMENT) ||
                        info.getType().equals(TYPE_TAG)) {
                    // Comment and tag items always show their first picture on the left and append
                    // the picture's own text to the content before parsing, so they need at least
                    // one picture.
                    List<ActivityPicListModel> picListInfos = info.getPicList();
                    viewHolder.leftImageView.setVisibility(View.VISIBLE);
                    viewHolder.leftImageView.setTag(picListInfos.get(0));
                    mImageWorker.loadImage(picListInfos.get(0).getPicUrl(),
                            viewHolder.leftImageView);

                    parse(viewHolder.content,info.getContent() + info.getPicContent());
                    PicListTag mPicListTag = new PicListTag(picListInfos.get(0),true);
                    viewHolder.content.setTag(mPicListTag);
                }

                // A new listener is set on every bind and reads the tag only at click time, so it
                // follows the entry currently bound. Placeholder id "-1" opens nothing; otherwise
                // the isGotoPicDetail flag decides between opening picture detail and just
                // re-arming the flag.
                viewHolder.content.setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        PicListTag _info = (PicListTag) v.getTag();
                        if (null != _info) {
                            if (!_info.picListModel.getPicId().equals("-1")) {
                                if (_info.isGotoPicDetail) {
                                    Intent intent = new Intent();
                                    // Picture detail receives the id as a path: id 123 becomes the
                                    // url extra "/123".
                                    intent.putExtra("url", "/" + _info.picListModel.getPicId());
                                    intent.setClass(mContext,
                                            NewYearPicdetail.class);
                                    mContext.startActivity(intent);
                                } else {
                                    // NoLineClickSpan clears this flag when a name is tapped; this
                                    // branch then skips picture detail once and sets the flag
                                    // back, so the next tap on the text opens it.
                                    _info.isGotoPicDetail = true;
                                }
                            }
                        }
                    }
                });

                // The time view was cleared above, so appending yields one leading space plus the
                // time rather than text that accumulates across rebinds.
                viewHolder.time.append(" " + info.getTime());
                // setBounds works in raw pixels, so the clock icon stays 17 by 17 pixels at every
                // screen density.
                Drawable drawable = mContext.getResources().getDrawable(R.drawable.iconattime);
                drawable.setBounds(0, 0, 17, 17);//第一0是距左边距离,第二0是距上边距离,17分别是长宽
                viewHolder.time.setCompoundDrawables(drawable,null,null,null);//只放左边
            }
        }

        return convertView;
	}

    /**
     * Scales a length given for a 640-wide layout to the current screen width with integer
     * division; on a 1080-pixel screen, getL(100) = 1080*100/640 = 168.
     */
    private int getL(int l) {
        return mScreenWidthPixels * l / 640;
    }
	
	/**
	 * Replaces each <user PARAM>NAME</user> run with NAME as a clickable span carrying PARAM, and
	 * appends text outside the tags unchanged. Example: "A <user id=7>Bob</user> liked" yields "A
	 * ", a clickable "Bob" with param "id=7", then " liked". Text without tags is shown as is.
	 */
	public void parse(TextView textView, String text) {  
        textView.setText("");
        // 如果匹配到用户  
        int rStart = 0;  
        // Both groups are non-greedy, so PARAM stops at the first '>' and NAME at the first
        // closing tag. At least one whitespace character must follow "user", and an empty PARAM or
        // NAME does not match.
        String regex = "<user\\s(.+?)>(.+?)</user>";  
        Pattern pattern = Pattern.compile(regex);  
        Matcher matcher = pattern.matcher(text);  
        String con, param;  
        SpannableString spStr;  
        NoLineClickSpan clickSpan = null;  
        while (matcher.find()) {  
            param = matcher.group(1);  
  
            // rStart marks the end of the previous match, so the plain text between matches is
            // appended before each span.
            textView.append(text.substring(rStart, matcher.start()));  
            rStart = matcher.end();  
  
            con = matcher.group(2);  
            spStr = new SpannableString(con);  
            clickSpan = new NoLineClickSpan(con, param);  
            spStr.setSpan(clickSpan, 0, con.length(),  
                    Spannable.SPAN_INCLUSIVE_EXCLUSIVE);  
            textView.append(spStr);  
        }  
        // Appends the tail after the last match, or the whole text when nothing matched.
        textView.append(text.substring(rStart));  
        // Without LinkMovementMethod the spans would not receive clicks.
        textView.setMovementMethod(LinkMovementMethod.getInstance());  
    }  
	
	
	/**
	 * A clickable name drawn in the nickname color without underline; tapping it opens the user
	 * page for the id found after '=' in its parameter.
	 */
	private class NoLineClickSpan extends ClickableSpan {
	    String nickName;
	    String params;
	    String userId;

	    public NoLineClickSpan(String nickName, String params) {
	        this.nickName = nickName;
	        this.params = params;
	    }

	    @Override
	    public void updateDrawState(TextPaint ds) {
	        ds.setColor(mContext.getResources().getColor(R.color.sns_nickname_txtcolor));
	        ds.setUnderlineText(false);
	    }

	    @Override
	    public void onClick(View widget) {
            // The widget is the content TextView, whose tag getView sets to a PicListTag. Clearing
            // isGotoPicDetail makes the content click listener's next run skip picture detail. A
            // view without that tag makes this line throw.
            PicListTag _info = (PicListTag) widget.getTag();
            _info.isGotoPicDetail = false;
	        // Only the part after the first '=' is used: "id=7" gives userId "7" and "a=b=c" gives
	        // "b". A parameter without '=' opens nothing, though the flag above has already been
	        // cleared.
	        String[] temp = params.split("=");
	        if (temp.length >= 2) {
	            Intent intent = new Intent(mContext, NewUserInfoPageActivity.class);
	            Bundle bundle = new Bundle();
	            bundle.putString("userId", temp[1]);
	            intent.putExtras(bundle);
	            mContext.startActivity(intent);

	        }
	    }
	}
	
	
	/**
	 * @param onListViewClickListener
	 *            the onListViewClickListener
	 */
	public void setOnListViewClickListener(
			OnClickListener onListViewClickListener) {
		this.onListViewClickListener = onListViewClickListener;
	}

	/**
	 * @param onPicClickListener
	 *            the onPicClickListener to set
	 */
	public void setOnPicClickListener(OnClickListener onPicClickListener) {
		this.onPicClickListener = onPicClickListener;
	}
	
	/**
	 * Keeps the entry at position 0 as the list head and replaces everything after it with datas;
	 * on an empty list, datas becomes the whole list. Example: [head, a, b] refreshed with [c]
	 * becomes [head, c]. The raw list is added unchecked, so its entries must be UiModel instances
	 * or getView's read throws.
	 */
	public void refreshData(List datas){
	    if(this.infos.size()>0){
	        UiModel listHead = this.infos.get(0);
	        this.infos.clear();
	        this.infos.add(listHead);
	        this.infos.addAll(datas);
	        notifyDataSetChanged();
	    }else{
	        this.infos.clear();
	        this.infos.addAll(datas);
	        notifyDataSetChanged();
	    }
	    
	}
	
	/**
	 * Drops everything but position 0; on an empty list it does nothing and does not notify.
	 */
	public void noDataRefresh() {
        if(this.infos.size() > 0){
            UiModel listHead = this.infos.get(0);
            this.infos.clear();
            this.infos.add(listHead);
            notifyDataSetChanged();
        }
    }
	
	/**
	 * Appends after the current entries without touching the head; the same unchecked raw-list
	 * rule as refreshData applies.
	 */
	public void addData(List datas) {
        this.infos.addAll(datas);
        notifyDataSetChanged();
    }
	
	
	/**
	 * Child views of an activity row cached as the row's tag; imageView holds the six grid slots
	 * in layout order.
	 */
	static class ViewHolder {
		ImageView [] imageView;
		ImageView leftImageView;

		TextView content;
		TextView time;
	}
}
