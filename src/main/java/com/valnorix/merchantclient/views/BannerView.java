/*
 * ViewPager that passes its horizontal scroll offset to an optional CirclePagerIndicator and
 * records where each touch gesture starts. Each touch override returns the ViewPager's own result,
 * so paging behaviour stays that of the superclass.
 */
package com.valnorix.merchantclient.views;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.valnorix.merchantclient.widget.CirclePagerIndicator;

public class BannerView
  extends ViewPager
{
  private CirclePagerIndicator indicator;
  private TouchCallback touchCallback;
  private int downX = 0;
  private int downY = 0;
  
  public BannerView(Context context, AttributeSet attrs)
  {
    super(context, attrs);
  }
  
  /**
   * The indicator is optional; with none set, scroll changes only reach the superclass.
   */
  public final void setIndicator(CirclePagerIndicator circlePagerIndicator)
  {
    this.indicator = circlePagerIndicator;
  }
  
  protected void onScrollChanged(int l, int t, int oldl, int oldt)
  {
    if (this.indicator != null) {
      // l is the pager's horizontal scroll position in pixels.
      this.indicator.updateScroll(l);
    }
    super.onScrollChanged(l, t, oldl, oldt);
  }
  
  public boolean onInterceptTouchEvent(MotionEvent event)
  {
    int x = (int)event.getX();
    int y = (int)event.getY();
    if (event.getAction()==MotionEvent.ACTION_DOWN)
    {
      // The down point is kept so that later MOVE events can measure their distance from it.
      this.downX = x;
      this.downY = y;
      if (this.touchCallback != null) {
      }
    }
    else if ((event.getAction() == MotionEvent.ACTION_UP) || (event.getAction() == MotionEvent.ACTION_CANCEL))
    {
      if (this.touchCallback != null) {
      }
    }
    else if (event.getAction()==MotionEvent.ACTION_MOVE)
    {
      int distanceX = Math.abs(this.downX - x);
      // True when the finger has moved further vertically than horizontally: a down at (100,100)
      // and a move to (110,160) give 60 - 10 > 0.
      if ((Math.abs(this.downY - y) - distanceX > 0) && 
        (this.touchCallback != null)) {
      }
    }
    return super.onInterceptTouchEvent(event);
  }
  
  public boolean onTouchEvent(MotionEvent event)
  {
    if (event.getAction()==MotionEvent.ACTION_CANCEL)
    {
      if (this.touchCallback != null) {
      }
    }
    else if ((event.getAction() == MotionEvent.ACTION_UP) && 
      (this.touchCallback != null)) {
    }
    return super.onTouchEvent(event);
  }
  
  public interface TouchCallback
  {
  }
}
