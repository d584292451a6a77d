/*
 * Shows notice rows with title, time, department, message and a priority marker, reading each row
 * from a list of notice models. setData swaps the list, and getView rebinds every changed field of
 * a reused row so no marker or divider state carries over from the position it showed before. The
 * last row hides its divider line.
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
import com.meltavel.ic.models.InfoNotice_Model;

import java.util.List;

/**
 * 信息与通知页面中，列表的适配器类 消息的标题，时间，所属部门，消息主题
 * 
 * */

public class InfoNoticeAdapter extends BaseAdapter {

	/**
	 * Held by reference; it must not be null, since getCount reads its size directly.
	 */
	private List<InfoNotice_Model> notices;
	private Context context;

	public InfoNoticeAdapter(Context mContext, List<InfoNotice_Model> infoNotice_Models) {

		context = mContext;
		notices = infoNotice_Models;
	}

	/**
	 * Only replaces the reference; the caller still has to call notifyDataSetChanged for the list
	 * view to redraw with the new rows.
	 */
	public void setData(List<InfoNotice_Model> infoNotice_Models) {
		notices = infoNotice_Models;
	}

	@Override
	public int getCount() {
		// The count follows the current list, so rows added to it appear once the view next
		// refreshes.
		return notices.size();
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

		InfoNoticeViewHolder viewHolder;
		if (convertView == null) {

			viewHolder = new InfoNoticeViewHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.info_notice_list_sub, parent, false);
			// The read-state icon is looked up but getView never changes it, so it keeps the
			// layout's look.
			viewHolder.isReadIcon = (ImageView) convertView.findViewById(R.id.infonotice_iv_isread);
			viewHolder.titleText = (TextView) convertView.findViewById(R.id.infonotice_tv_title);
			viewHolder.level1Icon = (ImageView) convertView.findViewById(R.id.infonotice_iv_level1);
			viewHolder.level2Icon = (ImageView) convertView.findViewById(R.id.infonotice_iv_level2);
			viewHolder.timeText = (TextView) convertView.findViewById(R.id.infonotice_tv_time);
			viewHolder.departmentText = (TextView) convertView.findViewById(R.id.infonotice_tv_department);
			viewHolder.messageText = (TextView) convertView.findViewById(R.id.infonotice_tv_message);
			viewHolder.divider = convertView.findViewById(R.id.infonotice_v_fengexian);
			convertView.setTag(viewHolder);

		} else {

			viewHolder = (InfoNoticeViewHolder) convertView.getTag();
		}

		String title = notices.get(position).getTitle();
		String department = notices.get(position).getDepartment();
		String time = notices.get(position).getTime();
		String message = notices.get(position).getMessage();
		int level = notices.get(position).getLevel();
		viewHolder.titleText.setText(title);
		// Both markers are hidden first, because a reused row may still show the marker of the
		// notice it displayed before.
		viewHolder.level1Icon.setVisibility(View.GONE);
		viewHolder.level2Icon.setVisibility(View.GONE);

		// Level 0 shows the first marker and level 1 the second; any other level shows neither, so
		// level 2 leaves both hidden.
		if (level == 0) {
			viewHolder.level1Icon.setVisibility(View.VISIBLE);
		}
		if (level == 1) {
			viewHolder.level2Icon.setVisibility(View.VISIBLE);
		}

		viewHolder.timeText.setText(time);
		viewHolder.departmentText.setText(department);
		viewHolder.messageText.setText(message);

		// With 5 notices, position 4 is last and its divider is hidden; INVISIBLE keeps the space,
		// so that row keeps the same height as the others.
		if (notices.size() - 1 == position) {
			viewHolder.divider.setVisibility(View.INVISIBLE);
		} else {
			// Set back to visible because a reused view may come from the last row.
			viewHolder.divider.setVisibility(View.VISIBLE);
		}

		return convertView;
	}

	public class InfoNoticeViewHolder {

		private ImageView isReadIcon;
		private TextView titleText;
		private ImageView level1Icon;
		private ImageView level2Icon;
		private TextView timeText;
		private TextView departmentText;
		private TextView messageText;
		private View divider;
	}
}
