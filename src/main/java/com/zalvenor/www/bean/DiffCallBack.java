/*
 * Lets RecyclerView's DiffUtil compare two SuperSearchBean lists. Two items count as the same
 * entry when their ids are equal, and as unchanged content when their isget values are equal. A
 * null list counts as empty when sizes are taken.
 */
package com.zalvenor.www.bean;

import androidx.recyclerview.widget.DiffUtil;

import java.util.List;

public class DiffCallBack extends DiffUtil.Callback {
    private List<SuperSearchBean> mOldDatas, mNewDatas;

    public DiffCallBack(List<SuperSearchBean> mOldDatas, List<SuperSearchBean> mNewDatas) {
        this.mOldDatas = mOldDatas;
        this.mNewDatas = mNewDatas;
    }

    @Override
    public int getOldListSize() {
        return mOldDatas != null ? mOldDatas.size() : 0;
    }

    @Override
    public int getNewListSize() {
        return mNewDatas != null ? mNewDatas.size() : 0;
    }

    @Override
    public boolean areItemsTheSame(int oldItemPosition, int newItemPosition) {
        //如果旧数据为空，新数据不为空，表示添加
        if (mOldDatas.get(oldItemPosition) == null && mNewDatas.get(newItemPosition) != null) {
            return false;
        }
        //如果旧数据不为空，新数据为空，表示删除
        if (mOldDatas.get(oldItemPosition) != null && mNewDatas.get(newItemPosition) == null) {
            return false;
        }
        //都为空，表示没有改变
        if (mOldDatas.get(oldItemPosition) == null && mNewDatas.get(newItemPosition) == null) {
            return true;
        }
        // Reached only when both items are non-null. equals is called on the old item's id, so
        // that id must not be null.
        return mOldDatas.get(oldItemPosition).getId().equals(mNewDatas.get(newItemPosition).getId());
    }

    @Override
    public boolean areContentsTheSame(int oldItemPosition, int newItemPosition) {
        // DiffUtil calls this only for pairs that areItemsTheSame accepted. Only isget is
        // compared, so a change in any other field does not trigger a rebind.
        SuperSearchBean oldperson = mOldDatas.get(oldItemPosition);
        SuperSearchBean newperson = mNewDatas.get(newItemPosition);
        return oldperson.getIsget().equals(newperson.getIsget());
    }

}
