/*
 * Suggestion form. Tapping commit sends the trimmed text with the stored customer id through
 * postForm, and the screen closes when postForm runs the Runnable.
 */
package com.evlatro.fun.xiaoehua.view.activities;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.evlatro.fun.xiaoehua.R;
import com.evlatro.fun.xiaoehua.base.MainActivity;
import com.evlatro.fun.xiaoehua.utils.SharedPreferencesUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * Sends the customer's suggestion to the server.
 */
public class SuggestActivity extends MainActivity {
    private EditText mEditSuggest;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addBodyView(R.layout.activity_suggest);
        setTitle(resToString(R.string.suggest_title));
        mEditSuggest = findViewById(R.id.edit_suggest);
        findViewById(R.id.btn_commit).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Any other view, or a tap too soon after the last one, returns before the text is read.
        if (v.getId() != R.id.btn_commit || isFastClick()) {
            return;
        }
        // Trimming first means text made only of spaces counts as empty and gets the prompt toast.
        String content = mEditSuggest.getText().toString().trim();
        if (TextUtils.isEmpty(content)) {
            makeToast(getString(R.string.pls_input_suggest), Toast.LENGTH_SHORT);
            return;
        }
        Map<String, Object> map = new HashMap<>();
        // Without a stored customer id the request carries "10000".
        map.put("CustomerId", SharedPreferencesUtils.getString("CustomerId", "10000"));
        map.put("content", content);
        postForm("https://backend.example:8443/Customer/Suggest", map, new Runnable() {
            @Override
            public void run() {
                finish();
            }
        });
    }
}
