/*
 * Holds a login flag, the user and their loyalty cards. The parse factory reads the status field
 * but does not store it. The returned object therefore keeps its defaults: logged is false, and
 * loyaltyCards and user are null until the setters fill them.
 */
package cz.nordevio.adamviewer.model;

import java.util.List;

import org.json.JSONObject;

public class Authentication {
    private boolean logged;
    private List<LoyaltyCard> loyaltyCards;
    private User user;

    public static Authentication parse(JSONObject json) {
        Authentication auth = new Authentication();

        json.optString("status");
        return auth;
    }

    public boolean isLogged() {
        return logged;
    }

    public List<LoyaltyCard> getLoyaltyCards() {
        return loyaltyCards;
    }

    public User getUser() {
        return user;
    }

    public void setLogged(boolean logged) {
        this.logged = logged;
    }

    public void setLoyaltyCards(List<LoyaltyCard> loyaltyCards) {
        this.loyaltyCards = loyaltyCards;
    }

    public void setUser(User user) {
        this.user = user;
    }
}
