/*
 * Contract for returning DictionaryEntry matches found from two untyped arguments.
 */
package com.alvinix.one.mobile.ui.adapter;

import com.alvinix.one.mobile.model.DictionaryEntry;

import java.util.List;

public interface Searchable<T extends DictionaryEntry> {

    List<T> search(Object arg1, Object arg2);

}
