/*
 * Shows the user's saved apps in a grid with two modes. In normal mode tapping a cell launches the
 * app by package name; in edit mode tapping removes it. setEditMode swaps the bottom bar between
 * add and edit layouts and also tells the adapter, and the back key leaves edit mode before it can
 * close the screen. The list comes from GoodAppManager.getNormalApps. Buttons open the
 * installed-app picker, the recommendation list, or a confirm dialog that deletes all saved app
 * data.
 */
package com.syvafen.lhyz.ui.app;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.syvafen.lhyz.R;
import com.syvafen.lhyz.logic.model.GoodAppItem;
import com.syvafen.lhyz.ui.BaseActivity;
import com.syvafen.lhyz.ui.adapter.GoodAppGridAdapter;
import com.syvafen.lhyz.util.CommonTitleUtil;
import com.syvafen.lhyz.widget.CommonDialog;

import java.util.ArrayList;

/**
 * 应用首页（我的应用）
 */
public class AppMainActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener {

    private LinearLayout btnAdd;
    private LinearLayout btnEdit;
    private LinearLayout btnDone;
    private LinearLayout btnClear;
    private RelativeLayout editModeLayout;
    private RelativeLayout addModeLayout;
    private RelativeLayout rightImgV;// 右边按钮
    private GridView gridView;
    private ArrayList<GoodAppItem> mList;
    private GoodAppGridAdapter adapter;

    /**
     * Starts true, but onCreate clears it, so the resume right after creation skips reloading.
     * Each later resume, for example returning from AppInstalledActivity after adding apps,
     * reloads the list and rebinds it.
     */
    private boolean isReload = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        isReload = false;
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (isReload) {
            getNormalApp();
            initAdapter();
        }
        // Set after the check so only the first resume is skipped.
        isReload = true;
    }

    @Override
    public void initViews() {
        CommonTitleUtil.initCommonTitle(this, getString(R.string.app),
                R.drawable.lhyz_good_app_recommend, false, false);
        addModeLayout = (RelativeLayout) findViewById(R.id.lhyz_gapp_bottom_add_mode_id);
        editModeLayout = (RelativeLayout) findViewById(R.id.lhyz_gapp_bottom_edit_mode_id);
        btnAdd = (LinearLayout) findViewById(R.id.lhyz_good_app_add);
        btnEdit = (LinearLayout) findViewById(R.id.lhyz_good_app_edit);
        btnDone = (LinearLayout) findViewById(R.id.lhyz_good_app_done);
        btnClear = (LinearLayout) findViewById(R.id.lhyz_good_app_clear_all);

        gridView = (GridView) findViewById(R.id.lhyz_good_app_grid_view);
        rightImgV = (RelativeLayout) findViewById(R.id.common_title_right);
    }

    @Override
    public void bindListener() {
        btnAdd.setOnClickListener(this);
        btnEdit.setOnClickListener(this);
        btnDone.setOnClickListener(this);
        btnClear.setOnClickListener(this);
        gridView.setOnItemClickListener(this);
        rightImgV.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id) {
            case R.id.lhyz_good_app_edit:
                // 点击编辑按钮
                setEditMode(true);// 设置为编辑模式
                notifactionData();// 刷新数据
                break;
            case R.id.lhyz_good_app_add:
                Intent intent = new Intent();
                intent.setClass(mContext, AppInstalledActivity.class);
                // With CLEAR_TOP, an instance already in the task is brought forward and the
                // activities above it are finished, instead of stacking a second copy.
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                break;
            case R.id.lhyz_good_app_done:// 完成
                setEditMode(false);// 设置为非编辑模式
                notifactionData();// 刷新数据
                break;
            case R.id.lhyz_good_app_clear_all:// 清空应用选择的所有数据
                createDeleteAllDialog();
                break;
                case R.id.common_title_right:
                    // Opens the recommendation list from the title bar's right button, using the
                    // same CLEAR_TOP behaviour as the add button.
                    Intent intent1 = new Intent();
                    intent1.setClass(mContext, AppRecommendActivity.class);
                    intent1.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intent1);
                    break;
            default:
                break;
        }
    }

    private void createDeleteAllDialog() {
        CommonDialog dialog = new CommonDialog(mContext,
                getString(R.string.lhyz_good_app_confirm),
                getString(R.string.lhyz_good_app_delete_all),
                new CommonDialog.CancelButton() {

                    @Override
                    public void click() {
                    }
                }, new CommonDialog.OkButton() {

                    @Override
                    public void click() {
                        // Data is deleted first, then edit mode is left, then the grid is redrawn,
                        // so the empty list appears in normal mode with the add bar showing.
                        deleteAllAppData();
                        setEditMode(false);
                        notifactionData();
                    }


                });
        dialog.showDialog();
    }

    /**
     * 设置编辑模式
     *
     * @param flag
     */
    private void setEditMode(boolean flag) {
        // true shows the edit bar and hides the add bar, and false does the reverse; the two bars
        // are never both visible.
        if (flag) {
            addModeLayout.setVisibility(View.GONE);
            editModeLayout.setVisibility(View.VISIBLE);
        } else {
            addModeLayout.setVisibility(View.VISIBLE);
            editModeLayout.setVisibility(View.GONE);
        }
        // The adapter may not exist yet, in which case only the bars change.
        if (adapter != null) {
            adapter.setEdit(flag);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Back is consumed only while the edit bar is visible: the first press returns to
            // normal mode, and a second press takes the default path.
            if (editModeLayout != null && editModeLayout.getVisibility() == View.VISIBLE) {
                // 隐藏布局，关闭编辑模式
                setEditMode(false);
                notifactionData();
                return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    private boolean getMode() {
        // With no adapter yet, the screen counts as not being in edit mode.
        return adapter == null ? false : adapter.getIsEdit();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        GoodAppManager manager = GoodAppManager.getInstance();
        if (!getMode()) {
            GoodAppItem item = mList.get(position);
            if (item != null) {
                // Entries without a package name are ignored, in both normal and edit mode.
                if (!TextUtils.isEmpty(item.packageName)) {
                    manager.openApk(mContext, item.packageName);
                }
            }
        } else {
            GoodAppItem item = mList.get(position);
            if (item != null) {
                if (!TextUtils.isEmpty(item.packageName)) {
                    // The app is removed from the store first, then from mList at the same
                    // position, then the grid is redrawn.
                    manager.deleteNormalApp(mContext, item.packageName);
                    mList.remove(position);
                    notifactionData();
                }
            }

        }
    }

    @Override
    public int getActivityLayout() {
        return R.layout.app_main_activity;
    }

    private void notifactionData() {
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void initAdapter() {
        // The adapter is created and attached once; later calls, such as on each reload after
        // resume, only hand it the current mList.
        if (adapter == null) {
            adapter = new GoodAppGridAdapter(mContext);
            gridView.setAdapter(adapter);
            adapter.setGridView(gridView);
        }
        adapter.setList(mList);
    }

    @Override
    public void getBundle() {
        // Loads the list before initAdapter needs it on first creation.
        getNormalApp();
    }

    private void getNormalApp() {
        GoodAppManager manager = GoodAppManager.getInstance();
        mList = manager.getNormalApps(mContext);
    }

    /**
     * 删除所有应用数据
     */
    private void deleteAllAppData() {
        GoodAppManager manager = GoodAppManager.getInstance();
        manager.deleteAll(mContext);
        // mList is null-checked because getNormalApps may have returned null.
        if (mList != null) {
            mList.clear();
        }
    }
}
