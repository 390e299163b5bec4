// Stand-in for Audience Network's ad type: an ad service that is not rebuilt here.
package com.facebook.ads;

/**
 * Unlike Audience Network's Ad, declares no methods, not even destroy.
 */
public interface Ad {
}
