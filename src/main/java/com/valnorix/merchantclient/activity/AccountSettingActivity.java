/*
 * Shows the signed-in account's nickname, avatar and online or offline state, lets the user change
 * that state, and logs the account out. onCreate posts to "im/open_account_info" and hands the
 * activity to a callback that fills the views through showAccountInfo. A failed load can be
 * retried through a listener that also holds the activity. Tapping a state option records 1 or 2
 * in status and reveals the save button, which posts that value to "im/status". Every request
 * shows its progress on the same loadingview controller and passes that controller to its
 * callback.
 */
package com.valnorix.merchantclient.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;

import com.valnorix.gson.Gson;
import com.valnorix.merchantclient.R;
import com.valnorix.merchantclient.dialog.ActionChoiceDialog;
import com.valnorix.merchantclient.im.ImWebSocketClient;
import com.valnorix.merchantclient.model.UserStatusResponse;
import com.valnorix.merchantclient.http.HttpUtil;
import com.valnorix.merchantclient.util.ImageUtils;
import com.valnorix.merchantclient.views.LoadingController;
import com.valnorix.merchantclient.widget.TextView;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Transformation;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class AccountSettingActivity extends BaseActivity implements View.OnClickListener {
	/**
	 * Stays 0 until a state option is tapped; after that it holds 1 for online or 2 for offline.
	 */
	private int status;
	private ActionChoiceDialog logoutDialog;
	UserStatusResponse accountInfo;
	Gson gson = new Gson();

	/**
	 * Static so that callbacks can fill the views from the activity they hold. A null info leaves
	 * every view unchanged. The checkboxes change only when status is present: status 1 ticks
	 * online, and any other value ticks offline.
	 */
	static void showAccountInfo(AccountSettingActivity activity, UserStatusResponse info) {
		if (info != null) {
			TextView nicknameView = (TextView) activity.findViewById(R.id.account_nickname);
			ImageView iconView = (ImageView) activity.findViewById(R.id.account_icon);
			nicknameView.setText(info.nickname);
			Transformation transformation = ImageUtils.getCircleTransformation(activity, false);
			String avatarUrl = info.avatar;
			// An empty avatar URL skips loading, so the icon keeps whatever drawable it already
			// shows.
			if (!TextUtils.isEmpty(avatarUrl)) {
				Picasso.with(activity).load(avatarUrl).placeholder(R.drawable.head_default_big)
						.error(R.drawable.head_default_big).transform(transformation).into(iconView);
			}
			if (info.status != null) {
				if (info.status.status == 1) {
					((CheckBox) activity.findViewById(R.id.online_check)).setChecked(true);
					((CheckBox) activity.findViewById(R.id.offline_check)).setChecked(false);
				} else {
					((CheckBox) activity.findViewById(R.id.online_check)).setChecked(false);
					((CheckBox) activity.findViewById(R.id.offline_check)).setChecked(true);
				}
			}
		}
	}

	/**
	 * Static, like showAccountInfo, so it can be called with an activity reference rather than
	 * from inside an instance.
	 */
	static void logout(AccountSettingActivity activity) {
		ImWebSocketClient.getInstance();
		// The IM connection is dropped before the request goes out; a failed logout connects again.
		ImWebSocketClient.disconnect(true);
		// The logout request carries no parameters, only the "account/logout" path.
		ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
		LoadingController loadingController = (LoadingController) activity.findViewById(R.id.loadingview);
		// The progress message stays up until the callback, which receives the same controller,
		// acts on it.
		loadingController.showProgress(activity.getString(R.string.im_setting_logouting));
		HttpUtil.requestWithActivity(activity, params, "account/logout", "POST", new LogoutCallback(activity, loadingController));
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_account);

		loadAccountInfo();
	}

	/**
	 * Reached from onCreate and, through the retry listener, again after a failed load.
	 */
	final void loadAccountInfo() {
		ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
		LoadingController loadingController = (LoadingController)findViewById(R.id.loadingview);
		loadingController.showLoading();
		loadingController.setRetryListener(new AccountSettingRetryListener(this));
		HttpUtil.requestWithActivity(this, params, "im/open_account_info", "POST", new AccountInfoCallback(this, loadingController));
	}

	@Override
	public void onClick(View view) {
		List params;
		switch (view.getId()) {
		case R.id.btn_back:
			onBackPressed();
			break;
		case R.id.title_save:
			params = new ArrayList();
			params.add(new BasicNameValuePair("type", "set"));
			// The int is turned into a string, so offline sends "2". If save is tapped before
			// either option, the default 0 is sent.
			params.add(new BasicNameValuePair("status", "" + status));
			LoadingController loadingController = (LoadingController)findViewById(R.id.loadingview);
			loadingController.showProgressDefault();
			HttpUtil.requestWithActivity(this, params, "im/status", "POST", new AccountStatusCallback(this, loadingController));
			break;
		case R.id.state_online:
			// Choosing a state only changes the checkboxes and the field locally; nothing is sent
			// until save is tapped.
			findViewById(R.id.title_save).setVisibility(View.VISIBLE);
			((CheckBox)findViewById(R.id.online_check)).setChecked(true);
			((CheckBox)findViewById(R.id.offline_check)).setChecked(false);
			status = 1;
			break;
		case R.id.state_offline:
			findViewById(R.id.title_save).setVisibility(View.VISIBLE);
			((CheckBox)findViewById(R.id.offline_check)).setChecked(true);
			((CheckBox)findViewById(R.id.online_check)).setChecked(false);
			status = 2;
			break;
		case R.id.logout:
			// The dialog is built on the first tap and shown again on later taps. Its listener is
			// given this activity.
			if (logoutDialog == null) {
				logoutDialog = new ActionChoiceDialog(this, "", getString(R.string.im_setting_logout_tips), 
						getString(R.string.ok), getString(R.string.cancel), new AccountSettingDialogListener(this));
			}
			logoutDialog.show();
			break;
		}
	}

	/**
	 * Depth-first: children are deleted before their directory, because File.delete does not
	 * remove a directory that still has entries. The boolean results are ignored, so a failed
	 * delete is not reported.
	 */
	final void deleteRecursive(File file) {
		if (file.isDirectory()) {
			File[] children = file.listFiles();
			for (int i = 0; i < children.length; ++i)
				deleteRecursive(children[i]);

			file.delete();
		}
		else
			file.delete();
	}
}
