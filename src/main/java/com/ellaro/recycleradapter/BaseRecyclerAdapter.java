/*
 * Base class for the app's recycler adapters: it holds the row list and routes row clicks and long
 * clicks to optional listeners. Subclasses call setOnclick or setOnLongClick while binding. These
 * store the row position as a view tag and make this adapter the view's listener, and the handlers
 * read the tag back.
 */
package com.ellaro.recycleradapter;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.ellaro.R;
import com.ellaro.holder.MyOnItemClickListener;
import com.ellaro.holder.MyOnLongItemClickListener;

import java.util.List;

public abstract class BaseRecyclerAdapter<D, VH extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<VH> implements View.OnClickListener, View.OnLongClickListener {

	protected List<D> mDatas;
	private MyOnItemClickListener mListener;
	private MyOnLongItemClickListener mLongListener;

	public BaseRecyclerAdapter(List<D> datas) {
		mDatas= datas;
	}
	
	public BaseRecyclerAdapter() {
	}
	
	public void setOnclick(View view, int postion) {
		view.setTag(R.id.item_click, postion);
		view.setOnClickListener(this);
	}

	public void setOnLongClick(View view, int postion) {
		view.setTag(R.id.item_long_click, postion);
		view.setOnLongClickListener(this);
	}

	@Override
	public void onClick(View view) {
		// Only views passed through setOnclick carry this tag; unboxing a missing tag would throw.
		int postion = (int) view.getTag(R.id.item_click);
		if (mListener != null) {
			mListener.OnItemClick(view, postion);
		}
	}

	@Override
	public boolean onLongClick(View view) {
		int postion = (int) view.getTag(R.id.item_long_click);
		if (mLongListener != null) {
			return mLongListener.OnLongItemClick(view, postion);
		}
		// With no listener set, the long click is reported as not consumed.
		return false;
	}

	public void setOnItemClickListener(MyOnItemClickListener listener) {
		mListener = listener;
	}

	public void setOnItemLongClickListener(MyOnLongItemClickListener longListener) {
		mLongListener = longListener;
	}

	public void refreshData(List<D> datas) {
		// Replaces the list reference rather than copying it, then redraws every row.
		mDatas = datas;
		notifyDataSetChanged();
	}
	
	@Override
	public abstract void onBindViewHolder(VH holder, int postion);

	@Override
	public abstract VH onCreateViewHolder(ViewGroup parent, int viewType);

}
