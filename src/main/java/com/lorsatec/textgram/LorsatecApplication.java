package com.lorsatec.textgram;

import android.app.Application;
import android.content.Context;

import com.lorsatec.textgram.data.Config;
import com.lorsatec.textgram.utils.Constant;

import java.io.Serializable;

import org.acra.ACRA;
import org.acra.ReportingInteractionMode;
import org.acra.annotation.ReportsCrashes;

@ReportsCrashes(formKey = "", 
mode = ReportingInteractionMode.TOAST,
formUri = "http://log.app.example/uploadLog.jsp",
disableSSLCertValidation = false,
resToastText = R.string.crash_toast_text, // optional, displayed as soon as the crash occurs, before collecting data which can take a few seconds
resDialogText = R.string.crash_dialog_text,
resDialogIcon = android.R.drawable.ic_dialog_info, //optional. default is a warning sign
resDialogTitle = R.string.crash_dialog_title, // optional. default is your application name
resDialogCommentPrompt = R.string.crash_dialog_comment_prompt , // optional. when defined, adds a user text field input with this text resource as a label
resDialogOkToast = R.string.crash_dialog_ok_toast // optional. displays a Toast message when the user accepts to send a report.
)
public class LorsatecApplication extends Application implements Serializable {
	public static Context context;
	private static final long serialVersionUID = 1L;

	@Override
	public void onCreate() {
		super.onCreate();
		// Holds the Application instance in a static field for the life of the process.
		context = this;
		// This is set before any activity is created. LoginNicknameActivity builds its URL from
		// SERVER_HOST when the activity instance is constructed, so the host must already be here.
		Constant.SERVER_HOST = Config.getHost(getApplicationContext(), null);
		// Crash reports are then sent as set in @ReportsCrashes, with a toast shown to the user.
		ACRA.init(this);

	}

}
