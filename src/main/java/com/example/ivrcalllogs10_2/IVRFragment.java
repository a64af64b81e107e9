/*
 * Fetches the signed-in user's IVR call logs and lists them, letting a tap open the dialer for
 * that number. onCreateView and onResume each read user_id from the stored login JSON and start a
 * CallLogs task. That task POSTs mode ivr to the get_logs endpoint in the background and parses
 * the data array into parallel lists of number, date, key text and status. It then binds them
 * through MyAdapter on the UI thread. The listView field set in onCreateView is shared with the
 * task, so the view must be inflated before any task reaches its UI step.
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

public class IVRFragment extends Fragment {
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";
    private String mParam1;
    private String mParam2;
    ListView listView;
    TextView textView;
    /**
     * Gathers the mobile numbers of all rows parsed so far, across every fetch; it is only
     * appended to here.
     */
    ArrayList<String>arrayName=new ArrayList<>();

    /**
     * The framework restores fragments through a public no-argument constructor, so this must
     * remain even though it is empty.
     */
    public IVRFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without a creation Bundle, both parameters keep their null defaults.
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View v=inflater.inflate(R.layout.fragment_i_v_r, container, false);
        // Inflated only so textView can be found; this row view is not added to the returned
        // layout.
        View v2=inflater.inflate(R.layout.row, container, false);
        listView=v.findViewById(R.id.listViewIvr);
        textView=v2.findViewById(R.id.textView4);
        JSONObject jsonInput=new JSONObject();
        JSONObject jsonObject=new JSONObject();
        String prefString;
        try {
            // Login data lives under data_info as JSON text. When absent, the empty default makes
            // the JSONObject constructor throw, which leads to the sign-in toast.
            prefString = getActivity().getSharedPreferences("AppPrefs", Context.MODE_PRIVATE).getString("data_info", "");
            jsonInput=new JSONObject(prefString);
            Log.i("pref string : ",jsonInput.toString());
            // Only user_id is forwarded to the task. If the stored object lacks it, get throws and
            // the same toast appears.
            jsonObject.put("user_id",jsonInput.get("user_id")).toString();
            // The id travels as a JSON string because the task's parameters are Strings;
            // doInBackground parses it again.
            new CallLogs().execute(jsonObject.toString());
        }catch (Exception e){
            // Every failure above is reported with this one message, whatever its cause.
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
            // Reads the preferences afresh on each resume, so a sign-in made on another screen is
            // picked up when the user comes back.
            prefString = getActivity().getSharedPreferences("AppPrefs", Context.MODE_PRIVATE).getString("data_info", "");
            jsonInput=new JSONObject(prefString);
            Log.i("pref string : ",jsonInput.toString());
            jsonObject.put("user_id",jsonInput.get("user_id")).toString();
            new CallLogs().execute(jsonObject.toString());
        }catch (Exception e){
            // As in onCreateView, any failure in reading the id is shown as a request to sign in,
            // and no task is started.
            Toast.makeText(getContext(), "Please sign in to Application", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Runs the HTTP request and parsing off the main thread and returns null. With no
     * onPostExecute, the list is updated through runOnUiThread from inside doInBackground.
     */
    private class CallLogs extends AsyncTask<String,Integer,String> {
        @Override
        protected String doInBackground(String... strings) {
            Integer cnt=0;
            HttpURLConnection httpURLConnection = null;
            try {
                // The base address comes from Utility; the same get_logs path serves all log
                // lists, and the mode field picks which one.
                URL url = new URL(Utility.getMainUrl()+"/get_logs");

                httpURLConnection = (HttpURLConnection) url.openConnection();
                httpURLConnection.setRequestMethod("POST");
                httpURLConnection.setRequestProperty("Content-Type", "application/json;charset=UTF-8");
                httpURLConnection.setRequestProperty("Accept", "application/json");
                // Must be set before getOutputStream, or the connection will not accept a request
                // body.
                httpURLConnection.setDoOutput(true);
                httpURLConnection.setDoInput(true);
                JSONObject jsonObject=new JSONObject();
                // The body sent is like {"mode":"ivr","user_id":"42","next_number":"0"}. Sending
                // next_number 0 asks for the first batch only.
                jsonObject.put("mode","ivr");
                jsonObject.put("user_id",new JSONObject(strings[0]).get("user_id").toString());
                jsonObject.put("next_number","0");
                Log.i("JSON",jsonObject.toString());
                // Getting the output stream commits the request headers, so they all have to be
                // set above this line.
                DataOutputStream wr = new DataOutputStream(httpURLConnection.getOutputStream());
                wr.writeBytes(jsonObject.toString());

                // For 4xx and 5xx replies, getInputStream throws IOException and the rest of this
                // try block is skipped.
                InputStream inputStream = httpURLConnection.getInputStream();
                StringBuffer buffer = new StringBuffer();
                // Decodes the reply as UTF-8, appending up to 1024 chars per read until read
                // reports -1.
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
                // Error statuses have already thrown at getInputStream, so any status here is a
                // non-error one. Anything but 200 is only logged, and the body is still parsed.
                if (httpURLConnection.getResponseCode() == HttpURLConnection.HTTP_OK) {
                    if (responseString.contains("success")) {
                    } else if (responseString.contains("fail")) {

                    }
                }else{
                    Log.i("STATUS",String.valueOf(httpURLConnection.getResponseCode()));
                }
                httpURLConnection.disconnect();
                // Expects an object with a data array. A body that is not JSON, or has no data
                // key, throws and leaves the list unchanged.
                JSONObject jsonObject1=new JSONObject(responseString);
                JSONArray jsonArray=new JSONArray(jsonObject1.get("data").toString());
                ArrayList<String>pressKey;
                ArrayList<String>statusStr;
                // These lists share indices, so position i in the adapter and in the click handler
                // refer to the same log entry.
                ArrayList<String>mobileNos=new ArrayList<String>();
                ArrayList<String>dateStr=new ArrayList<String>();
                pressKey=new ArrayList<>();
                statusStr=new ArrayList<>();
                for(int i=0;i<jsonArray.length();i++){
                    JSONObject jsonObject2=jsonArray.getJSONObject(i);
                    System.out.println(jsonObject2);
                    Log.i("",jsonObject2.toString());
                    // New formatters are made per row; both follow the device's default locale and
                    // time zone.
                    SimpleDateFormat displayFormat=new SimpleDateFormat("dd-MM-yyyy h:mm a");
                    SimpleDateFormat formatter=new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                    // yyyy-MM-dd HH:mm:ss becomes dd-MM-yyyy h:mm a; for example, 09:07:00 is
                    // shown as 9:07 AM. A date that will not parse throws.
                    Date date=formatter.parse(jsonObject2.get("crate_date").toString());
                    String dateCurrent=displayFormat.format(date);
                    System.out.println(dateCurrent);
                    cnt++;
                    // Every entry needs mobile_number, crate_date, press_key and call_status. A
                    // single missing key throws and discards the whole response.
                    arrayName.add(jsonObject2.get("mobile_number").toString());
                    mobileNos.add(jsonObject2.get("mobile_number").toString());
                    dateStr.add(dateCurrent);
                    // An empty press_key is kept empty so the row shows no key text; otherwise,
                    // for example, 5 becomes "Key pressed 5".
                    if(jsonObject2.get("press_key").toString().isEmpty()){
                        pressKey.add(jsonObject2.get("press_key").toString());
                    }else
                        pressKey.add("Key pressed "+jsonObject2.get("press_key").toString());
                    // Upper-cases the first character and lower-cases the rest, so "NO ANSWER"
                    // shows as "No answer". An empty status makes substring throw.
                    statusStr.add(jsonObject2.get("call_status").toString().substring(0,1).toUpperCase()+ jsonObject2.get("call_status").toString().substring(1).toLowerCase());
                }
                // List views must be touched on the UI thread. A detached fragment makes
                // getActivity() return null, and that exception is caught below.
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The Runnable captures these local lists, which is why they are locals
                        // that are never reassigned.
                        final MyAdapter myAdapter=new MyAdapter(getContext(),mobileNos.toArray(new String[String.valueOf(mobileNos.size()).length()]),
                                dateStr.toArray(new String[String.valueOf(dateStr.size()).length()]),pressKey.toArray(new String[String.valueOf(pressKey.size()).length()]),statusStr.toArray(new String[String.valueOf(statusStr.size()).length()]));
                        // The listener is replaced with each fetch, so it always reads the
                        // mobileNos that belong to the adapter set below.
                        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                            @Override
                            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                                Intent intent = new Intent(Intent.ACTION_DIAL);
                                // The dialer opens with the number filled in and waits for the
                                // user; for example, 9876543210 becomes tel:9876543210.
                                intent.setData(Uri.parse("tel:" + mobileNos.get(position)));
                                startActivity(intent);

                            }
                        } );
                        // Swaps in the new rows in one step. When a fetch fails before this point,
                        // the earlier rows remain.
                        listView.setAdapter(myAdapter);
                    }
                });

            } catch (Exception e) {
                // All errors from the request, JSON parsing or date parsing end up only in the
                // stack trace log.
                e.printStackTrace();
            } finally {
                // Releases the connection on failures too; a second disconnect does nothing.
                if (httpURLConnection != null) httpURLConnection.disconnect();
            }
            // Nothing reads this result, since the task defines no onPostExecute.
            return null;
        }
    }
}
