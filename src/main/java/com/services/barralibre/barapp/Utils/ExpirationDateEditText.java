/*
 * Strips everything but digits from the text, then treats the first two as the month and the rest
 * as the year, so "12/3456" and "123456" read the same. getMonth and getYear return whatever is
 * there even for partial input; "1" gives month "1" and an empty year. Only isValid insists on six
 * digits.
 */
package com.services.barralibre.barapp.Utils;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.EditText;

import java.util.Calendar;

/**
 * Expiry field written as MM/YYYY (the slash is optional).
 */
public class ExpirationDateEditText extends EditText {

    public ExpirationDateEditText(Context context) {
        super(context);
    }

    public ExpirationDateEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    private String digits() {
        return getText().toString().replaceAll("\\D", "");
    }

    public String getMonth() {
        String digits = digits();
        return digits.substring(0, Math.min(2, digits.length()));
    }

    public String getYear() {
        String digits = digits();
        return digits.substring(Math.min(2, digits.length()));
    }

    /**
     * Six digits, a month from 1 to 12, and not before the current month.
     */
    public boolean isValid() {
        if (digits().length() != 6) {
            return false;
        }
        int month = Integer.parseInt(getMonth());
        int year = Integer.parseInt(getYear());
        Calendar now = Calendar.getInstance();
        int currentYear = now.get(Calendar.YEAR);
        // Calendar.MONTH counts from 0, hence the +1 to compare with a 1-based month.
        int currentMonth = now.get(Calendar.MONTH) + 1;
        return month >= 1 && month <= 12 && (year > currentYear || (year == currentYear && month >= currentMonth));
    }
}
