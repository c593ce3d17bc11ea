/*
 * Lists account entries as rows of date, category label, optional remark and an amount coloured by
 * entry type. Each bind first resolves the entry's category into display text, then fills a holder
 * that is made once per inflated row and kept in the view's tag. getItem returns the AccountInfo
 * itself, and ids are positions.
 */
package com.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.lorvivan.AccountInfo;
import com.tool.TextUnit;
import com.zenroro.idiary.R;
import com.zenroro.idiary.ThemeManager;

import java.util.List;

/**
 * The entries of one category in a time range: date, category, remark and amount.
 */
public class AccountStatisDetailListAdapter extends BaseAdapter {
	Context mContext;
	List<AccountInfo> dataList;

	public AccountStatisDetailListAdapter(Context mContext, List<AccountInfo> dataList) {
		super();
		this.mContext = mContext;
		this.dataList = dataList;
	}

	@Override
	public int getCount() {
		return dataList.size();
	}

	@Override
	public Object getItem(int location) {
		return dataList.get(location);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int i, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(mContext).inflate(R.layout.item_account_statis_detail, null);
			holder.tv_date = (TextView) convertView.findViewById(R.id.tv_date);
			holder.tv_categ = (TextView) convertView.findViewById(R.id.tv_categ);
			holder.tv_remark = (TextView) convertView.findViewById(R.id.tv_remark);
			holder.tv_num = (TextView) convertView.findViewById(R.id.tv_num);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		AccountInfo info = dataList.get(i);
		// Must run before getDisplayStr, which is null on an entry that was never resolved. For
		// example, type 1 with category "0@#@1" yields "食品酒水>烟酒茶", while a custom name such as
		// "宵夜" is shown unchanged.
		info.lazyLoadDisplayData();
		holder.tv_date.setText(TextUnit.getTimeStrYYMMDD(info.getData()));
		holder.tv_categ.setText(info.getDisplayStr());
		// Both branches set visibility because a recycled row may still be GONE from an entry with
		// no remark. GONE, unlike an empty text, removes the line from the row's height.
		if (TextUnit.checkStringGood(info.getRemark())) {
			holder.tv_remark.setText(info.getRemark());
			holder.tv_remark.setVisibility(View.VISIBLE);
		} else {
			holder.tv_remark.setVisibility(View.GONE);
		}
		holder.tv_num.setText(TextUnit.makeMoney(info.getNum()));
		// type 1 is an expense
		holder.tv_num.setTextColor(mContext.getResources().getColor(
				info.getType() == 1 ? ThemeManager.ACCOUNT_OUT_COLOR : ThemeManager.ACCOUNT_IN_COLOR));
		return convertView;
	}

	class ViewHolder {
		TextView tv_date, tv_categ, tv_remark, tv_num;
	}
}
