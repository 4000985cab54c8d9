package in.prisatra.prisatra.Entities;

import java.io.Serializable;

/**
 * The outlet an order is for (the JSON forOutlet): name, id, type ("event" or other) and the
 * outlet's policy, which is null for orders read back from the server.
 */
public class OrderOutlet implements Serializable {

    private String name;
    private String id;
    private String type;
    private Policy policy;

    public OrderOutlet(String name, String id, String type, Policy policy) {
        this.name = name;
        this.id = id;
        this.type = type;
        this.policy = policy;
    }

    public String getName() {
        return name;
    }

    public String getId() {
        return id;
    }

    public String getType() {
        return type;
    }

    public Policy getPolicy() {
        return policy;
    }
}
