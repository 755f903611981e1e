/*
 * Builds TextField views from attribute sets the way layout inflation would, then checks what the
 * attributes become: the value name, a label marked when required, multi-line input, a maximum
 * length that trims set values, and a minimum length. It also checks that EditTextEx tells the
 * keyboard not to use an action key when enter is enabled. Finally it checks Utils.getData, which
 * walks a view tree, puts each field's value in a map under its value name and adds an error for
 * each visible required field left empty.
 */
package com.alvinix.one.mobile.ui.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Typeface;
import android.text.InputType;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alvinix.one.mobile.R;
import com.alvinix.one.mobile.helpers.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The field rules form screens rest on: layout attributes reach the field by styleable index,
 * and Utils.getData collects values by name and reports required fields left empty.
 */
@RunWith(RobolectricTestRunner.class)
public class InputFieldRulesTest {

    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

    /**
     * Every field made here gets maxLength 5 and minLength 4, and the values in the tests are
     * chosen against those limits.
     */
    private TextField textField(String label, String valueName, boolean required) {
        return new TextField(activity, Robolectric.buildAttributeSet()
                .addAttribute(R.attr.label, label)
                .addAttribute(R.attr.valueName, valueName)
                .addAttribute(R.attr.required, String.valueOf(required))
                .addAttribute(R.attr.maxLength, "5")
                .addAttribute(R.attr.minLength, "4")
                .build());
    }

    @Test
    public void layoutAttributesReachTheTextField() {
        TextField field = textField("Subject", "subject", true);
        TextView label = field.findViewById(R.id.f_label);

        assertEquals("subject", field.getValueName());
        // A required field's label gets " *" added.
        assertEquals("Subject *", label.getText().toString());
        // No attribute asks for multi-line, so multi-line is the default.
        assertTrue(field.isMultiline());
        assertFalse(((EditText) field.getInputView()).isSingleLine());

        field.setValue("abcdefgh");
        // maxLength 5 trims the eight characters down to abcde.
        assertEquals("abcde", field.getValue());

        field.setRequired(false);
        // Dropping required removes the marker, and the label falls back to normal style. A null
        // typeface counts as normal.
        assertEquals("Subject", label.getText().toString());
        assertEquals(Typeface.NORMAL, label.getTypeface() == null ? Typeface.NORMAL : label.getTypeface().getStyle());
    }

    @Test
    public void plainFieldsTakeTextAndMultiLineOnesKeepEnter() {
        TextField field = new TextField(activity, Robolectric.buildAttributeSet().build());
        // With no attributes at all, the input type is plain text plus the multi-line flag.
        assertEquals(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_MULTI_LINE,
                ((EditText) field.getInputView()).getInputType());

        EditTextEx input = new EditTextEx(activity);
        input.setEnableEnter(true);
        EditorInfo keyboard = new EditorInfo();
        input.onCreateInputConnection(keyboard);
        // IME_FLAG_NO_ENTER_ACTION makes the keyboard show a newline key instead of an action key.
        assertTrue((keyboard.imeOptions & EditorInfo.IME_FLAG_NO_ENTER_ACTION) != 0);
    }

    @Test
    public void minLengthCountsOnlyWordCharacters() {
        TextField field = textField("Comment", "comment", false);

        field.setValue("a b-c");
        // "a b-c" has five characters but only three word characters (a, b, c). That is below the
        // minimum of 4, so validation fails and the input shows the error.
        assertFalse(field.stringLengthValidation());
        assertEquals(activity.getString(R.string.error_min_characters_required),
                ((EditText) field.getInputView()).getError().toString());

        field.setValue("ab cd");
        // "ab cd" has four word characters, which meets the minimum.
        assertTrue(field.stringLengthValidation());
    }

    @Test
    public void getDataCollectsByNameAndReportsEmptyRequiredFields() {
        LinearLayout root = new LinearLayout(activity);
        TextField subject = textField("Subject", "subject", true);
        TextField body = textField("Body", "body", true);
        TextField hidden = textField("Hidden", "hidden", true);
        TextField unsaved = textField("Unsaved", "unsaved", false);
        body.setValue("text");
        // hidden is required and empty, but because it is not visible it produces no error.
        hidden.setVisible(false);
        unsaved.setValue("x");
        // unsaved has a value, but setSaveResult(false) keeps its key out of the map altogether.
        unsaved.setSaveResult(false);
        root.addView(subject);
        root.addView(body);
        root.addView(hidden);
        root.addView(unsaved);

        Map<String, Object> data = new HashMap<>();
        List<String> errors = new ArrayList<>();
        Utils.getData(data, errors, root);

        // Only subject is reported: body has text, hidden is not visible and unsaved is not
        // required.
        assertEquals(1, errors.size());
        assertTrue(errors.get(0).contains("Subject"));
        assertEquals("text", data.get("body"));
        // An empty field still gets its key, with null as the value rather than an empty string.
        assertTrue(data.containsKey("subject"));
        assertNull(data.get("subject"));
        assertFalse(data.containsKey("unsaved"));
    }
}
