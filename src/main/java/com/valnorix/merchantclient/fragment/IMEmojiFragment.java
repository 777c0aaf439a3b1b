/*
 * Builds a paged emoji picker from IMTextView.largeEmojiKeys and largeEmojiFiles, 18 emojis per
 * page in a 6-column grid. Each page is an MlsGridView with its own EmojiAdapter, shown in a
 * BannerView that is tied to a CirclePagerIndicator. gridViews and adapters are parallel lists
 * indexed by page. That lets onItemClick map a click on the visible grid to its adapter and pass
 * the emoji text to the listener set through setListener.
 */
package com.valnorix.merchantclient.fragment;

import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.LinearLayout;

import com.valnorix.merchantclient.AppConstants;
import com.valnorix.merchantclient.R;
import com.valnorix.merchantclient.adapter.ViewPagerAdapter;
import com.valnorix.merchantclient.im.EmojiAdapter;
import com.valnorix.merchantclient.im.IMTextView;
import com.valnorix.merchantclient.util.KeyboardUtil;
import com.valnorix.merchantclient.views.BannerView;
import com.valnorix.merchantclient.views.MlsGridView;
import com.valnorix.merchantclient.widget.CirclePagerIndicator;

import java.util.ArrayList;
import java.util.List;

public class IMEmojiFragment extends BaseFragment implements AdapterView.OnItemClickListener {
	private BannerView bannerView;
	private CirclePagerIndicator indicator;
	// all pages contained in this banner view
	private List<View> gridViews = new ArrayList<View>();
	/**
	 * Same index as gridViews: entry i is the adapter of page i.
	 */
	private List<EmojiAdapter> adapters = new ArrayList<EmojiAdapter>();
	// emoji grid item click callback
	private OnEmojiSelectedListener listener;

	public final void setListener(OnEmojiSelectedListener listener) {
		this.listener = listener;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View root = inflater.inflate(R.layout.im_emoji_fragment, null);
		bannerView = (BannerView) root.findViewById(R.id.im_emojichoose);
		indicator = (CirclePagerIndicator) root.findViewById(R.id.im_emoji_indicator);
		List<String> keys = IMTextView.largeEmojiKeys;
		List<String> values = IMTextView.largeEmojiFiles;
		// Rounds up: for example, 40 keys give 40 / 18 = 2 plus 1 for the remainder, so 3 pages,
		// the last holding 4 emojis.
		int pageCount = keys.size() / 18;
		if (keys.size() % 18 != 0) {
			pageCount++;
		}
		indicator.setPageCount(pageCount);
		indicator.setFillColor(Color.parseColor("#ff8383"));
		indicator.setStroke(Color.parseColor("#fbc9c9"), Paint.Style.FILL);
		indicator.setViewPager(bannerView);
		bannerView.setIndicator(indicator);
		// Cleared so that recreating the view does not append a second set of pages.
		gridViews.clear();
		adapters.clear();
		// create emoji view each page in the banner view
		for (int i = 0; i < pageCount; i++) {
			// For the last of 3 pages with 40 keys, this takes indices 36 to 40 through subList.
			List<String> currentKeys = keys.subList(i * 18, Math.min(i * 18 + 18, keys.size()));
			List<String> currentFiles = values.subList(i * 18, Math.min(i * 18 + 18, keys.size()));
			EmojiAdapter emojiAdapter = new EmojiAdapter(getActivity(), currentKeys, currentFiles);
			MlsGridView item = new MlsGridView(getActivity());
			item.setGravity(Gravity.CENTER);
			item.setAdapter(emojiAdapter);
			item.setOnItemClickListener(this);
			item.setNumColumns(6);
			item.setBackgroundColor(Color.TRANSPARENT);
			item.setStretchMode(GridView.STRETCH_COLUMN_WIDTH);
			item.setCacheColorHint(Color.TRANSPARENT);
			int pad = KeyboardUtil.dpToPx(getActivity(), 5);
			item.setPadding(pad, pad, pad, pad);
			item.setSelector(new ColorDrawable(Color.TRANSPARENT));
			item.setGravity(Gravity.CENTER);
			gridViews.add(item);
			adapters.add(emojiAdapter);
			LinearLayout.LayoutParams bannerLayoutParams = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			int visibleWidth = AppConstants.screenWidth - item.getPaddingLeft() - item.getPaddingRight();
			// Height is cell width times 3 rows plus vertical padding, in integer steps. For
			// example, a 720 px width with a 10 px pad gives 700 / 6 = 116, then 116 * 18 / 6 =
			// 348, plus 20, for 368 px.
			bannerLayoutParams.height = (visibleWidth / item.getNumColumns()) * 18 / item.getNumColumns() + pad * 2;
			bannerView.setLayoutParams(bannerLayoutParams);
		}
		bannerView.setAdapter(new ViewPagerAdapter(gridViews));
		return root;
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		int currentItem = bannerView.getCurrentItem();
		// Only clicks from the grid on the visible page are handled, so position indexes that
		// page's adapter.
		if (parent == gridViews.get(currentItem)) {
			String emojiText = adapters.get(currentItem).getEmojiText(position);
			if (listener != null) {
				listener.onEmojiSelected(emojiText);
			}
		}
	}

	public interface OnEmojiSelectedListener {
		void onEmojiSelected(String emoji);
	}
}
