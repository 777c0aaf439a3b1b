/*
 * Handles a tap on a photo cell in PhotoActivity. A blank path or a file that no longer exists is
 * reported through onPhotoDeleted; otherwise single-choice mode returns the path at once, and
 * multiple-choice mode toggles the photo in the adapter's selection, bounded by maxCount, then
 * refreshes the count and plays a shake animation.
 */
package com.valnorix.merchantclient.photo;

import android.text.TextUtils;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.Toast;

import com.valnorix.merchantclient.R;
import com.valnorix.merchantclient.ToastHelper;

import java.io.File;

final class PhotoItemClickListener
    implements android.widget.AdapterView.OnItemClickListener
{

	 final PhotoActivity activity;
	 
	 PhotoItemClickListener(PhotoActivity activity)
	  {
	    this.activity = activity;
	  }

    @Override
    public final void onItemClick(AdapterView<?> adapterview, View view, int position, long id)
    {
        PhotoInfo photoitem = activity.adapter.getPhotoItem(position);
        if(!TextUtils.isEmpty(photoitem.getPath()))
        {
            File file = new File(photoitem.getPath());
            // A row whose file is gone is neither selected nor returned; the activity is told
            // instead.
            if(!file.exists())
            {
                PhotoActivity.onPhotoDeleted(activity, photoitem.getPath());
                return;
            }
            if(activity.multipleChoice)
            {
                PhotoGridItem photogriditem = (PhotoGridItem)view;
                boolean wasSelected = activity.adapter.isSelected(Long.valueOf(photoitem.getId()));
                if(wasSelected)
                {
                    activity.adapter.removeSelected(Long.valueOf(photoitem.getId()));
                    // The selection map is updated before the cell is toggled, so both end in the
                    // same state.
                    photogriditem.toggle();
                } else
                {
                    // With maxCount 9 and 9 already selected, tapping an unselected photo shows
                    // the limit toast and leaves the selection and the cell unchanged.
                    if(activity.adapter.getSelectedCount() == activity.maxCount)
                    {
                    	String format = String.format(activity.getString(R.string.photo_choose_limit), new Object[] {
                                Integer.valueOf(activity.maxCount)
                            });
                    	ToastHelper.showToast(activity.getApplicationContext(),
                        		format
                        		,Toast.LENGTH_SHORT).show();
                    	return;
                    }
                    activity.adapter.addSelected(Long.valueOf(photoitem.getId()), photoitem.getPath());
                    photogriditem.toggle();
                }
                Animation animation = AnimationUtils.loadAnimation(activity.getApplicationContext(), R.anim.checkshake);
                PhotoActivity.refreshCount(activity, activity.adapter.getSelectedCount());
                // The count badge shakes only while something is selected, and the cell's box
                // shakes only when it was just checked.
                if(activity.adapter.getSelectedCount() != 0)
                {
                    activity.photoCount.startAnimation(animation);
                    if(!wasSelected)
                        photogriditem.findViewById(R.id.photo_select).startAnimation(animation);

                }
            } else
            {
                PhotoActivity.finishWithPath(activity, photoitem.getPath());
            }
            return;
        } else
        {
            PhotoActivity.onPhotoDeleted(activity, photoitem.getPath());
            return;
        }
    }
}
