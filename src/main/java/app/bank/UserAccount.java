/*
 * Serializable username and password pair with plain getters and setters.
 */
package app.bank;

import java.io.Serializable;

/**
 * 用户信息
 */
public class UserAccount implements Serializable {
    /**
     * A fixed serialVersionUID stops the value from being computed from the class shape, so small
     * changes to the class alone do not make stored objects unreadable.
     */
    private static final long serialVersionUID = 1L;

    private String username;
    private String password;

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    @Override
    public String toString() {
        return "User [username=" + username + ", password=" + password + "]";
    }
}
