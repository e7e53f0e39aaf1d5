package cz.nordevio.adamviewer.model;

public class UniForm {
    private int id;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }
}
