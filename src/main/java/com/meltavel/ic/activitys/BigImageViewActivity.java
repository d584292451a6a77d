/*
 * Shows one image full-screen and closes when the image is tapped. The image path is read from the
 * "url" key of the "bigimg" preferences, so the screen that opens this one must store it there
 * first. The full address joins the server base, "/community-ws/" and that path; for a stored path
 * "a/b.jpg" it becomes server() + "/community-ws/a/b.jpg".
 */
package com.meltavel.ic.activitys;

import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.meltavel.ic.R;
import com.meltavel.ic.common.HttpManager;
import com.meltavel.ic.app.BaseActivity;

public class BigImageViewActivity extends BaseActivity{
	
	private ImageView iv_bigimg;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.big_imageview_activity);
		iv_bigimg = (ImageView) findViewById(R.id.iv_bigimg);
		iv_bigimg.setOnClickListener(this);
		SharedPreferences sp = getSharedPreferences("bigimg", MODE_PRIVATE);
		String imageUrl = sp.getString("url", "");
		String urlT = HttpManager.server() + "/community-ws/"+imageUrl;
		// RGB_565 decodes at 2 bytes per pixel instead of the 4 used by ARGB_8888, which roughly
		// halves the memory a large image needs, at the cost of transparency.
		DisplayImageOptions options =new DisplayImageOptions.Builder()
		.showImageOnFail(R.drawable.defualtimage)
		//设置下载的图片是否缓存在内存中
		.cacheInMemory(true)
		//设置下载的图片是否缓存在SD卡中
		.cacheOnDisk(true)
		.bitmapConfig(Bitmap.Config.RGB_565)//设置图片的解码类型
		.build();
		ImageLoader.getInstance().displayImage(urlT, iv_bigimg, options);
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_bigimg:
			finish();
			break;

		default:
			break;
		}
	}

}
