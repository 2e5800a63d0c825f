/*
 * Plain text input in the regular font asset. Unlike the action variant, it leaves the keyboard's
 * editor options as the superclass sets them.
 */
package com.ixvoza.kolayreklam.view.widget;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.EditText;

public class VDEditTextRegular extends EditText {
    private Context cnx;
    private static Typeface mTypeface;

    public VDEditTextRegular(Context context, AttributeSet attrs) {
        super(context, attrs);

        cnx = context;

        init();
    }

    public VDEditTextRegular(Context context) {
        super(context);

        cnx = context;

        init();
    }

    @Override
    public void setTypeface(Typeface tf) {
        super.setTypeface(tf);
    }


    private void init() {
        // The static cache means the asset is opened only once; a missing asset makes
        // createFromAsset fail during construction.
        if (mTypeface == null) {
            mTypeface = Typeface.createFromAsset(cnx.getAssets(), "fonts/VodafoneRg.ttf");
        }
        setTypeface(mTypeface);
    }
}
