/*
 * Builds the fill-form screen as a vertical layout holding a list, and feeds that list from a tree
 * of FormBean nodes. The constructor stores its arguments, then init runs initView before
 * initData, because bindAdapter needs listView. initData registers the root bean and walks its
 * children depth first into an OpenInMemoryTreeStateManager. It then hands the manager, the type
 * and the click listener to FillFormTreeViewAdapter. Answers are collected later by asking that
 * adapter.
 */
package com.garrilor.goform.fillform.view;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.garrilor.goform.R;
import com.garrilor.goform.bean.FillFormAnswer;
import com.garrilor.goform.bean.FormBean;
import com.garrilor.goform.common.treelist.OpenInMemoryTreeStateManager;

import java.util.List;
import java.util.Map;

/**
 * 创建根视图，绑定treeView。
 */

public class FillFormRootView extends LinearLayout {

    private Activity mActivity;

    private Context mContext;

    private FormBean mFormBean;

    private ListView listView;

    private FillFormTreeViewAdapter fillFormAdapter;

    private OpenInMemoryTreeStateManager manager;

    private int type;

    private OnClickListener lisetener;

    public FillFormRootView(Context context, FormBean formBean, Activity activity,
            int type, OnClickListener lisetener) {
        super(context);
        mContext = context;
        mFormBean = formBean;
        mActivity = activity;
        this.type = type;
        this.lisetener = lisetener;
        init();
    }

    private void init() {
        initView();

        initData();
    }

    private void initData() {
        manager = new OpenInMemoryTreeStateManager();
        // The root is added with a null parent, which makes it a top-level node.
        manager.addAfterChild(null, mFormBean, null);

        /** 组装数据。 */
        recursiveData(mFormBean);

        /** 绑定数据。 */
        bindAdapter();
    }

    private void bindAdapter() {
        // Created only after recursiveData has finished, so the adapter starts with every node
        // already in the manager.
        fillFormAdapter = new FillFormTreeViewAdapter(mActivity, manager, 1, type, lisetener);

        listView.setAdapter(fillFormAdapter);

        manager.collapseChildren(null);

    }

    private void initView() {
        LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        this.setOrientation(VERTICAL);

        this.setLayoutParams(params);

        View fillFormView = LayoutInflater.from(mContext).inflate(
                R.layout.fill_form_listview,
                null);
        listView = (ListView) fillFormView.findViewById(R.id.tree_list);
        addView(fillFormView);
    }

    /**
     * Depth first: each child is added under its parent, and its own subtree follows before the
     * next sibling. A null or empty child list ends that branch.
     */
    private void recursiveData(FormBean item) {
        List<FormBean> childs = item.getChilds();
        if (childs == null || childs.size() == 0)
            return;

        for (FormBean child : childs) {
            manager.addAfterChild(item, child, null);

            recursiveData(child);
        }
    }

    /**
     * 收集表格中填写数据。
     */
    public Map<String, FillFormAnswer> getAnswerDataFromAdapter() {
        // Returns null only if called before bindAdapter has run; the constructor always reaches
        // it.
        return fillFormAdapter == null ? null : (fillFormAdapter.getAnswerDataFromAdapter());
    }

}
