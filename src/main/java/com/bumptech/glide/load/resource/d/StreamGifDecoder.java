/*
 * Turns a GIF byte stream into a GifDrawable resource in two steps. First, handles accepts the
 * stream only when animation is allowed and the header parsers report a GIF. Then decode drains
 * the whole stream into one byte array and hands it, wrapped as a ByteBuffer, to the ByteBuffer
 * decoder given at construction. The header parsers and the array pool serve only the type check;
 * all actual GIF decoding is delegated.
 */
package com.bumptech.glide.load.resource.d;

import android.util.Log;

import com.bumptech.glide.load.ImageHeaderParser;
import com.bumptech.glide.load.ImageHeaderParserUtils;
import com.bumptech.glide.load.Options;
import com.bumptech.glide.load.ResourceDecoder;
import com.bumptech.glide.load.engine.Resource;
import com.bumptech.glide.load.engine.bitmap_recycle.ArrayPool;
import com.bumptech.glide.load.resource.gif.GifDrawable;
import com.bumptech.glide.load.resource.gif.GifOptions;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.util.List;

/**
 * Decodes a GIF from a stream by reading it fully into memory and passing the bytes to the
 * ByteBuffer decoder.
 */
public class StreamGifDecoder implements ResourceDecoder<InputStream, GifDrawable> {
    private final List<ImageHeaderParser> parsers;
    private final ResourceDecoder<ByteBuffer, GifDrawable> byteBufferDecoder;
    /**
     * Lends buffers to the header type check in handles; decode does not use it.
     */
    private final ArrayPool byteArrayPool;

    public StreamGifDecoder(List<ImageHeaderParser> parsers, ResourceDecoder<ByteBuffer, GifDrawable> byteBufferDecoder,
            ArrayPool arrayPool) {
        this.parsers = parsers;
        this.byteBufferDecoder = byteBufferDecoder;
        this.byteArrayPool = arrayPool;
    }

    @Override
    public boolean handles(InputStream source, Options options) throws IOException {
        // Accepts the source only when option DISABLE_ANIMATION is false and the type detected through the
        // parsers is GIF.
        return !options.get(GifOptions.DISABLE_ANIMATION).booleanValue()
        && (ImageHeaderParserUtils.getType(this.parsers, source, this.byteArrayPool) == ImageHeaderParser.ImageType.GIF);
    }

    @Override
    public Resource<GifDrawable> decode(InputStream source, int width, int height, Options options) throws IOException {
        // A null array means reading failed, and null is returned without decoding.
        byte[] data = inputStreamToBytes(source);
        if (data == null) {
            return null;
        }
        // wrap shares the array rather than copying it, with position 0 and limit equal to the
        // array length, so the delegate sees exactly the bytes that were read.
        ByteBuffer byteBuffer = ByteBuffer.wrap(data);
        return this.byteBufferDecoder.decode(byteBuffer, width, height, options);
    }

    /**
     * Reads to end of stream in 16384-byte chunks. On an IOException it logs at WARN, if enabled,
     * and returns null rather than partial data. The stream is left open for the caller.
     */
    private static byte[] inputStreamToBytes(InputStream is) {
        ByteArrayOutputStream buffer = new ByteArrayOutputStream(16384);
        try {
            byte[] data = new byte[16384];
            int nRead;
            // read may return fewer than 16384 bytes, so only nRead bytes are written each time; a
            // 40000-byte stream might arrive as 16384, 16384 and 7232.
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
        // toByteArray yields an array sized to the bytes actually read, so a 40000-byte stream
        // gives an array of length 40000.
        return buffer.toByteArray();
    }
}
