/*
 * Names each kind of dictionary and ties it to the model class that implements DictionaryEntry for
 * its entries, read through getItemClass. UNKNOWN carries no class, so getItemClass returns null
 * for it and callers must handle that case.
 */
package com.alvinix.one.mobile.ui.model;

import com.alvinix.one.mobile.model.Asset;
import com.alvinix.one.mobile.model.CannedResponse;
import com.alvinix.one.mobile.model.Category;
import com.alvinix.one.mobile.model.Department;
import com.alvinix.one.mobile.model.DictionaryEntry;
import com.alvinix.one.mobile.model.HelpTopic;
import com.alvinix.one.mobile.model.Material;
import com.alvinix.one.mobile.model.Priority;
import com.alvinix.one.mobile.model.ServiceType;
import com.alvinix.one.mobile.model.Sla;
import com.alvinix.one.mobile.model.TimeZone;

public enum DictionaryType {
    /**
     * The only constant with a null item class.
     */
    UNKNOWN(null),
    ASSETS(Asset.class),
    CATEGORIES(Category.class),
    SLAS(Sla.class),
    PRIORITIES(Priority.class),
    HELP_TOPICS(HelpTopic.class),
    DEPARTMENTS(Department.class),
    CANNED_RESPONSES(CannedResponse.class),
    TIME_ZONES(TimeZone.class),
    MATERIALS(Material.class),
    SERVICE_TYPE(ServiceType.class);
    private Class<? extends DictionaryEntry> itemClass;

    DictionaryType(Class<? extends DictionaryEntry> itemClass) {
        this.itemClass = itemClass;
    }

    public final Class<? extends DictionaryEntry> getItemClass() {
        return this.itemClass;
    }
}
