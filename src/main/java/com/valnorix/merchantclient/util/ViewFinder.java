/*
 * Looks up child views by id once, keeping them in a SparseArray stored as the parent's tag.
 */
package com.valnorix.merchantclient.util;

import android.util.SparseArray;
import android.view.View;

public final class ViewFinder {
  // caches looked-up child views in the parent's tag
  @SuppressWarnings("unchecked")
  public static <T extends View> T findCachedView(final View parent, final int id) {
    // The parent's tag must be unset or already this cache, because any other tag object fails
    // this cast.
    SparseArray<View> views = (SparseArray<View>) parent.getTag();
    if (views == null) {
      views = new SparseArray<View>();
      parent.setTag(views);
    }

    View view = views.get(id);
    if (view == null) {
      view = parent.findViewById(id);
      views.put(id, view);
    }
    return (T) view;
  }
}
