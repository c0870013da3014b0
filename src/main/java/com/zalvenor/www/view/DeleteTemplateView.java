/*
 * Builds a confirm or cancel delete prompt from an inflated layout and reports which button was
 * tapped through an EditNameView.EditNameListener; callers add the root from getView() to their
 * own UI.
 */
package com.zalvenor.www.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

import com.zalvenor.www.R;

public class DeleteTemplateView implements View.OnClickListener {

    private View view;
    /**
     * Uses the same listener type as EditNameView so one callback can serve both prompts; when it
     * is null, taps do nothing.
     */
    private EditNameView.EditNameListener listener;

    public DeleteTemplateView(Context ctx, EditNameView.EditNameListener listener) {
        view = LayoutInflater.from(ctx).inflate(R.layout.board_deletetemplet, null);
        this.listener = listener;

        view.findViewById(R.id.delete_sure).setOnClickListener(this);
        view.findViewById(R.id.delete_cancle).setOnClickListener(this);
    }

    public View getView() {
        return view;
    }

    @Override
    public void onClick(View v) {
        if(v.getId() == R.id.delete_cancle) {
            if(listener != null)
                listener.onCancel();
        } else if(v.getId() == R.id.delete_sure) {
            // No name is typed in this prompt, so confirming passes an empty string.
            if(listener != null)
                listener.onConfirm("");
        }
    }


}
