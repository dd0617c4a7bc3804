/*
 * Runs timers grouped by target object. scheduleTimer registers a UITimerTask under a target. Each
 * update call scales the frame delta by the time scale, passes it to every timer of every unpaused
 * target, then asks the UIStage singleton to render. Targets can be paused and resumed as a whole,
 * and a target's entry is dropped once its timers are unscheduled. Timers may be unscheduled from
 * inside their own callbacks, so update records the entry and timer it is running in shared
 * fields. The unschedule methods read those fields to defer removal or shift the loop index,
 * rather than removing under the running loop.
 */
package com.milarix.uiengine.scheduler;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.utils.Disposable;
import com.milarix.uiengine.nodes.UIStage;
import com.milarix.uiengine.utils.UIRuntimeException;

import java.util.ArrayList;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 计时器
 */
public class UIScheduler implements Disposable{
	/** 永久重复 */
	public static final int REPEAT_FOREVEER = 0x7FFFFFFE;

	/**
	 * Entry whose timers update is running right now, or null outside update; the unschedule
	 * methods compare against it so they never remove that entry in the middle of its loop.
	 */
	private TargetEntry currentTarget;
	/**
	 * Set when the running entry is unscheduled during its own pass; after the pass, update
	 * removes the entry if its timer list is then null or empty.
	 */
	private boolean currentTargetRemoved;

	private float timeScale = 1.0f;

	private boolean disposed;

	/**
	 * Keys follow the target's equals and hashCode. The concurrent map's weakly consistent
	 * iterators let unscheduleAll and update remove entries while iterating without a
	 * ConcurrentModificationException.
	 */
	private final ConcurrentHashMap<Object, TargetEntry> targets = new ConcurrentHashMap<Object, UIScheduler.TargetEntry>();

	@Override
	public void dispose(){
		// The flag makes repeated dispose calls do nothing.
		if(!disposed){
			unscheduleAll();

			disposed = true;
		}
	}

	public final float getTimeScale(){
		return timeScale;
	}

	public boolean isScheduled(Object target,UITimerTask task){
		if(target == null || task == null){
			return false;
		}

		TargetEntry entry = targets.get(target);
		if(entry != null && entry.timers != null){
			for(UITimer timer : entry.timers){
				// Tasks are matched by reference, so an equal but distinct task object does not
				// count as scheduled.
				if(timer.task == task){
					return true;
				}
			}
		}
		return false;
	}

	public boolean isTargetPaused(Object target){
		if(target == null){
			// A null target throws, while a target with no entry reports false.
			throw new UIRuntimeException("Target must be non nil");
		}
		TargetEntry entry = targets.get(target);
		return entry == null ? false : entry.paused;
	}

	/**
	 * Pauses every registered target and returns their keys so the caller can hand the list to
	 * resumeTargets later; targets that were already paused are included and would be resumed too.
	 */
	public ArrayList<Object> pauseAllTargets(){
		final ArrayList<Object> pausedTargets = new ArrayList<Object>();

		for(Map.Entry<Object, UIScheduler.TargetEntry> entry : targets.entrySet()){
			entry.getValue().paused = true;

			pausedTargets.add(entry.getKey());
		}

		return pausedTargets;
	}

	public void pauseTarget(Object target){
		if(target != null){
			TargetEntry entry = targets.get(target);
			if(entry != null){
				entry.paused = true;
			}
		}
	}

	public void resumeTarget(Object target){
		if(target != null){
			TargetEntry entry = targets.get(target);
			if(entry != null){
				entry.paused = false;
			}
		}
	}

	public void resumeTargets(ArrayList<Object> targetsToResume){
		for(Object object : targetsToResume){
			resumeTarget(object);
		}
	}

	/**
	 * Creates the target's entry on first use with the given paused state, and throws if an
	 * existing entry's paused state differs. If the same task object is already scheduled for this
	 * target, only its interval changes and repeat and delay are ignored. An interval of zero is
	 * accepted, but a negative one is not.
	 */
	public void scheduleTimer(UITimerTask task,Object target,float interval,int repeat,float delay,boolean paused){
		if(task == null){
			throw new UIRuntimeException("Argument task must be non-NULL");
		}

		if(target == null){
			throw new UIRuntimeException("Argument target must be non-NULL");
		}

		if(interval < 0){
			throw new UIRuntimeException("Argument interval must be positive");
		}

		TargetEntry entry = targets.get(target);
		if(entry == null){
			entry = new TargetEntry();
			entry.target = target;
			entry.paused = paused;

			targets.put(target, entry);
		} else if(entry.paused != paused){
			throw new UIRuntimeException("");
		}

		if(entry.timers != null){
			for(int i = 0,size = entry.timers.size(); i < size; i++){
				UITimer timer = entry.timers.get(i);
				if(task == timer.task){
					Gdx.app.debug("Scheduler","Task already scheduled, updating interval from: " + timer.interval
							+ " to " + interval);
					timer.interval = interval;
					return;
				}
			}
		}else{
			// The list is created lazily, with a starting capacity of 4.
			entry.timers = new ArrayList<UITimer>(4);
		}

		UITimer timer = new UITimer();
		timer.init(target, task, interval, repeat, delay);
		entry.timers.add(timer);
	}

	public void scheduleTimer(UITimerTask task, Object target, float interval,
			boolean paused) {
		// Repeats REPEAT_FOREVEER times with no delay.
		scheduleTimer(task, target, interval, REPEAT_FOREVEER, 0, paused);
	}

	public final void setTimeScale(float timeScale){
		// Negative values are stored as their magnitude, so -2 behaves like 2.
		this.timeScale = Math.abs(timeScale);
	}

	@Override
	public String toString() {
		StringBuilder builder = new StringBuilder("Scheduler");
		builder.append("\nTime scale : " + timeScale);

		for(Map.Entry<Object, TargetEntry> targetEntry : targets.entrySet()) {
			TargetEntry target = targetEntry.getValue();

			builder.append("\nTarget is " + targetEntry.getKey() + (target.paused ? " is paused" : " is running"));

			for(UITimer timer : target.timers) {
				builder.append("\nTimer elapsed: " + timer.elapsed + " runForever: " + timer.runForever + " timesExecuted: " + timer.timesExecuted + " repeat: " + timer.repeat + " interval: " + timer.interval);
			}
		}
		return builder.toString();
	}

	public void unscheduleAll(){
		for(Map.Entry<Object, TargetEntry> entry : targets.entrySet()){
			unscheduleAllForTarget(entry.getKey());
		}
	}

	public void unscheduleAllForTarget(Object target){
		if(target == null){
			return;
		}

		TargetEntry entry = targets.get(target);
		if(entry == null){
			return;
		}

		// Flags the timer being updated as removed before the list is cleared.
		if(entry.currentTimer != null && !entry.timerRemoved){
			entry.timerRemoved = true;
		}

		entry.timers.clear();

		// While update is iterating this entry, only the flag is set; update removes the entry
		// after its pass because the list is now empty.
		if(currentTarget == entry){
			currentTargetRemoved = true;
		}else{
			removeTargetEntry(entry);
		}
	}

	public void unscheduleTimer(UITimerTask task, Object target){
		if(task == null || target == null){
			return;
		}

		TargetEntry entry = targets.get(target);
		if(entry == null){
			return;
		}

		for(int i = 0,size = entry.timers.size(); i < size; i++){
			UITimer timer = entry.timers.get(i);
			if(task == timer.task){
				if(timer == entry.currentTimer && !entry.timerRemoved){
					entry.timerRemoved = true;
				}

				entry.timers.remove(i);

				// Keeps update's loop on the right next timer. If update is at index 2 and that
				// timer is removed, the index drops to 1 and the loop's increment lands on 2,
				// which now holds the timer that shifted down.
				if(entry.timerIndex >= i){
					entry.timerIndex--;
				}

				// Removing the last timer drops the entry, or defers that while update is running
				// it.
				if(entry.timers.size() == 0){
					if(currentTarget == entry){
						currentTargetRemoved = true;
					}else{
						removeTargetEntry(entry);
					}
				}

				break;
			}
		}
	}

	/**
	 * Scales delta first; for example 0.016 s at scale 0.5 becomes 0.008 s before any timer sees
	 * it.
	 */
	public void update(float delta){
		if(timeScale != 1.0f){
			delta *= timeScale;
		}

		boolean isNeedRendering = false;
		for(Map.Entry<Object, TargetEntry> entry : targets.entrySet()){
			currentTarget = entry.getValue();
			currentTargetRemoved = false;
			if(!currentTarget.paused && currentTarget.timers != null){
				// The index lives in the entry so unscheduleTimer can adjust it during a callback,
				// and the size is re-read on every step because callbacks may shrink the list.
				for(currentTarget.timerIndex = 0; currentTarget.timerIndex < currentTarget.timers.size(); currentTarget.timerIndex++){
					currentTarget.currentTimer = currentTarget.timers.get(currentTarget.timerIndex);
					currentTarget.timerRemoved = false;
					currentTarget.currentTimer.update(delta);
					// Cleared so unschedule calls made outside a timer's own update do not mark a
					// timer that is no longer running.
					currentTarget.currentTimer = null;
				}
				// Set for any unpaused target that has a timer list, even an empty one.
				isNeedRendering=true;
			}

			// Completes a removal deferred by an unschedule call made during this pass.
			if(currentTargetRemoved && (currentTarget.timers == null || currentTarget.timers.size() == 0)){
				removeTargetEntry(currentTarget);
			}
		}
		// Cleared so unschedule calls made between frames remove entries immediately instead of
		// deferring.
		currentTarget = null;
		//按需请求渲染
		if(isNeedRendering){
			UIStage.getInstance().requestRendering();
		}
	}

	/**
	 * Empties and nulls the list so any held reference to the entry sees no timers, then drops the
	 * entry from the map by its target key.
	 */
	private void removeTargetEntry(TargetEntry entry){
		if(entry.timers != null){
			entry.timers.clear();
			entry.timers = null;
		}

		targets.remove(entry.target);
	}

	/**
	 * Per-target state: the pause flag, the timers, and the loop index, current timer and removal
	 * flag that update and the unschedule methods share.
	 */
	class TargetEntry{
		Object target;
		boolean paused;

		ArrayList<UITimer> timers;
		int timerIndex;
		UITimer currentTimer;
		boolean timerRemoved;
	}
}
