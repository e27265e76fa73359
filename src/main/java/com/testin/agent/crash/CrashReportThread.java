/*
 * Builds a crash record from the handler's context and the given type, message and stack on a
 * background thread. Depending on the configured report mode, it then either sends the record or
 * stores it.
 */
package com.testin.agent.crash;

import com.testin.agent.model.CrashData;
import com.testin.agent.util.AgentConfig;
import com.testin.agent.util.CrashStore;

class CrashReportThread extends Thread {
    final CrashHandler crashHandler;
    final int type;
    final String name;
    final String detail;

    CrashReportThread(CrashHandler crashHandler,int type,String name,String detail) {
        this.crashHandler = crashHandler;
        this.type = type;
        this.name = name;
        this.detail = detail;
    }

	@Override
	public void run() {
	    CrashData data = CrashStore.create(this.crashHandler.context, type,
				10, "", name, detail);
	    // 0: send now, 1: only store locally
	    switch(AgentConfig.getReportMode(this.crashHandler.context)){
        case 0:
            try {
                crashHandler.sendReport(data);
            }finally{
                crashHandler.sent = true;
            }
            break;
        case 1:
            try {
                CrashStore
                        .save(this.crashHandler.context, data);
            } catch (Exception e) {
                // A failed local save is posted through reportException instead of being thrown
                // out of run.
                CrashHandler.reportException(e);
            }finally{
                crashHandler.sent = true;
            }
            break;
    	default:
    	    break;
	    }
		super.run();
	}
}
