/*
 * Reports crashes and caught exceptions to the /cpi/crash endpoint, keeping the uncaught-exception
 * handler that was the default when it was built so crashes can be passed on. One lazily created
 * instance holds the context. uncaughtException turns the throwable's stack trace into a report
 * through reportSync. reportSync starts a CrashReportThread and spins until that thread sets the
 * shared volatile sent flag, and only then does the saved handler run. sendReport does the network
 * work on that thread and falls back to CrashStore whenever sending is impossible or fails.
 */
package com.testin.agent.crash;

import android.content.Context;
import android.text.TextUtils;

import com.testin.agent.base.Logger;
import com.testin.agent.model.CacheStore;
import com.testin.agent.model.CrashData;
import com.testin.agent.request.RequestData;
import com.testin.agent.util.AgentConfig;
import com.testin.agent.util.CommonUtils;
import com.testin.agent.util.CrashStore;
import com.testin.agent.util.NetworkUtils;

import org.json.JSONArray;
import org.json.JSONObject;

public class CrashHandler implements Thread.UncaughtExceptionHandler{
	/**
	 * Created on the first getInstance call; later calls return it and ignore their context
	 * argument.
	 */
	private static CrashHandler instance;
	/**
	 * Captured in the constructor, so it is whatever handler was the default when the instance was
	 * first made.
	 */
	private Thread.UncaughtExceptionHandler defaultHandler;
	/**
	 * Written by CrashReportThread and polled by reportSync on another thread, hence volatile;
	 * once true, any further uncaught exception kills the process at once.
	 */
	volatile boolean sent = false;
	boolean exceptionSent = false;

	
	private CrashHandler(Context context){
		this.context = context;
		saveDefaultHandler();
	}

	public static CrashHandler getInstance(Context context){
		if(instance == null){
			instance = new CrashHandler(context);
		}
		return instance;
	}

	private void saveDefaultHandler(){
		this.defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
	}
	
	Context context;
	
	/**
	 * Without network, the report is only stored locally. The sent flag that reportSync waits on
	 * is set by CrashReportThread once this returns, so a caught exception report leaves it.
	 */
	void sendReport(CrashData data){
		RequestData reqCrash = new RequestData();
		CacheStore cacheData = new CacheStore(context);
		// At most one cached earlier request is retried along with the new report.
		RequestData reqCache = cacheData.getCachedRequest();
        if(!NetworkUtils.isNetworkAvailable(context)){
			CrashStore.save(context, data);
			Logger.i("TesetinCrashHandler", "Current network is disconnected or disabled");
		}else{
			// 10: crash report, 11: caught exception report
			switch(data.getType()){
			case 10:
				reqCrash.setAction("submit");
				reqCrash.setData(CrashStore.buildSubmitData(data));
				break;
			case 11:
				reqCrash.setAction("exception");
				reqCrash.setData(CrashStore.buildExceptionData(data));
				break;
			default:
				break;
			}
			// The new report goes first in the array and the cached one second, and both are sent
			// in a single post.
			JSONArray array = new JSONArray();
			array.put(reqCrash.toJson());
			if(reqCache != null){
				array.put(reqCache.toJson());
		    }
				try {
					CommonUtils.setTimestamp(null);
					int timeout = AgentConfig.getTimeout(context);
					String response = HttpSender.post(NetworkUtils.buildUrl("/cpi/crash"),
					array.toString(),"submore", timeout);
					if(!TextUtils.isEmpty(response)){
						JSONObject jsonObject = new JSONObject(response);
						// An en of 0 means the batch was accepted, so only the cached request
						// needs marking as sent; any other value stores the new report locally and
						// marks the cache failed.
						switch(jsonObject.getInt("en")){
						case 0:
							if(reqCache!=null){
								cacheData.markSent(-1);
							}
							break;
						default:
						    CrashStore.save(context, data);
                            if(reqCache!=null){
                                cacheData.markFailed(-1);
                            }
							break;
						}
					}else {
                        // An empty response counts as a failure, but the cached request's mark is
                        // left unchanged.
                        CrashStore.save(context, data);
					}
				} catch (Exception e) {
					// Any error in sending or parsing keeps the report locally and also posts the
					// error's stack trace.
					CrashStore.save(context, data);
					reportException(e);
				}
		}
	}


	/**
	 * Posts only the stack trace, under key et, with the sdkcatch tag and a fixed 30000 timeout;
	 * any failure is just logged, so this never throws.
	 */
	public static void reportException(Exception e){
		try {
			JSONObject jObject = new JSONObject();
			jObject.put("et", CommonUtils.getStackTrace(e));
			String data = jObject.toString();
			HttpSender.post(NetworkUtils.buildUrl("/cpi/crash"), data, "sdkcatch", 30000);
		} catch (Exception ex) {
			Logger.w("TesetinCrashHandler", "Exception: " + ex.toString());
		}
	}

	public void reportSync(int type, String msg, String stack) {
		if(context == null){
			reportException(new Exception("mContext is null"));
			return;
		}
		CommonUtils.setTimestamp(null);
		new CrashReportThread(this,type,msg,stack).start();
		// Block until the report thread has finished
		while(!sent){
			try {
				Thread.sleep(1L);
			} catch (Exception e) {
				reportException(e);
			}
		}
	}
	public void reportAsync(int type, String msg, String stack) {
		if(context == null){
			return;
		}
		if(exceptionSent){
			Logger.w("TesetinCrashHandler", "Exception info is reported");
			return;
		}
		CommonUtils.setTimestamp(null);
		new ExceptionReportThread(this,type,msg,stack).start();
	}
	@Override
	public void uncaughtException(Thread thread, Throwable ex) {
		if(sent){
			Logger.w("TesetinCrashHandler", "Crash info is reported");
			android.os.Process.killProcess(android.os.Process.myPid());
		}else{
			String msg = CommonUtils.getStackTrace(ex);
			// Uses type 0, with the whole trace as the message and an empty stack; the saved
			// handler runs only after reportSync returns.
			reportSync(0, msg, "");
			defaultHandler.uncaughtException(thread, ex);
		}
	}

}
