/*
 * Common view of a lookup item: an id, a display name, an enabled flag, an extra value,
 * attachments and an allowed department id.
 */
package com.alvinix.one.mobile.model;

import java.io.Serializable;
import java.util.List;

public interface DictionaryEntry extends Serializable {

    int getEntryId();

    String getEntryName();

    boolean isEnabled();

    Object getEntryExtra();

    String getEntryExtraAsString();

    List<Attachment> getEntryAttachments();

    int getAllowedForDeptId();
}
