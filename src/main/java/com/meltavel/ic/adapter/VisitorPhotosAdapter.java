/*
 * Shows visitor photo entries, each row with its access time as text and a thumbnail fetched from
 * the server by Universal Image Loader. getView builds the image address from the server base and
 * the entry's thumbnail path, and the loader fetches, caches and fills the row's image view.
 * ImageLoader must already be initialized with a configuration before the first row is drawn.
 */
package com.meltavel.ic.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.meltavel.ic.R;
import com.meltavel.ic.common.HttpManager;
import com.meltavel.ic.activitys.VisitorsPhotosActivity;
import com.meltavel.ic.models.VisitorPhotoInfo;

import java.util.List;

public class VisitorPhotosAdapter extends BaseAdapter {

	private List<VisitorPhotoInfo> photos;
	private Context context;

	/**
	 * The activity serves as the context, used only to inflate rows.
	 */
	public VisitorPhotosAdapter(VisitorsPhotosActivity visitorsPhotosActivity, List<VisitorPhotoInfo> visitorPhotosInfos) {

		context = visitorsPhotosActivity;
		photos = visitorPhotosInfos;
	}

	@Override
	public int getCount() {
		return photos.size();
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
	public View getView(int position, View view, ViewGroup viewGroup) {
		VisitorPhotoViewHolder viewHolder;
		if (view == null) {

			viewHolder = new VisitorPhotoViewHolder();
			view = LayoutInflater.from(context).inflate(R.layout.photo_layout, viewGroup, false);
			viewHolder.textView = (TextView) view.findViewById(R.id.ItemText);
			viewHolder.imageView = (ImageView) view.findViewById(R.id.ItemImage);
			view.setTag(viewHolder);
		} else {
			viewHolder = (VisitorPhotoViewHolder) view.getTag();
		}

		String thumbUrl = photos.get(position).getThumbUrl();
		String accessTime = photos.get(position).getAccessTime();
		viewHolder.textView.setText(accessTime);

		// A thumbnail path "a/b.jpg" becomes the server base followed by "/community-ws/a/b.jpg".
		String path = HttpManager.server() + "/community-ws/" + thumbUrl;
		// Cached in memory and on disk, so scrolling back needs no new fetch; RGB_565 uses two
		// bytes per pixel instead of four, halving bitmap memory, and a failed load shows the
		// default image.
		DisplayImageOptions options = new DisplayImageOptions.Builder().showImageOnFail(R.drawable.defualtimage).cacheInMemory(true).cacheOnDisk(true)
				.bitmapConfig(Bitmap.Config.RGB_565).build();
		// The request is tied to this image view, so a reused row ends up showing the photo for
		// its current position rather than one requested earlier for the same view.
		ImageLoader.getInstance().displayImage(path, viewHolder.imageView, options);

		return view;

	}

	// 这是一个用来存放 convertView的Layout中各个控件的类，该类能够减少findViewById的次数。
	public class VisitorPhotoViewHolder {
		private TextView textView;
		private ImageView imageView;


	}
}
