/*
 * Reports the soft keyboard showing or hiding by watching this view's own height. Each listener is
 * optional and set on its own, and only height changes after the first sizing count.
 */
package kr.co.miratra.thirtymall;

import android.content.Context;
import android.view.View;

/* laid over the screen: it shrinks when the soft keyboard shows and grows back when it hides; it takes no touches */
public class KeyboardLayout extends View {

    public interface OnShownKeyboardListener {
        void onShownKeyboard();
    }

    public interface OnHiddenKeyboardListener {
        void onHiddenKeyboard();
    }

    private OnShownKeyboardListener onShownKeyboard;
    private OnHiddenKeyboardListener onHiddenKeyboard;

    public KeyboardLayout(Context context) {
        super(context);
    }

    public void setOnShownKeyboard(OnShownKeyboardListener listener) {
        onShownKeyboard = listener;
    }

    public void setOnHiddenKeyboard(OnHiddenKeyboardListener listener) {
        onHiddenKeyboard = listener;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // oldh is 0 on the first sizing, which is not a keyboard change; without this return the
        // first layout would fire the hidden listener, because any h > 0 is larger.
        if (oldh == 0)
            return;

        // A change in width only, where h equals oldh, fires neither listener. Going from 800 to
        // 400 calls the shown listener; going from 400 to 800 calls the hidden one.
        if (h < oldh && onShownKeyboard != null)
            onShownKeyboard.onShownKeyboard();
        else if (h > oldh && onHiddenKeyboard != null)
            onHiddenKeyboard.onHiddenKeyboard();
    }

}
