package com.milarix.plugin.weather.timer;

import com.milarix.uiengine.Gdx;

import java.util.Timer;
import java.util.TimerTask;

/**
 * Ticks every interval on a java.util.Timer thread. While not paused and while the listener's view
 * is visible from the root, each tick calls listener.onTick on the GL thread.
 */
public class ClockTimer {

    private Timer timer;//定时器
	private long intervalMillis = 1000;//时间间隔(毫秒)
	private TickTask tickTask = null; //定时任务
	private boolean paused = true;	//是否暂停
	private boolean needsSchedule = true;
	private ClockTickListener listener;

    /**
     * Constructor.
     * 
     * @param listener The listener for ClockTimer events.
     * @param interval The interval (in seconds) between ClockTimer events.
     */
	public ClockTimer(ClockTickListener listener,float interval ){
		this.listener = listener;
		// Interval is in seconds, so 0.5 gives 500 ms. Below 0.001 it truncates to 0, and
		// Timer.schedule rejects a period that is not positive.
		this.intervalMillis = (long) (interval*1000);

	}

    private void scheduleTask() {
        if (timer == null)
        {
            timer = new Timer();
        }
        
        if (tickTask != null)
        {
            tickTask.cancel();
        }
        else
        {
            tickTask = new TickTask();
        }
        
        // Delay 0, so the first tick fires immediately.
        timer.schedule(tickTask, 0, intervalMillis);
        needsSchedule = false;
    }
    
    /**
     * Starts the periodic ticks.
     */
    public void start()
    {
        if (needsSchedule)
        {
            scheduleTask();
        }
        paused = false;
    }
    
    /**
     * Stops the periodic ticks.
     */
    public void stop()
    {
        if (tickTask != null)
        {
            tickTask.cancel();
            tickTask = null;
        }
        
        if (timer != null)
        {
            // A cancelled Timer cannot be reused, so it is dropped here and the next start builds
            // a new one.
            timer.cancel();
            timer = null;
        }
        
        paused = true;
        needsSchedule = true;
    }

    private class TickTask extends TimerTask 
    {
        @Override
        public void run() 
        {
        	
			if (listener != null && listener.getView().isVisibleFromRoot()) {
				Gdx.cntx.runOnGLThreadSafely(new Runnable() {
					
					@Override
					public void run() {
			            // paused is checked again on the GL thread, because stop may run between
			            // the timer tick and this post.
			            if (!paused && listener != null)
			            {				
			               listener.onTick();
			            }
					}
				});
			}
        }
    }
}
