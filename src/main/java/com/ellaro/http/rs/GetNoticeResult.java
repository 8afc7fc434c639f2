/*
 * Result carrying one NoticeStatus; only a null payload counts as empty.
 */
package com.ellaro.http.rs;

import com.ellaro.model.NoticeStatus;

public class GetNoticeResult extends Result<NoticeStatus> {
}
