/*
 * Stand-in for a class of the security framework (the framework itself is not to be had here).
 */
package org.n52.security.client.enforcement.capabilities;

/** an authentication method that a WSS offers */
public class SupportedAuthenticationMethod
{
    private String methodURN;
    private String type;

    public SupportedAuthenticationMethod(String methodURN, String type)
    {
        this.methodURN = methodURN;
        this.type = type;
    }

    public String getMethodURN()
    {
        return methodURN;
    }

    public String getType()
    {
        return type;
    }

    /** what a user picks the method by */
    public String toString()
    {
        return type + " (" + methodURN + ")";
    }
}
