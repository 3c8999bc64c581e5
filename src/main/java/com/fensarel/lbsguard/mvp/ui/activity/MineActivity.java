/*
 * Shows sign-in state and membership. Signing in only stores the trimmed phone locally and then
 * asks the server for user info, whose vip flag picks the label. showState reads LbsApp every
 * time, so the input hides once a phone is stored.
 */
package com.fensarel.lbsguard.mvp.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.fensarel.lbsguard.app.LbsApp;
import com.fensarel.lbsguard.app.net.NetworkRequest;
import com.fensarel.lbsguard.app.net.ResponseCallback;
import com.fensarel.lbsguard.app.net.bean.BaseBean;
import com.location.aichacha.R;

public class MineActivity extends Activity {

    private TextView stateTextView;
    private EditText phoneEditText;

    /**
     * Starts the screen for a result under the caller's requestCode.
     */
    public static void start(Activity activity, int requestCode) {
        activity.startActivityForResult(new Intent(activity, MineActivity.class), requestCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mine);
        stateTextView = findViewById(R.id.state_textView);
        phoneEditText = findViewById(R.id.phone_editText);
        findViewById(R.id.button_login).setOnClickListener(view -> signIn(phoneEditText.getText().toString().trim()));
        // Runs once before any reply with an empty label, so a stored phone shows alone until the
        // info answer arrives.
        showState("");
        if (LbsApp.isLoggedIn())
            requestUserInfo();
    }

    private void signIn(String phone) {
        if (TextUtils.isEmpty(phone)) {
            Toast.makeText(this, "请输入手机号", Toast.LENGTH_SHORT).show();
            return;
        }
        // The phone must be stored before the request, because UrlBuilder adds the stored phone to
        // every address; otherwise the info call would carry an empty phone.
        LbsApp.setPhone(phone);
        requestUserInfo();
    }

    private void requestUserInfo() {
        NetworkRequest.post("https://api.locator.example/locating/user/Info", "{}", new ResponseCallback(new ResponseCallback.Listener() {
            @Override
            public void onFailure(int errno, String errmsg) {
                Toast.makeText(MineActivity.this, errmsg, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onSuccess(BaseBean baseBean) {
                // The data text goes to a_2.b and its vip value picks the label; phone "100"
                // without membership shows "100 非会员".
                showState(com.a.a.a_2.b(baseBean.getData()).getBooleanValue("vip") ? "会员" : "非会员");
            }
        }));
    }

    private void showState(String member) {
        boolean loggedIn = LbsApp.isLoggedIn();
        // Signed out shows the fixed text and keeps field and button visible; signed in hides
        // both.
        stateTextView.setText(loggedIn ? LbsApp.getPhone() + " " + member : "未登录");
        phoneEditText.setVisibility(loggedIn ? View.GONE : View.VISIBLE);
        findViewById(R.id.button_login).setVisibility(loggedIn ? View.GONE : View.VISIBLE);
    }
}
