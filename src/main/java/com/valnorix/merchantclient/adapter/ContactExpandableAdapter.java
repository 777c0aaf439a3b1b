/*
 * Feeds an ExpandableListView of contacts grouped by service. Each ServiceItem is a group, its
 * users are the children, and its info object carries the loading and noMore flags that shape the
 * list. getChildrenCount and getChildType agree on one of two layouts: a single empty placeholder
 * child, or one row per user followed by a load-more row while more can be fetched. getChildView
 * picks the layout from that type and binds avatar, nickname, star and blacklist markers, divider
 * and first label icon, resetting each so recycled views carry nothing over. Group headers are
 * inflated fresh on every call.
 */
package com.valnorix.merchantclient.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;

import com.valnorix.merchantclient.R;
import com.valnorix.merchantclient.model.ImageInfo;
import com.valnorix.merchantclient.model.ServiceListResponse.ServiceListData.ServiceItem;
import com.valnorix.merchantclient.model.UserDetailResponse.UserDetail;
import com.valnorix.merchantclient.util.ImageUtils;
import com.valnorix.merchantclient.util.KeyboardUtil;
import com.valnorix.merchantclient.util.ViewFinder;
import com.valnorix.merchantclient.widget.TextView;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Transformation;

import java.util.ArrayList;
import java.util.List;

public final class ContactExpandableAdapter extends BaseExpandableListAdapter {

    private Context context;

    /**
     * setGroups stores the caller's list itself, so later edits to that list show up after the
     * next notifyDataSetChanged.
     */
    private List<ServiceItem> groups = new ArrayList<ServiceItem>();

    public ContactExpandableAdapter(Context context) {
        this.context = context;
    }

    /**
     * True while any group's loading flag is set. It returns false when there are no groups.
     */
    public final boolean isLoading() {
        // The |= goes through every group rather than stopping at the first loading one; each
        // group's info must be non-null.
        boolean isLoading = false;
        for (int i = 0; i < getGroupCount(); i++) {
            isLoading |= getGroupAt(i).info.loading;
        }
        return isLoading;
    }

    /**
     * A null argument leaves the current groups in place and does not refresh.
     */
    public final void setGroups(List<ServiceItem> groups) {
        if (groups != null) {
            this.groups = groups;
            notifyDataSetChanged();
        }
    }

    /**
     * Valid only for user rows: childPosition must be below users.size(), so placeholder and
     * load-more positions must not be passed here.
     */
    public final UserDetail getChildAt(int groupPosition, int childPosition) {
        return getGroupAt(groupPosition).users.get(childPosition);
    }

    /**
     * Three view types, matching the values 0, 1 and 2 that getChildType returns; Android requires
     * every type to be below this count.
     */
    private int childTypeCount = 3;

    @Override
    public final int getChildTypeCount() {
        return childTypeCount;
    }

    /**
     * A group with null or no users gets 1 child, the placeholder. Otherwise it gets one per user,
     * plus the load-more row when noMore is false. For example, 5 users give 6 children with
     * more and 5 without.
     */
    @Override
    public final int getChildrenCount(int groupPosition) {
        int size;
        if (getGroupAt(groupPosition).users == null || getGroupAt(groupPosition).users.isEmpty()) {
            size = 1;
        } else {
            size = getGroupAt(groupPosition).users.size();
            if (!getGroupAt(groupPosition).info.noMore) {
                size++;
            }
        }
        return size;
    }

    public final ServiceItem getGroupAt(int groupPosition) {
        return groups.get(groupPosition);
    }

    @Override
    public final int getGroupCount() {
        return groups.size();
    }

    @Override
    public final long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public final Object getGroup(int groupPosition) {
        return getGroupAt(groupPosition);
    }

    @Override
    public final Object getChild(int groupPosition, int childPosition) {
        return getChildAt(groupPosition, childPosition);
    }

    @Override
    public final long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public final boolean hasStableIds() {
        return true;
    }

    /* (non-Javadoc)
     * @see android.widget.ExpandableListAdapter#getGroupView(int, boolean, android.view.View, android.view.ViewGroup)
     */
    @Override
    public final View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        ServiceItem group = getGroupAt(groupPosition);
        View groupView;
        // convertView is ignored and a new header is inflated on every call, so nothing from a
        // previous group can linger.
        groupView = View.inflate(context, R.layout.group_item, null);
        ImageView arrow = (ImageView) ViewFinder.findCachedView(groupView, R.id.group_arrow);
        if (isExpanded) {
            arrow.setImageResource(R.drawable.arrow_down);
        } else {
            arrow.setImageResource(R.drawable.arrow_right);
        }
        // With a null group only the arrow is set, and name and count keep the layout's defaults.
        if (group != null) {
            TextView serviceName = (TextView) ViewFinder.findCachedView(groupView, R.id.group_name);
            serviceName.setText(group.name);
            TextView totalCount = (TextView) ViewFinder.findCachedView(groupView, R.id.group_count);
            // Concatenating with an empty string turns total into a String for setText.
            totalCount.setText("" + group.total);
        }
        return groupView;
    }

    /* (non-Javadoc)
     * @see android.widget.ExpandableListAdapter#isChildSelectable(int, int)
     */
    @Override
    public final boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    @Override
    public final View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        View childView;
        // The type picks the layout: 0 is the placeholder for a group without users, 2 the
        // load-more row, 1 a contact. convertView is reused as it is, because the list hands back
        // only views of the same type.
        int itemType = getChildType(groupPosition, childPosition);
        if (itemType == 0) {
            if (convertView == null) {
                childView = View.inflate(context, R.layout.contact_empty_item, null);
            } else {
                childView = convertView;
            }
        } else if (itemType == 2) {
            if (convertView == null) {
                childView = View.inflate(context, R.layout.contact_loadmore_item, null);
            } else {
                childView = convertView;
            }
            ServiceItem serviceItem = getGroupAt(groupPosition);
            // The spinner follows the group's loading flag, so a refresh after the flag changes
            // shows or hides it.
            if (serviceItem.info.loading) {
                childView.findViewById(R.id.loadmore_progress).setVisibility(View.VISIBLE);
            } else {
                childView.findViewById(R.id.loadmore_progress).setVisibility(View.GONE);
            }
        } else {
            if (itemType == 1) {
                if (convertView == null) {
                    childView = View.inflate(context, R.layout.contact_item, null);
                } else {
                    childView = convertView;
                }
            } else {
                childView = convertView;
            }
            // Reached only for type 1 rows, so childPosition indexes a real user.
            UserDetail user = getChildAt(groupPosition, childPosition);
            ImageView headIconView;
            TextView usernameView;
            headIconView = (ImageView) ViewFinder.findCachedView(childView, R.id.head_icon);
            usernameView = (TextView) ViewFinder.findCachedView(childView, R.id.username);
            // Shows the default head at once so a recycled row never shows the previous contact's
            // avatar; an empty avatar URL leaves this default in place.
            headIconView.setImageResource(R.drawable.head_default_big);
            if (!TextUtils.isEmpty(user.avatar)) {
                Transformation transformation;
                // Only status 0 passes true to getCircleTransformation; 1, 2 and any other value
                // pass false.
                switch (user.status) {
                    case 0:
                        transformation = ImageUtils.getCircleTransformation(context, true);
                        Picasso.with(context).load(user.avatar).placeholder(R.drawable.head_default_big).error(R.drawable.head_default_big)
                                .transform(transformation)
                                .into(headIconView);
                        break;
                    case 1:
                        transformation = ImageUtils.getCircleTransformation(context, false);
                        Picasso.with(context).load(user.avatar).placeholder(R.drawable.head_default_big).error(R.drawable.head_default_big)
                                .transform(transformation)
                                .into(headIconView);
                        break;
                    case 2:
                        transformation = ImageUtils.getCircleTransformation(context, false);
                        Picasso.with(context).load(user.avatar).placeholder(R.drawable.head_default_big).error(R.drawable.head_default_big)
                                .transform(transformation)
                                .into(headIconView);
                        break;
                    default:
                        transformation = ImageUtils.getCircleTransformation(context, false);
                        Picasso.with(context).load(user.avatar).placeholder(R.drawable.head_default_big).error(R.drawable.head_default_big)
                                .transform(transformation)
                                .into(headIconView);
                        break;
                }
            }
            if (!TextUtils.isEmpty(user.nickname)) {
                usernameView.setText(user.nickname);
            } else {
                usernameView.setText("");
            }
            ImageView starView = (ImageView) ViewFinder.findCachedView(childView, R.id.star);
            ImageView blackerView = (ImageView) ViewFinder.findCachedView(childView, R.id.blacker);
            // The star shows only when star is 1. The blacklist marker shows only when star is 0
            // and inBlack is 1, so a starred contact never shows both: star 1 with inBlack 1 gives
            // the star alone.
            if (user.star == 1) {
                starView.setVisibility(View.VISIBLE);
            } else {
                starView.setVisibility(View.GONE);
            }
            if (user.star == 0) {
                if (user.inBlack == 1) {
                    blackerView.setVisibility(View.VISIBLE);
                } else {
                    blackerView.setVisibility(View.GONE);
                }
            } else {
                blackerView.setVisibility(View.GONE);
            }
            // The divider hides on the group's last child. While a load-more row follows, the last
            // user is not the last child and keeps its divider.
            if (childPosition == getChildrenCount(groupPosition) - 1) {
                ViewFinder.findCachedView(childView, R.id.line).setVisibility(View.GONE);
            } else {
                ViewFinder.findCachedView(childView, R.id.line).setVisibility(View.VISIBLE);
            }
            // Only the first icon is shown. With no icons or an empty URL the label view is
            // hidden, so a recycled row drops an old label.
            if (user.icons != null && user.icons.size() > 0) {
                ImageInfo icon = user.icons.get(0);
                if (!TextUtils.isEmpty(icon.url)) {
                    ImageView labelicon = (ImageView) ViewFinder.findCachedView(childView, R.id.labelicon);
                    labelicon.setVisibility(View.VISIBLE);
                    // The height is fixed at 16 dp in pixels; the width below follows from it.
                    int height = KeyboardUtil.dipToPx(context, 16);
                    // Keeps the icon's aspect ratio at a 16 dp height. Multiplying before dividing
                    // keeps precision: a 30x20 icon at height 32 gives 48, where 30/20*32 gives
                    // 32. An icon.height of 0 gives width 0, which lets Picasso keep the image's
                    // own aspect ratio.
                    int width = icon.height == 0 ? 0 : icon.width * height / icon.height;
                    Picasso.with(context).load(icon.url).resize(width, height).into(labelicon);
                } else {
                    ViewFinder.findCachedView(childView, R.id.labelicon).setVisibility(View.GONE);
                }
            } else {
                ViewFinder.findCachedView(childView, R.id.labelicon).setVisibility(View.GONE);
            }
        }
        return childView;
    }

    /**
     * Type 0 applies to every position of a group with no users. Type 2 applies only to the final
     * position when noMore is false. Everything else is type 1.
     */
    @Override
    public final int getChildType(int groupPosition, int childPosition) {
        int type = 1;
        if (getGroupAt(groupPosition).users == null || getGroupAt(groupPosition).users.isEmpty()) {
            type = 0;
        } else {
            ServiceItem serviceItem = getGroupAt(groupPosition);
            // getChildrenCount adds one slot when noMore is false, so its last index is the
            // load-more row: 5 users give 6 children, and position 5 is type 2.
            if (!serviceItem.info.noMore && childPosition == getChildrenCount(groupPosition) - 1) {
                type = 2;
            }
        }
        return type;
    }
}
