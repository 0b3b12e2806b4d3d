/*
 * Under Robolectric, takes the place of the data source's digest step. It reads the requested
 * range of the APK through the source's own file descriptor into a heap buffer, then passes that
 * buffer to the digester's consume method.
 */
package com.ralvarix.jilocker;

import org.robolectric.annotation.ClassName;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.util.ReflectionHelpers;

import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;

/**
 * The device's package parser digests an APK's signed contents through mmap and a libcore buffer class that the
 * JVM does not open to it; here the same bytes are read from the file, so signatures are checked for real.
 */
@Implements(className = "android.util.apk.MemoryMappedFileDataSource", isInAndroidSdk = false)
public class JiShadowApkDataSource {
    @RealObject
    private Object mReal;

    @Implementation
    protected void feedIntoDataDigester(@ClassName("android.util.apk.DataDigester") Object digester, long offset,
            int size) throws IOException {
        FileDescriptor fd = ReflectionHelpers.getField(mReal, "mFd");
        // The range is relative to where the source starts in the file: with mFilePosition 4096
        // and offset 100, the read begins at byte 4196.
        long start = (Long) ReflectionHelpers.getField(mReal, "mFilePosition") + offset;
        // The stream shares the parser's descriptor: the parser closes it.
        FileChannel file = new FileInputStream(fd).getChannel();
        ByteBuffer buffer = ByteBuffer.allocate(size);
        // Positional reads leave the shared descriptor's file position untouched. The loop ends
        // once size bytes are in, or when read returns -1 at end of file.
        while (buffer.hasRemaining() && file.read(buffer, start + buffer.position()) >= 0) {
            // a read may give fewer bytes than asked
        }
        // Flip sets the limit to the bytes actually read, so a file that ends early hands consume
        // fewer than size bytes rather than trailing zeros.
        buffer.flip();
        // consume is reached by reflection because the digester's type is named here only as a
        // string.
        ReflectionHelpers.callInstanceMethod(digester, "consume",
                ReflectionHelpers.ClassParameter.from(ByteBuffer.class, buffer));
    }
}
