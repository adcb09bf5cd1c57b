/*
 * A dialog that lists shop phone entries, lets the user pick one and reports the choice through
 * two callbacks supplied by the caller. initViews binds the list and preselects the entry at
 * selectedIndex. bindLinsenter wires the two buttons and the row clicks, and a row click moves the
 * selection in both this class and the adapter. Confirm hands the selected ShopPhoneItem to
 * OkDailButton, cancel calls CancelDailButton, and the dialog dismisses itself after either.
 */
package com.syvafen.lhyz.widget;

import android.content.Context;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.syvafen.lhyz.R;
import com.syvafen.lhyz.logic.model.ShopPhoneItem;
import com.syvafen.lhyz.ui.merchant.adapter.DailPhoneListAdapter;

import java.util.ArrayList;

public class DailPhoneDialog extends BaseDialog implements View.OnClickListener {

    private View mCancelView;
    private View mConfirmView;
    private ListView listView;
    
    private ShopPhoneItem item;
    
    /**
     * Index of the chosen row, shared with the adapter so it can mark that row; it starts at the
     * first entry.
     */
    private int selectedIndex = 0;
    
    private ArrayList<ShopPhoneItem> mList = new ArrayList<ShopPhoneItem>();
    
    private DailPhoneListAdapter adapter;
    
    private CancelDailButton cancelButton;
    private OkDailButton okButton;

    private Context mContext;
    
    /**
     * Leaves mList as an empty list.
     */
    public DailPhoneDialog(Context context, CancelDailButton cancelButton, OkDailButton okButton) {
        super(context, R.layout.lhyz_dail_phone_dialog);
        this.cancelButton = cancelButton;
        this.okButton = okButton;
        this.mContext = context;
    }
    
    public DailPhoneDialog(Context context, ArrayList<ShopPhoneItem> list, CancelDailButton cancelButton, OkDailButton okButton) {
        super(context, R.layout.lhyz_dail_phone_dialog);
        this.mList = list;
        this.cancelButton = cancelButton;
        this.okButton = okButton;
        this.mContext = context;
    }

    @Override
    protected void initViews() {
        
        mCancelView = findViewById(R.id.common_dialog_cancel);
        mConfirmView = findViewById(R.id.common_dialog_confirm);
        
        listView = (ListView) findViewById(R.id.lhyz_dail_phone_listview);
        
        // Preselects the first entry so confirm has an item even if no row is tapped; this needs
        // mList to hold at least one entry.
        item = mList.get(selectedIndex);
        
         initAdapter();
    }
    
    private void initAdapter() {
        adapter = new DailPhoneListAdapter(mContext);
        listView.setAdapter(adapter);
        adapter.setSelectedIndex(selectedIndex);
        adapter.setList(mList);
    }
    
    @Override
    protected void bindLinsenter() {
        mCancelView.setOnClickListener(this);
        mConfirmView.setOnClickListener(this);
        
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                    int position, long id) {
                // Keeps item and selectedIndex in step, then redraws so the adapter moves the
                // highlight to the tapped row.
                item = mList.get(position);
                selectedIndex = position;
                adapter.setSelectedIndex(selectedIndex);
                adapter.notifyDataSetChanged();
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.common_dialog_cancel:
            if(cancelButton!=null){
                cancelButton.click();
            }
            break;
        case R.id.common_dialog_confirm:
            if(okButton!=null){
                okButton.click(item);
            }
          break;
        default:
            break;
        }
        // Every click routed here reaches this line, so the dialog closes after either button,
        // whether or not a callback was given.
        this.dismiss();
    }
    
    public interface CancelDailButton{
        public void click();
    }
    
    public interface OkDailButton{
        public void click(ShopPhoneItem item);
    }

}
