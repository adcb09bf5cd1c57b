/*
 * Fills list rows for the user's CouponItem entries. After a row is recycled through its
 * ViewHolder tag, getView calls displayView. That method chooses the card background, the visible
 * value block and the used or expired badge from the coupon's type and status codes. getView then
 * sets the text fields, including a minimum-spend line parsed from limitmoney. Rows are inflated
 * with this class's own LayoutInflater, built from the context.
 */
package com.syvafen.lhyz.ui.personal.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.syvafen.lhyz.R;
import com.syvafen.lhyz.logic.model.CouponItem;
import com.syvafen.lhyz.ui.adapter.ListViewAdapter;
import com.syvafen.lhyz.util.ListUtil;
import com.syvafen.lhyz.util.StringUtil;
import com.syvafen.lhyz.util.TimeUtil;

public class MyCouponListAdapter extends ListViewAdapter<CouponItem> {
    /**
     * Created from the constructor's context and used for inflating rows in place of the inherited
     * inflater.
     */
    private LayoutInflater inflater = null;
	private Context context = null;
    public MyCouponListAdapter(Context context) {
        super(context);
        this.context = context;
        inflater = LayoutInflater.from(context);
    }

    /**
     * These three overrides only delegate to ListViewAdapter.
     */
    @Override
    public int getCount() {
        return super.getCount();
    }

    @Override
    public Object getItem(int position) {
        return super.getItem(position);
    }

    @Override
    public long getItemId(int position) {
        return super.getItemId(position);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Because of the size check, an empty list or a position at or past the end of the list
        // returns null instead of reading beyond the list.
        if (!ListUtil.isEmpty(mList) && mList.size() > position) {
            ViewHolder viewHolder = null;
            if (convertView == null) {
                viewHolder = new ViewHolder();
                convertView = inflater.inflate(R.layout.my_coupon_listview_item, null);

                viewHolder.itemLayout = (LinearLayout) convertView.findViewById(R.id.mycoupon_item_coupon_layout);
                viewHolder.titleTextView = (TextView) convertView.findViewById(R.id.mycoupon_item_title_textview);
                viewHolder.nameTextView = (TextView) convertView.findViewById(R.id.mycoupon_item_name_textview);
                viewHolder.discountLayout = (LinearLayout) convertView.findViewById(R.id.mycoupon_item_discount_layout);
                viewHolder.moneyLayout = (LinearLayout) convertView.findViewById(R.id.mycoupon_item_money_layout);
                viewHolder.moneyTextView = (TextView) convertView.findViewById(R.id.mycoupon_item_money_textview);
                viewHolder.discountTextView = (TextView) convertView.findViewById(R.id.mycoupon_item_discount_textview);
                viewHolder.expTextView = (TextView) convertView.findViewById(R.id.mycoupon_item_experience_textview);
                viewHolder.validityTextView = (TextView) convertView.findViewById(R.id.mycoupon_item_validity_textview);
                viewHolder.numberTextView = (TextView) convertView.findViewById(R.id.mycoupon_item_number_textview);
                viewHolder.statusImageView = (ImageView) convertView.findViewById(R.id.status_imageview);
                viewHolder.limtMoneyTextView = (TextView) convertView.findViewById(R.id.mycoupon_item_limtmoney_textview);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }
            final CouponItem item = mList.get(position);
            if (item != null) {
                viewHolder.itemLayout.setBackgroundResource(R.drawable.ysh_coupon_expire);
                // Must run before the text fields below. It also sets the discount text, and the
                // later assignment is the one that remains.
                displayView(viewHolder, item);

                String str = item.getFullname();
                if (!StringUtil.isEmpty(str)) {
                    viewHolder.titleTextView.setText(str);
                } else {
                    viewHolder.titleTextView.setText("");
                }
                str = item.getName();
                if (!StringUtil.isEmpty(str)) {
                    viewHolder.nameTextView.setText(str);
                } else {
                    viewHolder.nameTextView.setText("");
                }
                // For type "1", displayView has already written the discount here. This call keeps
                // that value, or clears the field when the discount is empty.
                str = item.getDiscount();
                if (!StringUtil.isEmpty(str)) {
                    viewHolder.discountTextView.setText(str);
                } else {
                    viewHolder.discountTextView.setText("");
                }
                str = item.getEndTime();
                if (!StringUtil.isEmpty(str)) {
                    // The end time is formatted by TimeUtil.formatPHPTime and shown after the
                    // validity prefix.
                    viewHolder.validityTextView.setText("有效期至："
                            + TimeUtil.formatPHPTime(str));
                } else {
                    viewHolder.validityTextView.setText("");
                }
                str = item.getNumber();
                if (!StringUtil.isEmpty(str)) {
                    viewHolder.numberTextView.setText("券号：" + str);
                } else {
                    viewHolder.numberTextView.setText("");
                }
                str = item.getLimitmoney();
                if (!StringUtil.isEmpty(str)) {
                    // limitmoney is parsed as a double. "50" becomes 50.0 and shows 满50.0元使用. A
                    // value of "0" or below, an unparsable string such as "abc", or an empty value
                    // shows 不限金额.
                    try {
                        double limtMoney = Double.valueOf(str);
                        if (limtMoney > 0) {
                            viewHolder.limtMoneyTextView.setText("满" + limtMoney + "元使用");
                        } else {
                            viewHolder.limtMoneyTextView.setText("不限金额");
                        }
                    } catch (Exception e) {
                        viewHolder.limtMoneyTextView.setText("不限金额");
                    }
                } else {
                    viewHolder.limtMoneyTextView.setText("不限金额");
                }
            }
        } else {
            convertView = null;
        }
        return convertView;
    }

	/**
	 * Sets the coupon's look from two codes. cpnsStatus "1" shows the used badge, "2" shows the
	 * expired badge, and any other value, including empty, hides the badge. typeid "1" shows the
	 * discount block on the ysh_coupon background. typeid "2" shows the money block on the green
	 * background, with the discount followed by 元代金券: for example "20" gives 20元代金券. Any other
	 * typeid shows the experience text on the experience background. Every branch sets the
	 * background and the visibility of all three blocks, so a recycled row loses the previous
	 * type's layout.
	 */
	private void displayView(ViewHolder viewHolder ,final CouponItem item){
		String cpnsStatus = item.getCpnsStatus();
		if(!StringUtil.isEmpty(cpnsStatus)){
			if(cpnsStatus.equals("1")){
				//已使用
				viewHolder.statusImageView.setVisibility(View.VISIBLE);
				viewHolder.statusImageView.setBackgroundResource(R.drawable.coupon_indicator_used);
			}else if(cpnsStatus.equals("2")){
				viewHolder.statusImageView.setVisibility(View.VISIBLE);
				viewHolder.statusImageView.setBackgroundResource(R.drawable.coupon_indicator_expired);
			}else{
				viewHolder.statusImageView.setVisibility(View.GONE);
			}
		}else{
			viewHolder.statusImageView.setVisibility(View.GONE);
		}
		String typeid = item.getTypeid() ;
		if (!StringUtil.isEmpty(typeid)
				&& item.getTypeid().equals("1")) {
			viewHolder.itemLayout.setBackgroundResource(R.drawable.ysh_coupon);
			viewHolder.discountLayout.setVisibility(View.VISIBLE);
			viewHolder.expTextView.setVisibility(View.GONE);
			viewHolder.moneyLayout.setVisibility(View.GONE);
			viewHolder.discountTextView.setText(item.getDiscount());
		} else if (!StringUtil.isEmpty(typeid)
				&& item.getTypeid().equals("2")) {
			viewHolder.itemLayout.setBackgroundResource(R.drawable.ysh_coupon_green);
			viewHolder.discountLayout.setVisibility(View.GONE);
			viewHolder.expTextView.setVisibility(View.GONE);
			viewHolder.moneyLayout.setVisibility(View.VISIBLE);
			String str = item.getDiscount();
			if (!StringUtil.isEmpty(str)) {
				viewHolder.moneyTextView.setText(item.getDiscount() + "元代金券");
			}
		} else {
			viewHolder.itemLayout.setBackgroundResource(R.drawable.ysh_experience);
			viewHolder.discountLayout.setVisibility(View.GONE);
			viewHolder.expTextView.setVisibility(View.VISIBLE);
			viewHolder.moneyLayout.setVisibility(View.GONE);
		}
	}
	
    /**
     * Child views found once at inflation and reused each time the row is recycled.
     */
    class ViewHolder {
        LinearLayout itemLayout;
        TextView titleTextView;
        TextView nameTextView;
        LinearLayout discountLayout;
        LinearLayout moneyLayout;
        TextView moneyTextView;
        TextView discountTextView;
        TextView expTextView;
        TextView validityTextView;
        TextView numberTextView;
        TextView limtMoneyTextView;
        ImageView statusImageView;
    }
}
