/*
 * Stand-in for the Umeng share SDK (com.umeng.socialize): anything a share controller can carry,
 * an image or a platform's content. See controller/UMSocialService.
 */
package com.umeng.socialize.media;

public interface UMediaObject {
}
