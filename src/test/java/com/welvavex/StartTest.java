/*
 * Robolectric tests that start the game through GameHost.startGame, then check the launcher
 * activity's content view, its permission request, and the reports that the conversion SDK's
 * lifecycle callback produces. Results are read as the log lines GameHost.logs returns for one
 * tag, so each assertion depends on the exact text written under that tag.
 */
package com.welvavex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.view.ViewGroup;

import com.bytedance.ads.convert.BDConvert;
import com.unity3d.player.UnityPlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = GameHost.ShadowMemoryActivityManager.class)
public class StartTest {
    @Test
    public void launcherStartsUnityAsksPermissionsAndWiresTheSdks() throws Exception {
        ActivityController<UqeeActivityIg> controller = GameHost.startGame();
        UqeeActivityIg activity = controller.get();

        ViewGroup content = activity.findViewById(android.R.id.content);
        assertTrue(content.getChildAt(0) instanceof UnityPlayer);
        assertEquals(activity, UnityPlayer.currentActivity);
        // The lists are compared in order, so these permissions must come in exactly this sequence
        // within the last permission request.
        assertEquals(Arrays.asList(Manifest.permission.MODIFY_AUDIO_SETTINGS, Manifest.permission.INTERNET,
                        Manifest.permission.ACCESS_NETWORK_STATE, Manifest.permission.ACCESS_WIFI_STATE,
                        Manifest.permission.READ_PHONE_STATE),
                Arrays.asList(shadowOf(activity).getLastRequestedPermission().requestedPermissions));
        assertNotNull(LqgameSdkWrapper.getInstance().api);
        assertEquals(Arrays.asList("init"), GameHost.logs("BDConvert"));
        // The BDConvert stub calls onInitSuccess during init, so the success report is expected to
        // be the first one.
        assertTrue(GameHost.logs("ConvertReportHelper").get(0).startsWith("bd_convert_init_success"));

        // Robolectric drives the lifecycle through pause and stop before destroy.
        controller.pause().stop().destroy();
        assertTrue(GameHost.logs("IpaynowPlugin").contains("onActivityDestroy"));
    }

    @Test
    public void initFailureAlwaysReportsErrorMsgUnlessTheMessageIsNull() throws Exception {
        GameHost.startGame();
        // A null throwable is still expected to give an empty error_msg.
        BDConvert.INSTANCE.getLifecycleCallback().onInitFailure(7, null);
        BDConvert.INSTANCE.getLifecycleCallback().onInitFailure(8, new RuntimeException("offline"));
        // An exception whose message is null is expected to leave out the error_msg key entirely.
        BDConvert.INSTANCE.getLifecycleCallback().onInitFailure(9, new RuntimeException());

        // containsAll ignores order and any other lines, so it only checks that these three
        // strings are present.
        assertTrue(GameHost.logs("ConvertReportHelper").containsAll(Arrays.asList(
                "bd_convert_init_failure {\"reason\":7,\"error_msg\":\"\"}",
                "bd_convert_init_failure {\"reason\":8,\"error_msg\":\"offline\"}",
                "bd_convert_init_failure {\"reason\":9}")));
    }

    @Test
    public void failedSendOfTheFailureReportIsNotReportedAgain() throws Exception {
        GameHost.startGame();
        // The failed event here is the failure report itself, so the callback must not report it
        // again.
        BDConvert.INSTANCE.getLifecycleCallback().onEventSendFailure("bd_convert_event_send_failure", 3, "r1", null);
        for (String report : GameHost.logs("ConvertReportHelper")) {
            assertFalse(report.startsWith("bd_convert_event_send_failure"));
        }
    }
}
