// Stand-in for the searchview library's SearchView, which no registry here serves: a search field
// written from its callers. It tells its listener of every change to the text and of a submit.
package com.lapism.searchview;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

public class SearchView extends EditText {
    /** Told of a submit, a(query), and of a change of the text, b(text). */
    public interface c {
        boolean a(String query);

        boolean b(String newText);
    }

    private c listener;

    public SearchView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setSingleLine(true);
        setImeOptions(EditorInfo.IME_ACTION_SEARCH);
        addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (listener != null) {
                    listener.b(s.toString());
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        setOnEditorActionListener(new OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                return listener != null && listener.a(getText().toString());
            }
        });
    }

    public void setOnQueryTextListener(c listener) {
        this.listener = listener;
    }
}
