/*
 * Gives each sort type in two forms: a localized label from string resources for display, and a
 * fixed key ("AZ", "TIME", "TYPE") that stays the same in every language.
 */
package ru.dalvilix.safenotelite.controller;

import android.content.Context;

import ru.dalvilix.safenotelite.R;

public class SortType {
	public static String getAZ_Local(Context c) {
		return c.getString(R.string.sort_type_local_az);
	}
	public static String getTIME_Local(Context c) {
		return c.getString(R.string.sort_type_local_time);
	}
	public static String getTYPE_Local(Context c) {
		return c.getString(R.string.sort_type_local_type);
	}
	
	
	public static String getAZ() {
		return "AZ";
	}
	public static String getTIME() {
		return "TIME";
	}
	public static String getTYPE() {
		return "TYPE";
	}
}
