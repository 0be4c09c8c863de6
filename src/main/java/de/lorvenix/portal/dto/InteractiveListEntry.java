package de.lorvenix.portal.dto;

/**
 * A comment on an interactive list; the id is given by the portal.
 */
public class InteractiveListEntry {

    /**
     * No setter, so the id stays whatever the portal's data filled in.
     */
    private String id;
    private String comment;
    private String author;
    public String getId() {
        return id;
    }
    public String getComment() {
        return comment;
    }
    public void setComment(String comment) {
        this.comment = comment;
    }
    public String getAuthor() {
        return author;
    }
    public void setAuthor(String author) {
        this.author = author;
    }

}
