/*
 * Flattens a list of groups, each with its own children, into one RecyclerView list in which a
 * group row is followed by its child rows only while that group is expanded. A parallel list of
 * flags, one per group, records expansion. getItemCount and resolvePosition both walk these flags
 * to map a flat adapter position to a group index and, for a child row, a child index. Subclasses
 * create and bind the two kinds of row through the abstract hooks. A tap on a group row flips its
 * flag and tells RecyclerView exactly which range of child rows appeared or vanished. Until
 * setGroups is called the list shows nothing, and every group starts collapsed.
 */
package com.zalvenor.www.adapter;

import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

/**
 * @desc : 可展开/收起的分组列表
 * @param : GVH 分组的 ViewHolder  SVH 子项的 ViewHolder
 */
public abstract class ExpandableGroupAdapter<GVH , SVH extends RecyclerView.ViewHolder>
        extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    //  分组数据
    private List<GroupItem> groups = new ArrayList<>();

    //  每个分组是否展开
    private List<Boolean> expanded = new ArrayList<>();
// 外部调用
    public void setGroups(List<GroupItem> groups) {
        // The caller's list itself is stored, and the flags are sized only here, so adding or
        // removing groups later needs another setGroups call.
        replaceGroups(groups);
    }

    /**
     * Groups and flags are replaced together because every index walk below relies on both lists
     * having the same size.
     */
    private final void replaceGroups(List source) {
        groups = source;
        // Every group starts collapsed. expanded is cleared and rebuilt.
        expanded.clear();
        resetExpanded(expanded);

        // A full refresh is needed because every row position may have changed.
        notifyDataSetChanged();
    }

    private void resetExpanded(List<Boolean> expandedBools  ) {
        for (int i = 0; i < groups.size(); i++) {
            Boolean b = false;
//            默认收起
            expandedBools.add(b);
        }
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        // The view type from getItemViewType picks which hook builds the holder; any other type
        // yields null.
        if (i == FlatPosition.TYPE_GROUP) {
            return onCreateGroupViewHolder(viewGroup);
        } else if (i == FlatPosition.TYPE_CHILD) {
            return onCreateChildViewHolder(viewGroup);
        }
        return null;
    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The position is resolved again on every bind because rows shift as groups open and
        // close.
        FlatPosition flatPosition = resolvePosition(position);

        GroupItem group = groups.get(flatPosition.getGroupIndex());
        if (flatPosition.getType() == FlatPosition.TYPE_GROUP) {
            onBindGroupViewHolder(holder, flatPosition.getGroupIndex());
//            点击分组时展开或收起其子项
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The group index comes from the position resolved at bind time. The inserted
                    // or removed range starts just after this group row's current adapter
                    // position.
                    int groupIndex = flatPosition.getGroupIndex();
                    boolean isExpanded = expanded.get(groupIndex);
                    // When expanding, the hook receives the state before the tap (false), then the
                    // flag is set and the children are announced as inserted right below the
                    // group: a group at position 3 with 2 children inserts positions 4 and 5. The
                    // flag changes first so getItemCount already agrees with the announced change.
                    if(!isExpanded){
                        onGroupExpandChanged(false,(GVH)holder,groupIndex);
                        expanded.set(groupIndex, true);
                        notifyItemRangeInserted(holder.getAdapterPosition() + 1, group.getChildren().size());
                    }else{
                        // Collapsing mirrors expanding: the hook receives true, the flag is
                        // cleared, and the same child range is announced as removed.
                        onGroupExpandChanged(true,(GVH)holder,groupIndex);
                        expanded.set(groupIndex, false);
                        notifyItemRangeRemoved(holder.getAdapterPosition() + 1, group.getChildren().size());
                    }

                }
            });

        } else if (flatPosition.getType() == FlatPosition.TYPE_CHILD) {
            onBindChildViewHolder(holder, flatPosition.getGroupIndex(), flatPosition.getChildIndex());
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                   @Override
                   public void onClick(View v) {
                       onChildClick((SVH) holder, flatPosition.getGroupIndex(), flatPosition.getChildIndex());
                   }
               }
            );
        }
    }

    @Override
    public final int getItemCount() {
        // With no groups set the list is empty.
        if (expanded.size() == 0) return 0;

        int cnt = 0;
        // A collapsed group counts one row and an expanded group counts its own row plus its
        // children. With groups of 2 and 3 children and only the second expanded, the count is 1 +
        // (1 + 3) = 5.
        for (int i = 0; i < groups.size(); i++) {
            if (expanded.get(i)) {
                cnt += groups.get(i).getChildren().size() + 1;
            } else {
                cnt++;
            }
        }
        return cnt;
    }

    @Override
    public final int getItemViewType(int position) {
        // The type comes from the resolved position, so group rows and child rows get different
        // holders.
        return resolvePosition(position).getType();
    }

    // 将列表位置换算成分组下标和子项下标
    private FlatPosition resolvePosition(int position) {
        // A new result defaults to type 0 (TYPE_GROUP) and child index -1.
        FlatPosition ret = new FlatPosition();


        int i = 0;//CurrGroup
        int currPosition = 0;
        // currPosition is the flat position of group i's row. Each pass either finds position on
        // that row, or, having just passed it, places position among group i-1's children, whose
        // first child sits at currPosition minus that group's child count. Example: groups of 2
        // and 3 children with the first expanded put group rows at 0 and 3, so position 2 stops at
        // i = 1 with currPosition 3 and gives group 0, child 2 - (3 - 2) = 1.
        for (i = 0; i < expanded.size(); i++) {
            if (currPosition == position) {
                ret.setType(FlatPosition.TYPE_GROUP);
                ret.setGroupIndex(i);
                break;
            } else if (currPosition > position) {
                ret.setType(FlatPosition.TYPE_CHILD);
                ret.setGroupIndex(i - 1);
                ret.setChildIndex(position - (currPosition - groups.get(i - 1).getChildren().size()));
                break;
            } else {
                currPosition++;

                boolean isExpanded = expanded.get(i);
                if (isExpanded) {
                    currPosition += groups.get(i).getChildren().size();
                }
            }
        }

        // When the loop ends without a break, position lies past the last group's row and so is
        // one of that group's children. With groups of 2 and 3 children and only the second
        // expanded, position 3 ends with currPosition 5 and gives group 1, child 3 - (5 - 3) = 1.
        if(i >= expanded.size()){
//            位置落在最后一个分组的子项中
            ret.setGroupIndex(i - 1);
            ret.setType(FlatPosition.TYPE_CHILD);
            ret.setChildIndex(position - (currPosition - groups.get(i - 1).getChildren().size()));
        }


        return ret;

    }


    public abstract void onBindGroupViewHolder(RecyclerView.ViewHolder holder, int groupIndex);

    public abstract void onBindChildViewHolder(RecyclerView.ViewHolder holder, int groupIndex, int childIndex);

    /**
     * isExpanded is the state before the tap, so false means the group is opening.
     */
    public abstract void onGroupExpandChanged(Boolean isExpanded, GVH holder, int groupIndex);

    public abstract RecyclerView.ViewHolder onCreateGroupViewHolder(ViewGroup parent);

    public abstract RecyclerView.ViewHolder onCreateChildViewHolder(ViewGroup parent);

    /**
     * Called from a child row's click listener with the indices resolved when that row was bound.
     */
    public abstract void onChildClick(SVH holder, int groupIndex, int childIndex);


   // 一个分组:键及其子项列表
    public static final class GroupItem<K, V> {
        private K key;
        private List<V> children;

        /**
         * Children are kept by reference, and their size is read on each group tap to size the
         * inserted or removed range. That size has to stay the same while the group is expanded,
         * or the announced range will not match the rows.
         */
        public GroupItem(K key, List<V> children) {
            this.key = key;
            this.children = children;
        }

        public K getKey() {
            return key;
        }

        public List<V> getChildren() {
            return children;
        }
    }

    /**
     * Result of resolvePosition: the row type plus the group index, and the child index for child
     * rows.
     */
    private static class FlatPosition {
        public static final int TYPE_GROUP = 0;
        public static final int TYPE_CHILD = 1;

        private int type;
        private int groupIndex = 0;
        private int childIndex = 0;

        public FlatPosition() {
            // Group rows keep -1 here because they have no child.
            childIndex = -1;
        }

        public int getType() {
            return type;
        }

        public void setType(int type) {
            this.type = type;
        }

        public int getGroupIndex() {
            return groupIndex;
        }

        public void setGroupIndex(int groupIndex) {
            this.groupIndex = groupIndex;
        }

        public int getChildIndex() {
            return childIndex;
        }

        public void setChildIndex(int childIndex) {
            this.childIndex = childIndex;
        }
    }
}
