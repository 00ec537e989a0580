// Stand-in for AndroidTreeView's node (com.unnamed.b.atv): a value with children, the holder that makes its row view, and a click listener.
package com.unnamed.b.atv.model;

import android.content.Context;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

public class TreeNode {
    private final Object mValue;
    private final List<TreeNode> mChildren = new ArrayList<>();
    private BaseNodeViewHolder mViewHolder;
    private TreeNodeClickListener mClickListener;

    public TreeNode(Object value) {
        mValue = value;
    }

    public static TreeNode root() {
        return new TreeNode(null);
    }

    public TreeNode addChild(TreeNode child) {
        // The child gets no parent link or id here, unlike the library's addChild, which sets
        // both.
        mChildren.add(child);
        return this;
    }

    public List<TreeNode> getChildren() {
        return mChildren;
    }

    public Object getValue() {
        return mValue;
    }

    public TreeNode setViewHolder(BaseNodeViewHolder viewHolder) {
        mViewHolder = viewHolder;
        viewHolder.mNode = this;
        return this;
    }

    public BaseNodeViewHolder getViewHolder() {
        return mViewHolder;
    }

    public TreeNode setClickListener(TreeNodeClickListener listener) {
        mClickListener = listener;
        return this;
    }

    public TreeNodeClickListener getClickListener() {
        return mClickListener;
    }

    public interface TreeNodeClickListener {
        void onClick(TreeNode node, Object value);
    }

    public static abstract class BaseNodeViewHolder<E> {
        protected Context context;
        private TreeNode mNode;
        private View mView;

        public BaseNodeViewHolder(Context context) {
            this.context = context;
        }

        /** The node's row, made once by createNodeView. */
        @SuppressWarnings("unchecked")
        public View getView() {
            if (mView == null) mView = createNodeView(mNode, (E) mNode.getValue());
            return mView;
        }

        public abstract View createNodeView(TreeNode node, E value);
    }
}
