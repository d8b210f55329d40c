package org.n52.security.extensions.client.securitysystem.processware.connection;

/**
 * A facade server configuration: the WSS that the facade of this name forwards to, the
 * authentication method and the user's credentials.
 */
public class FacadeConfiguration
{
    private String name;
    private String wssURL;
    private String user;
    private String pass;
    private String authNMethod;
    private String authNType;
    private String wasURL;
    private long   time;

    /**
     * @param wasURL the WAS that issues the tickets of a WAS method, null for other methods
     * @param time stored as given; nothing here acts on it
     */
    public FacadeConfiguration(String name, String wssURL, String user, String pass, String authNMethod,
                               String authNType, String wasURL, long time)
    {
        this.name = name;
        this.wssURL = wssURL;
        this.user = user;
        this.pass = pass;
        this.authNMethod = authNMethod;
        this.authNType = authNType;
        this.wasURL = wasURL;
        this.time = time;
    }

    public FacadeConfiguration(String name, String wssURL, String user, String pass, String authNMethod,
                               String authNType, long time)
    {
        this(name, wssURL, user, pass, authNMethod, authNType, null, time);
    }

    public String getName()
    {
        return name;
    }

    public String getWssURL()
    {
        return wssURL;
    }

    public String getUser()
    {
        return user;
    }

    public String getPass()
    {
        return pass;
    }

    public String getAuthNMethod()
    {
        return authNMethod;
    }

    public String getAuthNType()
    {
        return authNType;
    }

    public String getWasURL()
    {
        return wasURL;
    }

    public long getTime()
    {
        return time;
    }

    /** without the password, for the log */
    public String toString()
    {
        return new StringBuffer(wssURL).append(", user ").append(user).append(", ").append(authNMethod)
                .append(wasURL == null ? "" : ", WAS " + wasURL).toString();
    }
}
