/*
 * Feeds a list of UiModel entries to a list view: a TimelineItem1 entry becomes a fixed-size
 * header row, and each NewsModel entry becomes a row with an avatar, an optional picture, linked
 * content text and a time. refreshData and noDataRefresh keep whatever sits at index 0 when the
 * list is not empty, so a header placed first survives reloads. Content text goes through parse,
 * which turns user markup into NoLineClickSpan links. The span and the content view's click
 * listener share the NewsModelTag stored on the content view. A span click clears both flags, so
 * the next content click only re-arms them instead of navigating.
 */
package com.lorsatec.textgram.newtab;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorsatec.textgram.R;
import com.lorsatec.textgram.activity.NewsModelTag;
import com.lorsatec.textgram.data.Config;
import com.lorsatec.textgram.oauth20.Utils;
import com.lorsatec.textgram.sns.NewYearPicdetail;
import com.lorsatec.textgram.userinfo.NewUserInfoPageActivity;
import com.wcw.imgcache.ImageCache;
import com.wcw.imgcache.ImageFetcher;
import com.wcw.imgcache.ImageResizer;
import com.wcw.utlis.Tools;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class NewsListAdapter extends BaseAdapter{

	private Context mContext;

	protected List<UiModel> infos;

	protected OnClickListener onListViewClickListener;
	
	/**
	 * Width and height for the header row. The width is the full screen width and the height comes
	 * from the headerheight dimension; both are fixed once in the constructor.
	 */
	private int mYourFirstHeight;
	private int mYourFirstWidth;
	private int mScreenWidthPixels;
	private AbsListView.LayoutParams mYourFirstLayoutParams;
	
	/**
	 * 图片显示区域的尺寸
	 */
	protected int lineHeight;
	/**
	 * Both image workers share one cache. mImageWorker loads square pictures one third of the
	 * screen width wide, and mImageHeadWorker loads 100x100 avatars.
	 */
	private LayoutInflater mInflater;

    private ImageResizer mImageWorker;
    private ImageResizer mImageHeadWorker;

	public void setOnListViewClickListener(OnClickListener listener) {
		onListViewClickListener = listener;
	}

	public int getLineHeight() {
		return lineHeight;
	}

	/**
	 * Only applied when a row's ViewHolder is created, so it must be set before the list first
	 * draws rows.
	 */
	public void setLineHeight(int lineHeight) {
		this.lineHeight = lineHeight;
	}

	public NewsListAdapter(Context context) {
		this(context, null);
	}

	public NewsListAdapter(Context context, List<UiModel> FeedBackInfos) {
		mContext = context;
		mInflater = LayoutInflater.from(mContext);
		if (FeedBackInfos != null) {
			infos = FeedBackInfos;
		} else {
			infos = new ArrayList<UiModel>();
		}

        // The context must be a FragmentActivity, or this cast throws.
        ImageCache cache = Utils.getCache((FragmentActivity)mContext);

        int size = context.getResources().getDisplayMetrics().widthPixels / 3 ;
        mImageWorker = new ImageFetcher(context, size, size);
        mImageWorker.setImageCache(cache);

        mImageHeadWorker = new ImageFetcher(context, 100, 100);
        mImageHeadWorker.setImageCache(cache);

        mScreenWidthPixels = mContext.getResources().getDisplayMetrics().widthPixels;
        mYourFirstHeight = mContext.getResources().getDimensionPixelSize(R.dimen.headerheight);
        mYourFirstWidth = mScreenWidthPixels;
        mYourFirstLayoutParams = new AbsListView.LayoutParams(mYourFirstWidth, mYourFirstHeight);

	}


	/**
	 * 刷新整个列表
	 */
	public void refreshData(List qaInfos) {
		// Element 0 is kept and everything after it is replaced. For example, [H, a, b] refreshed
		// with [c] becomes [H, c]; an empty list simply takes the new rows.
		if (infos.size()>0)
		{
			UiModel info = infos.get(0);
			infos.clear();
			infos.add(info);
			infos.addAll(qaInfos);
			notifyDataSetChanged();
		}
		else
		{
			infos.clear();
			infos.addAll(qaInfos);
			notifyDataSetChanged();	
		}		
	}

	/**
	 * With rows present, this drops everything except element 0; with none, it does nothing.
	 */
	public void noDataRefresh()
	{
		if(infos.size()>0)
		{
			UiModel info = infos.get(0);
			infos.clear();
			infos.add(info);
			notifyDataSetChanged();
		}
	}
    /**
     * 添加更多数据
     */
    public void addData(List qaInfos) {
        // Appends after the existing rows without touching the first one, which suits paging.
        infos.addAll(qaInfos);
        notifyDataSetChanged();
    }
	@Override
	public int getCount() {
		int count = 0;
		if (infos != null) {
			count = infos.size();
		}
		return count;
	}

	@Override
	public Object getItem(int position) {
		return infos == null ? null : infos.get(position);
	}

	@Override
	public long getItemId(int arg0) {
		// Every row reports id 0.
		return 0;
	}

    @Override
    public View getView(final int position, View convertView, ViewGroup parent){
        final UiModel uiModel = infos.get(position);
        if(uiModel instanceof TimelineItem1 ){
            // Header rows ignore convertView and are inflated fresh every time. Their text depends
            // on the "firstFunnyImg" preference, which defaults to true.
            convertView = mInflater.inflate(R.layout.your_first_funny, null);
            TextView firstText = (TextView) convertView.findViewById(R.id.textView1);
            final boolean first = Config.getSharedPreferences(mContext, null).getBoolean("firstFunnyImg", true);
            if(first){
                firstText.setText(mContext.getString(R.string.yourfirstphoto));
            }else{
                firstText.setText(mContext.getString(R.string.gaoguaizhaopian));
            }
            convertView.setLayoutParams(mYourFirstLayoutParams);

        }else if(uiModel instanceof NewsModel){
            // A recycled view is reused only if its tag is a ViewHolder. Header rows never get one
            // here, so a recycled header is replaced by a freshly inflated news row.
            if (convertView == null) {
                ViewHolder newHolder = new ViewHolder();
                convertView = mInflater.inflate(R.layout.news_list_item, null);

                newHolder.item = convertView.findViewById(R.id.new_ll);
                newHolder.image1 = (ImageView) convertView
                        .findViewById(R.id.imageview1);
                newHolder.image2 = (ImageView) convertView
                        .findViewById(R.id.imageview2);
                newHolder.content = (TextView) convertView.findViewById(R.id.content);
                newHolder.time = (TextView) convertView.findViewById(R.id.time);
                // The avatar is scaled from a 100x100 design on a 640-wide layout. The picture
                // uses lineHeight on the same base.
                Tools.ui.fitViewByWidth(mContext, newHolder.image1, 100d, 100d,
                        640d);
                Tools.ui.fitViewByWidth(mContext, newHolder.image2, lineHeight,
                        lineHeight, 640d);

                // The whole row shares the externally supplied listener. That listener reads the
                // NewsModel set as the row's tag below.
                newHolder.item.setOnClickListener(onListViewClickListener);

                convertView.setTag(newHolder);
            } else {
                Object obj = convertView.getTag();
                ViewHolder holder;
                if (obj instanceof ViewHolder) {
                    holder = (ViewHolder) obj;
                } else {
                    ViewHolder newHolder = new ViewHolder();
                    convertView = mInflater.inflate(R.layout.news_list_item, null);
                    newHolder.item = convertView.findViewById(R.id.new_ll);
                    newHolder.image1 = (ImageView) convertView
                            .findViewById(R.id.imageview1);
                    newHolder.image2 = (ImageView) convertView
                            .findViewById(R.id.imageview2);
                    newHolder.content = (TextView) convertView.findViewById(R.id.content);
                    newHolder.time = (TextView) convertView.findViewById(R.id.time);

                    Tools.ui.fitViewByWidth(mContext, newHolder.image1, 100d, 100d,
                            640d);
                    Tools.ui.fitViewByWidth(mContext, newHolder.image2, lineHeight,
                            lineHeight, 640d);

                    newHolder.item.setOnClickListener(onListViewClickListener);
                    convertView.setTag(newHolder);
                }
            }


            final ViewHolder holder = (ViewHolder) convertView.getTag();

            if (holder != null) {
                // 设置内容
                holder.image2.setVisibility(View.VISIBLE);

                // Recycled rows may still be hidden or tinted from an earlier item, so visibility
                // and background are reset before binding.
                holder.item.setBackgroundColor(Color.WHITE);

                mImageHeadWorker.setLoadingImage(R.drawable.long_header);
                mImageWorker.setLoadingImage(R.drawable.image_loading);

                final NewsModel newsModel = (NewsModel) uiModel;
                holder.item.setTag(newsModel);

                //加载头像图片
                mImageHeadWorker.loadImage(newsModel.getHeadPic(), holder.image1);

                if (null != newsModel.getPicUrl() && !newsModel.getPicUrl().equals("")) {
                    mImageWorker.loadImage(newsModel.getPicUrl(), holder.image2);
                    // The content tag starts with both navigation flags set, so a plain content
                    // click navigates at once.
                    NewsModelTag mNewsModelTag = new NewsModelTag(newsModel,true,true);
                    holder.content.setTag(mNewsModelTag);
                }else {
                    // 没有图片时隐藏
                    holder.image2.setVisibility(View.GONE);
                    // Without a picture, the tag's model keeps only the user id and type. All
                    // other fields become the string "null", so the content click has no real
                    // picture id to open.
                    NewsModel temp = new NewsModel(newsModel.getUserId(),"null",
                            "null",newsModel.getType(),"null","null",
                            "null","null","null","null");
                    NewsModelTag mNewsModelTag = new NewsModelTag(temp,true,true);
                    holder.content.setTag(mNewsModelTag);
                }

                holder.image1.setOnClickListener(new OnClickListener(){

                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent();
                        intent.setClass(mContext, NewUserInfoPageActivity.class);
                        Bundle bundle = new Bundle();
                        bundle.putString("userId",newsModel.getUserId());
                        intent.putExtras(bundle);
                        mContext.startActivity(intent);
                    }

                });

                holder.image2.setOnClickListener(new OnClickListener(){

                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent();
                        // The picture detail screen receives the picture id prefixed with a slash,
                        // for example "/42".
                        intent.putExtra("url", "/"
                                + newsModel.getPicId());
                        intent.setClass(mContext, NewYearPicdetail.class);
                        mContext.startActivity(intent);

                    }

                });

                // Content and new content are joined and then parsed as one string. Any user
                // markup spanning both parts is still matched.
                parse(holder.content, newsModel.getContent() + newsModel.getNewContent());
                holder.time.setText(" " + newsModel.getTime());


                //类型为4的消息用不同的背景
                if(newsModel.getType().equals("4")){
                    Color color = new Color();
                    holder.item.setBackgroundColor(color.rgb(211,238,249));
                }

                holder.content.setOnClickListener(new OnClickListener(){

                    @Override
                    public void onClick(View v) {
                        NewsModelTag _info = (NewsModelTag) v.getTag();
                        // Types 3, 4 and 11 take this branch, but only type 3 opens the user page;
                        // 4 and 11 do nothing. Any other type opens the picture detail unless its
                        // picture id is "-1".
                        if(_info!=null&&(_info.mNewsModel.getType().equals("3") || _info.mNewsModel.getType().equals("4") || _info.mNewsModel.getType().equals("11"))){
                            if(_info.mNewsModel.getType().equals("3")){
                                if (_info.isGotoUserInfoPage) {
                                    Intent intent = new Intent(mContext,
                                            NewUserInfoPageActivity.class);
                                    Bundle bundle = new Bundle();
                                    bundle.putString("userId", _info.mNewsModel.getUserId());
                                    intent.putExtras(bundle);
                                    mContext.startActivity(intent);
                                } else {
                                    // Reached after a span click cleared the flag. The click is
                                    // swallowed and the flag restored, so the next one navigates.
                                    _info.isGotoUserInfoPage = true;
                                }
                            }
                        }else if(_info!=null&&(!_info.mNewsModel.getPicId().equals("-1"))){
                            if(_info.isGotoPicDetail){
                                Intent intent = new Intent();
                                intent.putExtra("url", "/"
                                        + _info.mNewsModel.getPicId());
                                intent.setClass(mContext, NewYearPicdetail.class);
                                mContext.startActivity(intent);
                            }else{
                                _info.isGotoPicDetail = true;
                            }
                        }
                    }

                });
                //为时间文字添加钟头图标
                Drawable d = mContext.getResources().getDrawable(R.drawable.iconattime);
                // The clock icon is drawn at a fixed 17x17 pixels, whatever the screen density.
                d.setBounds(0,0,17,17);
                holder.time.setCompoundDrawables(d, null, null,null);
            }
        }
        return convertView;

    }

    /**
     * Builds the text piece by piece: each plain stretch before a match is appended, then the
     * tag's inner text becomes a clickable span holding the tag's attribute text. Example: "A
     * <user id=5>Bob</user> liked" appends "A ", then "Bob" as a link with params "id=5", then "
     * liked". The match is non-greedy, and an unclosed tag stays as literal text.
     */
    public void parse(TextView tv, String string){
        tv.setText("");
        Pattern p = Pattern.compile("<user\\s(.+?)>(.+?)</user>");
        Matcher m = p.matcher(string);
        int t = 0;
        while(m.find()){
            String params = m.group(1);
            tv.append(string.substring(t, m.start()));
            t = m.end();
            SpannableString ss = new SpannableString(m.group(2));
            ClickableSpan clicSpan = new NoLineClickSpan(params);
            ss.setSpan(clicSpan, 0, m.group(2).length(),Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
            tv.append(ss);
        }
        // Appends whatever follows the last match, or the whole string when nothing matched.
        tv.append(string.substring(t));

        //设置可以点击和滑动
        tv.setMovementMethod(LinkMovementMethod.getInstance());
    }

	private class NoLineClickSpan extends ClickableSpan{
		String params;

		public NoLineClickSpan(String args){
			this.params = args;
		}


        @Override
        public void updateDrawState(TextPaint ds) {
            ds.setColor(mContext.getResources().getColor(R.color.sns_nickname_txtcolor));
            ds.setUnderlineText(false);
        }


        @Override
		public void onClick(View widget) {
            // The widget is the content view, so this is the same NewsModelTag its click listener
            // reads. Clearing both flags makes that listener skip its next navigation.
            NewsModelTag _info = (NewsModelTag) widget.getTag();
            _info.isGotoPicDetail = false;
            _info.isGotoUserInfoPage = false;
			// Only the text after the first "=" is used as the user id. "id=5" gives "5", "a=b=c"
			// gives "b", and text without "=" does nothing.
			String[] temp = params.split("=");
			if (temp.length >= 2) {
				Intent intent = new Intent(mContext,
						NewUserInfoPageActivity.class);
				Bundle bundle = new Bundle();
				bundle.putString("userId", temp[1]);
				intent.putExtras(bundle);
				mContext.startActivity(intent);
			}
		}

	}

	static class ViewHolder {
		View item;
		ImageView image1;
		ImageView image2;

		TextView content;
		TextView time;

	}
}
