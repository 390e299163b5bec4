/*
 * Checks three Glide pieces under Robolectric: the stream GIF decoder's handles check and decode,
 * the GIF-to-bytes transcoder, and the bitmap-to-drawable transcoder. The decoder is built once
 * from one header parser, a ByteBufferGifDecoder and a shared array pool. Each check reads its
 * input through a fresh stream.
 */
package com.bumptech.glide.load.resource;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;

import org.robolectric.RuntimeEnvironment;

import com.bumptech.glide.load.ImageHeaderParser;
import com.bumptech.glide.load.Options;
import com.bumptech.glide.load.engine.Resource;
import com.bumptech.glide.load.engine.bitmap_recycle.ArrayPool;
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPoolAdapter;
import com.bumptech.glide.load.engine.bitmap_recycle.LruArrayPool;
import com.bumptech.glide.load.resource.bitmap.BitmapResource;
import com.bumptech.glide.load.resource.bitmap.DefaultImageHeaderParser;
import com.bumptech.glide.load.resource.gif.ByteBufferGifDecoder;
import com.bumptech.glide.load.resource.gif.GifDrawable;
import com.bumptech.glide.load.resource.gif.GifOptions;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class GlideClassesTest {
    /** A 1x1 GIF89a. */
    static final byte[] GIF = {
            'G', 'I', 'F', '8', '9', 'a', 1, 0, 1, 0, (byte) 0x80, 0, 0,
            0, 0, 0, (byte) 0xff, (byte) 0xff, (byte) 0xff,
            0x21, (byte) 0xf9, 4, 1, 0, 0, 0, 0,
            0x2c, 0, 0, 0, 0, 1, 0, 1, 0, 0,
            2, 2, 0x44, 1, 0, 0x3b};
    /**
     * Only a short image header, not a full picture; it serves as input the GIF decoder must
     * refuse.
     */
    static final byte[] PNG_HEADER = {(byte) 0x89, 'P', 'N', 'G', 0x0d, 0x0a, 0x1a, 0x0a, 0, 0, 0, 0};

    private final Context context = RuntimeEnvironment.getApplication();
    private final List<ImageHeaderParser> parsers = Collections.<ImageHeaderParser>singletonList(new DefaultImageHeaderParser());
    private final ArrayPool arrayPool = new LruArrayPool();
    /**
     * BitmapPoolAdapter keeps no bitmaps, so every frame bitmap is newly allocated. The same
     * arrayPool is shared by both decoders.
     */
    private final com.bumptech.glide.load.resource.d.StreamGifDecoder streamDecoder =
            new com.bumptech.glide.load.resource.d.StreamGifDecoder(parsers,
                    new ByteBufferGifDecoder(context, parsers, new BitmapPoolAdapter(), arrayPool), arrayPool);

    /**
     * A new stream per call matters: handles reads the header, so reusing one stream would leave
     * later checks at the wrong position.
     */
    private static InputStream stream(byte[] bytes) {
        return new ByteArrayInputStream(bytes);
    }

    @Test
    public void streamDecoderTakesOnlyAnimatedGifs() throws Exception {
        assertTrue(streamDecoder.handles(stream(GIF), new Options()));
        assertFalse(streamDecoder.handles(stream(PNG_HEADER), new Options()));
        // Setting DISABLE_ANIMATION makes handles decline the very same GIF bytes it accepted
        // above.
        Options still = new Options().set(GifOptions.DISABLE_ANIMATION, true);
        assertFalse(streamDecoder.handles(stream(GIF), still));
    }

    @Test
    public void gifIsDecodedFromAStreamAndItsBytesComeBack() throws Exception {
        Resource<GifDrawable> gif = streamDecoder.decode(stream(GIF), 1, 1, new Options());
        assertEquals(1, gif.get().getIntrinsicWidth());
        // The transcoder returns exactly the bytes the drawable was decoded from, as the
        // comparison with the GIF constant shows.
        Resource<byte[]> bytes = new com.bumptech.glide.load.resource.e.GifDrawableBytesTranscoder().transcode(gif, new Options());
        assertArrayEquals(GIF, bytes.get());
    }

    @Test
    public void bitmapBecomesADrawableOfTheSameBitmap() {
        Bitmap bitmap = Bitmap.createBitmap(3, 2, Bitmap.Config.ARGB_8888);
        Resource<BitmapDrawable> drawable = new com.bumptech.glide.load.resource.e.BitmapDrawableTranscoder(context.getResources())
                .transcode(BitmapResource.obtain(bitmap, new BitmapPoolAdapter()), new Options());
        // assertSame rather than equals: the drawable wraps the very bitmap held by the resource,
        // with no copy.
        assertSame(bitmap, drawable.get().getBitmap());
    }
}
