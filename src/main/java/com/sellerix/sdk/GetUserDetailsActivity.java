/*
 * Collects an email and phone number for the User passed in the launching intent's "user" extra,
 * prefilling only the fields that User reports as valid. On confirmation it returns the updated or
 * newly built User as the "user" extra with RESULT_OK, so callers must start it for a result to
 * receive it.
 */
package com.sellerix.sdk;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.EditText;

import com.sellerix.sdk.lib.User;
import com.sellerix.sdk.lib.utils.Utils;

public class GetUserDetailsActivity extends Activity implements View.OnClickListener {
	
	private User	user;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.mk_activity_get_userdetails);
		// The extra may be absent, leaving user null; onClick then builds a new User instead of
		// updating one.
		user = (User)getIntent().getSerializableExtra("user");
		findViewById(R.id.btnGetDetailsOk).setOnClickListener(this);
		EditText editEmail = (EditText)findViewById(R.id.editEmail);
		EditText editPhone = (EditText)findViewById(R.id.editPhone);
		if (user != null) {
			if (user.isEmailValid()) {
				editEmail.setText(user.getEmail());
			}
			if (user.isCellValid()) {
				editPhone.setText(user.getCell());
			}
		}
	}

	@Override
	public void onClick(View v) {
		EditText editEmail = (EditText)findViewById(R.id.editEmail);
		// Invalid input returns early, leaving the activity open with no result set.
		if (!Utils.isValidEmail(editEmail)) {
			return;
		}
		EditText editPhone = (EditText)findViewById(R.id.editPhone);
		if (!Utils.isValidMobile(editPhone)) {
			return;
		}
		String email = editEmail.getText().toString();
		String phone = editPhone.getText().toString();
		if (user == null) {
			user = new User(email,phone);
		} else {
			user.setEmail(email);
			user.setCell(phone);
		}
		Intent intent = new Intent();
		intent.putExtra("user", user);
		setResult(RESULT_OK,intent);
		finish();
	}
}
