/*
 * Sends the FCM token and a profile of the install to the app's server as JSON. register starts an
 * AsyncTask whose doInBackground builds the server URL from a string resource, gathers device,
 * app, purchase, referral and social fields, and POSTs them. onPostExecute then hands the response
 * body, or null on any failure, to the RegistrationCallback on the main thread.
 */
package bible.catholique.fillion.athenieattaque;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;

import bible.catholique.fillion.EmbrasRompue;
import bible.catholique.fillion.R;
import bible.catholique.fillion.contenaverra.AppUtils;

import java.io.IOException;
import java.util.Locale;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicHeader;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

public enum PushRegistrar {
    INSTANCE;
    /**
     * Each call starts a new task; AsyncTask.execute has to be called from the main thread.
     */
    void register(String regId, RegistrationCallback callback){
        new RegisterTask(regId, callback).execute();
    }
    static class RegisterTask extends AsyncTask<String, Void, String> {
        private final String regId;
        private final RegistrationCallback callback;

        RegisterTask(String regId, RegistrationCallback callback) {
            this.regId = regId;
            this.callback = callback;
        }
        @Override
        protected String doInBackground(String... arg0) {

            AppUtils appUtils = AppUtils.INSTANCE;
            Context context = EmbrasRompue.getAppContext();
            // Reads the "BiblePreferences" file, not the default preferences that PardesInfame
            // writes the token into.
            SharedPreferences prefs = context.getSharedPreferences("BiblePreferences", Context.MODE_PRIVATE);
            String purchaseInfo = prefs.getString("purchaseInfo", "");
            int removeAds = prefs.getInt("removeAds", 0);

            String serverUrl = context.getResources().getString(R.string.udemeuPublii) + "push";
            if (!(serverUrl.endsWith("\\") || serverUrl.endsWith("/"))) {
                serverUrl += "/";
            }
            if (serverUrl.startsWith("http://")) {
                serverUrl = "https://" + serverUrl.substring("http://".length());
            } else if (!serverUrl.startsWith("https://")) {
                serverUrl = "https://" + serverUrl;
            }
            JSONObject data = new JSONObject();
            try {
                data.put("gcm_regid", regId);
                data.put("name", appUtils.getAppName());
                data.put("package", context.getPackageName());
                data.put("version", appUtils.getAndroidVersion());
                data.put("language", Locale.getDefault().toString());
                data.put("country", appUtils.getCountry(context));
                data.put("ver_code", appUtils.getVersionCode(context));
                data.put("ver_name", appUtils.getVersionName(context));
                data.put("source", appUtils.getInstallSource(context));
                data.put("billing", purchaseInfo);
                // Codes 1 to 5 select the status stored under "fb", "tw", "ig", "wa" and "ch".
                data.put("fb", appUtils.getSocialStatus(1, context));
                data.put("tw", appUtils.getSocialStatus(2, context));
                data.put("ig", appUtils.getSocialStatus(3, context));
                data.put("wa", appUtils.getSocialStatus(4, context));
                data.put("ch", appUtils.getSocialStatus(5, context));
                data.put("ads", removeAds);
                data.put("uid", appUtils.getUserId(context));
                data.put("ref", prefs.getString("installRef", "0"));
                // Booleans are sent as 1 or 0.
                data.put("debug", appUtils.isDebuggable(context) ? 1 : 0);
                data.put("emulator", appUtils.isEmulator(context) ? 1 : 0);
                String resp = null;
                BasicHttpParams params = new BasicHttpParams();
                // Both connecting and waiting for data time out after 10 seconds.
                HttpConnectionParams.setConnectionTimeout(params, 10000);
                HttpConnectionParams.setSoTimeout(params, 10000);
                HttpClient client = new DefaultHttpClient(params);
                StringEntity stringEntity = new StringEntity(data.toString());
                stringEntity.setContentType(
                        new BasicHeader("Content-Type", "application/json"));
                HttpPost request = new HttpPost(serverUrl + "api-user/");
                request.setEntity(stringEntity);
                // The body is returned whatever the HTTP status code is.
                HttpResponse response = client.execute(request);
                // An error while reading the body leaves resp null, and null is returned.
                try {
                    resp = EntityUtils.toString(response.getEntity());
                } catch (IOException e) {
                    e.printStackTrace();
                }
                return resp;
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(final String msg) {
            // Runs on the main thread, so the callback may touch UI or preferences directly.
            callback.onResult(msg);
        }
    }
}
