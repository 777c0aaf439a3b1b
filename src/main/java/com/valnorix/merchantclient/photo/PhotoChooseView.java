/*
 * Shows up to eight photo paths in a grid, followed by an add cell while the list has room.
 * Tapping the add cell asks the hosting PhotoChooseActicity to pick as many photos as are still
 * free, and tapping a photo opens its preview. The drag callbacks reorder paths and hide the
 * target cell until the drag ends. Each notifyDataSetChanged drops paths whose files no longer
 * exist and stretches the grid's height to fit every row.
 */
package com.valnorix.merchantclient.photo;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;

import com.valnorix.merchantclient.R;
import com.squareup.picasso.PicassoWrapper;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 选择图片是的GridView
 * 
 * 
 */
public class PhotoChooseView extends GridView implements
		AdapterView.OnItemClickListener, DragGridView.DragListener{
	/**
	 * Passed unchanged to showPreview along with the preview items.
	 */
	private String rTag;
	PhotoAdapter adapter;
	/**
	 * Copies of the grid settings, kept for the cell-size and height arithmetic. numColumns must
	 * be positive before any cell is drawn or any refresh runs, or the divisions throw.
	 */
	private int  numColumns;
	private int horizontalSpacing;
	private int verticalSpacing;

	public PhotoChooseView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public PhotoChooseView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}
	
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}

	public void setNumColumns(int numColumns) {
		super.setNumColumns(numColumns);
		this.numColumns = numColumns;
	}

	public void setHorizontalSpacing(int horizontalSpacing) {
		super.setHorizontalSpacing(horizontalSpacing);
		this.horizontalSpacing = horizontalSpacing;
	}

	public void setVerticalSpacing(int verticalSpacing) {
		super.setVerticalSpacing(verticalSpacing);
		this.verticalSpacing = verticalSpacing;
	}

	private void init() {
		adapter = new PhotoAdapter(getContext());
		setOnItemClickListener(this);
		// Refreshes once more 10 ms later. The height fix in notifyDataSetChanged only runs when
		// the grid already has a child to measure.
		postDelayed(new Runnable() {
			
			@Override
			public void run() {
				getAdapter().notifyDataSetChanged();
			}
		}, 10);
	}

	public void setR(String r) {
		this.rTag = r;
	}

	@Override
	public PhotoAdapter getAdapter() {
		return adapter;
	}

	/**
	 * 列表项点击
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		if (adapter.isAddButton(position)) {
			if (getContext() instanceof PhotoChooseActicity) {
				PhotoChooseActicity activity = (PhotoChooseActicity) getContext();
				// With 3 photos and a limit of 8, the host may add 5 more.
				int remaining = adapter.getMaxCount()
						- adapter.getPaths().size();
				activity.choosePhotos(adapter.getPaths(), remaining);
			}

		} else {
			// 预览
			if (getContext() instanceof PhotoChooseActicity) {
				PhotoChooseActicity co = (PhotoChooseActicity) getContext();
				List<String> list = adapter.getPaths();
				String[] data = new String[list.size()];
				list.toArray(data);
				if (data == null || data.length == 0) {
					return;
				}
				ArrayList<PreviewAdapter.PreviewItem> dataList = new ArrayList<PreviewAdapter.PreviewItem>();
				for (String str : data) {
					PreviewAdapter.PreviewItem item = new PreviewAdapter.PreviewItem();
					item.path = str;
					dataList.add(item);
				}
				// The tapped position is the preview's start index. It matches the path index
				// because the add cell is always last.
				co.showPreview(position, dataList, rTag);
			}
		}
	}

	public class PhotoAdapter extends BaseAdapter {
		private Context context;
		/**
		 * Replaced by a filtered copy on every refresh. Take a fresh getPaths() reference after
		 * notifyDataSetChanged.
		 */
		private ArrayList<String> paths = new ArrayList<String>();
		private int maxCount = 8;
		private int hiddenPosition = -1;

		public int getMaxCount() {
			return maxCount;
		}

		public void setHiddenPosition(int position) {
			hiddenPosition = position;
		}

		public ArrayList<String> getPaths() {
			return paths;
		}
		
		/**
		 * 更改view
		 */
		@Override 
		public void notifyDataSetChanged() {
			super.notifyDataSetChanged();
			// Keeps only paths whose file still exists, in their original order.
			ArrayList<String> list = new ArrayList<String>();
			for (int i = 0; i < paths.size(); i++) {
				String str = paths.get(i);
				File file = new File(str);
				if (file.exists()) {
					list.add(str);
				}
			}
			paths.clear();
			paths = list;
			
			if (getChildCount() > 0) {
				int height = getChildAt(0).getMeasuredHeight();
				if (height != -1) {
					ViewGroup.LayoutParams lp = getLayoutParams();
					// Rows are (count-1)/numColumns+1. For example, 5 cells in 4 columns give 2
					// rows, so the height is 2 cell heights plus 1 vertical spacing.
					lp.height = height * (((getCount() - 1) / numColumns) + 1) + verticalSpacing * ((getCount() - 1) / numColumns);
					setLayoutParams(lp);
				}
			}
		}

		public PhotoAdapter(Context context) {
			this.context = context;
		}

		public void swapItems(int fromPosition, int toPosition) {
			String fromPath = getPath(fromPosition);
			String toPath = getPath(toPosition);
			// Remove-then-insert at the same index leaves the list size unchanged, so both
			// positions stay valid. Both must be below paths.size().
			paths.remove(fromPosition);
			paths.add(fromPosition, toPath);
			paths.remove(toPosition);
			paths.add(toPosition, fromPath);
		}

		private boolean isAddButton(int position) {
			// The add cell is the last position, and only while there are fewer than maxCount
			// paths.
			return position == getCount() - 1 && paths.size() < maxCount;
		}

		@Override
		public int getCount() {
			// With 3 paths this gives 4 (the last is the add cell). With 8 or more it gives 8, and
			// no add cell is shown.
			int count = paths.size();
			if (count < maxCount) {
				count++;
			} else if (count >= maxCount) { // 最多八张图片
				count = maxCount;
			}
			return count;
		}

		public String getPath(int position) {
			return paths.get(position).toString();
		}

		@Override
		public Object getItem(int position) {
			return getPath(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// 每次都新建视图，不复用 convertView
			ImageView view = new ImageView(context);
			view.setScaleType(ImageView.ScaleType.CENTER_CROP);
			GridView gv = (GridView) parent;
			// Square cell side. For example, a 720 px wide grid with no padding, 4 columns and 8
			// px spacing gives (720-24)/4 = 174.
			int width = (gv.getMeasuredWidth()
					- gv.getPaddingLeft() - gv.getPaddingRight() - horizontalSpacing * (numColumns - 1)) / numColumns;
			view.setLayoutParams(new AbsListView.LayoutParams(width, width));
			convertView = view;
			ImageView imageView = (ImageView) convertView;
			if (isAddButton(position)) {
				imageView.setBackgroundResource(R.drawable.btn_add_photo);
				imageView.setImageResource(R.drawable.btn_add_photo1);
			} else {
				imageView.setBackgroundColor(Color.TRANSPARENT);
				String path = getPath(position);
				if (!TextUtils.isEmpty(path)) {
					PicassoWrapper.with(context)
							.load(new File(path)).resize(150, 150).centerCrop().skipMemoryCache().into(imageView);
				}
			}
			// The cell at hiddenPosition stays in the layout but is drawn invisible.
			if (hiddenPosition == position) {
				convertView.setVisibility(View.INVISIBLE);
			} else {
				convertView.setVisibility(View.VISIBLE);
			}
			return convertView;
		}

	}

	@Override
	public void onSwap(int from, int to) { // 交换
		adapter.swapItems(from, to);
		// Hides the cell that now holds the dragged photo until onDragEnd.
		adapter.setHiddenPosition(to);
		adapter.notifyDataSetChanged();
	}

	@Override
	public void onDragEnd() { // 结束拖拽
		// -1 matches no position, so every cell becomes visible again.
		adapter.setHiddenPosition(-1);
		adapter.notifyDataSetChanged();
	}

}
