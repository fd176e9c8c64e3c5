/*
 * Checks that the channel is read from an entry of the installed APK's Signing Block, split at a
 * single colon into name and value, and cached in the default preferences.
 */
package com.welvavex;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.preference.PreferenceManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = GameHost.ShadowMemoryActivityManager.class)
public class ChannelUtilTest {
    /** Writes an APK holding only an APK Signing Block with the channel entry, and installs it. */
    private static void installApk(Context context, String channel) throws Exception {
        byte[] value = channel.getBytes(StandardCharsets.UTF_8);
        // 8 for the leading size, 12 for the entry's length and ID, then the value, and 24 for the
        // trailing size and magic; "uqee:10086" gives 8 + 12 + 10 + 24 = 54 bytes, plus 22 for the
        // end record.
        int blockSize = 8 + 12 + value.length + 24;
        ByteBuffer apk = ByteBuffer.allocate(blockSize + 22).order(ByteOrder.LITTLE_ENDIAN);
        // Size fields count the block minus its own first 8-byte size; the entry length counts the
        // 4-byte ID plus the value.
        apk.putLong(blockSize - 8).putLong(4 + value.length).putInt(ChannelUtil.APK_CHANNEL_BLOCK_ID).put(value);
        apk.putLong(blockSize - 8).putLong(ChannelUtil.APK_SIG_BLOCK_MAGIC_LO).putLong(ChannelUtil.APK_SIG_BLOCK_MAGIC_HI);
        // End of Central Directory: an empty central directory right after the block, no comment
        apk.putInt(0x06054b50).putLong(0).putInt(0).putInt(blockSize).putShort((short) 0);
        File file = new File(context.getCacheDir(), "base.apk");
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(apk.array());
        }
        // Pointing sourceDir at the file makes it the installed APK that the reader opens.
        context.getApplicationInfo().sourceDir = file.getPath();
    }

    @Test
    public void channelIdIsTheValueOfTheSigningBlockEntryAndIsCached() throws Exception {
        UqeeActivityIg activity = GameHost.startGame().get();
        installApk(activity, "uqee:10086");

        assertEquals("10086", AndroidHelper.getChannelID());
        assertEquals("uqee", ChannelUtil.getChannelName(activity));
        assertEquals("10086", PreferenceManager.getDefaultSharedPreferences(activity).getString("hume_channel_id", null));
        // A new APK doesn't change the answer, since the cached value is read first.
        installApk(activity, "other:1");
        assertEquals("10086", ChannelUtil.getChannelValue(activity));
    }

    @Test
    public void entryThatIsNotNameColonValueGivesNoChannel() throws Exception {
        UqeeActivityIg activity = GameHost.startGame().get();
        // Two colons and no colon both give empty strings, not partial splits.
        installApk(activity, "uqee:100:86");
        assertEquals("", AndroidHelper.getChannelID());
        assertEquals("", ChannelUtil.getChannelName(activity));
        installApk(activity, "uqee");
        assertEquals("", ChannelUtil.getChannelValue(activity));
    }
}
