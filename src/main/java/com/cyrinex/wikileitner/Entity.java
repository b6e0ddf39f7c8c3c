package com.cyrinex.wikileitner;

/**
 * One card of the Entities table.
 */
public class Entity {
	public int _id;
	public String word;
	/**
	 * The Leitner level; null for a card never studied.
	 */
	public Integer currentLevel;
	String phonetics;
	String syllabus;
	String englishMeaning;
	String persianMeaning;
	/**
	 * The examples and their translations, separated by '|'.
	 */
	String examples;
	int lessonNo;
	int wordNo;

	public int getLessonNo() {
		return lessonNo;
	}

	public int getWordNo() {
		return wordNo;
	}

	public String getSyllabus() {
		return syllabus;
	}

	public String getEnglishMeaning() {
		return englishMeaning;
	}

	public String getPersianMeaning() {
		return persianMeaning;
	}

	public String[] getExamples() {
		return examples == null || examples.isEmpty() ? new String[0] : examples.split("\\|");
	}

	public String getPhonetics() {
		return phonetics;
	}
}
