/*
 * Fetches the signed-in user's missed call logs and lists them, with a tap on a row opening the
 * dialer for that number. onCreateView and onResume both read user_id from the login JSON kept in
 * preferences and start a CallLogs task. The task POSTs mode missed to the get_logs endpoint in
 * the background and splits the data array into parallel lists of number, display date, key text
 * and status. It then binds these through MyAdapter on the UI thread. The listView field links the
 * two halves: onCreateView assigns it and the task's UI step uses it.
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

public class MissedFragment extends Fragment {
    // argument keys
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";
    private String mParam1;
    private String mParam2;
    ListView listView;
    TextView textView;
    /**
     * Holds the mobile numbers from every row parsed by any fetch; nothing in this class removes
     * entries.
     */
    ArrayList<String>arrayName=new ArrayList<>();


    /**
     * Needed because the framework re-creates fragments with a public no-argument constructor, for
     * example after a configuration change.
     */
    public MissedFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The params are read only when a Bundle was supplied at creation; otherwise they stay
        // null.
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View v=inflater.inflate(R.layout.fragment_missed, container, false);
        // Inflated just to look up textView; this row is not part of the view returned below.
        View v2=inflater.inflate(R.layout.row, container, false);
        listView=v.findViewById(R.id.listViewMissed);
        textView=v2.findViewById(R.id.textView4);
        JSONObject jsonInput=new JSONObject();
        JSONObject jsonObject=new JSONObject();
        String prefString;
        try {
            // The signed-in user is stored as JSON under data_info. With nothing stored, the empty
            // default fails to parse and the toast is shown instead of fetching.
            prefString = getActivity().getSharedPreferences("AppPrefs", Context.MODE_PRIVATE).getString("data_info", "");
            jsonInput=new JSONObject(prefString);
            Log.i("pref string : ",jsonInput.toString());
            // Copies only user_id into the task input; a stored object without it throws and ends
            // in the toast.
            jsonObject.put("user_id",jsonInput.get("user_id")).toString();
            // Passes the id as a JSON string, since the task takes Strings, and doInBackground
            // parses it back out.
            new CallLogs().execute(jsonObject.toString());
        }catch (Exception e){
            // A single message covers missing preferences, malformed JSON and a missing user_id.
            Toast.makeText(getContext(), "Please sign in to Application", Toast.LENGTH_SHORT).show();
        }
        return v;
    }

    @Override
    public void onResume() {
        super.onResume();
        JSONObject jsonInput=new JSONObject();
        JSONObject jsonObject=new JSONObject();
        String prefString;
        try {
            // Reading preferences here rather than caching them means a sign-in completed
            // elsewhere takes effect on the next resume.
            prefString = getActivity().getSharedPreferences("AppPrefs", Context.MODE_PRIVATE).getString("data_info", "");
            jsonInput=new JSONObject(prefString);
            Log.i("pref string : ",jsonInput.toString());
            jsonObject.put("user_id",jsonInput.get("user_id")).toString();
            new CallLogs().execute(jsonObject.toString());
        }catch (Exception e){
            // When the id cannot be read, no task starts and only this message appears.
            Toast.makeText(getContext(), "Please sign in to Application", Toast.LENGTH_SHORT).show();
        }
    }

    // Background task that fetches the missed call logs and fills the list
    private class CallLogs extends AsyncTask<String,Integer,String>{

        @Override
        protected String doInBackground(String... strings) {
            Integer cnt=0;
            HttpURLConnection httpURLConnection = null;
            try {
                // Utility gives the server base; the shared get_logs path serves every log type,
                // chosen by the mode field.
                URL url = new URL(Utility.getMainUrl()+"/get_logs");

                httpURLConnection = (HttpURLConnection) url.openConnection();
                httpURLConnection.setRequestMethod("POST");
                httpURLConnection.setRequestProperty("Content-Type", "application/json;charset=UTF-8");
                httpURLConnection.setRequestProperty("Accept", "application/json");
                // Has to be set before getOutputStream so the POST body can be written.
                httpURLConnection.setDoOutput(true);
                httpURLConnection.setDoInput(true);
                JSONObject jsonObject=new JSONObject();
                // The body looks like {"mode":"missed","user_id":"42","next_number":"0"}.
                // next_number stays 0, so only the first batch is asked for.
                jsonObject.put("mode","missed");
                jsonObject.put("user_id",new JSONObject(strings[0]).get("user_id").toString());
                jsonObject.put("next_number","0");
                Log.i("JSON",jsonObject.toString());
                // The headers go out once the output stream is obtained, so every request property
                // must be set before this point.
                DataOutputStream wr = new DataOutputStream(httpURLConnection.getOutputStream());
                wr.writeBytes(jsonObject.toString());

                // getInputStream throws IOException on 4xx and 5xx statuses, so nothing after it
                // in this try block runs.
                InputStream inputStream = httpURLConnection.getInputStream();
                StringBuffer buffer = new StringBuffer();
                // Reads the body as UTF-8 in blocks of up to 1024 chars until read returns -1.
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
                // Error statuses have already thrown at getInputStream, so this sees only
                // non-error codes. A code other than 200 is logged, and parsing still goes ahead.
                if (httpURLConnection.getResponseCode() == HttpURLConnection.HTTP_OK) {
                    if (responseString.contains("success")) {
                    } else if (responseString.contains("fail")) {

                    }
                }else{
                    Log.i("STATUS",String.valueOf(httpURLConnection.getResponseCode()));
                }
                httpURLConnection.disconnect();
                // The body must be a JSON object with a data array. Otherwise this throws and the
                // current list is left as it was.
                JSONObject jsonObject1=new JSONObject(responseString);
                JSONArray jsonArray=new JSONArray(jsonObject1.get("data").toString());
                ArrayList<String>pressKey;
                ArrayList<String>statusStr;
                // Kept index-aligned so that adapter row i and click position i refer to the same
                // entry.
                ArrayList<String>mobileNos=new ArrayList<String>();
                ArrayList<String>dateStr=new ArrayList<String>();
                pressKey=new ArrayList<>();
                statusStr=new ArrayList<>();
                for(int i=0;i<jsonArray.length();i++){
                    JSONObject jsonObject2=jsonArray.getJSONObject(i);
                    System.out.println(jsonObject2);
                    Log.i("",jsonObject2.toString());
                    // Created anew for every entry; both formatters use the device's default
                    // locale and time zone.
                    SimpleDateFormat displayFormat=new SimpleDateFormat("dd-MM-yyyy h:mm a");
                    SimpleDateFormat formatter=new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                    // Converts yyyy-MM-dd HH:mm:ss to dd-MM-yyyy h:mm a, so 09:07:00 reads 9:07
                    // AM. A malformed date throws and the list is dropped.
                    Date date=formatter.parse(jsonObject2.get("crate_date").toString());
                    String dateCurrent=displayFormat.format(date);
                    System.out.println(dateCurrent);
                    cnt++;
                    // mobile_number, crate_date, press_key and call_status are all required in
                    // each entry. Missing any of them throws and drops the whole batch.
                    arrayName.add(jsonObject2.get("mobile_number").toString());
                    mobileNos.add(jsonObject2.get("mobile_number").toString());
                    dateStr.add(dateCurrent);
                    // An empty key value is kept empty so no key text is shown; a value of 1, for
                    // example, becomes "Key pressed 1".
                    if(jsonObject2.get("press_key").toString().isEmpty()){
                        pressKey.add(jsonObject2.get("press_key").toString());
                    }else
                        pressKey.add("Key pressed "+jsonObject2.get("press_key").toString());
                    // First letter upper case and the rest lower case, so "missed" becomes
                    // "Missed". The status must be non-empty, or substring throws.
                    statusStr.add(jsonObject2.get("call_status").toString().substring(0,1).toUpperCase()+ jsonObject2.get("call_status").toString().substring(1).toLowerCase());
                }
                // The ListView may only be changed on the UI thread. If the fragment is no longer
                // attached, getActivity() is null and the error is caught below.
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // These locals are captured by the Runnable and never reassigned, which
                        // lets the inner classes use them.
                        final MyAdapter myAdapter=new MyAdapter(getContext(),mobileNos.toArray(new String[String.valueOf(mobileNos.size()).length()]),
                                dateStr.toArray(new String[String.valueOf(dateStr.size()).length()]),pressKey.toArray(new String[String.valueOf(pressKey.size()).length()]),statusStr.toArray(new String[String.valueOf(statusStr.size()).length()]));
                        // A new listener comes with each fetch, so clicks read the mobileNos that
                        // match the adapter installed with it.
                        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                            @Override
                            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                                Intent intent = new Intent(Intent.ACTION_DIAL);
                                // ACTION_DIAL only pre-fills the dialer. For example, 9876543210
                                // becomes tel:9876543210 and the user still has to press call.
                                intent.setData(Uri.parse("tel:" + mobileNos.get(position)));
                                startActivity(intent);

                            }
                        } );
                        // The new adapter replaces all rows at once. A fetch that fails earlier
                        // never gets here, so old rows stay on screen.
                        listView.setAdapter(myAdapter);
                    }
                });

            } catch (Exception e) {
                // Any failure in the request, parsing or date conversion is only written to the
                // log.
                e.printStackTrace();
            } finally {
                // Releases the connection on failures too; a second disconnect does nothing.
                if (httpURLConnection != null) httpURLConnection.disconnect();
            }
            // Unused, as the task defines no onPostExecute.
            return null;
        }
    }
}
