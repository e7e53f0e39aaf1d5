/*
 * Values of one order request: target id and key, note, count, name, email, phone, address, client
 * id, a date, the chosen item by name and by id, and a delivery method id. Fields are filled
 * through setters and read back through getters, with no checks.
 */
package cz.nordevio.adamviewer.model;

import java.util.Date;

public class OrderRequest {
    private int id;
    private String key;
    private String note;
    private int count;
    private String name;
    private String email;
    private String phone;
    private String address;
    private String clientId;
    /**
     * date is a java.util.Date, which is mutable, and setDate stores the same reference it is
     * given.
     */
    private Date date;
    /**
     * itemName and itemId are stored separately, and this class does not keep them in step.
     */
    private String itemName;
    /**
     * itemId and deliveryId default to 0 when unset, so 0 cannot be told apart from no choice
     * here.
     */
    private int itemId;
    private int deliveryId;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public String getNote() {
        return note;
    }

    public void setNote(String note) {
        this.note = note;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getClientId() {
        return clientId;
    }

    public void setClientId(String clientId) {
        this.clientId = clientId;
    }

    public Date getDate() {
        return date;
    }

    public void setDate(Date date) {
        this.date = date;
    }

    public String getItemName() {
        return itemName;
    }

    public void setItemName(String itemName) {
        this.itemName = itemName;
    }

    public int getItemId() {
        return itemId;
    }

    public void setItemId(int itemId) {
        this.itemId = itemId;
    }

    public int getDeliveryId() {
        return deliveryId;
    }

    public void setDeliveryId(int deliveryId) {
        this.deliveryId = deliveryId;
    }
}
