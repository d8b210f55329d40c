/*
 * Stand-in for the security framework's WSS client (the framework itself is not to be had here).
 * Opens and closes sessions at a WSS over HTTP.
 */
package org.n52.security.client.enforcement;

import java.io.IOException;

import org.n52.security.client.ServiceAdapter;
import org.n52.security.common.authentication.SAMLCredential;
import org.n52.security.common.protocol.artifact.SessionInfo;

public class WSS1_1Adapter extends ServiceAdapter
{
    private static final String WAS_METHOD = "urn%3Aopengeospatial%3AauthNMethod%3AOWS%3A1.0%3Awauthns";

    /**
     * @param wssURL the WSS
     * @param serviceURL the service behind the WSS; not needed for sessions
     */
    public WSS1_1Adapter(String wssURL, String serviceURL)
    {
        super(wssURL, "WSS");
    }

    public SessionInfo getSession(String version, SAMLCredential credential) throws IOException
    {
        return getSession(version, WAS_METHOD, encode(credential.getTicket()));
    }
}
