package in.prisatra.prisatra.Models;

import java.io.Serializable;

/**
 * The user an order belongs to (the server's forUser): Gson keys id, name and username.
 */
public class ForUser implements Serializable {

    String id;
    String name;
    String username;

    public void setId(String id) {
        this.id = id;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setUsername(String username) {
        this.username = username;
    }
}
