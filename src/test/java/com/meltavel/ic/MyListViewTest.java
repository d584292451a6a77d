/*
 * Drives the two list views under Robolectric with hand-made touch events and checks what a user
 * would see. The first test follows a pull-to-refresh gesture through the header. The header's top
 * padding tracks the drag, and its tip text changes once the drag passes the header height. The
 * refresh listener fires only on a release past that point, until onRefreshComplete resets the
 * header. The second test checks that repeated upward pulls at the end of the list start one load
 * until stopLoadMore is called.
 */
package com.meltavel.ic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import com.meltavel.ic.adapter.VideoListAdapter;
import com.meltavel.ic.view.MyListView;
import com.meltavel.ic.view.XListView;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.List;

public class MyListViewTest extends AppTestBase {

	/**
	 * Calls onTouchEvent directly and skips touch dispatch and interception, so each call is
	 * exactly one step of a gesture at x = 10 and the given y.
	 */
	static void touch(ListView list, int action, int y) {
		list.onTouchEvent(MotionEvent.obtain(0, 0, action, 10, y, 0));
	}

	@Test
	public void pullingPastTheHeaderRefreshesAndCompletingHidesIt() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		MyListView list = new MyListView(activity);
		list.setAdapter(new VideoListAdapter(doors(40), activity));
		activity.setContentView(list);
		shadowOf(Looper.getMainLooper()).idle();
		int[] refreshes = { 0 };
		list.setonRefreshListener(() -> refreshes[0]++);
		// The header is found as the parent of one of its inner views; its top padding is what the
		// list changes to slide it in and out.
		View header = (View) list.findViewById(R.id.ll_head_bottom).getParent();
		// At rest the header is hidden by a top padding of minus its own height. Negating that
		// padding gives the height, which must be positive for the drags below to mean anything.
		int height = -header.getPaddingTop();
		assertTrue(height > 0);
		// The header takes position 0 of the list's adapter, so position 2 maps to the second
		// entry of doors(40).
		assertEquals("rtsp://10.0.0.5/door2", text(list.getAdapter().getView(2, null, list), R.id.tv_info_video));
		assertTrue(text(list, R.id.lvHeaderLastUpdatedTv).startsWith("最近更新:"));

		touch(list, MotionEvent.ACTION_DOWN, 0);
		// The expected padding moves the header one pixel for every three of drag: 30 / 3 = 10.
		// With a height of 60, the padding goes from -60 to -50.
		touch(list, MotionEvent.ACTION_MOVE, 30);
		assertEquals(10 - height, header.getPaddingTop());
		assertEquals("下拉刷新", text(list, R.id.lvHeaderTipsTv));
		// Released before the header is fully out, it slides back out of view and no refresh is
		// reported.
		touch(list, MotionEvent.ACTION_UP, 30);
		assertEquals(-height, header.getPaddingTop());
		assertEquals(0, refreshes[0]);

		touch(list, MotionEvent.ACTION_DOWN, 0);
		touch(list, MotionEvent.ACTION_MOVE, 30);
		// Dragging to 3 * height + 30 gives an offset of height + 10, which puts the top padding
		// at +10, past the point where the tip switches to release.
		touch(list, MotionEvent.ACTION_MOVE, 3 * height + 30);
		assertEquals("松开刷新", text(list, R.id.lvHeaderTipsTv));
		touch(list, MotionEvent.ACTION_UP, 3 * height + 30);
		assertEquals("正在刷新...", text(list, R.id.lvHeaderTipsTv));
		// While refreshing, a padding of 0 holds the whole header in view until onRefreshComplete.
		assertEquals(0, header.getPaddingTop());
		assertEquals(1, refreshes[0]);

		list.onRefreshComplete();
		assertEquals("下拉刷新", text(list, R.id.lvHeaderTipsTv));
		assertEquals(-height, header.getPaddingTop());

		// A gesture that ends away from the top does not lend its start to the next pull.
		touch(list, MotionEvent.ACTION_DOWN, 0);
		scrollTo(list, 20);
		touch(list, MotionEvent.ACTION_UP, 0);
		scrollTo(list, 0);
		// The fresh ACTION_DOWN at 300 becomes the start, so the move to 330 is again a 30-pixel
		// drag with the same padding as the first pull. Measured from the old start at 0, it would
		// be a 330-pixel drag.
		touch(list, MotionEvent.ACTION_DOWN, 300);
		touch(list, MotionEvent.ACTION_MOVE, 330);
		assertEquals(10 - height, header.getPaddingTop());
	}

	@Test
	public void aLoadMoreStartsOnceUntilItIsStopped() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		XListView list = new XListView(activity);
		list.setAdapter(new VideoListAdapter(doors(40), activity));
		list.setPullLoadEnable(true);
		activity.setContentView(list);
		int[] loads = { 0 };
		list.setXListViewListener(new XListView.RefreshListener() {
			public void onRefresh() { }
			public void onLoadMore() { loads[0]++; }
		});
		// 41 is past the 40 doors, so the list sits at its end, where an upward drag can start a
		// load.
		scrollTo(list, 41);
		// Two pulls in a row, each 200 pixels upward; the count below shows the second one starts
		// nothing while the first load is still running.
		for (int pull = 0; pull < 2; pull++) {
			touch(list, MotionEvent.ACTION_DOWN, 500);
			touch(list, MotionEvent.ACTION_MOVE, 300);
			touch(list, MotionEvent.ACTION_UP, 300);
		}
		assertEquals(1, loads[0]);
		// Ends the running load, so the same pull afterwards loads again.
		list.stopLoadMore();
		touch(list, MotionEvent.ACTION_DOWN, 500);
		touch(list, MotionEvent.ACTION_MOVE, 300);
		touch(list, MotionEvent.ACTION_UP, 300);
		assertEquals(2, loads[0]);
	}

	static List<String> doors(int count) {
		List<String> doors = new ArrayList<>();
		for (int i = 1; i <= count; i++) {
			doors.add("rtsp://10.0.0.5/door" + i);
		}
		return doors;
	}

	/** Scrolls until position is the first row shown (the header is not selectable). */
	static void scrollTo(ListView list, int position) {
		list.setSelection(position);
		shadowOf(Looper.getMainLooper()).idle();
		// Each pass scrolls up one list height and idles the main looper so layout settles before
		// the first visible position is read again. The loop stops once position or an earlier row
		// is first.
		while (list.getFirstVisiblePosition() > position) {
			list.scrollListBy(-list.getHeight());
			shadowOf(Looper.getMainLooper()).idle();
		}
	}
}
