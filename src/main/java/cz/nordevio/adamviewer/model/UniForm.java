package cz.nordevio.adamviewer.model;

/**
 * The kept values of a page's in-page form (UniFormData), by the tab showing it
 */
public class UniForm {
    private int id;
    private UniFormResultBatch values;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public UniFormResultBatch getValues() {
        return values;
    }

    public void setValues(UniFormResultBatch values) {
        this.values = values;
    }
}
