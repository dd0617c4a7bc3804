package com.milarix.uiengine.scheduler;

import com.milarix.uiengine.nodes.UIStage;

/**
 * One scheduled task of {@link UIScheduler}. The task runs first after the delay, then every
 * interval, repeat more times (or for ever with UIScheduler.REPEAT_FOREVEER); after the last run
 * the timer unschedules itself. The first update after scheduling only starts the clock.
 */
public class UITimer {
	public Object target;
	public UITimerTask task;
	public float interval;
	public float elapsed;
	public float delay;
	public int repeat;
	public boolean runForever;
	public boolean useDelay;
	public int timesExecuted;

	public void init(Object target, UITimerTask task, float interval, int repeat, float delay) {
		this.target = target;
		this.task = task;
		this.interval = interval;
		this.repeat = repeat;
		this.delay = delay;
		this.elapsed = -1;
		this.timesExecuted = 0;
		this.useDelay = delay > 0f;
		this.runForever = repeat == UIScheduler.REPEAT_FOREVEER;
	}

	public void update(float dt) {
		if (elapsed == -1) {
			elapsed = 0;
			timesExecuted = 0;
			return;
		}
		elapsed += dt;
		if (runForever && !useDelay) {
			if (elapsed >= interval) {
				task.run(target, elapsed);
				elapsed = 0;
			}
			return;
		}
		if (useDelay) {
			if (elapsed >= delay) {
				task.run(target, elapsed);
				elapsed -= delay;
				timesExecuted++;
				useDelay = false;
			}
		} else if (elapsed >= interval) {
			task.run(target, elapsed);
			elapsed = 0;
			timesExecuted++;
		}
		if (!runForever && timesExecuted > repeat) {
			UIStage.getInstance().getScheduler().unscheduleTimer(task, target);
		}
	}
}
