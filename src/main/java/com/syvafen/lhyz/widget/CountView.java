/*
 * A counter widget: it inflates a layout holding plus and minus buttons and a number field, keeps
 * the count in num, and reports each accepted value to an optional OnNumChangeListener. Button
 * clicks change num and write it to the field. The text watcher then parses whatever the field
 * holds, so a change from a button, from setNum or from typing reaches the listener through
 * afterTextChanged. getNum reads the field's text rather than num. A ServiceItem can be attached
 * so callers can carry it alongside the count.
 */
package com.syvafen.lhyz.widget;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.syvafen.lhyz.R;
import com.syvafen.lhyz.logic.model.ServiceItem;

public class CountView extends LinearLayout {
    Button addButton;
    Button subButton;
    TextView editText;

    /**
     * Last count accepted by a button or by the text watcher; it starts at 0, and both the buttons
     * and the watcher refuse to store a negative value.
     */
    int num = 0;
    private ServiceItem serviceItem;

    public interface OnNumChangeListener {
        public void onNumChange(View counterview, int num);
    }
    
    OnNumChangeListener onNumChangeListener;
    
    private Context mContext;
    
    public CountView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);

    }
    
    public CountView(Context context) {
        super(context);
        init(context);
    }
    
    private void init(Context context){
        this.mContext = context;
        inflate(context, R.layout.count_view, this);
        addButton = (Button) findViewById(R.id.count_add_button);
        subButton = (Button) findViewById(R.id.count_sub_button);
        editText = (TextView) findViewById(R.id.count_edit_text);
        // The watcher is attached only after this line, so the initial 0 is shown without calling
        // the listener.
        editText.setText(String.valueOf(num));
        
        // The tags let one shared OnButtonClickListener tell the two buttons apart.
        addButton.setTag("+");
        subButton.setTag("-");
        
        addButton.setOnClickListener(new OnButtonClickListener());
        subButton.setOnClickListener(new OnButtonClickListener());
        
        editText.addTextChangedListener(new OnTextChangeListener());
    }

    /**
     * Setting the text fires afterTextChanged, which parses it back and notifies the listener; a
     * negative value here is displayed and kept in num, but it triggers a toast instead of a
     * callback.
     */
    public void setNum(int num){
        this.num = num;
        editText.setText(String.valueOf(num));
    }
    
    public int getNum(){
        // Empty text counts as 0; otherwise the displayed text is parsed, so the result follows
        // the field even when num has not been updated.
        return editText.getText().toString()!=null && !editText.getText().toString().equals("")?Integer.parseInt(editText.getText().toString()):0;
    }
    
    class OnButtonClickListener implements OnClickListener {
        @Override
        public void onClick(View v) {
            String numString = editText.getText().toString();
            // An empty field is reset to 0 and the click does nothing else; for example, pressing
            // + on an empty field shows 0, not 1.
            if(numString==null || numString.equals("")){
                num = 0;
                editText.setText("0");
                return;
            }
            
            if(v.getTag().equals("+")){
                // If num is Integer.MAX_VALUE, the increment wraps to a negative value, which is
                // undone here with a toast, leaving the field unchanged.
                num++;
                if(num<0){
                    num--;
                    Toast.makeText(mContext, "请输入一个大于0的数字", Toast.LENGTH_SHORT).show();
                }else{
                    editText.setText(String.valueOf(num));
                }
            }else if(v.getTag().equals("-")){
                // At 0 the decrement would give -1, so it is reverted and a toast is shown; the
                // buttons never take the count below 0.
                num--;
                if(num<0){
                    num++;
                    Toast.makeText(mContext, "数量已经为0", Toast.LENGTH_SHORT).show();
                }else{
                    editText.setText(String.valueOf(num));
                }
            }
        }
    }
    
    class OnTextChangeListener implements TextWatcher {
        @Override
        public void onTextChanged(CharSequence s, int start, int before,
                int count) {
        }
        
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,
                int after) {
        }
        
        @Override
        public void afterTextChanged(Editable s) {
                // Runs after every text change, including the setText calls made by this class.
                String numString = s.toString();
                if(numString==null || numString.equals("")){
                    num = 0;
                    if(onNumChangeListener!=null){
                        onNumChangeListener.onNumChange(CountView.this, num);
                    }
                }else{
                    int numInt;
                    try {
                        numInt = Integer.parseInt(numString);
                    } catch (NumberFormatException e) {
                        // Text that is not an int, such as a lone minus sign, is skipped silently,
                        // and num keeps its previous value.
                        return;
                    }
                    if(numInt<0){
                        Toast.makeText(mContext, "请输入一个大于0的数字", Toast.LENGTH_SHORT).show();
                    }else{
                        num = numInt;
                        if(onNumChangeListener!=null){
                            onNumChangeListener.onNumChange(CountView.this, num);
                        }
                    }
                }
        }
    }

    public ServiceItem getServiceItem() {
        return serviceItem;
    }

    public void setServiceItem(ServiceItem serviceItem) {
        this.serviceItem = serviceItem;
    }

    public OnNumChangeListener getOnNumChangeListener() {
        return onNumChangeListener;
    }

    public void setOnNumChangeListener(OnNumChangeListener onNumChangeListener) {
        this.onNumChangeListener = onNumChangeListener;
    }
    
}
