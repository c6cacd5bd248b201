/*
 * Interface for getting and replacing a session string, with a boolean flag on reads.
 */
package app.net;

/**
 * 功能描述：session 持有者
 *
 */
public interface SessionHolder {

    String getSession(boolean isForce);
    
    void setSession(String session);
}
