package com.yd.bn.framges;

import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

/**
 * Two-level list on one RecyclerView: each group row is followed by its sub rows while the group is
 * expanded. A tap on a group row expands or collapses it; a tap on a sub row is reported with its
 * group index and its index inside the group. Groups start collapsed.
 */
public abstract class SecondaryListAdapter<GVH, SVH> extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private static final int TYPE_GROUP = 0;
    private static final int TYPE_SUB = 1;

    private List<DataTree> dataTrees = new ArrayList<>();
    //每个分组是否展开，下标与分组下标一致
    private List<Boolean> groupExpanded = new ArrayList<>();

    /**
     * Takes the new groups and redraws. A group keeps its expanded state when a group still
     * exists at its index, so reloading the same categories leaves the open ones open.
     */
    public void notifyNewData(List<DataTree> data) {
        dataTrees = data == null ? new ArrayList<DataTree>() : data;
        List<Boolean> states = new ArrayList<>();
        for (int i = 0; i < dataTrees.size(); i++) {
            states.add(i < groupExpanded.size() && groupExpanded.get(i));
        }
        groupExpanded = states;
        notifyDataSetChanged();
    }

    public abstract RecyclerView.ViewHolder groupItemViewHolder(ViewGroup parent);

    public abstract RecyclerView.ViewHolder subItemViewHolder(ViewGroup parent);

    public abstract void onGroupItemBindViewHolder(RecyclerView.ViewHolder holder, int groupItemIndex);

    public abstract void onSubItemBindViewHolder(RecyclerView.ViewHolder holder, int groupItemIndex, int subItemIndex);

    public abstract void onGroupItemClick(Boolean isExpand, GVH holder, int groupItemIndex);

    public abstract void onSubItemClick(SVH holder, int groupItemIndex, int subItemIndex);

    private boolean isExpanded(int groupIndex) {
        return groupIndex < groupExpanded.size() && groupExpanded.get(groupIndex);
    }

    private int subCount(int groupIndex) {
        List subs = dataTrees.get(groupIndex).getSubItems();
        return subs == null ? 0 : subs.size();
    }

    /**
     * Maps a list position to {group index, sub index}; the sub index is -1 for a group row.
     * Returns null for a position past the end.
     */
    private int[] itemStatus(int position) {
        int pos = 0;
        for (int g = 0; g < dataTrees.size(); g++) {
            if (pos == position) {
                return new int[]{g, -1};
            }
            pos++;
            if (isExpanded(g)) {
                int count = subCount(g);
                if (position < pos + count) {
                    return new int[]{g, position - pos};
                }
                pos += count;
            }
        }
        return null;
    }

    /**
     * List position of a group row.
     */
    private int groupPosition(int groupIndex) {
        int pos = 0;
        for (int g = 0; g < groupIndex; g++) {
            pos++;
            if (isExpanded(g)) {
                pos += subCount(g);
            }
        }
        return pos;
    }

    @Override
    public int getItemCount() {
        int count = 0;
        for (int g = 0; g < dataTrees.size(); g++) {
            count++;
            if (isExpanded(g)) {
                count += subCount(g);
            }
        }
        return count;
    }

    @Override
    public int getItemViewType(int position) {
        int[] status = itemStatus(position);
        return (status == null || status[1] == -1) ? TYPE_GROUP : TYPE_SUB;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == TYPE_SUB) {
            return subItemViewHolder(parent);
        }
        return groupItemViewHolder(parent);
    }

    @Override
    @SuppressWarnings("unchecked")
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
        int[] status = itemStatus(position);
        if (status == null) {
            return;
        }
        if (status[1] == -1) {
            onGroupItemBindViewHolder(holder, status[0]);
        } else {
            onSubItemBindViewHolder(holder, status[0], status[1]);
        }
        // The position is looked up again at tap time, since expanding other groups moves rows.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int adapterPosition = holder.getAdapterPosition();
                if (adapterPosition == RecyclerView.NO_POSITION) {
                    return;
                }
                int[] now = itemStatus(adapterPosition);
                if (now == null) {
                    return;
                }
                if (now[1] == -1) {
                    toggleGroup(now[0], holder);
                } else {
                    onSubItemClick((SVH) holder, now[0], now[1]);
                }
            }
        });
    }

    @SuppressWarnings("unchecked")
    private void toggleGroup(int groupIndex, RecyclerView.ViewHolder holder) {
        if (groupIndex >= groupExpanded.size()) {
            return;
        }
        boolean expand = !isExpanded(groupIndex);
        int start = groupPosition(groupIndex) + 1;
        int count = subCount(groupIndex);
        groupExpanded.set(groupIndex, expand);
        if (count > 0) {
            if (expand) {
                notifyItemRangeInserted(start, count);
            } else {
                notifyItemRangeRemoved(start, count);
            }
        }
        onGroupItemClick(expand, (GVH) holder, groupIndex);
    }

    /**
     * One group and its sub items.
     */
    public static class DataTree<K, V> {

        private K groupItem;
        private List<V> subItems;

        public DataTree(K groupItem, List<V> subItems) {
            this.groupItem = groupItem;
            this.subItems = subItems;
        }

        public K getGroupItem() {
            return groupItem;
        }

        public List<V> getSubItems() {
            return subItems;
        }
    }
}
