/*
 * Shows a photo, lets the user pick one filter and one stamp from a horizontal strip and applies
 * them in an MLSImageViewWithStamp. onCreate takes the image from the intent data or from an
 * ImageEffectTransferModel extra, builds the filter list from resources and requests the stamp
 * list over HTTP. hideLoading then calls populateItems, which lays out DataCache.items followed by
 * the filters; checkedStates is keyed by that combined index. onItemClick swaps filters by
 * reflection or loads stamps. onClick either saves a new image through PictureSavedListener or
 * returns the original URI with RESULT_OK.
 */
package com.valnorix.merchantclient.photo;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.valnorix.merchantclient.AppConstants;
import com.valnorix.merchantclient.R;
import com.valnorix.merchantclient.activity.BaseActivity;
import com.valnorix.merchantclient.http.HttpUtil;
import com.valnorix.merchantclient.model.BaseItem;
import com.valnorix.merchantclient.model.EffectDescriptor;
import com.valnorix.merchantclient.model.EffectOption;
import com.valnorix.merchantclient.model.ImageEffectTransferModel;
import com.valnorix.merchantclient.util.DataCache;
import com.valnorix.merchantclient.util.ImageUtils;
import com.valnorix.merchantclient.util.PhotoUtils;
import com.valnorix.merchantclient.widget.TextView;
import com.mlsimage.MLSImageViewWithStamp;
import com.mlsimage.filter.MLSFilter;
import com.squareup.picasso.Picasso;

import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

/**
 * 滤镜与图章的处理界面
 * 
 */
public class ImageFilterActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener {

    private View bottomBar;
    private View finishButton;
    private View cancelButton;
    private View selectorLayout;
    /**
     * Square placeholder, a screen width on each side, that onCreate fills directly from the
     * source image alongside imageView.
     */
    ImageView tempImage;
    MLSImageViewWithStamp imageView;
    View loadingView;
    HorizontalScrollView selectorScroll;
    /**
     * One-row grid inside selectorScroll; populateItems gives it the full row width so the scroll
     * view pans it sideways.
     */
    GridView selectorGrid;

    // 当前选中的滤镜下标，-1为未选中
    int selectedIndex = -1;

    // 默认无滤镜
    private String selectedFilterName = "";

    // 设置默认的图章名称
    private String selectedStampName = "";

    /**
     * Empty means no name has been chosen yet, and onClick then uses the current epoch
     * milliseconds plus .JPEG; a transfer model's tag presets it.
     */
    String outputFileName = "";

    SelectorAdapter selectorAdapter;

    // 滤镜及滤镜预览效果图
    List<EffectOption> filters = new ArrayList<EffectOption>();

    /**
     * The last filter clicked, or the transfer model's filter; the unchanged-image path of onClick
     * passes it back.
     */
    EffectOption selectedFilter = null;
    EffectDescriptor selectedStamp = null;

    /**
     * While true, the finish button ignores clicks.
     */
    boolean saving = false;

    /**
     * 0滤镜1图章
     */
    List<BaseItem> items = new ArrayList<BaseItem>();

    /**
     * Optional caller extra. When it has a sourceUri, that URI replaces the intent data URI and
     * tag, filter and stamp are preset; without one, no image is loaded.
     */
    private ImageEffectTransferModel transferModel;

    Uri imageUri;
    String imagePath;

    /**
     * Highlight flag per items index, read by getView for filter cells; populateItems and
     * refreshSelection set at most one entry true, and onItemClick moves that flag.
     */
    HashMap<Integer, Boolean> checkedStates = new HashMap<Integer, Boolean>();
    /**
     * Static, so the 45 and 8 dp that onCreate sets on a short screen also apply to later
     * instances in the same process.
     */
    static int itemWidthDp = 64;
    static int itemSpacingDp = 15;

    // 合并图章与滤镜数据，并按数量调整选择栏宽度
    void populateItems() {
        // Needs the filters from loadFilters and a filled DataCache.items; a second call appends
        // both lists again.
        items.addAll(DataCache.items);
        items.addAll(filters);
        selectorAdapter.notifyDataSetChanged();
        // Checks only the first filter, the none entry: with 3 stamps, index 3 is true and the
        // rest are false.
        for (int i = 0; i < items.size(); ++i) {
            if (i == DataCache.items.size()) {
                checkedStates.put(i, true);
            } else {
                checkedStates.put(i, false);
            }
        }
        // refreshSelection does nothing while selectedIndex is still -1.
        refreshSelection();

        int size = items.size();
        int itemWidth = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, itemWidthDp, getResources()
                .getDisplayMetrics());
        int itemSpacing = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, itemSpacingDp, getResources()
                .getDisplayMetrics());
        // The grid is exactly as wide as its columns plus spacing, one column per item: at density
        // 2, 10 items give (128 + 30) times 10 = 1580 px.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams((itemWidth + itemSpacing) * size,
                LinearLayout.LayoutParams.MATCH_PARENT);
        params.gravity = Gravity.CENTER;
        selectorGrid.setLayoutParams(params);
        selectorGrid.setColumnWidth(itemWidth);
        selectorGrid.setHorizontalSpacing(itemSpacing);
        selectorGrid.setStretchMode(GridView.NO_STRETCH);
        selectorGrid.setNumColumns(size);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.image_filter_layout);

        imagePath = this.getIntent().getStringExtra("r");
        Intent intent = this.getIntent();
        // The intent data URI is the default source; a transfer model's sourceUri overrides it
        // below.
        if (intent != null && intent.getData() != null) {
            imageUri = intent.getData();
        }
        if (intent != null && intent.getExtras() != null) {
            transferModel = intent.getExtras().getParcelable("ImageEffectTransferModel");
        }

        cancelButton = findViewById(R.id.imagefilter_btn_cancel);
        cancelButton.setOnClickListener(this);
        finishButton = findViewById(R.id.imagefilter_btn_finish);
        finishButton.setOnClickListener(this);
        loadingView = findViewById(R.id.imagefilter_loading);
        tempImage = (ImageView) findViewById(R.id.imagefilter_image_temp);
        tempImage.setLayoutParams(new RelativeLayout.LayoutParams(AppConstants.screenWidth, AppConstants.screenWidth));
        imageView = (MLSImageViewWithStamp) findViewById(R.id.imagefilter_image);

        // 底部滤镜view高度为164，完成按钮高度为60，利用屏幕宽高差计算底部view露出的空间
        int bottomHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 164, getResources()
                .getDisplayMetrics());
        int backBtnHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 60, getResources()
                .getDisplayMetrics());
        int marginDP = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 5, getResources()
                .getDisplayMetrics());
        // Room left under a square image after the 164 dp strip: a 1080 by 1920 screen at density
        // 3 gives 840 minus 492, which is 348 px. A negative result switches to compact margins, a
        // 60 dp finish button and smaller strip items below.
        int disHeight = Math.abs(AppConstants.screenHeight - AppConstants.screenWidth) - bottomHeight;
        bottomBar = findViewById(R.id.imagefilter_bottom_bar);
        selectorLayout = findViewById(R.id.imagefilter_selector_layout);
        if (disHeight < 0) {
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) bottomBar.getLayoutParams();
            layoutParams.topMargin = marginDP;
            layoutParams.bottomMargin = marginDP;
            bottomBar.setLayoutParams(layoutParams);

            RelativeLayout.LayoutParams layoutParams2 = (RelativeLayout.LayoutParams) finishButton.getLayoutParams();
            layoutParams2.width = backBtnHeight;
            layoutParams2.height = backBtnHeight;
            finishButton.setLayoutParams(layoutParams2);

            RelativeLayout.LayoutParams layoutParams3 = (RelativeLayout.LayoutParams) selectorLayout.getLayoutParams();
            layoutParams3.topMargin = marginDP;
            selectorLayout.setLayoutParams(layoutParams3);

            itemWidthDp = 45;
            itemSpacingDp = 8;
        }

        setLoading(true);

        tempImage.setVisibility(View.VISIBLE);
        String path = "";
        // Breaking out of this label skips only image loading; the selector setup and the request
        // after it still run.
        loadImage: {
            if (transferModel != null) {
                if (transferModel.sourceUri == null) {
                    break loadImage;
                }

                // 传入了处理model
                imageUri = transferModel.sourceUri;
                outputFileName = transferModel.tag;
                selectedFilter = transferModel.effectOption;
                selectedStamp = transferModel.effectDescriptor;
                // The listener is handed the model's filter, stamp and crop rectangle.
                imageView.setOnSetImageBitmapListener(new FilterBitmapListener(this, transferModel.effectOption,
                        transferModel.effectDescriptor, transferModel.cropRect));
            } else {
                imageView.setOnSetImageBitmapListener(new FilterRenderListener(this));
            }

            if (imageUri != null) {
                // Only file URIs yield a path, which is decoded through
                // PhotoUtils.loadRotatedBitmap; any other scheme goes straight to setImageURI.
                if (imageUri.getScheme().equals(ContentResolver.SCHEME_FILE)) {
                    path = imageUri.getPath();
                }
                if (("").equals(path)) {
                    tempImage.setImageURI(imageUri);
                } else {
                    tempImage.setImageBitmap(PhotoUtils.loadRotatedBitmap(path));
                }

                imageView.setImage(imageUri);
            }
        }

        selectorScroll = (HorizontalScrollView) findViewById(R.id.imagefilter_selector_parent);
        selectorGrid = (GridView) findViewById(R.id.imagefilter_selector);
        selectorAdapter = new SelectorAdapter();
        selectorGrid.setAdapter(selectorAdapter);
        selectorGrid.setOnItemClickListener(this);

        // The filter list is complete before the stamp request is issued.
        loadFilters();

        // 遍历加载图章
        List params = new ArrayList();
        String url = "club/shoppingshow_chartlet";// 获取模板
        // No parameters are sent; FilterDataListener handles the stamp list response.
        HttpUtil.request(params, url, "GET", new FilterDataListener(this));
    }

    private void loadFilters() {
        String[] names = getResources().getStringArray(R.array.filter_name);
        String[] classStrings = getResources().getStringArray(R.array.filter_class);
        TypedArray typedArray = getResources().obtainTypedArray(R.array.filter_img);
        // The parallel arrays are cut to the shortest one: 12 names, 12 classes and 11 images
        // build 11 filters.
        int count = Math.min(classStrings.length, Math.min(names.length, typedArray.length()));

        EffectOption filterModel;
        for (int i = 0; i < count; ++i) {
            filterModel = new EffectOption();
            filterModel.label = names[i];
            // id 0 marks a filter for the switches in onItemClick and getView.
            filterModel.id = 0;
            // Class name that onItemClick instantiates by reflection.
            filterModel.key = classStrings[i];
            // Preview drawable id, -1 if missing, passed to setImageResource in getView.
            filterModel.index = typedArray.getResourceId(i, -1);
            filters.add(filterModel);
        }
        typedArray.recycle();

        selectedFilterName = filters.get(0).label; // 默认是none、没特效。
    }

    /**
     * Converts selectedIndex from a filters index to a grid position by adding
     * DataCache.items.size(), marks only that cell, scrolls and redraws; with 4 stamps,
     * selectedIndex 2 marks position 6.
     */
    final void refreshSelection() {

        if (selectedIndex != -1) {
            selectedFilterName = filters.get(selectedIndex).label;
            // 选项添加标志位
            for (int i = 0; i < items.size(); ++i) {
                if (i == DataCache.items.size() + selectedIndex) {
                    checkedStates.put(i, true);
                } else {
                    checkedStates.put(i, false);
                }
            }

            new Handler().postDelayed(new ScrollToLastItem(this), 5);
            selectorGrid.setSelection(DataCache.items.size() + selectedIndex);

            selectorAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.imagefilter_btn_finish:
            if (!saving) {
                setLoading(true);
                int firstFilterIndex = DataCache.items.size();
                // && binds tighter than ||, so the image is exported when the first (none) filter
                // is not checked, or when a stamp remains on the image. With 3 stamps,
                // checkedStates.get(3) being false means another filter is selected. Otherwise
                // nothing changed, and the original URI is returned.
                if (checkedStates != null && checkedStates.size() > firstFilterIndex
                        && checkedStates.get(firstFilterIndex) == false || !imageView.isStampDelete()) {
                    // 导出图片
                    if (("").equals(outputFileName)) {
                        outputFileName = System.currentTimeMillis() + ".JPEG";
                    }
                    PictureSavedListener saved = new PictureSavedListener(this);
                    // Completion is reported to PictureSavedListener, which receives this
                    // activity.
                    imageView.saveToPictures("MLSImage", outputFileName, saved);
                } else {
                    // 不做处理返回
                    Intent data = new Intent();

                    // Source and output are both the original URI, with an empty tag, the current
                    // filter and no stamp or crop.
                    ImageEffectTransferModel positionModel = new ImageEffectTransferModel();
                    positionModel.sourceUri = imageUri;
                    positionModel.outputUri = imageUri;
                    positionModel.tag = "";
                    positionModel.effectOption = selectedFilter;
                    positionModel.effectDescriptor = null;
                    positionModel.cropRect = null;

                    Bundle bd = new Bundle();
                    bd.putParcelable("ImageEffectTransferModel", positionModel);
                    data.putExtras(bd);
                    this.setResult(RESULT_OK, data);

                    setLoading(false);
                    finish();
                }
            }
            break;
        case R.id.imagefilter_btn_cancel:
            // Without setResult, the caller receives the default canceled result.
            finish();
            break;
        default:
            break;
        }
    }

    /**
     * 选择GridView
     * 
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Stamps and filters are told apart by BaseItem.id, not by position.
        BaseItem baseModel = items.get(position);
        switch (baseModel.id) {
        case 1:
            // 图章
            EffectDescriptor descriptor = (EffectDescriptor) baseModel;

            // 当前图章未删除时不能切换图章
            boolean isStampDelete = imageView.isStampDelete();
            // A stamp still on the image blocks switching: clicking that same stamp is ignored
            // silently, while a different one shows a toast.
            if (!isStampDelete) {
                if (!selectedStampName.equals(descriptor.label)) {
                    Toast.makeText(this, getResources().getString(R.string.imagefilter_toast_txt), Toast.LENGTH_SHORT)
                            .show();
                }
                return;
            }

            selectedStamp = descriptor;
            // The name is recorded only for positions in the stamp range.
            if (position >= 0 && position < DataCache.items.size()) {
                selectedStampName = descriptor.label;

            }

            // descriptor.path goes to ImageUtils.loadImageAsync together with a StampLoadCallback
            // holding the descriptor.
            ImageUtils.loadImageAsync(descriptor.path, new StampLoadCallback(this, descriptor), this);

            break;
        case 0:
            // 滤镜功能
            EffectOption filterModel = (EffectOption) baseModel;
            selectedFilter = filterModel;

            // Clicking the filter already in effect returns before any redraw.
            if (!selectedFilterName.equals(filterModel.label)) {
                // 遍历选中改变效果
                if (checkedStates.get(position) == false) {
                    // Clears every true flag, then marks the clicked position, so only one cell
                    // stays highlighted.
                    Iterator iter = checkedStates.keySet().iterator();
                    while (iter.hasNext()) {
                        int key = (Integer) iter.next();
                        boolean val = checkedStates.get(key);
                        if (val)
                            checkedStates.put(key, false);
                    }
                    // 选中项添加蒙版
                    checkedStates.put(position, true);
                }

                // 判断是点击的图章还是滤镜
                if (position >= DataCache.items.size() && position < items.size()) {
                    selectedFilterName = filterModel.label;
                }

                try {
                    MLSFilter filter = null;
                    // The first filter entry is built with its no-argument constructor and all
                    // others with a Context constructor; a reflection failure is printed, and
                    // imageView keeps its current filter.
                    if (position == DataCache.items.size()) {
                        // 判断是否为无滤镜本身
                        filter = ((MLSFilter) Class.forName(filterModel.key).newInstance());
                    } else {
                        filter = ((MLSFilter) Class.forName(filterModel.key).getConstructor(Context.class)
                                .newInstance(this));
                    }

                    imageView.setNewFilter(filter);
                } catch (ClassNotFoundException e) {
                    e.printStackTrace();
                } catch (InstantiationException e) {
                    e.printStackTrace();
                } catch (IllegalAccessException e) {
                    e.printStackTrace();
                } catch (NoSuchMethodException e) {
                    e.printStackTrace();
                } catch (IllegalArgumentException e) {
                    e.printStackTrace();
                } catch (InvocationTargetException e) {
                    e.printStackTrace();
                }
            } else {
                return;
            }

            break;
        default:
            break;
        }

        // Redraw so getView shows the new highlight.
        selectorAdapter.notifyDataSetChanged();
    }

    final class SelectorAdapter extends BaseAdapter {

        /**
         * 1 dp border width around stamp cells and the checked filter cell.
         */
        private int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1, getResources()
                .getDisplayMetrics());

        public SelectorAdapter() {
        }

        @Override
        public final int getCount() {
            return items.size();
        }

        @Override
        public final Object getItem(int i) {
            return items.get(i);
        }

        @Override
        public final long getItemId(int i) {
            return i;
        }

        @Override
        public final View getView(int pos, View view, ViewGroup viewgroup) {
            // A new row view is inflated on every call; the passed view is not reused.
            view = getLayoutInflater().inflate(R.layout.image_filter_selector_item, null);
            TextView name = (TextView) view.findViewById(R.id.imagefiter_selector_name);
            ImageView image = (ImageView) view.findViewById(R.id.imagefiter_selector_image);

            // 适配底部空遮挡
            int bottomHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 164, getResources()
                    .getDisplayMetrics());
            // Same short-screen test as onCreate; when it holds, previews are forced to 45 dp to
            // match itemWidthDp.
            int disHeight = Math.abs(AppConstants.screenHeight - AppConstants.screenWidth) - bottomHeight;
            if (disHeight < 0) {
                int width = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 45, getResources()
                        .getDisplayMetrics());
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(width, width);
                image.setLayoutParams(layoutParams);
            }

            BaseItem baseModel = items.get(pos);
            switch (baseModel.id) {
            case 1:
                // 图章
                EffectDescriptor descriptor = (EffectDescriptor) items.get(pos);
                name.setText(descriptor.label);

                image.setBackgroundResource(R.drawable.imagefilter_stamp_bg);
                image.setPadding(padding, padding, padding, padding);
                // descriptor.title is what Picasso loads as the thumbnail, and only when it is
                // non-empty.
                if (!TextUtils.isEmpty(descriptor.title))
                    Picasso.with(ImageFilterActivity.this).load(descriptor.title).into(image);

                break;

            case 0:
                // 滤镜功能
                EffectOption filter = (EffectOption) items.get(pos);
                name.setText(filter.label);

                // The colour is visible around the preview only where padding is set below, so
                // unchecked cells look borderless.
                image.setBackgroundColor(Color.parseColor("#ff679a"));
                // 选中项留出内边距以显示边框
                if (checkedStates.get(pos)) {
                    image.setPadding(padding, padding, padding, padding);
                } else {
                    image.setPadding(0, 0, 0, 0);
                }

                image.setImageResource(filter.index);

                break;
            default:
                break;
            }
            return view;
        }

    }

    /**
     * Called when the stamp list request ends, on success or failure: the selector is filled with
     * the stamps received (if any) and the filters, and the spinner goes off.
     */
    final void hideLoading() {
        populateItems();
        setLoading(false);
    }

    /**
     * Runs ProgressVisibilityTask through runOnUiThread, so it may be called from any thread;
     * before loadingView is found it does nothing.
     */
    final void setLoading(boolean loading) {
        if (loadingView != null) {
            runOnUiThread(new ProgressVisibilityTask(this, loading));
        }
    }

}
