package com.services.barralibre.barapp.Utils;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.widget.EditText;

/**
 * Card number field: finds the brand while the number is typed and reports each change of it.
 */
public class CardNumberEditText extends EditText {

    public interface OnCardTypeChangedListener {
        void onCardTypeChanged(CardEnum cardType);
    }

    private CardEnum cardType = CardEnum.UNKNOWN;
    private OnCardTypeChangedListener listener;

    public CardNumberEditText(Context context) {
        super(context);
        watchBrand();
    }

    public CardNumberEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        watchBrand();
    }

    public void setOnCardTypeChangedListener(OnCardTypeChangedListener listener) {
        this.listener = listener;
    }

    /**
     * A known brand, a length that brand uses, and the Luhn check digit.
     */
    public boolean isValid() {
        String digits = digits();
        if (cardType == CardEnum.UNKNOWN || !cardType.isValidLength(digits.length())) {
            return false;
        }
        int sum = 0;
        for (int i = 0; i < digits.length(); i++) {
            int digit = digits.charAt(digits.length() - 1 - i) - '0';
            if (i % 2 == 1) {
                digit = digit * 2 > 9 ? digit * 2 - 9 : digit * 2;
            }
            sum += digit;
        }
        return sum % 10 == 0;
    }

    private String digits() {
        return getText().toString().replaceAll("\\D", "");
    }

    // Added first, so the brand is up to date before the screen's own watchers run.
    private void watchBrand() {
        addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                CardEnum detected = CardEnum.fromNumber(digits());
                if (detected != cardType) {
                    cardType = detected;
                    if (listener != null) {
                        listener.onCardTypeChanged(detected);
                    }
                }
            }
        });
    }
}
