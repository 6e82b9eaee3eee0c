/*
 * Test screen for the video backend. The login button calls testWsu.login, and each of six player
 * buttons asks testWsu.getDevRtsp for the stream address of one fixed device id, passing
 * myHandler. When the handler receives code 65543 with the address string in obj, it opens
 * VlcVideoActivity with that address under the "rtspUrl" extra.
 */
package com.tordevia.vlc.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;

import com.evmeren.slsd.hzh.R;
import com.tordevia.vlc.util.testWsu;

public class MainActivity extends Activity {
	private static final String TAG = "[MainActivity]";
	private Button video_login_btn, video_device_btn, video_player1_btn,
			video_player2_btn, video_player3_btn, video_player4_btn,
			video_player5_btn, video_player6_btn;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main_activity);

		video_login_btn = findViewById(R.id.video_login_btn);
		video_device_btn = findViewById(R.id.video_device_btn);
		// The six player buttons are wired identically and differ only in the device id string
		// passed to getDevRtsp.
		video_player1_btn = findViewById(R.id.video_player1_btn);
		video_player2_btn = findViewById(R.id.video_player2_btn);
		video_player3_btn = findViewById(R.id.video_player3_btn);
		video_player4_btn = findViewById(R.id.video_player4_btn);
		video_player5_btn = findViewById(R.id.video_player5_btn);
		video_player6_btn = findViewById(R.id.video_player6_btn);

		/**
		 * 登录监控后台
		 */
		video_login_btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				testWsu.login();
			}
		});

		video_device_btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
			}
		});

		/**
		 * device1
		 */
		video_player1_btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The result arrives later through myHandler, not as a return value.
				testWsu.getDevRtsp("025200417670101", myHandler);
			}
		});

		/**
		 * device2
		 */
		video_player2_btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				testWsu.getDevRtsp("025200417680101", myHandler);
			}
		});

		/**
		 * device3
		 */
		video_player3_btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				testWsu.getDevRtsp("025200417690101", myHandler);
			}
		});

		/**
		 * device4
		 */
		video_player4_btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				testWsu.getDevRtsp("025200417700101", myHandler);
			}
		});

		/**
		 * device5
		 */
		video_player5_btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				testWsu.getDevRtsp("025200417710101", myHandler);
			}
		});

		/**
		 * device6
		 */
		video_player6_btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				testWsu.getDevRtsp("025200417720101", myHandler);
			}
		});
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	/**
	 * Initialised with the activity, before onCreate, so the click listeners always pass a
	 * non-null handler; it is created on the main thread and starts the next activity there.
	 */
	private Handler myHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			// obj must be a String for this code, otherwise the cast throws; any other what value
			// is ignored.
			case 65543: // 收到播放地址
				String rtspUrl = (String) msg.obj;
				Intent it = new Intent(MainActivity.this,
						VlcVideoActivity.class);
				// The key "rtspUrl" is the only data handed to the player screen.
				it.putExtra("rtspUrl", rtspUrl);
				MainActivity.this.startActivity(it);
				break;
			}
		}
	};

	
}
