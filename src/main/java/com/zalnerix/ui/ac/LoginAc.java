/*
 * Shows the login form and sends the entered name and password to DataOperation.login, both
 * Base64-encoded. The login button and the keyboard's search action both submit. A waiting popup
 * stays up while the request runs, and a successful reply opens MainAc and closes this screen.
 */
package com.zalnerix.ui.ac;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Base64;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.zalnerix.R;
import com.zalnerix.base.BaseAc;
import com.zalnerix.dataControll.DataOperation;
import com.zalnerix.util.net.JsonCallback;
import com.zalnerix.util.ui.UIUtils;
import com.zalnerix.util.ui.pop.PopWaiting;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginAc extends BaseAc {
    private EditText etPassword;

    @Override
    protected void initViews(Bundle savedInstanceState) {
        setContentView(R.layout.page_login);

        etPassword = (EditText) findViewById(R.id.etPassword);
        // Only IME_ACTION_SEARCH submits, so the password field's action key acts as a login
        // button. Returning false lets the default editor handling run as well.
        etPassword.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    login();
                }
                return false;
            }
        });
        findViewById(R.id.btnLogin).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                login();
            }
        });
    }

    private void login() {
        String name = ((EditText) findViewById(R.id.etName)).getText().toString();
        String password = etPassword.getText().toString();

        // If either field is empty, a toast is shown and no request is sent. TextUtils.isEmpty
        // only checks for null or length zero, so input made only of spaces still passes.
        if (TextUtils.isEmpty(name) || TextUtils.isEmpty(password)) {
            UIUtils.showToastShort("登录名或密码不能为空");
            return;
        }

        // NO_WRAP keeps a line break out of the encoded text; for example "ab" becomes "YWI=".
        // getBytes uses the platform default charset.
        name = Base64.encodeToString(name.getBytes(), Base64.NO_WRAP);
        password = Base64.encodeToString(password.getBytes(), Base64.NO_WRAP);

        final PopWaiting waiting = new PopWaiting(this, "登录中");
        waiting.show();

        DataOperation.login(name, password, new JsonCallback() {
            @Override
            public void success(JSONObject obj) throws JSONException {
                startActivity(new Intent(LoginAc.this, MainAc.class));
                // Finishing takes the login screen off the back stack, so back from MainAc does
                // not return here.
                finish();
            }

            @Override
            public void onFinish() {
                waiting.dismiss();
            }
        });
    }
}
