package com.meltavel.ic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;

import com.meltavel.ic.adapter.VideoListAdapter;
import com.meltavel.ic.view.MyListView;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.Arrays;

public class MyListViewTest extends AppTestBase {

	static void touch(MyListView list, int action, int y) {
		list.onTouchEvent(MotionEvent.obtain(0, 0, action, 10, y, 0));
	}

	@Test
	public void pullingPastTheHeaderRefreshesAndCompletingHidesIt() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		MyListView list = new MyListView(activity);
		list.setAdapter(new VideoListAdapter(Arrays.asList("rtsp://10.0.0.5/door1", "rtsp://10.0.0.5/door2"), activity));
		activity.setContentView(list);
		shadowOf(Looper.getMainLooper()).idle();
		int[] refreshes = { 0 };
		list.setonRefreshListener(() -> refreshes[0]++);
		View header = (View) list.findViewById(R.id.ll_head_bottom).getParent();
		int height = -header.getPaddingTop();
		assertTrue(height > 0);
		assertEquals("rtsp://10.0.0.5/door2", text(list.getAdapter().getView(2, null, list), R.id.tv_info_video));
		assertTrue(text(list, R.id.lvHeaderLastUpdatedTv).startsWith("最近更新:"));

		touch(list, MotionEvent.ACTION_DOWN, 0);
		touch(list, MotionEvent.ACTION_MOVE, 30);
		assertEquals(10 - height, header.getPaddingTop());
		assertEquals("下拉刷新", text(list, R.id.lvHeaderTipsTv));
		touch(list, MotionEvent.ACTION_UP, 30);
		assertEquals(-height, header.getPaddingTop());
		assertEquals(0, refreshes[0]);

		touch(list, MotionEvent.ACTION_DOWN, 0);
		touch(list, MotionEvent.ACTION_MOVE, 30);
		touch(list, MotionEvent.ACTION_MOVE, 3 * height + 30);
		assertEquals("松开刷新", text(list, R.id.lvHeaderTipsTv));
		touch(list, MotionEvent.ACTION_UP, 3 * height + 30);
		assertEquals("正在刷新...", text(list, R.id.lvHeaderTipsTv));
		assertEquals(0, header.getPaddingTop());
		assertEquals(1, refreshes[0]);

		list.onRefreshComplete();
		assertEquals("下拉刷新", text(list, R.id.lvHeaderTipsTv));
		assertEquals(-height, header.getPaddingTop());
	}
}
