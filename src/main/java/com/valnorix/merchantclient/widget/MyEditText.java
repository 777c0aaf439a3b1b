/*
 * Overrides the text context menu so that only select-all does anything. Every item is reported as
 * handled, so other menu actions do nothing here.
 */
package com.valnorix.merchantclient.widget;

import android.content.Context;
import android.util.AttributeSet;

public class MyEditText extends EditText {

	public MyEditText(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public MyEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public MyEditText(Context context) {
		super(context);
	}



	@Override
	public boolean onTextContextMenuItem(int id) {
		switch (id) {
		case android.R.id.selectAll:
			selectAll();// 全选
			break;
		default:
			break;
		}
		return true;
	}

}
