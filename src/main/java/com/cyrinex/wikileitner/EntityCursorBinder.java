/*
 * Copies one Entities row into an Entity, finding each column by name so the select's column order
 * does not matter; the cursor must already be positioned on a row.
 */
package com.cyrinex.wikileitner;

import android.database.Cursor;

/**
 * Fills an Entity from an Entities row, by column name.
 */
public final class EntityCursorBinder {
	public static void bind(Entity entity, Cursor cursor) {
		// getColumnIndexOrThrow throws when the query lacks a column, so every column named below
		// must be selected.
		entity._id = cursor.getInt(cursor.getColumnIndexOrThrow("_id"));
		entity.word = cursor.getString(cursor.getColumnIndexOrThrow("Word"));
		int level = cursor.getColumnIndexOrThrow("CurrentLevel");
		// isNull is checked first so an unstudied card keeps a null level.
		entity.currentLevel = cursor.isNull(level) ? null : cursor.getInt(level);
		entity.phonetics = cursor.getString(cursor.getColumnIndexOrThrow("Phonetics"));
		entity.syllabus = cursor.getString(cursor.getColumnIndexOrThrow("Syllabus"));
		entity.englishMeaning = cursor.getString(cursor.getColumnIndexOrThrow("EnglishMeaning"));
		entity.persianMeaning = cursor.getString(cursor.getColumnIndexOrThrow("PersianMeaning"));
		entity.examples = cursor.getString(cursor.getColumnIndexOrThrow("Examples"));
		entity.lessonNo = cursor.getInt(cursor.getColumnIndexOrThrow("LessonNo"));
		entity.wordNo = cursor.getInt(cursor.getColumnIndexOrThrow("WordNo"));
	}
}
