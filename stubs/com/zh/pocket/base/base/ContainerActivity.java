// Stands in for the pocket SDK's screen host: the activity its fragments (game and mall screens) run in.
package com.zh.pocket.base.base;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.zh.pocket.base.common.config.LEConfig;

/**
 * Shows the root screen named by EXTRA_FRAGMENT directly in android.R.id.content; the screens it
 * opens replace it there on the back stack.
 */
public class ContainerActivity extends FragmentActivity {

    public static final String EXTRA_FRAGMENT = "fragment";

    public static Intent newIntent(Context c, Class<? extends Fragment> root) {
        return new Intent(c, ContainerActivity.class).putExtra(EXTRA_FRAGMENT, root.getName());
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LEConfig.sContext = getApplicationContext();
        if (savedInstanceState == null) {
            Fragment f = getSupportFragmentManager().getFragmentFactory()
                    .instantiate(getClassLoader(), getIntent().getStringExtra(EXTRA_FRAGMENT));
            getSupportFragmentManager().beginTransaction().add(android.R.id.content, f).commit();
        }
    }
}
