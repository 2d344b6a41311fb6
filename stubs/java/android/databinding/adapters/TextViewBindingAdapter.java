// Stand-in for the data binding runtime's TextViewBindingAdapter: only setText, which the
// generated *Binding classes call.
package android.databinding.adapters;

import android.text.TextUtils;
import android.widget.TextView;

public class TextViewBindingAdapter {

    /**
     * Sets the text only when its characters differ from what the view shows, so an equal text
     * does not reset the cursor or relayout the view. Null and "" count as equal.
     */
    public static void setText(TextView view, CharSequence text) {
        // getText never gives null: a TextView set to null shows "".
        CharSequence newText = text == null ? "" : text;
        if (TextUtils.equals(newText, view.getText())) {
            return;
        }
        view.setText(text);
    }
}
