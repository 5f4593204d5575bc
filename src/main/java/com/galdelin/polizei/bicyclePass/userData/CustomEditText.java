/*
 * Notifies a listener when the back key is released while this text field has the soft keyboard
 * open.
 */
package com.galdelin.polizei.bicyclePass.userData;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.widget.EditText;

public class CustomEditText extends EditText {
    public CustomEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    // Reports the back key release (keyboard being dismissed) to the listener
    @Override
    public boolean onKeyPreIme(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
            if (onKeyboardBackListener != null) {
                onKeyboardBackListener.onKeyboardBack(this);
            }
            // Returning false lets the back event continue on to the input method, so the keyboard
            // still closes after the listener runs.
            return false;
        }
        return super.onKeyPreIme(keyCode, event);
    }

    private OnKeyboardBackListener onKeyboardBackListener;

    public void setOnKeyboardBackListener(OnKeyboardBackListener listener) {
        onKeyboardBackListener = listener;
    }

    public interface OnKeyboardBackListener {
        public abstract void onKeyboardBack(CustomEditText customEditText);
    }
}
