/*
 * A compound view that inflates its own layout into itself. It wires its two buttons to
 * XcxClickListener instances tagged 0 and 1, each holding this view.
 */
package com.elreto.diplus.ui.common;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import androidx.annotation.Nullable;

import com.elreto.diplus.R;
import com.elreto.diplus.activity.NaviActivity;
import com.elreto.diplus.databinding.LayoutIntXcxBinding;

import app.handlers.XcxClickListener;

public class XcxView extends LinearLayout {

    public static final int DEFAULT_FLAGS = 0;
    /**
     * Captured once at construction, so it holds whatever activity instance exists then, possibly
     * null.
     */
    public final NaviActivity navi = NaviActivity.instance;
    public final LayoutIntXcxBinding binding;

    public XcxView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public XcxView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr, DEFAULT_FLAGS);
        // Inflated without attaching, so the root is added explicitly before binding.
        View root = LayoutInflater.from(context).inflate(R.layout.layout_int_xcx,this,false);
        addView(root);
        binding = LayoutIntXcxBinding.bind(root);

        binding.firstButton.setOnClickListener(new XcxClickListener(this,0));
        binding.secondButton.setOnClickListener(new XcxClickListener(this,1));
    }

}
