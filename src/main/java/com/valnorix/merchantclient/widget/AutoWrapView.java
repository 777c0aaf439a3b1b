/*
 * Lays out text labels left to right and wraps them onto new rows, with an optional trailing input
 * field for typing new labels. Every child carries a LabelTag: onMeasure writes each child's box
 * into its tag and onLayout places the child from it. addLabelView re-adds the input field after
 * each new label, so the field stays the last child. commitInput, addLabelView and removeLabel
 * report changes through OnLabelChangeListener, and joinLabels turns the labels back into one
 * string.
 */
package com.valnorix.merchantclient.widget;

import android.content.Context;
import android.text.InputFilter;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.valnorix.merchantclient.R;
import com.valnorix.merchantclient.im.ImListModel;
import com.valnorix.merchantclient.util.KeyboardUtil;

import java.util.List;

public class AutoWrapView extends ViewGroup {

    /**
     * Callbacks for label changes; onLabelRemoved is also sent for a label that addLabelView
     * refused because the limit was reached.
     */
    public interface OnLabelChangeListener {

        void onLabelAdded(ImListModel.ImModelItem.Label label);

        void onLabelRemoved(ImListModel.ImModelItem.Label label);

    }

    /**
     * Per-child layout box filled in by onMeasure and read by onLayout; label is null for the
     * input field, so it never matches a text lookup.
     */
    final class LabelTag {
        ImListModel.ImModelItem.Label label;
        int left;
        int top;
        int right;
        int bottom;
    }

    private int spacing; // 间距
    private int innerPadding;
    /**
     * Holds a color resource id, not a color value; it is resolved through getColorStateList when
     * each child is built.
     */
    private int labelTextColor;
    private int labelTextSize;
    private int labelBackground = 0;
    private int minHeight;
    /**
     * Counts labels only: the limit checks subtract one child for the input field.
     */
    private int maxLabelCount = 10;
    /**
     * When non-zero, it forces one row height for every child; at 0 each child's measured height
     * is used.
     */
    private int childHeight;
    String pendingText;
    EditText inputField;
    OnLabelChangeListener listener;

    /**
     * Sets defaults: 10dp spacing and inner padding, 14 text size, 25dp minimum height, and a
     * click handler that commits input on tap.
     */
    public AutoWrapView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        labelBackground = R.drawable.labeltip_bg;
        spacing = KeyboardUtil.dpToPx(getContext(), 10);
        innerPadding = KeyboardUtil.dpToPx(getContext(), 10);
        labelTextColor = R.color.labeltip_color;
        labelTextSize = 14;
        minHeight = KeyboardUtil.dpToPx(getContext(), 25);
        setOnClickListener(new AutoWrapClickListener(this));
    }

    /**
     * Turns the input field's text into a selected label and clears the field; nothing happens
     * without an input field or with empty text.
     */
    public final void commitInput() {
        if (inputField != null && !TextUtils.isEmpty(inputField.getText())) {
            int count = getChildCount();
            // With 10 labels plus the input field there are 11 children, so 11 - 1 == 10 blocks an
            // eleventh label and only shows the toast.
            if (count - 1 == maxLabelCount) {
                Toast.makeText(getContext(), "最多支持" + maxLabelCount + "个标签", Toast.LENGTH_SHORT)
                    .show();
            }
            else {
                ImListModel.ImModelItem.Label label = new ImListModel.ImModelItem.Label();
                label.selected = true;
                label.labelText = inputField.getText().toString();
                inputField.setText("");
                // A label whose text duplicates an existing one gets no new view, but the listener
                // below is still told it was added.
                if (findLabelView(label) == null) {
                    addLabelView(label);
                }
                if (listener != null) {
                    listener.onLabelAdded(label);
                }
                inputField.requestFocus();
            }
        }
    }

    public final void setListener(OnLabelChangeListener listener) {
        this.listener = listener;
    }

    public AutoWrapView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Adds each label in list order; a null list is ignored. The limit check in addLabelView can
     * stop later entries.
     */
    public final void addLabels(List<ImListModel.ImModelItem.Label> labels) {
        if (labels != null) {
            for (int i = 0; i < labels.size(); i++) {
                addLabelView(labels.get(i));
            }
        }
    }

    /**
     * Builds the typing field and appends it as the last child.
     */
    public final void addInputField() {
        EditText inputField = new EditText(getContext());
        // Input is capped at 8 characters, and SemicolonFilter drops a typed ";".
        inputField.setFilters(new InputFilter[] { new InputFilter.LengthFilter(8), new SemicolonFilter(this) });
        this.inputField = inputField;
        inputField.addTextChangedListener(new LabelTextWatcher(this, inputField));
        inputField.setOnEditorActionListener(new AutoWrapViewEditorActionListener(this));
        inputField.setHint("输入标签");
        // An empty tag, so onMeasure and onLayout can cast it like any label's tag.
        inputField.setTag(new LabelTag());
        try {
            inputField.setTextColor(getResources().getColorStateList(labelTextColor));
        } catch (Exception e) {
            inputField.setText(labelTextColor);
        }
        inputField.setTextSize(labelTextSize);
        inputField.setSingleLine(true);
        inputField.setGravity(Gravity.LEFT | Gravity.CENTER);
        inputField.setPadding(innerPadding, innerPadding / 2, innerPadding, innerPadding / 2);
        addView(inputField);

        // The key listener is attached after the field is added to the view.
        inputField.setOnKeyListener(new AutoWrapViewBackspaceListener(this, inputField));
    }

    /**
     * Appends a label view. Past the limit it is refused, the listener gets onLabelRemoved and no
     * view is added. The limit applies only while an input field exists.
     */
    public final void addLabelView(ImListModel.ImModelItem.Label lable) {
        if (inputField != null) {
            int count = getChildCount();
            if (count - 1 == maxLabelCount) {
                Toast.makeText(getContext(), "最多支持" + maxLabelCount + "个标签", Toast.LENGTH_SHORT)
                    .show();
                if (listener != null) {
                    listener.onLabelRemoved(lable);
                }
                return;
            }
        }
        android.widget.TextView t = new android.widget.TextView(getContext());
        t.setSelected(lable.selected);
        LabelTag tag = new LabelTag();
        tag.label = lable;
        t.setTag(tag);
        t.setText(lable.labelText);
        try {
            t.setTextColor(getResources().getColorStateList(labelTextColor));
        } catch (Exception e) {
            t.setText(labelTextColor);
        }
        t.setTextSize(labelTextSize);
        t.setSingleLine(true);
        t.setGravity(Gravity.CENTER);

        if (labelBackground != 0) {
            t.setBackgroundResource(labelBackground);
        }
        t.setPadding(innerPadding, innerPadding / 2, innerPadding, innerPadding / 2);
        addView(t);
        // Clicks on the label are handled by LabelSelectListener with this view, the label view
        // and its label.
        t.setOnClickListener(new LabelSelectListener(this, t, lable));
        // Moving the input field to the end keeps it after the new label, which the count - 1
        // limit checks and joinLabels rely on.
        if (inputField != null) {
            removeView(inputField);
            addView(inputField);
        }
    }

    /**
     * Removes the first child whose label text equals the given label's text and requests a new
     * layout; other fields are not compared.
     */
    public final void removeLabel(ImListModel.ImModelItem.Label label) {
        int count = getChildCount();
        for (int i = 0; i < count; i++) {
            View child = getChildAt(i);
            LabelTag tag = (LabelTag) child.getTag();
            ImListModel.ImModelItem.Label l = tag.label;
            if (l != null && !TextUtils.isEmpty(l.labelText) && l.labelText.equals(label.labelText)) {
                removeView(child);
                requestLayout();
                break;
            }
        }
    }

    /**
     * Positions come only from the tags filled in by the last onMeasure; this method computes
     * nothing.
     */
    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int count = getChildCount();
        for (int i = 0; i < count; i++) {
            View child = getChildAt(i);
            LabelTag tag = (LabelTag) child.getTag();
            child.layout(tag.left, tag.top, tag.right, tag.bottom);
        }
    }

    /**
     * Flow layout: each child is measured at its natural width and placed after the previous child
     * until a row is full.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int totalWidth = MeasureSpec.getSize(widthMeasureSpec);
        int count = getChildCount();
        // With a zero width, only the super measurement applies and tags keep their old positions.
        if (totalWidth != 0) {
            int origX = 0;
            int origY = 0;
            int maxBottom = 0;
            for (int i = 0; i < count; i++) {
                View child = getChildAt(i);
                child.measure(View.MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
                    heightMeasureSpec);
                int childWidth = child.getMeasuredWidth();
                int childHeight = 0;
                if (this.childHeight == 0) {
                    childHeight = child.getMeasuredHeight();
                }
                else {
                    childHeight = this.childHeight;
                }
                LabelTag tag = (LabelTag) child.getTag();
                // The trailing spacing counts toward the fit. Take width 300, spacing 30 and
                // children 100 wide: the first goes at 0, the second at 130 (130+100+30=260 fits),
                // and the third needs 260+100+30=390, so it wraps to x=0 on the next row.
                if (origX + childWidth + spacing > totalWidth) {
                    origX = 0;
                    origY += childHeight + spacing;
                }
                tag.left = origX;
                tag.top = origY;
                tag.right = origX + childWidth;
                tag.bottom = origY + childHeight;
                origX = tag.right + spacing;
                maxBottom = tag.bottom > maxBottom ? tag.bottom : maxBottom;
            }
            // Height is the lowest child bottom, but never less than minHeight (25dp).
            setMeasuredDimension(totalWidth, maxBottom < minHeight ? minHeight : maxBottom);
        }
    }

    /**
     * Matches by text only and returns the first view whose non-empty label text equals the given
     * text, or null.
     */
    public final View findLabelView(ImListModel.ImModelItem.Label label) {
        int count = getChildCount();
        for (int i = 0; i < count; i++) {
            View view = getChildAt(i);
            LabelTag tag = (LabelTag) view.getTag();
            ImListModel.ImModelItem.Label l = tag.label;
            if (l != null && !TextUtils.isEmpty(l.labelText) && l.labelText.equals(label.labelText)) {
                return view;
            }
        }
        return null;
    }


    /**
     * Joins chip texts with separator, leaving out the trailing input field; e.g. "a", "b" with ";"
     * gives "a;b".
     */
    public final String joinLabels(String separator) {
        StringBuffer sb = new StringBuffer();
        int count = getChildCount();
        // Leaves out the last child, which is the input field whenever one exists.
        if (inputField != null) {
            count -= 1;
        }
        for (int i = 0; i < count; i++) {
            View child = getChildAt(i);
            LabelTag tag = (LabelTag) child.getTag();
            if (tag != null && tag.label != null && !TextUtils.isEmpty(tag.label.labelText)) {
                if (i != 0) {
                    sb.append(separator);
                }
                sb.append(tag.label.labelText);
            }
        }
        return sb.toString();
    }


}
