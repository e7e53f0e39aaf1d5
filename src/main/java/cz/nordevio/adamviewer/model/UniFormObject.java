/*
 * Mutable holder that pairs an arbitrary value with a UniItem, storing both references as given
 * without checks.
 */
package cz.nordevio.adamviewer.model;

public class UniFormObject {

    private Object object;
    private UniItem item;

    /**
     * Leaves both fields null until the setters are called.
     */
    public UniFormObject() {
    }

    public UniFormObject(Object object, UniItem item) {
        this.object = object;
        this.item = item;
    }

    public Object getObject() {
        return object;
    }

    public void setObject(Object object) {
        this.object = object;
    }

    public UniItem getItem() {
        return item;
    }

    public void setItem(UniItem item) {
        this.item = item;
    }
}
