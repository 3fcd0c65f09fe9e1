/*
 * A LinearLayout that inflates the verify_view layout as its single child and lets callers set the
 * instrument text inside it.
 */
package com.zenreren.instrumentpracticeteacher.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zenreren.instrumentpracticeteacher.R;

public class VerifyView extends LinearLayout {
    
    private TextView instrumentText = null;
    
    public VerifyView (Context context) {
        this(context, null);
    }
    
    public VerifyView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Inflated without a root, so the XML root's layout params are dropped and addView gives
        // it default ones.
        View view = View.inflate(context, R.layout.verify_view, null);
        instrumentText = view.findViewById(R.id.instrument);
        addView(view);
    }
    
    public void setInstrument(String instrument) {
        instrumentText.setText(instrument);
    }
}
