/*
 * Shows a system notification for an incoming message given as a JSON string, after playing the
 * default notification sound and a 200 ms vibration. A lazily created single instance holds the
 * notification and audio services taken from FusionField.mAppContext. If parsing fails, nothing
 * plays or shows. Tapping the notification opens NewMainActivity with the message url as the
 * "subUrl" extra.
 */
package com.tordevia.vlc.jpushdemo;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Vibrator;
import android.util.Log;

import com.evmeren.slsd.hzh.R;
import com.tordevia.vlc.ui.NewMainActivity;
import com.tordevia.vlc.util.FusionField;

import org.json.JSONObject;

public class ImNotificationManager {
	private static ImNotificationManager mSingleInstance;
	private NotificationManager mNotificationManager;
	private AudioManager mAudioManager;
	private Context mContext;
	
	/**
	 * One fixed ID, so each new message replaces the previous notification instead of stacking.
	 */
	private static final int IM_NOTIF_CHAT_ID = 0x7fffffff;
	public static final String IM_NOTI_MGR_FROM = "notification";
	
	private ImNotificationManager(Context context) {
		mContext = context;
		mNotificationManager = (NotificationManager)mContext.getSystemService(Context.NOTIFICATION_SERVICE);
		mAudioManager = (AudioManager) mContext.getSystemService(Context.AUDIO_SERVICE);
	}
	
	public static ImNotificationManager getInstance() {
		if (mSingleInstance == null) {
			// FusionField.mAppContext must already be set before the first call.
			mSingleInstance = new ImNotificationManager(FusionField.mAppContext);
		}
		
		return mSingleInstance;
	}
	
	public void cancleConferenceMsg() {
	}
	
	public void notifyImMsg(String strJsonMsg, Context context) {
		String title;
		String content;
		String subUrl;
		
		try {
			JSONObject jsonObject = new JSONObject(strJsonMsg);
			
			title = jsonObject.getString("title");
			content = jsonObject.getString("content");
			// getString throws when a key is absent, so title, content and url are all required.
			subUrl = jsonObject.getString("url");
		} catch (Exception e) {
			Log.e("ImNotificationManager","消息格式不正确");
			return;
		}
		
		// 1,播放声音&震动
		playVoice(true);
		vibrate(true,200);
		
		// 2,发送通知
		Notification n = new Notification.Builder(context).setContentTitle(title).setContentText(content).build();
		n.flags |= Notification.FLAG_AUTO_CANCEL;
		n.flags |= Notification.FLAG_ONGOING_EVENT;
		n.icon = R.drawable.jpush_notification_icon;
		n.tickerText = title;
		n.when = System.currentTimeMillis();

		Intent intent = new Intent();
		intent.putExtra("subUrl", subUrl);
		intent.setClass(mContext, NewMainActivity.class);
		
		// FLAG_CANCEL_CURRENT with the fixed request code 1 replaces any earlier pending intent,
		// so a tap always carries the latest subUrl.
		PendingIntent contentIntent = PendingIntent.getActivity(context, 1, intent, PendingIntent.FLAG_CANCEL_CURRENT);
		
		n.contentIntent = contentIntent;
		mNotificationManager.notify(IM_NOTIF_CHAT_ID, n);
	}

	public void playVoice(boolean throughSetting) {
		Uri notifUri = RingtoneManager.getActualDefaultRingtoneUri(mContext, RingtoneManager.TYPE_NOTIFICATION);
		Ringtone r = RingtoneManager.getRingtone(mContext, notifUri);
		// If no ringtone resolves from the default notification URI, nothing plays.
		if (r != null) {
			r.play();
		}
	}
	
	public void vibrate(boolean throughSetting, long milliseconds) {
		Vibrator vib = (Vibrator) mContext.getSystemService(Context.VIBRATOR_SERVICE);
		vib.vibrate(milliseconds);
	}
}
