/*
 * One content block with an id, name, value, HTML, an optional Image and a Type naming the kind of
 * block; the class only stores these and does not check that the fields match the type.
 */
package cz.nordevio.adamviewer.model;

public class Content {
    private int id;
    private String html;
    private String name;
    private String value;
    private Type type;
    /**
     * image may be null.
     */
    private Image image;

    /**
     * Type.valueOf is case-sensitive, so a string must match these lowercase names exactly,
     * including html_with_picture.
     */
    public enum Type {
        html,
        html_with_picture,
        image,
        text,
        gallery,
        unknown
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getHtml() {
        return html;
    }

    public void setHtml(String html) {
        this.html = html;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public Type getType() {
        return type;
    }

    public void setType(Type type) {
        this.type = type;
    }

    public Image getImage() {
        return image;
    }

    public void setImage(Image image) {
        this.image = image;
    }
}
