package com.ellaro.model;

import com.ds.xmpp.extend.node.Extend;

import tigase.jaxmpp.core.client.xmpp.modules.muc.Affiliation;

/**
 * A line of the live room chat: type -1 system (HTML content), 1 text, 2 gift, 4 enter,
 * 5 follow, 6 like, 7 star.
 */
public class ChatItem {

	public int type;
	public String userID;
	public String userNick;
	public String userHeadImageUrl;
	/** 1 when the current user sent it. */
	public int mine;
	public String content;
	public long timestamp;
	public int giftID;
	public String giftName;
	public String giftImageUrl;
	public int giftHitCombo;
	public int quantity;
	public int playGiftNum;
	/** A drawable resource id as text. */
	public String imgUrl;
	public Extend extend;
	public Affiliation affiliation;
}
