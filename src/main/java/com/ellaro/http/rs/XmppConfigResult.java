/*
 * Result carrying one XMPPConfigureInfo; isEmpty is true only when it is null.
 */
package com.ellaro.http.rs;

import com.ds.xmpp.XMPPConfigureInfo;

public class XmppConfigResult extends Result<XMPPConfigureInfo> {
}
