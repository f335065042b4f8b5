/*
 * Handles an incoming deep link by reading its url, passtype, value and checkinUrl query
 * parameters, then routing to another screen without showing any UI of its own. When the passtype
 * matches stored passes, it opens WebViewCheckin with the first pass's id, the check-in URL, the
 * value and every matching serial number. When no pass matches, it saves the value and check-in
 * URL to preferences and opens RegisterActivity with the url parameter. A link with no passtype
 * opens RegisterActivity directly. Every branch calls finish, so this activity does not stay on
 * the back stack.
 */
package co.norvirel.mywallet.DeepLink;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import co.norvirel.mywallet.RegisterActivity;
import co.norvirel.mywallet.Util.MyLog;
import co.norvirel.mywallet.WebView.WebViewCheckin;
import co.norvirel.mywallet.config.AppPreference;
import co.norvirel.mywallet.database.DatabasePassHelper;
import co.norvirel.mywallet.model.PassModel;

import java.util.ArrayList;
import java.util.List;

public class DeepLinkActivity extends Activity {
    public final static String KEY_SCAN ="KEY_SCAN";
    /**
     * Fields start as empty strings, so a launch without a hierarchical URI falls through to the
     * plain RegisterActivity branch with an empty scan value.
     */
    private String SCAN="";
    private String pass_type="";
    private String checkin_url = "";
    private String value="";
    private List<PassModel> passModelList;
    private DatabasePassHelper passDB;
    private List<String> serailList = new ArrayList<>();
    private AppPreference appPreference;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Uri data = getIntent().getData();
        appPreference=new AppPreference(this);
        // getQueryParameter returns null for a missing parameter, so any of these fields can
        // become null here; the pass_type null check below relies on that.
        if (data != null && data.isHierarchical()) {
            String uri = this.getIntent().getDataString();
            SCAN=data.getQueryParameter("url");
            pass_type=data.getQueryParameter("passtype");
            value=data.getQueryParameter("value");
            checkin_url=data.getQueryParameter("checkinUrl");
            MyLog.e("DeepLinkActivity", "Deep link clicked " + uri);
            MyLog.e("DeepLinkActivity","pass_type "+pass_type+"value "+value+"checkin_url "+checkin_url);

        }

        if (pass_type != null && !pass_type.equals("")) {
            passDB=new DatabasePassHelper(this);
            passModelList = passDB.SelectPassTypeIdentifier(pass_type);
            if(passModelList!=null){
                if(passModelList.size()>0){
                    for(PassModel passModel:passModelList){
                        serailList.add(passModel.getSerialnumber());
                    }
                    MyLog.e("DeepLinkActivity","serailList "+serailList);
                    Intent intent = new Intent(DeepLinkActivity.this, WebViewCheckin.class);
                    intent.putExtra("pass_id",passModelList.get(0).getPass_id());
                    intent.putExtra("url",checkin_url);
                    intent.putExtra("value",value);
                    // The cast holds because serailList is created as an ArrayList.
                    intent.putStringArrayListExtra("serail_list", (ArrayList<String>) serailList);
                    startActivity(intent);
                    finish();
                }else{
                    // The check-in value and URL go to preferences rather than into the intent,
                    // which carries only the scan value.
                    appPreference.setValueString("PREF_CHECKIN_DATA",value);
                    appPreference.setValueString("PREF_CHECKIN_URL",checkin_url);
                    Intent intent = new Intent(DeepLinkActivity.this, RegisterActivity.class);
                    intent.putExtra(KEY_SCAN,SCAN);
                    startActivity(intent);
                    finish();
                }
            }else{
                appPreference.setValueString("PREF_CHECKIN_DATA",value);
                appPreference.setValueString("PREF_CHECKIN_URL",checkin_url);
                Intent intent = new Intent(DeepLinkActivity.this, RegisterActivity.class);
                intent.putExtra(KEY_SCAN,SCAN);
                startActivity(intent);
                finish();
            }

        }else{
            Intent intent = new Intent(DeepLinkActivity.this, RegisterActivity.class);
            intent.putExtra(KEY_SCAN,SCAN);
            startActivity(intent);
            finish();
        }
    }
}
