/*
 * Hosts a two-tab home screen. A radio group swaps a FriendsActivityFragment and a NewsFragment in
 * the content frame, and the header shows count badges, a notify icon and dismissible tips driven
 * by version counters in shared preferences. onActivityCreated sets the checked-change listener
 * before checking a button, so the first check already runs changeTab, which gets the tab from
 * getItem and attaches or adds it. onResume compares the pendant counters to decide what to show.
 * The prop header click and the tips link each write a counter back, so their indicator stays
 * hidden until new_pendantVersion rises again.
 */
package com.lorsatec.textgram.newtab;

import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lorsatec.textgram.R;
import com.lorsatec.textgram.activity.FriendsActivityFragment;
import com.lorsatec.textgram.data.Config;
import com.lorsatec.textgram.prophouse.PropHouseActivity;
import com.wcw.utlis.Tools;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class NewsHomeFragment extends Fragment {
    private ImageButton mRefreshButton;
    private RadioButton mRight, mLeft;
    private List<Fragment> mFragments;
    private FrameLayout mContent;
    /**
     * Tab attached by the last changeTab; null until the first switch, which changeTab uses to
     * detect a fresh start.
     */
    private Fragment mLastTab;
    private RelativeLayout mGoProp;
    private ImageView mPropNotifyIcon;

    /**
     * Cache of tab fragments keyed by tag, filled by getItem so each tag resolves to one instance
     * while this fragment lives.
     */
    private Map<String, Fragment> mTabs;
    /**
     * Starts as the tag of the FriendsActivityFragment tab, so refresh targets that tab even
     * before any radio button has been checked.
     */
    private String mCurrentTag = "\u597d\u53cb\u52a8\u6001";
    private RadioGroup mGroup;
    private TextView tips;
    private View tips_ll;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mTabs = new HashMap<String, Fragment>();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.newshomefragment, container,
                false);
        mGroup = (RadioGroup) view.findViewById(R.id.radioGroup1);
        mRight = (RadioButton) view.findViewById(R.id.right);
        mLeft = (RadioButton) view.findViewById(R.id.left);
        mGoProp = (RelativeLayout) view.findViewById(R.id.header_left);
        mPropNotifyIcon = (ImageView) view.findViewById(R.id.daojuwu_icon);
        mContent = (FrameLayout) view.findViewById(R.id.content);
        mRefreshButton = (ImageButton) view.findViewById(R.id.header_right);
        tips = (TextView) view.findViewById(R.id.tips);
        tips_ll = (View) view.findViewById(R.id.tips_ll);
        mRefreshButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                refresh();
            }
        });

        mGoProp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The notify icon shows while new_pendantVersion exceeds last_pendantVersion;
                // copying the new value into last_pendantVersion keeps it hidden on later onResume
                // calls.
                int last_pendantsVersion = Config.getSharedPreferences(getActivity(), null).getInt("last_pendantVersion", 0);
                int new_pendantsVersion = Config.getSharedPreferences(getActivity(), null).getInt("new_pendantVersion", 0);
                if (new_pendantsVersion > last_pendantsVersion) {
                    Config.getEditor(getActivity(), Config.basicConfig).putInt("last_pendantVersion", new_pendantsVersion).commit();
                }
                mPropNotifyIcon.setVisibility(View.GONE);

                // Opens PropHouseActivity on its featured tab; classId -1 and the origin string
                // travel in a nested bundle under the key "featured".
                Intent intent = new Intent();
                intent.setClass(getActivity(), PropHouseActivity.class);
                Bundle bundle = new Bundle();
                String origin = "\u65b0\u9c9c\u4e8b";
                int classId = -1;
                bundle.putString("origin", origin);
                bundle.putInt("classId", classId);
                intent.putExtra("featured", bundle);
                intent.putExtra("prophouse_tab", "featured");
                intent.putExtra("url", "time");
                startActivity(intent);
            }
        });
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The listener must be set before setChecked below, otherwise the initial check would not
        // call changeTab and the content frame would stay empty.
        mGroup.setOnCheckedChangeListener(mOnCheckedChangeListener);
        // When the hosting activity's toWhere is 102, the right tab opens and toWhere is reset to
        // -1, so a later creation falls back to the left tab.
        if (((MainTabActivity) getActivity()).toWhere == 102) {
            ((MainTabActivity) getActivity()).toWhere = -1;
            mRight.setChecked(true);
            mRight.setTag(R.integer.key, "0");
        } else {
            mLeft.setChecked(true);
            mLeft.setTag(R.integer.key, "1");
        }


        int newid = Config.getSharedPreferences(getActivity(), null).getInt("new_feedNew", 0);
        int lastid = Config.getSharedPreferences(getActivity(), null).getInt("last_feedNew", 0);
        int newNum = Config.getSharedPreferences(getActivity(), null).getInt("new_ownNewsNum", 0);
        // The unread count is capped for display: 7 draws "7", 150 draws "99+", and 0 or less
        // draws no badge.
        if (newNum > 0) {
            if (newNum > 99) {
                setRight("99+");
            } else {
                setRight(String.valueOf(newNum));
            }
        }
        // A feed id newer than the last seen one marks the left tab with the plain icon.
        if (newid > lastid) {
            setLeft("");
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        int last_pendantsVersion = Config.getSharedPreferences(getActivity(), null).getInt("last_pendantVersion", 0);
        int new_pendantsVersion = Config.getSharedPreferences(getActivity(), null).getInt("new_pendantVersion", 0);
        int local_new_pendantsVersion = Config.getSharedPreferences(getActivity(), null).getInt("local_new_pendantVersion", 0);
        // A pendant version newer than the one whose tips were last dismissed turns the tips flag
        // on again; only the tips link's onClick turns it off.
        if (new_pendantsVersion > local_new_pendantsVersion) {
            Config.getEditor(getActivity(), Config.basicConfig).putBoolean("isShowTips", true).commit();
        }
        if (new_pendantsVersion > last_pendantsVersion) {
            mPropNotifyIcon.setVisibility(View.VISIBLE);
        } else {
            mPropNotifyIcon.setVisibility(View.GONE);
        }
        boolean isShowTips = Config.getSharedPreferences(getActivity(), null).getBoolean("isShowTips", false);
        String stringTips = Config.getSharedPreferences(getActivity(), null).getString("new_pendantTips", "");
        // Tips appear only when the flag is set and the stored text is non-empty; otherwise the
        // whole tips row is hidden.
        if (isShowTips && !stringTips.equals("")) {
            tips_ll.setVisibility(View.VISIBLE);
            parse(tips, stringTips);
        } else {
            tips_ll.setVisibility(View.GONE);
        }
    }

    public void setLeft(String content) {
        Drawable drawable = null;
        try {
            drawable = getResources().getDrawable(R.drawable.news);
            // Icon side is two fifths of the header height minus padding on both sides; with a
            // 48px header and 8px padding that is (48 - 16) * 2 / 5 = 12.8, truncated to 12px.
            float bg_w = (getResources().getDimension(R.dimen.headerheight) - getResources().getDimension(R.dimen.headerpadding) * 2) * 2 / 5;
            float bg_h = bg_w;
            drawable.setBounds(0, 0, (int) bg_w, (int) bg_h);
            mLeft.setCompoundDrawables(null, null, drawable, null);
        } catch (Resources.NotFoundException e) {
            e.printStackTrace();
        }


    }

    /**
     * Draws content centred over the news bitmap and sets the result as the right button's end
     * drawable, sized three fifths of the inner header height, e.g. (48 - 16) * 3 / 5 = 19.2, so
     * 19px.
     */
    public void setRight(final String content) {
        Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.news);
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        // The decoded resource is copied onto a new ARGB_8888 bitmap so the canvas can draw text
        // on it.
        Bitmap notifyIcon = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(notifyIcon);
        Paint iconPaint = new Paint();

        iconPaint.setDither(true);
        iconPaint.setFilterBitmap(true);

        Rect src = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
        Rect dst = new Rect(0, 0, w, h);
        canvas.drawBitmap(bitmap, src, dst, iconPaint);

        Paint countPaint = new Paint(Paint.DEV_KERN_TEXT_FLAG
                | Paint.ANTI_ALIAS_FLAG);
        countPaint.setColor(Color.WHITE);
        float size = Tools.ui.sp2px(getActivity(), 11f);
        countPaint.setTextSize(size);
        countPaint.setTypeface(Typeface.DEFAULT_BOLD);
        Paint.FontMetrics fontMetrics = countPaint.getFontMetrics();
        // x centres the text horizontally; y puts the baseline at half the height plus the font's
        // bottom extent.
        int x = (int) ((w - countPaint.measureText(content)) / 2);
        int y = (int) (h / 2 + fontMetrics.bottom);
        canvas.drawText(content, x, y, countPaint);

        Drawable drawable = new BitmapDrawable(notifyIcon);
        float bg_w = (getResources().getDimension(R.dimen.headerheight) - getResources().getDimension(R.dimen.headerpadding) * 2) * 3 / 5;
        float bg_h = bg_w;
        drawable.setBounds(0, 0, (int) bg_w, (int) bg_h);
        mRight.setCompoundDrawables(null, null, drawable, null);
    }

    public void dismisLeft() {
        mLeft.setCompoundDrawables(null, null, null, null);
    }

    public void dismisRight() {
        mRight.setCompoundDrawables(null, null, null, null);
    }


    private RadioGroup.OnCheckedChangeListener mOnCheckedChangeListener = new RadioGroup.OnCheckedChangeListener() {

        @Override
        public void onCheckedChanged(RadioGroup group, int checkedId) {
            // The tag is chosen from mRight's state rather than checkedId: any state other than
            // mRight checked maps to the friends tab.
            String tag = "\u597d\u53cb\u52a8\u6001";
            if (mRight.isChecked()) {
                tag = "\u6d88\u606f";
            }
            changeTab(tag);
        }
    };

    /**
     * Switches the content frame to the tab for tag; choosing the tab already shown detaches and
     * reattaches it, which rebuilds its view.
     */
    private void changeTab(String tag) {
        mCurrentTag = tag;
        Fragment newTab = getItem(tag);
        if (mLastTab != newTab) {
            FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();
            if (mLastTab != null) {
                ft.detach(mLastTab);
            } else {
                for (String t : new String[] {"\u597d\u53cb\u52a8\u6001", "\u6d88\u606f"}) {
                    // The shown tab is detached too: attaching it again below puts a restored view
                    // back in this screen.
                    Fragment old = getFragmentManager().findFragmentByTag(t);
                    if (old != null) {
                        ft.detach(old);
                    }
                }
            }
            if (newTab != null) {
                // A tab the fragment manager does not know yet is added under its tag, so later
                // lookups by that tag find it; a known one is only attached.
                if (getFragmentManager().findFragmentByTag(tag) == null) {
                    ft.add(R.id.content, newTab, tag);
                } else {
                    ft.attach(newTab);
                }
            }
            mLastTab = newTab;
            ft.commit();
        } else {
            FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();
            ft.detach(newTab);
            ft.attach(newTab);
            ft.commit();
        }
    }

    /**
     * Resolves a tab in three steps: the mTabs cache, then the fragment manager by tag, then a new
     * instance for either known tag. An unknown tag yields null and is not cached.
     */
    public Fragment getItem(String tag) {
        Fragment fragment = mTabs.get(tag);
        if (fragment == null) {
            fragment = getActivity().getSupportFragmentManager().findFragmentByTag(tag);
        }
        if (fragment == null) {
            if (tag.equals("\u597d\u53cb\u52a8\u6001")) {
                fragment = new FriendsActivityFragment();
            } else if (tag.equals("\u6d88\u606f")) {
                fragment = new NewsFragment();
            }
        }
        if (fragment != null) {
            mTabs.put(tag, fragment);
        }

        return fragment;
    }

    public void refresh() {
        Fragment temp = getItem(mCurrentTag);
        // Any tag other than the friends tag is treated as the NewsFragment tab, so the cast
        // relies on mCurrentTag only ever holding one of the two tags set in onCheckedChanged.
        if (mCurrentTag.equals("\u597d\u53cb\u52a8\u6001")) {
            ((FriendsActivityFragment) temp).refreshData();
        } else {
            ((NewsFragment) temp).refreshData();
        }
    }

    /**
     * Replaces the text with string plus a separate clickable dismiss line; LinkMovementMethod is
     * needed for taps on the ClickableSpan to reach its onClick.
     */
    public void parse(TextView textView, String string) {
        textView.setText("");
        textView.append(string);
        String con = "\n\n>> " + getActivity().getResources().getString(R.string.tips_i_know) + " <<";
        SpannableString spStr = new SpannableString(con);
        ClickableSpan clickSpan = new NoLineClickSpan();
        spStr.setSpan(clickSpan, 0, con.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);

        textView.append(spStr);
        textView.setMovementMethod(LinkMovementMethod.getInstance());
    }

    /**
     * Link span drawn in the tips_i_know colour with no underline; clicking it dismisses the tips.
     */
    private class NoLineClickSpan extends ClickableSpan {

        public NoLineClickSpan() {
            super();
        }

        @Override
        public void updateDrawState(TextPaint ds) {
            ds.setColor(getActivity().getResources().getColor(R.color.tips_i_know));
            ds.setUnderlineText(false);
        }

        @Override
        public void onClick(View widget) {
            // Storing the current new_pendantVersion as local_new_pendantVersion keeps onResume
            // from setting isShowTips again until a higher version arrives.
            tips_ll.setVisibility(View.GONE);
            int new_pendantVersion = Config.getSharedPreferences(getActivity(), null).getInt("new_pendantVersion", 0);
            Config.getEditor(getActivity(), Config.basicConfig).putBoolean("isShowTips", false).commit();
            Config.getEditor(getActivity(), Config.basicConfig).putInt("local_new_pendantVersion", new_pendantVersion).commit();
        }
    }
}
