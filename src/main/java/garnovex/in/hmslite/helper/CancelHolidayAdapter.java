/*
 * Shows a clinic's holidays as rows of date and shift, each with a cancel control. Tapping the
 * control asks for confirmation, disables the row and posts a cancellation to the holiday
 * endpoint. The post carries the clinic id, the row's date and shift, and the did and dpass values
 * given to the constructor. A reply with code 100 hides the row, removes the holiday from the list
 * and rebinds. Code 101 or a network error enables the row again. The list is a static field, so
 * all instances share whichever list was passed in last.
 */
package garnovex.in.hmslite.helper;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NoConnectionError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import garnovex.in.hmslite.R;
import garnovex.in.hmslite.app.AppController;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CancelHolidayAdapter extends RecyclerView.Adapter<CancelHolidayAdapter.MyViewHolder> {


    /**
     * This is static, so a new adapter replaces the list that earlier instances read. Because the
     * list is stored without a copy, removals also change the caller's list.
     */
    public static List<CancelHolidayPOJO> cancelPOJOList;

    private Context mContext;
    private PrefManager mPrefManager;
    String did,dpass;

    public class MyViewHolder extends RecyclerView.ViewHolder {
        public TextView holidayDate,shift,txtCancelHoliday;
        LinearLayout linear_cancellation_list;

        public MyViewHolder(View view) {
            super(view);
            // Each new holder sets the shared mPrefManager, so it exists before any click reaches
            // getParams in callHolidayJSON.
            mPrefManager = new PrefManager(mContext);


            holidayDate = (TextView) view.findViewById(R.id.holidayDate);
            shift = (TextView) view.findViewById(R.id.shift);
            txtCancelHoliday = (TextView) view.findViewById(R.id.txtCancelHoliday);
            linear_cancellation_list = (LinearLayout) view.findViewById(R.id.linear_cancellation_list);
        }
    }


    public CancelHolidayAdapter(List<CancelHolidayPOJO> cancelHolidayPOJOList, Context context, String did, String dpass) {
        this.cancelPOJOList = cancelHolidayPOJOList;
        this.mContext = context;
        this.did = did;
        this.dpass = dpass;

    }

    /**
     * holiday is the exact list object to remove on success. linear_cancellation_list is the row
     * to hide or enable again.
     */
    private void callHolidayJSON(final String mode, final String shift, final String date, final LinearLayout linear_cancellation_list, final CancelHolidayPOJO holiday) {
        StringRequest stringRequest = new StringRequest(Request.Method.POST, Config.URL_HOLIDAY,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {

                        // The reply must be a JSON array, and each element is handled in turn. A
                        // reply that is not an array, or an element without error_code, goes to
                        // the catch and the row stays disabled.
                        try {
                            //creating a json array from the response
                            JSONArray jsonArray = new JSONArray(response);

                            //looping through all the elements in json array
                            for (int i = 0; i < jsonArray.length(); i++) {
                                //getting json object from the json array
                                JSONObject jsonObject = jsonArray.getJSONObject(i);

                                int error_code = jsonObject.getInt("error_code");
                                // Code 100 hides this row's layout right away, before the list
                                // change below rebinds the rows.
                                if (error_code == 100) {
                                    linear_cancellation_list.setVisibility(View.GONE);
                                    // The cancelled holiday leaves the list, so no reused row shows it again.
                                    cancelPOJOList.remove(holiday);
                                    // This rebinds every row. onBindViewHolder sets visibility
                                    // back to VISIBLE, so recycled holders show their new item.
                                    notifyDataSetChanged();

                                    Toast.makeText(mContext, jsonObject.getString("message"), Toast.LENGTH_SHORT).show();
                                } else if (error_code == 101) {
                                    // Code 101 shows the server's message and enables the row
                                    // layout again. Any other code leaves the row disabled.
                                    Toast.makeText(mContext, jsonObject.getString("message"), Toast.LENGTH_SHORT).show();
                                    linear_cancellation_list.setEnabled(true);
                                }
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                            Log.e("Exception e", "" + e.toString());
                        }


                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // Any Volley error enables the row again. Only a timeout or a missing
                        // connection shows a toast; other errors just print the stack trace.
                        linear_cancellation_list.setEnabled(true);
                        error.printStackTrace();
                        if (error instanceof TimeoutError) {
                            Toast.makeText(mContext, "Slow internet...", Toast.LENGTH_LONG).show();
                        } else if (error instanceof NoConnectionError) {
                            Toast.makeText(mContext, "No internet connection", Toast.LENGTH_LONG).show();
                        }
                    }
                }
        ) {
            @Override
            protected Map<String, String> getParams() {
                //Creating parameters
                Map<String, String> params = new HashMap<>();

                //Adding parameters to request
                params.put("clinic_id",mPrefManager.getClinicId1());
                // mode, date and shift come from the tapped row through the dialog, while did and
                // dpass come from the constructor.
                params.put("mode", mode);
                params.put("date", date);
                params.put("shift", shift);
                params.put("id", did);
                params.put("pass", dpass);

                // The password is left out of the log
                Map<String, String> loggedParams = new HashMap<>(params);
                // Removing pass from the copy keeps it in params, which is the map Volley sends.
                loggedParams.remove("pass");
                Log.e("Params", "" + loggedParams.toString());


                //returning parameter
                return params;
            }
        };
        // The timeout is 5000 ms with one retry, so the retry waits 5000 + 5000 × 1.0 = 10,000 ms.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(5000,
                1,
                1.0f));
        //Adding the string request to the queue
        AppController.getInstance().cancelPendingRequests(stringRequest);
        // The request is queued on the shared AppController queue under the tag "Config".
        AppController.getInstance().addToRequestQueue(stringRequest, "Config");
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView attaches the item view itself.
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.alert_cancellation_list, parent, false);

        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, int position) {

        // holiday is captured as final, so the Yes handler removes this exact object by identity
        // even if positions shift before the reply arrives.
        final CancelHolidayPOJO holiday = cancelPOJOList.get(position);
        holder.holidayDate.setText(holiday.getHolidayDate());
        holder.shift.setText(holiday.getShift());
        // A reused row may have been hidden by an earlier cancellation.
        holder.linear_cancellation_list.setVisibility(View.VISIBLE);

        holder.txtCancelHoliday.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AlertDialog.Builder alertDialog = new AlertDialog.Builder(mContext);
                // Setting Dialog Message
                alertDialog.setMessage("Do you want to cancel holiday for date : " + holder.holidayDate.getText().toString() + ".?");
                alertDialog.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // The row stays disabled until the reply or error handler enables it
                        // again.
                        holder.linear_cancellation_list.setEnabled(false);
                        callHolidayJSON("cancellation", holder.shift.getText().toString(), holder.holidayDate.getText().toString(), holder.linear_cancellation_list, holiday);
                    }
                });
                // No just closes the dialog and sends nothing.
                alertDialog.setNegativeButton("No", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {

                    }
                }).show();

            }
        });
    }


    @Override
    public int getItemCount() {
        // The count comes from the static list, so it reflects removals made by any instance.
        return cancelPOJOList.size();
    }
}
