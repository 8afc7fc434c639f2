/*
 * Span that passes its text to a Callback when tapped and paints it in a fixed color.
 */
package com.ellaro.view;

import android.graphics.Color;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

public class AtClickSpan extends ClickableSpan {

    private Callback callback;

    public AtClickSpan(CharSequence msg, Callback callback){
        this.msg = msg;
        this.callback = callback;
    }

    private CharSequence msg;

    @Override
    public void onClick(View widget) {
        if(callback != null){
            callback.onCallback(msg.toString());
        }
    }

    /**
     * super is not called, so ClickableSpan's default link color and underline are never applied;
     * only this color is set.
     */
    @Override
    public void updateDrawState(TextPaint ds) {
        ds.setColor(Color.rgb(255, 73, 124));
    }

    public interface Callback{
        void onCallback(String msg);
    }

}
