/*
 * Adds a new credit card or edits an existing one, depending on whether the launching Intent
 * carries a BankCardListResponse.Card under TAG_BANK_INFO. initView() sets the mode, prefilling
 * every field and masking the cvv as "***" in edit mode. The save button runs checkInputInfo(),
 * which validates and hands over to submitAdd() to post to the add or modify API, while
 * deleteCard() confirms and posts a delete for the loaded card. A successful save or delete raises
 * BankCardListActivity.needRefresh and finishes, and every request needs a stored login token.
 */
package com.zh.sdx.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.squareup.okhttp.Request;
import com.zh.sdx.R;
import com.zh.sdx.apiUtil.ApiUrlUtIL;
import com.zh.sdx.net.OkHttpClientManager;
import com.zh.sdx.net.bean.requst.BankCardAddRequest;
import com.zh.sdx.net.bean.requst.BankCardDeleteRequest;
import com.zh.sdx.net.bean.response.BankCardAddResponse;
import com.zh.sdx.net.bean.response.BankCardDeleteResponse;
import com.zh.sdx.net.bean.response.BankCardListResponse;
import com.zh.sdx.util.Helper;
import com.zh.sdx.util.SharePreferencesUtil;

public class BankCardAddActivity extends AppCompatActivity {

    private EditText edt_card_no,edt_card_month,edt_card_year,edt_cvv,edt_remark,edt_first_name,edt_last_name,edt_company,edt_country,edt_state,edt_city,edt_zip,edt_address,edt_id,edt_email;
    private Button btn_add_card;
    private ImageView iv_action;
    /**
     * Intent extra key under which a caller passes the card to edit.
     */
    public static final String TAG_BANK_INFO = "TAG_BANK_INFO";
    /**
     * Non-null means edit mode; every mode decision below (title, button text, delete icon, cvv
     * check, target API, request id) tests this field, which is set once in initView().
     */
    public BankCardListResponse.Card card;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_bank_card_add);
        initView();
    }

    private void initView() {
        getSupportActionBar().setDisplayShowCustomEnabled(true);
        getSupportActionBar().setCustomView(R.layout.actionbar_base);
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getSupportActionBar().setElevation(0);
        }
        // An absent extra yields null and thus add mode.
        card = (BankCardListResponse.Card) getIntent().getSerializableExtra(TAG_BANK_INFO);

        TextView tv_title = findViewById(R.id.fre_area);
        edt_card_no = findViewById(R.id.edt_card_no);
        edt_card_month = findViewById(R.id.edt_card_month);
        edt_card_year = findViewById(R.id.edt_card_year);

        edt_remark = findViewById(R.id.edt_remark);
        edt_first_name = findViewById(R.id.edt_first_name);
        edt_last_name = findViewById(R.id.edt_last_name);
        edt_company = findViewById(R.id.edt_company);
        edt_address = findViewById(R.id.edt_address);
        edt_city = findViewById(R.id.edt_city);
        edt_state = findViewById(R.id.edt_state);
        edt_zip = findViewById(R.id.edt_zip);
        edt_country = findViewById(R.id.edt_country);
        edt_id = findViewById(R.id.edt_id);
        edt_email = findViewById(R.id.edt_email);

        btn_add_card = findViewById(R.id.btn_add_card);
        iv_action = findViewById(R.id.iv_action);
        edt_cvv = findViewById(R.id.edt_cvv);

        // Edit mode shows the delete icon and relabels the button; add mode keeps the layout's
        // defaults.
        if(card != null) {
            tv_title.setText(getResources().getText(R.string.lable_name_card_modify));
            btn_add_card.setText("Save");
            iv_action.setVisibility(View.VISIBLE);
            // The real cvv is not prefilled; "***" is a placeholder that checkInputInfo accepts
            // only in edit mode and that submitAdd leaves out of the request.
            edt_cvv.setText("***");
        } else {
            tv_title.setText(getResources().getText(R.string.lable_name_add_card));
        }

        if(card != null) {
            edt_card_no.setText(card.credit_card);
            // expiration_date is stored as year-month, so split("-") gives [year, month]; for
            // example "YYYY-MM" fills month from index 1 and year from index 0. Without a dash,
            // index 1 throws before either field is set, and a null date throws too; both are
            // caught, leaving the fields empty.
            try{
                edt_card_month.setText(card.expiration_date.split("-")[1]);
                edt_card_year.setText(card.expiration_date.split("-")[0]);
            }catch (Exception e){
                e.printStackTrace();
            }
            edt_remark.setText(card.remark);
            edt_first_name.setText(card.first_name);
            edt_last_name.setText(card.last_name);
            edt_company.setText(card.company);
            edt_address.setText(card.address);
            edt_city.setText(card.city);
            edt_state.setText(card.state);
            edt_zip.setText(card.zip);
            edt_country.setText(card.country);
            edt_id.setText(card.identity);
            edt_email.setText(card.credit_email);
        }
    }

    /**
     * Public View-parameter handler, the form android:onClick needs; tapping ll_out hides the soft
     * keyboard, and iv_action is the delete icon that is made visible only in edit mode.
     */
    public void onClick(View v){
        switch (v.getId()){
            case R.id.arrow_finish:
                finish();
                break;
            case R.id.btn_add_card:
                checkInputInfo();
                break;
            case R.id.ll_out:
                closeInputMethod();
                break;
            case R.id.iv_action:
                deleteCard();
                break;
        }
    }
    /**
     * Hides the soft keyboard for whichever view has focus; errors are only printed.
     */
    private void closeInputMethod() {
        try {
            // With nothing focused there is no window token to pass, so the keyboard is left
            // alone.
            if (Helper.isNotNull(getCurrentFocus())) {
                InputMethodManager inputMethodManager =
                        (InputMethodManager) getSystemService(
                                Context.INPUT_METHOD_SERVICE);
                inputMethodManager.hideSoftInputFromWindow(
                        getCurrentFocus().getWindowToken(), 0);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    private void deleteCard() {
        try {
            // Add mode has no server id to delete.
            if(card == null){
                return;
            }
            Log.d("TAG_LOG", "deleteCard start");
            new AlertDialog.Builder(this)
                    .setTitle("Delete this credit card?")
                    .setPositiveButton(getResources().getString(R.string.lable_name_confirm), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            dialogInterface.dismiss();
                            // The dialog is dismissed first and the token is checked only after
                            // confirmation, so a missing login is reported once the user has
                            // agreed.
                            String token = SharePreferencesUtil.getStringData(SharePreferencesUtil.TAG_TOKEN);
                            if(TextUtils.isEmpty(token)){
                                Toast.makeText(BankCardAddActivity.this, getResources().getString(R.string.toast_not_logined), Toast.LENGTH_SHORT).show();
                                return;
                            }
                            // Deletes by card.id, the id loaded from the intent extra.
                            OkHttpClientManager.postAsyn(ApiUrlUtIL.getFullUrl(ApiUrlUtIL.API_CARD_DELETE), new BankCardDeleteRequest(token, card.id), OkHttpClientManager.RequestType.JSON, new OkHttpClientManager.ResultCallback<BankCardDeleteResponse>() {
                                @Override
                                public void onError(Request request, Exception e) {
                                    Log.d("TAG_LOG", "deleteCard e ==" + e.getMessage());
                                    // Any exception from showing the toast is swallowed.
                                    try{
                                        Toast.makeText(BankCardAddActivity.this,getResources().getString(R.string.toast_api_fail_net),Toast.LENGTH_SHORT).show();
                                    }catch(Exception exception){
                                    }
                                }

                                @Override
                                public void onResponse(BankCardDeleteResponse response) {
                                    Log.d("TAG_LOG", "deleteCard response");
                                    // Success requires a non-null response whose code equals
                                    // API_CALLBACK_SUCCESS_INT; anything else, including a null
                                    // body, gets the generic failure toast.
                                    if(response != null && response.code == ApiUrlUtIL.API_CALLBACK_SUCCESS_INT){
                                        Toast.makeText(BankCardAddActivity.this, "card deleted", Toast.LENGTH_SHORT).show();
                                        // Raises the static needRefresh flag on
                                        // BankCardListActivity before this screen closes.
                                        BankCardListActivity.needRefresh = true;
                                        finish();
                                    } else {
                                        Toast.makeText(BankCardAddActivity.this, "Delete your credit card failed", Toast.LENGTH_SHORT).show();
                                    }
                                }
                            });
                        }
                    })
                    .setNegativeButton(getResources().getString(R.string.lable_name_cancel),new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            dialogInterface.dismiss();
                        }
                    })
                    .show();
        } catch (Resources.NotFoundException e) {
            // Only Resources.NotFoundException from building the dialog is caught here.
            e.printStackTrace();
        }
    }

    /**
     * Validates in a fixed order and stops at the first failure with one toast: card number,
     * expiry, cvv, zip; remark, names, company, address, city, state, country, id and email are
     * not checked.
     */
    private void checkInputInfo() {
        String credit_card = null;
        String month = null;
        String year = null;
        String cvv = null;
        String zip = null;
        try {
            credit_card = edt_card_no.getText().toString();
            month = edt_card_month.getText().toString();
            year = edt_card_year.getText().toString();
            cvv = edt_cvv.getText().toString();
            zip = edt_zip.getText().toString();
            // Only length is checked: any text of 10 or more characters passes, while 9 characters
            // is rejected.
            if(TextUtils.isEmpty(credit_card) || credit_card.length() < 10){
                Toast.makeText(BankCardAddActivity.this,"wrong card number, please check it again",Toast.LENGTH_SHORT).show();
                return;
            }
            // Integer.valueOf throws NumberFormatException on non-numeric or overlong text, which
            // gets the same toast below.
            if(TextUtils.isEmpty(month) || Integer.valueOf(month) < 1 || Integer.valueOf(month) > 12 || TextUtils.isEmpty(year) || Integer.valueOf(year) < 2018 || Integer.valueOf(year) > 2100){
                // Reached when month is outside 1..12 or year is outside 2018..2100 inclusive, for
                // example month "13" or "0"; "07" parses to 7 and passes.
                Toast.makeText(BankCardAddActivity.this,"wrong validity time, please check it again",Toast.LENGTH_SHORT).show();
                return;
            }
            // In add mode a cvv containing "*" is rejected, so the masked placeholder can only
            // pass when editing; an empty cvv fails in both modes.
            if(TextUtils.isEmpty(cvv) || (null == card && cvv.contains("*"))){
                Toast.makeText(BankCardAddActivity.this,"wrong validity cvv, please check it again",Toast.LENGTH_SHORT).show();
                return;
            }
            if(TextUtils.isEmpty(zip)){
                Toast.makeText(BankCardAddActivity.this,"wrong validity zip code, please check it again",Toast.LENGTH_SHORT).show();
                return;
            }

            // Only reached after all four checks pass.
            submitAdd();
        } catch (NumberFormatException e) {
            Toast.makeText(BankCardAddActivity.this,"wrong validity time, please check it again",Toast.LENGTH_SHORT).show();
        } catch (Exception e) {
            // Any other exception raised while validating or submitting is only printed.
            e.printStackTrace();
        }

    }

    private void submitAdd(){
        Log.d("TAG_LOG", "submitAdd start");
        // Checked here rather than in checkInputInfo, so validation messages come before the login
        // message.
        String token = SharePreferencesUtil.getStringData(SharePreferencesUtil.TAG_TOKEN);
        if(TextUtils.isEmpty(token)){
            Toast.makeText(BankCardAddActivity.this, getResources().getString(R.string.toast_not_logined), Toast.LENGTH_SHORT).show();
            return;
        }
        // The token goes to the request constructor; every other field is copied as raw text, with
        // no trimming.
        BankCardAddRequest addRequest = new BankCardAddRequest(token);
        addRequest.credit_card = edt_card_no.getText().toString();
        // Built year first to match the split in initView(); no zero padding is added, so month
        // "7" gives year-7 while "07" gives year-07.
        addRequest.expiration_date = edt_card_year.getText().toString() + "-" + edt_card_month.getText().toString();
        addRequest.remark = edt_remark.getText().toString();
        addRequest.first_name = edt_first_name.getText().toString();
        addRequest.last_name = edt_last_name.getText().toString();
        addRequest.company = edt_company.getText().toString();
        addRequest.address = edt_address.getText().toString();
        addRequest.city = edt_city.getText().toString();
        addRequest.state = edt_state.getText().toString();
        addRequest.zip = edt_zip.getText().toString();
        addRequest.country = edt_country.getText().toString();
        addRequest.identity = edt_id.getText().toString();
        addRequest.credit_email = edt_email.getText().toString();
        // the masked placeholder means the stored cvv is kept
        if(!edt_cvv.getText().toString().contains("*")) {
            addRequest.cvv = edt_cvv.getText().toString();
        }

        // Edit mode switches to the modify API and sends the card's id; add mode leaves id unset.
        String api = ApiUrlUtIL.API_CARD_ADD;
        if (card != null ){
            api = ApiUrlUtIL.API_CARD_MODIFY;
            addRequest.id = card.id;
        }
        // One callback handles both add and modify results, since only the URL and id differ.
        OkHttpClientManager.postAsyn(ApiUrlUtIL.getFullUrl(api), addRequest, OkHttpClientManager.RequestType.JSON, new OkHttpClientManager.ResultCallback<BankCardAddResponse>() {
            @Override
            public void onError(Request request, Exception e) {
                Log.d("TAG_LOG", "API_GET_RECHARGE_INFO e ==" + e.getMessage());
                try{
                    Toast.makeText(BankCardAddActivity.this,getResources().getString(R.string.toast_api_fail_net),Toast.LENGTH_SHORT).show();
                }catch(Resources.NotFoundException e1){
                    e1.printStackTrace();
                }
            }

            @Override
            public void onResponse(BankCardAddResponse response) {
                Log.d("TAG_LOG", "API_GET_RECHARGE_INFO response");
                // A null response is reported as a parse failure; exceptions while handling are
                // printed, not shown.
                try{
                    if(response!=null){
                        Log.d("TAG_LOG", "API_GET_RECHARGE_INFO response ==" + new Gson().toJson(response));
                        handleAddInfo(response);
                    }else{
                        Toast.makeText(BankCardAddActivity.this,getResources().getString(R.string.toast_data_parse),Toast.LENGTH_SHORT).show();
                    }
                }catch(Exception e){
                    e.printStackTrace();
                }
            }
        });

    }

    private void handleAddInfo(BankCardAddResponse response){
        // Both a non-null data field and the success code are required; a success code with null
        // data still lands in the else branch.
        if(response.data != null && response.code == ApiUrlUtIL.API_CALLBACK_SUCCESS_INT){
            // The toast wording follows the mode, which is judged again by card.
            if(card != null) {
                Toast.makeText(BankCardAddActivity.this, getResources().getString(R.string.toast_modify_bank_card_success), Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(BankCardAddActivity.this, getResources().getString(R.string.toast_add_bank_card_success), Toast.LENGTH_SHORT).show();
            }
            BankCardListActivity.needRefresh = true;
            finish();
        } else {
            // Shows the server's info text; concatenating "" turns a null info into the text
            // "null".
            Toast.makeText(BankCardAddActivity.this, response.info + "", Toast.LENGTH_SHORT).show();
        }
    }
}
