/*
 * Keeps a rolling chat log for a live room and renders each entry according to its numeric type.
 * Notices (-1), room entries (4), likes (6), follows (5), gifts (2) and plain messages each get
 * their own text, colour and icon. doubleHit and addChatHistory share the gift combo count.
 * doubleHit sets giftHitCombo on an incoming gift from the latest matching gift, and
 * addChatHistory then refuses entries whose combo is above 10. All rows share one layout with a
 * name text, a content text and a gift image.
 */
package com.ellaro.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ellaro.R;
import com.ellaro.model.ChatItem;
import com.ellaro.tools.AndroidUtils;
import com.ellaro.tools.ImageUtils;
import com.ellaro.tools.StringUtils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;

import java.util.ArrayList;

public class ChatListAdapter extends BaseAdapter {
    /**
     * Size limit checked by addChatHistory before each append.
     */
    private static final int GAME_MAX_RECORDER = 200;
    public ArrayList<ChatItem> mChatList;
    private Context mContext;
    private boolean isCamera;
    private int mGiftSize;
    private int mImgWidth;
    private DisplayImageOptions options;


    public void addChatHistory(ChatItem p) {
        // Once more than 200 entries are held, entries are removed from the front, which holds the
        // oldest messages, before the new one is appended.
        if (mChatList.size() > GAME_MAX_RECORDER) {
            for (int i = GAME_MAX_RECORDER; i < mChatList.size(); i++)
                mChatList.remove(0);
        }
        // Entries with a combo above 10 are dropped without a redraw, so a long run of the same
        // gift stops adding rows. The combo is 0 unless doubleHit raised it first.
        if (p.giftHitCombo <= 10) {
            mChatList.add(p);
            notifyDataSetChanged();
        }
    }

    public ChatListAdapter(Context context, boolean iscamera) {
        this.mContext = context;
        this.isCamera = iscamera;
        // Pixel sizes are computed once from dp values so each bind does no conversions.
        this.mGiftSize = AndroidUtils.dip2px(mContext, 20);
        if (mChatList == null) {
            mChatList = new ArrayList<ChatItem>();
        }
        mImgWidth = AndroidUtils.dip2px(mContext, 38);

        // Options for synchronous gift image loads: a default gift drawable for empty or failed
        // URIs, memory and disk caching, and RGB_565 to halve bitmap memory.
        options = new DisplayImageOptions.Builder().showImageForEmptyUri(R.drawable.default_gift_chat).showImageOnFail(R.drawable.default_gift_chat).cacheInMemory(true).cacheOnDisk(true).bitmapConfig(Bitmap.Config.RGB_565).build();

    }

    public void clearHistory() {
        mChatList.clear();
        notifyDataSetChanged();
    }

    /**
     * Works only on gift entries (type 2). It scans from the newest entry back to the most recent
     * gift sent by the same nickname with the same giftID and quantity.
     */
    public void doubleHit(ChatItem p) {
        if (p.type == 2) {// 礼物
            for (int i = mChatList.size() - 1; i >= 0; i--) {
                ChatItem item = mChatList.get(i);
                if (item.type == 2 &&
                        item.userNick.equals(p.userNick) &&
                        item.giftID == p.giftID &&
                        item.quantity == p.quantity) {
                    // A repeat within 3000 ms continues the combo. For example, a previous combo
                    // of 3 at 10000 ms and a new gift at 12500 ms gives 4. At 13500 ms the new
                    // gift keeps its own combo value.
                    if (p.timestamp - item.timestamp < 3000) {
                        p.giftHitCombo = item.giftHitCombo + 1;//连击数目累加
                    }
                    // Only the nearest matching gift is considered, even when it falls outside the
                    // time window.
                    break;
                }

            }
        }

    }

    @Override
    public int getCount() {
        return mChatList.size();
    }

    @Override
    public Object getItem(int position) {
        return mChatList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Holder holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(parent.getContext()).inflate(
					R.layout.chat_item_view, parent, false);
			holder = new Holder();
			holder.tvName = (TextView) convertView.findViewById(R.id.tv_name);
			holder.tvName.setShadowLayer(5, 3, 3, Color.parseColor("#ff000000"));
			holder.tvContent = (TextView) convertView.findViewById(R.id.tv_content);
			holder.tvContent.setShadowLayer(5, 3, 3, Color.parseColor("#ff000000"));
			holder.imgGift = (ImageView) convertView.findViewById(R.id.img_gift);
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}

		ChatItem item = mChatList.get(position);

		int type = item.type;
		String userNick = item.userNick;
		// System notices carry HTML in content, which is rendered into the name text while the
		// content text and icon are hidden.
		if (type == -1) {// 系统通知
			holder.tvContent.setVisibility(View.GONE);
			holder.tvName.setTextColor(Color.parseColor("#ff497c"));
			holder.tvName.setText(Html.fromHtml(item.content));
			holder.imgGift.setVisibility(View.GONE);
		} else if (type == 4) {// 进入房间
			holder.tvName.setTextColor(Color.parseColor("#ff497c"));
			holder.tvContent.setVisibility(View.GONE);
			holder.tvName.setText(userNick + " 进入房间");
			holder.imgGift.setVisibility(View.GONE);

        } else if (type == 6){// 点亮
            holder.tvContent.setVisibility(View.VISIBLE);
            holder.tvName.setText(item.userNick+":");
            holder.tvName.setTextColor(Color.WHITE);



            // The colour comes from an HTML font tag, and a prefix is added when mine equals 1.
            String content = "<font color='#a852d0'>"+ (item.mine == 1? "我" : "")+"点亮了"+"</font>";
            holder.tvContent.setText(Html.fromHtml(content));
            holder.imgGift.setVisibility(View.VISIBLE);
            holder.imgGift.setImageResource(StringUtils.toInt(item.imgUrl));


        } else if (type == 5) {// 关注主播
            holder.tvContent.setVisibility(View.VISIBLE);
            holder.tvName.setText(item.userNick+":");
            holder.tvName.setTextColor(Color.WHITE);
            String content = "<font color='#caf470'>"+ (item.mine == 1? "我" : "")+"关注了主播"+"</font>";
            holder.tvContent.setText(Html.fromHtml(content));
            holder.imgGift.setVisibility(View.GONE);

        }else if (type == 2) {// 礼物
			holder.tvName.setTextColor(Color.parseColor("#ff497c"));
			holder.tvContent.setTextColor(Color.parseColor("#fff45c"));
			String text =(item.mine == 1? "我" : "") + "送出了"+ item.giftName;		
			holder.tvContent.setText(text);			
			holder.tvContent.setVisibility(View.VISIBLE);
			holder.tvName.setText(item.userNick + ":");
			holder.imgGift.setVisibility(View.GONE);

		} else {
			holder.tvName.setTextColor(Color.parseColor("#ff497c"));
			holder.tvContent.setTextColor(Color.WHITE);
			holder.tvContent.setText(item.content);
			holder.tvContent.setVisibility(View.VISIBLE);
			holder.tvName.setText(item.userNick + ":");
			holder.imgGift.setVisibility(View.GONE);


		}
		// Set on every bind because recycled views keep the paint state left by the previous row.
		holder.tvName.getPaint().setFakeBoldText(item.mine == 1);
		return convertView;
	}

    /**
     * Html image getter that loads the source URL synchronously through the shared image loader
     * using the options above. Bounds are fixed at 38dp by 23dp whatever the bitmap size.
     */
    private final Html.ImageGetter imageGetter = new Html.ImageGetter() {
        @Override
        public Drawable getDrawable(String source) {
            BitmapDrawable drawable = new BitmapDrawable(ImageUtils.getImageLoader().loadImageSync(source, options));

            drawable.setBounds(0, 0, mImgWidth, AndroidUtils.dip2px(mContext, 23));
            return drawable;
        }


    };

    /**
     * Html image getter for local images: the source text is parsed as a drawable resource id, and
     * the drawable keeps its intrinsic size.
     */
    private final Html.ImageGetter localImageGetter = new Html.ImageGetter() {
        @Override
        public Drawable getDrawable(String source) {
            int resId = StringUtils.toInt(source);
            Drawable drawable = mContext.getResources().getDrawable(resId);
            drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
            return drawable;
        }
    };

    static final class Holder {
        TextView tvName;
        TextView tvContent;
        ImageView imgGift;
    }
}
