/*
 * Lists room members with avatar, nick and sex icon, plus a button whose label and state depend on
 * the member's affiliation. Type 1 checks for admin and type 2 checks for outcast. The button is
 * enabled only while the member still has that affiliation. Button clicks go to the item listener
 * together with the row position.
 */
package com.ellaro.recycleradapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ds.xmpp.extend.node.Extend;
import com.ds.xmpp.extend.node.XmppUser;
import com.ellaro.R;
import com.ellaro.holder.AffiliationHolder;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

import tigase.jaxmpp.core.client.xmpp.modules.muc.Affiliation;

public class AffiliationAdapter extends BaseRecyclerAdapter<Extend, AffiliationHolder> {

	private final int mType;

	public AffiliationAdapter(List<Extend> datas,int type) {
		super(datas);
		mType = type;
	}

	@Override
	public void onBindViewHolder(AffiliationHolder holder, int position) {
		Extend extend = mDatas.get(position);
		XmppUser user = extend.getUser();
		ImageLoader.getInstance().displayImage(user.getHeadimg(), holder.headCiv);
		holder.nameTv.setText(user.getNick());
		// A sex value of "1" gets the male icon; any other value, including null, gets the female
		// icon.
		if ("1".equals(user.getSex())) {
			holder.sexIv.setImageResource(R.drawable.icon_male);
		}else{
			holder.sexIv.setImageResource(R.drawable.icon_female);
		}
		
		// A matching affiliation gives an enabled action label; otherwise a disabled "done" label
		// is shown.
		if(1==mType){
			if(Affiliation.admin==extend.getAffiliation()){
				holder.relieveBtn.setText("解除");
				holder.relieveBtn.setEnabled(true);
			}else{
				holder.relieveBtn.setText("已解除");
				holder.relieveBtn.setEnabled(false);
			}
		}else if(mType==2){
			if(Affiliation.outcast==extend.getAffiliation()){
				holder.relieveBtn.setText("解禁");
				holder.relieveBtn.setEnabled(true);
			}else{
				holder.relieveBtn.setText("已解禁");
				holder.relieveBtn.setEnabled(false);
			}
		}

		// The tag set here is the row position, which the listener uses to find the member in
		// mDatas.
		setOnclick(holder.relieveBtn, position);
	}

	@Override
	public int getItemCount() {
		return mDatas == null ? 0 : mDatas.size();
	}

	@Override
	public AffiliationHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		View convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_affiliation, parent, false);
		return new AffiliationHolder(convertView);
	}

}
