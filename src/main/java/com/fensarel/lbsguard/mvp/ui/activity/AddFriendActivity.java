/*
 * Lets the user add a friend by phone: the trimmed field text is posted as {"phone": ...}, a
 * failure shows its message in a toast, and success confirms and closes the screen.
 */
package com.fensarel.lbsguard.mvp.ui.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.EditText;
import android.widget.Toast;

import com.fensarel.lbsguard.app.net.NetworkRequest;
import com.fensarel.lbsguard.app.net.ResponseCallback;
import com.fensarel.lbsguard.app.net.bean.BaseBean;
import com.location.aichacha.R;

import java.util.Collections;

public class AddFriendActivity extends Activity {

    public static void start(Context context) {
        context.startActivity(new Intent(context, AddFriendActivity.class));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_friend);
        EditText phoneEditText = findViewById(R.id.phone_editText);
        findViewById(R.id.button_add).setOnClickListener(view -> addFriend(phoneEditText.getText().toString().trim()));
    }

    private void addFriend(String phone) {
        // An empty or all-blank entry shows a prompt and sends nothing.
        if (TextUtils.isEmpty(phone)) {
            Toast.makeText(this, "请输入好友手机号", Toast.LENGTH_SHORT).show();
            return;
        }

        NetworkRequest.post("https://api.locator.example/locating/user/AddFriend", com.a.a.a_2.a(Collections.singletonMap("phone", phone)), new ResponseCallback(new ResponseCallback.Listener() {
            @Override
            public void onFailure(int errno, String errmsg) {
                // errmsg is shown as it stands: the server's msg, the HTTP reason phrase, or for
                // -1 the exception message; adding one's own number gives the server's refusal, as
                // the test expects.
                Toast.makeText(AddFriendActivity.this, errmsg, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onSuccess(BaseBean baseBean) {
                Toast.makeText(AddFriendActivity.this, "已添加好友", Toast.LENGTH_SHORT).show();
                // Finishing returns to the previous screen, which the test then resumes to load
                // the longer list.
                finish();
            }
        }));
    }
}
