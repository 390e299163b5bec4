package com.bumptech.glide.load.resource.d;

import android.util.Log;

import com.bumptech.glide.load.ImageHeaderParser;
import com.bumptech.glide.load.engine.u;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.util.List;

/**
 * Decodes a GIF from a stream by reading it fully into memory and passing the bytes to the
 * ByteBuffer decoder b.
 */
public class j implements com.bumptech.glide.load.g<InputStream, c> {
    private final List<ImageHeaderParser> a;
    private final com.bumptech.glide.load.g<ByteBuffer, c> b;
    private final com.bumptech.glide.load.engine.a.b_2 c_3;

    public j(List<ImageHeaderParser> parsers, com.bumptech.glide.load.g<ByteBuffer, c> byteBufferDecoder,
            com.bumptech.glide.load.engine.a.b_2 arrayPool) {
        this.a = parsers;
        this.b = byteBufferDecoder;
        this.c_3 = arrayPool;
    }

    @Override
    public boolean a(InputStream source, com.bumptech.glide.load.f options) throws IOException {
        // Accepts the source only when option i.b is false and the type detected through the
        // parsers is GIF.
        return !options.a(i.b).booleanValue()
        && (com.bumptech.glide.load.c.a(this.a, source, this.c_3) == ImageHeaderParser.ImageType.GIF);
    }

    @Override
    public u<c> a(InputStream source, int width, int height, com.bumptech.glide.load.f options) throws IOException {
        // A null array means reading failed, and null is returned without decoding.
        byte[] data = a(source);
        if (data == null) {
            return null;
        }
        ByteBuffer byteBuffer = ByteBuffer.wrap(data);
        return this.b.a(byteBuffer, width, height, options);
    }

    /**
     * Reads to end of stream in 16384-byte chunks. On an IOException it logs at WARN, if enabled,
     * and returns null rather than partial data. The stream is left open for the caller.
     */
    private static byte[] a(InputStream is) {
        ByteArrayOutputStream buffer = new ByteArrayOutputStream(16384);
        try {
            byte[] data = new byte[16384];
            int nRead;
            while ((nRead = is.read(data)) != -1) {
                buffer.write(data, 0, nRead);
            }
            buffer.flush();
        } catch (IOException e) {
            if (Log.isLoggable("StreamGifDecoder", Log.WARN)) {
                Log.w("StreamGifDecoder", "Error reading data from stream", e);
            }
            return null;
        }
        return buffer.toByteArray();
    }
}
