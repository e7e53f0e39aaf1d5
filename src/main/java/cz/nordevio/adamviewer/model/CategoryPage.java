/*
 * Named category page holding a list of items, each an integer id with a name, in plain mutable
 * fields with no validation.
 */
package cz.nordevio.adamviewer.model;

import java.util.List;

public class CategoryPage {
    private String name;
    private List<Item> items;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public List<Item> getItems() {
        return items;
    }

    /**
     * The list is kept by reference, so later changes by the caller show through getItems.
     */
    public void setItems(List<Item> items) {
        this.items = items;
    }

    public static class Item {
        private int id;
        private String name;

        public int getId() {
            return id;
        }

        public void setId(int id) {
            this.id = id;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }
    }
}
