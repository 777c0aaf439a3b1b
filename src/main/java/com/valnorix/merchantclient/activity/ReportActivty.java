/*
 * Lets the user report another user by choosing a report type from a list and adding remarks. The
 * reported user's id arrives in the "ReportId" extra and is read in initViews. On submit it is
 * sent with the selected type id, the local user id and the text as POST parameters to
 * "im/open_report", and ReportCallback handles the reply. Touch handling hides the keyboard when
 * the type list is pressed and scrolls the remark box into view after it is released.
 */
package com.valnorix.merchantclient.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ScrollView;
import android.widget.Toast;

import com.valnorix.json.JsonParser;
import com.valnorix.merchantclient.UserPrefs;
import com.valnorix.merchantclient.R;
import com.valnorix.merchantclient.ToastHelper;
import com.valnorix.merchantclient.adapter.ReportTypeAdapter;
import com.valnorix.merchantclient.model.ReportType;
import com.valnorix.merchantclient.http.HttpUtil;
import com.valnorix.merchantclient.util.KeyboardUtil;
import com.valnorix.merchantclient.util.NetworkUtil;
import com.valnorix.merchantclient.widget.Button;
import com.valnorix.merchantclient.widget.EditText;
import com.valnorix.merchantclient.widget.MyListView;
import com.valnorix.merchantclient.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

@SuppressLint("ClickableViewAccessibility")
public class ReportActivty extends BaseActivity implements View.OnClickListener,View.OnTouchListener {
	
	private Button submitButton; 
	private ReportTypeAdapter reportTypeAdapter;
	private TextView titleView;
	ScrollView scrollView;
	
	private String reportId;// 被举报人的id
	
	private MyListView reportTypeList;
	private EditText introEdit;
	public JsonParser jsonParser = new JsonParser();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_report_layout);
		initViews();
	}
	
	private void initViews() {
		reportTypeList = (MyListView) findViewById(R.id.report_type);
		introEdit = (EditText) findViewById(R.id.intro_report);
		scrollView =  (ScrollView) findViewById(R.id.scroll_report);
		submitButton = (Button) findViewById(R.id.submit);
		titleView=(TextView)findViewById(R.id.title);
		titleView.setText("举报");
		
		reportTypeAdapter = new ReportTypeAdapter(this);
		reportTypeList.setAdapter(reportTypeAdapter);
		introEdit.setOnTouchListener(this);
		reportTypeList.setOnTouchListener(this);
		submitButton.setOnClickListener(this);
		Intent intent = getIntent();
		reportId = intent.getStringExtra("ReportId");
	}
	
	/**
	 * Reads the scroll view's measured height now and posts ScrollToViewRunnable with it to run
	 * 100 ms later on the current thread's looper.
	 */
	public void scrollToEdit(EditText editText) {
		int height = scrollView.getMeasuredHeight();
		
		new Handler().postDelayed(new ScrollToViewRunnable(this, height, editText),100);
    }

	@Override
	public void onClick(View view) {
		switch(view.getId()){
		case R.id.btn_back:
			KeyboardUtil.hideKeyboard(this, view);
			this.finish();
			break;
		case R.id.submit:
			// The network check comes first, so with no connection nothing else is validated.
			if(!NetworkUtil.isNetworkAvailable(this)) {				
				ToastHelper.showToast(getApplicationContext(), "当前网络不可用", Toast.LENGTH_SHORT).show();
				return ;
			}
			ReportType reportType = reportTypeAdapter.getSelectedType();
			// Submission goes ahead only when the type returned by the adapter is marked checked.
			if(!reportType.checked) {
				ToastHelper.showToast(getApplicationContext(), "请选择您的举报类型", Toast.LENGTH_SHORT).show();
				return ;
			}
			// The numeric type id is turned into text by appending it to an empty string.
			submitReport(reportId, reportType.id+"", introEdit.getText().toString());
			break;
		}
	}
	
	private void submitReport(String reportId, String reason, String content) {//reportId:被举报人Id,类型
		List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("reported", reportId));
        params.add(new BasicNameValuePair("reason", reason));
        // The sender is the id stored in UserPrefs for this user.
        params.add(new BasicNameValuePair("from", UserPrefs.getUserId(this)));
        params.add(new BasicNameValuePair("type", "create"));
        params.add(new BasicNameValuePair("remark", content));
		// The parameters are sent as a POST, and the reply goes to a ReportCallback that holds
		// this activity.
		HttpUtil.requestWithActivity(this, params, "im/open_report", "POST", new ReportCallback(this));
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Returning false leaves each touch unconsumed, so the list and the edit box still handle
		// it normally after these side effects.
		switch(event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			switch(v.getId()) {
			case R.id.report_type:
				KeyboardUtil.hideKeyboard(this, v);
				break;
			case R.id.intro_report:
				// Focus is requested on press so the edit box is active before the scroll that
				// runs on release.
				introEdit.requestFocus();
				break;
			}
			break;
		case MotionEvent.ACTION_UP:
			if(v.getId() == R.id.intro_report) {
				scrollToEdit(introEdit);
			}
			break;
		}
		return false;
	}
	
}
