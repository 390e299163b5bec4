package com.bumptech.glide.load.resource.e;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;

import com.bumptech.glide.g.j;
import com.bumptech.glide.load.engine.u;
import com.bumptech.glide.load.resource.bitmap.p;

/**
 * Wraps a decoded Bitmap resource as a BitmapDrawable, using the Resources stored at construction.
 */
public class b_2 implements e<Bitmap, BitmapDrawable>{
    private final Resources a;

    public b_2(Resources resources) {
        this.a = j.a(resources);
    }

    @Override
    public u<BitmapDrawable> a(u<Bitmap> toTranscode, com.bumptech.glide.load.f options) {
        return p.a(a, toTranscode);
    }
}
