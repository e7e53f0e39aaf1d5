/*
 * Maps a chat JSON tree into Serializable objects. A Chat holds feature flags and a list of
 * Sections, each Section holds Messages, and each Message can hold nested reply Messages of the
 * same type. Every level has a static parse factory that the level above calls once per array
 * element, so data flows top-down from Chat.parse through Section.parse to Message.parse.
 * MessageBatch and SectionBatch are separate entry points: one parses a page of messages for a
 * section id, the other a list of sections for a chat id. Absent scalar keys fall back to the
 * org.json opt defaults, 0 or an empty string.
 */
package cz.nordevio.adamviewer.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class Chat implements Serializable {
    public static final String TYPE = "chat";
    private static final String ID_KEY = "id";
    private static final String KEY_KEY = "key";
    private static final String NICKNAME_KEY = "nickname";
    private static final String PHOTO_KEY = "photo";
    private static final String ICONS_KEY = "icons";
    private static final String REPLY_KEY = "reply";
    private static final String TITLE_KEY = "title";
    private static final String TREE_SECTION_KEY = "tree_section";
    private static final String USER_SECTION_KEY = "user_section";
    /**
     * A missing id becomes 0 through optInt, and a missing key becomes an empty string through
     * optString.
     */
    private int id;
    private String key;
    /**
     * Each flag from here down is true only when the API sends the value 1; a missing key gives 0
     * and so false, and a value such as 2 is also false.
     */
    private boolean nickname;
    private boolean photo;
    private boolean icons;
    private boolean reply;
    private boolean title;
    private boolean treeSection;
    private boolean userSection;
    /**
     * Not null after parse: it is an empty list when the chat has no section array.
     */
    private List<Section> sections;


    /**
     * Returns null for a null object instead of throwing; the Chat allocated on the line above is
     * then discarded.
     */
    public static Chat parse(JSONObject object) {
        Chat chat = new Chat();

        if (object == null) {
            chat = null;
        } else {
            chat.setId(object.optInt(ID_KEY));
            chat.setKey(object.optString(KEY_KEY));

            // optInt also converts a numeric string, so both 1 and "1" switch the flag on; if an
            // IllegalArgumentException is thrown, the flag falls back to false.
            try {
                chat.setNickname(object.optInt(NICKNAME_KEY) == 1); // API 1 == true
            } catch (IllegalArgumentException e) {
                chat.setNickname(false);
            }

            try {
                chat.setPhoto(object.optInt(PHOTO_KEY) == 1);
            } catch (IllegalArgumentException e) {
                chat.setPhoto(false);
            }
            try {
                chat.setIcons(object.optInt(ICONS_KEY) == 1);
            } catch (IllegalArgumentException e) {
                chat.setIcons(false);
            }
            try {
                chat.setReply(object.optInt(REPLY_KEY) == 1);
            } catch (IllegalArgumentException e) {
                chat.setReply(false);
            }
            try {
                chat.setTitle(object.optInt(TITLE_KEY) == 1);
            } catch (IllegalArgumentException e) {
                chat.setTitle(false);
            }
            try {
                chat.setTreeSection(object.optInt(TREE_SECTION_KEY) == 1);
            } catch (IllegalArgumentException e) {
                chat.setTreeSection(false);
            }
            try {
                chat.setUserSection(object.optInt(USER_SECTION_KEY) == 1);
            } catch (IllegalArgumentException e) {
                chat.setUserSection(false);
            }

            // Sections are read from the key named by Section.TYPE; a missing or non-array value
            // leaves the list empty rather than null.
            JSONArray sectionsJsonArray = object.optJSONArray(Chat.Section.TYPE);
            List<Chat.Section> sections = new ArrayList<Chat.Section>();

            if (sectionsJsonArray != null) {
                for (int i = 0; i < sectionsJsonArray.length(); i++) {
                    Chat.Section section = Chat.Section.parse(sectionsJsonArray.optJSONObject(i));
                    sections.add(section);
                }
            }
            chat.setSections(sections);
        }

        return chat;
    }

    public List<Section> getSections() {
        return sections;
    }

    public int getId() {
        return id;
    }

    public String getKey() {
        return key;
    }

    public boolean isIcons() {
        return icons;
    }

    public boolean isNickname() {
        return nickname;
    }

    public boolean isPhoto() {
        return photo;
    }

    public boolean isReply() {
        return reply;
    }

    public boolean isTitle() {
        return title;
    }

    public boolean isTreeSection() {
        return treeSection;
    }

    public boolean isUserSection() {
        return userSection;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public void setNickname(boolean nickname) {
        this.nickname = nickname;
    }

    public void setPhoto(boolean photo) {
        this.photo = photo;
    }


    public void setReply(boolean reply) {
        this.reply = reply;
    }

    public void setIcons(boolean icons) {
        this.icons = icons;
    }

    public void setTitle(boolean title) {
        this.title = title;
    }

    public void setTreeSection(boolean treeSection) {
        this.treeSection = treeSection;
    }

    public void setUserSection(boolean userSection) {
        this.userSection = userSection;
    }

    public void setSections(List<Section> sections) {
        this.sections = sections;
    }

    /**
     * One chat message; replies to it are stored recursively as Messages in its own messages list,
     * read from the same message key.
     */
    public static class Message implements Serializable {
        public static String TYPE = "message";
        public static String CONTENT_KEY = "content";
        public static String DATE_CREATE_KEY = "date_create";
        private int id;
        private String content;
        private String dateCreate;
        private String nickname;
        private String title;
        /**
         * Children of this message; after parse the list may be empty but is not null.
         */
        private List<Message> messages;
        private Image image;

        public static Message parse(JSONObject object) {
            Message message = new Message();

            message.setId(object.optInt("id"));
            message.setTitle(object.optString("title"));
            message.setNickname(object.optString("nickname"));
            message.setContent(object.optString(CONTENT_KEY));
            message.setDateCreate(object.optString(DATE_CREATE_KEY));

            // The image is looked up under Image.TYPE; optJSONObject yields null when that key is
            // absent or not an object, and that value is passed on to Image.parse.
            Image image = Image.parse(object.optJSONObject(Image.TYPE));
            message.setImage(image);

            // Recursion depth follows the JSON nesting: a message with two replies, one of which
            // has a reply of its own, produces a tree of four Message objects.
            JSONArray messagesJsonArray = object.optJSONArray(TYPE);
            List<Message> messages = new ArrayList<Message>();

            if (messagesJsonArray != null) {
                for (int i = 0; i < messagesJsonArray.length(); i++) {
                    Message childMessage = Message.parse(messagesJsonArray.optJSONObject(i));
                    messages.add(childMessage);
                }
            }
            message.setMessages(messages);

            return message;
        }

        public int getId() {
            return id;
        }

        public String getContent() {
            return content;
        }

        public String getDateCreate() {
            return dateCreate;
        }

        public String getNickname() {
            return nickname;
        }

        public String getTitle() {
            return title;
        }

        public List<Message> getMessages() {
            return messages;
        }

        public Image getImage() {
            return image;
        }

        public void setId(int id) {
            this.id = id;
        }

        public void setContent(String content) {
            this.content = content;
        }

        public void setDateCreate(String dateCreate) {
            this.dateCreate = dateCreate;
        }

        public void setNickname(String nickname) {
            this.nickname = nickname;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public void setMessages(List<Message> messages) {
            this.messages = messages;
        }

        public void setImage(Image image) {
            this.image = image;
        }
    }

    /**
     * Messages loaded for one section, identified by the section_id read from the JSON.
     */
    public static class MessageBatch implements Serializable {
        private int sectionID;
        private List<Message> messages;

        public static MessageBatch parse(JSONObject object) {
            MessageBatch messageBatch = new MessageBatch();

            // A missing section_id becomes 0.
            messageBatch.sectionID = object.optInt("section_id");

            JSONArray messagesJSONArray = object.optJSONArray(Message.TYPE);

            // Unlike Section and Message, messages stays null when the array is absent or empty,
            // so readers need to handle null as well as a filled list.
            if (messagesJSONArray != null && messagesJSONArray.length() > 0) {
                messageBatch.messages = new ArrayList<Message>();

                for (int i = 0; i < messagesJSONArray.length(); i++) {
                    Message message = Message.parse(messagesJSONArray.optJSONObject(i));
                    messageBatch.messages.add(message);
                }
            }

            return messageBatch;
        }

        public int getSectionID() {
            return sectionID;
        }

        public List<Message> getMessages() {
            return messages;
        }
    }

    /**
     * One section of a chat, with its name, the message count reported by the server and the
     * messages delivered with it.
     */
    public static class Section implements Serializable {
        public static final String TYPE = "section";
        public static final String NAME_KEY = "name";
        public static final String ICON_KEY = "icon";
        public static String NUMBER_OF_MESSAGES = "number_of_messages";
        private int id;
        private String name;
        /**
         * Copied from number_of_messages as sent and never compared with the size of messages, so
         * the two values can differ.
         */
        private int numberOfMessages;
        private Image icon;
        private List<Message> messages;

        public static Section parse(JSONObject object) {
            Section section = new Section();

            section.setId(object.optInt("id"));
            section.setName(object.optString(NAME_KEY));
            section.setNumberOfMessages(object.optInt(NUMBER_OF_MESSAGES));

            JSONArray messagesJsonArray = object.optJSONArray(Message.TYPE);
            List<Chat.Message> messages = new ArrayList<Chat.Message>();

            if (messagesJsonArray != null) {
                for (int i = 0; i < messagesJsonArray.length(); i++) {
                    Chat.Message message = Chat.Message.parse(messagesJsonArray.optJSONObject(i));
                    messages.add(message);
                }
            }
            section.setMessages(messages);

            // The icon is nested two levels deep, first under icon and then under Image.TYPE; when
            // the icon key is absent, the field stays null.
            if (object.has(ICON_KEY)) {
                JSONObject iconsObject = object.optJSONObject(ICON_KEY);
                Image icon = Image.parse(iconsObject.optJSONObject(Image.TYPE));
                section.setIcon(icon);
            }

            return section;
        }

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

        public List<Message> getMessages() {
            return messages;
        }

        public int getNumberOfMessages() {
            return numberOfMessages;
        }

        public void setNumberOfMessages(int numberOfMessages) {
            this.numberOfMessages = numberOfMessages;
        }

        public void setMessages(List<Message> messages) {
            this.messages = messages;
        }

        public Image getIcon() {
            return icon;
        }

        public void setIcon(Image icon) {
            this.icon = icon;
        }
    }

    /**
     * Sections delivered for one chat; the chat id is passed in by the caller rather than read
     * from the JSON.
     */
    public static class SectionBatch implements Serializable {
        private int chatID;
        private List<Section> sections;

        public static SectionBatch parse(int chatID, JSONArray sectionJSONArray) {
            SectionBatch sectionBatch = new SectionBatch();

            sectionBatch.chatID = chatID;
            // Starts empty, so a zero-length array produces a batch with no sections rather than a
            // null list.
            sectionBatch.sections = new ArrayList<Section>();

            for (int i = 0; i < sectionJSONArray.length(); i++) {
                // Each element is cast to JSONObject, so an element of another type, such as a
                // string, throws ClassCastException.
                JSONObject jsonObject = (JSONObject) sectionJSONArray.opt(i);
                Section section = Section.parse(jsonObject);
                sectionBatch.sections.add(section);
            }

            return sectionBatch;
        }

        public int getChatID() {
            return chatID;
        }

        public List<Section> getSections() {
            return sections;
        }
    }
}
