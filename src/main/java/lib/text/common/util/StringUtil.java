package lib.text.common.util;

public final class StringUtil {

    private StringUtil() {
    }

    /**
     * True when the text holds something other than white space.
     */
    public static boolean isTrimmedTextFilled(String text) {
        return text != null && !text.trim().isEmpty();
    }
}
