package com.alvinix.one.mobile.helpers;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.KeyguardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.provider.MediaStore;
import android.text.InputType;
import android.text.TextUtils;
import android.util.Log;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;
import android.widget.Toast;

import com.alvinix.one.mobile.R;
import com.alvinix.one.mobile.ServiceDeskApp;
import com.alvinix.one.mobile.Settings;
import com.alvinix.one.mobile.model.Department;
import com.alvinix.one.mobile.model.DictionaryEntry;
import com.alvinix.one.mobile.model.Organization;
import com.alvinix.one.mobile.model.Staff;
import com.alvinix.one.mobile.model.TicketInfo;
import com.alvinix.one.mobile.network.firebase.data.TicketInfoNotification;
import com.alvinix.one.mobile.ui.model.DictionaryEntryItem;
import com.alvinix.one.mobile.ui.model.DictionaryType;
import com.alvinix.one.mobile.ui.model.LocalFile;
import com.alvinix.one.mobile.ui.widget.FilePickerField;
import com.alvinix.one.mobile.ui.widget.InputField;
import com.alvinix.one.mobile.ui.widget.OrganizationField;
import com.alvinix.one.mobile.ui.widget.TextField;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.Closeable;
import java.io.IOException;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Calendar;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

/**
 * Static helpers shared by the whole app: dialogs and toasts, JSON, form data, dates, formatting,
 * files and dictionaries.
 */
public final class Utils {

    private static final String TAG = "Utils";

    /**
     * Shared by every JSON conversion. Unknown properties are skipped, because models are stored
     * with their getters and read back into the same classes.
     */
    private static final ObjectMapper objectMapper = new ObjectMapperEx()
            .configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);

    private Utils() {
    }

    //region Dialogs, toasts and keyboard

    public static AlertDialog alert(Context context, int titleId, int messageId, boolean showNegative,
                                    boolean showPositive, DialogInterface.OnClickListener onNegative,
                                    DialogInterface.OnClickListener onPositive) {
        return alert(context, context.getString(titleId), context.getString(messageId), showNegative,
                showPositive, onNegative, onPositive);
    }

    /**
     * Shows an alert. The info form (false, true, null, null) has only OK; the question form
     * (true, true, null, onOk) has Cancel and OK, and only OK runs onOk.
     */
    public static AlertDialog alert(Context context, String title, String message, boolean showNegative,
                                    boolean showPositive, DialogInterface.OnClickListener onNegative,
                                    DialogInterface.OnClickListener onPositive) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context)
                .setTitle(title)
                .setMessage(message);
        if (showNegative) {
            builder.setNegativeButton(android.R.string.cancel, onNegative);
        }
        if (showPositive) {
            builder.setPositiveButton(android.R.string.ok, onPositive);
        }
        AlertDialog dialog = builder.create();
        dialog.show();
        return dialog;
    }

    /**
     * Asks the question and finishes the activity when the user confirms.
     */
    public static void exitWithConfirm(final Activity activity, int titleId, int messageId) {
        alert(activity, titleId, messageId, true, true, null, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                activity.finish();
            }
        });
    }

    public static void toast(Context context, String message) {
        Toast.makeText(context, message, Toast.LENGTH_LONG).show();
    }

    public static void hideSoftKeyboard(Activity activity) {
        View view = activity.getCurrentFocus();
        if (view == null) {
            view = activity.getWindow().getDecorView();
        }
        hideSoftKeyboard(activity, view, false);
    }

    /**
     * Hides the keyboard shown for the view; clearFocus also takes the focus from it.
     */
    public static void hideSoftKeyboard(Context context, View view, boolean clearFocus) {
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null && view != null) {
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
        if (clearFocus && view != null) {
            view.clearFocus();
        }
    }

    public static void showSoftKeyboard(Context context) {
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY);
        }
    }

    public static AlertDialog createProgress(Context context, int messageId, boolean cancelable,
                                             View.OnClickListener onCancel) {
        return createProgress(context, context.getString(messageId), cancelable, onCancel);
    }

    /**
     * Builds (does not show) a progress dialog with the message in R.id.dialog_message. Only a
     * cancelable one shows its cancel button, which runs onCancel, or just closes the dialog when
     * there is no listener.
     */
    public static AlertDialog createProgress(Context context, String message, boolean cancelable,
                                             final View.OnClickListener onCancel) {
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_progress, null);
        ((TextView) view.findViewById(R.id.dialog_message)).setText(message);
        final AlertDialog dialog = new AlertDialog.Builder(context)
                .setView(view)
                .setCancelable(false)
                .create();
        View cancel = view.findViewById(R.id.dialog_cancel);
        cancel.setVisibility(cancelable ? View.VISIBLE : View.GONE);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onCancel != null) {
                    onCancel.onClick(v);
                } else {
                    dialog.dismiss();
                }
            }
        });
        return dialog;
    }

    public static void showTicketSummary(TicketInfo ticket, Activity activity) {
        String message = activity.getString(R.string.ticket_summary,
                ticket.subject,
                ticket.status,
                ticket.priority,
                ticket.userName,
                ticket.deptName,
                TextUtils.isEmpty(ticket.staffName) ? "-" : ticket.staffName,
                formatDate(ticket.updatedAt));
        alert(activity, ticket.formatTicketNo(false), message, false, true, null, null);
    }

    //endregion

    //region JSON

    public static ObjectMapper getObjectMapper() {
        return objectMapper;
    }

    public static <T> T json2Obj(String json, Class<T> clazz) throws IOException {
        return objectMapper.readValue(json, clazz);
    }

    public static <T> List<T> json2List(String json, Class<T> clazz) throws IOException {
        return objectMapper.readValue(json, objectMapper.getTypeFactory().constructCollectionType(List.class, clazz));
    }

    public static String obj2Json(Object obj) throws JsonProcessingException {
        return objectMapper.writeValueAsString(obj);
    }

    //endregion

    //region Form data

    /**
     * Puts the value of every InputField under root into data, under its value name (fields
     * without a name or with saveResult off are not put; an empty text is put as null). For a
     * visible required field left empty, and for a file field holding more local files than
     * allowed, a message goes to errors.
     */
    public static void getData(Map<String, Object> data, List<String> errors, View root) {
        if (root instanceof InputField) {
            InputField field = (InputField) root;
            Object value = field.getValue();
            if (value instanceof CharSequence && value.toString().trim().isEmpty()) {
                value = null;
            }
            if (field.isVisible()) {
                if (field.isRequired() && isEmptyValue(value)) {
                    errors.add(root.getContext().getString(R.string.error_field_required, field.getLabel()));
                }
                if (field instanceof FilePickerField && ((FilePickerField) field).isLocalFilesCountExceedLimit()) {
                    errors.add(root.getContext().getString(R.string.error_exceeded_attachment_limit,
                            ((FilePickerField) field).getAttachmentLimit()));
                }
            }
            if (!TextUtils.isEmpty(field.getValueName()) && field.isSaveResult()) {
                data.put(field.getValueName(), value);
            }
        } else if (root instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) root;
            for (int i = 0; i < group.getChildCount(); i++) {
                getData(data, errors, group.getChildAt(i));
            }
        }
    }

    /**
     * Sets every InputField under root whose value name is a key of data (BaseModel.toMap gives
     * such a map). A value of another type is converted: to its text for text fields, through
     * JSON otherwise. With clearMissing, fields whose name is not in data are cleared.
     */
    @SuppressWarnings("unchecked")
    public static void setData(Map<String, Object> data, View root, boolean clearMissing) {
        if (root instanceof InputField) {
            InputField field = (InputField) root;
            String name = field.getValueName();
            if (TextUtils.isEmpty(name)) {
                return;
            }
            if (data.containsKey(name)) {
                try {
                    Object value = data.get(name);
                    if (field instanceof OrganizationField && value instanceof Integer) {
                        // A user's organization comes as its id beside "orgName" and "orgAddress".
                        value = new Organization((String) data.get("orgName"), (Integer) value, (String) data.get("orgAddress"));
                    } else if ("manager".equals(name) && value instanceof String && !((String) value).isEmpty()) {
                        // An organization's manager comes as its id beside "managerName".
                        value = new Staff(Integer.valueOf(((String) value).replaceAll("[^0-9]", "")), (String) data.get("managerName"));
                    }
                    field.setValue(convertValue(value, field.getValueType()));
                } catch (RuntimeException e) {
                    Log.e(TAG, "Unable to set field " + name, e);
                }
            } else if (clearMissing) {
                field.setValue(null);
            }
        } else if (root instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) root;
            for (int i = 0; i < group.getChildCount(); i++) {
                setData(data, group.getChildAt(i), clearMissing);
            }
        }
    }

    private static Object convertValue(Object value, Class<?> type) {
        if (value == null || type == null || type.isInstance(value)) {
            return value;
        }
        if (type == String.class) {
            return value instanceof Date ? formatDate((Date) value) : String.valueOf(value);
        }
        if (type == DictionaryEntry.class) {
            // A dictionary field gets the entry with that id (a number, or an enum written as its code).
            return new DictionaryEntryItem(objectMapper.convertValue(value, Integer.class));
        }
        return objectMapper.convertValue(value, type);
    }

    private static boolean isEmptyValue(Object value) {
        return value == null
                || (value instanceof Collection && ((Collection) value).isEmpty())
                || (value instanceof Map && ((Map) value).isEmpty());
    }

    /**
     * Multi-line text with Enter: the input type is set too, because a single-line input type
     * set later would undo setMultiline.
     */
    public static void setMultiline(TextField field) {
        field.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_MULTI_LINE
                | InputType.TYPE_TEXT_FLAG_CAP_SENTENCES);
        field.setMultiline(true);
        field.setEnableEnter(true);
    }

    public static boolean isValidEmail(String email) {
        return !TextUtils.isEmpty(email) && Patterns.EMAIL_ADDRESS.matcher(email.trim()).matches();
    }

    //endregion

    //region Dates and durations

    public static long java2UnixTimestamp(long millis) {
        return millis / 1000L;
    }

    public static long unix2JavaTimestamp(long seconds) {
        return seconds * 1000L;
    }

    /**
     * Local midnight of the date's day, moved by dayOffset days; null gives null.
     */
    public static Date midnightOf(Date date, int dayOffset) {
        if (date == null) {
            return null;
        }
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        calendar.add(Calendar.DAY_OF_MONTH, dayOffset);
        return calendar.getTime();
    }

    /**
     * The same local time, days later (a calendar day, not 24 hours).
     */
    public static Date nextDay(Date date, int days) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        calendar.add(Calendar.DAY_OF_MONTH, days);
        return calendar.getTime();
    }

    /**
     * Minutes the device's time zone is ahead of UTC now.
     */
    public static int getTimeZoneOffset() {
        return TimeZone.getDefault().getOffset(System.currentTimeMillis()) / 60000;
    }

    /**
     * 3725 seconds give "01:02:05".
     */
    public static String getFullDurationString(long seconds) {
        return String.format(Locale.US, "%02d:%02d:%02d", seconds / 3600, (seconds % 3600) / 60, seconds % 60);
    }

    /**
     * 3725 seconds give "01:02" (hours and minutes).
     */
    public static String getShortDurationString(int seconds) {
        return String.format(Locale.US, "%02d:%02d", seconds / 3600, (seconds % 3600) / 60);
    }

    public static String formatDate(Date date) {
        return date == null ? "" : DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.SHORT).format(date);
    }

    public static String formatShortDate(Date date) {
        return date == null ? "" : DateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.SHORT).format(date);
    }

    public static String formatShortestDate(Date date) {
        return date == null ? "" : DateFormat.getDateInstance(DateFormat.SHORT).format(date);
    }

    public static String formatTime(Date date) {
        return date == null ? "" : DateFormat.getTimeInstance(DateFormat.SHORT).format(date);
    }

    //endregion

    //region Money

    /**
     * Two decimals: 12.5 gives "12.50".
     */
    public static String priceToString(double price) {
        return String.format(Locale.US, "%.2f", price);
    }

    /**
     * A text that is not a number is returned as it is.
     */
    public static String priceToString(String price) {
        try {
            return priceToString(Double.parseDouble(price));
        } catch (NumberFormatException | NullPointerException e) {
            return price;
        }
    }

    /**
     * A fee as editable text that Double.valueOf reads back: 3.75 gives "3.75", 0 gives "0";
     * null gives "".
     */
    public static String formatFeeToString(Double fee) {
        return fee == null ? "" : new DecimalFormat("0.##", DecimalFormatSymbols.getInstance(Locale.US)).format(fee);
    }

    public static String formatFeeToString(double fee) {
        return formatFeeToString(Double.valueOf(fee));
    }

    //endregion

    //region Files

    /**
     * The extension without the dot: "a.PDF" gives "PDF"; no extension gives "".
     */
    public static String getFileExt(String fileName) {
        if (fileName == null) {
            return "";
        }
        int dot = fileName.lastIndexOf('.');
        return dot < 0 || dot < fileName.lastIndexOf('/') ? "" : fileName.substring(dot + 1);
    }

    public static String getFileName(String path) {
        return path == null ? null : path.substring(path.lastIndexOf('/') + 1);
    }

    /**
     * The file system path behind a file:// or content:// Uri, or null when there is none.
     */
    public static String getPath(Context context, Uri uri) {
        if ("file".equalsIgnoreCase(uri.getScheme())) {
            return uri.getPath();
        }
        if ("content".equalsIgnoreCase(uri.getScheme())) {
            Cursor cursor = null;
            try {
                cursor = context.getContentResolver().query(uri,
                        new String[]{MediaStore.MediaColumns.DATA}, null, null, null);
                if (cursor != null && cursor.moveToFirst()) {
                    return cursor.getString(0);
                }
            } catch (RuntimeException e) {
                Log.e(TAG, "Unable to resolve " + uri, e);
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        }
        return null;
    }

    /**
     * The file's extension must be one of the server's allowed file types (case ignored, a
     * leading dot in the setting allowed).
     */
    public static boolean isAllowFileType(LocalFile file) {
        String ext = getFileExt(file.getFileName());
        if (ext.isEmpty()) {
            return false;
        }
        for (String allowed : Settings.fetchAllowedFileTypes()) {
            if (allowed.startsWith(".")) {
                allowed = allowed.substring(1);
            }
            if (allowed.equalsIgnoreCase(ext)) {
                return true;
            }
        }
        return false;
    }

    public static void closeQuietly(Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException e) {
                Log.w(TAG, "close failed", e);
            }
        }
    }

    //endregion

    //region Device and network

    /**
     * True when the app's context sees a connected network.
     */
    public static boolean isOnline() {
        ConnectivityManager cm = (ConnectivityManager) ServiceDeskApp.instance()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    public static boolean isDeviceSecured(Context context) {
        KeyguardManager km = (KeyguardManager) context.getSystemService(Context.KEYGUARD_SERVICE);
        return km != null && km.isKeyguardSecure();
    }

    /**
     * The first IPv4 address of the device that is not a loopback one, or null.
     */
    public static InetAddress getLocalAddress() {
        try {
            for (NetworkInterface ni : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                for (InetAddress address : Collections.list(ni.getInetAddresses())) {
                    if (!address.isLoopbackAddress() && address instanceof Inet4Address) {
                        return address;
                    }
                }
            }
        } catch (Exception e) {
            Log.w(TAG, "Unable to get local address", e);
        }
        return null;
    }

    //endregion

    //region Dictionaries

    public static DictionaryEntry lookupDictById(DictionaryType type, int id) {
        return lookupDictById(Settings.fetchDictionary(type), id);
    }

    /**
     * The entry with the id, or null (also for a null list).
     */
    public static DictionaryEntry lookupDictById(List<? extends DictionaryEntry> dict, int id) {
        if (dict != null) {
            for (DictionaryEntry entry : dict) {
                if (entry.getEntryId() == id) {
                    return entry;
                }
            }
        }
        return null;
    }

    /**
     * True when the signed-in staff member is the manager of the department.
     */
    public static boolean currentStaffIsDeptManager(int deptId) {
        Staff staff = Settings.fetchUserDetails();
        Department dept = (Department) lookupDictById(DictionaryType.DEPARTMENTS, deptId);
        return staff != null && dept != null && dept.managerId == staff.staffId;
    }

    //endregion

    /**
     * The text of a ticket status push: "Ticket #42: Printer down was assigned". An unknown
     * status word is shown as it came.
     */
    public static String getTicketStatusNotifyMessage(Context context, TicketInfoNotification notification) {
        String ticket = "#" + notification.ticketNo
                + (TextUtils.isEmpty(notification.subject) ? "" : ": " + notification.subject);
        int event;
        switch (notification.status == null ? "" : notification.status) {
            case "assigned": event = R.string.notify_ticket_assigned; break;
            case "unassigned": event = R.string.notify_ticket_unassigned; break;
            case "reply": event = R.string.notify_ticket_reply; break;
            case "response": event = R.string.notify_ticket_response; break;
            case "closed": event = R.string.notify_ticket_closed; break;
            case "reopened": event = R.string.notify_ticket_reopened; break;
            case "overdue": event = R.string.notify_ticket_overdue; break;
            case "notdue": event = R.string.notify_ticket_notdue; break;
            case "answered": event = R.string.notify_ticket_answered; break;
            case "unanswered": event = R.string.notify_ticket_unanswered; break;
            case "updated": event = R.string.notify_ticket_updated; break;
            default:
                return context.getString(R.string.notify_ticket_other, ticket, notification.status);
        }
        return context.getString(event, ticket);
    }
}
