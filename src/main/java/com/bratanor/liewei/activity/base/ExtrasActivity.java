/*
 * Shows every extra of its starting Intent as a "key: value" line in a plain TextView; with no
 * extras the screen is blank.
 */
package com.bratanor.liewei.activity.base;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

public class ExtrasActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StringBuilder text = new StringBuilder();
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            for (String key : extras.keySet()) {
                // Values go through StringBuilder.append(Object), so null prints as "null".
                text.append(key).append(": ").append(extras.get(key)).append('\n');
            }
        }
        TextView view = new TextView(this);
        view.setText(text);
        setContentView(view);
    }
}
