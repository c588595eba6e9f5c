/*
 * Collects delivery details for an order, shows the total to pay and submits the order. onCreate
 * reads the delivery address, coordinates and fee from preferences and the coupon from the intent,
 * then fills and validates the form, and the confirm button is enabled only while all five
 * validity flags are true. Steps run in order: setupContent must precede setupDetailElements,
 * which needs delivery_address and discount_amount; views must be found before the validators read
 * them; payment info must follow the total, since the cash check compares against it.
 * onActivityResult takes the Places autocomplete result for the address and coordinates, and any
 * other result reloads the payment method. confirmPurchase builds an OrderTask, whose
 * OnOrderCreated callback returns to CategoriesActivity.
 */
package com.services.barralibre.barapp;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.android.gms.common.api.Status;
import com.google.android.libraries.places.api.Places;
import com.google.android.libraries.places.api.model.Place;
import com.google.android.libraries.places.widget.Autocomplete;
import com.google.android.libraries.places.widget.AutocompleteActivity;
import com.google.android.libraries.places.widget.model.AutocompleteActivityMode;
import com.orm.query.Condition;
import com.orm.query.Select;
import com.services.barralibre.barapp.Utils.AvailableConnection;
import com.services.barralibre.barapp.Utils.Constants;
import com.services.barralibre.barapp.Utils.Fonts;
import com.services.barralibre.barapp.Utils.ImageHelper;
import com.services.barralibre.barapp.Utils.TextValidator;
import com.services.barralibre.barapp.asynctask.OrderTask;
import com.services.barralibre.barapp.entities.BACard;
import com.services.barralibre.barapp.entities.BAUser;
import com.services.barralibre.barapp.entities.ShoppingCart;
import com.services.barralibre.barapp.entities.ShoppingCartItem;
import com.services.barralibre.barapp.interfaces.OnOrderCreated;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class ConfirmDetailsActivity extends AppCompatActivity implements OnOrderCreated {

    /**
     * The fields that validate_edit_texts requires to be non-empty: name, address and cellphone,
     * added in setupDetailElements.
     */
    private ArrayList<EditText> edit_texts_list;
    private TextView title_text_view;
    private TextView payment_text_view;
    private EditText name_edit_text;
    private EditText address_edit_text;
    private EditText reference_edit_text;
    private EditText cellphone_text_edit;
    private EditText cash_amount_text_edit;
    private Button details_accept_button;
    private EditText address_number_edit_text;
    private EditText address_dpto_edit_text;
    private TextView total_order_price_textview;
    /**
     * Address saved in preferences; setupDetailElements splits off a trailing door number from it.
     */
    private String delivery_address;
    /**
     * One of "", "VISA", "CASH" or "online"; it decides whether the cash amount is checked and
     * what amount is sent with the order.
     */
    private String payment_method;
    /**
     * Raw preference value: "pos", "cash", or otherwise the item id of a stored card.
     */
    private String payment_method_selected;
    /**
     * Stays 0 unless the online branch finds a stored card with the selected item id.
     */
    private int card_id_selected;
    /**
     * Read from preferences with a default of 1 when unset, and replaced by the chosen place's
     * coordinates in onActivityResult.
     */
    private float location_latitude;
    private float location_longitude;
    private Tracker mTracker;
    private ImageView payment_method_icon_image;
    private TextView payment_method_name_textview;
    private Button cash_option;
    private RadioButton cash_radio_button;
    private Button visa_option;
    private RadioButton visa_radio_button;
    /**
     * Holds the cart total after the coupon percentage, without the delivery fee; the cash check
     * and the shown total add delivery_fee to it.
     */
    private float order_total,coupon_amount;
    /**
     * Extras from the launching intent; discount_amount is applied as a percentage of the cart
     * total.
     */
    private Integer coupon_id,discount_amount;
    private float delivery_fee;
    /**
     * Boxed flags that valid_inputs unboxes, so they must all be assigned before the first
     * allowOrderConfirmation call; setupValidationForEditTexts does that.
     */
    private Boolean valid_name;
    private Boolean valid_phone;
    private Boolean valid_address;
    private Boolean valid_address_number;
    private boolean valid_cash_amount;
    /**
     * The payment list is launched with this code, but onActivityResult treats every code other
     * than AUTOCOMPLETE_REQUEST_CODE as a return from it.
     */
    private static final int RC_CONFIRM_DETAILS = 45;
    private RelativeLayout payment_method_container;

    private static final int AUTOCOMPLETE_REQUEST_CODE = 200;
    private static final int RESULT_ERROR = AutocompleteActivity.RESULT_ERROR;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Places must be initialized before the address field's focus listener builds an
        // autocomplete intent.
        initPlaces();
        setContentView(R.layout.activity_confirm_details);
        // Must run before setupDetailElements, which reads delivery_address and discount_amount.
        setupContent(getIntent());
        setupActionBar();
        // Finds and fills the views; must run before setupValidationForEditTexts reads their text.
        setupDetailElements();
        setupValidationForEditTexts();
        // Runs after setupDetailElements so order_total is already set for the cash amount check.
        setupPaymentMethodInfo();
        allowOrderConfirmation();
    }
    private void initPlaces()
    {
        Places.initialize(getApplicationContext(),getResources().getString(R.string.google_api_key));
        Places.createClient(this);
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        // Sends the screen view on every resume, not only on creation.
        setupAnalytics();
    }


    private void setupAnalytics()
    {
        // Obtain the shared Tracker instance.
        AnalyticsApplication application = (AnalyticsApplication) getApplication();
        mTracker = application.getTracker(AnalyticsApplication.TrackerName.APP_TRACKER);
        mTracker.setScreenName("Página de formulario de pedido");
        mTracker.send(new HitBuilders.ScreenViewBuilder().build());

    }

    private void setupContent(Intent i)
    {
        // Recuperamos los datos de SharedPreferences
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
        delivery_address = preferences.getString(Constants.SP_DELIVERY_ADDRESS,"");
        // Both coordinates fall back to 1 when no delivery location was saved.
        location_latitude = preferences.getFloat(Constants.SP_DELIVERY_LAT,1);
        location_longitude = preferences.getFloat(Constants.SP_DELIVERY_LNG,1);
        // ID y descuento del cupón aplicado.
        coupon_id = i.getIntExtra("coupon_id",0);
        discount_amount = i.getIntExtra("discount_amount",0);
        // Costo de delivery
        delivery_fee = preferences.getFloat(Constants.SP_DELIVERY_FEE,0);
    }

    private void setupValidationForEditTexts() {
        // Initial flags come from text already placed in the fields (address from preferences,
        // name and phone from a logged-in user). The phone is checked only for being non-empty
        // here; the nine-digit rule applies once its text changes.
        valid_name = !name_edit_text.getText().toString().equals("");
        valid_phone = !cellphone_text_edit.getText().toString().equals("");
        valid_address = !address_edit_text.getText().toString().equals("");
        valid_address_number = !address_number_edit_text.getText().toString().equals("");
        valid_cash_amount = !cash_amount_text_edit.getText().toString().equals("");

        // Validador de nombre
        name_edit_text.addTextChangedListener(new TextValidator(name_edit_text) {
            @Override
            public void validate(TextView textView, String text) {
                if(text.isEmpty()){
                    textView.setError("¡No olvides dejar tu nombre!");
                    valid_name = false;
                }else{
                    valid_name = true;
                }
                allowOrderConfirmation();
            }
        });

        // Validador de dirección
        address_edit_text.addTextChangedListener(new TextValidator(address_edit_text) {
            @Override
            public void validate(TextView textView, String text) {
                if(text.isEmpty()){
                    textView.setError("¡No olvides dejar tu dirección!");
                    valid_address = false;
                }else{
                    valid_address = true;
                }
                allowOrderConfirmation();
            }
        });

        // Validador de número de dirección
        address_number_edit_text.addTextChangedListener(new TextValidator(address_number_edit_text) {
            @Override
            public void validate(TextView textView, String text) {
                if(text.isEmpty()){
                    textView.setError("Coloca tu número de puerta");
                    valid_address_number = false;
                }else{
                    valid_address_number = true;
                }
                allowOrderConfirmation();
            }
        });

        // Validador de número celular
        cellphone_text_edit.addTextChangedListener(new TextValidator(cellphone_text_edit) {
            @Override
            public void validate(TextView textView, String text) {
                // Exactly nine digits and nothing else: "987654321" passes, while "98765432" or a
                // number with a "+" prefix fails.
                if(!text.matches("^\\d{9}$")){
                    textView.setError("¡Debe tener 9 números!");
                    valid_phone = false;
                }else{
                    valid_phone = true;
                }
                allowOrderConfirmation();
            }
        });

        // Validación de vuelto
        cash_amount_text_edit.addTextChangedListener(new TextValidator(cash_amount_text_edit) {
            @Override
            public void validate(TextView textView, String text) {
                // The amount is checked only while the method is CASH; for any other method the
                // flag is set true, whatever the text.
                if(payment_method.equals("CASH")){
                    if(!text.isEmpty()){
                       // Text that is not a number, such as "." alone, counts as no amount.
                       Float cashAmount;
                       try {
                           cashAmount = Float.parseFloat(text);
                       } catch (NumberFormatException e) {
                           cashAmount = null;
                       }
                       if(cashAmount != null)
                       {
                            // Example: order_total 45.00 with delivery_fee 5.00 accepts 50 or more
                            // and rejects 49.99.
                            if(cashAmount >= order_total + delivery_fee){
                                valid_cash_amount = true;
                            }else{
                                textView.setError("¡Ingresa un monto correcto!");
                                valid_cash_amount = false;
                            }
                       }else{
                            textView.setError("¡Ingresa un monto correcto!");
                            valid_cash_amount = false;
                       }
                    }else{
                        textView.setError("¡Ingresa un monto correcto!");
                        valid_cash_amount = false;
                    }
                }else{
                    valid_cash_amount = true;
                }
                allowOrderConfirmation();
            }
        });
    }

    /**
     * Called after every flag change, so the button always reflects the latest combination of
     * flags.
     */
    private void allowOrderConfirmation(){
        this.details_accept_button.setEnabled(valid_inputs());
    }

    private Boolean valid_inputs(){
        return valid_name && valid_phone && valid_address &&
                valid_address_number && valid_cash_amount;
    }

    private void setupActionBar()
    {
        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayShowTitleEnabled(false);
        actionBar.setDisplayShowCustomEnabled(true);
        actionBar.setDisplayHomeAsUpEnabled(false);

        LayoutInflater inflator = LayoutInflater.from(this);
        // The title view is inflated without a parent; it gets the toolbar as parent only once
        // setCustomView attaches it below.
        View v = inflator.inflate(R.layout.titleview, null);

        ((TextView)v.findViewById(R.id.title)).setText(getTitle());
        ((TextView)v.findViewById(R.id.title)).setTypeface(Fonts.goboldRegularFont(this));
        ((TextView)v.findViewById(R.id.title)).setTextSize(14);

        actionBar.setCustomView(v);

        // getParent is non-null only after setCustomView, and the cast assumes that parent is a
        // Toolbar; the right padding is 40dp in pixels.
        Toolbar t = (Toolbar) v.getParent();
        int rightPad = ImageHelper.convertDpToPixel(40,this);
        t.setPadding(0, 0, rightPad, 0);

    }

    private void setupDetailElements()
    {
        // Starts empty so the cash watcher's equals call never sees null before
        // setupPaymentMethodInfo runs.
        this.payment_method = "";

        edit_texts_list = new ArrayList<>();

        // Título del formulario de compra
        title_text_view = (TextView) findViewById(R.id.title_text_view);
        title_text_view.setTypeface(Fonts.allerBoldFont(this));

        // Texto informativo de la sección de pago
        payment_text_view = (TextView) findViewById(R.id.payment_text_view);
        payment_text_view.setTypeface(Fonts.allerBoldFont(this));

        // Edit-Text del campo del nombre completo
        name_edit_text = (EditText) findViewById(R.id.name_edit_text);
        name_edit_text.setTypeface(Fonts.allerRegularFont(this));
        edit_texts_list.add(name_edit_text);

        // Edit-Text del campo de la dirección de envío
        address_edit_text = (EditText) findViewById(R.id.address_edit_text);
        address_edit_text.setTypeface(Fonts.allerRegularFont(this));
        // Focusing the address field opens the full-screen Places autocomplete limited to country
        // "PE", asking for id, name, address and coordinates; the pick comes back in
        // onActivityResult.
        address_edit_text.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if(hasFocus){
                    List<Place.Field> lstPlaceFields = Arrays.asList(Place.Field.ID,Place.Field.NAME,Place.Field.ADDRESS,Place.Field.LAT_LNG);

                    Intent i =  new Autocomplete.IntentBuilder(
                            AutocompleteActivityMode.FULLSCREEN,lstPlaceFields).setCountry("PE").build(ConfirmDetailsActivity.this);

                    startActivityForResult(i,AUTOCOMPLETE_REQUEST_CODE);
                }
            }
        });

        // Edit-Text para número de puerta en el campo de la dirección de envío
        address_number_edit_text = (EditText) findViewById(R.id.address_number_edit_text);
        address_number_edit_text.setTypeface(Fonts.allerRegularFont(this));

        // Edit-Text para el dpto. del campo de la dirección de envío
        address_dpto_edit_text = (EditText) findViewById(R.id.address_dpto_edit_text);
        address_dpto_edit_text.setTypeface(Fonts.allerRegularFont(this));

        // Edit-Text para el monto de efectivo que aporta el usuario
        cash_amount_text_edit = (EditText) findViewById(R.id.cash_amount_edit_text);
        cash_amount_text_edit.setTypeface(Fonts.allerRegularFont(this));


        // Example: "Calle Los Pinos 250" puts "250" in the number field and "Calle Los Pinos" in
        // the address field. An empty address splits to one empty token, which fails the number
        // pattern, so the address field is set to the empty string.
        ArrayList<String> addressList = new ArrayList<String>(Arrays.asList(delivery_address.split(" ")));
        String adress_number = addressList.get(addressList.size() - 1);

        if(adress_number.matches("\\d+(?:\\.\\d+)?")) {
            // Coloca el número de puerta en el edit address_number_edit_text
            addressList.remove(addressList.size() - 1);
            address_number_edit_text.setText(adress_number);
            address_edit_text.setText(TextUtils.join(" ", addressList));
        }else{
            address_edit_text.setText(delivery_address);
        }
        edit_texts_list.add(address_edit_text);

        // Edit-Text para coloar una referencia a la dirección de envío
        reference_edit_text = (EditText) findViewById(R.id.reference_edit_text);
        reference_edit_text.setTypeface(Fonts.allerRegularFont(this));

        // Edit-Text para colocar celular en el formulario de compra
        cellphone_text_edit = (EditText) findViewById(R.id.cellphone_text_edit);
        cellphone_text_edit.setTypeface(Fonts.allerRegularFont(this));
        edit_texts_list.add(cellphone_text_edit);

        // Botón para confirmar la compra
        details_accept_button = (Button) findViewById(R.id.details_accept_button);
        details_accept_button.setTypeface(Fonts.allerRegularFont(this));

        // TextView "Total a pagar" en el formulario de compra
        total_order_price_textview = (TextView) findViewById(R.id.total_order_price_textview);
        total_order_price_textview.setTypeface(Fonts.allerBoldFont(this));
        // Example: a cart of 80.00 with discount 15 gives 80 × 85 × 0.01 = 68.00, and with a fee
        // of 5.00 the label shows 73.00, formatted with two decimals in the default locale.
        order_total = ShoppingCart.getShoppingCartTotal().floatValue();
        order_total = order_total * (100 - discount_amount) * 0.01f;
        //Incluye el costo de delivery
        total_order_price_textview.setText(String.format("%.2f",order_total + delivery_fee));

        // Llenar TextViews del formulario detalle
        if(BAUser.isUserLoggedin()){

            // Only a logged-in user prefills name and phone; otherwise both start empty and
            // invalid.
            BAUser user = BAUser.currentUser();
            name_edit_text.setText(user.getFull_name());
            cellphone_text_edit.setText(user.getPhone_number());

        }

        // Método de pago
        payment_method_container = (RelativeLayout) findViewById(R.id.payment_method_container);
        payment_method_icon_image = (ImageView) findViewById(R.id.payment_method_icon_image);
        payment_method_name_textview = (TextView) findViewById(R.id.payment_method_name_textview);
        payment_method_name_textview.setTypeface(Fonts.allerRegularFont(this));

        // Presiona el contenedor
        payment_method_container.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(ConfirmDetailsActivity.this,PaymentMethodListContainer.class);
                startActivityForResult(i,RC_CONFIRM_DETAILS);
            }
        });


    }

    private void setupPaymentMethodInfo(){
        payment_method_selected = PreferenceManager.getDefaultSharedPreferences(ConfirmDetailsActivity.this).getString("sp_payment_method_selected","");
        Log.d("PAYMENT: ",payment_method_selected);

        // "pos" and "cash" map to fixed methods; any other value, including the empty default, is
        // taken as a stored card id and the method becomes "online".
        if(payment_method_selected.equals("pos")) {
            // Se necesita POS
            payment_method = "VISA";
            cash_amount_text_edit.setEnabled(false);
            cash_amount_text_edit.setVisibility(View.GONE);
            card_id_selected = 0;
            payment_method_icon_image.setImageResource(R.drawable.ic_pos);
            payment_method_name_textview.setText("POS VISA");
        }else if(payment_method_selected.equals("cash")){
            payment_method = "CASH";
            cash_amount_text_edit.setEnabled(true);
            cash_amount_text_edit.setVisibility(View.VISIBLE);
            payment_method_icon_image.setImageResource(R.drawable.ic_cash);
            payment_method_name_textview.setText("Efectivo");
        }else{
            payment_method = "online";
            cash_amount_text_edit.setEnabled(false);
            cash_amount_text_edit.setVisibility(View.GONE);
            // Looks up the stored card whose item_id equals the selected value; with no match the
            // generic icon and "****" are shown and card_id_selected stays 0.
            BACard card = Select.from(BACard.class).where(Condition.prop("item_id").eq(payment_method_selected)).first();
            int payment_icon_id = R.drawable.payment_method_generic_card;
            String payment_last_four = "****";
            card_id_selected = 0;
            if(card != null){
                // The drawable name is "payment_ic_" plus the lower-case brand, so brand "VISA"
                // looks up payment_ic_visa.
                payment_icon_id = getResources().getIdentifier("payment_ic_" + card.getCard_brand().toLowerCase(), "drawable", getPackageName());
                card_id_selected = card.getItem_id();
                payment_last_four = "*" + card.getLast_four();
            }
            // getIdentifier gives 0 for a brand without a drawable; the generic icon shows then.
            payment_method_icon_image.setImageResource(payment_icon_id != 0 ? payment_icon_id : R.drawable.payment_method_generic_card);
            payment_method_name_textview.setText(payment_last_four);
        }
        // Non-cash methods need no cash amount. For CASH the amount must cover the total with
        // delivery, as in the watcher; empty or non-numeric text does not.
        valid_cash_amount = true;
        if(payment_method.equals("CASH")) {

            try {
                // Example: with a total of 68.00 and a fee of 5.00, a field holding "80" makes the
                // flag true and "70" makes it false.
                valid_cash_amount = Float.parseFloat(cash_amount_text_edit.getText().toString()) >= order_total + delivery_fee;
            } catch (NumberFormatException e) {
                valid_cash_amount = false;
            }
        }
        allowOrderConfirmation();
    }

    public boolean validate_edit_texts(ArrayList<EditText> editTexts_list)
    {
        // Stops at the first empty field and shows a single toast, returning false.
        for (int i = 0; i < editTexts_list.size(); i++)
        {
            if(editTexts_list.get(i).getText().toString().equals(""))
            {
                Toast.makeText(this,"Complete todos los campos",Toast.LENGTH_SHORT).show();
                return false;
            }
        }

        return true;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.d("RESULT",requestCode + " // " + resultCode);
        super.onActivityResult(requestCode, resultCode, data);
        if(requestCode == AUTOCOMPLETE_REQUEST_CODE){
            if(resultCode == RESULT_OK){
                Place place = Autocomplete.getPlaceFromIntent(data);
                // The place's id, address, name and coordinates are logged and shown in a long
                // toast before the address field is replaced.
                Log.i("CONFIRM","Place: " + place.getName() + ", " + place.getId() + ", " + place.getAddress());
                Toast.makeText(this,"ID: " + place.getId() + "address:" + place.getAddress() + "Name:" + place.getName() + " latlong: " + place.getLatLng(),Toast.LENGTH_LONG).show();
                String address = place.getAddress();
                // The order is sent with the chosen place's coordinates when it has them;
                // otherwise the location read from preferences stays.
                address_edit_text.setText(address);
                if (place.getLatLng() != null) {
                    location_latitude = (float) place.getLatLng().latitude;
                    location_longitude = (float) place.getLatLng().longitude;
                }
            }else if(resultCode == RESULT_ERROR){
                // An autocomplete error shows its status message; a cancelled search changes
                // nothing.
                Status status = Autocomplete.getStatusFromIntent(data);
                Toast.makeText(this,"Error: " + status.getStatusMessage(),Toast.LENGTH_LONG).show();
                Log.i("CONFIRM",status.getStatusMessage());
            }
        }else{
            setupPaymentMethodInfo();
        }
    }

    public void confirmPurchase(View v)
    {
        if(validate_edit_texts(edit_texts_list))
        {
            if(payment_method.equals(""))
            {
                Toast.makeText(this,"Seleccione un método de pago",Toast.LENGTH_SHORT).show();
                return;
            }

            // Without a connection, the order is not built and only a connectivity message is
            // shown.
            if(AvailableConnection.internetConnection(this)) {

                showLoadingAnimation(true);

                // Disabling the button keeps a second tap from starting another OrderTask while
                // this one runs.
                details_accept_button.setEnabled(false);
                // Construir el objeto mientras se muestra loading
                String name_value = name_edit_text.getText().toString();
                String address_value = address_edit_text.getText().toString();

                // Example: "Calle Los Pinos", number "250" and dpto "3B" become "Calle Los Pinos
                // 250, dpto. 3B"; empty parts are left out.
                if (!address_number_edit_text.getText().toString().equals("")) {
                    address_value = address_value.concat(" ").concat(address_number_edit_text.getText().toString());
                }

                if (!address_dpto_edit_text.getText().toString().equals("")) {
                    address_value = address_value.concat(", dpto. ").concat(address_dpto_edit_text.getText().toString());
                }
                String reference_value = reference_edit_text.getText().toString();
                String cellphone_value = cellphone_text_edit.getText().toString();

                String cash_amount_value = cash_amount_text_edit.getText().toString();
                // VISA and online orders always send a cash amount of 0; only CASH parses the
                // field's text.
                if(payment_method.equals("VISA") || payment_method.equals("online")){
                    cash_amount_value = "0";
                }
                Float cash_amount_float = Float.parseFloat(cash_amount_value);

                ArrayList<ShoppingCartItem> cart_items = ShoppingCart.getShoppingCartItems();

                // This local order_total is the raw cart total before the discount, shadowing the
                // field; the discount percentage is passed to the task separately.
                Double order_total = ShoppingCart.getShoppingCartTotal();

                // Company id defaults to 1 when none was saved.
                int company_id = PreferenceManager.getDefaultSharedPreferences(this).getInt(Constants.SP_COMPANY_ID, 1);

                // Sends the assembled details with the stored or picked coordinates, cart items,
                // coupon, fee, cash amount and card id; the activity is passed as the
                // OnOrderCreated listener.
                OrderTask task = new OrderTask(this, name_value, address_value, reference_value, cellphone_value, null, order_total, payment_method, 1,
                        location_latitude, location_longitude, cart_items, company_id, coupon_id, discount_amount,
                        delivery_fee,cash_amount_float,card_id_selected);
                // The task runs asynchronously, and its success comes back through onOrderCreated.
                task.execute();

            }else{
                AvailableConnection.connectivityMessage("Por favor, conecta tu dispositivo a Internet.",this);
            }

        }
    }

    public void visa_option_selected(View v)
    {
        if(!visa_option.isSelected())
        {
            this.payment_method = "VISA";
            visa_option.setSelected(true);
            visa_radio_button.setChecked(true);
            cash_option.setSelected(false);
            cash_radio_button.setChecked(false);

            // Si el método de pago es VISA, no se requiere del monto con el que va a pagar el usuario.

            cash_amount_text_edit.setText("");
            cash_amount_text_edit.setHint("VISA");
            cash_amount_text_edit.setEnabled(false);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        getMenuInflater().inflate(R.menu.menu_confirm_details, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        int id = item.getItemId();

        if (id == R.id.action_settings)
        {
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * true shows the loading layout and starts its animation; false hides it and calls
     * stopAndRemove.
     */
    public void showLoadingAnimation(Boolean show)
    {
        if(show)
        {
            findViewById(R.id.confirm_details_loading_layout).setVisibility(View.VISIBLE);
            ((LoadingLayout)findViewById(R.id.confirm_details_loading_layout)).startLoadingAnimation();
        }
        else {
            findViewById(R.id.confirm_details_loading_layout).setVisibility(View.INVISIBLE);
            ((LoadingLayout)findViewById(R.id.confirm_details_loading_layout)).stopAndRemove();
        }
    }

    private void trackOrderCreatedAnalytics()
    {
        AnalyticsApplication application = (AnalyticsApplication) getApplication();
        mTracker = application.getTracker(AnalyticsApplication.TrackerName.APP_TRACKER);
        // Records a UI event with category "accion_ui" and action "click_confirmar" each time an
        // order is created.
        mTracker.send(new HitBuilders.EventBuilder()
                .setCategory("accion_ui")
                .setAction("click_confirmar")
                .setLabel(null).build());
    }

    @Override
    public void onOrderCreated() {
        // Hides the loading layout and starts CategoriesActivity with "order_created" set to true;
        // this activity is not finished here.
        trackOrderCreatedAnalytics();
        showLoadingAnimation(false);
        Intent i = new Intent(this,CategoriesActivity.class);
        i.putExtra("order_created",true);
        startActivity(i);
    }
}
