package com.wm.app.b2b.client;

/**
 * A service call running on its own thread.
 */
public class InvokeThread extends Thread {

    private final JSONClient client;
    private final String ifc;
    private final String svc;
    private final String json;
    private String result;
    /**
     * Written by run on the worker thread. The join in getResult makes it visible to the waiting
     * thread.
     */
    private ServiceException failure;

    public InvokeThread(JSONClient client, String ifc, String svc, String json) {
        this.client = client;
        this.ifc = ifc;
        this.svc = svc;
        this.json = json;
    }

    @Override
    public void run() {
        try {
            // Only ServiceException is captured. Any other exception ends the thread, and
            // getResult then returns null.
            result = client.invoke(ifc, svc, json);
        } catch (ServiceException e) {
            failure = e;
        }
    }

    /**
     * Waits for the call.
     *
     * @return its reply
     * @throws ServiceException the call's failure
     */
    public String getResult() throws InterruptedException {
        join();
        if (failure != null) {
            throw failure;
        }
        return result;
    }
}
