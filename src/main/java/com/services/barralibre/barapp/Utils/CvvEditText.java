package com.services.barralibre.barapp.Utils;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.EditText;

/**
 * CVV field; its valid length depends on the card brand (4 digits for Amex, 3 otherwise).
 */
public class CvvEditText extends EditText {

    private CardEnum cardType = CardEnum.UNKNOWN;

    public CvvEditText(Context context) {
        super(context);
    }

    public CvvEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setCardType(CardEnum cardType) {
        this.cardType = cardType;
    }

    public boolean isValid() {
        return getText().toString().matches("\\d{" + cardType.getCvvLength() + "}");
    }
}
