/*
 * Stand-in for a class of the security framework (the framework itself is not to be had here).
 */
package org.n52.security.common.authentication;

public class PasswordCredential
{
    private String username;
    private String password;

    public PasswordCredential(String username, String password)
    {
        this.username = username;
        this.password = password;
    }

    public String getUsername()
    {
        return username;
    }

    public String getPassword()
    {
        return password;
    }
}
