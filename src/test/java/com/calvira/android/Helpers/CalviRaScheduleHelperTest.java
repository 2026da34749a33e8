package com.calvira.android.Helpers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;

import android.app.Activity;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.Future;

@RunWith(RobolectricTestRunner.class)
public class CalviRaScheduleHelperTest {

	@Test
	public void uploadsQueuedOnOneQueueRunInOrderOffTheMainThread() throws Exception {
		CalviRaScheduleHelper helper = CalviRaScheduleHelper.getInstance();
		helper.init(Robolectric.buildActivity(Activity.class).setup().get());
		assertEquals(1, helper.getCounter());

		final List<Integer> done = Collections.synchronizedList(new ArrayList<Integer>());
		List<Future<Thread>> futures = new ArrayList<Future<Thread>>();
		for (int i = 1; i <= 3; i++) {
			final int n = i;
			futures.add(helper.getGoro().schedule("uploads", new Callable<Thread>() {
				@Override
				public Thread call() throws Exception {
					// The first task is the slowest: it must still finish first.
					Thread.sleep(60 / n);
					done.add(n);
					return Thread.currentThread();
				}
			}));
		}
		for (Future<Thread> f : futures) {
			assertNotSame(Looper.getMainLooper().getThread(), f.get());
		}
		assertEquals(Arrays.asList(1, 2, 3), done);
	}
}
