/*
 * Lets the user edit a short text passed in under the "comment" extra and hands it back under the
 * same key with RESULT_OK. A counter view shows how many of 120 characters remain as the user
 * types. The result is sent either through sendResult or when the user touches outside the focused
 * text field, which also hides the keyboard.
 */
package com.calvira.android.hhsound;

import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.calvira.android.hhbase.CalviRaBaseAppCompatActivity;
import com.calvira.android.hhbase.Widgets.CalviRaTextView;

public class RecordTextActivity extends CalviRaBaseAppCompatActivity {
    private String comment;
    private EditText edit;
    private CalviRaTextView charactersLeft;
    @Override
    public View setMessageView() {
        return null;
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_record_text);
        charactersLeft =(CalviRaTextView) findViewById(R.id.char_left);
        // Starts at the full 120 before any text is set; the watcher attached below keeps it
        // current from then on.
        charactersLeft.setText("120");
        comment =  getIntent().getStringExtra("comment");
        edit =(EditText) findViewById(R.id.comment_text);
        edit.addTextChangedListener(new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Remaining count is 120 minus the current length, so 30 characters show 90.
                charactersLeft.setText(120-s.length()+"");
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        // Set after the watcher is attached, so the counter already reflects the prefilled text.
        edit.setText(comment);
        edit.requestFocus();
        // Asks for the keyboard to be shown as soon as the window appears.
        getWindow().setSoftInputMode( WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
    }

    /**
     * The view argument is never read, which is why dispatchTouchEvent can call this with null.
     */
    public void sendResult(View v){
        Intent result = new Intent();
        result.putExtra("comment",edit.getText().toString());
        setResult(RESULT_OK, result);
        finish();
    }
    @Override
    public void activateTwitter(boolean isActive) {

    }

    @Override
    public void activateFacebook(boolean isActive) {

    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {

        // Only the initial press is checked, so a drag that starts inside the field does not count
        // as an outside touch.
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            View v = getCurrentFocus();
            if (edit.isFocused()) {
                Rect outRect = new Rect();
                // Global screen coordinates are used so they match getRawX and getRawY of the
                // event.
                edit.getGlobalVisibleRect(outRect);
                // A touch outside the text field hides the keyboard and returns the text
                if (!outRect.contains((int)ev.getRawX(), (int)ev.getRawY())) {
                    edit.clearFocus();
                    InputMethodManager imm = (InputMethodManager) getApplicationContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                    sendResult(null);
                }
            }
        }
        // The event is still passed on, so the touch is delivered normally even after finish has
        // been called.
        return super.dispatchTouchEvent(ev);
    }
}
