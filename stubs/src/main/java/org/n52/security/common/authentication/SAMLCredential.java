/*
 * Stand-in for a class of the security framework (the framework itself is not to be had here).
 */
package org.n52.security.common.authentication;

public class SAMLCredential
{
    private String ticket;

    public SAMLCredential(String ticket)
    {
        this.ticket = ticket;
    }

    public String getTicket()
    {
        return ticket;
    }
}
