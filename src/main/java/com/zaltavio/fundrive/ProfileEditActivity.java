/*
 * Pre-fills five text fields from the shared Constant.userItem when one exists. Save first checks
 * the network and then runs LoadProfileUpdate. That task copies the field text on the UI thread,
 * posts it with Constant.user_id to Constant.URL_PROFILE_UPDATE, and reduces the reply to a
 * success string. On "1" it rebuilds Constant.userItem from the submitted values, sets
 * Constant.isUpdate, and closes. Any other result leaves the form open with an error toast.
 */
package com.zaltavio.fundrive;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.AppCompatButton;
import android.support.v7.widget.Toolbar;
import android.util.Pair;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.zaltavio.items.UserItem;
import com.zaltavio.utils.Constant;
import com.zaltavio.utils.JsonUtils;
import com.zaltavio.utils.Methods;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * Edits the signed-in user's profile. A successful save replaces Constant.userItem and sets
 * Constant.isUpdate so FragmentProfile shows it without fetching it again.
 */
public class ProfileEditActivity extends AppCompatActivity {

    Toolbar toolbar;
    EditText editText_name, editText_email, editText_phone, editText_city, editText_address;
    AppCompatButton button_save;
    ProgressDialog progressDialog;
    Methods methods;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_profile_edit);

        methods = new Methods(this);

        toolbar = (Toolbar) findViewById(R.id.toolbar_prof_edit);
        setSupportActionBar(toolbar);
        // The up arrow enabled here is handled as back in onOptionsItemSelected.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(getString(R.string.edit_profile));
        methods.setStatusColor(getWindow(), toolbar);
        methods.forceRTLIfSupported(getWindow());

        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage(getResources().getString(R.string.loading));
        // The dialog cannot be dismissed by the user while the request runs; only onPostExecute
        // closes it.
        progressDialog.setCancelable(false);

        editText_name = (EditText) findViewById(R.id.et_prof_edit_name);
        editText_email = (EditText) findViewById(R.id.et_prof_edit_email);
        editText_phone = (EditText) findViewById(R.id.et_prof_edit_phone);
        editText_city = (EditText) findViewById(R.id.et_prof_edit_city);
        editText_address = (EditText) findViewById(R.id.et_prof_edit_address);
        button_save = (AppCompatButton) findViewById(R.id.button_prof_edit_save);

        // userItem stays null when the profile could not be loaded; the form then starts empty.
        if (Constant.userItem != null) {
            editText_name.setText(Constant.userItem.getName());
            editText_email.setText(Constant.userItem.getEmail());
            editText_phone.setText(Constant.userItem.getMobile());
            editText_city.setText(Constant.userItem.getCity());
            editText_address.setText(Constant.userItem.getAddress());
        }

        button_save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Without a network the task is not started at all, and only a toast is shown.
                if (methods.isNetworkAvailable()) {
                    new LoadProfileUpdate().execute();
                } else {
                    Toast.makeText(ProfileEditActivity.this, getResources().getString(R.string.net_not_conn), Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Up acts like back, so unsaved edits are simply dropped.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Posts the form and returns the server's "success" value, or "0" on any failure.
     */
    @SuppressLint("StaticFieldLeak")
    private class LoadProfileUpdate extends AsyncTask<String, String, String> {
        /**
         * Snapshot of the form at save time; the request and the rebuilt UserItem both use these,
         * not whatever the fields hold later.
         */
        String name, email, phone, city, address;

        @Override
        protected void onPreExecute() {
            // The fields are read here on the UI thread, before the background work.
            name = editText_name.getText().toString();
            email = editText_email.getText().toString();
            phone = editText_phone.getText().toString();
            city = editText_city.getText().toString();
            address = editText_address.getText().toString();
            // Shown before the background work starts and dismissed in onPostExecute whatever the
            // result.
            progressDialog.show();
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... strings) {
            ArrayList<Pair<String, String>> params = new ArrayList<>();
            // Sent together with the five form values as POST pairs.
            params.add(new Pair<>("user_id", Constant.user_id));
            params.add(new Pair<>("name", name));
            params.add(new Pair<>("email", email));
            params.add(new Pair<>("phone", phone));
            params.add(new Pair<>("city", city));
            params.add(new Pair<>("address", address));
            // The reply is expected to be an object whose "FUNDRIVE_APP" array holds a first
            // object with a "success" string.
            JSONObject jsonObject = JsonUtils.makeHttpRequest(Constant.URL_PROFILE_UPDATE, "POST", params);
            try {
                // Because this chain sits inside the try, a null reply, a missing key or an empty
                // array all end in the catch.
                return jsonObject.getJSONArray("FUNDRIVE_APP").getJSONObject(0).getString("success");
            } catch (Exception e) {
                e.printStackTrace();
                // Any parse failure maps to "0", which onPostExecute treats like any non-"1"
                // reply.
                return "0";
            }
        }

        @Override
        protected void onPostExecute(String result) {
            progressDialog.dismiss();
            // Only the exact string "1" counts as success; "0", "true" or anything else shows the
            // server error.
            if (result.equals("1")) {
                // Built from the submitted values, not from the server reply.
                Constant.userItem = new UserItem(Constant.user_id, name, email, phone, city, address);
                // Setting the flag together with the new userItem lets the profile screen show the
                // edit without fetching it again.
                Constant.isUpdate = true;
                Toast.makeText(ProfileEditActivity.this, getResources().getString(R.string.update_success), Toast.LENGTH_SHORT).show();
                // Closing here returns to the previous screen; on failure the activity stays open
                // and the typed values remain.
                finish();
            } else {
                Toast.makeText(ProfileEditActivity.this, getResources().getString(R.string.error_server), Toast.LENGTH_SHORT).show();
            }
        }
    }
}
