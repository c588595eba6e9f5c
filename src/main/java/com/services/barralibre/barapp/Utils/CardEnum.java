/*
 * Each brand stores its lengths as varargs, so UNKNOWN carries none and isValidLength is always
 * false for it. fromNumber tests brands in a fixed order and returns the first match; prefix
 * yields -1 for a number shorter than the prefix, which falls outside every range.
 */
package com.services.barralibre.barapp.Utils;

/**
 * Card brands with their CVV length and valid number lengths, and the brand of a number from its
 * first digits.
 */
public enum CardEnum {
    VISA(3, 13, 16, 19),
    MASTERCARD(3, 16),
    AMEX(4, 15),
    DINERS(3, 14, 16),
    UNKNOWN(3);

    private final int cvvLength;
    private final int[] numberLengths;

    CardEnum(int cvvLength, int... numberLengths) {
        this.cvvLength = cvvLength;
        this.numberLengths = numberLengths;
    }

    public int getCvvLength() {
        return cvvLength;
    }

    public boolean isValidLength(int length) {
        for (int numberLength : numberLengths) {
            if (numberLength == length) {
                return true;
            }
        }
        return false;
    }

    /**
     * digits holds digits only.
     */
    public static CardEnum fromNumber(String digits) {
        if (digits.startsWith("4")) {
            return VISA;
        }
        if (digits.startsWith("34") || digits.startsWith("37")) {
            return AMEX;
        }
        // Example: "3051..." gives three = 305, which is Diners; a lone "2" gives -1 for every
        // prefix and ends as UNKNOWN.
        int three = prefix(digits, 3);
        if (digits.startsWith("36") || digits.startsWith("38") || (three >= 300 && three <= 305)) {
            return DINERS;
        }
        int two = prefix(digits, 2);
        int four = prefix(digits, 4);
        // Example: "2221..." has two = 22, outside 51 to 55, but four = 2221, so it is Mastercard.
        if ((two >= 51 && two <= 55) || (four >= 2221 && four <= 2720)) {
            return MASTERCARD;
        }
        return UNKNOWN;
    }

    private static int prefix(String digits, int count) {
        return digits.length() < count ? -1 : Integer.parseInt(digits.substring(0, count));
    }
}
