/*
 * Checks the splash sequence run by SplashHelper and VideoSplashView on the main looper: clips
 * from the streaming assets play in order, pausing and resuming restarts the current one, a skip
 * button moves on, and HideSplash ends the splash only once the clips are over. Each clip lasts
 * 1000 ms under the media setup below, and the played clips are read back from the "Unity" log.
 */
package com.welvavex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.SurfaceHolder;
import android.view.View;
import android.widget.Button;

import com.welvavex.player.VideoSplashView;
import com.zenmevan.wolongyin2.resources.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = GameHost.ShadowMemoryActivityManager.class)
public class SplashTest {
    @Before
    public void decodeClips() {
        // Every clip reports a 1000 ms duration and prepares with no delay.
        ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        ShadowMediaPlayer.setCreateListener((player, shadow) -> {
            // A 160×90 video size is set on each new player's shadow.
            ReflectionHelpers.setField(shadow, "videoWidth", 160);
            ReflectionHelpers.setField(shadow, "videoHeight", 90);
        });
    }

    private static void run(long ms) {
        // Advances the main looper's clock, running whatever falls due.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    private static List<String> clips() {
        List<String> clips = new ArrayList<>();
        for (String log : GameHost.logs("Unity")) {
            // 23 is the length of the "VideoSplashView.setUrl:" prefix, so what is left is the
            // clip name.
            if (log.startsWith("VideoSplashView.setUrl:")) clips.add(log.substring(23));
        }
        return clips;
    }

    @Test
    public void playsSplashClipsThenOpeningOnceAndHidesWhenBothAreDone() throws Exception {
        ActivityController<UqeeActivityIg> game = GameHost.startGame();
        run(1100);
        assertEquals(Arrays.asList("splash_logo.mp4"), clips());
        game.pause();
        game.resume();
        run(100);
        // Resuming loads the same clip again and seeks it.
        assertEquals(Arrays.asList("splash_logo.mp4", "splash_logo.mp4"), clips());
        assertTrue(GameHost.logs("Unity").contains("VideoSplashView.OnSeek "));
        run(3000);
        // The two studio entries are the end of the splash list and then the opening clip, which
        // plays once and is then remembered by opening_show.
        assertEquals(Arrays.asList("splash_logo.mp4", "splash_logo.mp4", "splash_studio.mp4", "splash_studio.mp4"), clips());
        assertTrue(AndroidHelper.readBool("opening_show"));
        // Clips ending on their own don't tell Unity; HideSplash is needed.
        assertFalse(GameHost.unityMessages().contains("OpenLogo OnSplashHidden exit"));

        SplashHelper.HideSplash();
        run(10);
        assertEquals(Arrays.asList("OpenLogo OnSplashHidden exit"), GameHost.unityMessages());

        // next start: no opening, and HideSplash early waits for the clips to end
        game.pause().stop().destroy();
        GameHost.startGame();
        SplashHelper.HideSplash();
        // Still only the earlier message after 1200 ms: the hide waits for logo and studio to
        // finish.
        run(1200);
        assertEquals(1, GameHost.unityMessages().size());
        run(2000);
        // The 4 earlier clips plus logo and studio; the opening is not played again.
        assertEquals(6, clips().size());
        assertEquals(2, GameHost.unityMessages().size());
    }

    @Test
    public void skipButtonShownOnRequestMovesToTheNextClip() throws Exception {
        UqeeActivityIg activity = GameHost.startGame().get();
        SplashHelper.ShowSkipButton();
        // The button shows within 600 ms of the request.
        run(600);
        Button skip = activity.findViewById(R.id.btn_skip);
        assertEquals(View.VISIBLE, skip.getVisibility());
        skip.performClick();
        assertEquals(Arrays.asList("splash_logo.mp4", "splash_studio.mp4"), clips());
    }

    @Test
    public void splashHeldBackByAPauseShowsOnResumeAndNotAgainOnceHidden() throws Exception {
        ActivityController<UqeeActivityIg> game = GameHost.startGame();
        game.pause();
        run(600);
        // While paused, the splash doesn't start.
        assertEquals(0, clips().size());
        game.resume();
        SplashHelper.HideSplash();
        run(3500);
        assertEquals(Arrays.asList("OpenLogo OnSplashHidden exit"), GameHost.unityMessages());
        game.pause();
        game.resume();
        run(100);
        // Once hidden, a later resume does not bring the splash view back.
        assertNull(game.get().findViewById(R.id.videoSplashView));
    }

    @Test
    public void clipIsShownOnlyOnceItsSurfaceExists() throws Exception {
        UqeeActivityIg activity = GameHost.startGame().get();
        run(600);
        assertFalse(GameHost.logs("Unity").contains("VideoSplashView.setDisplay"));
        VideoSplashView view = activity.findViewById(R.id.videoSplashView);
        // The fake holder never creates a surface itself, so each registered callback is called by
        // hand.
        for (SurfaceHolder.Callback callback : shadowOf(view).getFakeSurfaceHolder().getCallbacks()) {
            callback.surfaceCreated(view.getHolder());
        }
        assertTrue(GameHost.logs("Unity").contains("VideoSplashView.setDisplay"));
    }
}
