/*
 * Describes one form input: its label, type, config, required and internal flags, a variable name
 * and any choices. Identity comes from fieldId and display from label.
 */
package com.alvinix.one.mobile.model;

import com.fasterxml.jackson.annotation.JsonIgnore;

import java.util.List;

public class FormField extends DictionaryEntryModel {

    public int fieldId;
    public String label;
    public String type;
    public FormFieldConfig config;
    public boolean internal;
    public boolean required;
    public String variable;
    /**
     * Null unless it is given; no list is created by default.
     */
    public List<Option> choices;

    public FormField() {
    }

    public FormField(int fieldId, String label, String type, FormFieldConfig config, boolean internal, boolean required, String variable, List<Option> choices) {
        this.fieldId = fieldId;
        this.label = label;
        this.type = type;
        this.config = config;
        this.internal = internal;
        this.required = required;
        this.variable = variable;
        this.choices = choices;
    }

    @JsonIgnore
    @Override
    public int getEntryId() {
        return fieldId;
    }

    @JsonIgnore
    @Override
    public String getEntryName() {
        return label;
    }

    /**
     * One selectable choice, an id paired with its text value, held in the choices list.
     */
    public static class Option {
        public int id;
        public String value;
    }
}
