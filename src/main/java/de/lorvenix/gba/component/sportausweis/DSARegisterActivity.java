/*
 * Lets the user register a DSA card by entering or scanning a card number, picking a birthday and
 * typing a postal code, then posting a load event with those values on the application's event
 * bus. Fields are prefilled from a card instance stored under the component reference. setDate
 * keeps the shown birthday text and the sent yyyy-MM-dd string in step. Bus replies either show an
 * error dialog, show the server's registration error, or report activation and close the screen.
 */
package de.lorvenix.gba.component.sportausweis;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TextView;

import com.google.zxing.integration.android.IntentIntegrator;
import com.google.zxing.integration.android.IntentResult;

import de.lorvenix.R;
import de.lorvenix.gba.GbaApplication;
import de.lorvenix.gba.component.loaders.ComponentActivator;
import de.lorvenix.gba.component.loaders.LoadComponentExceptionWrapper;
import de.lorvenix.gba.event.LoadComponentEvent;
import de.lorvenix.portal.dto.component.dsa.DSAWS_IDCardInstance;

import io.paperdb.Paper;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;

public class DSARegisterActivity extends AppCompatActivity {
    /**
     * Kept in step with birthday by setDate; this yyyy-MM-dd form is what doRegister sends.
     */
    String cardId = "";
    String birthdayStr = "";
    String zipcode = "";
    /**
     * Starts as the current moment, so the date picker opens on today when no stored birthday was
     * parsed.
     */
    Date birthday = new Date();

    EditText mCardId;
    EditText mBirthday;
    FloatingActionButton mChangeDate;
    EditText mZipCode;
    TextView errorText;

    SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");

    GbaApplication appContext;
    String componentRef;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.sportausweis_register);
        appContext = (GbaApplication) getApplicationContext();
        appContext.getEventBus().register(this);


        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setBackgroundColor(appContext.getAppColor());
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        componentRef = getIntent().getStringExtra("componentRef");
        // May be null when nothing was stored for this component reference; the fields then start
        // empty.
        DSAWS_IDCardInstance cardInstance = Paper.book("dsaCard").read(componentRef);

        mCardId = (EditText) findViewById(R.id.dsaTxtCardId);
        mBirthday = (EditText) findViewById(R.id.dsaTxtBirthday);

        FloatingActionButton scanButton = (FloatingActionButton) findViewById(R.id.dsaBtnScanQR);
        scanButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                IntentIntegrator integrator = new IntentIntegrator(DSARegisterActivity.this);
                // Scanning is limited to the ITF barcode format; the result comes back through
                // onActivityResult.
                integrator.setDesiredBarcodeFormats(Collections.singletonList("ITF"));
                integrator.setPrompt("");
                integrator.initiateScan();
            }
        });

        FloatingActionButton registerButton = (FloatingActionButton) findViewById(R.id.dsaRegisterButton);
        registerButton.setBackgroundColor(appContext.getAppColor());
        registerButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                doRegister();
            }
        });

        errorText = (TextView) findViewById(R.id.dsaError);
        errorText.setText("");
        errorText.setVisibility(View.INVISIBLE);

        mChangeDate = (FloatingActionButton) findViewById(R.id.dsaBtnBirthday);
        mChangeDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DialogFragment newFragment = new DatePickerFragment(DSARegisterActivity.this );
                newFragment.show(getFragmentManager(), "datePicker");
            }
        });

        mZipCode = (EditText) findViewById(R.id.dsaTxtZip);
        mZipCode.setText(zipcode);

        if (cardInstance != null) {

            mCardId.setText(cardInstance.getCardInfo().id);
            try {
                // A stored birthday that fails to parse is ignored, leaving birthday at the
                // current date and the field empty.
                birthday = dateFormat.parse(cardInstance.getOwnerInfo().birthday);
                setDate();
            } catch (Exception e) {
            }
            mZipCode.setText(cardInstance.getOwnerInfo().postal_code);
        }
    }

    /**
     * Re-reads the birthday from the field text, not from the birthday field, so a date typed by
     * hand also counts. The strict locale parse rejects impossible dates such as the 31st of
     * February. On failure the field shows an error and nothing is posted.
     */
    private void doRegister() {
        setProgressBarIndeterminateVisibility(true);
        try {
            mBirthday.setError(null);
            DateFormat df = DateFormat.getDateInstance();
            df.setLenient(false);
            birthday = df.parse(mBirthday.getText().toString());
            // Normalizes the shown text and refreshes birthdayStr from the parsed date before it
            // is sent.
            setDate();
        } catch (Exception e) {
            mBirthday.setError("ungültiges Datum!");
            return;
        }


        LoadComponentEvent evt = new LoadComponentEvent(DSAWS_IDCardInstance.class, componentRef);
        // Arguments go in the order card id, birthday string, postal code; the card id and postal
        // code are the fields' editable text, not strings.
        evt.args.add(mCardId.getText());
        evt.args.add(birthdayStr);
        evt.args.add(mZipCode.getText());
        appContext.getEventBus().post(evt);
    }

    @Override
    protected void onDestroy() {
        appContext.getEventBus().unregister(this);
        super.onDestroy();
    }

    @Override
    protected void onResumeFragments() {
        super.onResumeFragments();
    }

    /**
     * Writes one date in two formats: e.g. 5 March 1990 becomes birthdayStr "1990-03-05", while
     * the field shows the device locale's form, which doRegister parses back.
     */
    private void setDate() {
        String localDate = DateFormat.getDateInstance().format(birthday);
        birthdayStr = dateFormat.format(birthday);
        mBirthday.setText(localDate);

    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only a successful scan started by the integrator is handled; a cancelled scan or empty
        // content leaves the card id unchanged.
        if (resultCode == Activity.RESULT_OK && requestCode == IntentIntegrator.REQUEST_CODE) {
            IntentResult scanResult = IntentIntegrator.parseActivityResult(requestCode, resultCode, data);
            String content = scanResult.getContents();
            if (scanResult.getContents() != null) {
                mCardId.setText(content);
            }
        }
    }

    /**
     * Handles error events from the bus; only a generic message is shown, not the error's details.
     */
    public void onEventMainThread(LoadComponentExceptionWrapper error) {
        setProgressBarIndeterminateVisibility(false);
        new AlertDialog.Builder(this)
                .setMessage(getString(R.string.dsa_msg_registration_problem))
                .setPositiveButton(getString(R.string.default_ok), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }).show();
    }

    /**
     * A registration error from the server stays on screen in the error text. Otherwise success is
     * posted as a quiet activation response, and the activity leaves the bus at once so no further
     * events reach it, then closes.
     */
    public void onEventMainThread(DSAWS_IDCardInstance result) {
        appContext.showGlobalProgress(false);
        if (result.getRegistrationError() != null) {
            errorText.setText(result.getRegistrationError());
            errorText.setVisibility(View.VISIBLE);
        } else {
            ComponentActivator.ComponentActivatorResponse evt = new ComponentActivator.ComponentActivatorResponse();
            evt.success=true;
            evt.quiet=true;
            appContext.getEventBus().post(evt);
            appContext.showToast(this, getString(R.string.dsa_msg_registration_success), Gravity.CENTER);
            appContext.getEventBus().unregister(this);
            finish();
        }
    }


    /**
     * The parent is the activity the dialog is shown in, also when the dialog is rebuilt through
     * the empty constructor.
     */
    public static class DatePickerFragment extends DialogFragment implements DatePickerDialog.OnDateSetListener {
        DSARegisterActivity parent;

        public DatePickerFragment() {

        }

        public DatePickerFragment(DSARegisterActivity parent) {
            this.parent = parent;
        }

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            parent = (DSARegisterActivity) getActivity();
            final Calendar c = Calendar.getInstance();
            c.setTime(parent.birthday);
            return new DatePickerDialog(getActivity(), this, c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
        }

        public void onDateSet(DatePicker view, int year, int month, int day) {
            // Starts from now and overwrites only the date parts, so the time of day stays the
            // current one; the picker's month is zero-based, matching Calendar.MONTH.
            Calendar c = Calendar.getInstance();
            c.set(Calendar.YEAR, year);
            c.set(Calendar.MONTH, month);
            c.set(Calendar.DAY_OF_MONTH, day);
            parent.birthday = c.getTime();
            // Updates both the shown text and birthdayStr.
            parent.setDate();
        }
    }


}
