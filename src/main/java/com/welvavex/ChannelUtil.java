/*
 * Reads a "name:value" channel string stored in the installed APK's signing block and caches it.
 * getChannelName and getChannelValue look in a static field first, then in default
 * SharedPreferences, and only then parse the APK. The parse runs getCommentLength to find the ZIP
 * EOCD record, then findCentralDirStartOffset to read the central directory offset from it.
 * findApkSigningBlock then loads the block that ends at that offset, and findIdValues splits it
 * into ID-value pairs. readFromZipCommentV2 decodes the pair stored under APK_CHANNEL_BLOCK_ID and
 * fills both static fields in one pass, so whichever getter runs first also fills the cache for
 * the other.
 */
package com.welvavex;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.Buffer;
import java.nio.BufferUnderflowException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.channels.FileChannel;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Map;

public class ChannelUtil {
    public static final String DEFAULT_CHARSET = "UTF-8";
    // APK Signing Block
    public static final long APK_SIG_BLOCK_MAGIC_LO = 2334950737559900225L;
    public static final long APK_SIG_BLOCK_MAGIC_HI = 3617552046287187010L;
    /**
     * ID of the pair that holds the channel string; readFromZipCommentV2 looks it up in the map
     * built by findIdValues.
     */
    public static final int APK_CHANNEL_BLOCK_ID = -1721342362;
    public static final int APK_SIGNATURE_SCHEME_V2_BLOCK_ID = 0x7109871a;
    // ZIP End of Central Directory (EOCD)
    private static final int ZIP_EOCD_REC_SIG = 0x06054b50;
    /**
     * 22 is the fixed EOCD size when the comment is empty; the 2-byte comment length field is its
     * last two bytes, at offset 20.
     */
    private static final int ZIP_EOCD_REC_MIN_SIZE = 22;
    private static final int ZIP_EOCD_COMMENT_LENGTH_FIELD_OFFSET = 20;
    private static final int UINT16_MAX_VALUE = 0xffff;
    /**
     * 32 is an 8-byte size header plus the 24-byte footer, which is a block holding no pairs.
     */
    private static final int APK_SIG_BLOCK_MIN_SIZE = 32;
    /**
     * An empty string means nothing is loaded yet; readFromZipCommentV2 sets this field and mValue
     * together, or sets neither.
     */
    private static String mChannelName = "";
    private static String mValue = "";

    /**
     * An empty string in preferences counts as missing, so when the APK holds no channel every
     * call parses the APK again and the method returns "".
     */
    public static String getChannelName(Context context) {
        if (!TextUtils.isEmpty(mChannelName)) {
            return mChannelName;
        }
        String spChannelName = getFromSharedPreference(context, ChannelUtil.CHANNEL_NAME_SP_KEY);
        if (!TextUtils.isEmpty(spChannelName)) {
            mChannelName = spChannelName;
            return mChannelName;
        }
        // This also sets mValue, but only the name is saved to preferences here.
        readFromZipCommentV2(context);
        if (!TextUtils.isEmpty(mChannelName)) {
            saveToSharedPreference(context, ChannelUtil.CHANNEL_NAME_SP_KEY, mChannelName);
            return mChannelName;
        }
        return "";
    }

    /**
     * Same lookup order as getChannelName, but under the preference key "hume_channel_id".
     */
    public static String getChannelValue(Context context) {
        if (!TextUtils.isEmpty(mValue)) {
            return mValue;
        }
        String spValue = getFromSharedPreference(context, ChannelUtil.CHANNEL_VALUE_SP_KEY);
        if (!TextUtils.isEmpty(spValue)) {
            mValue = spValue;
            return mValue;
        }
        readFromZipCommentV2(context);
        if (!TextUtils.isEmpty(mValue)) {
            saveToSharedPreference(context, ChannelUtil.CHANNEL_VALUE_SP_KEY, mValue);
            return mValue;
        }
        return "";
    }

    /**
     * Tries comment sizes from 0 upward, which moves the EOCD start one byte earlier each time. A
     * candidate is accepted only when it has the EOCD signature and its stored comment length
     * equals its distance from the end, so signature bytes that occur inside a comment are
     * rejected. Example: a 1000-byte file with a 10-byte comment matches at commentSize 10, where
     * the EOCD starts at 968 and the length field read at 988 holds 10.
     */
    public static long getCommentLength(FileChannel fileChannel) throws IOException {
        long fileSize = fileChannel.size();
        if (fileSize < ZIP_EOCD_REC_MIN_SIZE) {
            throw new IOException("APK too small for ZIP End of Central Directory (EOCD) record");
        }
        // The length field is 16 bits, so a comment can't be longer than 65535, and the scan must
        // not move before the start of the file.
        long maxCommentSize = Math.min(fileSize - ZIP_EOCD_REC_MIN_SIZE, UINT16_MAX_VALUE);
        // Scan backwards for an EOCD record whose comment length field matches its distance from the end
        for (long commentSize = 0; commentSize <= maxCommentSize; commentSize++) {
            long eocdStartPos = fileSize - ZIP_EOCD_REC_MIN_SIZE - commentSize;
            ByteBuffer intByteBuffer = ByteBuffer.allocate(4);
            // Each probe sets the channel position absolutely, so the channel is left at whatever
            // position the last read reached.
            fileChannel.position(eocdStartPos);
            fileChannel.read(intByteBuffer);
            intByteBuffer.order(ByteOrder.LITTLE_ENDIAN);
            int intValue = intByteBuffer.getInt(0);
            if (intValue == ZIP_EOCD_REC_SIG) {
                ByteBuffer shortByteBuffer = ByteBuffer.allocate(2);
                fileChannel.position(eocdStartPos + ZIP_EOCD_COMMENT_LENGTH_FIELD_OFFSET);
                fileChannel.read(shortByteBuffer);
                shortByteBuffer.order(ByteOrder.LITTLE_ENDIAN);
                // Masking turns the signed short into 0..65535, so comments longer than 32767
                // bytes still compare correctly.
                int commentLength = shortByteBuffer.getShort(0) & UINT16_MAX_VALUE;
                if (commentLength == commentSize) {
                    return commentLength;
                }
            }
        }
        throw new IOException("ZIP End of Central Directory (EOCD) record not found");
    }

    /**
     * Chains the EOCD scan, the central directory offset and the block read for a whole APK.
     */
    public static ByteBuffer findApkSigningBlock(FileChannel apk) throws Exception {
        long centralDirOffset = findCentralDirStartOffset(apk, getCommentLength(apk));
        return findApkSigningBlock(apk, centralDirOffset);
    }

    /**
     * Expects the layout: an 8-byte size, then the pairs, then a 24-byte footer (an 8-byte size
     * and the 16-byte magic) that ends right at the central directory. The size value excludes the
     * leading 8 bytes, so the total is size + 8. Example: centralDirOffset 5000 with a footer size
     * of 1000 gives totalSize 1008 and a block start of 3992. The size at the start of the block
     * must equal the size in the footer.
     */
    public static ByteBuffer findApkSigningBlock(FileChannel apk, long centralDirOffset) throws IOException {
        if (centralDirOffset < APK_SIG_BLOCK_MIN_SIZE) {
            throw new IllegalStateException(
                    "APK too small for APK Signing Block. ZIP Central Directory offset: "
                            + centralDirOffset);
        }
        apk.position(centralDirOffset - 24);
        ByteBuffer footer = ByteBuffer.allocate(24);
        apk.read(footer);
        footer.order(ByteOrder.LITTLE_ENDIAN);
        if ((footer.getLong(8) != APK_SIG_BLOCK_MAGIC_LO)
                || (footer.getLong(16) != APK_SIG_BLOCK_MAGIC_HI)) {
            throw new IllegalStateException("No APK Signing Block before ZIP Central Directory");
        }
        long apkSigBlockSizeInFooter = footer.getLong(0);
        // The size must at least cover the footer, and it must leave room for adding 8 without
        // overflowing int.
        if ((apkSigBlockSizeInFooter < footer.capacity())
                || (apkSigBlockSizeInFooter > Integer.MAX_VALUE - 8)) {
            throw new IllegalStateException(
                    "APK Signing Block size out of range: " + apkSigBlockSizeInFooter);
        }
        int totalSize = (int) (apkSigBlockSizeInFooter + 8);
        long apkSigBlockOffset = centralDirOffset - totalSize;
        if (apkSigBlockOffset < 0) {
            throw new IllegalStateException(
                    "APK Signing Block offset out of range: " + apkSigBlockOffset);
        }
        apk.position(apkSigBlockOffset);
        ByteBuffer apkSigBlock = ByteBuffer.allocate(totalSize);
        apk.read(apkSigBlock);
        apkSigBlock.order(ByteOrder.LITTLE_ENDIAN);
        long apkSigBlockSizeInHeader = apkSigBlock.getLong(0);
        if (apkSigBlockSizeInHeader != apkSigBlockSizeInFooter) {
            throw new IllegalStateException("APK Signing Block sizes in header and footer do not match: "
                    + apkSigBlockSizeInHeader + " vs " + apkSigBlockSizeInFooter);
        }
        // The read leaves the buffer's position at its end; findIdValues uses only absolute
        // offsets and capacity, so that position doesn't matter.
        return apkSigBlock;
    }

    private static String getFromSharedPreference(Context context, String sp_key) {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        // Returns "" when the key is absent.
        return sp.getString(sp_key, "");
    }

    /**
     * In the EOCD record, the 4-byte central directory offset sits just before the 2-byte comment
     * length, so it starts commentLength + 6 bytes before the end of the file.
     */
    public static long findCentralDirStartOffset(FileChannel apk, long commentLength) throws IOException {
        ByteBuffer b = ByteBuffer.allocate(4);
        b.order(ByteOrder.LITTLE_ENDIAN);
        apk.position(apk.size() - commentLength - 2 - 2 - 2);
        apk.read(b);
        return b.getInt(0);
    }

    /**
     * Returns a view of bytes start..end that shares content with the source. The finally block
     * puts the source's limit and position back, so the caller sees no change.
     */
    private static ByteBuffer sliceFromTo(ByteBuffer source, int start, int end) {
        if (start < 0) {
            throw new IllegalArgumentException("start: " + start);
        }
        if (end < start) {
            throw new IllegalArgumentException("end < start: " + end + " < " + start);
        }
        int capacity = source.capacity();
        if (end > source.capacity()) {
            throw new IllegalArgumentException("end > capacity: " + end + " > " + capacity);
        }
        int originalLimit = source.limit();
        int originalPosition = source.position();
        try {
            ((Buffer) source).position(0);
            ((Buffer) source).limit(end);
            ((Buffer) source).position(start);
            ByteBuffer result = source.slice();
            // slice() always starts out big-endian, so the source's order is copied for
            // little-endian reads.
            result.order(source.order());
            return result;
        } finally {
            ((Buffer) source).position(0);
            ((Buffer) source).limit(originalLimit);
            ((Buffer) source).position(originalPosition);
        }
    }

    /**
     * Pairs lie between offset 8 and capacity - 24. Each pair is an 8-byte length, a 4-byte ID,
     * then length - 4 value bytes. Example: a length of 12 yields a 4-byte ID and an 8-byte value,
     * and the next pair starts 12 bytes after the length field. If an ID repeats, the later value
     * replaces the earlier one. Values are views into the block, not copies.
     */
    public static Map<Integer, ByteBuffer> findIdValues(ByteBuffer apkSigningBlock) throws IllegalStateException {
        if (apkSigningBlock.order() != ByteOrder.LITTLE_ENDIAN) {
            throw new IllegalArgumentException("ByteBuffer byte order must be little endian");
        }
        ByteBuffer pairs = sliceFromTo(apkSigningBlock, 8, apkSigningBlock.capacity() - 24);
        Map<Integer, ByteBuffer> idValues = new LinkedHashMap<>();
        int entryCount = 0;
        while (pairs.hasRemaining()) {
            entryCount++;
            if (pairs.remaining() < 8) {
                throw new IllegalStateException(
                        "Insufficient data to read size of APK Signing Block entry #" + entryCount);
            }
            long lenLong = pairs.getLong();
            // The length must cover at least the 4-byte ID and must fit in an int.
            if ((lenLong < 4) || (lenLong > Integer.MAX_VALUE)) {
                throw new IllegalStateException("APK Signing Block entry #" + entryCount
                        + " size out of range: " + lenLong);
            }
            int len = (int) lenLong;
            // This is worked out before the ID is read, so the jump below also skips the value
            // bytes that getByteBuffer consumed.
            int nextEntryPos = pairs.position() + len;
            if (len > pairs.remaining()) {
                throw new IllegalStateException("APK Signing Block entry #" + entryCount
                        + " size out of range: " + len + ", available: " + pairs.remaining());
            }
            int id = pairs.getInt();
            idValues.put(id, getByteBuffer(pairs, len - 4));
            // Position the buffer to the next ID-value pair
            ((Buffer) pairs).position(nextEntryPos);
        }
        return idValues;
    }

    /**
     * Cuts size bytes from the current position into a view and moves the source past them. The
     * limit is narrowed only while slicing and is then restored.
     */
    private static ByteBuffer getByteBuffer(ByteBuffer source, int size) throws BufferUnderflowException {
        if (size < 0) {
            throw new IllegalArgumentException("size: " + size);
        }
        int originalLimit = source.limit();
        int position = source.position();
        int endPosition = position + size;
        // endPosition < position catches int overflow when position + size wraps.
        if ((endPosition < position) || (endPosition > originalLimit)) {
            throw new BufferUnderflowException();
        }
        ((Buffer) source).limit(endPosition);
        try {
            ByteBuffer result = source.slice();
            result.order(source.order());
            ((Buffer) source).position(endPosition);
            return result;
        } finally {
            ((Buffer) source).limit(originalLimit);
        }
    }

    /**
     * A slice shares its parent's backing array at an offset, so arrayOffset is added to position
     * and limit before copying. This works only on array-backed buffers, such as the ones
     * allocate() creates.
     */
    private static byte[] getBytes(ByteBuffer byteBuffer) {
        byte[] data = byteBuffer.array();
        int baseArrayOffset = byteBuffer.arrayOffset();
        int start = baseArrayOffset + byteBuffer.position();
        int end = baseArrayOffset + byteBuffer.limit();
        return Arrays.copyOfRange(data, start, end);
    }

    /**
     * Opens the app's own APK from sourceDir. Any exception is swallowed, so a parse failure only
     * leaves value empty and the statics unchanged.
     */
    private static void readFromZipCommentV2(Context context) {
        RandomAccessFile random = null;
        FileChannel channel = null;
        String sourceDir = context.getApplicationInfo().sourceDir;
        String value = "";
        try {
            File file = new File(sourceDir);
            random = new RandomAccessFile(file, "r");
            channel = random.getChannel();
            ByteBuffer apkSigBlockBuffer = findApkSigningBlock(channel);
            Map<Integer, ByteBuffer> idValues = findIdValues(apkSigBlockBuffer);
            ByteBuffer buffer = idValues.get(APK_CHANNEL_BLOCK_ID);
            if (buffer != null) {
                value = new String(getBytes(buffer), DEFAULT_CHARSET);
            }
        } catch (Exception e) {
        } finally {
            try {
                if (channel != null) {
                    channel.close();
                }
                if (random != null) {
                    random.close();
                }
            } catch (Exception e) {
            }
        }

        if (!TextUtils.isEmpty(value)) {
            // The string must split into exactly two parts: "a:b:c" and "abc" set nothing. Because
            // split drops trailing empty strings, "abc:" also gives one part and is ignored.
            String[] split = value.split(":");
            if (split.length == 2) {
                mChannelName = split[0];
                mValue = split[1];
            }
        }
    }


    private static void saveToSharedPreference(Context context, String sp_key, String data) {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = sp.edit();
        editor.putString(sp_key, data);
        // apply() writes to disk asynchronously; the in-memory preferences update at once.
        editor.apply();
    }



    private static final String VERSION_CODE_SP_KEY = "version_code_sp_key";
    private static final String CHANNEL_NAME_SP_KEY = "channel_name_sp_key";
    private static final String CHANNEL_VALUE_SP_KEY = "hume_channel_id";

}
