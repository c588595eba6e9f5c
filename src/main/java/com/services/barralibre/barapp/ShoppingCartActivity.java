/*
 * Runs the shopping cart screen: it lists the items held by the static ShoppingCart, shows the
 * delivery fee, any coupon discount and the total, and decides whether checkout may go ahead.
 * Settings such as company validity, delivery fee, minimum amount and delivery tier are read from
 * the default SharedPreferences. onCreate wires the views in an order that later steps rely on,
 * and onResume re-checks the minimum amount. The accept button runs a chain of checks before
 * opening ConfirmDetailsActivity. Coupons go out through CouponTask and come back in
 * onCouponValidated, while quantity edits and clearing the cart rebuild the adapter from
 * ShoppingCart and recompute the total.
 */
package com.services.barralibre.barapp;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.FragmentManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Vibrator;
import android.preference.PreferenceManager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.services.barralibre.barapp.Adapters.ShoppingCartListAdapter;
import com.services.barralibre.barapp.Utils.Constants;
import com.services.barralibre.barapp.Utils.Fonts;
import com.services.barralibre.barapp.asynctask.CouponTask;
import com.services.barralibre.barapp.entities.BAConfiguration;
import com.services.barralibre.barapp.entities.BAUser;
import com.services.barralibre.barapp.entities.Schedule;
import com.services.barralibre.barapp.entities.ShoppingCart;
import com.services.barralibre.barapp.entities.ShoppingCartItem;
import com.services.barralibre.barapp.interfaces.OnCouponValidated;

import io.github.douglasjunior.androidSimpleTooltip.SimpleTooltip;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class ShoppingCartActivity extends AppCompatActivity implements UpdateQtyDialog.UpdateQtyDialogListener, OnCouponValidated {
    private ListView mShoppingCartListView;
    ShoppingCartListAdapter shoppingCartAdapter;
    private MenuItem clearButtonMenuItem;
    private int mCurrentSelectedPosition = 0;
    ArrayList<ShoppingCartItem> dataList;
    private Tracker mTracker;
    private TextView delivery_cost_text_view;
    private TextView deliveryFeeTextView;
    /**
     * Read from preferences with a default of 1 when missing, and added to the total after any
     * discount, so the discount never reduces the fee.
     */
    private float delivery_fee;
    private Button acceptButton;
    private Button applyCouponButton;

    private EditText couponCodeEditText;

    /**
     * Starts true because the minimum-amount label begins in its visible position, untranslated;
     * closeMinimumLabel and showMinimumLabel keep this flag in step with the animation.
     */
    private Boolean labelShown = true;
    private TextView totalNumeric;
    private TextView tuPedido;
    private TextView invalidCouponTextView;

    /**
     * Percentage off the cart subtotal, from 0 to 100; it stays 0 until a coupon is accepted.
     */
    private Integer discount_amount = 0;
    /**
     * Holds the last coupon object CouponTask returned; goToConfirmDetails forwards its "id" only
     * when this is non-null.
     */
    private JSONObject applied_coupon;
    /**
     * When false, checkout is blocked with the unreachable-zone alert, the minimum-amount rule is
     * skipped and the fee shows as unavailable.
     */
    private boolean valid_company;
    private HashMap<String, String> delivery_messages;
    private SimpleTooltip tooltip;
    private ImageButton delivery_info_icon;
    /**
     * Kept as a field so the tooltip's dismiss callback can re-attach the same listener that
     * showDeliveryMessage removes while the tooltip is open.
     */
    private View.OnClickListener delivery_info_icon_listener;
    /**
     * Used both as the request code for AuthActivity and as the result code onActivityResult waits
     * for.
     */
    private static final int SHOPPING_CALL = 2;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_shopping_cart);
        // Must run before setupOrderUI, whose fee text depends on valid_company.
        validateCompany();
        setupShoppingCartList();
        setupOrderUI();
        setupDeliveryMessage();
        // Needs totalNumeric and delivery_fee, so it has to follow setupOrderUI.
        setupTotal();
        // acceptButton is only bound here; validateMinimumAmount in onResume relies on it, and
        // onResume always runs after onCreate.
        setupButtons();
        setupActionBar();
    }

    private void validateCompany() {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(
                this);
        // Defaults to true, so a missing preference lets the user order.
        valid_company = sharedPreferences.getBoolean(Constants.SP_VALID_COMPANY, true);
    }

    private void setupDeliveryMessage() {
        delivery_messages = new HashMap<>();
        // Keys are the three delivery tier constants; buildDeliveryTooltip looks up the text by
        // the tier saved in preferences.
        delivery_messages.put(Constants.DELIVERY_HIGHEST_VALUE,
                "Nos alegra llevarte siempre la diversión, incluso si estás algo lejos :) " +
                        "Tomamos como base la distancia de tu ubicación a nosotros.");
        delivery_messages.put(Constants.DELIVERY_AVERAGE_VALUE,
                "Tomamos como base la distancia de tu ubicación a nosotros.");
        delivery_messages.put(Constants.DELIVERY_LOWEST_VALUE,
                "¡Qué suerte! Estamos muy cerca de ti :) Tomamos como base la distancia de tu " +
                        "ubicación a nosotros.");
        delivery_info_icon = (ImageButton)findViewById(R.id.show_delivery_message_icon);
        delivery_info_icon_listener = new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                showDeliveryMessage(v);
            }
        };
        delivery_info_icon.setOnClickListener(delivery_info_icon_listener);
        buildDeliveryTooltip();
    }

    private void buildDeliveryTooltip() {
        String delivery_text;
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
        String selected_delivery_tier = sharedPreferences.getString(
                Constants.SP_DELIVERY_TIER_SELECTED, "1");
        // A tier value that matches none of the three keys gives null here.
        delivery_text = delivery_messages.get(selected_delivery_tier);
        // The tooltip anchors above the info icon and uses a transparent overlay; animation is off
        // so it shows at once.
        tooltip = new SimpleTooltip.Builder(this)
                .anchorView(delivery_info_icon).contentView(R.layout.custom_tooltip_view)
                .gravity(Gravity.TOP).backgroundColor(Color.parseColor("#41128e"))
                .arrowColor(Color.parseColor("#41128e"))
                .animated(false)
                .onDismissListener(new SimpleTooltip.OnDismissListener() {
                    @Override
                    public void onDismiss(SimpleTooltip tooltip) {
                        // Restores the click listener that showDeliveryMessage cleared, so the
                        // icon can open the tooltip again after it is dismissed.
                        delivery_info_icon.setOnClickListener(delivery_info_icon_listener);
                    }
                })
                .padding(R.dimen.simpletooltip_padding).maxWidth(R.dimen.simpletooltip_max_width)
                .transparentOverlay(true).build();
        ((TextView)tooltip.findViewById(R.id.tooltip_title)).setTypeface(Fonts.allerBoldFont(this));
        ((TextView)tooltip.findViewById(R.id.tooltip_text)).setTypeface(Fonts.allerRegularFont(this));
        ((TextView)tooltip.findViewById(R.id.tooltip_text)).setText(delivery_text);
    }

    private void setupActionBar() {
        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayShowTitleEnabled(false);
        actionBar.setDisplayShowCustomEnabled(true);
        actionBar.setDisplayHomeAsUpEnabled(true);

        // Instantiate a view
        final LayoutInflater inflater = LayoutInflater.from(this);
        // Inflated with no parent, so the title's layout params are set by hand below to fill the
        // width and centre the text.
        View titleView = inflater.inflate(R.layout.titleview, null);
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        ((TextView)titleView.findViewById(R.id.title)).setLayoutParams(layoutParams);
        ((TextView)titleView.findViewById(R.id.title)).setText(this.getTitle());
        ((TextView)titleView.findViewById(R.id.title)).setTypeface(Fonts.allerRegularFont(this));
        ((TextView)titleView.findViewById(R.id.title)).setTextSize(14);
        ((TextView)titleView.findViewById(R.id.title)).setGravity(Gravity.CENTER);
        actionBar.setCustomView(titleView);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on each resume so the accept button and label follow the current ShoppingCart total
        // whenever the screen returns.
        validateMinimumAmount();
        setupAnalytics();
    }

    private void setupAnalytics() {
        // Get tracker.
        mTracker = ((AnalyticsApplication) this.getApplication()).getTracker(
                AnalyticsApplication.TrackerName.APP_TRACKER);

        mTracker.setScreenName("Carrito de compras");
        mTracker.send(new HitBuilders.ScreenViewBuilder().build());
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Compares the result code, not the request code, so AuthActivity must finish with result
        // 2 for checkout to continue straight to confirmation.
        if (resultCode == SHOPPING_CALL) {
            goToConfirmDetails();
        }
    }

    private void validateMinimumAmount() {
        if (valid_company) {
            SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
            float minimum_amount = sharedPreferences.getFloat(Constants.SP_MINIMUM_AMOUNT, 1);
            RelativeLayout minimumLabel = (RelativeLayout) findViewById(R.id.minimumLabelContainer);
            // Example: a minimum of 50 and a total of 42.5 disables the button and sets the label
            // to a shortfall of "7.50", formatted to two decimals.
            if (ShoppingCart.getShoppingCartTotal() < minimum_amount) {
                acceptButton.setEnabled(false);
                TextView minimum_label_text_view = (TextView) findViewById(R.id.minimum_label_textview);
                minimum_label_text_view.setText("¡Estas a S/. "+
                        String.format("%.2f", minimum_amount - ShoppingCart.getShoppingCartTotal())+ " del monto mínimo!");
                // Slides the label back in only if it is hidden, so repeated checks don't restart
                // the animation.
                if (!labelShown) {
                    showMinimumLabel(null);
                }
            } else {
                acceptButton.setEnabled(true);
                if (labelShown) {
                    closeMinimumLabel(null);
                }
            }
        } else {
            // With no valid company the minimum rule does not apply; acceptAction then stops the
            // order with the unreachable alert instead.
            acceptButton.setEnabled(true);
            if (labelShown) {
                closeMinimumLabel(null);
            }
        }
    }

    private void setupOrderUI() {
        tuPedido = (TextView) findViewById(R.id.tu_pedido_text_view);
        tuPedido.setTypeface(Fonts.allerRegularFont(this));
        totalNumeric = (TextView) findViewById(R.id.total_numeric_text_view);
        totalNumeric.setTypeface(Fonts.allerRegularFont(this));
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
        // Re-read on every call, so setupAdapterAndUI also refreshes the fee from preferences.
        delivery_fee = sharedPreferences.getFloat(Constants.SP_DELIVERY_FEE, 1);
        delivery_cost_text_view = (TextView) findViewById(R.id.delivery_cost_text_view);
        delivery_cost_text_view.setTypeface(Fonts.allerRegularFont(this));
        deliveryFeeTextView = (TextView) findViewById(R.id.delivery_cost_numeric_text_view);
        deliveryFeeTextView.setTypeface(Fonts.allerRegularFont(this));
        if (valid_company) {
            deliveryFeeTextView.setText("Gratis");
            // A non-zero fee replaces "Gratis" with Float's default text, for example 5 shows as
            // "S/. 5.0".
            if (Float.compare(0, delivery_fee) != 0) {
                deliveryFeeTextView.setText("S/. " + delivery_fee);
            }
        } else {
            deliveryFeeTextView.setText("No disponible");
        }
        applyCouponButton = (Button)findViewById(R.id.apply_coupon_button);
        invalidCouponTextView = (TextView)findViewById(R.id.invalid_coupon_text_view);
        couponCodeEditText = (EditText)findViewById(R.id.coupon_code_edit_text);
    }

    private void setupButtons() {
        acceptButton = (Button) findViewById(R.id.shopping_cart_accept_button);
        acceptButton.setTypeface(Fonts.allerRegularFont(this));
        acceptButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                acceptAction();
            }
        });
    }

    /**
     * The checks run in order: company reachable, time inside today's schedule, cart not empty, at
     * least one alcoholic item, then login. Only when all pass does it go to confirmation, or to
     * AuthActivity when no user is logged in.
     */
    private void acceptAction() {
        if (valid_company) {
            if (validTime()) {
                if (dataList.size() > 0) {
                    if (alcoholic_order()) {
                        if (BAUser.isUserLoggedin()) {
                            goToConfirmDetails();
                        } else {
                            showAuthDashboard();
                        }
                    } else {
                        Resources res = getResources();
                        AlertDialog.Builder builder = new AlertDialog.Builder(this);
                        // The code point lies above the 16-bit range, so Character.toChars yields
                        // a surrogate pair, which becomes a two-char String.
                        String emoji = new String(Character.toChars(0x1F60F));
                        builder.setMessage(String.format("Tu pedido debe salir con una botella de licor o chela %s", emoji))
                                .setTitle("¡Aqui falta el protagonista!")
                                .setCancelable(false)
                                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        setupAlcoholicOrderAttemptTracking();
                                    }
                                });
                        AlertDialog alert = builder.create();
                        alert.show();
                    }
                } else {
                    Toast.makeText(this, "Por favor, agrega productos al carrito para poder confirmar tu pedido.",
                            Toast.LENGTH_SHORT).show();
                }
            } else {
                Resources res = getResources();
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                String emoji = new String(Character.toChars(0x1F609));
                // The first stored configuration supplies the closed-hours message, so at least
                // one BAConfiguration row must exist. Its text is used as a format string, with %s
                // taking the emoji.
                List<BAConfiguration> bc = BAConfiguration.listAll(BAConfiguration.class);
                builder.setMessage(String.format(bc.get(0).getSchedule_text(), emoji))
                        .setCancelable(false)
                        .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                            }
                        });
                AlertDialog alert = builder.create();
                alert.show();
            }
        } else {
            showUnreachableAlert();
        }
    }

    /**
     * Returns true at the first alcoholic item; an empty list gives false, though acceptAction
     * checks for emptiness before calling this.
     */
    private boolean alcoholic_order() {
        for (int i = 0; i < dataList.size(); i++) {
            // If it's alcoholic, return true and exit the function immediately.
            if (dataList.get(i).getAlcoholic())
                return true;
        }
        // If there's no alcoholic item, return false.
        return false;
    }

    private void showUnreachableAlert() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage("¡Aún no llegamos por tu zona pero muy pronto estaremos por ahí!")
                .setCancelable(false)
                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        return;
                    }
                });
        AlertDialog alert = builder.create();
        alert.show();
    }

    private void showAuthDashboard() {
        Intent intent = new Intent(this, AuthActivity.class);
        intent.putExtra("activity_origin", "shopping_cart_origin");
        // Started for a result so that onActivityResult can continue to confirmation once login
        // succeeds.
        startActivityForResult(intent, SHOPPING_CALL);
    }

    private void goToConfirmDetails() {
        try {
            Intent intent = new Intent(this, ConfirmDetailsActivity.class);
            // Coupon extras are added only after a coupon was returned; if it lacks an "id", the
            // JSONException is logged and no screen is started.
            if (applied_coupon != null) {
                intent.putExtra("coupon_id", applied_coupon.getInt("id"));
                intent.putExtra("discount_amount", discount_amount);
            }
            startActivity(intent);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * The schedule maps Calendar.DAY_OF_WEEK values (1 for Sunday to 7 for Saturday) to flat lists
     * of four numbers per open window: start hour, start minute, end hour, end minute. The list
     * size must be a multiple of four.
     */
    private boolean validTime() {
        boolean validTime = false;
        Calendar mCalendar = GregorianCalendar.getInstance();
        int day_of_week = mCalendar.get(Calendar.DAY_OF_WEEK);
        int hour_of_day = mCalendar.get(Calendar.HOUR_OF_DAY);
        int minutes = mCalendar.get(Calendar.MINUTE);

        HashMap<Integer, ArrayList<Integer>> formatted_schedule_hour_map
                = Schedule.getFormattedSchedules();
        // A day with no entry is treated as closed.
        if (formatted_schedule_hour_map.containsKey(day_of_week)) {
            ArrayList<Integer> segments_that_day = formatted_schedule_hour_map.get(day_of_week);
            for (int i = 0; i < segments_that_day.size(); i += 4) {
                Calendar lowerLimit = Calendar.getInstance();
                Calendar upperLimit = Calendar.getInstance();
                // The limits take today's date from getInstance and overwrite only the hour and
                // minute, so they compare against the current moment on the same day.
                lowerLimit.set(Calendar.HOUR_OF_DAY, segments_that_day.get(i));
                lowerLimit.set(Calendar.MINUTE, segments_that_day.get(i + 1));
                upperLimit.set(Calendar.HOUR_OF_DAY, segments_that_day.get(i + 2));
                upperLimit.set(Calendar.MINUTE, segments_that_day.get(i + 3));
                // Both bounds are strict. Example: for the window 18, 0, 23, 30, a time of 20:15
                // is valid and the loop stops at the first matching window.
                if (mCalendar.after(lowerLimit) && mCalendar.before(upperLimit)) {
                    validTime = true;
                    break;
                }
            }
        }
        return validTime;
    }


    private void setupShoppingCartList () {
        // The adapter shares this list reference; clearShoppingCartAdapter re-fetches it from
        // ShoppingCart after clearing.
        dataList = ShoppingCart.getShoppingCartItems();
        mShoppingCartListView = (ListView)findViewById(R.id.shopping_cart_products_list_view);
        shoppingCartAdapter = new ShoppingCartListAdapter(this, R.layout.shopping_cart_item, R.id.shopping_cart_item_name_text_view, dataList);
        mShoppingCartListView.setAdapter(shoppingCartAdapter);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_shopping_cart, menu);
        clearButtonMenuItem = menu.findItem(R.id.action_item_discard_shopping_cart_products);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Any item other than the discard button acts as the back navigation.
        int id = item.getItemId();
        // Every item that is not the discard button is handled as back navigation, and both
        // branches report the item as consumed.
        if (id == R.id.action_item_discard_shopping_cart_products) {
            showClearShoppingCartDialog();
        } else {
            onBackPressed();
            return true;
        }
        return true;
    }

    private void showClearShoppingCartDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(ShoppingCartActivity.this);
        builder.setMessage("¿Estás seguro que deseas borrar los productos del carrito de compras?")
                .setCancelable(false)
                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The order matters: the cart is emptied first, then the adapter is
                        // cleared and the list re-fetched, then setupAdapterAndUI refills the list
                        // and recomputes the fee, total and minimum check.
                        ShoppingCart.clearCart();
                        clearShoppingCartAdapter();
                        setupAdapterAndUI();
                    }
                })
                .setNegativeButton("Cancelar", null);
        AlertDialog alert = builder.create();
        alert.show();
    }



    /**
     * Opens the quantity dialog for one cart line, passing its id and combo flag under "itemId"
     * and "isCombo". This activity receives the completion through onFinishEditDialog.
     */
    public void openDialog(String itemId, Boolean isCombo) {
        FragmentManager manager = getFragmentManager();
        UpdateQtyDialog dialog = new UpdateQtyDialog();
        Bundle args = new Bundle();
        args.putString("itemId", itemId);
        args.putBoolean("isCombo", isCombo);
        dialog.setArguments(args);
        dialog.show(manager, "updateQty");
    }

    @Override
    public void onFinishEditDialog() {
        Vibrator v = (Vibrator) this.getSystemService(Context.VIBRATOR_SERVICE);
        // Gives a 500 ms vibration as feedback, then rebuilds the list and totals from
        // ShoppingCart so the edited quantities show.
        v.vibrate(500);
        clearShoppingCartAdapter();
        setupAdapterAndUI();
    }

    private void setupAdapterAndUI() {
        // Adds the freshly fetched dataList, so clearShoppingCartAdapter must have run first or
        // items would appear twice.
        shoppingCartAdapter.addAll(dataList);
        setupOrderUI();
        setupTotal();
        shoppingCartAdapter.notifyDataSetChanged();
        // Runs last, after the total has been recalculated from the updated cart.
        validateMinimumAmount();
    }

    private void clearShoppingCartAdapter() {
        // Clearing the adapter first and then re-fetching means the next addAll starts from an
        // empty adapter.
        shoppingCartAdapter.clear();
        dataList = ShoppingCart.getShoppingCartItems();
    }

    private void setupTotal () {
        // The discount_amount should be between 0 and 100. Therefore, if it is, say, 30, all you
        // have to do to get the 30% is multiplying by 0.01.
        float priceAfterDiscount = (float) (ShoppingCart.getShoppingCartTotal().floatValue() * (100 - discount_amount) * 0.01);
        totalNumeric.setText("S/. " + String.format("%.2f", priceAfterDiscount + delivery_fee));
    }

    /**
     * Public and taking a View, so it can also be bound as an onClick handler; internal calls pass
     * null. The label moves up by 160 pixels.
     */
    public void closeMinimumLabel (View v) {
        // Slides the minimum amount label out of view.
        labelShown = false;
        ((RelativeLayout) findViewById (R.id.minimumLabelContainer)).animate().translationY(-160);
    }

    /**
     * Moves the label back to its resting position of 0.
     */
    public void showMinimumLabel (View v) {
        ((RelativeLayout) findViewById (R.id.minimumLabelContainer)).animate().translationY(0);
        labelShown = true;
    }

    @Override
    public void onCouponValidated(Boolean valid, JSONObject coupon) {
        // The overlay from validate_coupon is hidden before the JSON is parsed, so it also goes
        // away when parsing fails.
        showLoadingAnimation(false);
        try {
            Integer discount = 0;
            String message = "";
            // Stored even when the coupon is invalid, while the discount and message keep their
            // defaults of 0 and empty.
            applied_coupon = coupon;
            if (valid) {
                discount = coupon.getInt("discount_amount");
                message = coupon.getString("description");
            }
            coupon_validated_ui_setup(valid, discount, message);
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    private void coupon_validated_ui_setup(Boolean valid, Integer discount, String message) {
        // An invalid coupon resets the discount to 0 without calling setupTotal, so the displayed
        // total is left unchanged.
        discount_amount = discount;
        invalidCouponTextView.setVisibility(View.VISIBLE);
        if (valid) {
            // Disabling the button after a valid coupon means only one discount can be applied per
            // visit to this screen.
            applyCouponButton.setEnabled(false);
            invalidCouponTextView.setText(message);
            invalidCouponTextView.setTextColor(Color.parseColor("#BDBDBD"));
            setupTotal();
        } else {
            invalidCouponTextView.setText("*Código de promoción invalido");
            invalidCouponTextView.setTextColor(Color.parseColor("#D32F2F"));
            applyCouponButton.setEnabled(true);
        }
    }

    /**
     * The loading overlay shown here is hidden again in onCouponValidated when CouponTask reports
     * back, or by CouponTask itself when there is no connection.
     */
    public void validate_coupon(View v) {
        // Uses the edit text's window token, so the keyboard is dismissed before the overlay
        // appears.
        hideSoftKeyboard(this, couponCodeEditText);
        showLoadingAnimation(true);
        // The code is sent exactly as typed, with no trimming or empty check.
        CouponTask task = new CouponTask(this, couponCodeEditText.getText().toString());
        task.execute();
    }

    private void hideSoftKeyboard(ShoppingCartActivity shoppingCartActivity, EditText editText) {
        InputMethodManager imm = (InputMethodManager) shoppingCartActivity.getSystemService(Activity.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(editText.getApplicationWindowToken(), 0);
    }

    /**
     * Hiding uses INVISIBLE rather than GONE, so the overlay keeps its layout space.
     */
    public void showLoadingAnimation(Boolean visible) {
        if (visible) {
            findViewById(R.id.shoppin_cart_loading_layout).setVisibility(View.VISIBLE);
            ((LoadingLayout)findViewById(R.id.shoppin_cart_loading_layout)).startLoadingAnimation();
        } else {
            findViewById(R.id.shoppin_cart_loading_layout).setVisibility(View.INVISIBLE);
            ((LoadingLayout)findViewById(R.id.shoppin_cart_loading_layout)).stopAndRemove();
        }

    }

    /**
     * Acts only when no tooltip is open. It rebuilds the tooltip each time so the text follows the
     * current delivery tier, logs the click, and detaches the icon's listener until the dismiss
     * callback puts it back.
     */
    public void showDeliveryMessage(View v) {
        if (tooltip == null || !tooltip.isShowing()) {
            buildDeliveryTooltip();
            tooltip.show();
            setupDeliveryIconTracking();
            v.setOnClickListener(null);
        }
    }

    /**
     * Called from the OK button of the alcohol dialog, and recorded as a screen view under its own
     * screen name rather than as an event.
     */
    private void setupAlcoholicOrderAttemptTracking() {
        mTracker = ((AnalyticsApplication) this.getApplication()).getTracker(
                AnalyticsApplication.TrackerName.APP_TRACKER);
        mTracker.setScreenName("Se intentó hacer un pedido sin alcohol");
        mTracker.send(new HitBuilders.ScreenViewBuilder().build());
    }

    /**
     * Sends a Click event whose action includes the current fee, for example "…S/.5.0" when the
     * fee is 5.
     */
    private void setupDeliveryIconTracking() {
        mTracker = ((AnalyticsApplication) this.getApplication()).getTracker(
                AnalyticsApplication.TrackerName.APP_TRACKER);
        mTracker.send(new HitBuilders.EventBuilder()
                .setCategory("Click")
                .setAction("Ícono de información en delivery por valor de S/." + delivery_fee)
                .build());
    }
}
