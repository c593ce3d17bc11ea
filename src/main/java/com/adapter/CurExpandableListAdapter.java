/*
 * Backs an expandable list of bookkeeping entries grouped by day. Each group is an
 * AccountDayGroupEntiy with a date and income and expense totals, and childs holds that day's
 * AccountInfo rows at the same index, so the two lists must stay aligned in length and order.
 * Group and child rows reuse convertView through holder objects stored as view tags. Child rows
 * that have pictures forward image taps to the listener passed in, with the picture string as the
 * tag.
 */
package com.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorvivan.AccountDayGroupEntiy;
import com.lorvivan.AccountInfo;
import com.zenroro.idiary.R;
import com.zenroro.idiary.ThemeManager;
import com.tool.TextUnit;

import java.util.ArrayList;

public class CurExpandableListAdapter extends BaseExpandableListAdapter {
	ArrayList<ArrayList<AccountInfo>> childs;
	Context mContext;
	ArrayList<AccountDayGroupEntiy> gourp;
	View.OnClickListener clickListener;

	public CurExpandableListAdapter(Context mContext,
			ArrayList<AccountDayGroupEntiy> gourp,
			ArrayList<ArrayList<AccountInfo>> childs, View.OnClickListener cl) {
		super();
		this.mContext = mContext;
		this.gourp = gourp;
		 this.childs = childs;
		 clickListener =cl;
	}

	@Override
	public int getGroupCount() {
		return gourp.size();
	}

	@Override
	public Object getGroup(int groupPosition) {
		return gourp.get(groupPosition);
	}

	public int getChildrenCount(int groupPosition) {
		return childs.get(groupPosition).size();
	}

	public Object getChild(int groupPosition, int childPosition) {
		return childs.get(groupPosition).get(childPosition);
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
		GrouHolder holder = null;
		if (convertView == null) {
			holder = new GrouHolder();
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.cur_account_group_view, null);
			holder.tv_day = (TextView) convertView.findViewById(R.id.tv_day);
			holder.tv_num_count = (TextView) convertView
					.findViewById(R.id.tv_num_count);

			convertView.setTag(holder);
		} else {
			holder = (GrouHolder) convertView.getTag();
		}

		AccountDayGroupEntiy day = gourp.get(groupPosition);
		holder.tv_day.setText(TextUnit.getDay(day.getDate()) + "日 "
				+ TextUnit.getWeek(day.getDate()));
		String content = "";
		// Shows both totals when both are positive, only income when just income is positive, and
		// the expense total otherwise, so a day with zero income and zero expense falls into the
		// expense branch.
		if (day.getIn() > 0 && day.getOut() > 0) {
			content = "收入: " + TextUnit.makeMoney(day.getIn()) + "  支出: "
					+ TextUnit.makeMoney(day.getOut());
		} else if (day.getIn() > 0) {
			content = "收入: " + TextUnit.makeMoney(day.getIn());
		} else {
			content = "支出: " + TextUnit.makeMoney(day.getOut());
		}
		holder.tv_num_count.setText(content);
		return convertView;
	}

	public View getChildView(int groupPosition, int childPosition,
			boolean isLastChild, View convertView, ViewGroup parent) {
		ChildHolder holder = null;
		if (convertView == null) {
			holder = new ChildHolder();
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.cur_account_child_view, null);
			holder.tv_categ = (TextView) convertView
					.findViewById(R.id.tv_categ);
			holder.tv_num = (TextView) convertView.findViewById(R.id.tv_num);
			holder.line_child = (TextView) convertView
					.findViewById(R.id.line_child);
			holder.line_group = (TextView) convertView
					.findViewById(R.id.line_group);
			holder.img = (ImageView) convertView.findViewById(R.id.btn_pic);
			convertView.setTag(holder);
		} else {
			holder = (ChildHolder) convertView.getTag();
		}
		AccountInfo info = childs.get(groupPosition).get(childPosition);

		// Called before getDisplayStr is read, so the display text for this entry is filled in
		// first.
		info.lazyLoadDisplayData();
		holder.tv_categ.setText(info.getDisplayStr());
		holder.tv_num.setText(TextUnit.makeMoney(info.getNum()));

		// type 1 is an expense
		if (info.getType() == 1)
			holder.tv_num.setTextColor(mContext.getResources().getColor(
					ThemeManager.ACCOUNT_OUT_COLOR));
		else
			holder.tv_num.setTextColor(mContext.getResources().getColor(
					ThemeManager.ACCOUNT_IN_COLOR));

		// The child separator is hidden above a day's first entry and shown before each later one,
		// and the group separator appears only under the last entry. For example, a day with three
		// entries shows line_child at positions 1 and 2, and line_group at position 2.
		if (childPosition == 0) {
			holder.line_child.setVisibility(View.GONE);
		} else {
			holder.line_child.setVisibility(View.VISIBLE);
		}

		if (childPosition == (childs.get(groupPosition).size() - 1))
			holder.line_group.setVisibility(View.VISIBLE);
		else
			holder.line_group.setVisibility(View.GONE);
		
		// Every branch sets visibility explicitly because reused rows keep the state of the entry
		// they last showed. An empty pics string hides the button, and getPics must not return
		// null here.
		if(!info.getPics().equals("")){
			holder.img.setTag(info.getPics());
			holder.img.setOnClickListener(clickListener);
			holder.img.setVisibility(View.VISIBLE);
		}else{
			holder.img.setVisibility(View.GONE);
		}

		return convertView;
	}

	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}

	class ChildHolder {
		TextView tv_categ, tv_num, line_child, line_group;
		ImageView img;
	}

	class GrouHolder {
		TextView tv_day, tv_num_count;
		

	}
}
