/*
 * Serializable description of one language: app id, code, hash, id and name, all strings.
 */
package cz.nordevio.adamviewer.model;

import java.io.Serializable;

public class Language implements Serializable {
    private String appId;
    private String code;
    private String hash;
    /**
     * id is a String here, unlike the int ids of the other model classes.
     */
    private String id;
    private String name;

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getHash() {
        return hash;
    }

    public void setHash(String hash) {
        this.hash = hash;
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
}
