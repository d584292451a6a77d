/*
 * Fills a grid of module tiles, pairing each label from the given array with the icon at the same
 * position in a fixed six-entry table. The final position always shows the text "更多" instead of
 * its given label, with the icon at that index.
 */
package com.meltavel.ic.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.meltavel.ic.R;

public class MainGridAdapter extends BaseAdapter {

	// 模块标签
	private String[] names;
	// 模块图标
	int[] moduleIcons = {

	R.drawable.module_liuying, R.drawable.module_mimakaimen, R.drawable.module_shouquan, 
			R.drawable.module_gonggao, R.drawable.module_menkou, R.drawable.module_more };

	private Context context;

	public MainGridAdapter(Context mContext, String[] nameList) {
		context = mContext;
		names = nameList;
	}

	@Override
	public int getCount() {
		// One tile per label, so the label array decides how many icons are used.
		return names.length;
	}

	@Override
	public Object getItem(int position) {
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		// 当前复用的convertView为空时， 才创建新的View并初始化。
		MainGridViewHolder viewHolder;
		if (convertView == null) {

			viewHolder = new MainGridViewHolder();

			convertView = LayoutInflater.from(context).inflate(R.layout.main_gv_subview, parent, false);
			viewHolder.iconView = (ImageView) convertView.findViewById(R.id.main_gv_iv);
			viewHolder.labelText = (TextView) convertView.findViewById(R.id.main_gv_tv);

			convertView.setTag(viewHolder);

		} else {
			// 当前convertView不为空，则不需要新的View
			viewHolder = (MainGridViewHolder) convertView.getTag();
		}

		// The last tile ignores its given label; with a six-entry array, position 5 gets the sixth
		// icon and the "更多" text.
		if (position == names.length - 1) {
			viewHolder.iconView.setBackgroundResource(moduleIcons[position]);
			viewHolder.labelText.setText("更多");
		} else {
			viewHolder.labelText.setText(names[position]);
			viewHolder.iconView.setBackgroundResource(moduleIcons[position]);
		}
		return convertView;
	}

	// 这是一个用来存放 convertView的Layout中各个控件的类，该类能够减少findViewById的次数。
	public class MainGridViewHolder {

		public TextView labelText;
		public ImageView iconView;
	}
}
