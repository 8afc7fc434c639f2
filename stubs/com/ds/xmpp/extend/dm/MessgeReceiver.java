/*
 * Stand-in for the com.ds.xmpp chat library (no artifact served anywhere): decodes the chat
 * service's broadcasts (action "com.dm.xmpplib.MessgeReceiver") into the hooks below, on the
 * thread the receiver is registered for. Action codes: 1000 the room was joined (no payload),
 * 2000 an occupant came in, 3000 an occupant left (its uid), 6000 a message; affiliation changes
 * go to onAffiliationChanged.
 */
package com.ds.xmpp.extend.dm;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.ds.xmpp.extend.node.Extend;
import com.ds.xmpp.extend.node.ExtendMsg;

import tigase.jaxmpp.core.client.xml.Element;
import tigase.jaxmpp.core.client.xml.XMLException;
import tigase.jaxmpp.core.client.xmpp.modules.muc.Affiliation;

public abstract class MessgeReceiver extends BroadcastReceiver {

	public static final String ACTION = "com.dm.xmpplib.MessgeReceiver";
	public static final int ROOM_JOINED = 1000;
	public static final int OCCUPANT_COMES = 2000;
	public static final int OCCUPANT_LEAVES = 3000;
	public static final int MESSAGE = 6000;
	public static final int AFFILIATION_CHANGED = 7000;

	public static final String EXTRA_ACTION = "action";
	public static final String EXTRA_EXTEND = "extend";
	public static final String EXTRA_AFFILIATION = "affiliation";
	public static final String EXTRA_AFFILIATION_BEFORE = "affiliation_before";
	public static final String EXTRA_UID = "uid";
	public static final String EXTRA_BODY = "body";
	public static final String EXTRA_TIME = "time";

	@Override
	public void onReceive(Context context, Intent intent) {
		int action = intent.getIntExtra(EXTRA_ACTION, 0);
		try {
			switch (action) {
			case ROOM_JOINED:
				onUserReceived(action, null);
				break;
			case OCCUPANT_COMES:
				onUserReceived(action, extend(intent, EXTRA_AFFILIATION));
				break;
			case OCCUPANT_LEAVES:
				onOccupantLeave(action, intent.getStringExtra(EXTRA_UID));
				break;
			case MESSAGE:
				Extend sender = extend(intent, EXTRA_AFFILIATION);
				onExtendMsgReceived(action, new ExtendMsg(intent.getStringExtra(EXTRA_BODY), sender,
						sender.getAffiliation(), intent.getLongExtra(EXTRA_TIME, 0)));
				break;
			case AFFILIATION_CHANGED:
				Extend target = extend(intent, EXTRA_AFFILIATION);
				onAffiliationChanged(target, affiliation(intent, EXTRA_AFFILIATION_BEFORE), target.getAffiliation());
				break;
			default:
				break;
			}
		} catch (XMLException e) {
			Log.w("xmpp", "dropped a broadcast whose extend does not parse", e);
		}
	}

	private static Extend extend(Intent intent, String affiliationKey) throws XMLException {
		Extend extend = new Extend().parser((Element) intent.getSerializableExtra(EXTRA_EXTEND));
		extend.setAffiliation(affiliation(intent, affiliationKey));
		return extend;
	}

	private static Affiliation affiliation(Intent intent, String key) {
		String name = intent.getStringExtra(key);
		return name == null ? Affiliation.none : Affiliation.valueOf(name);
	}

	protected abstract void onUserReceived(int action, Extend user);

	protected abstract void onExtendMsgReceived(int action, ExtendMsg extendMsg);

	protected abstract void onOccupantLeave(int action, String name);

	protected abstract void onAffiliationChanged(Extend extend, Affiliation affiliationBefore,
			Affiliation affiliationAfter);
}
