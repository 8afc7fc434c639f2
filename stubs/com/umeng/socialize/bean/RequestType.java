/*
 * Stand-in for the Umeng share SDK (com.umeng.socialize, not served by any reachable registry):
 * the request type a share controller is created for. See controller/UMSocialService.
 */
package com.umeng.socialize.bean;

public enum RequestType {
	SOCIAL
}
