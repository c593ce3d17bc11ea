/*
 * Feeds an expandable list whose groups are month summaries, one row per month with the month
 * number, income, expense and balance. Every child method reports nothing: zero children, a null
 * child and a null child view. Groups therefore never open, and a group click is the only
 * interaction. Group ids are positions.
 */
package com.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import com.lorvivan.AccountMonthGroupEntiy;
import com.tool.TextUnit;
import com.zenroro.idiary.R;

import java.util.ArrayList;

/**
 * Months of the yearly account view. Groups have no children: a click opens the month's detail.
 */
public class AllExpandableListAdapter extends BaseExpandableListAdapter {
	Context mContext;
	ArrayList<AccountMonthGroupEntiy> gourp;

	public AllExpandableListAdapter(Context mContext, ArrayList<AccountMonthGroupEntiy> gourp) {
		super();
		this.mContext = mContext;
		this.gourp = gourp;
	}

	@Override
	public int getGroupCount() {
		return gourp.size();
	}

	@Override
	public Object getGroup(int groupPosition) {
		return gourp.get(groupPosition);
	}

	/**
	 * With zero children, getChild and getChildView are not asked for anything, so their null
	 * returns are not reached.
	 */
	public int getChildrenCount(int groupPosition) {
		return 0;
	}

	public Object getChild(int groupPosition, int childPosition) {
		return null;
	}

	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	public long getChildId(int groupPosition, int childPosition) {
		return childPosition;
	}

	public boolean hasStableIds() {
		return true;
	}

	public View getGroupView(int groupPosition, boolean isExpanded,
			View convertView, ViewGroup parent) {
		GrouHolder holder;
		if (convertView == null) {
			holder = new GrouHolder();
			convertView = LayoutInflater.from(mContext).inflate(R.layout.item_account_month, null);
			holder.tv_month = (TextView) convertView.findViewById(R.id.tv_month);
			holder.tv_in = (TextView) convertView.findViewById(R.id.tv_in);
			holder.tv_out = (TextView) convertView.findViewById(R.id.tv_out);
			holder.tv_balance = (TextView) convertView.findViewById(R.id.tv_balance);
			convertView.setTag(holder);
		} else {
			holder = (GrouHolder) convertView.getTag();
		}
		AccountMonthGroupEntiy m = gourp.get(groupPosition);
		// The label is the month of the period's start time followed by 月.
		holder.tv_month.setText(TextUnit.getMonth(m.getS_date()) + "月");
		holder.tv_in.setText("收入: " + TextUnit.makeMoney(m.getIn()));
		holder.tv_out.setText("支出: " + TextUnit.makeMoney(m.getOut()));
		// A negative balance is formatted from its absolute value with "-" put in front. For
		// example, -35.5 becomes "结余: -" plus makeMoney(35.5), so makeMoney only ever receives
		// values of zero or more.
		float balance = m.getBalance();
		holder.tv_balance.setText("结余: " + (balance < 0 ? "-" + TextUnit.makeMoney(-balance)
				: TextUnit.makeMoney(balance)));
		return convertView;
	}

	public View getChildView(int groupPosition, int childPosition,
			boolean isLastChild, View convertView, ViewGroup parent) {
		return null;
	}

	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return false;
	}

	class GrouHolder {
		TextView tv_month, tv_in, tv_out, tv_balance;
	}
}
