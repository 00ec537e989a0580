// Stand-in for BaseRecyclerViewAdapterHelper 2.x MultiItemEntity (JitPack-only library).
package com.chad.library.adapter.base.entity;

public interface MultiItemEntity {
    /** View type of the row; BaseMultiItemQuickAdapter picks the layout registered for it. */
    int getItemType();
}
