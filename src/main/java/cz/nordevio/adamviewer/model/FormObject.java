/*
 * Pairs an arbitrary value with the Form.Item it belongs to. Both are mutable, and the no-argument
 * constructor leaves both null.
 */
package cz.nordevio.adamviewer.model;

public class FormObject {
    // Main value.
    private Object object;
    // Form item.
    private Form.Item item;

    public FormObject() { }

    public FormObject(Object object, Form.Item item) {
        this.object = object;
        this.item = item;
    }

    public Object getObject() {
        return object;
    }

    public Form.Item getItem() {
        return item;
    }

    public void setObject(Object object) {
        this.object = object;
    }

    public void setItem(Form.Item item) {
        this.item = item;
    }
}
