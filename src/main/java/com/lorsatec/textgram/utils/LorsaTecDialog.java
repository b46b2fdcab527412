package com.lorsatec.textgram.utils;

import android.support.v4.app.DialogFragment;

public class LorsaTecDialog extends DialogFragment {
    /**
     * Every callback has an empty body, so a subclass overrides only the ones it needs.
     */
    public static abstract class OnLorsatecDailogClickListener{
        public void onPositiveClick(){
            // override this method to change
        }
        public void onNegativeClick(){
            // override this method to change
        }
        public void onOtherClick(){
            // override this method to change
        }
        public void onCancle(){
            // override this method to change
        }
    }
}
