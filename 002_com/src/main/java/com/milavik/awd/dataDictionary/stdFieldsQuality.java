/*
 * Declares the fixed-width fields of a quality record as dataField constants. Each constructor
 * registers its field by name in stdFields.nameList when the class loads. A null awdName falls
 * back to the field name, and an empty alias array adds no extra lookups.
 */
package com.milavik.awd.dataDictionary;

public class stdFieldsQuality {
    /**
     * Only this field and LastUserID are trimmed when read back from the host.
     */
    public final static dataField ErrorVIPoints = new dataField("errorVIPoints", null, 3, true, null);
    public final static dataField EndDate = new dataField("endDate", null, 10, false, (new String[] {}));
    public final static dataField EndTime = new dataField("endTime", null, 8, false, (new String[] {}));
    public final static dataField FirstInitial = new dataField("firstInitial", null, 1, false, (new String[] {}));
    public final static dataField MiddleInitial = new dataField("middleInitial", null, 1, false, (new String[] {}));
    /**
     * At 73 characters, a null value is padded as three 20-space writes plus 13 spaces.
     */
    public final static dataField QualityRecord = new dataField("QualityRecord", null, 73, false, (new String[] {}));
    public final static dataField RecordDeletedFlag = new dataField("recordDeletedFlag", null, 1, false, (new String[] {}));
    public final static dataField RecordLineIndicator = new dataField("recordLineIndicator", null, 1, false, (new String[] {}));
    public final static dataField RecordText = new dataField("recordText", null, 4, false, (new String[] {}));
    public final static dataField ReviewFirstInitial = new dataField("reviewFirstInitial", null, 1, false, (new String[] {}));
    /**
     * A value of "ABC" is sent followed by 17 spaces, and a value longer than 20 characters raises
     * DATATOOLONG.
     */
    public final static dataField ReviewLastName = new dataField("reviewLastName", null, 20, false, (new String[] {}));
    public final static dataField ReviewMiddleInitial = new dataField("reviewMiddleInitial", null, 1, false, (new String[] {}));
    public final static dataField ReviewUserID = new dataField("reviewUserID", null, 8, false, (new String[] {}));
    public final static dataField LastUserID = new dataField("lastUserID", null, 8, true, (new String[] {}));
}
