/*
 * Shows the settings screen. Three rows open the notification, account and about screens, and the
 * clean row starts a CacheClearTask on a new background thread. deleteRecursively removes a file
 * or a whole directory tree.
 */
package com.valnorix.merchantclient.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.valnorix.merchantclient.R;
import com.valnorix.merchantclient.activity.AboutActivity;
import com.valnorix.merchantclient.activity.AccountSettingActivity;
import com.valnorix.merchantclient.activity.NotifitySettingActivity;

import java.io.File;

public class SettingFragment extends BaseFragment {

    public SettingFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.im_setting_fragment, null);

        view.findViewById(R.id.setting_notifity).setOnClickListener(this);
        view.findViewById(R.id.setting_account).setOnClickListener(this);
        view.findViewById(R.id.setting_about).setOnClickListener(this);
        view.findViewById(R.id.setting_clean).setOnClickListener(this);
        return view;
    }

    @Override
    public void onClick(View v) {
        // The clean case comes last, so it needs no break. Only that case checks getActivity for
        // null.
        switch (v.getId()) {
            case R.id.setting_notifity:
                Intent notifyIntent =
                        new Intent(getActivity(), NotifitySettingActivity.class);

                getActivity().startActivity(notifyIntent);
                break;
            case R.id.setting_account:
                Intent accountIntent =
                        new Intent(getActivity(),
                                AccountSettingActivity.class);

                getActivity().startActivity(accountIntent);
                break;
            case R.id.setting_about:
                Intent aboutIntent = new Intent(getActivity(), AboutActivity.class);
                getActivity().startActivity(aboutIntent);
                break;
            case R.id.setting_clean:
                if (getActivity() != null) {
                    // The work runs off the main thread, so deleting many files does not block the
                    // UI.
                    new Thread (new CacheClearTask(this)).start();
                }
        }

    }

    /**
     * Works depth first: children are deleted before their directory, because File.delete fails on
     * a directory that still has entries. Delete results are ignored, so a file that cannot be
     * removed leaves its parent directories in place without any error.
     */
    final void deleteRecursively(File currentDir) {
        if(currentDir.isDirectory()) {
            for(File f : currentDir.listFiles()) {
                deleteRecursively(f);
            }
            currentDir.delete();
        } else {
            currentDir.delete();
        }
    }
}
