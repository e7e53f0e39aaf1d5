/*
 * Serializable place with a name, street, city and a latitude and longitude pair.
 */
package cz.nordevio.adamviewer.model;

import java.io.Serializable;

public class Place implements Serializable {
    private String name;
    private String street;
    private String city;
    // -1 while the place has no known position
    private double lat = -1;
    /**
     * lon shares the -1 default, so a place stays at (-1, -1) until both setters are called, and
     * setting only one leaves a mixed pair.
     */
    private double lon = -1;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getStreet() {
        return street;
    }

    public void setStreet(String street) {
        this.street = street;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public double getLat() {
        return lat;
    }

    public void setLat(double lat) {
        this.lat = lat;
    }

    public double getLon() {
        return lon;
    }

    public void setLon(double lon) {
        this.lon = lon;
    }
}
