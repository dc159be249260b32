/*
 * getItems always returns a new, empty list, so callers never get any entries from it.
 */
package unnamed;

import java.util.ArrayList;

/**
 * An entry of the start screen's item list; nothing reads the list yet.
 */
public class ListItem {

	public static ArrayList<ListItem> getItems() {
		return new ArrayList<ListItem>();
	}
}
