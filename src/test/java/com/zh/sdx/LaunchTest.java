/*
 * Checks that opening the launcher leads to the map screen, with its action bar showing, the user
 * button present and the map, wallet, service, scan, position and list controls all visible.
 */
package com.zh.sdx;

import com.zh.sdx.activity.LauncherActivity;
import com.zh.sdx.activity.MainActivity;

import org.junit.Test;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

public class LaunchTest extends AppTest {

    @Test
    public void launcherOpensTheMapScreen() {
        open(LauncherActivity.class);
        MainActivity main = next(MainActivity.class);
        assertTrue(main.getSupportActionBar().isShowing());
        assertNotNull(main.findViewById(R.id.user));
        for (int id : new int[]{R.id.map, R.id.wallet, R.id.service, R.id.sacn_code, R.id.position, R.id.list}) {
            assertTrue(main.findViewById(id).isShown());
        }
    }
}
