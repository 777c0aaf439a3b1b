/*
 * Panel of extra chat actions with two entries: the picture entry routes an app URI through
 * ProtocolRouter, and the report entry opens ReportActivty. The host passes the id of the user to
 * report through setReportId before a report tap, and the value is forwarded unchanged, null
 * included.
 */
package com.valnorix.merchantclient.fragment;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.valnorix.merchantclient.R;
import com.valnorix.merchantclient.activity.ReportActivty;
import com.valnorix.merchantclient.util.ProtocolRouter;

public class IMMoreFragment extends BaseFragment implements View.OnClickListener{
	private LinearLayout picLayout;
	private LinearLayout reportLayout;
	public String reportId;
	
	@Override
	public void b() {
		super.b();
	}
	
	public void setReportId(String reportId) {
		this.reportId = reportId;
	}
	
	@SuppressLint("InflateParams")
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Inflating with a null root ignores any layout params on the XML root, which is why the
		// lint warning is suppressed.
		return inflater.inflate(R.layout.im_more_fragment, null);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		picLayout = (LinearLayout) view.findViewById(R.id.im_chat_more_pic);
		reportLayout = (LinearLayout) view.findViewById(R.id.im_chat_more_report);
		
		picLayout.setOnClickListener(this);
		reportLayout.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()) {
		case R.id.im_chat_more_pic:
			ProtocolRouter.route("mlshuahua://upload.valnorix", getActivity());
			break;
		case R.id.im_chat_more_report:
			openReport();
			break;
		}
		
	}
	
	private void openReport(){
		Intent intent = new Intent(getActivity(), ReportActivty.class);
		// Stored under the same "ReportId" key that ReportActivty reads in initViews.
		intent.putExtra("ReportId", reportId);
		getActivity().startActivity(intent);
		// Slides the report screen in from the right while the current screen slides out to the
		// left.
		getActivity().overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
	}
}
