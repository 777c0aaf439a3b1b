/*
 * Grid view that stores the column count passed to setNumColumns and returns that stored value
 * from getNumColumns.
 */
package com.valnorix.merchantclient.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewDebug;
import android.widget.GridView;

public class MlsGridView extends GridView{

    private int numColumns;

    public MlsGridView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }


    public MlsGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MlsGridView(Context context) {
        super(context);
    }

    @Override
    public void setNumColumns(int numColumns) {
        this.numColumns = numColumns;
        super.setNumColumns(numColumns);
    }

    @Override
    @ViewDebug.ExportedProperty
    public int getNumColumns() {
        // Returns the requested value, so AUTO_FIT comes back as given rather than as a count
        // worked out during layout.
        return numColumns;
    }

}
