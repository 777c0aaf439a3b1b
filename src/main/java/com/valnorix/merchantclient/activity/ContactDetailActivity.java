/*
 * Shows one contact, identified by the "toId" extra, with its avatar, name, star and blacklist
 * state, remark, labels and order text. onCreate finishes at once when the id is missing.
 * Otherwise it posts to "im/user_infos", and the callback fills the screen through
 * showContactInfo. That method also binds the view fields that onClick later relies on. The star
 * and blacklist buttons send the opposite of their current selected state and pass the button and
 * the old state to their callbacks. Labels are edited in a separate screen whose result comes back
 * through onActivityResult. The activity registers as a keyboard listener for its whole life and
 * scrolls its panel by the keyboard height.
 */
package com.valnorix.merchantclient.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.valnorix.gson.Gson;
import com.valnorix.gson.JsonParser;
import com.valnorix.merchantclient.R;
import com.valnorix.merchantclient.im.ImActivity;
import com.valnorix.merchantclient.im.ImListModel;
import com.valnorix.merchantclient.http.HttpApiImpl;
import com.valnorix.merchantclient.http.HttpUtil;
import com.valnorix.merchantclient.util.Logger;
import com.valnorix.merchantclient.util.ImageUtils;
import com.valnorix.merchantclient.views.LoadingController;
import com.valnorix.merchantclient.widget.EditText;
import com.valnorix.merchantclient.widget.KeybroadChangedLayout;
import com.valnorix.merchantclient.widget.TextView;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Transformation;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * 粉丝详情
 *
 */
public class ContactDetailActivity extends BaseActivity implements View.OnClickListener, KeybroadChangedLayout.OnKeyboardChangeListener {
	/**
	 * Must match the check in onActivityResult; 100 marks results from the label screen.
	 */
	private final int labelRequestCode = 100;
	ImListModel.ImModelItem contactItem;
	String toId;
	TextView starButton;
	/**
	 * The view fields are set only by showContactInfo, so they stay null until contact info has
	 * been shown.
	 */
	TextView blackButton;
	EditText remarkEdit;
	TextView labelContent;
	TextView orderLabelContent;
	/**
	 * Null until the loaded contact has a non-empty label list or the label screen returns one.
	 */
	ArrayList<ImListModel.ImModelItem.Label> labels;
	Gson gson = new Gson();
	JsonParser jsonParser = new JsonParser();

	static void showContactInfo(ContactDetailActivity activity, ImListModel.ImModelItem item) {
		ImageView iconView = (ImageView) activity.findViewById(R.id.contactdetail_icon);
		((TextView) activity.findViewById(R.id.contactdetail_name)).setText(item.nickname);
		activity.blackButton = (TextView) activity.findViewById(R.id.contact_blacker);
		activity.starButton = (TextView) activity.findViewById(R.id.contact_star);
		activity.remarkEdit = (EditText) activity.findViewById(R.id.contact_remark);
		activity.labelContent = (TextView) activity.findViewById(R.id.contact_label_content);
		activity.orderLabelContent = (TextView) activity.findViewById(R.id.order_label_content);
		if (item != null && !TextUtils.isEmpty(item.getAvatarUrl())) {
			// the user type is forced to 1 before the avatar style is chosen
			item.userType = "1";
			Transformation transformation;
			// Because userType was just set to "1", the switch always reaches the non-"0" branch.
			switch (item.userType) {
			case "0":
				transformation = ImageUtils.getCircleTransformation(activity, true);
				break;
			case "1":
			case "2":
			default:
				transformation = ImageUtils.getCircleTransformation(activity, false);
				break;
			}
			Picasso.with(activity).load(item.getAvatarUrl()).placeholder(R.drawable.head_default_big)
					.error(R.drawable.head_default_big).transform(transformation).into(iconView);
		}
		// An empty or missing label list leaves the earlier labels and their text unchanged.
		if (item != null && item.labels != null && !item.labels.isEmpty()) {
			activity.labels = item.labels;
			activity.showLabels(activity.labels);
		}
		if (item != null && !TextUtils.isEmpty(item.order)) {
			activity.orderLabelContent.setText(item.order);
		}
		if (item != null && item.remark != null && !TextUtils.isEmpty(item.remark.text)) {
			activity.remarkEdit.setText(item.remark.text);
		}
		// When inBlack is 1, the button is marked selected, shows the second text and disables
		// chat. Any other value shows the unblocked state.
		if (item.inBlack == 1) {
			activity.blackButton.setSelected(true);
			activity.blackButton.setText(R.string.im_contactdetail_black2);
			activity.findViewById(R.id.contactdetail_chat).setEnabled(false);
		} else {
			activity.blackButton.setSelected(false);
			activity.blackButton.setText(R.string.im_contactdetail_black1);
			activity.findViewById(R.id.contactdetail_chat).setEnabled(true);
		}
		// When star is 1, the button is marked selected with the second text. Any other value
		// shows it unstarred.
		if (item.star == 1) {
			activity.starButton.setSelected(true);
			activity.starButton.setText(R.string.im_contactdetail_star2);
		} else {
			activity.starButton.setSelected(false);
			activity.starButton.setText(R.string.im_contactdetail_star1);
		}
		if (item != null && !TextUtils.isEmpty(item.nickname)) {
			activity.setTitle(item.nickname);
		}
		// Each call adds one more watcher alongside any attached earlier.
		activity.remarkEdit.addTextChangedListener(new ContactDetailTextWatcher(activity));
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Switched on before the layout is set, so every touch on this screen is checked.
		enableHideKeyboardOnTouch();
		setContentView(R.layout.activity_contactdetail_layout);
        String toid = getIntent().getStringExtra("toId");
        // A null or empty id ends the screen without loading. The keyboard listener is still added
        // below and is removed again in onDestroy.
        if(TextUtils.isEmpty(toid)) {
            //非法请求
            finish();
        } else {
            toId = toid;
            loadContactInfo(toId);
        }
        KeybroadChangedLayout.addListener(this);
	}
    
    @Override
    protected void onDestroy () {
        super.onDestroy();
        KeybroadChangedLayout.removeListener(this);
    }
	
	@Override
    public void setTitle (CharSequence title) {
        TextView titleView = (TextView)findViewById(R.id.title);
        if(titleView != null) {
            titleView.setText(title);
        }
	}
	
	void loadContactInfo(String toid) {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("user_ids",toid));
		// Asks for one user's in_black, star, remark, labels and order fields in a single request.
		params.add(new BasicNameValuePair("fields","in_black,star,remark,labels,order"));
		LoadingController loadingController = (LoadingController) findViewById(R.id.loadingview);
        loadingController.showLoading();
        // The retry listener gets the activity and the same id that was requested.
        loadingController.setRetryListener(new ContactDetailDialogListener(this, toid));
		HttpUtil.requestWithActivity(this, params, "im/user_infos", "POST", new ContactInfoCallback(this, loadingController));
	}
	
	@Override
	public void onClick(View view) {
	    List<NameValuePair> params;
		switch(view.getId()) {
		case R.id.btn_back:
			onBackPressed();
			break;
		case R.id.contactdetail_chat:
			// Finishing first removes this screen from the back stack. With CLEAR_TOP, an existing
			// chat screen in the task comes forward and any screens above it are cleared.
			finish();
			Intent intent = new Intent(this, ImActivity.class);
			intent.putExtra("toId", toId);
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
			break;
		case R.id.contactdetail_order:
            boolean isDebug = Logger.debugMode;
            // For id "42" this builds imBaseUrl + "wap/order/?toid=42". In debug mode imLabUrl is
            // used instead.
            String wapUrl = HttpApiImpl.imBaseUrl + "wap/order/?toid=" + toId;
            if (isDebug) {
                wapUrl = HttpApiImpl.imLabUrl + "wap/order/?toid=" + this.toId;
            }
            intent = new Intent(this, WebActivity.class);
            intent.putExtra("title", getString(R.string.im_contactdetail_order));
            intent.putExtra("url", wapUrl);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
			break;
        case R.id.contact_star: {
        	boolean starSelected = starButton.isSelected();
        	params = new ArrayList<NameValuePair>();
        	// The current selection picks the action: a starred contact sends "del", otherwise
        	// "add". The old state goes to the callback.
        	if (starSelected) {
        		params.add(new BasicNameValuePair("type", "del"));
        	} else {
        		params.add(new BasicNameValuePair("type", "add"));
        	}
        	LoadingController starLoading = (LoadingController) findViewById(R.id.loadingview);
        	starLoading.showProgress(getString(R.string.im_contactdetail_star_updating));
        	params.add(new BasicNameValuePair("user_id", toId));
        	HttpUtil.requestWithActivity(this, params, "im/open_star", "POST",
        			new StarContactCallback(this, starLoading, starButton, starSelected));
        	break;
        }
        case R.id.contact_blacker: {
        	boolean blackSelected = blackButton.isSelected();
        	params = new ArrayList<NameValuePair>();
        	// A blocked contact sends "remove", otherwise "create". This endpoint names the
        	// contact "to", while the star endpoint uses "user_id".
        	if (blackSelected) {
        		params.add(new BasicNameValuePair("type", "remove"));
        	} else {
        		params.add(new BasicNameValuePair("type", "create"));
        	}
        	LoadingController blackLoading = (LoadingController) findViewById(R.id.loadingview);
        	blackLoading.showProgress(getString(R.string.im_contactdetail_black_updating));
        	params.add(new BasicNameValuePair("to", toId));
        	HttpUtil.requestWithActivity(this, params, "im/blacklist", "POST",
        			new BlacklistCallback(this, blackLoading, blackButton, blackSelected));
        	break;
        }
        case R.id.contactdetail_label:
        	Intent labelIntent = new Intent(this, LabelTipActivty.class);
        	labelIntent.putExtra("labels", labels);
        	labelIntent.putExtra("toId", toId);
        	// The current labels and id go to the label screen, and its answer returns with
        	// request code 100.
        	startActivityForResult(labelIntent, labelRequestCode);
		    break;
        case R.id.title_save:
            // The remark is sent exactly as typed, including an empty one.
            String remarkText = remarkEdit.getText().toString();
        	params = new ArrayList<NameValuePair>();
        	LoadingController loadingController = (LoadingController)findViewById(R.id.loadingview);
	        loadingController.showProgressDefault();
        	params.add(new BasicNameValuePair("toid", toId));
	        params.add(new BasicNameValuePair("remark", remarkText));
	        HttpUtil.requestWithActivity(this, params, "im/open_remark_update", "POST",
	        			new RemarkSaveCallback(this, loadingController));
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Cancelled results and any other result code leave the labels untouched.
		if (resultCode != RESULT_OK) {
			return;
		}

		if(requestCode == labelRequestCode && data != null) {
			// The returned list replaces the held labels entirely before being shown.
			labels = data.getParcelableArrayListExtra("labels" );
			showLabels(labels);
		}
	}
	
	private void showLabels(List<ImListModel.ImModelItem.Label> labels) {
		// Clearing first stops repeated calls from appending onto the old text.
		labelContent.setText("");
        // Labels with empty text are skipped. The comma goes before each label after the first one
        // written: ["a", "", "b"] gives "a,b" and ["a", ""] gives "a".
        for(int i= 0;i<labels.size(); i++){
        	ImListModel.ImModelItem.Label lab = labels.get(i);
            if(!TextUtils.isEmpty(lab.labelText)) {
                if(labelContent.length() > 0) {
                	labelContent.append(",");
                }
                labelContent.append(lab.labelText);
            }
        }
	}
	
	@Override
	public final void onKeyboardShown (int height) {
        // The panel scrolls up by the keyboard height, so a 600-pixel keyboard moves the content
        // 600 pixels. onKeyboardHidden scrolls it back to 0.
        findViewById(R.id.contactpanel).scrollTo(0, height);
	    
	}
	
	@Override
	public final void onKeyboardHidden (int height) {
        findViewById(R.id.contactpanel).scrollTo(0, 0);
	}
}
