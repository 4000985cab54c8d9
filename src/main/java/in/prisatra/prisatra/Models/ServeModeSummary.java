/*
 * Plain holder for how and where an order is served. Serializing the object writes every field,
 * but only screen, row and seat have getters, so the app reads mode and when back from no other
 * place.
 */
package in.prisatra.prisatra.Models;

import java.io.Serializable;

/**
 * Sent as "serveSummary" with a placed order; the orders list reads back when, screen, row and
 * seat.
 */
public class ServeModeSummary implements Serializable {

    String mode;
    String when;
    String screen;
    String row;
    String seat;

    /**
     * Any argument may be null; mode and when can still be changed afterwards through their
     * setters.
     */
    public ServeModeSummary(String mode, String when, String screen, String row, String seat) {
        this.mode = mode;
        this.when = when;
        this.screen = screen;
        this.row = row;
        this.seat = seat;
    }

    public void setMode(String mode) {
        this.mode = mode;
    }

    public void setWhen(String when) {
        this.when = when;
    }

    public String getScreen() {
        return screen;
    }

    public void setScreen(String screen) {
        this.screen = screen;
    }

    public String getRow() {
        return row;
    }

    public void setRow(String row) {
        this.row = row;
    }

    public String getSeat() {
        return seat;
    }

    public void setSeat(String seat) {
        this.seat = seat;
    }
}
