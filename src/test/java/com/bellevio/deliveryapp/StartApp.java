package com.bellevio.deliveryapp;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Starts the app in its host, Robolectric, with the sample data in stubs/, as Android starts it
 * from its launcher, and prints the screen's title and rows. Run: mvn -B test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        Activity launcher = Robolectric.buildActivity(Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch).setup().get();

        System.out.println(launcher.getTitle());
        ListView list = launcher.findViewById(R.id.list_view_categories);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            System.out.println("  " + ((TextView) list.getAdapter().getView(i, null, list)).getText());
        }
    }
}
