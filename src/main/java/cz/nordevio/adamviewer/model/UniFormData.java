/*
 * Keeps a list of forms keyed by integer id; setForms must supply the list before addForm or
 * getForm is called.
 */
package cz.nordevio.adamviewer.model;

import java.util.List;

public class UniFormData {

    private List<UniForm> forms;

    public List<UniForm> getForms() {
        return forms;
    }

    public void setForms(List<UniForm> forms) {
        this.forms = forms;
    }

    /**
     * Removes the first form sharing the new form's id, then appends the new form at the end of
     * the list.
     */
    public void addForm(UniForm form){
        for (UniForm f : forms){
            if(f.getId() == form.getId()){
                forms.remove(f);
                break;
            }
        }
        forms.add(form);
    }

    public UniForm getForm(int id){
        for(UniForm form : forms){
            if(form.getId() == id){
                return form;
            }
        }
        return null;
    }
}
