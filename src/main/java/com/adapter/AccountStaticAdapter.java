/*
 * Binds a list of StatiInfo statistics entries to rows that show a name, a formatted amount, a
 * share of a total as a percentage and a coloured dot. The total is passed in once at
 * construction, so every percentage is computed against that fixed value even if the list changes
 * later.
 */
package com.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.lorvivan.StatiInfo;
import com.zenroro.idiary.R;
import com.zenroro.idiary.ThemeManager;
import com.tool.TextUnit;

import java.text.DecimalFormat;
import java.util.List;

public class AccountStaticAdapter extends BaseAdapter {

	List<StatiInfo> infos;
	Context mContext;
	/**
	 * The denominator for every row's percentage; when it is zero, every row shows 0.00%.
	 */
	double totalNum;
	
	public AccountStaticAdapter(Context context, List<StatiInfo> infos, double totalNum) {
		super();
		this.infos = infos;
		this.mContext = context;
		this.totalNum = totalNum;
	}

	@Override
	public int getCount() {
		return infos.size();
	}

	@Override
	public Object getItem(int position) {
		return infos.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View v, ViewGroup parent) {
		
		View mView;
		// A new row is inflated on every call, so the recycled view v is never used.
		mView = LayoutInflater.from(mContext).inflate(R.layout.lv_item_account_static, null);
		
		StatiInfo info=infos.get(position);
		TextView dot = (TextView)mView.findViewById(R.id.dot);
		TextView tv_name = (TextView)mView.findViewById(R.id.tv_name);
		TextView tv_precent = (TextView)mView.findViewById(R.id.tv_precent);
		TextView tv_num = (TextView)mView.findViewById(R.id.tv_num);
		
		tv_name.setText(info.getName());
		tv_num.setText(TextUnit.makeMoney(info.getNums()));
		
		float nums = info.getNums();
		String precent = "";
		// The pattern "#0.00" keeps at least one integer digit and exactly two decimals, so 0.5
		// prints as 0.50.
		DecimalFormat df = new DecimalFormat("#0.00");
		// A zero total would otherwise format as Infinity or NaN; in the other branch, nums 25
		// with totalNum 200 gives 25 / 200 * 100 = 12.50%.
		if (nums == 0 || totalNum == 0.0) {
			precent = "0.00%";
		} else {
			precent = df.format(nums / totalNum * 100) + "%";
		}
		tv_precent.setText(precent);
		// the first ten entries get their own colour, the rest share the last one
		if (position < 10) {
			dot.setTextColor(mContext.getResources().getColor(ThemeManager.STATIS_COLORS[position]));
		} else {
			dot.setTextColor(mContext.getResources().getColor(ThemeManager.STATIS_COLORS[10]));
		}
		
		return mView;
	}

}
