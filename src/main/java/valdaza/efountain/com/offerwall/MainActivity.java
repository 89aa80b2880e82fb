package valdaza.efountain.com.offerwall;

import android.app.Activity;
import android.os.Bundle;
import android.view.Menu;

import com.facebook.R;

public class MainActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Uses layout and menu resources from another library's R class, not resources of its own.
        setContentView(R.layout.abc_action_bar_title_item);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // A bool resource id is passed where a menu resource is expected.
        getMenuInflater().inflate(R.bool.abc_allow_stacked_button_bar, menu);
        return true;
    }
}
