package cz.nordevio.adamviewer.component;

import java.io.Serializable;

/**
 * Value of one in-page form field (UniItem of type form), as it is sent to the form url
 */
public class UniFormResult implements Serializable {

    private int ID;
    private String name;
    private String value;

    public UniFormResult(int ID, String name, String value) {
        this.ID = ID;
        this.name = name;
        this.value = value;
    }

    public int getID() {
        return ID;
    }

    public String getName() {
        return name;
    }

    public String getValue() {
        return value;
    }
}
