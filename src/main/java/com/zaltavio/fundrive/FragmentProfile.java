/*
 * Shows the signed-in user's profile and offers an edit action that opens ProfileEditActivity.
 * When Constant.user_id is not empty and the network is up, LoadUser fetches the profile for that
 * id, stores it in Constant.userItem, and setVariables fills the views from it; otherwise a
 * not-logged-in message or a toast appears. isLoaded lets onResume reload only after the first
 * attempt has ended, and Constant.isUpdate makes onResume redraw from the stored item without a
 * request.
 */
package com.zaltavio.fundrive;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zaltavio.items.UserItem;
import com.zaltavio.utils.Constant;
import com.zaltavio.utils.JsonUtils;
import com.zaltavio.utils.Methods;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class FragmentProfile extends Fragment {

    Methods methods;
    TextView textView_name, textView_email, textView_mobile, textView_notlog, textView_city, textView_address;
    /**
     * Each row, with its matching view_ item, is made visible by setVariables only when that field
     * is not blank.
     */
    LinearLayout ll_mobile, ll_city, ll_address;
    ImageView imageView_name, imageView_email, imageView_phone;
    View view_phone, view_city, view_address;
    ProgressDialog progressDialog;
    /**
     * False while the first LoadUser started by onCreateView is still running; true once it
     * finishes or is skipped.
     */
    Boolean isLoaded = false;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_profile, container, false);
        methods = new Methods(getActivity());
        progressDialog = new ProgressDialog(getActivity());
        progressDialog.setMessage(getActivity().getResources().getString(R.string.loading));
        progressDialog.setCancelable(false);

        textView_name = (TextView) view.findViewById(R.id.textView_prof_fname);
        textView_email = (TextView) view.findViewById(R.id.textView_prof_email);
        textView_mobile = (TextView) view.findViewById(R.id.textView_prof_mobile);
        textView_notlog = (TextView) view.findViewById(R.id.textView_notlog);
        textView_city = (TextView) view.findViewById(R.id.textView_prof_city);
        textView_address = (TextView) view.findViewById(R.id.textView_prof_address);


        ll_mobile = (LinearLayout) view.findViewById(R.id.ll_prof_phone);
        ll_city = (LinearLayout) view.findViewById(R.id.ll_prof_city);
        ll_address = (LinearLayout) view.findViewById(R.id.ll_prof_address);

        imageView_name = (ImageView) view.findViewById(R.id.imageView_prof_name);
        imageView_email = (ImageView) view.findViewById(R.id.imageView_prof_email);
        imageView_phone = (ImageView) view.findViewById(R.id.imageView_prof_mobile);

        view_phone = view.findViewById(R.id.view_prof_phone);
        view_city = view.findViewById(R.id.view_prof_city);
        view_address = view.findViewById(R.id.view_prof_address);


        // An empty Constant.user_id is treated as signed out, so no request is made.
        if (!Constant.user_id.equals("")) {
            if (methods.isNetworkAvailable()) {
                new LoadUser().execute();
            } else {
                Toast.makeText(getActivity(), getResources().getString(R.string.net_not_conn), Toast.LENGTH_SHORT).show();
                // Marked loaded although nothing arrived, so the next onResume tries the request
                // again.
                isLoaded = true;
            }
        } else {
            textView_notlog.setVisibility(View.VISIBLE);
            ((MainActivity) getContext()).getSupportActionBar().setTitle(getResources().getString(R.string.profile));
            isLoaded = true;
        }

        setHasOptionsMenu(true);
        return view;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Removes items added by the activity or other fragments, so only the profile menu shows.
        menu.clear();
        inflater.inflate(R.menu.menu_profile, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.item_profile_edit) {
            // Editing is refused with a toast when no user id is set.
            if (!(Constant.user_id.equals(""))) {
                Intent intent = new Intent(getActivity(), ProfileEditActivity.class);
                startActivity(intent);
            } else {
                Toast.makeText(getActivity(), getActivity().getResources().getString(R.string.not_log), Toast.LENGTH_SHORT).show();
            }
        }
        // Super's result is returned even after the edit screen opens, so the item is not reported
        // as consumed here.
        return super.onOptionsItemSelected(item);
    }

    /**
     * Needs Constant.userItem and its mobile, city and address values to be non-null, since they
     * are trimmed. A row is only ever made visible here, never hidden.
     */
    public void setVariables() {
        textView_name.setText(Constant.userItem.getName());
        textView_mobile.setText(Constant.userItem.getMobile());
        textView_email.setText(Constant.userItem.getEmail());
        textView_city.setText(Constant.userItem.getCity());
        textView_address.setText(Constant.userItem.getAddress());

        if (!Constant.userItem.getMobile().trim().isEmpty()) {
            ll_mobile.setVisibility(View.VISIBLE);
            view_phone.setVisibility(View.VISIBLE);
        }
        if (!Constant.userItem.getCity().trim().isEmpty()) {
            ll_city.setVisibility(View.VISIBLE);
            view_city.setVisibility(View.VISIBLE);
        }
        if (!Constant.userItem.getAddress().trim().isEmpty()) {
            ll_address.setVisibility(View.VISIBLE);
            view_address.setVisibility(View.VISIBLE);
        }

        textView_notlog.setVisibility(View.GONE);
        ((MainActivity) getContext()).getSupportActionBar().setTitle(Constant.userItem.getName());
    }

    @Override
    public void onResume() {
        // The flag is cleared before redrawing so the next resume fetches normally; this path
        // makes no network request.
        if (Constant.isUpdate) {
            Constant.isUpdate = false;
            setVariables();
        } else if (!Constant.user_id.equals("")) {
            // Waiting for isLoaded stops the onResume that follows onCreateView from starting a
            // second LoadUser beside the first.
            if (isLoaded) {
                if (methods.isNetworkAvailable()) {
                    new LoadUser().execute();
                } else {
                    Toast.makeText(getActivity(), getResources().getString(R.string.net_not_conn), Toast.LENGTH_SHORT).show();
                }
            }
        }
        super.onResume();
    }

    class LoadUser extends AsyncTask<String, String, String> {
        /**
         * Holds the feed's "success" value; stays "" if parsing fails before it is read.
         */
        String suc = "";

        @Override
        protected void onPreExecute() {
            progressDialog.show();
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... strings) {
            ArrayList nameValuePairs = new ArrayList<>();
            // A GET with no parameters; the user id is appended straight to the profile URL.
            JSONObject jsonObject = JsonUtils.makeHttpRequest(Constant.URL_PROFILE + Constant.user_id, "GET", nameValuePairs);
            try {
                // A null response or a missing field throws here and the task returns "0".
                JSONArray jsonArray = jsonObject.getJSONArray("FUNDRIVE_APP");
                JSONObject c = jsonArray.getJSONObject(0);
                String userID = Constant.user_id;
                String name = c.getString("name");
                String email = c.getString("email");
                String phone = c.getString("phone");
                String city = c.getString("city");
                String address = c.getString("address");
                // "success" is read before Constant.userItem is replaced, so the stored item
                // changes only when every field, including this one, is present.
                suc = c.getString("success");
                Constant.userItem = new UserItem(userID, name, email, phone, city, address);
                return "1";
            } catch (Exception e) {
                e.printStackTrace();
                return "0";
            }
        }

        @Override
        protected void onPostExecute(String result) {
            if (getActivity() != null) {
                progressDialog.dismiss();
                if (result.equals("0")) {
                    Toast.makeText(getActivity(), getActivity().getResources().getString(R.string.error_server), Toast.LENGTH_SHORT).show();
                } else {
                    // "1" from doInBackground means parsing worked; a "success" value other than
                    // "1" still gives a toast, though userItem already holds that entry's fields.
                    if (!suc.equals("1")) {
                        Toast.makeText(getActivity(), getResources().getString(R.string.no_user_found), Toast.LENGTH_SHORT).show();
                    }
                }
                try {
                    // Runs on every outcome, drawing whatever Constant.userItem holds; an
                    // exception here is printed so isLoaded is still set.
                    setVariables();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                isLoaded = true;
            }
        }
    }
}
