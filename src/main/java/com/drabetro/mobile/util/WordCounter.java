/*
 * Keeps a TextView showing how many words are left in an EditText, updated after every edit.
 */
package com.drabetro.mobile.util;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;
import android.widget.TextView;

/**
 * Shows how many words are left of a weibo's 140 (a Chinese character is one word, two
 * Latin characters are one).
 */
public class WordCounter implements TextWatcher {
    private static final int MAX_WORDS = 140;
    private EditText edit;
    private TextView countView;

    public WordCounter(EditText edit, TextView countView) {
        this.edit = edit;
        this.countView = countView;
    }

    public int getWordCount() {
        String text = edit.getText().toString();
        int half = 0;
        for (int i = 0; i < text.length(); i++) {
            // Characters below 128 count as half a word and all others as a whole word, so the
            // tally is kept in halves.
            half += text.charAt(i) < 128 ? 1 : 2;
        }
        // Halves are rounded up. For "ab中", 1+1+2 gives 4 halves, (4+1)/2 gives 2 words, and 138
        // are left. Text over the limit gives a negative count.
        return MAX_WORDS - (half + 1) / 2;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        // Only this callback updates the view, once the edit has been applied.
        countView.setText(getWordCount() + "");
    }
}
