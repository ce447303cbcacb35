/*
 * Fields start as empty strings and an empty list rather than null; parent is fixed at
 * construction.
 */
package com.mivorio.dev86290.app248382;

import java.util.ArrayList;
import java.util.List;

final class MetaEntry {
	String key;
	String value;
	String title;
	String subtitle;
	List<String> items;
	final ParentConfig parent;

	MetaEntry(ParentConfig parent) {
		this.key = "";
		this.value = "";
		this.title = "";
		this.subtitle = "";
		this.items = new ArrayList<String>();
		this.parent = parent;
	}

}
