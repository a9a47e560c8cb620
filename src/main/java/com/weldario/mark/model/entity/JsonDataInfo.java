package com.weldario.mark.model.entity;

/**
 * An entry whose ntype is not "note" (its body is the kind's own JSON); stored like a note.
 */
public class JsonDataInfo extends NoteDataInfo {
}
