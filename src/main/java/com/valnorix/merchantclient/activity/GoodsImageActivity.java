/*
 * Shows one goods image full screen with touch zoom, and can show buy and add-to-cart buttons.
 * Picasso loads the URL from the intent's "image_url" extra into an ImageZoomHandler. The same
 * handler serves as the image's touch listener and is given the progress footer and the
 * tap-to-close overlay. Boolean intent extras then decide which footer buttons stay visible, and
 * both button listeners receive the "pos" extra.
 */
package com.valnorix.merchantclient.activity;

import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.valnorix.merchantclient.R;
import com.valnorix.merchantclient.views.ImageZoomHandler;
import com.valnorix.merchantclient.widget.TextView;
import com.squareup.picasso.Picasso;

public class GoodsImageActivity extends BaseActivity{
    private TextView gotoBuyButton;
    private TextView addCartButton;
    private String extraValue;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.goods_image_layout);
        ImageView imageView=(ImageView) findViewById(R.id.imageview_goods_imag);
        imageView.setLongClickable(true);
        // When imgUrl is null or empty nothing is loaded, but the zoom handler and close overlay
        // are still set up.
        String imgUrl=getIntent().getStringExtra("image_url");

        View progress=findViewById(R.id.progress_foot);
        View view=findViewById(R.id.onclickView);
        view.setOnClickListener(new GoodsImageCloseListener(this));

        ImageZoomHandler zoomHandler = new ImageZoomHandler(imageView, progress, this, view);

        if(!TextUtils.isEmpty(imgUrl)){
            Picasso.with(this).load(imgUrl).into(zoomHandler);
        }
        // Touch zoom is attached only from API level 8 upward.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
            imageView.setOnTouchListener(zoomHandler);

        }
        gotoBuyButton = (TextView) findViewById(R.id.ico_goto_bug);
        addCartButton = (TextView) findViewById(R.id.ico_add_cart);
        //仅仅预览大图
        boolean showImg = getIntent().getBooleanExtra("onlyShowImg", false);
        // This hides both buttons, but the checks below run afterwards and can make them visible
        // again.
        if (showImg) {
            gotoBuyButton.setVisibility(View.GONE);
            addCartButton.setVisibility(View.GONE);
        }

        boolean bIsDoota=getIntent().getBooleanExtra("is_doota", false);
        boolean isImagePush=getIntent().getBooleanExtra("is_image_push", true);
        boolean bIsShelf=getIntent().getBooleanExtra("shelf", false);
        extraValue=getIntent().getStringExtra(extraValue);
        // is_image_push defaults to true, so without that extra the buy button is hidden and
        // neither button gets a listener. Otherwise, for is_doota the shelf flag shows or hides
        // both buttons together; for any other item only the buy button is forced visible and the
        // cart button keeps its earlier visibility.
        if (isImagePush) {
            gotoBuyButton.setVisibility(View.GONE);
        } else {

            gotoBuyButton.setVisibility(View.VISIBLE);
            // -1 when the intent carries no position.
            int nPos=getIntent().getIntExtra("pos", -1);
            if(bIsDoota){
                addCartButton.setVisibility(View.VISIBLE);
                gotoBuyButton.setBackgroundResource(R.drawable.footer_pic_btn_buy_bg_active_normal);
                if(bIsShelf){
                    gotoBuyButton.setVisibility(View.VISIBLE);
                    addCartButton.setVisibility(View.VISIBLE);
                }
                else{
                    gotoBuyButton.setVisibility(View.GONE);
                    addCartButton.setVisibility(View.GONE);
                }
            }
            else{
                gotoBuyButton.setBackgroundResource(R.drawable.footer_pic_btn_gobuy_bg_active_normal);
            }
            gotoBuyButton.setOnClickListener(new GotoBuyClickListener(this, nPos));
            addCartButton.setOnClickListener(new AddToCartClickListener(this, nPos));
        }
    }
}
