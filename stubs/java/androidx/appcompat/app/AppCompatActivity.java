// Stand-in for androidx.appcompat's AppCompatActivity (not served here): a plain platform Activity,
// which already has every member the app calls on it.
package androidx.appcompat.app;

import android.app.Activity;

public class AppCompatActivity extends Activity {
}
