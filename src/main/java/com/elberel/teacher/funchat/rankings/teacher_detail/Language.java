/*
 * Serializable pair of a language and its level, whose toString gives "lang: level" followed by a
 * newline so that several entries can be joined into lines.
 */
package com.elberel.teacher.funchat.rankings.teacher_detail;

import java.io.Serializable;

public class Language implements Serializable {
	private static final long serialVersionUID = 1L;

	private String lang_str;
	private String level_str;

	public String getLang_str() {
		return lang_str;
	}

	public void setLang_str(String lang_str) {
		this.lang_str = lang_str;
	}

	public String getLevel_str() {
		return level_str;
	}

	public void setLevel_str(String level_str) {
		this.level_str = level_str;
	}

	@Override
	public String toString() {

		// A null field prints as "null".
		return (lang_str + ": " + level_str + "\n");
	}
	
	
}
