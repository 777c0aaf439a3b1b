/*
 * Edits the set of labels attached to one chat contact. onCreate reads that contact's current
 * labels and id from the intent, then loadLabels requests the shop's label list with a loading
 * view that offers retry. initLabelViews reads both selectedLabels and allLabels, so it must run
 * after allLabels has been filled. Saving joins every label in the edit view with semicolons and
 * posts the result with toId as a single full update.
 */
package com.valnorix.merchantclient.activity;

import android.os.Bundle;
import android.view.View;

import com.valnorix.gson.Gson;
import com.valnorix.merchantclient.R;
import com.valnorix.merchantclient.http.HttpUtil;
import com.valnorix.merchantclient.im.ImListModel;
import com.valnorix.merchantclient.views.LoadingController;
import com.valnorix.merchantclient.widget.AutoWrapView;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class LabelTipActivty extends BaseActivity implements View.OnClickListener{
    AutoWrapView editLabelsView;
    AutoWrapView allLabelsView;
    /**
     * Labels passed in the "labels" extra; null if the extra is absent.
     */
    ArrayList<ImListModel.ImModelItem.Label> selectedLabels;
    /**
     * Full shop label list; this class reads it but does not assign it.
     */
    ArrayList<ImListModel.ImModelItem.Label> allLabels;
    Gson gson=new Gson();
    private String toId;

    // Binds both label views to the current label lists
    final void initLabelViews(){
        enableHideKeyboardOnTouch();
        editLabelsView=(AutoWrapView) findViewById(R.id.laleltip_edit);
        allLabelsView=(AutoWrapView) findViewById(R.id.laleltip_all);
        allLabelsView.setListener(new LabelTipItemListener(this));
        editLabelsView.setListener(new LabelTipSelectListener(this));
        editLabelsView.addLabels(selectedLabels);
        editLabelsView.addInputField();
        allLabelsView.addLabels(allLabels);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_labeltip_layout);
        selectedLabels=getIntent().getParcelableArrayListExtra("labels");
        toId=getIntent().getStringExtra("toId");
        loadLabels();
    }
    final void loadLabels(){
        // The shop label request has no parameters.
        List<NameValuePair> pairs=new ArrayList<NameValuePair>();

        LoadingController loadingView=(LoadingController) findViewById(R.id.loadingview);
        loadingView.showLoading();
        loadingView.setRetryListener(new LabelTipDialogListener(this));
        HttpUtil.requestWithActivity(LabelTipActivty.this, pairs, "im/open_shoplabel_get", "POST", new LabelLoadCallback(LabelTipActivty.this, loadingView));
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.btn_back:
                onBackPressed();
                break;
            case R.id.title_save:
                // Pending input is committed before joining so that it is part of the saved
                // string; labels A and B, for example, are sent as "A;B".
                editLabelsView.commitInput();
                String labels=editLabelsView.joinLabels(";");
                List<NameValuePair> pairs=new ArrayList<NameValuePair>();
                pairs.add(new BasicNameValuePair("toid", toId));
                pairs.add(new BasicNameValuePair("label",labels));

                LoadingController loadingView=(LoadingController) findViewById(R.id.loadingview);
                loadingView.showProgressDefault();
                HttpUtil.requestWithActivity(LabelTipActivty.this, pairs, "im/open_ulabel_updateall", "POST", new LabelTipUpdateCallback(LabelTipActivty.this, loadingView));
                break;
        }
    }

}
