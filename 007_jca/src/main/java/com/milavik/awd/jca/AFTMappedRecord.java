package com.milavik.awd.jca;

/**
 * This is the record within the JCA framework that maps the
 * different fields which are used to send/receive data to/from
 * the AWD server.
 */
public class AFTMappedRecord extends AWDMappedRecord {
    /**
     * Keep this value unchanged while the serialized form stays compatible, or stored records will
     * fail to deserialize.
     */
    private static final long serialVersionUID = -1773919595572942738L;

    /**
     * These names are the keys of the record's map; sender and receiver must use the same
     * spelling, including the space in "return code".
     */
    public static final String FIELDNAME_DATASTREAM   = "datastream";
    public static final String FIELDNAME_USERID       = "userid";
    public static final String FIELDNAME_PASSWORD     = "password";
    public static final String FIELDNAME_URL          = "url";
    public static final String FIELDNAME_RETURNCODE   = "return code";
    public static final String FIELDNAME_DELETE       = "delete";

/**
 * Constructs a new <code>AFTMappedRecord</code>
 *
 * @param name java.lang.String The name of the newly created record.
 */
public AFTMappedRecord(String name) {
    super(name);
}
/**
 * Constructs a new <code>AFTMappedRecord</code>
 */
public AFTMappedRecord() {
    super();
}
}
