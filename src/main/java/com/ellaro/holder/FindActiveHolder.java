/*
 * Holds the views of one activity card in a find list: name, description, count text and
 * background image. All four are final and are looked up once in the constructor.
 */
package com.ellaro.holder;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.ellaro.R;

public class FindActiveHolder extends BaseViewHolder{
    public final TextView nameTv;
    public final TextView descTv;
    public final TextView numTv;
    public final ImageView bgIv;

    public FindActiveHolder(View itemView) {
        super(itemView);
        nameTv = (TextView)itemView.findViewById(R.id.find_active_name);
        descTv = (TextView)itemView.findViewById(R.id.find_active_desc);
        numTv = (TextView)itemView.findViewById(R.id.find_active_num);
        bgIv = (ImageView)itemView.findViewById(R.id.find_active_bg);
    }
}
