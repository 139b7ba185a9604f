/*
 * Backs a BaseAdapter with one list of items, which supplies the count, the items and ids equal to
 * their positions. It also stores a list of sublists that only its getter reads. Each setter and
 * merge notifies observers after changing the list. addGroup appends a new batch after dropping a
 * capped number of existing duplicates near the tail, while addGroupFromHeader prepends one after
 * dropping every duplicate.
 */
package com.solnodor.sellersbussiness.platform.adapter;

import android.content.Context;
import android.widget.BaseAdapter;

import java.util.List;

public abstract class BaseGroupAdapter<T> extends BaseAdapter {
    Context mContext = null;
    /**
     * Stored as passed in, not copied, so the merge methods and clearAllData change the caller's
     * list in place.
     */
    List<T> mGroup = null;
    List<List<T>> mGroups = null;

    public BaseGroupAdapter(Context context) {
        mContext = context;
    }

    public Context getContext() {
        return mContext;
    }

    @Override
    public int getCount() {
        return mGroup == null ? 0 : mGroup.size();
    }

    @Override
    public Object getItem(int position) {
        // Assumes a list has been set; the position indexes straight into it.
        return mGroup.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public boolean isEmpty() {
        return mGroup == null ? true : mGroup.isEmpty();
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }

    public void setGroup(List<T> group) {
        mGroup = group;
        this.notifyDataSetChanged();
    }

    public void setSubGroup(List<List<T>> groups) {
        this.mGroups = groups;
        this.notifyDataSetChanged();
    }

    public void addGroup(List<T> group) {
        if (group != null) {
            if (mGroup == null) {
                mGroup = group;
            } else {
                // 最多移除的重复项个数
                int maxDelete = 0;
                // With 12 new items up to 5 existing duplicates are removed; with 7 the cap is 7 /
                // 3 = 2, and with fewer than 3 it is 0, so nothing is removed.
                if (group.size() >= 10) {
                    maxDelete = 5;
                } else {
                    maxDelete = group.size() / 3;
                }
                // Only about the last two thirds of the current list is checked, walking backwards
                // so a removal leaves unvisited indices in place; every match uses up one from the
                // cap, and once the cap is spent later matches are kept.
                for (int i = mGroup.size() - 1; i >= mGroup.size() / 3; i--) {
                    for (int j = 0; j < group.size(); j++) {
                        if (mGroup.get(i).equals(group.get(j))) {
                            maxDelete--;
                            if (maxDelete >= 0) {
                                mGroup.remove(i);
                            }
                            break;
                        }
                    }
                }
                mGroup.addAll(group);
            }
            this.notifyDataSetChanged();
        }
    }

    /**
     * 将数据加到头部，并移除已有数据中的重复项
     */
    public void addGroupFromHeader(List<T> group) {
        if (group != null) {
            if (mGroup == null) {
                mGroup = group;
            } else {
                // Unlike addGroup, every existing item equal to any new item is removed, so the
                // new batch's copies replace the old ones at the head.
                for (int i = mGroup.size() - 1; i >= 0; i--) {
                    for (int j = 0; j < group.size(); j++) {
                        if (mGroup.get(i).equals(group.get(j))) {
                            mGroup.remove(i);
                            break;
                        }
                    }
                }
                mGroup.addAll(0, group);
            }
            this.notifyDataSetChanged();
        }
    }

    public List<T> getGroup() {
        return mGroup;
    }

    public List<List<T>> getSubGroup() {
        return mGroups;
    }

    public void clearAllData(){
        if(mGroup != null){
            mGroup.clear();
            this.notifyDataSetChanged();
        }
    }
}
