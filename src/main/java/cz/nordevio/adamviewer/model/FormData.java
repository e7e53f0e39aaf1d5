/*
 * Holds forms found and replaced by numeric id; setForms must first supply a modifiable list, as
 * getForm and addForm iterate it directly.
 */
package cz.nordevio.adamviewer.model;

import java.util.Iterator;
import java.util.List;

public class FormData {
    private List<Form> forms;

    public List<Form> getForms() {
        return forms;
    }

    public Form getForm(int formId) {
        for (Form form : forms) {
            if (form.getId() == formId) {
                return form;
            }
        }

        return null;
    }

    public void setForms(List<Form> forms) {
        this.forms = forms;
    }

    public void addForm(Form form) {
        // Check if the provided form was already requested.
        Iterator<Form> iterator = forms.iterator();
        while (iterator.hasNext()) {
            if (iterator.next().getId() == form.getId()) {
                // Iterator removal avoids concurrent modification and drops every earlier entry
                // with this id, so the new form lands last.
                iterator.remove();
            }
        }

        forms.add(form);
    }
}
