package valdaza.efountain.com.offerwall;

import android.app.Activity;
import android.os.Bundle;
import android.view.Menu;

import com.facebook.R;

public class MainActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // com.facebook.R is this project's own R, which aapt writes again under that package.
        setContentView(R.layout.abc_action_bar_title_item);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.main, menu);
        return true;
    }
}
