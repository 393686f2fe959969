// Stand-in for the host platform's API (kd.bos): not the platform itself, only the members this app calls, working in memory.
package kd.bos.context;

/** The current request: its user is the system property request.user.id, by default 1. */
public final class RequestContext {

    private RequestContext() {
    }

    public static RequestContext get() {
        return new RequestContext();
    }

    public String getUserId() {
        return System.getProperty("request.user.id", "1");
    }
}
