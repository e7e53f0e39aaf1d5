/*
 * Feedback form definition: a key plus a list of questions, each with an id, a name and a Type,
 * held in plain fields with no logic.
 */
package cz.nordevio.adamviewer.model;

import java.util.List;

public class Feedback {
    private String key;
    /**
     * questionList is null until set, not an empty list.
     */
    private List<Question> questionList;

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public List<Question> getQuestionList() {
        return questionList;
    }

    public void setQuestionList(List<Question> questionList) {
        this.questionList = questionList;
    }

    public static class Question {
        private int id;
        private String name;
        private Type type;

        /**
         * Type has the single constant unknown, so a question's type is either unknown or null.
         */
        public enum Type {
            unknown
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

        public Type getType() {
            return type;
        }

        public void setType(Type type) {
            this.type = type;
        }
    }
}
