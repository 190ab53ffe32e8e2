/*
 * Exposes a shared public array of four search field-name strings.
 */
package com.helpshift.keys;

public final class SearchKeys {

	public static final String[] keys = {"question_id", "publish_id", "section_id", "title"};
}
