/*
 * Collects a card number and a bank from a spinner filled with BankUtils.BANK_NAMES, then posts
 * them with the stored customer id through the base activity's postForm. The spinner's position
 * indexes BANK_CODES, which works only because the two arrays share order. After the post's
 * callback runs, the screen sets result code 3 and closes.
 */
package com.evlatro.fun.xiaoehua.view.activities;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Toast;

import com.evlatro.fun.xiaoehua.R;
import com.evlatro.fun.xiaoehua.base.MainActivity;
import com.evlatro.fun.xiaoehua.utils.BankUtils;
import com.evlatro.fun.xiaoehua.utils.SharedPreferencesUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * Adds a card: its number and its bank. Result 3 tells the card list to reload.
 */
public class AddBankCardActivity extends MainActivity {
    private EditText mEditCardNo;
    private Spinner mSpinnerBank;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addBodyView(R.layout.activity_add_bank_card);
        setTitle(resToString(R.string.add_bank_card_title));
        mEditCardNo = findViewById(R.id.edit_card_no);
        mSpinnerBank = findViewById(R.id.spinner_bank);
        mSpinnerBank.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_spinner_dropdown_item, BankUtils.BANK_NAMES));
        findViewById(R.id.btn_commit).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Only the commit button is handled, and a tap that isFastClick flags is dropped so one
        // press posts once.
        if (v.getId() != R.id.btn_commit || isFastClick()) {
            return;
        }
        // After trim, a number of only spaces counts as empty; nothing else about its format is
        // checked.
        String cardNo = mEditCardNo.getText().toString().trim();
        if (TextUtils.isEmpty(cardNo)) {
            makeToast(getString(R.string.pls_input_card_no), Toast.LENGTH_SHORT);
            return;
        }
        Map<String, Object> map = new HashMap<>();
        // Falls back to "10000" when no CustomerId is stored.
        map.put("CustomerId", SharedPreferencesUtils.getString("CustomerId", "10000"));
        map.put("cardNo", cardNo);
        map.put("bankCode", BankUtils.BANK_CODES[mSpinnerBank.getSelectedItemPosition()]);
        postForm("https://api.example:8443/BankCard/AddBankCard", map, new Runnable() {
            @Override
            public void run() {
                setResult(3);
                finish();
            }
        });
    }
}
