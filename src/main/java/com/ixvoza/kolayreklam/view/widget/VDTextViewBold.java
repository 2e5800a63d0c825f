/*
 * Label that renders its text in the bold font asset. Both constructors save the context and call
 * init, which loads the font into a class-wide cache and applies it.
 */
package com.ixvoza.kolayreklam.view.widget;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

public class VDTextViewBold extends TextView {
    private Context cnx;
    private static Typeface mTypeface;

    public VDTextViewBold(Context context, AttributeSet attrs) {
        super(context, attrs);

        cnx = context;

        init();
    }

    public VDTextViewBold(Context context) {
        super(context);

        cnx = context;

        init();
    }

    @Override
    public void setTypeface(Typeface tf) {
        super.setTypeface(tf);
    }


    private void init() {
        // The first label built loads the typeface here; later labels skip the load and reuse the
        // stored object.
        if (mTypeface == null) {
            mTypeface = Typeface.createFromAsset(cnx.getAssets(), "fonts/VodafoneRg_Bd.ttf");
        }
        setTypeface(mTypeface);
    }
}
