/*
 * Shows a dialog with two seek bars that pick a quiet window for push notifications: a start hour
 * and a length in hours. Each bar movement relabels the start, length and summary texts through
 * set. Releasing a bar stores both bar positions and the summary string in the shared preferences
 * from Config, and recomputes the end hour with getEndtime. When the dialog closes, onDismiss
 * passes the start and end hours to the listener, but only if a bar moved after the view was
 * built. The listener must be set through setDismissListener before the dialog closes, or nothing
 * is reported.
 */
package com.lorsatec.textgram.newsettings;

import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import com.lorsatec.textgram.R;
import com.lorsatec.textgram.data.Config;

/**
 * Dialog for choosing the quiet time of push notifications.
 */
public class FragmentSettingsTuisongTongzhiQuiet extends DialogFragment {

	SeekBar startBar;
	SeekBar countBar;

	private TextView startTime;
	private TextView countTime;
	private TextView titleTime;

	int prevProgress;
	/**
	 * Start and end hours handed to the listener. onCreateView overwrites both from the stored
	 * bars, so these defaults only hold before the view exists.
	 */
	private int sTime = 0;
	private int eTime = 8;
	SharedPreferences sharep;
	/**
	 * Set by every progress change, including programmatic ones, and gates the listener call in
	 * onDismiss.
	 */
	private boolean changed;
	QuietTimeDismissListener listener;

	interface QuietTimeDismissListener{
		void dismiss(int startTime,int endTime);
	}
	public void setDismissListener(QuietTimeDismissListener lis){
		listener=lis;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setStyle(DialogFragment.STYLE_NORMAL, R.style.MyFragmentStyle);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.fragment_settings_tuisongtongzhi_quiet,
				container, false);
		sharep = Config.getSharedPreferences(getActivity(), null);
		startBar = (SeekBar) v.findViewById(R.id.startbar);
		countBar = (SeekBar) v.findViewById(R.id.countbar);
		// The start bar spans hours 0 to 23. The length bar spans 0 to 24, where 0 and 24 get
		// their own titles in set and their own results in getEndtime.
		startBar.setMax(23);
		countBar.setMax(24);

		startBar.setOnSeekBarChangeListener(changeListener);

		countBar.setOnSeekBarChangeListener(changeListener);


		startTime = (TextView) v.findViewById(R.id.start_time_txt);
		countTime = (TextView) v.findViewById(R.id.count_time_txt);

		titleTime = (TextView) v.findViewById(R.id.time);

		// Both labels start at 0. They are rewritten only when a stored nonzero value below moves
		// a bar and fires onProgressChanged.
		startTime.setText(String.format(getResources().getString(R.string.start_time), 0));
		countTime.setText(String.format(getResources().getString(R.string.count_time), 0));
		titleTime.setText(getResources().getString(R.string.title3));
		
		View headerLeft = v.findViewById(R.id.header_left);
		headerLeft.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
		
		startBar.setProgress(sharep.getInt("startTime", 0));
		// The default length of 8 matches the initial eTime.
		countBar.setProgress(sharep.getInt("countTime", 8));
		// The window starts as stored; only a moved bar counts as a change.
		sTime = startBar.getProgress();
		eTime = getEndtime(sTime, countBar.getProgress());
		// The setProgress calls above can run onProgressChanged, which sets the flag, so it has to
		// be cleared after them.
		changed = false;

		return v;
	}

	@Override
	public void onCancel(DialogInterface dialog) {
		super.onCancel(dialog);
		// A cancel is followed by onDismiss, which tells the listener.
	}

	@Override
	public void onDismiss(DialogInterface dialog) {
		super.onDismiss(dialog);
		if (listener != null && changed)
			listener.dismiss(sTime, eTime);

	}

    SeekBar.OnSeekBarChangeListener changeListener = new SeekBar.OnSeekBarChangeListener() {

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            if (startBar == null || countBar == null)
                return;
            // Only the start bar updates sTime here, because a length change alters only the end
            // hour below.
            int progress = seekBar.getProgress();
            if (seekBar == startBar) {
                sTime = progress;
            }
            // Both bars are stored, so the window that AndroidNotify reads is the one shown.
            sharep.edit().putInt("startTime", startBar.getProgress())
                    .putInt("countTime", countBar.getProgress()).commit();

            // The end hour uses the same wrap rule as the title chosen in set.
            eTime=getEndtime(startBar.getProgress(), countBar.getProgress());

            // Stores the summary text that set last wrote, so the saved value is the display form
            // and not the numbers.
            sharep.edit().putString("quiet_time_str",titleTime.getText().toString()).commit();
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
        }

        @Override
        public void onProgressChanged(SeekBar seekBar, int progress,
                                      boolean fromUser) {
            // This also runs for setProgress calls, not only for user drags.
            changed = true;
            if (seekBar == startBar) {
                startTime.setText(String.format(getStr(R.string.start_time),
                        progress));
            } else {
                countTime.setText(String.format(getStr(R.string.count_time),
                        progress));
            }

            int start = startBar.getProgress();
            int count = countBar.getProgress();
            set(start, count);

        }
    };

	/**
	 * Picks one of four titles: count 0 gives title3, count 24 gives title4, a sum above 24 gives
	 * title1 with the wrapped end, and anything else gives title2. Example: start 22 and count 5
	 * sum to 27, so title1 gets 22 and 3; start 9 and count 8 give title2 with 9 and 17.
	 */
	public void set(int start,int count){
        int num = (start+count);

		if(count ==0)titleTime.setText(getStr(R.string.title3));
		else if(count ==24)titleTime.setText(getStr(R.string.title4));
		else if(num >24)titleTime.setText(String.format(getStr(R.string.title1), start, Math.abs((start+count-24))));
        else titleTime.setText(String.format(getStr(R.string.title2), start, start+count));
	}

	/**
	 * Follows the same branches as set but returns the end hour: count 0 gives 0, count 24 gives
	 * 23, and start 22 with count 5 gives 3.
	 */
	public int getEndtime(int start,int count){
        int num = (start+count);
        int endTime;

		if(count ==0)endTime=0;
		else if(count ==24)endTime=23;
		else if(num >24)endTime=Math.abs((start+count-24));
        else endTime=start+count;
        return endTime;

	}

	/**
	 * Returns an empty string once the fragment has no activity, so a late seek bar callback
	 * formats an empty pattern instead of failing on getResources.
	 */
	public String getStr(int strId){
	    FragmentActivity activity=getActivity();
	    if(activity!=null)
	    	return activity.getResources().getString(strId);
	    return "";
	}

}
