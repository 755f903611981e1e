/*
 * A choice field that lists the entries of one dictionary type, loaded through
 * Settings.fetchDictionary. initAdapter builds a fresh adapter in this order: an optional leading
 * null option, then the entries, with disabled ones optionally left out. Help topic names are
 * prefixed with their parent path and time zone names are formatted with their offset. A per-type
 * sort and a default selection follow. Three static maps keyed by DictionaryType, shared by every
 * instance, supply the null option label, the default entry id and the comparator. setDepartment
 * and deleteItem prune the built list in place.
 */
package com.alvinix.one.mobile.ui.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.util.Log;

import com.alvinix.one.mobile.R;
import com.alvinix.one.mobile.Settings;
import com.alvinix.one.mobile.helpers.Utils;
import com.alvinix.one.mobile.model.Attachment;
import com.alvinix.one.mobile.model.DictionaryEntry;
import com.alvinix.one.mobile.model.HelpTopic;
import com.alvinix.one.mobile.model.TicketPriority;
import com.alvinix.one.mobile.model.TimeZone;
import com.alvinix.one.mobile.ui.adapter.DictionaryAdapter;
import com.alvinix.one.mobile.ui.model.DictionaryEntryItem;
import com.alvinix.one.mobile.ui.model.DictionaryType;

import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;

public class DictionaryField extends ChoiceField<DictionaryEntry> {

    private static final String TAG = "DictionaryField";

    /**
     * Null option name
     */
    private static Map<DictionaryType, Integer> nullOptions = new HashMap<DictionaryType, Integer>();

    /**
     * Default ID
     */
    private static Map<DictionaryType, Integer> defIds = new HashMap<DictionaryType, Integer>();

    /**
     * Sort comparators
     */
    private static Map<DictionaryType, Comparator<DictionaryEntry>> comparators
            = new HashMap<DictionaryType, Comparator<DictionaryEntry>>();

    // ---------------- Sort Comparators
    private static Comparator<DictionaryEntry> orderById = new Comparator<DictionaryEntry>() {
        // Ascending by entry id, e.g. ids 3, 1, 2 come out as 1, 2, 3.
        @Override
        public int compare(DictionaryEntry lhs, DictionaryEntry rhs) {

            // keep natural order
            if ( lhs.getEntryId() < rhs.getEntryId() ) {
                return -1;
            } else if  ( lhs.getEntryId() > rhs.getEntryId() ) {
                return 1;
            }

            return 0;
        }
    };

    private static Comparator<DictionaryEntry> orderByName = new Comparator<DictionaryEntry>() {
        // Name order uses String.compareTo, which is case-sensitive: "Beta" sorts before "alpha"
        // because 'B' (66) is below 'a' (97).
        @Override
        public int compare(DictionaryEntry lhs, DictionaryEntry rhs) {

            // the null option (id 0) goes first
            if ( lhs.getEntryId() == 0 ) {
                return -1;
            } else if  ( rhs.getEntryId() == 0 ) {
                return 1;
            }

            // missing names compare as empty strings
            String lhsName = lhs.getEntryName() == null ? "" : lhs.getEntryName();
            String rhsName = rhs.getEntryName() == null ? "" : rhs.getEntryName();
            return lhsName.compareTo(rhsName);
        }
    };

    static {
        // choose
        nullOptions.put(DictionaryType.UNKNOWN, R.string.option_select);

        // system default
        nullOptions.put(DictionaryType.ASSETS, R.string.option_system_default);
        // Types with no entry in this map, such as PRIORITIES, get no null option at all.
        nullOptions.put(DictionaryType.CATEGORIES, R.string.option_select);
        nullOptions.put(DictionaryType.SLAS, R.string.option_system_default);
        nullOptions.put(DictionaryType.HELP_TOPICS, R.string.option_select_ticket_category);
        nullOptions.put(DictionaryType.DEPARTMENTS, R.string.option_system_default);

        // specified:
        nullOptions.put(DictionaryType.CANNED_RESPONSES, R.string.option_select_canned_response);
        nullOptions.put(DictionaryType.TIME_ZONES, R.string.option_select_timezones);
        nullOptions.put(DictionaryType.MATERIALS, R.string.option_select_materials);

        // service type
        nullOptions.put(DictionaryType.SERVICE_TYPE, R.string.option_select_service_type);

        // normal ticket priority by default
        defIds.put(DictionaryType.PRIORITIES, TicketPriority.NORMAL.getCode());

        // TIME_ZONES and UNKNOWN have no comparator, so their entries stay in fetch order.
        comparators.put(DictionaryType.ASSETS, orderByName);
        comparators.put(DictionaryType.CATEGORIES, orderByName);
        comparators.put(DictionaryType.SLAS, orderByName);
        comparators.put(DictionaryType.PRIORITIES, orderById);
        comparators.put(DictionaryType.HELP_TOPICS, orderByName);
        comparators.put(DictionaryType.DEPARTMENTS, orderByName);
        comparators.put(DictionaryType.CANNED_RESPONSES, orderByName);
        comparators.put(DictionaryType.MATERIALS, orderByName);
        comparators.put(DictionaryType.SERVICE_TYPE, orderByName);
    }

    // Set the default attribute values here
    private static final boolean DEF_SHOW_DISABLED = true;
    private static final boolean DEF_SHOW_NULL_OPTIONS = true;

    private DictionaryType dictionaryType = DictionaryType.UNKNOWN;
    private boolean showDisabled = DEF_SHOW_DISABLED;
    private boolean showNullOptions = DEF_SHOW_NULL_OPTIONS;


    private DictionaryAdapter adapter;

    public DictionaryField(Context context) {
        super(context);
        initAdapter(context);
    }

    public DictionaryField(Context context, AttributeSet attrs) {
        // Attributes are read before the adapter is built because its content depends on the type
        // and both flags.
        super(context, attrs);
        initAttrs(context, attrs);
        initAdapter(context);
    }

    public DictionaryField(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initAttrs(context, attrs);
        initAdapter(context);
    }

    private void initAttrs(Context context, AttributeSet attrs) {
        if (attrs != null) {
            TypedArray a = context.getTheme().obtainStyledAttributes(attrs, R.styleable.sd, 0, 0);
            try {
                // index 3: dictionary type, 22: show disabled, 23: show null options
                if (!a.hasValue(R.styleable.sd_dictionary)) {
                    Log.w(TAG, "Dictionary type is not provided via attribute \"custom:dictionary\"");
                } else {
                    // The attribute integer is used as an enum ordinal, so 0 gives the first
                    // DictionaryType; a value outside the range of values() throws
                    // ArrayIndexOutOfBoundsException.
                    dictionaryType = DictionaryType.values()[a.getInt(R.styleable.sd_dictionary, DictionaryType.UNKNOWN.ordinal())];
                }

                showDisabled = a.getBoolean(R.styleable.sd_showDisabled, DEF_SHOW_DISABLED);
                showNullOptions = a.getBoolean(R.styleable.sd_showNullOptions, DEF_SHOW_NULL_OPTIONS);
            } finally {
                a.recycle();
            }
        }
    }

    private void initAdapter(Context context) {
        adapter = new DictionaryAdapter(context);
        // With automatic notify off, the adds and the sort do not each refresh the list; a single
        // notifyDataSetChanged follows below.
        adapter.setNotifyOnChange(false);

        if (isInEditMode()) {
            // Layout previews get a single placeholder instead of fetched data.
            adapter.add(new DictionaryEntryItem(0, "Option"));
        } else {
            // The null option is added before the entries, and orderByName keeps it first after
            // sorting.
            showNullOptions(showNullOptions, context);

            List<? extends DictionaryEntry> dict = Settings.fetchDictionary(dictionaryType);
            if (dict != null) {
                for (DictionaryEntry entry : dict) {
                    if (!entry.isEnabled() && !showDisabled) {
                        continue;
                    }

                    int id = entry.getEntryId();
                    String name = entry.getEntryName();
                    Object extra = entry.getEntryExtra();
                    List<Attachment> attachments = entry.getEntryAttachments();
                    int allowedForDeptId = entry.getAllowedForDeptId();

                    switch (dictionaryType) {
                        case HELP_TOPICS:
                            HelpTopic topic = (HelpTopic) entry;
                            // Parent names are prepended until a root (parent id 0) or an id
                            // missing from the list is reached. For example, "Printers" whose
                            // parent is the root topic "Hardware" becomes "Hardware/Printers".
                            while (topic.parentTopicId != 0) {
                                topic = (HelpTopic) Utils.lookupDictById(dict, topic.parentTopicId);
                                if (topic == null) {
                                    break;
                                }
                                name = topic.getEntryName() + "/" + name;
                            }
                            break;

                        case TIME_ZONES:
                            TimeZone tz = (TimeZone) entry;
                            name = context.getString(R.string.timezone_item, tz.offset, tz.getEntryName());

                            // Entry offsets are in hours and the device offset in minutes, so
                            // UTC+5:30 gives 330 and matches an entry offset of 5.5. When several
                            // entries match, the last one in fetch order becomes the static
                            // default, and later instances also use it.
                            if ( getCurrentTimeZoneOffset() == tz.offset.doubleValue() * 60.0 ) {
                                defIds.put(DictionaryType.TIME_ZONES, tz.getEntryId());
                            }
                            break;

                        default:
                            // do nothing
                    }

                    // The stored item carries the decorated name, not the entry's own name.
                    adapter.add(
                            new DictionaryEntryItem(id, name, extra, entry.isEnabled(), attachments, allowedForDeptId));
                }

                Comparator<DictionaryEntry> cmp = comparators.get(dictionaryType);
                if (cmp != null) {
                    adapter.sort(cmp);
                }
            }
        }

        adapter.notifyDataSetChanged();

        setAdapter(adapter);

        // select default entry
        Integer id = defIds.get(dictionaryType);
        if ( id != null ) {
            // Only PRIORITIES has a default, plus TIME_ZONES once a matching offset has been
            // found. An id absent from the list is skipped, and a found one is selected without
            // animation.
            int idx = adapter.getPositionById(id);
            if ( idx != -1 ) {
                getSpinner().setSelection(idx, false);
            }
        }
    }

    public void setDictionaryType(DictionaryType dictionaryType) {
        // Rebuilding only on a real change keeps the current list when the same type is set again,
        // including any pruning by setDepartment.
        if (this.dictionaryType != dictionaryType) {
            this.dictionaryType = dictionaryType;
            initAdapter(getContext());
        }
    }

    public void deleteItem(int entryId) {
        // The probe item carries only the id; with automatic notify off, the list is refreshed by
        // hand.
        adapter.remove(new DictionaryEntryItem(entryId, null));
        adapter.notifyDataSetChanged();
    }

    public void setDepartment(int deptId) {

        int i = 0;
        // An allowed department id of 0 keeps the entry for every department, so for deptId 4,
        // entries marked 0 or 4 stay and 7 goes. Removed entries do not come back on a later call;
        // only a rebuild of the adapter restores them.
        while ( i < adapter.getCount() ) {
            DictionaryEntry entry = adapter.getItem(i);

            // after a removal the next item takes this position, so stay on it
            if (deptId != entry.getAllowedForDeptId() && entry.getAllowedForDeptId() != 0 ) {
                deleteItem(entry.getEntryId());
                continue;
            }

            i++;
        }

    }

    /**
     * The default zone's offset at this instant, in minutes and including daylight saving, e.g.
     * +02:00 gives 120.
     */
    public long getCurrentTimeZoneOffset(){
        DateTimeZone tz = DateTimeZone.getDefault();
        long currentTimeMillis = DateTime.now().getMillis();
        return TimeUnit.MILLISECONDS.toMinutes(tz.getOffset(currentTimeMillis));
    }

    public void showNullOptions(boolean show, Context ctx) {
        showNullOptions = show;

        Integer nullOpt = nullOptions.get(dictionaryType);
        // Nothing is added when the type has no null label or show is false. Passing false does
        // not remove an option already in the list, and each call with true adds another. Outside
        // initAdapter, the addition needs a notifyDataSetChanged to appear.
        if (nullOpt != null && show) {
            adapter.add(new DictionaryEntryItem(0, ctx.getString(nullOpt)));
        }
    }
}
