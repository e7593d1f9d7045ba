/*
 * A dialog with a single button. The title goes to the window title, the message and its gravity
 * go to the message view of dialog_message, and the button gets the caller's text and click
 * listener.
 */
package kr.co.miratra.thirtymall;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

public class MessageDialog extends Dialog {

    public MessageDialog(Context context, String title, String message, String option, int gravity,
                         String buttonText, View.OnClickListener listener) {
        super(context);
        setTitle(title);
        setContentView(R.layout.dialog_message);

        TextView messageView = findViewById(R.id.message);
        messageView.setText(message);
        messageView.setGravity(gravity);

        Button button = findViewById(R.id.button);
        button.setText(buttonText);
        // A Dialog button listener does not dismiss the dialog by itself, so the dialog stays open
        // unless the listener closes it.
        button.setOnClickListener(listener);
    }

}
