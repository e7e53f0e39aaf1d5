/*
 * Mutable holder for a user's identity, key, access token, login flag, expiry time and loyalty
 * card, read and changed through plain getters and setters. Only isValid computes anything,
 * comparing the stored expiry with the current clock.
 */
package cz.nordevio.adamviewer.model;

import java.util.Date;

/**
 * User entity
 *
 */

public class User {

    private String id;
    private String key;
    private String accessToken;
    private boolean logged;
    /**
     * May be null, which isValid treats as not valid.
     */
    private Date validUntil;
    private LoyaltyCard loyaltyCard;

    public User() {
    }

    /**
     * Leaves key, validUntil and loyaltyCard null, so isValid returns false until setValidUntil is
     * called.
     */
    public User(boolean logged, String id, String accessToken) {
        this.logged = logged;
        this.id = id;
        this.accessToken = accessToken;
    }

    public String getId() {
        return id;
    }

    public String getKey() {
        return key;
    }

    public boolean isLogged() {
        return logged;
    }

    public Date getValidUntil() {
        return validUntil;
    }

    /**
     * Compares epoch milliseconds strictly, so an expiry equal to the current instant already
     * counts as not valid.
     */
    public boolean isValid() {
        boolean isValid = false;
        if (validUntil != null) {
            Date today = new Date();
            if (today.getTime() < validUntil.getTime()) {
                isValid = true;
            }
        }
        return isValid;
    }

    public LoyaltyCard getLoyaltyCard() {
        return loyaltyCard;
    }

    public String getAccessToken() {
        return accessToken;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public void setLogged(boolean logged) {
        this.logged = logged;
    }

    public void setValidUntil(Date validUntil) {
        this.validUntil = validUntil;
    }

    public void setLoyaltyCard(LoyaltyCard loyaltyCard) {
        this.loyaltyCard = loyaltyCard;
    }

    public void setAccessToken(String accessToken) {
        this.accessToken = accessToken;
    }
}
