/*
 * Holds one node of a tree: a fixed value, an ordered list of children that each link back to
 * their parent through addChild, two selection flags, an optional contact, and a binder that
 * builds the node's row only when it is first asked for. setBinder links the binder and the node
 * both ways, so getView can call createNodeView with this node and its value. root() makes a node
 * with no value that starts expanded, so its children can be shown even though the root itself is
 * never drawn. The expanded state and addChild are package-private, so only code in the treeview
 * package changes them.
 */
package com.pelderex.webrtcclient.common.treeview;

import android.content.Context;
import android.view.View;

import com.pelderex.webrtcclient.contact.model.Contact;

import java.util.ArrayList;
import java.util.List;

/**
 * A node of a tree shown by TreeAdapter: the value it was made with, its children, a selected and
 * an unselectable flag, the contact it stands for (if any), and the binder that draws its row.
 */
public class TreeNode {

    /** Told when a node's row is tapped, with the node's value. */
    public interface TreeNodeListener {
        void onClick(TreeNode node, Object value);
    }

    /**
     * Draws one node's row: createNodeView makes it once, getView hands it out afterwards, and
     * toggle hears when the node opens or closes.
     */
    public abstract static class TreeNodeBinder<T> {
        protected final Context context;
        /**
         * Set only by TreeNode.setBinder; while it is null, getView builds nothing and returns
         * null.
         */
        private TreeNode node;
        /**
         * Cached row. Once setView has stored a view, getView returns that view and never calls
         * createNodeView.
         */
        private View view;

        public TreeNodeBinder(Context context) {
            this.context = context;
        }

        public abstract View createNodeView(TreeNode node, T value);

        /** The node's children were shown (true) or hidden (false). */
        public void toggle(boolean expanded) {
        }

        /** The node's row, made on first use. */
        @SuppressWarnings("unchecked")
        public View getView() {
            if (view == null && node != null) {
                // The cast is unchecked, so a value of the wrong type is caught only when the
                // binder's createNodeView uses it as its own type.
                view = createNodeView(node, (T) node.getValue());
            }
            return view;
        }

        void setView(View view) {
            this.view = view;
        }
    }

    private final Object value;
    private final List<TreeNode> children = new ArrayList<>();
    private TreeNode parent;
    private TreeNodeBinder<?> binder;
    private boolean selected;
    private boolean unselectable;
    private boolean expanded;
    private Contact contact;

    public TreeNode(Object value) {
        this.value = value;
    }

    /** The invisible top of a tree. */
    public static TreeNode root() {
        TreeNode root = new TreeNode(null);
        // The root starts expanded so that its children are shown at once.
        root.expanded = true;
        return root;
    }

    public TreeNode setBinder(TreeNodeBinder<?> binder) {
        this.binder = binder;
        // Points the binder back at this node, so a binder belongs to one node; giving the same
        // binder to a second node moves it to that node.
        binder.node = this;
        return this;
    }

    public TreeNodeBinder<?> getBinder() {
        return binder;
    }

    void addChild(TreeNode child) {
        // The parent link is set before the child is added. The child is not removed from any
        // earlier parent, and adding it twice lists it twice.
        child.parent = this;
        children.add(child);
    }

    public List<TreeNode> getChildren() {
        // Returns the live list, so changes made by a caller change the tree itself.
        return children;
    }

    public TreeNode getParent() {
        return parent;
    }

    /** The number of children. */
    public int size() {
        return children.size();
    }

    public Object getValue() {
        return value;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public boolean isUnselectable() {
        return unselectable;
    }

    public void setUnselectable(boolean unselectable) {
        this.unselectable = unselectable;
    }

    public Contact getContact() {
        return contact;
    }

    public void setContact(Contact contact) {
        this.contact = contact;
    }

    boolean isExpanded() {
        return expanded;
    }

    void setExpanded(boolean expanded) {
        this.expanded = expanded;
    }
}
