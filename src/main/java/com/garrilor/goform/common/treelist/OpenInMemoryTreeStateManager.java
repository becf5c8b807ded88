/*
 * Keeps a tree of FormBean items in memory and turns it into the flat list of rows currently
 * shown. Each bean maps to its node, and every node sits below a hidden root that a null id stands
 * for. Callers add nodes relative to siblings, expand, collapse or hide branches. Each change that
 * can alter what is shown drops the cached row list and notifies the registered DataSetObserver
 * instances. getVisibleList rebuilds that list lazily by a depth-first walk that stops at hidden
 * nodes. The walk may itself reveal children according to a bean's local type and answer. The node
 * map, the root and the cache are shared state, and the synchronized methods guard them with the
 * manager's lock.
 */
package com.garrilor.goform.common.treelist;

import android.database.DataSetObserver;
import android.util.Log;

import com.garrilor.goform.bean.FormBean;
import com.garrilor.goform.fillform.ConstraintUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Bound to FormBean ids; on top of each node's own flag, visibility here also depends on each
 * bean's invisible flag, local type and answer.
 */
public class OpenInMemoryTreeStateManager extends
		InMemoryTreeStateManager<FormBean> {

	private static final long serialVersionUID = 1L;
	private final static String TAG = OpenInMemoryTreeStateManager.class
			.getSimpleName();
	/**
	 * Index from each bean to its node, used for lookups and for rejecting duplicates; beans are
	 * HashMap keys, so their equals and hashCode must not change while they are stored.
	 */
	private final Map<FormBean, InMemoryTreeNode<FormBean>> allNodes = new HashMap<FormBean, InMemoryTreeNode<FormBean>>();
	/**
	 * Hidden root for the null id; it holds the top-level nodes and is never put into allNodes.
	 */
	private final InMemoryTreeNode<FormBean> topSentinel = new InMemoryTreeNode<FormBean>(
			null, null, -1, true);

	/**
	 * Cleared together with unmodifiableVisibleList by internalDataSetChanged and refilled only by
	 * getVisibleList.
	 */
	private transient List<FormBean> visibleListCache = null; // when not null, contains the cached visible list
	private transient List<FormBean> unmodifiableVisibleList = null;
	/**
	 * Visibility given to the first child added under a non-root node that has no children yet.
	 */
	private boolean visibleByDefault = true;
	private final transient Set<DataSetObserver> observers = new HashSet<DataSetObserver>();

	/**
	 * Dropping both lists makes the next getVisibleList call rebuild them, so an observer that
	 * reads the list inside onChanged sees the new state.
	 */
	private synchronized void internalDataSetChanged() {
		visibleListCache = null;
		unmodifiableVisibleList = null;
		for (DataSetObserver observer : observers) {
			observer.onChanged();
		}
	}

	/**
	 * Called by expandDirectChildrenCloseIdenticalLevel for each visible sibling it collapses.
	 */
	public interface CloseChildrenListener {
		void closeChildren(FormBean item);
	}

	private CloseChildrenListener closeChildrenListener;

	public void setCloseChildrenListener(CloseChildrenListener closeChildrenListener) {
		this.closeChildrenListener = closeChildrenListener;
	}

	public void setVisibleByDefault(boolean visibleByDefault) {
		this.visibleByDefault = visibleByDefault;
	}

	/**
	 * Unlike the AllowRoot variant, a null id is an error here, and an unknown bean raises
	 * NodeNotInTreeException carrying the bean's text.
	 */
	public InMemoryTreeNode<FormBean> getNodeFromTreeOrThrow(FormBean id) throws NodeNotInTreeException {
		if (id == null) {
			throw new NodeNotInTreeException("(null)");
		}
		InMemoryTreeNode<FormBean> node = allNodes.get(id);
		if (node == null) {
			throw new NodeNotInTreeException(id.toString());
		}
		return node;
	}

	/**
	 * Maps null to the root so callers can address the top level with null.
	 */
	private InMemoryTreeNode<FormBean> getNodeFromTreeOrThrowAllowRoot(FormBean id)
			throws NodeNotInTreeException {
		return (id == null ? topSentinel : getNodeFromTreeOrThrow(id));
	}

	/**
	 * Adding a bean twice would replace its map entry and leave the older node unreachable by
	 * lookup, so it is rejected up front.
	 */
	private void expectNodeNotInTreeYet(FormBean id) {
		InMemoryTreeNode<FormBean> node = allNodes.get(id);
		if (node != null) {
			throw new NodeAlreadyInTreeException(id.toString(),
					node.toString());
		}
	}

	/**
	 * A leaf is always reported as collapsed and as having no children.
	 */
	public synchronized TreeNodeInfo<FormBean> getNodeInfo(FormBean id) {
		InMemoryTreeNode<FormBean> node = getNodeFromTreeOrThrow(id);
		List<InMemoryTreeNode<FormBean>> children = node.getChildren();
		boolean expanded = false;
		if (children.isEmpty()) {
			expanded = false;
		} else {
			// Expanded iff visibility of children is true
			expanded = children.get(0).isVisible();
		}
		return new TreeNodeInfo<FormBean>(id, node.getLevel(), !children.isEmpty(),
				node.isVisible(), expanded, node.isSelected());
	}

	public synchronized List<FormBean> getChildren(FormBean id) {
		InMemoryTreeNode<FormBean> node = getNodeFromTreeOrThrowAllowRoot(id);
		return node.getChildIdList();
	}

	public synchronized FormBean getParent(FormBean id) {
		InMemoryTreeNode<FormBean> node = getNodeFromTreeOrThrowAllowRoot(id);
		return node.getParent();
	}

	/**
	 * Picks a new child's visibility so it matches its siblings: the first child's flag, or false
	 * when that child's bean is marked invisible. With no children, the root gives true and other
	 * nodes give visibleByDefault.
	 */
	private boolean getChildrenVisibility(InMemoryTreeNode<FormBean> node) {
		boolean visible = false;
		List<InMemoryTreeNode<FormBean>> children = node.getChildren();
		if (children.isEmpty()) {
			visible = (node == topSentinel) ? true : visibleByDefault;
		} else {
			FormBean formBean = children.get(0).getId();
			if (formBean.isInvisable()) {
				visible = false;
			} else {
				visible = children.get(0).isVisible();
			}
		}
		return visible;
	}

	/**
	 * Inserts at beforeChild's position, or at index 0 when beforeChild is null or not a child.
	 * For example, children [a, b] with beforeChild b give [a, new, b], and with an unknown
	 * beforeChild they give [new, a, b]. Observers are told only when the new node is visible.
	 */
	public synchronized void addBeforeChild(FormBean parentId, FormBean newChild,
			FormBean beforeChild) {
		expectNodeNotInTreeYet(newChild);
		InMemoryTreeNode<FormBean> node = getNodeFromTreeOrThrowAllowRoot(parentId);
		boolean visibility = getChildrenVisibility(node);
		if (beforeChild == null) {
			InMemoryTreeNode<FormBean> added = node.add(0, newChild, visibility);
			allNodes.put(newChild, added);
		} else {
			int index = node.indexOf(beforeChild);
			if (index == -1) {
				index = 0;
			}
			InMemoryTreeNode<FormBean> added = node.add(index, newChild, visibility);
			allNodes.put(newChild, added);
		}
		if (visibility) {
			internalDataSetChanged();
		}
	}

	/**
	 * Mirror of addBeforeChild: a null or unknown afterChild appends at the end, otherwise the
	 * child goes at index + 1. For example, [a, b] with afterChild a gives [a, new, b].
	 */
	public synchronized void addAfterChild(FormBean parentId, FormBean newChild,
			FormBean afterChild) {
		expectNodeNotInTreeYet(newChild);
		InMemoryTreeNode<FormBean> node = getNodeFromTreeOrThrowAllowRoot(parentId);
		boolean visibility = getChildrenVisibility(node);
		if (afterChild == null) {
			InMemoryTreeNode<FormBean> added = node.add(node.getChildrenListSize(),
					newChild, visibility);
			allNodes.put(newChild, added);
		} else {
			int index = node.indexOf(afterChild);
			InMemoryTreeNode<FormBean> added = node.add(
					(index == -1 ? node.getChildrenListSize() : index + 1),
					newChild, visibility);
			allNodes.put(newChild, added);
		}
		if (visibility) {
			internalDataSetChanged();
		}
	}

	/**
	 * The subtree leaves the index first, then the node is detached from its parent; observers are
	 * notified only if some removed node was visible.
	 */
	public synchronized void removeNodeRecursively(FormBean id) {
		InMemoryTreeNode<FormBean> node = getNodeFromTreeOrThrowAllowRoot(id);
		boolean visibleNodeChanged = removeNodeRecursively(node);
		FormBean parentId = node.getParent();
		InMemoryTreeNode<FormBean> parent = getNodeFromTreeOrThrowAllowRoot(parentId);
		parent.removeChild(id);
		if (visibleNodeChanged) {
			internalDataSetChanged();
		}
	}

	/**
	 * Post-order walk that clears each node's children and drops its id from the index, returning
	 * true if any node in the subtree was visible; the root's null id is skipped.
	 */
	private boolean removeNodeRecursively(InMemoryTreeNode<FormBean> node) {
		boolean visibleNodeChanged = false;
		for (InMemoryTreeNode<FormBean> child : node.getChildren()) {
			if (removeNodeRecursively(child)) {
				visibleNodeChanged = true;
			}
		}
		node.clearChildren();
		if (node.getId() != null) {
			allNodes.remove(node.getId());
			if (node.isVisible()) {
				visibleNodeChanged = true;
			}
		}
		return visibleNodeChanged;
	}

	/**
	 * Only children and, with isAll, deeper descendants change; the node itself keeps its flags.
	 * Every caller here passes false for isSelected, so expanding or collapsing also clears
	 * selection.
	 */
	private void setChildrenVisibility(InMemoryTreeNode<FormBean> node,
			boolean visible, boolean isSelected, boolean isAll) {
		for (InMemoryTreeNode<FormBean> child : node.getChildren()) {
			child.setVisible(visible);
			child.setSelected(isSelected);
			if (isAll) {
				setChildrenVisibility(child, visible, isSelected, true);
			}
		}
	}

	/**
	 * Only the first level is shown; deeper nodes keep their own flags, so a grandchild that was
	 * visible reappears together with its parent.
	 */
	public synchronized void expandDirectChildren(FormBean parent) {
		Log.d(TAG, "Expanding direct children of " + parent);
		InMemoryTreeNode<FormBean> node = getNodeFromTreeOrThrowAllowRoot(parent);
		setChildrenVisibility(node, true, false, false);
		internalDataSetChanged();
	}
	
	/**
	 * The sibling list comes from the grandparent, so parent itself is collapsed too before its
	 * direct children are reopened. visibleList is the read-only view fetched before the loop.
	 * Each collapseChildren call swaps in a new cache, so the loop keeps walking the rows as they
	 * stood at the start.
	 */
	public void expandDirectChildrenCloseIdenticalLevel(FormBean parent) {
		InMemoryTreeNode<FormBean> node = getNodeFromTreeOrThrowAllowRoot(parent);
		 FormBean pparent = node.getParent();
		 InMemoryTreeNode<FormBean> pnode = getNodeFromTreeOrThrowAllowRoot(pparent);
		 List<FormBean> childIdList = pnode.getChildIdList();
		List<FormBean> visibleList = getVisibleList();
		// An empty sibling list returns early, so parent is not expanded either.
		if (childIdList==null||childIdList.size()==0) return;
        for (int i = 0; i < visibleList.size(); i++) {
            final FormBean item = visibleList.get(i);
        	if (childIdList.contains(item)){
        		collapseChildren(item);
				if (closeChildrenListener!=null){
					closeChildrenListener.closeChildren(item);
				}
			}
        }        		
		
		setChildrenVisibility(node, true, false, false);
		internalDataSetChanged();

	}
	
/**
 * Collects the ancestors of parent, but not parent itself, and collapses every other visible row;
 * then it reopens parent's direct children. For a top-level parent the list holds only null, so
 * every visible row is collapsed.
 */
public  synchronized void onlyExpandDirectChildren(FormBean parent) {
		Log.d(TAG, "Expanding direct children of " + parent);
		InMemoryTreeNode<FormBean> node = getNodeFromTreeOrThrowAllowRoot(parent);
		FormBean pparent = node.getParent();
		List<FormBean> treeList = new ArrayList<FormBean>();
		treeList.add(pparent);
		// Climbs until a top-level node, whose null parent ends the loop without being added
		// again.
		while (pparent!=null){
			InMemoryTreeNode<FormBean> ancestorNode = getNodeFromTreeOrThrow(pparent);
			pparent = ancestorNode.getParent();
			if (pparent==null) break;
			treeList.add(pparent);
		}
		List<FormBean> visibleList = getVisibleList();
		for (int i = 0; i < visibleList.size(); i++) {
            final FormBean item = visibleList.get(i);
        	if (!treeList.contains(item)){
        		collapseChildren(item);
			}
		}
		
		setChildrenVisibility(node, true, false, false);
		internalDataSetChanged();
		
	}
	
    /**
     * Opens two levels: parent's direct children, then each child's direct children. The final
     * step repeats the first. Observers are notified once per call here, so n children give n + 2
     * notifications.
     */
    public  synchronized void expandLevelTwoChildren(FormBean parent) {
    	expandDirectChildren(parent);
		InMemoryTreeNode<FormBean> node = getNodeFromTreeOrThrowAllowRoot(parent);
		List<FormBean> formbeans = node.getChildIdList();
		for (FormBean formbean :formbeans){
			InMemoryTreeNode<FormBean> childNode = getNodeFromTreeOrThrowAllowRoot(formbean);
			setChildrenVisibility(childNode, true, false, false);
			internalDataSetChanged();
		}
			
		
		setChildrenVisibility(node, true, false, false);
		internalDataSetChanged();

	}
    
	/**
	 * Every descendant becomes visible and unselected, whatever its earlier state.
	 */
	public synchronized void expandEverythingBelow(FormBean id) {
		Log.d(TAG, "Expanding all children below " + id);
		InMemoryTreeNode<FormBean> node = getNodeFromTreeOrThrowAllowRoot(id);
		setChildrenVisibility(node, true, false, true);
		internalDataSetChanged();
	}

	/**
	 * For the root, the top-level nodes stay visible and only their descendants are hidden, which
	 * shrinks the list to the top level; for any other node, all its descendants are hidden.
	 */
	public synchronized void collapseChildren(FormBean id) {
		InMemoryTreeNode<FormBean> node = getNodeFromTreeOrThrowAllowRoot(id);
		if (node == topSentinel) {
			for (InMemoryTreeNode<FormBean> n : topSentinel.getChildren()) {
				setChildrenVisibility(n, false, false, true);
			}
		} else {
			setChildrenVisibility(node, false, false, true);
		}
		internalDataSetChanged();

	}

	/**
	 * Hides every sibling of id, including id, then shows id again only if it has children, so a
	 * leaf ends up hidden as well. A top-level id has a null parent and is left as is, with no
	 * notification.
	 */
	public void showOneNode(FormBean id) {
		InMemoryTreeNode<FormBean> node = getNodeFromTreeOrThrowAllowRoot(id);
		FormBean parent = node.getParent();

		if (parent != null) {
			InMemoryTreeNode<FormBean> node_parent = getNodeFromTreeOrThrowAllowRoot(parent);
			if (node_parent != null) {
				List<InMemoryTreeNode<FormBean>> child_list = node_parent.getChildren();

				for (InMemoryTreeNode<FormBean> child_node : child_list) {
					child_node.setVisible(false);
				}

				if (node.getChildrenListSize() > 0) {
					node.setVisible(true);
				}

				internalDataSetChanged();
			}
		}
	}

	/**
	 * Hides id and all its siblings; their descendants keep their flags but drop out of the list,
	 * because the walk stops at hidden nodes. Top-level ids are ignored.
	 */
	public void hideNode(FormBean id) {
		InMemoryTreeNode<FormBean> node = getNodeFromTreeOrThrowAllowRoot(id);
		FormBean parent = node.getParent();

		if (parent != null) {
			InMemoryTreeNode<FormBean> node_parent = getNodeFromTreeOrThrowAllowRoot(parent);
			if (node_parent != null) {
				List<InMemoryTreeNode<FormBean>> child_list = node_parent.getChildren();

				for (InMemoryTreeNode<FormBean> child_node : child_list) {
					child_node.setVisible(false);
				}

				node.setVisible(false);
				internalDataSetChanged();
			}
		}
	}

	/**
	 * Returns the child after id in its parent's order, or null when id is last or absent.
	 * Children are compared with equals on their ids, so each child needs a non-null id.
	 */
	public synchronized FormBean getNextSibling(FormBean id) {
		FormBean parent = getParent(id);
		InMemoryTreeNode<FormBean> parentNode = getNodeFromTreeOrThrowAllowRoot(parent);
		boolean nextTrue = false;
		for (InMemoryTreeNode<FormBean> node : parentNode.getChildren()) {
			if (nextTrue) {
				return node.getId();
			}
			if (node.getId().equals(id)) {
				nextTrue = true;
			}
		}
		return null;
	}

	/**
	 * Returns the child seen just before id, so a first child or an absent id yields null.
	 */
	public synchronized FormBean getPreviousSibling(FormBean id) {
		FormBean parent = getParent(id);
		InMemoryTreeNode<FormBean> parentNode = getNodeFromTreeOrThrowAllowRoot(parent);
		FormBean previous = null;
		for (InMemoryTreeNode<FormBean> node : parentNode.getChildren()) {
			if (node.getId().equals(id)) {
				return previous;
			}
			previous = node.getId();
		}
		return null;
	}

	public synchronized boolean isInTree(FormBean id) {
		return allNodes.containsKey(id);
	}

	/**
	 * May trigger a full rebuild when the cache has been dropped.
	 */
	public synchronized int getVisibleCount() {
		List<FormBean> list = getVisibleList();
		return list.size();
	}

	/**
	 * Walks each top-level node depth-first, parents before children in sibling order.
	 * Invalidation replaces the list rather than clearing it, so a view handed out earlier keeps
	 * its old rows.
	 */
	public synchronized List<FormBean> getVisibleList() {
		if (visibleListCache == null) {
			visibleListCache = new ArrayList<FormBean>(allNodes.size());
			InMemoryTreeNode<FormBean> rootNode = getNodeFromTreeOrThrowAllowRoot(null);
			for (InMemoryTreeNode<FormBean> item : rootNode.getChildren()) {
				setNextVisible(item);
			}
		}
		if (unmodifiableVisibleList == null) {
			unmodifiableVisibleList = Collections
					.unmodifiableList(visibleListCache);
		}
		return unmodifiableVisibleList;
	}

	/**
	 * A hidden node ends its whole branch. For a visible node, children may be switched visible
	 * first according to the bean's local type, so building the list also changes node state.
	 */
	private boolean setNextVisible(InMemoryTreeNode<FormBean> rootNode) {
		boolean added = false;
		FormBean currentId = rootNode.getId();
		if (rootNode.isVisible() == false) {
			added = false;
		} else {
			List<InMemoryTreeNode<FormBean>> childs = rootNode.getChildren();

            // local type -1: show all children
			if (currentId != null && currentId.getLocal_type() == ConstraintUtils.LOCAL_TYPE_NO_PROPERTY) {
				// Flags set here come before the children are walked below, so the revealed
				// children enter this same rebuild without another invalidation.
				for (InMemoryTreeNode<FormBean> node : childs) {
					node.setVisible(true);
				}
			}

            // local type 10002: show all children
			if (currentId != null && currentId.getLocal_type() == ConstraintUtils.LOCAL_TYPE_CHILD_RELATION_MULTIPLE_CHOICE_OPEN) {
				for (InMemoryTreeNode<FormBean> node : childs) {
					node.setVisible(true);
				}
			}

            // local type 10000: show the first child with children whose answer is "0"
			if (currentId != null && currentId.getLocal_type() == ConstraintUtils.LOCAL_TYPE_CHILD_RELATION_SINGLE_SELECTION) {
				// Unchecked children are not hidden here, so a branch opened earlier stays open
				// until something else hides it.
				for (InMemoryTreeNode<FormBean> node : childs) {
					if (node.getChildrenListSize() > 0) {
                        FormBean childFormBean = node.getId();
                        if (ConstraintUtils.VAL_CHECKED.equals(childFormBean.getAnswer())) {
                            node.setVisible(true);
                            break;
                        }
                    }
				}
			}

			// A bean flagged invisible hides its entire subtree from the list, even children just
			// made visible above.
			if (currentId != null && !currentId.isInvisable()) {
				visibleListCache.add(currentId);
				added = true;
				for (InMemoryTreeNode<FormBean> item : childs) {
					setNextVisible(item);
				}
			}
		}
		return added;
	}

	/**
	 * Checks only the second level: for each top-level node, its direct children with a non-empty
	 * statistics list are collected in tree order.
	 */
	public List<FormBean> getStatisticsList() {
		InMemoryTreeNode<FormBean> node = getNodeFromTreeOrThrowAllowRoot(null);
		List<InMemoryTreeNode<FormBean>> children = node.getChildren();
		List<FormBean> res = new ArrayList<FormBean>();

		for (int i = 0; i < children.size(); i++) {
			InMemoryTreeNode<FormBean> child = children.get(i);
			List<FormBean> list = child.getChildIdList();
			for (int j = 0; j < list.size(); j++) {
				FormBean info = list.get(j);
				if (info.getStatistics() != null
						&& info.getStatistics().size() > 0) {
					res.add(info);
				}
			}
		}
		return res;
	}
	
	/**
	 * Searches the same second level by form index and returns the first match; a null or empty
	 * id, or no match, gives null.
	 */
	public FormBean  getFormBean(String id) {
		if(id == null || id.isEmpty()) return null;
		 InMemoryTreeNode<FormBean> node = getNodeFromTreeOrThrowAllowRoot(null);  
		List<InMemoryTreeNode<FormBean>> children = node.getChildren();		
		for (int i=0; i<children.size();i++){
			InMemoryTreeNode<FormBean> child=children.get(i);
		    List<FormBean> list =child.getChildIdList();
		    for(int j=0; j<list.size(); j++){
		    	FormBean info = list.get(j);
		    	if (id.equals(info.getForm_index()))
		    		return info;
		    }
		}
		return null;
	}

	/**
	 * Finds the row after id in display order. That is the first child if visible, else the next
	 * sibling, else the nearest ancestor's next sibling. A hidden node or the last row gives null.
	 */
	public synchronized FormBean getNextVisible(FormBean id) {
		InMemoryTreeNode<FormBean> node = getNodeFromTreeOrThrowAllowRoot(id);
		if (node.isVisible()) {
			// First child
			List<InMemoryTreeNode<FormBean>> children = node.getChildren();
			if (!children.isEmpty()) {
				InMemoryTreeNode<FormBean> firstChild = children.get(0);
				
                // local type -1: show all children
				if (id != null && id.getLocal_type() == ConstraintUtils.LOCAL_TYPE_NO_PROPERTY) {
					for (InMemoryTreeNode<FormBean> child : children) {
						child.setVisible(true);
					}
				}

                // local type 10000 with answer "0": show all children
                if (id != null && ConstraintUtils.VAL_CHECKED.equals(id.getAnswer()) && id.getLocal_type() == ConstraintUtils.LOCAL_TYPE_CHILD_RELATION_SINGLE_SELECTION) {
                    boolean shown = false;
                    for (InMemoryTreeNode<FormBean> child : children) {
                        shown |= !child.isVisible();
                        child.setVisible(true);
                    }
                    // Children made visible here change the visible list.
                    if (shown) {
                        internalDataSetChanged();
                    }
                }

                // firstChild is the same node object changed in the loops above, so a flag set
                // there is seen here.
                if (firstChild.isVisible()) {
					return firstChild.getId();
				}
			}
			// Sibling
			FormBean sibl = getNextSibling(id);
			if (sibl != null) {
				return sibl;
			}
			// Ancestor
			FormBean parent = node.getParent();
			while (parent != null) {
				FormBean parentSibl = getNextSibling(parent);
				if (parentSibl != null) {
					return parentSibl;
				}
				// parent is non-null inside the loop, so the throwing lookup applies.
				parent = getNodeFromTreeOrThrow(parent).getParent();
			}
		}
		return null;
	}

	/**
	 * Kept in a HashSet, so registering an observer twice keeps one entry, and the notification
	 * order is unspecified.
	 */
	public synchronized void registerDataSetObserver(DataSetObserver observer) {
		observers.add(observer);
	}

	public synchronized void unregisterDataSetObserver(DataSetObserver observer) {
		observers.remove(observer);
	}

	/**
	 * Throws for null, so the root's level cannot be read this way.
	 */
	public int getLevel(FormBean id) {
		return getNodeFromTreeOrThrow(id).getLevel();
	}

	/**
	 * Gives each node's index among its siblings, top level first. For example, the third child of
	 * the second top-level node yields [1, 2]. The array has level + 1 slots filled from the end,
	 * so a node's level must equal its number of ancestors below the root.
	 */
	public Integer[] getHierarchyDescription(FormBean id) {
		int level = getLevel(id);
		Integer[] hierarchy = new Integer[level + 1];
		FormBean currentId = id;
		FormBean parentId = getParent(currentId);
		while (level >= 0) {
			hierarchy[level--] = getChildren(parentId).indexOf(currentId);
			currentId = parentId;
			parentId = getParent(parentId);
		}
		return hierarchy;
	}

	/**
	 * Pre-order dump with one line per node, indented four spaces per level; the null start writes
	 * no line for the root and only descends.
	 */
	private void appendToSb(StringBuilder sb, FormBean id) {
		if (id != null) {
			TreeNodeInfo<FormBean> node = getNodeInfo(id);
			final int indent = 4 * node.getLevel();
			char[] indentString = new char[indent];
			Arrays.fill(indentString, ' ');
			sb.append(indentString);
			sb.append(node.toString());
			sb.append(Arrays.asList(getHierarchyDescription(id)).toString());
			sb.append("\n");
		}
		List<FormBean> children = getChildren(id);
		for (FormBean child : children) {
			appendToSb(sb, child);
		}
	}

	public synchronized String toString() {
		StringBuilder sb = new StringBuilder();
		appendToSb(sb, null);
		return sb.toString();
	}

	/**
	 * Always notifies, even when the tree was already empty.
	 */
	public synchronized void clear() {
		allNodes.clear();
		topSentinel.clearChildren();
		internalDataSetChanged();
	}

	/**
	 * Lets callers force a rebuild after changing bean fields that the list walk reads, such as
	 * answer or local type, since such changes are not noticed otherwise.
	 */
	public void refresh() {
		internalDataSetChanged();
	}

}
