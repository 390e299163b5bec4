/*
 * Turns a GifDrawable resource into a byte-array resource by reading the drawable's ByteBuffer and
 * converting it with ByteBufferUtil.toBytes.
 */
package com.bumptech.glide.load.resource.e;

import com.bumptech.glide.load.Options;
import com.bumptech.glide.load.engine.Resource;
import com.bumptech.glide.load.resource.bytes.BytesResource;
import com.bumptech.glide.load.resource.gif.GifDrawable;
import com.bumptech.glide.load.resource.transcode.ResourceTranscoder;
import com.bumptech.glide.util.ByteBufferUtil;

import java.nio.ByteBuffer;

/**
 * Produces the raw bytes of a decoded GIF resource from the ByteBuffer that getBuffer() returns.
 */
public class GifDrawableBytesTranscoder implements ResourceTranscoder<GifDrawable, byte[]>{
    @Override
    public Resource<byte[]> transcode(Resource<GifDrawable> toTranscode, Options options) {
        // The options are ignored; only the drawable inside the resource is read.
        GifDrawable gifData = toTranscode.get();

        ByteBuffer byteBuffer = gifData.getBuffer();
        return new BytesResource(ByteBufferUtil.toBytes(byteBuffer));
    }
}
