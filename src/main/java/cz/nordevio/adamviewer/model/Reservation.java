/*
 * Reservation settings: id and key, a smoker flag, a phone, an hours value, a success message and
 * a list of available day-and-time ranges. AvailableDayTime holds one such day with its from and
 * to times. The class only stores values and checks none of them.
 */
package cz.nordevio.adamviewer.model;

import java.util.List;

public class Reservation {
    private int id;
    private String key;
    private boolean smoker;
    private String phone;
    private int hourBefore;
    private String successfulMessage;
    private List<AvailableDayTime> availableDayTimeList;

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

    /**
     * The boolean getter is named hasSmoker rather than isSmoker, unlike ReservationRequest.
     */
    public boolean hasSmoker() {
        return smoker;
    }

    public void setSmoker(boolean smoker) {
        this.smoker = smoker;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public void setHourBefore(int hourBefore) {
        this.hourBefore = hourBefore;
    }

    public String getSuccessfulMessage() {
        return successfulMessage;
    }

    public void setSuccessfulMessage(String successfulMessage) {
        this.successfulMessage = successfulMessage;
    }

    public List<AvailableDayTime> getAvailableDayTimeList() {
        return availableDayTimeList;
    }

    public void setAvailableDayTimeList(List<AvailableDayTime> availableDayTimeList) {
        this.availableDayTimeList = availableDayTimeList;
    }

    public static class AvailableDayTime {
        // 1 = Monday ... 7 = Sunday
        private int day;
        // "H:mm"
        private String from;
        /**
         * to is a plain string, and nothing here checks it against from.
         */
        private String to;

        public int getDay() {
            return day;
        }

        public void setDay(int day) {
            this.day = day;
        }

        public String getFrom() {
            return from;
        }

        public void setFrom(String from) {
            this.from = from;
        }

        public String getTo() {
            return to;
        }

        public void setTo(String to) {
            this.to = to;
        }
    }
}
