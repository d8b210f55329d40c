/*
 * Stand-in for a class of the security framework (the framework itself is not to be had here).
 */
package org.n52.security.common.authentication;

public class SessionIDCredential
{
    private String sessionID;

    public SessionIDCredential(String sessionID)
    {
        this.sessionID = sessionID;
    }

    public String getSessionID()
    {
        return sessionID;
    }
}
