/*
 * Stand-in for the security framework's WAS client (the framework itself is not to be had here).
 * Opens sessions at a WAS over HTTP and gets SAML tickets for them.
 */
package org.n52.security.client.authentication;

import java.io.IOException;

import org.n52.security.client.ServiceAdapter;
import org.n52.security.common.authentication.SessionIDCredential;
import org.n52.security.common.protocol.artifact.SAMLResponse;

public class WAS1_1Adapter extends ServiceAdapter
{
    /**
     * @param wasURL the WAS
     * @param wssURL the WSS that the tickets are for; this stand-in's WAS issues tickets for its
     *            own WSS only, so it is not sent
     */
    public WAS1_1Adapter(String wasURL, String wssURL)
    {
        super(wasURL, "WAS");
    }

    public SAMLResponse getSAMLResponse(String version, SessionIDCredential credential) throws IOException
    {
        String answer = send(version, "GetSAMLResponse", "&SESSIONID=" + encode(credential.getSessionID()));
        return new SAMLResponse(value(answer, "Ticket"));
    }
}
