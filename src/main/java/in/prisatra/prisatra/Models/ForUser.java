package in.prisatra.prisatra.Models;

import java.io.Serializable;

/**
 * The user an order belongs to (the server's forUser): Gson keys id, name and username.
 */
public class ForUser implements Serializable {

    String id;
    String name;
    String username;

    public ForUser() {

    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }
}
