/*
 * Holds a form with its instructions and ordered field list; the base class compares and displays
 * forms by formId and title.
 */
package com.alvinix.one.mobile.model;

import com.fasterxml.jackson.annotation.JsonIgnore;

import java.util.List;

public class Form extends DictionaryEntryModel {

    public int formId;
    public String title;
    public String instructions;
    /**
     * Stays null unless it is given, since no empty list is created.
     */
    public List<FormField> fields;

    public Form() {
    }

    public Form(int formId, String title, String instructions, List<FormField> fields) {
        this.formId = formId;
        this.title = title;
        this.instructions = instructions;
        this.fields = fields;
    }

    @JsonIgnore
    @Override
    public int getEntryId() {
        return formId;
    }

    @JsonIgnore
    @Override
    public String getEntryName() {
        return title;
    }
}
