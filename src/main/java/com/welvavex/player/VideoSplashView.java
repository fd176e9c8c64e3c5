/*
 * Plays a video asset from the APK on a SurfaceView as a splash, sized to the display height and
 * centred with side margins. setUrl resets the MediaPlayer, opens the asset and prepares
 * asynchronously. onPrepared measures the video and starts it, or first seeks when a position was
 * saved, in which case onSeekComplete starts it. Flags carry state between these callbacks:
 * whether a prepare or seek is awaited, whether the surface exists, and whether the view is
 * paused. Pausing stops the player and saves its position; resuming runs _Play when _waitPlay is
 * set and otherwise calls setUrl again with the stored context and path.
 */
package com.welvavex.player;

import android.app.Activity;
import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.content.res.AssetManager;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.media.MediaPlayer;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.RelativeLayout;

import com.welvavex.AndroidHelper;
import com.welvavex.SplashHelper;
import com.welvavex.UnityDelegate;

public class VideoSplashView extends SurfaceView implements MediaPlayer.OnPreparedListener, MediaPlayer.OnSeekCompleteListener{
    private  MediaPlayer _player;
    private  int _videoWidth;
    private  int _videoHeight;
    private Context _ctx;
    private String _url;
    /**
     * -1 means no saved position. onPause stores the playback position in milliseconds, and _Play
     * uses it for a seek and then resets it to -1.
     */
    private int _videoPos = -1;
    /**
     * Follows the surface lifecycle reported by VideoHolderCallback. setPlayerDisplay attaches the
     * holder only while this is true, and surfaceCreated attaches it once the surface exists.
     */
    private boolean _surfaceCreated;
    /**
     * Set by setUrl. onPrepared ignores any callback while this is false.
     */
    private boolean _waitPrepare;
    /**
     * True only between the seekTo issued by _Play and its onSeekComplete, so a seek from anywhere
     * else does not start playback.
     */
    private boolean _waitSeek;
    private boolean _waitPlay = false;
    /**
     * Starts from SplashHelper.isPause at construction. onPause sets it and onResume clears it.
     */
    private boolean _isPause;

    @SuppressWarnings("unused")
    public VideoSplashView(Context context) {
        super(context);
        _InitPlayer();
        setKeepScreenOn(true);
    }

    @SuppressWarnings("unused")
    public VideoSplashView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        _InitPlayer();
    }

    @SuppressWarnings("unused")
    public VideoSplashView(Context context, AttributeSet attrs) {
        super(context, attrs);
        _InitPlayer();
    }

    /**
     * Takes whatever size the parent's specs give, which is 0 when a spec is unspecified, and
     * ignores the video size. The aspect ratio is applied through margins in _UpdateSize instead.
     */
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = getDefaultSize(0, widthMeasureSpec);
        int height = getDefaultSize(0, heightMeasureSpec);
        setMeasuredDimension(width, height);
    }

    public void onPrepared(MediaPlayer mp) {
        // Drops the callback when no prepare is pending or the view is paused. A prepare that
        // finishes during a pause is lost, and onResume then prepares again through setUrl.
        if(!_waitPrepare || _isPause){
            UnityDelegate.Log( "VideoSplashView.OnPrepare: state invalid");
            return;
        }
        UnityDelegate.Log( "VideoSplashView.OnPrepare: " + _videoPos);
        _waitPrepare = false;
        // Video dimensions are only valid once prepared; _UpdateSize divides by _videoHeight.
        _videoWidth = _player.getVideoWidth();
        _videoHeight = _player.getVideoHeight();
        _UpdateSize();
        _player.setLooping(false);
        if(_isPause) {
            _waitPlay = true;
            return;
        }
        _Play();
    }

    private void _UpdateSize(){
        DisplayMetrics dm = new DisplayMetrics();
        Activity a = AndroidHelper.getActivity();
        a.getWindowManager().getDefaultDisplay().getMetrics(dm);
        UnityDelegate.Log("VideoSplashView.getSize:"+dm.widthPixels+","+dm.heightPixels);
        // A zero display width returns before any layout change and keeps the current params.
        if(dm.widthPixels == 0) return;

        // Multiplies before dividing to keep integer precision. Example: display 2340x1080 and
        // video 1920x1080 give w = 1080*1920/1080 = 1920 and marginH = (2340-1920)/2 = 210 on each
        // side. A video wider than the display gives negative margins.
        int w = dm.heightPixels * _videoWidth / _videoHeight;
        int marginH = (dm.widthPixels - w) / 2;

        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        lp.setMargins(marginH,0,marginH,0);
        this.setLayoutParams(lp);
        UnityDelegate.Log("VideoSplashView.margin:"+marginH);

        requestLayout();
        invalidate();
    }

    private void _Play(){
        int pos = _videoPos;
        // -1 means a fresh start: attach the display and start. Otherwise it seeks to the saved
        // position, onSeekComplete starts playback, and the position is cleared so the next _Play
        // begins fresh.
        if(pos == -1){
            setPlayerDisplay();
            _player.start();
        }
        else {
            _waitSeek = true;
            _player.seekTo(pos);
            _videoPos = -1;
        }
    }

    public void onSeekComplete(MediaPlayer mediaPlayer) {
        UnityDelegate.Log("VideoSplashView.OnSeek ");
        if(_waitSeek) {
            setPlayerDisplay();
            _player.start();
            _waitSeek = false;
        }
    }

    private void _InitPlayer(){
        UnityDelegate.Log("VideoSplashView.InitPlayer");
        _isPause = SplashHelper.isPause();
        // The guard makes the call do nothing while a player exists. Each constructor calls it
        // once.
        if(_player == null) {
            _player = new MediaPlayer();
            SurfaceHolder sh = getHolder();
            sh.addCallback(new VideoHolderCallback());
            sh.setKeepScreenOn(true);
            _surfaceCreated = false;
            _player.setOnPreparedListener(this);
            _player.setOnSeekCompleteListener(this);
            _player.setVolume(0.7f,0.7f);
            _player.setScreenOnWhilePlaying(true);
            // Media-overlay Z order places this surface above other surface views in the window,
            // such as the game's.
            setZOrderMediaOverlay(true);
        }
    }

    public boolean isPause(){
        return _isPause;
    }

    public void onPause(){
        _isPause = true;
        if(_player == null)
            return;
        // The position is saved for resume. After stop() the player must be prepared again, which
        // is why onResume goes back through setUrl.
        _videoPos = _player.getCurrentPosition();
        _player.stop();
    }

    public void onResume() throws Exception {
        // Does something only after a pause. A view that is not paused ignores the call.
        if(_isPause == false){
            UnityDelegate.Log("VideoSplashView.not pause:");
            return;
        }
        _isPause = false;
        if(_waitPlay) {
            _waitPlay = false;
            _Play();
        }
        else {
            setUrl(_ctx, _url);
        }
    }

    public void setUrl(Context ctx, String url) throws Exception {
        _url = url;
        _ctx = ctx;
        // While paused, only the context and path are stored and any saved position is cleared, so
        // the next onResume loads the video from the start.
        if(_isPause){
            UnityDelegate.Log("VideoSplashView.set url is pause:");
            _videoPos = -1;
            return;
        }
        UnityDelegate.Log("VideoSplashView.setUrl:"+url);
        // reset returns the player to the idle state, so setDataSource is allowed whatever state
        // came before.
        _player.reset();
        _waitPrepare = true;
        AssetManager am = ctx.getAssets();
        // openFd throws for a missing asset or one stored compressed. The exception reaches the
        // caller with _waitPrepare already set.
        AssetFileDescriptor afd = am.openFd(url);
        try {
            _player.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(),
                    afd.getLength());
        } finally {
            // The descriptor may be closed once setDataSource has returned or thrown.
            afd.close();
        }

        // prepareAsync returns at once, and the flow continues in onPrepared.
        _player.prepareAsync();
    }

    public void setOnCompletionListener(MediaPlayer.OnCompletionListener listener){
        _player.setOnCompletionListener(listener);
    }

    public void stopPlayback(){
        UnityDelegate.Log("VideoSplashView.release.");
        // Nothing in this class creates a new player after this; of the methods that use _player,
        // only onPause checks for null.
        _player.release();
        _player = null;
        _url = null;
        _ctx = null;
    }

    private void setPlayerDisplay() {
        if(!_surfaceCreated || _player == null) return;
        UnityDelegate.Log("VideoSplashView.setDisplay");
        SurfaceHolder sh = getHolder();
        // The RGBX_8888 surface format is set before the holder is handed to the player.
        sh.setFormat(PixelFormat.RGBX_8888);
        _player.setDisplay(sh);
    }

    /**
     * Copies the surface lifecycle into _surfaceCreated. surfaceCreated also attaches the display,
     * in case playback was started before the surface existed. surfaceChanged only logs.
     */
    private class VideoHolderCallback implements SurfaceHolder.Callback {
        @Override
        public void surfaceCreated(SurfaceHolder surfaceHolder) {
            UnityDelegate.Log("VideoSplashView.surfaceCreated.");
            _surfaceCreated = true;
            setPlayerDisplay();
        }
        @Override
        public void surfaceChanged(SurfaceHolder surfaceHolder, int format, int width, int height) {
            Rect r = surfaceHolder.getSurfaceFrame();
            UnityDelegate.Log("VideoSplashView.surfaceChanged." + r.width()
                    + "," + r.height() +"==>"
                    + width + "," + height
            );
        }

        @Override
        public void surfaceDestroyed(SurfaceHolder surfaceHolder) {
            UnityDelegate.Log("VideoSplashView.surfaceDestroyed.");
            _surfaceCreated = false;
        }
    }
}
