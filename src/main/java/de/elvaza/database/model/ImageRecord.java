package de.elvaza.database.model;

/**
 * One non-empty image value of a record: the file path with the record's id and title.
 */
public class ImageRecord {
    /**
     * Fields are public and mutable; TitleComparator reads title directly.
     */
    public String path;
    public long id;
    public String title;

    public ImageRecord(String path, long id, String title) {
        this.path = path;
        this.id = id;
        this.title = title;
    }
}
