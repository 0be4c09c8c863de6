/*
 * Mutable message for an image upload: only the file is set at construction, every other field
 * through its setter or directly, since all fields are public. lat and lng are boxed Doubles, so
 * they stay null unless set, while recipientIndex defaults to 0.
 */
package de.lorvenix.gba.event;

import java.io.File;

/**
 * An image with its texts for DataServiceImpl to upload; answered by UploadImageResult.
 */
public class UploadImageEvent {
    public File file;
    public String comment;
    public String title;
    public String contact;
    public String uploaderComponentId;
    public String componentRef;
    public int recipientIndex;
    public Double lat;
    public Double lng;

    public UploadImageEvent(File file) {
        this.file = file;
    }

    public void setComment(String comment) {
        this.comment = comment;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setContact(String contact) {
        this.contact = contact;
    }

    public void setUploaderComponentId(String uploaderComponentId) {
        this.uploaderComponentId = uploaderComponentId;
    }

    public void setComponentRef(String componentRef) {
        this.componentRef = componentRef;
    }

    public void setRecipientIndex(int recipientIndex) {
        this.recipientIndex = recipientIndex;
    }

    public void setLat(Double lat) {
        this.lat = lat;
    }

    public void setLng(Double lng) {
        this.lng = lng;
    }
}
