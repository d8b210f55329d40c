/*
 * Stand-in for a class of the security framework (the framework itself is not to be had here).
 */
package org.n52.security.common.protocol.artifact;

public class SessionInfo
{
    private String id;

    public SessionInfo(String id)
    {
        this.id = id;
    }

    public String getID()
    {
        return id;
    }
}
