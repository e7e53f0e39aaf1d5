/*
 * Order settings held as plain fields: id and key, email and phone strings, the int values count,
 * date and time, an item name with an ItemType, an Authorization value, a success message, and
 * lists of delivery methods and items. DeliveryMethod and Item are nested id-and-name holders. No
 * setter validates its input, so a field not set keeps its Java default of null or 0.
 */
package cz.nordevio.adamviewer.model;

import java.util.List;

public class Order {
    private int id;
    private String key;
    private String email;
    private String phone;
    /**
     * count is an int starting at 0, and no bound is enforced.
     */
    private int count;
    /**
     * date and time are plain ints, with no unit or format fixed by this class.
     */
    private int date;
    private int time;
    private String itemName;
    private ItemType itemType;
    private Authorization authorization;
    private String successfulMessage;
    private List<DeliveryMethod> deliveryMethodList;
    /**
     * Both lists are stored by reference and are null until set.
     */
    private List<Item> itemList;

    /**
     * Besides select and text there is unknown; an unset itemType is null, not unknown.
     */
    public enum ItemType {
        select,
        text,
        unknown
    }

    /**
     * Same pattern as ItemType: form and id, plus unknown, with null until set.
     */
    public enum Authorization {
        form,
        id,
        unknown
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public int getDate() {
        return date;
    }

    public void setDate(int date) {
        this.date = date;
    }

    public int getTime() {
        return time;
    }

    public void setTime(int time) {
        this.time = time;
    }

    public String getItemName() {
        return itemName;
    }

    public void setItemName(String itemName) {
        this.itemName = itemName;
    }

    public ItemType getItemType() {
        return itemType;
    }

    public void setItemType(ItemType itemType) {
        this.itemType = itemType;
    }

    public Authorization getAuthorization() {
        return authorization;
    }

    public void setAuthorization(Authorization authorization) {
        this.authorization = authorization;
    }

    public String getSuccessfulMessage() {
        return successfulMessage;
    }

    public void setSuccessfulMessage(String successfulMessage) {
        this.successfulMessage = successfulMessage;
    }

    public List<DeliveryMethod> getDeliveryMethodList() {
        return deliveryMethodList;
    }

    public void setDeliveryMethodList(List<DeliveryMethod> deliveryMethodList) {
        this.deliveryMethodList = deliveryMethodList;
    }

    public List<Item> getItemList() {
        return itemList;
    }

    public void setItemList(List<Item> itemList) {
        this.itemList = itemList;
    }

    public static class DeliveryMethod {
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

    public static class Item {
        private int id;
        private int orderId;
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

        public void setOrderId(int orderId) {
            this.orderId = orderId;
        }
    }
}
