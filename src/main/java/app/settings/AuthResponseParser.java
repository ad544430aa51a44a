package app.settings;

import android.content.Context;

import com.google.gson.Gson;

import net.pelvoza.enterprisedevicekiosklockdown.pojo.AuthentAllHttpAccess;

/**
 * Maps a response code to a parsed result. endpoint, context and logTag are stored but never read
 * here.
 */
public class AuthResponseParser {

    String endpoint;
    Context context;
    String logTag = "HttpHelper";

    public AuthResponseParser(String endpoint, Context context) {
        this.endpoint = endpoint;
        this.context = context;
    }

    /**
     * Codes 12 and 13 parse the body as AuthentAllHttpAccess and return null if parsing fails. Any
     * other code returns the Gson instance, so callers must check the type.
     */
    public Object parseResponse(int responseCode, String responseBody){
        Gson gson1 = new Gson();
        // Any other response code returns the converter itself.
        Object onResponse = gson1;

        switch (responseCode){
            case 12:
               try {
                   AuthentAllHttpAccess response = gson1.fromJson(responseBody, AuthentAllHttpAccess.class);
                   onResponse = response;
               }catch (Exception e){
                   e.printStackTrace();
                   onResponse = null;
               }

        break;

            case 13:
                try {
                    AuthentAllHttpAccess response = gson1.fromJson(responseBody, AuthentAllHttpAccess.class);
                    onResponse = response;
                }catch (Exception e){
                    e.printStackTrace();
                    onResponse = null;
                }

                break;
        }
        return onResponse;
    }


}
