/*
 * Text input that draws its text in the regular font asset and keeps the keyboard's action key.
 * All instances share one typeface, which the first instance loads from assets. Each constructor
 * stores the context before calling init.
 */
package com.ixvoza.kolayreklam.view.widget;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.widget.EditText;

public class VDActionEditTextRegular extends EditText {
    private Context cnx;
    private static Typeface mTypeface;

    public VDActionEditTextRegular(Context context, AttributeSet attrs) {
        super(context, attrs);

        cnx = context;

        init();
    }

    public VDActionEditTextRegular(Context context) {
        super(context);

        cnx = context;

        init();
    }

    @Override
    public void setTypeface(Typeface tf) {
        super.setTypeface(tf);
    }


    private void init() {
        if (mTypeface == null) {
            mTypeface = Typeface.createFromAsset(cnx.getAssets(), "fonts/VodafoneRg.ttf");
        }
        setTypeface(mTypeface);
    }

    @Override
    public InputConnection onCreateInputConnection(EditorInfo outAttrs) {
        InputConnection conn = super.onCreateInputConnection(outAttrs);
        // Clearing this flag lets the keyboard show the action from imeOptions, such as Done. A
        // multi-line field sets the flag by default, which would otherwise swap the action key for
        // a newline key.
        outAttrs.imeOptions &= ~EditorInfo.IME_FLAG_NO_ENTER_ACTION;
        return conn;
    }
}
