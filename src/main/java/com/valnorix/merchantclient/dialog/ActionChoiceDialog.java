/*
 * Shows a centred confirmation dialog that ignores touches outside it. It shows an HTML-rendered
 * comment, an optional tip, and up to two buttons whose labels come from the constructor. A button
 * whose text is empty is hidden, so passing an empty cancelText gives a one-button dialog. Either
 * button dismisses the dialog first and then calls the matching OnChoiceListener method.
 */
package com.valnorix.merchantclient.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.valnorix.merchantclient.AppConstants;
import com.valnorix.merchantclient.R;
import com.valnorix.merchantclient.widget.Button;
import com.valnorix.merchantclient.widget.TextView;

public final class ActionChoiceDialog extends Dialog implements android.view.View.OnClickListener{
	private Activity activity;
	private String comment = "";
	private String tip = "";
	private Button cancelButton;
	private Button sureButton;
	private String sureText;
	private String cancelText;
	
	private TextView commentView;
	private TextView tipView;
	
	private OnChoiceListener choiceListener;
	public ActionChoiceDialog(Context context,String tip, String comment, String sureText, String cancelText,OnChoiceListener listener) {
		super(context,R.style.Theme_Dialog);
		// The context must be an Activity, because it is cast here; any other Context throws
		// ClassCastException at construction.
		this.activity = (Activity) context;
		this.comment = comment;
		this.tip = tip;
		this.sureText = sureText;
		this.cancelText = cancelText;
		this.choiceListener = listener;
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setCanceledOnTouchOutside(false);
		setContentView(R.layout.action_choice_dialog);
	
		Window win = getWindow();  
      
		// Passing 0 turns off the window's enter and exit animations.
		win.setWindowAnimations(0);  
		WindowManager.LayoutParams params = win.getAttributes();  
		params.gravity = Gravity.CENTER;
		// Width is 80% of AppConstants.screenWidth, truncated to an int; for example, a 1080-pixel
		// screen gives an 864-pixel dialog.
		params.width = (int)(AppConstants.screenWidth*0.8); 
		win.setAttributes(params);  
		
		commentView = (TextView)this.findViewById(R.id.promote_comment);
		tipView = (TextView)this.findViewById(R.id.promote_tip);
		// The comment is parsed as HTML, so tags in it render as formatting, while the tip is set
		// as plain text and made visible only when non-empty.
		if(!TextUtils.isEmpty(comment)){
			commentView.setText(Html.fromHtml(comment));
		}
		if(!TextUtils.isEmpty(tip)){
			tipView.setText(tip);
			tipView.setVisibility(View.VISIBLE);
		}
		
		cancelButton = (Button) findViewById(R.id.cancel_button);
		cancelButton.setOnClickListener(this);
		sureButton = (Button) findViewById(R.id.sure_button);
		sureButton.setOnClickListener(this);
		// Visibility is set in both branches, so the layout's default visibility for either button
		// never decides the result.
		if(!TextUtils.isEmpty(sureText)){
			sureButton.setText(sureText);
			sureButton.setVisibility(View.VISIBLE);
		}else{
			sureButton.setVisibility(View.GONE);
		}
		
		if(!TextUtils.isEmpty(cancelText)){
			cancelButton.setText(cancelText);
			cancelButton.setVisibility(View.VISIBLE);
		}else{
			cancelButton.setVisibility(View.GONE);
		}
		
	}
	public static interface OnChoiceListener {

		public void onConfirm();
		
		public void onCancel();
	}

	@Override
	public void onClick(View view) {
		// The listener is called without a null check, so a listener must be supplied. Dismissing
		// first means the callback runs with the dialog already closed.
		switch(view.getId()) {
		case R.id.cancel_button:
			dismiss();
			choiceListener.onCancel();
			break;
		case R.id.sure_button:
			dismiss();
			choiceListener.onConfirm();
			break;
			}
		}
	}
