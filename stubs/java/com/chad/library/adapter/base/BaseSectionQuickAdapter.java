// Stand-in for BaseRecyclerViewAdapterHelper 2.x BaseSectionQuickAdapter (JitPack-only library).
package com.chad.library.adapter.base;

import com.chad.library.adapter.base.entity.SectionEntity;

import java.util.List;

/** Header entries use sectionHeadResId and convertHead; they take no item clicks. */
public abstract class BaseSectionQuickAdapter<T extends SectionEntity<?>, K extends BaseViewHolder> extends BaseQuickAdapter<T, K> {
    private final int mSectionHeadResId;

    public BaseSectionQuickAdapter(int layoutResId, int sectionHeadResId, List<T> data) {
        super(layoutResId, data);
        mSectionHeadResId = sectionHeadResId;
    }

    protected abstract void convertHead(K helper, T item);

    @Override
    int getDefItemViewType(int index) {
        return mData.get(index).isHeader ? SECTION_HEAD : 0;
    }

    @Override
    int getLayoutId(int viewType) {
        return viewType == SECTION_HEAD ? mSectionHeadResId : super.getLayoutId(viewType);
    }

    @Override
    void bind(K holder, T item) {
        if (item.isHeader) convertHead(holder, item);
        else super.bind(holder, item);
    }
}
