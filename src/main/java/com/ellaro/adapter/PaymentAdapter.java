/*
 * Shows a single-choice list of either price options or recharge types, depending on which add
 * method ran last. A tap on a row's layout unselects the previously selected view, selects the
 * tapped one and tags it with its item; getCurrentSelectViewData reads that tag back. getView
 * compares each item by reference to that data to redraw the selection on recycled views. While
 * isDefaultSelect holds, getView clicks the default row itself so that one row starts selected,
 * and the first click clears the flag; choosing a recharge type is also reported through
 * PaymentCallBack.refreshPrice.
 */
package com.ellaro.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ellaro.R;
import com.ellaro.model.PayPriceOption;
import com.ellaro.model.RechargeType;
import com.ellaro.tools.ImageUtils;

import java.util.ArrayList;
import java.util.List;

public class PaymentAdapter extends BaseAdapter {
    private Context mContext;
    private List<PayPriceOption> mPriceData;
    private ArrayList<RechargeType> mRechargeData;

    /**
     * Set to false by addPriceData and to true by addRechargeData; getCount, getItem and getView
     * read one list or the other depending on it.
     */
    private boolean isRechargeType;
    private PayPriceOption mPayPriceOption;
    private RechargeType mRechargeType;
    /**
     * Stays true until the first click, whether a real tap or one performed by getView.
     */
    private boolean isDefaultSelect = true;
    /**
     * Index of the price option that getView clicks by itself while isDefaultSelect holds;
     * recharge types always start from index 0.
     */
    private int mPriceDefaultViewPosition = 0;
    private PaymentCallBack mCallBack;
    /**
     * Layout view of the selected row, tagged with its item; null until something is selected.
     */
    private View mCurrentSelectView;

    public PaymentAdapter(Context context) {
        mContext = context;
        mPriceData = new ArrayList<>();
        mRechargeData = new ArrayList<>();
    }

    public void addPriceData(List<PayPriceOption> data) {
        // Neither add method calls notifyDataSetChanged, so the caller has to refresh the list.
        mPriceData = data;
        isRechargeType = false;
    }

    public void addRechargeData(ArrayList<RechargeType> data) {
        mRechargeData = data;
        isRechargeType = true;
    }

    public void setCallback(PaymentCallBack callback) {
        mCallBack = callback;
    }

    public void setPriceDefaultSelectedView(int position) {
        mPriceDefaultViewPosition = position;
    }

    public Object getCurrentSelectViewData() {
        // Null before any selection has been made.
        if (mCurrentSelectView == null) return null;
        return mCurrentSelectView.getTag();
    }

    @Override
    public int getCount() {

        return isRechargeType ? mRechargeData.size() : mPriceData.size();
    }

    @Override
    public Object getItem(int position) {
        return isRechargeType ? mRechargeData.get(position) : mPriceData.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        Holder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_price_option, null);
            holder = new Holder();
            holder.layout = (LinearLayout) convertView.findViewById(R.id.layout);
            holder.text = (TextView) convertView.findViewById(R.id.text);
            holder.img = (ImageView) convertView.findViewById(R.id.icon);
            convertView.setTag(holder);
        } else {
            holder = (Holder) convertView.getTag();
        }
        // A recycled view looks selected only while it shows the selected item; the selection
        // follows that item to the view it is bound to.
        boolean selected = getItem(position) == getCurrentSelectViewData();
        if (selected) {
            // Points the selection at this view and tags it again, because the item's previous
            // view may now be showing another row.
            mCurrentSelectView = holder.layout;
            holder.layout.setTag(getItem(position));
        }
        holder.layout.setSelected(selected);
        if (isRechargeType) {
            // mRechargeType and mPayPriceOption serve only as working values for the current bind.
            mRechargeType = (RechargeType) getItem(position);
            holder.text.setText(mRechargeType.getPayment_name());
            ImageUtils.getImageLoader().displayImage(mRechargeType.getImage(), holder.img);
            holder.layout.setOnClickListener(new onPaymentClickListener(mRechargeType));
            // performClick runs onPaymentClickListener at once, which selects this row, clears
            // isDefaultSelect and calls refreshPrice, so later binds skip it.
            if (position == 0 && isDefaultSelect) {
                holder.layout.performClick();
            }
        } else {
            mPayPriceOption = (PayPriceOption) getItem(position);
            // The price is filled into the pay_price_option string resource and the product
            // description follows in brackets.
            holder.text.setText(mContext.getResources().getString(R.string.pay_price_option, mPayPriceOption.getPrice()) + "(" + mPayPriceOption.getProduct_desc() + ")");
            holder.img.setVisibility(View.GONE);
            holder.layout.setOnClickListener(new onPriceClickListener(mPayPriceOption));
            if (position == mPriceDefaultViewPosition && isDefaultSelect) {
                holder.layout.performClick();
            }
        }
        return convertView;
    }

    private static final class Holder {
        ImageView img;
        TextView text;
        LinearLayout layout;
    }

    public interface PaymentCallBack {
        void refreshPrice(RechargeType type);
    }

    private class onPriceClickListener implements View.OnClickListener {
        private PayPriceOption mPayPriceOption;

        public onPriceClickListener(PayPriceOption option) {
            mPayPriceOption = option;
        }

        @Override
        public void onClick(View v) {
            // The old view is unselected first so that only one row shows as selected.
            if (mCurrentSelectView != null) {
                mCurrentSelectView.setSelected(false);
            }
            mCurrentSelectView = v;
            mCurrentSelectView.setTag(mPayPriceOption);
            mCurrentSelectView.setSelected(true);
            if (isDefaultSelect) {
                isDefaultSelect = false;
            }
        }
    }

    private class onPaymentClickListener implements View.OnClickListener {
        private RechargeType mType;

        public onPaymentClickListener(RechargeType type) {
            mType = type;
        }

        @Override
        public void onClick(View v) {
            if (mCurrentSelectView != null) {
                mCurrentSelectView.setSelected(false);
            }
            mCurrentSelectView = v;
            mCurrentSelectView.setTag(mType);
            mCurrentSelectView.setSelected(true);
            if (isDefaultSelect) {
                isDefaultSelect = false;
            }
            // Only recharge-type clicks notify, and only when a callback has been set; price
            // clicks never do.
            if (mCallBack != null) {
                mCallBack.refreshPrice(mType);
            }
        }
    }
}
