/*
 * Collects a payment card's number, expiry date and CVV, turns them into a Culqi token, then has a
 * background task register that token with the user's stored delivery address. Text watchers on
 * each field update three validity flags, and together these decide whether the save button is
 * activated. A tap while it is activated hides the keyboard, shows a loading overlay and starts
 * tokenization. The token id goes to CardCreationTask, whose OnCardCreated callbacks hide the
 * overlay and then either finish with RESULT_OK or show the error in a toast. Info buttons show
 * one tooltip at a time, and the back key goes through a confirmation dialog.
 */
package com.services.barralibre.barapp;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.services.barralibre.barapp.Utils.CardEnum;
import com.services.barralibre.barapp.Utils.CardNumberEditText;
import com.services.barralibre.barapp.Utils.Constants;
import com.services.barralibre.barapp.Utils.Culqi.CulqiCard;
import com.services.barralibre.barapp.Utils.Culqi.Token;
import com.services.barralibre.barapp.Utils.Culqi.TokenCallback;
import com.services.barralibre.barapp.Utils.CvvEditText;
import com.services.barralibre.barapp.Utils.ExpirationDateEditText;
import com.services.barralibre.barapp.Utils.Fonts;
import com.services.barralibre.barapp.Utils.TextValidator;
import com.services.barralibre.barapp.asynctask.CardCreationTask;
import com.services.barralibre.barapp.entities.BAUser;
import com.services.barralibre.barapp.interfaces.OnCardCreated;

import io.github.douglasjunior.androidSimpleTooltip.SimpleTooltip;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements OnCardCreated so CardCreationTask can report back here, and the card-type listener so
 * the CVV field follows whatever card type the number field detects.
 */
public class CardRegistrationActivity extends AppCompatActivity implements OnCardCreated, CardNumberEditText.OnCardTypeChangedListener {

    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    private String mParam1;
    private String mParam2;

    private View formView;

    private CardNumberEditText cardNumberTextField;
    private ExpirationDateEditText expirationDateTextField;
    private CvvEditText cvvTextField;
    private ImageButton expirationDateInfoButton;
    private ImageButton cvvInfoButton;

    private View.OnClickListener expirationDateInfoButtonClickListener;
    private View.OnClickListener cvvInfoButtonClickListener;

    private SimpleTooltip tooltip;

    /**
     * All three flags start false and are changed only by the text watchers set up in setupUI;
     * valid_inputs combines them to decide whether the save button is activated.
     */
    private boolean validCardNumber;
    private boolean validExpirationDate;
    private boolean validCvv;
    private Button saveCardButton;

    private String cardPan;
    private String cardName;

    private Tracker mTracker;

    /**
     * Optional extra receiver of card-type changes, called after the CVV field has been updated;
     * it may stay null, which onCardTypeChanged checks before forwarding.
     */
    private CardNumberEditText.OnCardTypeChangedListener mOnCardTypeChangedListener;


    public void setmOnCardTypeChangedListener(CardNumberEditText.OnCardTypeChangedListener pOnCardTypeChangedListener) {
        mOnCardTypeChangedListener = pOnCardTypeChangedListener;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        Log.d("getEmail()", BAUser.currentUser().getEmail());

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_card_registration);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Views are looked up and listeners attached here rather than in onCreate, so this runs on
        // every return to the screen.
        setupUI();
    }

    /**
     * Toggles the overlay's visibility and its animation together; true is passed before
     * tokenization, and false on a token error and on both card-task outcomes.
     */
    public void showLoadingAnimation(Boolean show) {
        if (show) {
            findViewById(R.id.card_registration_loading_layout).setVisibility(View.VISIBLE);
            ((LoadingLayout) findViewById(R.id.card_registration_loading_layout)).startLoadingAnimation();
        } else {
            findViewById(R.id.card_registration_loading_layout).setVisibility(View.INVISIBLE);
            ((LoadingLayout) findViewById(R.id.card_registration_loading_layout)).stopAndRemove();
        }
    }

    private void setupUI() {

        cardNumberTextField = (CardNumberEditText) findViewById(R.id.card_number_edit_text);
        cardNumberTextField.setTypeface(Fonts.allerLightRegularFont(this));

        // Each edit revalidates only its own field, then recomputes the button from all three
        // flags; for example, with a valid number and date but an invalid CVV, true && true &&
        // false leaves it deactivated.
        cardNumberTextField.addTextChangedListener(new TextValidator(cardNumberTextField) {
            @Override
            public void validate(TextView textView, String text) {
                validCardNumber = ((CardNumberEditText) textView).isValid();
                CardRegistrationActivity.this.allowSubmitButton();
            }
        });
        // Detected card-type changes arrive in onCardTypeChanged, which reconfigures the CVV field
        // for that type.
        cardNumberTextField.setOnCardTypeChangedListener(this);
        expirationDateTextField = (ExpirationDateEditText) findViewById(R.id.expiration_date_edit_text);
        expirationDateTextField.setTypeface(Fonts.allerLightRegularFont(this));

        expirationDateTextField.addTextChangedListener((new TextValidator(expirationDateTextField) {
            @Override
            public void validate(TextView textView, String text) {
                validExpirationDate = ((ExpirationDateEditText) textView).isValid();
                CardRegistrationActivity.this.allowSubmitButton();
            }
        }));
        cvvTextField = (CvvEditText) findViewById(R.id.cvv_edit_text);
        cvvTextField.setTypeface(Fonts.allerLightRegularFont(this));
        cvvTextField.addTextChangedListener(new TextValidator(cvvTextField) {
            @Override
            public void validate(TextView textView, String text) {
                validCvv = ((CvvEditText) textView).isValid();
                CardRegistrationActivity.this.allowSubmitButton();
            }
        });

        expirationDateInfoButton = (ImageButton) findViewById(R.id.expiration_date_info_button);
        // The listener is kept in a field and passes itself as the last argument, so
        // showInfoMessage can detach it from the button while the tooltip is open and the
        // tooltip's dismiss handler can reattach this same instance.
        expirationDateInfoButtonClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                trackOnAnalytics("Botón de información de fecha de expiración");
                showInfoMessage(view, "Fecha de expiración", "Puedes encontrar la fecha debajo de tu número de tarjeta (MM/YYYY).", this);
            }
        };
        expirationDateInfoButton.setOnClickListener(expirationDateInfoButtonClickListener);

        cvvInfoButton = (ImageButton) findViewById(R.id.cvv_info_button);
        cvvInfoButtonClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                trackOnAnalytics("Botón de información de CVV");
                showInfoMessage(view, "CVV", "Este código de 3-4 dígitos sueles encontrarlo a la espalda de tu tarjeta de crédito.", this);
            }
        };
        cvvInfoButton.setOnClickListener(cvvInfoButtonClickListener);

        saveCardButton = (Button) findViewById(R.id.save_card_button);
        // The button uses the activated state, not enabled, so taps still arrive while input is
        // invalid and can be tracked in the else branch. A return to the screen keeps the fields,
        // so their flags decide it.
        saveCardButton.setActivated(valid_inputs());

        saveCardButton.setTypeface(Fonts.allerBoldFont(this));
        saveCardButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // The activated state, not isEnabled, tells a valid form from an invalid one.
                if (saveCardButton.isActivated()) {
                    dimissKeyobards();
                    showLoadingAnimation(true);
                    CardRegistrationActivity.this.requestCulqiToken();
                }
                else {
                    Log.d("disabled_save_card", "Yeeee");
                    CardRegistrationActivity.this.trackOnAnalytics("Seleccionó el botón de Guardar cuando estaba deshabilitado");
                }

            }

            // Hides the soft keyboard for the focused view's window. getCurrentFocus can return
            // null when nothing has focus, and the resulting exception is caught and logged
            // instead of stopping the save.
            private void dimissKeyobards() {
                try {
                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(CardRegistrationActivity.this.getCurrentFocus().getWindowToken(), 0);

                } catch (Exception e) {
                    Log.d("exc", e.getLocalizedMessage());
                }
            }
        });
    }


    /**
     * Sends a screen-view hit whose screen name is the given event text, so taps and dialog
     * choices are recorded as screen views. The tracker is fetched from the application on every
     * call and stored in mTracker.
     */
    private void trackOnAnalytics(String pScreenName) {
        AnalyticsApplication application = (AnalyticsApplication) getApplication();
        mTracker = application.getTracker(AnalyticsApplication.TrackerName.APP_TRACKER);
        mTracker.setScreenName(pScreenName);
        mTracker.send(new HitBuilders.ScreenViewBuilder().build());
    }

    private void allowSubmitButton() {
        saveCardButton.setActivated(valid_inputs());
    }


    /**
     * True only when number, expiry date and CVV are all valid; the primitive result is autoboxed
     * to Boolean.
     */
    private Boolean valid_inputs() {
        return validCardNumber && validExpirationDate && validCvv;
    }

    /**
     * Builds the card from the raw number and CVV text, with month and year parsed as integers.
     * Integer.parseInt throws NumberFormatException on non-digit text, and this method is reached
     * only from the activated save button.
     */
    private void requestCulqiToken() {

        CulqiCard culqiCard = new CulqiCard(cardNumberTextField.getText().toString(), cvvTextField.getText().toString(), Integer.parseInt(expirationDateTextField.getMonth()), Integer.parseInt(expirationDateTextField.getYear()), BAUser.currentUser().getEmail());
        Token token = new Token("YOUR_CULQI_PUBLIC_KEY");
        TokenCallback callback = new TokenCallback() {

            @Override
            public void onSuccess(JSONObject token) {
                String tokenID = null;

                try {
                    // The token id is read from the response's "id" field and becomes the argument
                    // of the card-creation request.
                    tokenID = token.get("id").toString();
                    saveRemoteCard(tokenID);


                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Exception error) {
                // Tokenization failed, so the overlay is hidden and the error text is shown; no
                // card-creation task is started.
                showLoadingAnimation(false);
                Toast.makeText(CardRegistrationActivity.this, error.getLocalizedMessage(), Toast.LENGTH_LONG).show();
            }
        };
        token.createToken(this, culqiCard, callback);
    }

    /**
     * Reads the delivery address from the default SharedPreferences, using an empty string when
     * none is stored, and uses a fixed city. The activity is passed as the task's OnCardCreated
     * receiver, so the result comes back to onCardCreatedSucceed or onCardCreatedFailed.
     */
    private void saveRemoteCard(String pTokenId) {
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(this);
        String address = settings.getString(Constants.SP_DELIVERY_ADDRESS, "");
        String city = "Lima";
        CardCreationTask cardTask = new CardCreationTask(CardRegistrationActivity.this, address, city, pTokenId );
        cardTask.execute();
    }


    /**
     * Does nothing while a tooltip is showing; tooltip is null before the first tap. The anchor's
     * listener is cleared while the tooltip is visible, so further taps on that button cannot
     * rebuild it until onDismiss restores the listener.
     */
    private void showInfoMessage(View view, String pTitle, String pMessage, View.OnClickListener pOnClickListener) {
        if (tooltip == null || !tooltip.isShowing()) {
            final ImageButton anchor = (ImageButton) view;
            buildInfoTooltip(pTitle, pMessage, anchor, pOnClickListener);
            tooltip.show();
            anchor.setOnClickListener(null);
        }
    }

    /**
     * Replaces the tooltip field with a new tooltip placed above the anchor, with a transparent
     * overlay and no animation. Its title and text views, from the custom layout, get their fonts
     * and strings after build.
     */
    private void buildInfoTooltip(String pTitle, String pMessage, ImageButton pAnchor, View.OnClickListener pOnClickListener) {
        tooltip = new SimpleTooltip.Builder(this)
                .anchorView(pAnchor)
                .contentView(R.layout.custom_tooltip_view)
                .gravity(Gravity.TOP)
                .backgroundColor(Color.parseColor("#41128e"))
                .arrowColor(Color.parseColor("#41128e"))
                .animated(false)
                .onDismissListener(new SimpleTooltip.OnDismissListener() {
                    @Override
                    public void onDismiss(SimpleTooltip tooltip) {
                        pAnchor.setOnClickListener(pOnClickListener);
                    }
                })
                .padding(R.dimen.simpletooltip_padding)
                .maxWidth(R.dimen.simpletooltip_max_width)
                .transparentOverlay(true)
                .build();
        ((TextView) tooltip.findViewById(R.id.tooltip_title)).setTypeface(Fonts.allerBoldFont(this));
        ((TextView) tooltip.findViewById(R.id.tooltip_title)).setText(pTitle);
        ((TextView) tooltip.findViewById(R.id.tooltip_text)).setTypeface(Fonts.allerRegularFont(this));
        ((TextView) tooltip.findViewById(R.id.tooltip_text)).setText(pMessage);

    }

    /**
     * The card was stored remotely, so the overlay is removed before the screen closes with a
     * success result.
     */
    @Override
    public void onCardCreatedSucceed() {
        showLoadingAnimation(false);
        closeActivityWithSuccessfulCreation();
    }


    /**
     * super is not called, so the back key never leaves directly; the dialog's OK button is the
     * way out without saving a card.
     */
    @Override
    public void onBackPressed() {
        showBackWarningDialog();
    }

    private void showBackWarningDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        // set title
        builder.setTitle("¿Seguro deseas salir?")

                // set dialog message
                .setMessage("Estás a punto de abandonar sin registrar tu tarjeta de crédito")
                .setCancelable(false)
                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    // Records the choice, then finishes without calling setResult, so the caller
                    // receives the default RESULT_CANCELED.
                    public void onClick(DialogInterface dialog, int id) {
                        CardRegistrationActivity.this.trackOnAnalytics("Aceptó salir del registro de tarjeta de crédito");
                        finish();
                    }
                })
                .setNegativeButton("Cancelar", null);

        // create alert dialog
        AlertDialog alertDialog = builder.create();
        alertDialog.show();
    }

    /**
     * An empty intent with RESULT_OK tells the starting activity that a card was registered; no
     * card data is returned.
     */
    private void closeActivityWithSuccessfulCreation() {
        Intent returnIntent = new Intent();
        setResult(Activity.RESULT_OK, returnIntent);
        finish();
    }

    /**
     * The overlay is hidden and the task's message is shown, leaving the form filled in so the
     * user can retry.
     */
    @Override
    public void onCardCreatedFailed(String pErrorMessage) {
        showLoadingAnimation(false);
        Toast.makeText(CardRegistrationActivity.this, pErrorMessage, Toast.LENGTH_LONG).show();
    }

    /**
     * The CVV field is updated first, so any forwarded listener sees the field already configured
     * for the new type.
     */
    @Override
    public void onCardTypeChanged(CardEnum pCardType) {
        cvvTextField.setCardType(pCardType);
        if (mOnCardTypeChangedListener != null) {
            mOnCardTypeChangedListener.onCardTypeChanged(pCardType);
        }
    }
}
