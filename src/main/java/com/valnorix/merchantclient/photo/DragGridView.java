/*
 * Lets the user long-press a grid cell and drag a translucent copy of it, reporting each cell
 * crossed to an OnDragListener. dispatchTouchEvent records the pressed position, the grip offsets
 * and a bitmap of the cell, then posts longPressRunnable; lifting the finger or leaving the cell
 * cancels it. After prepareDrag and createDragImage, onTouchEvent moves the image and calls
 * dragTo. On release it removes the image and calls onDragEnd. isDragDisabled switches all of this
 * off.
 */
package com.valnorix.merchantclient.photo;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Vibrator;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.GridView;
import android.widget.ImageView;

@SuppressLint("NewApi")
public abstract class DragGridView extends GridView {

    /**
     * 拖拽监听
     */
    public interface OnDragListener {

        /**
         * Called by dragTo with the old and new adapter positions whenever the finger enters
         * another valid cell; this view itself only swaps child visibility, not data.
         */
        void onItemMoved(int from, int to);

        void onDragEnd();
    }

    /**
     * Subtracted from each window y, since the floating image is placed from raw screen
     * coordinates.
     */
    int statusBarHeight;
    WindowManager windowManager;
    WindowManager.LayoutParams windowParams;
    Vibrator vibrator;

    int touchX;
    int touchY;
    Bitmap dragBitmap;
    ImageView dragImageView;
    // 按下时的x、y坐标
    int downX;
    int downY;
    // 图标上边缘，下边缘的界限值
    int upperBound;
    int lowerBound;
    int dragPosition;
    // 图标移动时的偏移量
    int itemOffsetX;
    /**
     * itemOffsetX/Y hold the touch point's distance from the cell's top-left corner, so the image
     * keeps its grip; touching 30 px into the cell keeps the image's left edge 30 px left of the
     * finger.
     */
    int itemOffsetY;

    int rawOffsetY;
    int rawOffsetX;

    // 是否正在拖动
    boolean dragging = false;

    /**
     * Null until the first press on a valid cell; while null, a move only cancels the long press.
     */
    View dragItemView = null;
    private long longPressDelay = 1000;
    private OnDragListener onDragListener;

    // Handler 用于 UI 消息传递
    Handler handler = new Handler();

    public DragGridView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * The context must be an Activity, since getStatusBarHeight casts it to one.
     */
    public DragGridView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
        windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        statusBarHeight = getStatusBarHeight(context);
    }

    /**
     * 是否禁止拖动
     * 
     * @return 禁止返回true
     */
    abstract boolean isDragDisabled();

    /**
     * Enters drag mode: from now on onTouchEvent moves the floating image.
     */
    final void prepareDrag() {
        dragging = true;
    }

    // 在窗口中添加拖动项的浮动图像
    void createDragImage(Bitmap bitmap, int x, int y) {
        // For view x 120, itemOffsetX 30 and rawOffsetX 0, the image's left edge lands at 90;
        // onTouchEvent repeats this formula on each move.
        windowParams = new WindowManager.LayoutParams();
        windowParams.format = PixelFormat.TRANSLUCENT;
        windowParams.gravity = Gravity.TOP | Gravity.LEFT;
        windowParams.x = x - itemOffsetX + rawOffsetX;
        windowParams.y = y - itemOffsetY + rawOffsetY - statusBarHeight;
        windowParams.alpha = 0.55f;
        windowParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
        windowParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        // Not touchable, so touches keep reaching this grid beneath the floating image.
        windowParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE;
        dragImageView = new ImageView(getContext());
        dragImageView.setImageBitmap(bitmap);
        windowManager.addView(dragImageView, windowParams);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
        // Every press starts the long-press timer before any check; the disabled branch then
        // cancels it.
        case MotionEvent.ACTION_DOWN:
            // 判断按下时是否长按
            handler.postDelayed(longPressRunnable, longPressDelay);
            downX = (int) ev.getX();
            downY = (int) ev.getY();
            dragPosition = pointToPosition(downX, downY);

            if (isDragDisabled()) {
                handler.removeCallbacks(longPressRunnable);
                return super.dispatchTouchEvent(ev);
            }
            if (dragPosition == INVALID_POSITION) {
                return super.dispatchTouchEvent(ev);
            }

            // Child index is adapter position minus first visible position: position 7 with 4
            // first visible is child 3.
            dragItemView = getChildAt(dragPosition - getFirstVisiblePosition());
            itemOffsetY = downY - dragItemView.getTop();
            itemOffsetX = downX - dragItemView.getLeft();
            rawOffsetY = (int) (ev.getRawY() - downY);
            rawOffsetX = (int) (ev.getRawX() - downX);

            upperBound = getHeight() / 4;
            lowerBound = 3 * getHeight() / 4;

            // 初始化拖动项的图像
            dragItemView.setDrawingCacheEnabled(true);
            // The copy keeps the snapshot alive after the drawing cache is destroyed on the next
            // line.
            dragBitmap = Bitmap.createBitmap(dragItemView.getDrawingCache());
            dragItemView.destroyDrawingCache();
            break;

        case MotionEvent.ACTION_UP:
            handler.removeCallbacks(longPressRunnable);
            handler.removeCallbacks(moveRunnable);
            break;

        case MotionEvent.ACTION_MOVE:

            if (isDragDisabled()) {
                handler.removeCallbacks(longPressRunnable);
                return super.dispatchTouchEvent(ev);
            }
            int x = (int) ev.getX();
            int y = (int) ev.getY();
            View view = dragItemView;
            if (view == null) {
                handler.removeCallbacks(longPressRunnable);
                break;
            }
            int left = view.getLeft();
            int top = view.getTop();

            // The long press survives only while the finger stays inside the pressed cell, edges
            // included.
            boolean isItemClick = false;
            if (x >= left && x <= left + view.getWidth()) {
                if (y >= top && y <= top + view.getHeight()) {
                    isItemClick = true;
                }
            }
            if (!isItemClick) {
                handler.removeCallbacks(longPressRunnable);
            }
            break;

        default:
            break;
        }

        return super.dispatchTouchEvent(ev);
    }

    private Runnable longPressRunnable = new DragStartTask(this);

    Runnable moveRunnable = new DragScrollTask(this);

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // During a drag every event is consumed, so GridView's own scrolling and clicking stay
        // off.
        if (!dragging || dragImageView == null) {
            return super.onTouchEvent(ev);
        }

        switch (ev.getAction()) {
        case MotionEvent.ACTION_UP:
            // dragTo last hid the child at dragPosition; showing it again reveals the item in its
            // final cell.
            View view = getChildAt(dragPosition - getFirstVisiblePosition());
            view.setVisibility(View.VISIBLE);

            if (dragImageView != null) {
                windowManager.removeView(dragImageView);
                dragImageView = null;
            }
            if (onDragListener != null) {
                onDragListener.onDragEnd();
            }
            dragging = false;
            break;

        case MotionEvent.ACTION_MOVE:
            touchX = (int) ev.getX();
            touchY = (int) ev.getY();
            windowParams.x = (touchX - itemOffsetX + rawOffsetX);
            windowParams.y = (touchY - itemOffsetY + rawOffsetY - statusBarHeight);
            windowManager.updateViewLayout(dragImageView, windowParams);

            dragTo(touchX, touchY);
            handler.post(moveRunnable);
            break;

        default:
            break;
        }
        return true;
    }

    final void dragTo(int x, int y) {
        // Entering a different valid cell hides it, shows the one hidden before, reports the move
        // and adopts the position: dragging from 2 onto 5 calls onItemMoved(2, 5). The same cell,
        // gaps between cells and a disabled grid change nothing.
        int position = pointToPosition(x, y);

        if (isDragDisabled()) {
            return;
        }

        if (position != dragPosition && position != INVALID_POSITION) {
            getChildAt(position - getFirstVisiblePosition()).setVisibility(View.INVISIBLE);
            View child = getChildAt(dragPosition - getFirstVisiblePosition());
            child.setVisibility(View.VISIBLE);
            if (onDragListener != null) {
                onDragListener.onItemMoved(dragPosition, position);
            }
            dragPosition = position;
        }
    }

    private static int getStatusBarHeight(Context context) {
        // Uses the top of the activity's visible display frame; if that is 0, it reads
        // status_bar_height from the internal dimen class by reflection, and any failure leaves 0.
        Rect frame = new Rect();
        ((Activity) context).getWindow().getDecorView().getWindowVisibleDisplayFrame(frame);
        int statusBarHeight = frame.top;
        if (0 == statusBarHeight) {
            try {
                Class<?> dimenClass = Class.forName("com.android.internal.R$dimen");
                Object dimen = dimenClass.newInstance();
                int resId = Integer.parseInt(dimenClass.getField("status_bar_height").get(dimen).toString());
                statusBarHeight = context.getResources().getDimensionPixelSize(resId);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return statusBarHeight;
    }
}
