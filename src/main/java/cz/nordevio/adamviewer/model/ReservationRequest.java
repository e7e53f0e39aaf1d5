/*
 * Values of one reservation request: target id and key, name, a date, email, note, phone, seat
 * count and a smoker flag, with getters and setters and no validation.
 */
package cz.nordevio.adamviewer.model;

import java.util.Date;

public class ReservationRequest {
    private int id;
    private String key;
    private String name;
    /**
     * The Date is stored as the reference passed in; java.util.Date is mutable, so later changes
     * by the caller show through.
     */
    private Date date;
    private String email;
    private String note;
    private String phone;
    /**
     * seats defaults to 0, with no lower or upper bound here.
     */
    private int seats;
    private boolean smoker;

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

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public Date getDate() {
        return date;
    }

    public void setDate(Date date) {
        this.date = date;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getNote() {
        return note;
    }

    public void setNote(String note) {
        this.note = note;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public int getSeats() {
        return seats;
    }

    public void setSeats(int seats) {
        this.seats = seats;
    }

    /**
     * This getter uses the isSmoker form, while Reservation uses hasSmoker for its flag of the
     * same name.
     */
    public boolean isSmoker() {
        return smoker;
    }

    public void setSmoker(boolean smoker) {
        this.smoker = smoker;
    }
}
