/*
 * Stand-in for a class of the security framework (the framework itself is not to be had here).
 */
package org.n52.security.client.enforcement.capabilities;

/** authentication with a SAML ticket from a WAS that the WSS trusts */
public class WASAuthenticationMethod extends SupportedAuthenticationMethod
{
    private AccreditedAuthNService accAuthNService;

    public WASAuthenticationMethod(String methodURN, String type, AccreditedAuthNService accAuthNService)
    {
        super(methodURN, type);
        this.accAuthNService = accAuthNService;
    }

    public AccreditedAuthNService getAccAuthNService()
    {
        return accAuthNService;
    }

    public String toString()
    {
        return super.toString() + " at " + accAuthNService.getAuthenticationServiceURL();
    }
}
