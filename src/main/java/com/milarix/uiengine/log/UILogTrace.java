/*
 * Logs only when two static switches are both true, and passes each message to the libGDX
 * application log under a prefixed tag, optionally with a stack trace.
 */
package com.milarix.uiengine.log;

import com.badlogic.gdx.Gdx;

/**
 * 跟踪信息输出工具
 * <p><b>Note:</b> 通过isIstrace()控制是否输出跟踪信息</p>
 */
public class UILogTrace
{
	
	/**
	 * Starts false, so nothing is logged until setIstrace(true) is called.
	 */
	private static boolean istrace = false;
	private static boolean traceEnable = true;
	/**
	 * 跟踪信息输出方法
	 * 
	 * <p><b>Note:</b>
	 * <ul>
	 * 				<li>该方法在跟踪使能时输出任意跟踪内容</li>
	 * </ul>
	 *
	 * @param 		tag - 跟踪信息分类
	 * @param 		msg - 跟踪信息
	 */
	public static void Log(String tag,String msg)
	{
		Log(tag,msg,false);
	}
	
	
	public static void Log(String tag,String msg,boolean needThrow)
	{
		if(isIstrace())
		{
			// Output is skipped silently while Gdx.app is unset; with needThrow, a new Throwable
			// carries the caller's stack into the log.
			if (Gdx.app != null)
				if(needThrow) Gdx.app.log("UILogTrace_"+tag, msg, new Throwable());
				else Gdx.app.log("UILogTrace_"+tag, msg);
		}
	}


	public static boolean isIstrace() 
	{
		return istrace && traceEnable;
	}

	/**
	 * 设置跟踪信息输出使能
	 * @param istrace - 使能信号 未设置则默认为false
	 */
	public static void setIstrace(boolean istrace) 
	{
		UILogTrace.istrace = istrace;
	}


	public static void setTraceEnable(boolean traceEnable)
	{
		UILogTrace.traceEnable = traceEnable;
	}
	
}
