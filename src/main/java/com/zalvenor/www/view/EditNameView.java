/*
 * Provides a name-entry prompt. The constructor inflates the layout and wires both buttons, and
 * setTitle and setHint adjust the text. On a tap, onClick either rejects an empty entry with a
 * toast or passes the typed name to the EditNameListener. Cancel is forwarded without reading the
 * field.
 */
package com.zalvenor.www.view;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.zalvenor.www.R;


public class EditNameView implements
        android.view.View.OnClickListener {

    private View view;

    private EditNameListener listener;
    private EditText nameEdit;
    private TextView titleView;
    private Button cancelButton;
    private Button sureButton;

    /**
     * String resource for the empty-name toast; 0 means R.string._input_validname is used instead.
     */
    private int errorResId = 0;

    public EditNameView(Context ctx, EditNameListener listener) {
        view = LayoutInflater.from(ctx).inflate(R.layout.board_editname, null);
        this.listener = listener;
        titleView = (TextView) view.findViewById(R.id.title);
        sureButton = (Button) view.findViewById(R.id.editname_sure);
        cancelButton = (Button) view.findViewById(R.id.editname_cancle);
        sureButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);
        nameEdit = (EditText) view.findViewById(R.id.templet_name);
    }

    public void setTitle(String title) {
        titleView.setText("" + title);
    }

    /**
     * Also picks the message shown when the user confirms with an empty field; pass 0 to keep the
     * default.
     */
    public void setHint(String hint, int errResId) {
        nameEdit.setHint(hint);
        this.errorResId = errResId;
    }

    public EditText getNameEdit() {
        return nameEdit;
    }

    public View getView() {
        return view;
    }

    @Override
    public void onClick(View v) {
        if(v.getId() == R.id.editname_cancle) {
            if(listener != null)
                listener.onCancel();
        } else if(v.getId() == R.id.editname_sure) {
            String name = nameEdit.getText().toString();
            // TextUtils.isEmpty only rejects null or zero-length text, so a name made of spaces
            // still reaches the listener.
            if(TextUtils.isEmpty(name)) {
                Toast.makeText(v.getContext(), (errorResId == 0) ? R.string._input_validname : errorResId, Toast.LENGTH_SHORT).show();
                return;
            }
            if(listener != null)
                listener.onConfirm(name);
        }
    }


    /**
     * Callback shared with DeleteTemplateView; onConfirm gets the typed name here, or an empty
     * string from the delete prompt.
     */
    public interface EditNameListener {
        void onConfirm(String name);

        void onCancel();
    }

    /**
     * Prints the message to standard output with a dashed suffix.
     */
    public void logMessage(String log){
        System.out.println(log +"------------");
    }
}
