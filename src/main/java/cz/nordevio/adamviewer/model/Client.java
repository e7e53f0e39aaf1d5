/*
 * Maps the client JSON object into a Client that holds its id, key, three feature switches and an
 * optional registration Form. Client.parse reads each field with org.json opt getters, so missing
 * values become an empty string or 0 instead of throwing. The nested form is handed to Form.parse.
 * The loyaltyCard field is filled only through its setter, because parse does not read the card
 * entry shown in the mapping.
 */
package cz.nordevio.adamviewer.model;

import org.json.JSONObject;

public class Client {

    // client
    public static final String TYPE = "client";
    public static final String ID_KEY = "id";
    public static final String KEY_KEY = "key";
    public static final String ENABLE_LOGIN_KEY = "enable_login";
    public static final String ENABLE_CARD_KEY = "enable_card";
    public static final String ENABLE_VOUCHER_KEY = "enable_voucher";
    public static final String FORM_KEY = "form";

    // basic info
    private String id;
    private String key;
    private boolean enableLogin;
    private boolean enableVoucher;
    private boolean enableCard;

    /**
     * Null when the JSON has no form key; otherwise it holds whatever Form.parse returns for that
     * object.
     */
    private Form registrationForm;
    private LoyaltyCard loyaltyCard;

//    mapping

//    "client": {
//        "id": "<CLIENT_ID>",
//                "key": "<CLIENT_KEY>",
//                "enable_login": 1,
//                "enable_voucher": 1,
//                "enable_card": 1,
//                "form": {...},
//        "card": {
//        "icon": {...}
//        }
//    },

    public static Client parse(JSONObject clientJson) {
        // Returns a populated Client; clientJson must not be null, since every read calls a method
        // on it.
        Client client = new Client();
        client.setId(clientJson.optString(ID_KEY));
        client.setKey(clientJson.optString(KEY_KEY));

        // A switch is on only for the value 1: enable_login 1 gives true, while 0, 2 or a missing
        // key all give false because optInt defaults to 0.
        int enableLogin = clientJson.optInt(ENABLE_LOGIN_KEY);
        if (enableLogin == 1) {
            client.setEnableLogin(true);
        } else {
            client.setEnableLogin(false);
        }

        int enableVoucher = clientJson.optInt(ENABLE_VOUCHER_KEY);
        if (enableVoucher == 1) {
            client.setEnableVoucher(true);
        } else {
            client.setEnableVoucher(false);
        }

        int enableCard = clientJson.optInt(ENABLE_CARD_KEY);
        if (enableCard == 1) {
            client.setEnableCard(true);
        } else {
            client.setEnableCard(false);
        }

        // has is checked first, so an absent form stores null directly instead of calling
        // Form.parse.
        if (clientJson.has(FORM_KEY)) {
            Form form = Form.parse(clientJson.optJSONObject(FORM_KEY));
            client.setRegistrationForm(form);
        } else {
            client.setRegistrationForm(null);
        }

        return client;
    }

    public String getId() {
        return id;
    }

    public String getKey() {
        return key;
    }

    public Form getRegistrationForm() {
        return registrationForm;
    }

    public LoyaltyCard getLoyaltyCard() {
        return loyaltyCard;
    }

    public boolean isEnableVoucher() {
        return enableVoucher;
    }

    public boolean isEnableLogin() {
        return enableLogin;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public void setRegistrationForm(Form registrationForm) {
        this.registrationForm = registrationForm;
    }

    public void setLoyaltyCard(LoyaltyCard loyaltyCard) {
        this.loyaltyCard = loyaltyCard;
    }

    public void setEnableVoucher(boolean enableVoucher) {
        this.enableVoucher = enableVoucher;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setEnableLogin(boolean enableLogin) {
        this.enableLogin = enableLogin;
    }

    public void setEnableCard(boolean enableCard) {
        this.enableCard = enableCard;
    }
}
