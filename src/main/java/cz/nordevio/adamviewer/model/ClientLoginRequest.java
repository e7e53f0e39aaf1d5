/*
 * Carries the data of a client login: the push registration id fixed at construction, plus email,
 * password, key and a numeric id filled in later through setters.
 */
package cz.nordevio.adamviewer.model;

public class ClientLoginRequest {
    /**
     * regId has no setter, so it stays as passed to the constructor; the other fields start as
     * null or 0.
     */
    private String regId;
    private String email;
    private String password;
    private String key;
    private int id;

    /**
     * @param regId push registration id of this device
     */
    public ClientLoginRequest(String regId) {
        this.regId = regId;
    }

    public String getRegId() {
        return regId;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }
}
