package com.testin.agent.crash;

import com.testin.agent.model.CrashData;
import com.testin.agent.util.CrashStore;

/**
 * Reports a caught exception in the background; once it has run, later exceptions are dropped.
 */
class ExceptionReportThread extends CrashReportThread {

    ExceptionReportThread(CrashHandler crashHandler,int type,String name,String detail) {
        super(crashHandler, type, name, detail);
    }

	@Override
	public void run() {
	    // The 11 matches the caught-exception case in sendReport.
	    CrashData data = CrashStore.create(this.crashHandler.context, type,
				11, "", name, detail);
	    // Set before sending, so an exception raised while this report is being sent is already
	    // dropped.
	    crashHandler.exceptionSent = true;
	    crashHandler.sendReport(data);
	}
}
