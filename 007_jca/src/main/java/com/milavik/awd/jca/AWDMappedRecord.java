package com.milavik.awd.jca;

import java.util.HashMap;

import javax.resource.cci.MappedRecord;

/**
 * The record passed through the adapter's Interaction: a map of named fields
 * (for example "request" and "response") with a record name and description.
 */
public class AWDMappedRecord extends HashMap implements MappedRecord {
    private static final long serialVersionUID = 1L;

    private String recordName;
    private String recordShortDescription;

    /**
     * The name and description stay null until set. As a raw HashMap it takes any keys and values,
     * null included.
     */
    public AWDMappedRecord() {
        super();
    }

    public AWDMappedRecord(String name) {
        super();
        recordName = name;
    }

    public String getRecordName() {
        return recordName;
    }

    public void setRecordName(String name) {
        recordName = name;
    }

    public String getRecordShortDescription() {
        return recordShortDescription;
    }

    public void setRecordShortDescription(String description) {
        recordShortDescription = description;
    }
}
