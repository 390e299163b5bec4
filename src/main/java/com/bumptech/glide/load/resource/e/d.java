package com.bumptech.glide.load.resource.e;

import com.bumptech.glide.load.engine.u;

import java.nio.ByteBuffer;

/**
 * Produces the raw bytes of a decoded GIF resource from the ByteBuffer that c() returns.
 */
public class d implements e<com.bumptech.glide.load.resource.d.c, byte[]>{
    @Override
    public u<byte[]> a(u<com.bumptech.glide.load.resource.d.c> toTranscode, com.bumptech.glide.load.f options) {
        com.bumptech.glide.load.resource.d.c gifData = toTranscode.d();

        ByteBuffer byteBuffer = gifData.c();
        return new com.bumptech.glide.load.resource.a.b_2(com.bumptech.glide.g.a_2.a(byteBuffer));
    }
}
