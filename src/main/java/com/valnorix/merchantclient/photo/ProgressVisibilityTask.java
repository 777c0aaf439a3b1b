/*
 * Posted to the UI thread to show or hide ImageFilterActivity's loading view, setting the
 * activity's saving flag to match so the flag tracks the view.
 */
package com.valnorix.merchantclient.photo;

import android.view.View;

final class ProgressVisibilityTask
  implements Runnable
{
  final ImageFilterActivity activity;
  final boolean visible;

  ProgressVisibilityTask(ImageFilterActivity activity, boolean visible)
  {
    this.activity = activity;
    this.visible = visible;
  }

  @Override
  public final void run()
  {
    if (this.visible)
    {
      this.activity.saving = true;
      this.activity.loadingView.setVisibility(View.VISIBLE);
      return;
    }
    this.activity.saving = false;
    this.activity.loadingView.setVisibility(View.GONE);
  }
}
