// Stand-in for the PasswordInputEdt widget (lsp.com.lib), a six-box code input that no registry
// serves. A plain EditText held to six characters that hands its text to the listener once all
// six are in.
package lsp.com.lib;

import android.content.Context;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.widget.EditText;

import java.util.Arrays;

public class PasswordInputEdt extends EditText {

    public interface onInputOverListener {
        void onInputOver(String str);
    }

    private static final int LENGTH = 6;

    private onInputOverListener mListener;
    /** The full text last handed on, so one entry is reported once; null while not full. */
    private String mReported;

    public PasswordInputEdt(Context context) {
        this(context, null);
    }

    public PasswordInputEdt(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.editTextStyle);
    }

    public PasswordInputEdt(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        InputFilter[] filters = Arrays.copyOf(getFilters(), getFilters().length + 1);
        filters[filters.length - 1] = new InputFilter.LengthFilter(LENGTH);
        setFilters(filters);
        addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                checkFull(s.toString());
            }
        });
    }

    public void setOnInputOverListener(onInputOverListener listener) {
        mListener = listener;
    }

    private void checkFull(String text) {
        if (text.length() < LENGTH) {
            mReported = null;
            return;
        }
        if (text.equals(mReported)) {
            return;
        }
        mReported = text;
        if (mListener != null) {
            mListener.onInputOver(text);
        }
    }
}
