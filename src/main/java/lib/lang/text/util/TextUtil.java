package lib.lang.text.util;

/** Text checks. */
public final class TextUtil {

    private TextUtil() {
    }

    /** True for a non-null, non-empty text. */
    public static boolean isNotEmpty(String text) {
        return text != null && !text.isEmpty();
    }
}
