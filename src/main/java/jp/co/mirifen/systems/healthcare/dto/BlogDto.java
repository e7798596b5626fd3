/*
 * Holds one blog entry as a mutable bean: a date-time value, the text contents and two numeric
 * ids, each read and written through its own getter and setter without any checks.
 */
package jp.co.mirifen.systems.healthcare.dto;

public class  BlogDto {

    private long dateTime;
    private String contents;
    private long docId;
    private long sendId;

    public long getDateTime() {
        return dateTime;
    }

    public void setDateTime(long dateTime) {
        this.dateTime = dateTime;
    }

    public String getContents() {
        return contents;
    }

    public void setContents(String contents) {
        this.contents = contents;
    }

    public long getDocId() {
        return docId;
    }

    public void setDocId(long docId) {
        this.docId = docId;
    }

    public long getSendId() {
        return sendId;
    }

    public void setSendId(long sendId) {
        this.sendId = sendId;
    }

}
