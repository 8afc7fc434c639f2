/*
 * Single-row adapter that shows a placeholder message for an empty list. The message is
 * network-failure text, the default no-data string resource, or blank text for any other reason
 * code. setNoDataReason swaps the reason after construction and rebinds the row.
 */
package com.ellaro.recycleradapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.ellaro.R;
import com.ellaro.holder.NoDataHolder;

public class NoDataAdapter extends BaseRecyclerAdapter<Integer,RecyclerView.ViewHolder> {
    public static final int REASON_NO_NETWORK=1;
    public static final int REASON_NO_DATA=0;
    private int mNoDataReason;
    private Context mContext;

    public NoDataAdapter(Context context,int reasonCode) {
        this.mNoDataReason = reasonCode;
        mContext=context;
    }

    public void setNoDataReason(int reasonType){
        mNoDataReason=reasonType;
        // notifyDataSetChanged makes RecyclerView rebind the single row so the new text appears.
        notifyDataSetChanged();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast relies on onCreateViewHolder producing a NoDataHolder for every view type.
        NoDataHolder noDataHolder=(NoDataHolder) holder;
       if(mNoDataReason==REASON_NO_NETWORK){
            noDataHolder.tvNoData.setText("网络不给力, 再刷新一下吧");
        } else if(mNoDataReason==REASON_NO_DATA){
            noDataHolder.tvNoData.setText(R.string.default_no_data);
        }else{
           // Reason codes other than the two constants clear the text.
           noDataHolder.tvNoData.setText("");
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
         // With a null root, the root layout parameters from item_no_data are not applied.
         View view=View.inflate(parent.getContext(),R.layout.item_no_data,null);
        return new NoDataHolder(view);
    }

    @Override
    public int getItemCount() {
        // The count is fixed at one row, whatever data the base class holds.
        return 1;
    }
}
