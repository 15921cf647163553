/*
 * Dialog that collects typed text, which the owner reads with getPassword after dismissal, as
 * IntroActivity does from its dismiss listener.
 */
package com.milalor.prer;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

public class InputPasswordDialog extends Dialog {
    private EditText inputPw;
    private Button confirmPw;
    private Context context;
    /**
     * Keeps its initial value if the dialog is dismissed without pressing the save button.
     */
    private String password = "";

    public InputPasswordDialog(Context context) {
        super(context);
        this.context = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.inputpassword_dialog);

        inputPw = findViewById(R.id.passwordInput);
        confirmPw = findViewById(R.id.passwordSave);

        confirmPw.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 해당 값을 넣어주고
                password = inputPw.getText().toString();
                // Dismissed only after the value is stored, so dismiss listeners read the new
                // text.
                dismiss();
            }
        });
    }

    public String getPassword() {
        return password;
    }
}
