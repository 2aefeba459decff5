/*
 * Keeps keyed timeout tasks and calls a task's onTimeout once its age reaches its timeout,
 * checking every 5 seconds on a Handler. Adding a task to an empty map starts the check, and each
 * check posts the next one until the map is empty.
 */
package com.pelrirex.linechat.b;

import android.os.Handler;
import android.text.TextUtils;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class TimeoutManager {
	private static TimeoutManager instance = new TimeoutManager();
	private volatile boolean running = false;
	private Map<String, TimeoutTask> tasks 	= new ConcurrentHashMap<String, TimeoutTask>();
	private Handler handler 				= new Handler();

	public static TimeoutManager getInstance() {
		return instance;
	}

	private void scheduleCheck() {
		if (!running) {
			if (!tasks.isEmpty()) {
				handler.postDelayed(new Runnable() {
					@Override
					public void run() {
						checkExpired();
						scheduleCheck();
					}
				}, 5 * 1000);// 每隔5秒检查一次过期的任务
			}
		}
	}

	private void checkExpired() {
		for (Map.Entry<String, TimeoutTask> entry : tasks.entrySet()) {
			TimeoutTask task = entry.getValue();
			String key = entry.getKey();
			long delta = (System.currentTimeMillis() - task.getCreatedAt());
			try {
				// With the default 60000 ms timeout and a 5 s check, a task created at 0 s fires
				// at the first check at or after 60 s, so up to about 65 s.
				if (delta >= task.getTimeoutMillis()) {
					// Removing through removeTask means a task a caller has already removed
					// returns null here, so its onTimeout is not called.
					TimeoutTask obj = removeTask(key);
					if (obj != null) {
						obj.onTimeout();
					}
				}
			} catch (Exception e) {
			}
		}
	}

	public void addTask(String key, TimeoutTask task) {
		if (TextUtils.isEmpty(key) || task == null) {
			return;
		}

		// tasks只存放未完成的key
		if (tasks.containsKey(key)) {
			return;
		}

		boolean firstTime = tasks.isEmpty() || running;
		tasks.put(key, task);
		if (firstTime) {
			running = false;
			scheduleCheck();
		}
	}

	public TimeoutTask removeTask(String key) {
		synchronized (this) {
			TimeoutTask task = null;
			if (tasks.containsKey(key)) {
				task = tasks.remove(key);
			}
			return task;
		}
	}
}
