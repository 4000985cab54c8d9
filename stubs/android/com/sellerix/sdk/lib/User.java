/*
 * Stand-in for the wallet SDK's User (the payer's email and mobile), which is not available to this
 * build. Written from the app's calls only.
 */
package com.sellerix.sdk.lib;

import android.util.Patterns;

import java.io.Serializable;

public class User implements Serializable {

    private String email;
    private String cell;

    public User(String email, String cell) {
        this.email = email;
        this.cell = cell;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getCell() {
        return cell;
    }

    public void setCell(String cell) {
        this.cell = cell;
    }

    public boolean isEmailValid() {
        return email != null && Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }

    /** Ten digits. */
    public boolean isCellValid() {
        return cell != null && cell.matches("\\d{10}");
    }
}
