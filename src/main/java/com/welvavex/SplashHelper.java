/*
 * Shows a full-screen video splash over the Unity activity, plays a comma-separated list of clips
 * and then, on a launch where the stored "opening_show" flag is not set, plays a second opening
 * list and records that it was shown. All state is held in static fields shared by the lifecycle
 * hooks, the media completion listener and the skip button. init must run first: it stores the
 * activity and player and schedules the first show. The overlay is removed only after two things
 * have happened in either order: playback has finished, and HideSplash has been called. Then the
 * Unity object "OpenLogo" is told.
 */
package com.welvavex;

import android.app.Activity;
import android.content.res.Resources;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.unity3d.player.UnityPlayer;
import com.welvavex.player.VideoSplashView;
import com.welvavex.screen.ScreenAdaptionHelper;

import java.util.concurrent.TimeoutException;

public class SplashHelper
{
	//播放视频列表
	private static String[] _videoArr;

	//当前播放索引
	private static int _videoIdx;

	//是否完成播放
	private static volatile boolean _isComplete;

	//是否隐藏
	private static volatile boolean _isHidden;

	//视频显示组件
	private static VideoSplashView _view;

	//视频背景
	private static View _layout;

	//跳过按钮
	private static Button _btnSkip;

	//是否是播放最后的片头
	private static boolean _isPlayOpening;

	//是否需要显示跳过按钮
	private static boolean _showSkipBtn;

	//视频切换运行
	private static Runnable _resumeVideoRunnable;

	//主线程句柄，用于切换视频
	private static Handler _mainLoopHandler;

	//是否需要核查下播放下一个
	private static boolean _checkNext;

	/**
	 * Schedules _DelayShow 500 ms later on the main looper. It also wraps the previous default
	 * uncaught-exception handler so that one case is dropped and everything else is passed on.
	 */
	public static void init(Activity activity, UnityPlayer unityPlayer)
	{
		_currActivity = activity;
		_unityPlayer = unityPlayer;

		AndroidHelper.init();
		ScreenAdaptionHelper.FixAndroidP();

		Handler handle = new Handler(Looper.getMainLooper());
		handle.postDelayed(new Runnable() {
			@Override
			public void run() {
				SplashHelper._DelayShow();
		}}, 500);

		final Thread.UncaughtExceptionHandler defaultUncaughtExceptionHandler = Thread.getDefaultUncaughtExceptionHandler();
		Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
			public void uncaughtException(Thread thread, Throwable throwable) {
				// Only a TimeoutException thrown on the thread named "FinalizerWatchdogDaemon" is
				// swallowed; if either test fails, the previous handler gets the exception.
				if (!thread.getName().equals("FinalizerWatchdogDaemon") || !(throwable instanceof TimeoutException))
				{
					defaultUncaughtExceptionHandler.uncaughtException(thread, throwable);
				}
		}});
	}

	//尝试从文本文件初始化视频队列
	private static Boolean _GetViedoList(String listName)
	{
		// Decodes the asset bytes with the default charset, trims them and splits on commas, so
		// "a.mp4,b.mp4" gives two entries and restarts the index at 0. Returns false when the
		// asset is missing or blank, leaving the old list in place.
		byte[] buff =  AssetsAdapter.getStreamingAssets(listName);
		if (buff == null) return false;

		String video = new String(buff).trim();
		if (video.equals("")) return false;

		_videoArr = video.split(",");
		_videoIdx = 0;

		return _videoArr.length > 0;
	}

	private static void _DelayShow()
	{
		// If the activity is paused when the delay ends, building the view is deferred; OnResume
		// sees _waitInit and calls back in.
		if (_isPause)
		{
			_waitInit = true;
			return;
		}

		// The result is ignored: with no list, _PlayNextVideo falls straight through to the
		// opening check.
		_GetViedoList("Data/splash_video.txt");
		_InitView();

		_PlayNextVideo();
	}

	private static void _InitView()
	{
		LayoutInflater li = LayoutInflater.from(_currActivity);
		Resources res = _currActivity.getResources();

		// The layout and view ids are looked up by name at runtime, so the resource names must
		// exist in the app package.
		int layIdentifier = res.getIdentifier("activity_video_splash_view", "layout", _currActivity.getPackageName());
		_layout = li.inflate(layIdentifier, null);
		int videoSplashViewId = _currActivity.getResources().getIdentifier("videoSplashView", "id", _currActivity.getPackageName());
		_view = _layout.findViewById(videoSplashViewId);
		// Matches the parent in both directions, so the splash covers the activity content.
		ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		_currActivity.addContentView(_layout, lp);
		//重获焦点
		_layout.requestFocus();

		// A single runnable instance is kept so that OnResume can cancel a pending resume before
		// posting a new one.
		_resumeVideoRunnable = new Runnable() {
			@Override
			public void run() {
				_ResumeVideo();
		}};

		_mainLoopHandler = new Handler(Looper.getMainLooper());

		_view.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			public void onCompletion(MediaPlayer mediaPlayer) {
				// A clip that ends while the view is paused is not advanced at once; _checkNext
				// makes _ResumeVideo advance it later.
				if (_view.isPause())
				{
					_checkNext = true;
					return;
				}
				_PlayNextVideo();
		}});

		int identifier = res.getIdentifier("btn_skip",  "id", _currActivity.getPackageName());
		_btnSkip = _layout.findViewById(identifier);
		// ShowSkipButton may already have set the flag before the view existed, so it is applied
		// here.
		if (SplashHelper._showSkipBtn)
		{
			UnityDelegate.Log("SplashHelper.show skip button??");
			_btnSkip.setVisibility(View.VISIBLE);
			_btnSkip.bringToFront();
		}else{
			_btnSkip.setVisibility(View.INVISIBLE);
		}

		_btnSkip.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View view)
			{
				UnityDelegate.Log("skip click.");
				// Skipping advances one entry; on the last entry it ends playback like a normal
				// completion.
				_PlayNextVideo();
		}});
	}

	private static Activity _currActivity;

	private static UnityPlayer _unityPlayer;


	public static boolean _isPause;

	private static boolean _waitInit;


	public static void OnResume()
	{
		UnityDelegate.Log("SplashHelper.OnResume().");

		_isPause = false;

		// Resumes within 50 ms of the last call; repeated calls replace the pending post, so it
		// runs once.
		if (_layout != null)
		{
			_mainLoopHandler.removeCallbacks(_resumeVideoRunnable);
			_mainLoopHandler.postDelayed(_resumeVideoRunnable, 50);
		}
		else if (_waitInit)
		{
			_waitInit = false;
			_DelayShow();
		}
	}

	/**
	 * Any failure while resuming also advances the queue; _checkNext is cleared after either path.
	 */
	private static void _ResumeVideo()
	{
		try
		{
			if (_view != null)
			{
				_view.onResume();
			}
			if (_checkNext)
			{
				_PlayNextVideo();
			}
		} catch ( Exception e) {
			e.printStackTrace();
			_PlayNextVideo();
		}
		_checkNext = false;
	}

	public static boolean isPause()
	{
		return _isPause;
	}

	public static void OnPause()
	{
		UnityDelegate.Log("SplashHelper.onPause().");

		_isPause = true;
		if (_view != null)
		{
			_view.onPause();
		}
	}

	//播放下一个视频,无视频的时候播放最后一个的片头
	private static void _PlayNextVideo()
	{
		// Once complete, completion, skip and resume calls do nothing.
		if (_isComplete) return;
		//播放队列中的视频
		if (_videoArr != null && _videoIdx < _videoArr.length)
		{
			// Strips the first "StreamingAssets/" prefix, so "StreamingAssets/v/a.mp4" becomes
			// "v/a.mp4".
			String videoPath = _videoArr[_videoIdx].replaceFirst("StreamingAssets/", "");
			// The index moves before setUrl, so an entry that throws is not retried; the recursive
			// call tries the next one.
			_videoIdx++;
			try {
				_view.setUrl(_currActivity, videoPath);
			}
			catch (Exception e)
			{
				e.printStackTrace();
				_PlayNextVideo();
			}
			return;
		}
		//播放完片头后记录已播放
		if (_isPlayOpening)
		{
			// Reached after the opening list is used up; the stored flag stops later launches from
			// playing it again.
			_setOpeningComplete();
		}
		else if (!AndroidHelper.readBool("opening_show"))
		{
			//如果没有播放过片头且存在视频，则切换到片头
			if (_GetViedoList("Data/opening_video.txt"))
			{
				_isPlayOpening = true;

				if (_showSkipBtn)
				{
					// The skip button is shown only in the opening phase.
					ShowSkipButton();
				}

				_PlayNextVideo();
				return;
			}
		}

		//结束播放
		UnityDelegate.Log("SplashHelper.PlayVideo Complete");
		// Set before _HideSplash, whose check needs both _isComplete and _isHidden.
		_isComplete = true;

		_HideSplash();
	}

	//设置片头播放完成
	private static void _setOpeningComplete()
	{
		AndroidHelper.writeBool("opening_show", true);
	}

	/**
	 * Can be called at any time. Before the opening phase only the flag is stored, and it is
	 * applied when the opening list starts; otherwise the view change is posted to the main
	 * thread.
	 */
	public static void ShowSkipButton()
	{
		_showSkipBtn = true;
		UnityDelegate.Log("SplashHelper.show skip button");

		if (_isPlayOpening)
		{
			Handler handler = new Handler(Looper.getMainLooper());
			handler.post(new Runnable()
			{
				public void run()
				{
					if (_isPlayOpening && _btnSkip != null)
					{
						UnityDelegate.Log("show skip button!!!");
						_btnSkip.setVisibility(View.VISIBLE);
						_btnSkip.bringToFront();
					}
			}});
		}
	}

	/**
	 * Whichever comes second, this call or the end of playback, causes the actual hide.
	 */
	public static void HideSplash()
	{
		UnityDelegate.Log("SplashHelper.HideSplash");
		_isHidden = true;
		_HideSplash();
	}

	//隐藏启动视频
	private static void _HideSplash()
	{
		if (!_isComplete || !_isHidden) return;

		Handler handler = new Handler(Looper.getMainLooper());
		handler.post(new Runnable()
		{
			public void run()
			{
				_HideVideo();
			}
		});
	}

	/**
	 * Runs on the main thread. It clears the view references and the player reference, so the
	 * Unity focus, screen fix and "OnSplashHidden" message happen at most once.
	 */
	private static void _HideVideo()
	{
		UnityDelegate.Log("SplashHelper._HideVideo");

		if (_view != null)
		{
			_view.stopPlayback();
			//移除视频组件的显示
			ViewGroup vg = (ViewGroup) _layout.getParent();
			vg.removeView(_layout);
			//清理引用
			_view = null;
			_layout = null;
		}
		_btnSkip = null;
		_isPlayOpening = false;
		_showSkipBtn = false;

		if (_unityPlayer == null)
			return;

		_unityPlayer.requestFocus();
		_unityPlayer = null;
		ScreenAdaptionHelper.FixAndroidP();
		UnityPlayer.UnitySendMessage("OpenLogo", "OnSplashHidden", "exit");
	}
}
