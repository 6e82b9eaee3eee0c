/*
 * A dialog in the CustomDialog style with a title, a message and one positive button. The chained
 * setters only store values, and show copies them into the views each time it runs. A click on the
 * button is forwarded to the listener, if one is set.
 */
package com.tordevia.vlc.util;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.evmeren.slsd.hzh.R;

/**
 * 通用对话框: a title, a message and a positive button.
 */
public class CommonDialog extends Dialog {
    private TextView titleTv;
    private TextView messageTv;
    private View columnLineView;
    private Button positiveBn;

    private String title;
    private String message;
    /**
     * When true, show hides the column line view; otherwise the line is visible.
     */
    private boolean isSingle = false;
    private OnClickBottomListener onClickBottomListener;

    public CommonDialog(Context context) {
        super(context, R.style.CustomDialog);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dioalog);
        titleTv = findViewById(R.id.title);
        messageTv = findViewById(R.id.message);
        columnLineView = findViewById(R.id.column_line);
        positiveBn = findViewById(R.id.positive);
        // The click only calls the listener; the dialog does not dismiss itself here, so the
        // listener must do that if it is needed.
        positiveBn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onClickBottomListener != null) {
                    onClickBottomListener.onPositiveClick();
                }
            }
        });
    }

    @Override
    public void show() {
        // The views are found in onCreate, which the first super.show triggers, so the texts are
        // set after this call.
        super.show();
        titleTv.setText(title);
        messageTv.setText(message);
        columnLineView.setVisibility(isSingle ? View.GONE : View.VISIBLE);
    }

    /**
     * Only stores the value and returns this for chaining; the change takes effect on the next
     * show.
     */
    public CommonDialog setTitle(String title) {
        this.title = title;
        return this;
    }

    public CommonDialog setMessage(String message) {
        this.message = message;
        return this;
    }

    public CommonDialog setSingle(boolean isSingle) {
        this.isSingle = isSingle;
        return this;
    }

    public CommonDialog setOnClickBottomListener(OnClickBottomListener onClickBottomListener) {
        this.onClickBottomListener = onClickBottomListener;
        return this;
    }

    /**
     * Callback for the dialog's single positive button.
     */
    public interface OnClickBottomListener {
        void onPositiveClick();
    }
}
