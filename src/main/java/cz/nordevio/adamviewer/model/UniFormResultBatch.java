/*
 * Collects form results in a list, with lookup, removal and optional replacement by form id.
 */
package cz.nordevio.adamviewer.model;

import cz.nordevio.adamviewer.component.UniFormResult;

import java.util.ArrayList;
import java.util.List;

public class UniFormResultBatch {

    private List<UniFormResult> forms;

    public UniFormResultBatch() {
        this.forms = new ArrayList<>();
    }

    public List<UniFormResult> getForms() {
        return forms;
    }

    public UniFormResult getForm(int formID) {
        for (UniFormResult form : forms) {
            if (form.getID() == formID) {
                return form;
            }
        }
        return null;
    }

    public void setForms(List<UniFormResult> forms) {
        this.forms = forms;
    }

    /**
     * Removes only the first result with the id; breaking right after the removal stops the loop
     * from iterating over the changed list.
     */
    public void removeForm(int formID) {
        for (UniFormResult form : forms) {
            if (form.getID() == formID) {
                forms.remove(form);
                break;
            }
        }
    }

    /**
     * With removeExisting false, a duplicate id is kept and getForm returns the earlier result.
     */
    public void addForm(UniFormResult form, boolean removeExisting) {
        if (removeExisting) {
            removeForm(form.getID());
        }
        forms.add(form);
    }

}
