/*
 * Display and validation settings for a form field; the boxed numbers can be null, and html
 * defaults to false.
 */
package com.alvinix.one.mobile.model;

public class FormFieldConfig extends BaseModel {
    public Integer size;
    public String choices;
    public String validator;
    public Integer length;
    public Integer rows;
    public Integer cols;
    public boolean html = false;
}
