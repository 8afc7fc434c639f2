/*
 * Stand-in for the com.ds.xmpp chat library (no artifact served anywhere). The chat room's
 * connection settings; the live-room work adds the members it uses.
 */
package com.ds.xmpp;

public class XMPPConfigureInfo {
}
