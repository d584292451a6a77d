/*
 * Shows a list of strings, one per row, with each string as the row's text. Rows reuse their
 * inflated view through a holder kept in the view's tag.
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

import java.util.List;

public class VideoListAdapter extends BaseAdapter {
	
	
	/**
	 * The text shown per row; the list must not be null, since getCount reads its size.
	 */
	private List<String> videoAddresses;
	/** Current Context */
	private Context context;

	public VideoListAdapter(List<String> videoAddresses, Context context) {
		super();
		this.videoAddresses = videoAddresses;
		this.context = context;
	}
	
	
	@Override
	public int getCount() {
		return videoAddresses.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns 0 for every position, so callers cannot get a row's string through getItem and
		// must read the list directly.
		return 0;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {
		VideoListViewHolder vh;
		//拿到当前的view
		if (view == null) {
			//创建一个视图
			view = LayoutInflater.from(context).inflate(R.layout.info_the_video_list, null);
			// The layout is inflated without a parent just above, so the row root's layout params
			// are not applied.
			vh = new VideoListViewHolder();
			//根据id找到控件
			vh.videoText = (TextView) view.findViewById(R.id.tv_info_video);
			// The check icon is looked up but not changed in getView.
			vh.checkIcon = (ImageView) view.findViewById(R.id.iv_check);
			view.setTag(vh);
		} else {
			vh = (VideoListViewHolder) view.getTag();
		}

		String  videoAddress = videoAddresses.get(position);
	
		//设置名称
		vh.videoText.setText(videoAddress);

		return view;
	}
	public class VideoListViewHolder {
		private TextView videoText;
		private ImageView checkIcon;
	}

}
