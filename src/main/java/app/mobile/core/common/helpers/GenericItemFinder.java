/*
 * Static linear searches over GenericKeyValueItem lists, one by value or label and one by key. The
 * private constructor means the class is never instantiated.
 */
package app.mobile.core.common.helpers;

import com.selvivan.henner.core.models.GenericKeyValueItem;

import java.util.List;

/**
 * Look-ups in reference-table lists. Each returns the first match, or null.
 */
public final class GenericItemFinder {

    private GenericItemFinder() {
    }

    /**
     * Matches the value or the label, ignoring case.
     */
    public static GenericKeyValueItem findByName(List<? extends GenericKeyValueItem> items, String name) {
        for (GenericKeyValueItem item : items) {
            // A null name matches nothing, so the whole list is walked and null is returned. The
            // value is tested before the label; for example, "paris" matches an item whose value
            // is "Paris".
            if (name != null && (name.equalsIgnoreCase(item.getValue()) || name.equalsIgnoreCase(item.getLabel()))) {
                return item;
            }
        }
        return null;
    }

    public static GenericKeyValueItem findByCode(List<? extends GenericKeyValueItem> items, String code) {
        for (GenericKeyValueItem item : items) {
            // Unlike findByName, this key match is case-sensitive; a null code matches nothing.
            if (code != null && code.equals(item.getKey())) {
                return item;
            }
        }
        return null;
    }
}
