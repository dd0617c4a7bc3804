/*
 * Wraps a libGDX Timer.Task as an alarm that can be pushed back: schedule sets a wall-clock
 * trigger time, and run either re-arms itself for the time left or calls the listener. The
 * scheduled flag keeps a second posting from being made, so calling schedule again only moves
 * triggerTime and run picks up the change.
 */
package com.milarix.launcherframework.utils;

import com.badlogic.gdx.utils.Timer;

/**
 * 定时任务：到达指定时间后回调{@link AlarmListener}。
 */

public class AlarmTask extends Timer.Task {
	private boolean active = false;
	private boolean scheduled;
	private long triggerTime;
	private AlarmListener listener;

	public void setAlarmListener(AlarmListener listener) {
		this.listener = listener;
	}

	/**
	 * 安排任务，在interval毫秒后执行
	 * @param interval 延迟的毫秒数
	 */
	public void schedule(long interval) {
		long now = System.currentTimeMillis();
		active = true;
		triggerTime = now + interval;
		if (scheduled)
			return;
		if (!isScheduled())
			Timer.schedule(this, (triggerTime - now) * 0.001f);
		scheduled = true;
	}

	public void cancel() {
		// A zero trigger time makes the pending run return without calling the listener.
		triggerTime = 0;
		active = false;
	}

	@Override
	public void run() {
		scheduled = false;
		if (triggerTime == 0)
			return;
		long now = System.currentTimeMillis();
		// 触发时间被推迟时重新安排剩余的时间
		if (triggerTime > now && !isScheduled()) {
			Timer.schedule(this, (triggerTime - now) * 0.001f);
			scheduled = true;
		}
		else {
			active = false;
			if (listener != null)
				listener.onAlarm(this);
		}
	}

	public boolean isActive() {
		return active;
	}

	public static interface AlarmListener {
		public void onAlarm(AlarmTask timer);
	}

}
