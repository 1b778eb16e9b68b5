/*
 * Builds the views for a TreeNode tree once, on the first getView call. Every node gets a vertical
 * box that holds its binder's row and a child box, which is hidden while the node is closed.
 * childContainers maps each built node, and the root, to its child box; addNode and setExpanded
 * use it to add a row or flip visibility without rebuilding. A node without a binder gets an
 * instance of the default binder class. Tapping a row tells the listener first and then flips the
 * node's state.
 */
package com.pelderex.webrtcclient.common.treeview;

import android.content.Context;
import android.support.v4.widget.NestedScrollView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import java.util.HashMap;
import java.util.Map;

/**
 * Shows a TreeNode tree as nested rows in a NestedScrollView (getView). Tapping a row tells the
 * listener and opens or closes the node: its children show below it, indented by the container
 * style. Children added to an open node show at once, so a node can load them when first tapped.
 */
public class TreeAdapter {
    private final Context context;
    private final TreeNode root;
    /**
     * Filled as views are built. A node missing here has no view yet, so adding to it changes only
     * the data, and the child appears when its parent is built.
     */
    private final Map<TreeNode, LinearLayout> childContainers = new HashMap<>();
    /**
     * 0 means no style, so child boxes are plain and not indented.
     */
    private int containerStyle = 0;
    private Class<? extends TreeNode.TreeNodeBinder> defaultBinder;
    private TreeNode.TreeNodeListener listener;
    private NestedScrollView view;

    public TreeAdapter(Context context, TreeNode root) {
        this.context = context;
        this.root = root;
    }

    /** The style of the boxes that hold a node's children (its padding gives the indent). */
    public void setContainerStyle(int styleRes) {
        containerStyle = styleRes;
    }

    /** The binder class for nodes added without a binder; it needs a (Context) constructor. */
    public void setDefaultBinder(Class<? extends TreeNode.TreeNodeBinder> binderClass) {
        defaultBinder = binderClass;
    }

    public void setNodeClickListener(TreeNode.TreeNodeListener listener) {
        this.listener = listener;
    }

    /** The whole tree, scrolling; the same view on every call. */
    public View getView() {
        if (view == null) {
            view = new NestedScrollView(context);
            LinearLayout top = new LinearLayout(context);
            top.setOrientation(LinearLayout.VERTICAL);
            // The root has no row of its own: its child box is the top layout itself, so
            // addNode(root, ...) appends at the top level.
            childContainers.put(root, top);
            if (root.getBinder() == null) {
                // A root with no binder gets one that makes no view, so root.getBinder() on the
                // next line is never null.
                root.setBinder(new TreeNode.TreeNodeBinder<Object>(context) {
                    @Override
                    public View createNodeView(TreeNode node, Object value) {
                        return null;
                    }
                });
            }
            root.getBinder().setView(top);
            for (TreeNode child : root.getChildren()) {
                top.addView(nodeView(child));
            }
            view.addView(top, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
        }
        return view;
    }

    /** Adds the child under the parent; it shows at once when the parent is open. */
    public void addNode(TreeNode parent, TreeNode child) {
        parent.addChild(child);
        LinearLayout container = childContainers.get(parent);
        if (container != null) {
            container.addView(nodeView(child));
        }
    }

    /** A node's row with the box for its children under it. */
    private View nodeView(final TreeNode node) {
        if (node.getBinder() == null) {
            try {
                // Made by reflection through a public (Context) constructor. With no default
                // binder set, defaultBinder is null, and the NullPointerException becomes the
                // IllegalStateException below, which names the node's value.
                node.setBinder(defaultBinder.getConstructor(Context.class).newInstance(context));
            } catch (ReflectiveOperationException | NullPointerException e) {
                throw new IllegalStateException("No binder for tree node " + node.getValue(), e);
            }
        }
        LinearLayout nodeBox = new LinearLayout(context);
        nodeBox.setOrientation(LinearLayout.VERTICAL);
        View row = node.getBinder().getView();
        if (row != null) {
            // A View can have only one parent, and adding one that still has a parent throws, so a
            // row the binder kept from an earlier build is detached first.
            if (row.getParent() != null) {
                ((ViewGroup) row.getParent()).removeView(row);
            }
            // Replaces any click listener the binder set on its row.
            row.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onClick(node, node.getValue());
                    }
                    // The listener sees the node before it opens or closes, so it can add children
                    // in time. They join the box while it is still hidden and show as it opens.
                    setExpanded(node, !node.isExpanded());
                }
            });
            nodeBox.addView(row);
        }
        // The four-argument constructor applies the style as the box's default style; its padding
        // gives the indent.
        LinearLayout children = containerStyle == 0 ? new LinearLayout(context)
                : new LinearLayout(context, null, 0, containerStyle);
        children.setOrientation(LinearLayout.VERTICAL);
        // Starts in the node's saved state, so a node marked expanded before the build shows its
        // children at once.
        children.setVisibility(node.isExpanded() ? View.VISIBLE : View.GONE);
        // The recursion builds every descendant now, closed or not, so a deep tree is built in
        // full.
        for (TreeNode child : node.getChildren()) {
            children.addView(nodeView(child));
        }
        // One entry per node; building the same node again replaces the entry, and the older box
        // can no longer be reached through the map.
        childContainers.put(node, children);
        nodeBox.addView(children);
        return nodeBox;
    }

    private void setExpanded(TreeNode node, boolean expanded) {
        node.setExpanded(expanded);
        LinearLayout children = childContainers.get(node);
        if (children != null) {
            children.setVisibility(expanded ? View.VISIBLE : View.GONE);
        }
        // The binder hears the new state last, after the node and its box have changed.
        node.getBinder().toggle(expanded);
    }
}
