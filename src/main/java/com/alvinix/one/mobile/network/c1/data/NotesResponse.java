package com.alvinix.one.mobile.network.c1.data;

import com.alvinix.one.mobile.model.Note;

import java.util.List;

/**
 * @description: Response with list of notes
 */
public class NotesResponse extends C1Response<List<Note>> {
}
