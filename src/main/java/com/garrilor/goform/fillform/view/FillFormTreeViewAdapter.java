/*
 * Presents the visible nodes of an in-memory tree of form beans as list rows, and picks a form
 * view class for each bean from its local type. Row counts, positions and data-set observers are
 * all delegated to the tree state manager, so its refresh is what updates the list. For type 0 or
 * 1, an extra footer row with a next or finish button follows the nodes. Form views call back into
 * showOneNode, hideNode and refresh as answers change, and list clicks reach handleItemClick to
 * expand or collapse a node.
 */
package com.garrilor.goform.fillform.view;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.database.DataSetObserver;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.garrilor.goform.R;
import com.garrilor.goform.bean.FillFormAnswer;
import com.garrilor.goform.bean.FormBean;
import com.garrilor.goform.common.GoLog;
import com.garrilor.goform.common.treelist.InMemoryTreeNode;
import com.garrilor.goform.common.treelist.OpenInMemoryTreeStateManager;
import com.garrilor.goform.common.treelist.TreeNodeInfo;
import com.garrilor.goform.common.treelist.TreeStateManager;
import com.garrilor.goform.fillform.ConstraintUtils;

import java.util.List;
import java.util.Map;

/**
 * 在ListView中处理表单数据
 * 
 */
@SuppressLint("NewApi")
public class FillFormTreeViewAdapter extends BaseAdapter {
	private static final String TAG = FillFormTreeViewAdapter.class.getSimpleName();
	private final Activity activity;
	private final OpenInMemoryTreeStateManager treeStateManager;
	private final int numberOfLevels;
	private int type = -1;
	/**
	 * Bound to the thread that creates the adapter. Any message it receives refreshes the tree,
	 * and it is handed to the date view.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			treeStateManager.refresh();
		};
	};

	public FillFormTreeViewAdapter(Activity activity, OpenInMemoryTreeStateManager treeStateManager, int numberOfLevels, int type, View.OnClickListener lisetener) {
		this.activity = activity;
		this.treeStateManager = treeStateManager;
		this.numberOfLevels = numberOfLevels;
		// Lets the state manager call back when it closes a node's children.
		this.treeStateManager.setCloseChildrenListener(childrenListener);
		this.type = type;
		this.lisetener = lisetener;
	}

	public Activity getActivity() {
		return activity;
	}

	protected TreeStateManager<FormBean> getManager() {
		return treeStateManager;
	}

	protected void showOneNode(FormBean id) {
		treeStateManager.showOneNode(id);
	}

	public void hideNode(FormBean id) {
		treeStateManager.hideNode(id);
	}

	/**
	 * Marks the node visible, then toggles it: an expanded node is collapsed, and a collapsed one
	 * opens its direct children. A node without children gets only the visibility change.
	 */
	protected void expandCollapse(FormBean id) {
		TreeNodeInfo<FormBean> info = treeStateManager.getNodeInfo(id);
		InMemoryTreeNode<FormBean> memoryTreeNode = treeStateManager.getNodeFromTreeOrThrow(id);
		memoryTreeNode.setVisible(true);

		GoLog.d("expand", info.toString());
		if (!info.isWithChildren()) {
			// ignore - no children
			return;
		}
		if (info.isExpanded()) {
			treeStateManager.collapseChildren(id);

			collapseChildrenAndRemoveView(id);

		} else {
			treeStateManager.expandDirectChildren(id);
		}

	}

	/**
	 * Checking expands the node and, for single selection, also calls
	 * expandDirectChildrenCloseIdenticalLevel. Unchecking collapses the node's children.
	 */
	protected void expandCollapse(FormBean id, boolean isCheck, boolean isMultiSelect) {
		if (isCheck) {
			expandCollapse(id);
			if (!isMultiSelect) {
				treeStateManager.expandDirectChildrenCloseIdenticalLevel(id);
			}
		} else {
			treeStateManager.collapseChildren(id);
			collapseChildrenAndRemoveView(id);
		}
	}

	private OpenInMemoryTreeStateManager.CloseChildrenListener childrenListener = new OpenInMemoryTreeStateManager.CloseChildrenListener() {

		@Override
		public void closeChildren(FormBean id) {
			collapseChildrenAndRemoveView(id);
		}
	};

	/**
	 * Walks the node's descendants depth-first, stopping at a null id or at a node with no
	 * children.
	 */
	private void collapseChildrenAndRemoveView(FormBean id) {
		if (null == id)
			return;
		List<FormBean> childrenList = treeStateManager.getChildren(id);
		if (childrenList == null || childrenList.size() == 0) {
			return;
		}
		for (FormBean formBean : childrenList) {
			collapseChildrenAndRemoveView(formBean);
		}
	}

	/**
	 * Observers are registered on the state manager rather than on this adapter, so list refreshes
	 * follow the tree's changes.
	 */
	@Override
	public void registerDataSetObserver(DataSetObserver observer) {
		treeStateManager.registerDataSetObserver(observer);
	}

	@Override
	public void unregisterDataSetObserver(DataSetObserver observer) {
		treeStateManager.unregisterDataSetObserver(observer);
	}

	@Override
	public int getCount() {
		// Types 0 and 1 add one footer row. For example, 5 visible nodes give 6 rows, with the
		// footer at position 5.
		if (type == 0 || type == 1) {
			return treeStateManager.getVisibleCount() + 1;
		} else {
			return treeStateManager.getVisibleCount();
		}
	}

	@Override
	public Object getItem(int position) {
		return getItemId(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	public FormBean getTreeId(int position) {
		// Positions at or beyond getCount return null, and the two lookups below use the same
		// guard.
		if (position >= getCount()) {
			return null;
		}
		return treeStateManager.getVisibleList().get(position);
	}

	public TreeNodeInfo<FormBean> getTreeNodeInfo(int position) {
		if (position >= getCount()) {
			return null;
		}
		return treeStateManager.getNodeInfo(getTreeId(position));
	}

	public InMemoryTreeNode<FormBean> getInMemoryTreeNode(int position) {
		if (position >= getCount()) {
			return null;
		}
		return treeStateManager.getNodeFromTreeOrThrow(getTreeId(position));
	}

	@Override
	public boolean hasStableIds() {
		return true;
	}

	@Override
	public int getItemViewType(int position) {
		// The footer reports view type 0 and node rows report their tree level, so every level
		// must stay below numberOfLevels, the count returned by getViewTypeCount.
		if ((type == 0 || type == 1) && position >= getCount() - 1) {
			return 0;
		}
		if (position >= getCount()) {
			return 0;
		} else {
			return getTreeNodeInfo(position).getLevel();

		}
	}

	@Override
	public int getViewTypeCount() {
		return numberOfLevels;
	}

	@Override
	public boolean isEmpty() {
		return getCount() == 0;
	}

	@Override
	public boolean areAllItemsEnabled() {
		return true;
	}

	@Override
	public boolean isEnabled(int position) {
		return true;
	}

	/**
	 * Position of the row whose edit text last received a touch release; it stays -1 until any
	 * edit text is touched.
	 */
	private int index = -1;
	private View.OnClickListener lisetener;

	@Override
	public final View getView(final int position, View convertView, ViewGroup parent) {
		// Every branch replaces convertView, so each call builds a new row view.
		View ret = convertView;
		if ((type == 0 || type == 1) && position == getCount() - 1) {
			ret = LayoutInflater.from(activity).inflate(R.layout.fill_form_listview_footer_next, null);
			TextView next = (TextView) ret.findViewById(R.id.next_text);
			View nextBtn = ret.findViewById(R.id.nextBtn);
			if (type == 0) {
				nextBtn.setOnClickListener(lisetener);
			} else if (type == 1) {
				next.setText(R.string.common_finish);
				nextBtn.setOnClickListener(lisetener);
			}

		} else if (position >= getCount()) {
			GoLog.d(TAG, "position >= getCount()");
			ret = new ImageView(activity);
			return ret;
		} else {
			final InMemoryTreeNode<FormBean> inMemoryTreeNode = getInMemoryTreeNode(position);
			final FormBean formBean = inMemoryTreeNode.getId();
			ret = getViewFromData(formBean, inMemoryTreeNode);

			// A bean whose local type matches no case yields null, and an empty image view is
			// shown in its place.
			if (ret == null) {
				GoLog.d(TAG, "formBean: " + formBean.toString());
				ret = new ImageView(activity);
				return ret;
			}
			// The tag lets the list's click handler pass this node to handleItemClick.
			ret.setTag(inMemoryTreeNode);

			// 给eidytext增加节点来处理跳转时光的位置
			EditText editText = (EditText) ret.findViewById(R.id.form_item_edittext);
			if (editText != null) {
				editText.setOnTouchListener(new View.OnTouchListener() {

					@Override
					public boolean onTouch(View v, MotionEvent event) {
						// Returning false leaves normal touch handling to the edit text; the touch
						// only records the position.
						if (event.getAction() == MotionEvent.ACTION_UP) {
							index = position;
						}
						return false;
					}
				});
				// Rows are rebuilt on every getView call, so focus is cleared here and requested
				// again only on the row last touched. This keeps the cursor in the field the user
				// chose after the list redraws.
				editText.clearFocus();
				if (index != -1) {
					if (index == position) {
						editText.requestFocus();
					}
				}
			}
		}

		return ret;

	}

	private View getViewFromData(FormBean bean, InMemoryTreeNode<FormBean> node) {
		if (bean == null)
			return null;
		View v = null;
		switch (bean.getLocal_type()) {
		// Cases without a break fall through: no-property, 0 and open multiple choice all build a
		// title view, and both birth-date formats build a date view.
		case ConstraintUtils.LOCAL_TYPE_NO_PROPERTY:

		case 0:

		case ConstraintUtils.LOCAL_TYPE_CHILD_RELATION_MULTIPLE_CHOICE_OPEN:
			v = new FillFormTitleView(activity, bean);
			break;
		case ConstraintUtils.LOCAL_TYPE_CHILD_RELATION_SINGLE_SELECTION:
			v = new FillFormSingleCheckBoxView(activity, bean, this, node);
			break;
		case ConstraintUtils.LOCAL_TYPE_CHILD_RELATION_MULTIPLE_CHOICE:
			v = new FillFormCheckBoxView(activity, bean, this, node);
			break;

		case ConstraintUtils.LOCAL_TYPE_TEXT_PROPERTY:
		case ConstraintUtils.LOCAL_TYPE_CAPITAL_LETTERS:
		case ConstraintUtils.LOCAL_TYPE_CARD_ID:
		case ConstraintUtils.LOCAL_TYPE_PHONE_NUMBER:
		case ConstraintUtils.LOCAL_TYPE_TELEPHONE:
		case ConstraintUtils.LOCAL_TYPE_EMAIL:
			v = new FillFormInputEditorView(activity, bean);
			break;
		case ConstraintUtils.LOCAL_TYPE_SEX:
			v = new FillFormSexView(activity, bean);
			break;

		case ConstraintUtils.LOCAL_TYPE_BIRTH_YEAR_MONTH_DAY:

		case ConstraintUtils.LOCAL_TYPE_BIRTH_YEAR_MONTH:
			v = new FillFormDateView(activity, handler, bean);
			break;

		case ConstraintUtils.LOCAL_TYPE_ONESELF_SINGLE_CHOICE_TO_TEXT:
			v = new FillFormOptionView(activity, bean);
			break;

		}

		return v;

	}

	public void refresh() {
		treeStateManager.refresh();
	}

	public void handleItemClick(View view, Object id) {
		@SuppressWarnings("unchecked")
		InMemoryTreeNode<FormBean> idTree = (InMemoryTreeNode<FormBean>) id;
		// The footer and the empty rows carry no tag.
		if (idTree == null)
			return;
		expandCollapse(idTree.getId());

	}

	public Map<String, FillFormAnswer> getAnswerDataFromAdapter() {
		return null;
	}
}
