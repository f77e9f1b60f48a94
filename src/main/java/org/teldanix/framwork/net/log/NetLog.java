/*
 * Wraps Android's Log behind a shared static level gate and a print switch. Each message it emits
 * is prefixed with the current thread and the file, method and line of a stack frame.
 */
package org.teldanix.framwork.net.log;

import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public class NetLog {
	private static List list = new ArrayList();
	/**
	 * Acts as a ceiling: a call passes when its Android priority is at or below LEVEL. The default
	 * 6 (ERROR) lets VERBOSE through ERROR pass, while setting 4 stops w and e.
	 */
	private static int LEVEL = 6;
	private static boolean print = false;

	static{
		list.add("MCHttpClient");
	}

	public static void setMCLogLevel(int level){
		LEVEL = level;
	}

	/**
	 * Returns the message unchanged when getFunctionInfo finds no frame.
	 */
	private static String createNewLogMessage(String message){
		String functionInfo = getFunctionInfo();
		if(functionInfo != null)
			message = functionInfo + " - " + message;
		return message;
	}

	public static void d(String tag, String msg){
		if(print && LEVEL >= Log.DEBUG){
			Log.d(tag, createNewLogMessage(msg));
		}
		// the HTTP client tag is always logged, regardless of print/LEVEL
		if("MCHttpClient".equals(tag)){
			msg = createNewLogMessage(msg);
			Log.i(tag, msg);
		}

	}

	public static void e(String msg1, String msg2){
		if(print && LEVEL >= Log.ERROR){
			msg2 = createNewLogMessage(msg2);
			Log.e(msg1, msg2);
		}

	}


	/**
	 * Returns "[name(id): File:method:line]" for the first stack frame that is neither native nor
	 * in java.lang.Thread, or null when no frame qualifies or the trace is null.
	 */
	private static String getFunctionInfo(){
		String functionInfo = null;

		StackTraceElement[] stackTrace = Thread.currentThread().getStackTrace();
		if(stackTrace != null){
			for(StackTraceElement stackTraceElement : stackTrace){
				if(!(stackTraceElement.isNativeMethod() || stackTraceElement.getClassName().equals(Thread.class.getName()))){
					functionInfo = "[" + Thread.currentThread().getName() + "(" + Thread.currentThread().getId() + "): " + stackTraceElement.getFileName() + ":" + stackTraceElement.getMethodName() + ":" + stackTraceElement.getLineNumber() + "]";
					return functionInfo;
				}
			}
		}

		return functionInfo;
	}


	public static void i(String msg1, String msg2){
		if(print && LEVEL >= Log.INFO){
			msg2 = createNewLogMessage(msg2);
			Log.i(msg1, msg2);
		}
	}

	public static void v(String msg1, String msg2){
		if(print && LEVEL >= Log.VERBOSE){
			msg2 = createNewLogMessage(msg2);
			Log.v(msg1, msg2);
		}

	}

	public static void w(String msg1, String msg2){
		if(print && LEVEL >= Log.WARN){
			msg2 = createNewLogMessage(msg2);
			Log.w(msg1, msg2);
		}

	}
}
