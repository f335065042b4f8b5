/*
 * Shows the back side of a pass: the pass is loaded from the database by the "KEY_PASS_ID" extra
 * and handed, with the "KEY_BYTE_ARRAY" bytes, to a Backpass2Fragment.
 */
package co.norvirel.mywallet;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentTransaction;

import co.norvirel.mywallet.database.DatabasePassHelper;
import co.norvirel.mywallet.fragment.Backpass2Fragment;
import co.norvirel.mywallet.model.PassModel;

public class BackPassActivity extends AppCompatActivity{

    private static final String TAG = BackPassActivity.class.getName();

    private String PASS_ID;

    private DatabasePassHelper passDB;

    public static final String KEY_BYTE_ARRAY = "KEY_BYTE_ARRAY";

    private byte[] bytes;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_back_pass);
        // Both extras are read from this bundle, so the activity must be started with extras
        // present.
        Bundle bundle = getIntent().getExtras();
        PASS_ID = bundle.getString("KEY_PASS_ID");
        bytes = bundle.getByteArray(KEY_BYTE_ARRAY);
        passDB = new DatabasePassHelper(this);
        PassModel lPass = passDB.SelectPass(PASS_ID);
        // Only on first creation; after a configuration change the fragment manager restores the
        // existing fragment instead of adding a second one.
        if (savedInstanceState == null) {
            Backpass2Fragment fragment = Backpass2Fragment.newInstance(lPass, bytes);

            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            transaction.replace(R.id.fragmentContainer, fragment);

            transaction.setCustomAnimations(R.animator.slide_up, R.animator.slide_down, R.animator.slide_up, R.animator.slide_down);

            // commitAllowingStateLoss lets the commit go through even if the activity state has
            // already been saved.
            transaction.commitAllowingStateLoss();
        }
    }
}
