/*
 * Stand-in for a class of the security framework (the framework itself is not to be had here).
 */
package org.n52.security.common.protocol.artifact;

public class SAMLResponse
{
    private String ticket;

    public SAMLResponse(String ticket)
    {
        this.ticket = ticket;
    }

    /** the SAML ticket that the WAS issued */
    public String getTicket()
    {
        return ticket;
    }
}
