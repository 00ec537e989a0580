// Stand-in for AndroidTreeView: a scrolling column of node rows; tapping a row opens or closes its children and calls the node's click listener.
package com.unnamed.b.atv.view;

import android.animation.LayoutTransition;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import com.unnamed.b.atv.model.TreeNode;

public class AndroidTreeView {
    private final Context mContext;
    private final TreeNode mRoot;
    private boolean mUseDefaultAnimation;
    private int mContainerStyle;
    private Class<? extends TreeNode.BaseNodeViewHolder> mDefaultViewHolderClass;

    public AndroidTreeView(Context context, TreeNode root) {
        mContext = context;
        mRoot = root;
    }

    public void setDefaultAnimation(boolean defaultAnimation) {
        mUseDefaultAnimation = defaultAnimation;
    }

    public void setDefaultContainerStyle(int style) {
        mContainerStyle = style;
    }

    public void setDefaultViewHolder(Class<? extends TreeNode.BaseNodeViewHolder> viewHolder) {
        mDefaultViewHolderClass = viewHolder;
    }

    public View getView() {
        ScrollView scroll = new ScrollView(mContext);
        LinearLayout column = new LinearLayout(mContext);
        column.setOrientation(LinearLayout.VERTICAL);
        for (TreeNode child : mRoot.getChildren()) addNode(column, child);
        scroll.addView(column);
        return scroll;
    }

    private void addNode(ViewGroup parent, TreeNode node) {
        if (node.getViewHolder() == null) {
            try {
                // With no setDefaultViewHolder call this throws NullPointerException; the library
                // falls back to its own simple view holder.
                node.setViewHolder(mDefaultViewHolderClass.getConstructor(Context.class).newInstance(mContext));
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException("Could not instantiate " + mDefaultViewHolderClass, e);
            }
        }
        View row = node.getViewHolder().getView();
        if (row.getParent() != null) ((ViewGroup) row.getParent()).removeView(row);
        LinearLayout children = new LinearLayout(mContext, null, 0, mContainerStyle);
        children.setOrientation(LinearLayout.VERTICAL);
        children.setVisibility(View.GONE);
        // Every row is built up front here and hidden until its parent is tapped; the library adds
        // a node's child rows when that node expands.
        for (TreeNode child : node.getChildren()) addNode(children, child);
        LinearLayout wrapper = new LinearLayout(mContext);
        wrapper.setOrientation(LinearLayout.VERTICAL);
        if (mUseDefaultAnimation) wrapper.setLayoutTransition(new LayoutTransition());
        wrapper.addView(row);
        wrapper.addView(children);
        parent.addView(wrapper);
        row.setOnClickListener(v -> {
            if (!node.getChildren().isEmpty()) children.setVisibility(children.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
            if (node.getClickListener() != null) node.getClickListener().onClick(node, node.getValue());
        });
    }
}
