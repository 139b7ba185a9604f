/*
 * Feeds tool entries into item views and reuses each inflated row through a holder kept in the
 * view's tag. getView inflates tools_list_item only when no recycled view is passed in, then
 * rebinds the holder to the item at that position. The icon comes from the item's logo URL through
 * the application's bitmap utility, or else from a default drawable loaded once in the
 * constructor. Binding an item marked new also posts a ToolFragment.ToolHasNewEvent on the default
 * EventBus. Any exception while binding is logged, and the view is returned as it stands.
 */
package com.solnodor.sellersbussiness.butler.tool;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.solnodor.sellersbussiness.R;
import com.solnodor.sellersbussiness.butler.common.sys.MyApplication;
import com.solnodor.sellersbussiness.butler.order.view.ToolFragment;
import com.solnodor.sellersbussiness.platform.util.LogUtils;
import com.solnodor.sellersbussiness.platform.util.commons.StringUtils;

import de.greenrobot.event.EventBus;

import java.util.List;

public class ToolCenterAdapter extends BaseAdapter {

    private final LayoutInflater mInflater;
    private List<ToolCenterItemVo> toolCenterList;
    private Context context;
    /**
     * Shared by every row that has no logo URL, so the resource is resolved only once.
     */
    private Drawable toolItemPic;

    public ToolCenterAdapter(Context context, List<ToolCenterItemVo> toolCenterList) {
        this.context = context;
        this.mInflater = LayoutInflater.from(context);
        this.toolCenterList = toolCenterList;
        this.toolItemPic = context.getResources().getDrawable(R.drawable.product_def);
    }

    @Override
    public int getCount() {
        return toolCenterList.size();
    }

    @Override
    public ToolCenterItemVo getItem(int position) {
        // Returns null for a null or empty list; otherwise position must be within range or
        // List.get throws.
        return toolCenterList==null||toolCenterList.size()==0?null:toolCenterList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        try {
            ToolItemHolder holder;
            if (convertView == null) {
                // With a null root, the layout's root LayoutParams are not tied to any parent.
                convertView = this.mInflater.inflate(R.layout.tools_list_item, null);
                holder = new ToolItemHolder(convertView, position);
                // Keeping the holder in the tag lets recycled views skip the findViewById lookups.
                convertView.setTag(holder);
            } else {
                holder = (ToolItemHolder) convertView.getTag();
            }
            ToolCenterItemVo toolCenterItemVo = toolCenterList.get(position);
            // Runs on every call because a recycled view may still show another row's data.
            holder.setToolHolderData(toolCenterItemVo,position);
        }catch (Exception e){
            // Errors are only logged, and whatever convertView holds at this point is returned.
            LogUtils.e(e.getMessage(),e);
        }
        return convertView;
    }

    private class ToolItemHolder {
        private ImageView toolsItemImg;
        private TextView toolsItemText;
        private ImageView toolsIsNew;
        private int position;

        public ToolItemHolder(View view, int position) {
            this.position = position;
            toolsItemImg = (ImageView) view.findViewById(R.id.tools_item_image);
            toolsItemText = (TextView) view.findViewById(R.id.tools_item_text);
            toolsIsNew = (ImageView) view.findViewById(R.id.tools_is_new);
        }

        public void setToolHolderData(ToolCenterItemVo toolCenterItemVo, int position) {
            this.position = position;
            // A null or empty URL falls back to the default drawable. For example, an item with
            // logo URL "" shows product_def.
            if (!StringUtils.isEmpty(toolCenterItemVo.getItemLogoUrl())) {
                MyApplication.getInstance().getBitmapUtils().display(toolsItemImg, toolCenterItemVo.getItemLogoUrl());
            } else {
                // Setting the image explicitly replaces a logo left on a recycled ImageView.
                toolsItemImg.setImageDrawable(toolItemPic);
            }
            if (toolCenterItemVo.isItemNew()) {
                // Posted each time a new item is bound, so scrolling back to it posts the event
                // again.
                ToolFragment.ToolHasNewEvent toolHasNewEvent= new ToolFragment.ToolHasNewEvent(true);
                EventBus.getDefault().post(toolHasNewEvent);
                toolsIsNew.setVisibility(View.VISIBLE);
            } else {
                // Hides a badge that a recycled view may have shown for an earlier new item.
                toolsIsNew.setVisibility(View.GONE);
            }
            // When the name is empty, the TextView keeps whatever text it already had.
            if (!StringUtils.isEmpty(toolCenterItemVo.getItemName())) {
                toolsItemText.setText(toolCenterItemVo.getItemName());
            }
        }
    }
}
