/*
 * Stand-in for a class of the security framework (the framework itself is not to be had here).
 */
package org.n52.security.client.enforcement.capabilities;

/** a WAS that a WSS accepts tickets from */
public class AccreditedAuthNService
{
    private String authenticationServiceURL;

    public AccreditedAuthNService(String authenticationServiceURL)
    {
        this.authenticationServiceURL = authenticationServiceURL;
    }

    public String getAuthenticationServiceURL()
    {
        return authenticationServiceURL;
    }
}
