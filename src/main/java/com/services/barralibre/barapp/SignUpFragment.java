/*
 * Shows a sign-up form filled in from fragment arguments, and enables the confirm button only when
 * four per-field validity flags are true and the adult checkbox is checked. onViewCreated wires it
 * in a fixed order: setupUI finds and fills the views, setupBirthdayCalendar hooks the date
 * picker, setupValidationForEditTexts seeds the flags and attaches listeners, and
 * allow_sign_up_confirmation sets the first button state. The birthday is held in the static
 * myCalendar. Parsing the prefilled birthday or picking a date writes it, and confirming reads it
 * to run the 18-year check and to build the date passed to AuthActivity.call_sign_up.
 */
package com.services.barralibre.barapp;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.services.barralibre.barapp.Utils.Fonts;
import com.services.barralibre.barapp.Utils.ImageDownloader;
import com.services.barralibre.barapp.Utils.ImageHelper;
import com.services.barralibre.barapp.Utils.TextValidator;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class SignUpFragment extends Fragment {
    /**
     * Keys used only by newInstance and onCreate; setupUI reads other keys ("email", "full_name",
     * "first_name", "fb_picture", "fb_birthday") from the same arguments bundle.
     */
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    private String mParam1;
    private String mParam2;


    private OnFragmentInteractionListener mListener;
    private View v;
    private EditText full_name_edit_text,
            email_edit_text,
            phone_number_edit_text,
            birthday_edit_text;

    private TextView greetings_textview;
    private ImageView avatar_image_view;
    private Button confirm_sign_up_button;
    /**
     * One flag per field, written by the listeners in setupValidationForEditTexts; valid_inputs
     * combines them with the checkbox state.
     */
    private boolean valid_name, valid_phone, valid_mail, valid_birthday;
    private CheckBox adult_checkbox;
    /**
     * Static, so one Calendar serves every instance of this fragment and keeps a picked birthday
     * after the fragment is gone; until something sets it, it holds the time the class was loaded.
     */
    private static final Calendar myCalendar = Calendar.getInstance();
    private Tracker mTracker;

    public SignUpFragment() {
        // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param param1 Parameter 1.
     * @param param2 Parameter 2.
     * @return A new instance of fragment SignUpFragment.
     */
    public static SignUpFragment newInstance(String param1, String param2) {
        SignUpFragment fragment = new SignUpFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // setupUI has to run first, because the other three steps use the views it assigns,
        // including adult_checkbox; the button state is computed last, after the flags are seeded.
        v = view;
        super.onViewCreated(view, savedInstanceState);
        setupUI(view);
        setupBirthdayCalendar();
        setupValidationForEditTexts();
        allow_sign_up_confirmation();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, so each return to this screen sends another screen-view hit.
        setupAnalytics();
    }

    private void setupAnalytics(){
        // Obtain the shared Tracker instance.
        AnalyticsApplication application = (AnalyticsApplication) getActivity().getApplication();
        mTracker = application.getTracker(AnalyticsApplication.TrackerName.APP_TRACKER);
        mTracker.setScreenName("Página de registro");
        mTracker.send(new HitBuilders.ScreenViewBuilder().build());
    }

    private void setupUI(View view){
        birthday_edit_text = (EditText) view.findViewById(R.id.birthday_edittext);
        birthday_edit_text.setTypeface(Fonts.allerRegularFont(getActivity()));

        full_name_edit_text = (EditText) view.findViewById(R.id.full_name_edittext);
        full_name_edit_text.setTypeface(Fonts.allerRegularFont(getActivity()));

        phone_number_edit_text = (EditText) view.findViewById(R.id.phone_edittext);
        phone_number_edit_text.setTypeface(Fonts.allerRegularFont(getActivity()));

        email_edit_text = (EditText) view.findViewById(R.id.email_edittext);
        email_edit_text.setTypeface(Fonts.allerRegularFont(getActivity()));
        // Unlike onCreate, setupUI calls getArguments() with no null check, so the fragment must
        // be created with an arguments bundle.
        if(getArguments().getString("email")!=null)
            email_edit_text.setText(getArguments().getString("email"));

        greetings_textview = (TextView) view.findViewById(R.id.greetings_textview);
        greetings_textview.setTypeface(Fonts.allerRegularFont(getActivity()));

        full_name_edit_text.setText(getArguments().getString("full_name"));
        greetings_textview.setText("Hola " + getArguments().getString("first_name"));

        avatar_image_view = (ImageView) view.findViewById(R.id.avatar_image_view);

        if(getArguments().getString("fb_picture") != null){
            // The avatar picture is downloaded at a 50dp by 50dp size, converted to pixels for
            // this device.
            ImageDownloader.getInstace().downloadImage(getArguments().getString("fb_picture"),avatar_image_view,true, ImageHelper.convertDpToPixel(50, getActivity()),ImageHelper.convertDpToPixel(50, getActivity()));
        }
        if(getArguments().getString("fb_birthday") != null){
            birthday_edit_text.setText(getArguments().getString("fb_birthday"));
            // Birthdays in this source are read month first, as MM/dd/yyyy; a successful parse
            // moves myCalendar to that day at midnight, and the field keeps the text exactly as
            // received.
            SimpleDateFormat fb_formatter = new SimpleDateFormat("MM/dd/yyyy");
            Date fb_date = null;
            try {
                fb_date = fb_formatter.parse(getArguments().getString("fb_birthday"));
                myCalendar.setTime(fb_date);
            } catch (ParseException e) {
                // A birthday without its year, or in another format, is not shown: the field is
                // left empty so the user picks the date, which sets myCalendar.
                e.printStackTrace();
                birthday_edit_text.setText("");
            }
        }

        confirm_sign_up_button = (Button) view.findViewById(R.id.confirm_sign_up_button);
        confirm_sign_up_button.setTypeface(Fonts.allerRegularFont(getActivity()));

        confirm_sign_up_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The cutoff is the current instant moved back 18 years; the check passes only
                // when the stored birthday instant is strictly earlier than that cutoff.
                Calendar c = Calendar.getInstance();
                c.add(Calendar.YEAR, -18);
                if(c.after(myCalendar)){
                String full_name = full_name_edit_text.getText().toString(),
                        email = email_edit_text.getText().toString(),
                        phone = phone_number_edit_text.getText().toString();
                // The birthday is formatted with its time of day and the default zone offset. The
                // time is midnight after a parsed prefill, or the time myCalendar already held
                // when a date was picked. The host must be an AuthActivity, which the cast below
                // requires.
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss Z");
                String birthday = sdf.format(myCalendar.getTime());
                ((AuthActivity)getActivity()).call_sign_up(full_name,phone,email,birthday);
            }else{
                    // The dialog only informs; its OK handler is empty, so dismissing it leaves
                    // the form unchanged.
                    AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
                    builder.setMessage("Debes ser mayor de 18 años para poder registrarte en Bar App")
                            .setCancelable(false)
                            .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                }
                            });
                    AlertDialog alert = builder.create();
                    alert.show();
                }
            }
        });

        adult_checkbox = (CheckBox) view.findViewById(R.id.adult_checkbox);
    }

    private void setupValidationForEditTexts(){
        // The text watchers are attached after setupUI has already filled the fields, so they
        // never see that prefill; the flags are seeded from the current text instead.
        valid_name = !full_name_edit_text.getText().toString().equals("");
        valid_mail = !email_edit_text.getText().toString().equals("");
        valid_phone = !phone_number_edit_text.getText().toString().equals("");
        valid_birthday = !birthday_edit_text.getText().toString().equals("");

        full_name_edit_text.addTextChangedListener(new TextValidator(full_name_edit_text) {
            @Override public void validate(TextView textView, String text) {
                 if(text.isEmpty()){
                    textView.setError("¡No olvides dejar tu nombre!");
                    valid_name = false;
                }else{
                    valid_name = true;
                }
                allow_sign_up_confirmation();
            }
        });

        email_edit_text.addTextChangedListener(new TextValidator(email_edit_text) {
            @Override public void validate(TextView textView, String text) {
                if(text.isEmpty()){
                    textView.setError("¡No olvides dejarnos tu correo!");
                    valid_mail = false;
                }else{
                    valid_mail = true;
                }
                allow_sign_up_confirmation();
            }
        });


        phone_number_edit_text.addTextChangedListener(new TextValidator(phone_number_edit_text) {
            @Override public void validate(TextView textView, String text) {
                // The whole text must be exactly nine digits: "987654321" passes, while "98765432"
                // or "987 654 321" fails.
                if (!text.matches("^\\d{9}$")){
                    textView.setError("!No olvides dejarnos tu celular (9 dígitos)!");
                    valid_phone = false;
                }else{
                    valid_phone = true;
                }
                allow_sign_up_confirmation();
            }
        });

        // This checks only that the field is not empty; the age rule is applied when the button is
        // clicked.
        birthday_edit_text.addTextChangedListener(new TextValidator(birthday_edit_text) {
            @Override
            public void validate(TextView textView, String text) {
                if (text.isEmpty()) {
                    textView.setError("¡Por favor ingresa tu cumpleaños!");
                    valid_birthday = false;
                } else {
                    valid_birthday = true;
                }
                allow_sign_up_confirmation();
            }
        });

        // The checkbox has no flag of its own; valid_inputs reads isChecked directly, so this
        // listener only needs to recompute the button state.
        adult_checkbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                allow_sign_up_confirmation();
            }
        });
    }

    private void allow_sign_up_confirmation() {
        confirm_sign_up_button.setEnabled(valid_inputs());
    }

    private Boolean valid_inputs(){
        // Returns a boxed Boolean that is unboxed by setEnabled; it is true only when all four
        // fields and the checkbox pass.
        return (valid_name && valid_mail && valid_phone && valid_birthday && adult_checkbox.isChecked());
    }

    private void setupBirthdayCalendar(){
        final DatePickerDialog.OnDateSetListener date = new DatePickerDialog.OnDateSetListener() {

            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear,
                                  int dayOfMonth) {
                // DatePicker months are zero-based and so are Calendar months, so they are stored
                // unchanged; only the displayed text adds 1. Picking the third month stores 2 and
                // shows 3.
                myCalendar.set(Calendar.YEAR, year);
                myCalendar.set(Calendar.MONTH, monthOfYear);
                myCalendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);

                // The text is shown day first, as d/M/yyyy, which differs from the month-first
                // prefill; the text is only checked for emptiness, and the date sent comes from
                // myCalendar.
                birthday_edit_text.setText(dayOfMonth + "/" + (monthOfYear+1) + "/" + year);
            }
        };

        birthday_edit_text.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The picker opens on myCalendar's current day, which is the parsed prefill, the
                // last pick, or the load-time default.
                DatePickerDialog dialog = new DatePickerDialog(getActivity(), date, myCalendar
                        .get(Calendar.YEAR), myCalendar.get(Calendar.MONTH),
                        myCalendar.get(Calendar.DAY_OF_MONTH));
                dialog.show();
            }
        });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_sign_up, container, false);
    }

    public void onButtonPressed(Uri uri) {
        // Calls are forwarded only between onAttach and onDetach, while mListener is set.
        if (mListener != null) {
            mListener.onFragmentInteraction(uri);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Attaching to a host that does not implement the interface fails at once with a
        // RuntimeException.
        if (context instanceof OnFragmentInteractionListener) {
            mListener = (OnFragmentInteractionListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

    /**
     * This interface must be implemented by activities that contain this
     * fragment to allow an interaction in this fragment to be communicated
     * to the activity.
     */
    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }


}
