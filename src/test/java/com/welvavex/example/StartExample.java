package com.welvavex.example;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.welvavex.AndroidHelper;
import com.welvavex.GameHost;
import com.welvavex.LqgameSdkWrapper;
import com.welvavex.SplashHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;

/**
 * The start: Robolectric, the Android host here, starts the launcher activity that the manifest
 * names, and this class does the part of Unity's scripts. Its StreamingAssets (Data/splash_video.txt
 * and two placeholder clips) lie in src/test/example/assets. Run: mvn -B test -Dtest=StartExample
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = GameHost.ShadowMemoryActivityManager.class)
public class StartExample {
    @Test
    public void start() throws Exception {
        // Robolectric's MediaPlayer stands in for the decoder: each clip lasts 1 s at 160x90
        ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        ShadowMediaPlayer.setCreateListener((player, shadow) -> {
            ReflectionHelpers.setField(shadow, "videoWidth", 160);
            ReflectionHelpers.setField(shadow, "videoHeight", 90);
        });
        GameHost.startGame();

        AndroidHelper.FixFullScreen("ONEPLUS A6000");
        System.out.println("channel id: '" + AndroidHelper.getChannelID() + "'");
        LqgameSdkWrapper.TrackEvent_BD("recharge",
                "{\"productId\":6,\"itemName\":\"60 gems\",\"amount\":6,\"payType\":\"wx\"}");
        LqgameSdkWrapper.Pay("1", "gems_60", "mhtOrderNo=A1001&appId=1500000001&mhtOrderAmt=600");
        LqgameSdkWrapper.startWeChatLogin();
        System.out.println("toast: " + ShadowToast.getTextOfLatestToast());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        SplashHelper.HideSplash();
        shadowOf(Looper.getMainLooper()).idle();

        for (String message : GameHost.unityMessages()) {
            System.out.println("UnitySendMessage: " + message);
        }
    }
}
