/*
 * Fetches the signed-in user's bulk call logs from the server and lists them with tap-to-dial.
 * onCreateView reads the stored user JSON, takes its user_id and hands it to the CallLogs task.
 * CallLogs POSTs to the get_logs endpoint off the main thread and turns the returned data array
 * into four parallel lists: number, display date, key text and status. It then switches to the UI
 * thread to bind them through MyAdapter. The task reads the listView field that onCreateView sets,
 * so the view must exist before the task's UI step runs.
 */
package com.example.ivrcalllogs10_2;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import java.io.DataOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONObject;

public class BulkFragment extends Fragment {
    // argument keys
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";
    private String mParam1;
    private String mParam2;
    ListView listView;
    TextView textView;
    /**
     * Collects the mobile number of every row parsed by any fetch; the code here only appends to
     * it.
     */
    ArrayList<String>arrayName=new ArrayList<>();

    /**
     * Fragments are re-created by the framework through a public no-argument constructor, so one
     * must exist even though it does nothing.
     */
    public BulkFragment() {

        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments are only present when the fragment was built with a Bundle; otherwise both
        // params stay null.
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View v=inflater.inflate(R.layout.fragment_bulk, container, false);
        // This row layout is inflated only to look up textView; it is never attached to the
        // returned view.
        View v2=inflater.inflate(R.layout.row, container, false);
        listView=v.findViewById(R.id.listViewBulk);
        textView=v2.findViewById(R.id.textView4);
        JSONObject jsonInput=new JSONObject();
        JSONObject jsonObject=new JSONObject();
        String prefString;
        try {
            // The login data is stored as a JSON string under data_info. The empty default makes
            // new JSONObject throw when nobody has signed in, and that is what sends control to
            // the sign-in toast.
            prefString = getActivity().getSharedPreferences("AppPrefs", Context.MODE_PRIVATE).getString("data_info", "");
            jsonInput=new JSONObject(prefString);
            Log.i("pref string : ",jsonInput.toString());
            // Only user_id is copied into the task input. A stored object without that key throws
            // here and also ends in the toast.
            jsonObject.put("user_id",jsonInput.get("user_id")).toString();
            // The task gets the user id as a JSON string and re-parses it in doInBackground,
            // because AsyncTask parameters here are plain Strings.
            new CallLogs().execute(jsonObject.toString());
        }catch (Exception e){
            // Any failure in the try block, whether missing preferences, bad JSON or a missing
            // user_id, shows the same sign-in message.
            Toast.makeText(getContext(), "Please sign in to Application", Toast.LENGTH_SHORT).show();
        }
        // Runs whether or not the try block succeeded. After a failure, jsonObject is still {}, so
        // the task's user_id lookup throws and is absorbed by the task's own catch.
        new CallLogs().execute(jsonObject.toString());
        return v;

    }
    /**
     * Does the network call and parsing on a background thread and returns null. It has no
     * onPostExecute, so all UI work goes through runOnUiThread inside doInBackground.
     */
    private class CallLogs extends AsyncTask<String,Integer,String> {
        @Override
        protected String doInBackground(String... strings) {
            Integer cnt=0;
            HttpURLConnection httpURLConnection = null;
            try {
                // Utility supplies the server base URL; get_logs is shared by all log lists, which
                // are told apart by the mode field.
                URL url = new URL(Utility.getMainUrl()+"/get_logs");

                httpURLConnection = (HttpURLConnection) url.openConnection();
                httpURLConnection.setRequestMethod("POST");
                httpURLConnection.setRequestProperty("Content-Type", "application/json;charset=UTF-8");
                httpURLConnection.setRequestProperty("Accept", "application/json");
                // setDoOutput must be set before getOutputStream so the connection accepts a
                // request body for the POST.
                httpURLConnection.setDoOutput(true);
                httpURLConnection.setDoInput(true);
                JSONObject jsonObject=new JSONObject();
                // The request body looks like {"mode":"bulk","user_id":"42","next_number":"0"}.
                // next_number is always 0 here, so only the first batch the server returns is
                // requested.
                jsonObject.put("mode","bulk");
                jsonObject.put("user_id",new JSONObject(strings[0]).get("user_id").toString());
                jsonObject.put("next_number","0");
                Log.i("JSON",jsonObject.toString());
                // Opening the output stream sends the headers, so all setRequestProperty calls
                // must come before this line.
                DataOutputStream wr = new DataOutputStream(httpURLConnection.getOutputStream());
                wr.writeBytes(jsonObject.toString());

                // getInputStream throws IOException for 4xx and 5xx statuses, which skips the rest
                // of this try block.
                InputStream inputStream = httpURLConnection.getInputStream();
                StringBuffer buffer = new StringBuffer();
                // The reply is decoded as UTF-8 and read 1024 chars at a time until read returns
                // -1 at end of stream.
                Reader reader = new InputStreamReader(inputStream, "UTF-8");
                int read;
                char[] chars = new char[1024];
                while ((read = reader.read(chars)) != -1)
                    buffer.append(chars, 0, read);
                reader.close();

                String responseString = buffer.toString();
                System.out.println("-----------------> responseString : " + responseString);
                Log.i("----->", responseString);
                wr.flush();
                wr.close();
                Log.i("RESPONSE STRING : ", responseString);
                // Because error statuses already threw at getInputStream, reaching this point
                // means some non-error status. Only a status other than 200 is logged, and parsing
                // continues either way.
                if (httpURLConnection.getResponseCode() == HttpURLConnection.HTTP_OK) {
                    if (responseString.contains("success")) {
                    } else if (responseString.contains("fail")) {

                    }
                }else{
                    Log.i("STATUS",String.valueOf(httpURLConnection.getResponseCode()));
                }
                httpURLConnection.disconnect();
                // The reply must be a JSON object whose data field holds an array. A missing data
                // key or a non-JSON body throws, and no list is shown.
                JSONObject jsonObject1=new JSONObject(responseString);
                JSONArray jsonArray=new JSONArray(jsonObject1.get("data").toString());
                ArrayList<String>pressKey;
                ArrayList<String>statusStr;
                // The four lists stay index-aligned: row i of the adapter and the click handler
                // both read entry i from each list.
                ArrayList<String>mobileNos=new ArrayList<String>();
                ArrayList<String>dateStr=new ArrayList<String>();
                pressKey=new ArrayList<>();
                statusStr=new ArrayList<>();
                for(int i=0;i<jsonArray.length();i++){
                    JSONObject jsonObject2=jsonArray.getJSONObject(i);
                    System.out.println(jsonObject2);
                    Log.i("",jsonObject2.toString());
                    // Both formatters are rebuilt for every row and use the device's default
                    // locale and time zone for parsing and display.
                    SimpleDateFormat displayFormat=new SimpleDateFormat("dd-MM-yyyy h:mm a");
                    SimpleDateFormat formatter=new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                    // Reformats yyyy-MM-dd HH:mm:ss into dd-MM-yyyy h:mm a, so a time of 09:07:00
                    // shows as 9:07 AM. An unparsable date throws and drops the whole list.
                    Date date=formatter.parse(jsonObject2.get("crate_date").toString());
                    String dateCurrent=displayFormat.format(date);
                    System.out.println(dateCurrent);
                    cnt++;
                    // Each element must have mobile_number, crate_date, press_key and call_status.
                    // If any key is missing, get throws and the whole batch is dropped.
                    arrayName.add(jsonObject2.get("mobile_number").toString());
                    mobileNos.add(jsonObject2.get("mobile_number").toString());
                    dateStr.add(dateCurrent);
                    // An empty press_key is stored as-is, so the row shows nothing. A value such
                    // as 3 becomes "Key pressed 3".
                    if(jsonObject2.get("press_key").toString().isEmpty()){
                        pressKey.add(jsonObject2.get("press_key").toString());
                    }else
                        pressKey.add("Key pressed "+jsonObject2.get("press_key").toString());
                    // Capitalises only the first letter, so "ANSWERED" and "answered" both become
                    // "Answered". A status needs at least one character, or substring throws.
                    statusStr.add(jsonObject2.get("call_status").toString().substring(0,1).toUpperCase()+ jsonObject2.get("call_status").toString().substring(1).toLowerCase());
                }
                // Views may only be changed on the UI thread. If the fragment is detached by now,
                // getActivity() returns null and the exception falls to the catch below.
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The lists are captured by this Runnable, which is why they are
                        // effectively final locals rather than fields.
                        final MyAdapter myAdapter=new MyAdapter(getContext(),mobileNos.toArray(new String[String.valueOf(mobileNos.size()).length()]),
                                dateStr.toArray(new String[String.valueOf(dateStr.size()).length()]),pressKey.toArray(new String[String.valueOf(pressKey.size()).length()]),statusStr.toArray(new String[String.valueOf(statusStr.size()).length()]));
                        // Each new fetch installs a fresh listener bound to that fetch's
                        // mobileNos, so taps always match the adapter installed alongside it.
                        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                            @Override
                            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                                Intent intent = new Intent(Intent.ACTION_DIAL);
                                // ACTION_DIAL opens the dialer with the number pre-filled but does
                                // not place the call. For example, 9876543210 becomes
                                // tel:9876543210.
                                intent.setData(Uri.parse("tel:" + mobileNos.get(position)));
                                startActivity(intent);
                            }
                        } );
                        // Replacing the adapter swaps the whole list. A failed fetch never reaches
                        // here, so the previous rows stay visible.
                        listView.setAdapter(myAdapter);
                    }
                });

            } catch (Exception e) {
                // Network, JSON and date errors are all only printed. The user sees no message
                // from the task itself.
                e.printStackTrace();
            } finally {
                // Releases the connection on failures too; a second disconnect does nothing.
                if (httpURLConnection != null) httpURLConnection.disconnect();
            }
            // The result is unused because the task has no onPostExecute.
            return null;
        }
    }
}
