/*
 * A grid cell that inflates its thumbnail and check box layout into itself and exposes the check
 * box as the cell's Checkable state, so checking, reading and toggling the cell all act on the
 * box.
 */
package com.valnorix.merchantclient.photo;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.Checkable;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.valnorix.merchantclient.R;

/**
 * @description GridView相册的Item, 包括缩率图和选择框
 */
public class PhotoGridItem extends RelativeLayout implements Checkable {
    private Context context;
    private ImageView imageView;
    private CheckBox checkBox;

    public PhotoGridItem(Context context) {
        // Every constructor funnels into the three-argument one, which does the inflating and the
        // view lookup.
        this(context, null, 0);
    }

    public PhotoGridItem(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PhotoGridItem(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
        LayoutInflater.from(this.context).inflate(R.layout.photoalbum_gridview_item, this);
        imageView = (ImageView) findViewById(R.id.photo_img_view);
        checkBox = (CheckBox)findViewById(R.id.photo_select);
    }

    @Override
    public void setChecked(boolean checked) {
        // The box is the only store of checked state; the cell keeps no flag of its own.
        checkBox.setChecked(checked);
    }

    @Override
    public boolean isChecked() {
        return checkBox.isChecked();
    }

    public final void showCheckBox() {
        checkBox.setVisibility(View.VISIBLE);
    }

    public final void hideCheckBox() {
        // GONE rather than INVISIBLE, so the hidden box takes no space in the cell.
        checkBox.setVisibility(View.GONE);
    }

    @Override
    public void toggle() {
        setChecked(!isChecked());
    }

}
