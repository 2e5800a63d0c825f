/*
 * The start: runs the web service replacement and has Robolectric, the app's host here, launch the
 * launcher activity as a device with Play services and the manifest's permissions would. Prints the
 * screen in front and its texts. Run with: mvn -B test -Dtest=AppLauncher
 */
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ixvoza.kolayreklam.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.util.concurrent.InlineExecutorService;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import webservice.WebServer;

@RunWith(RobolectricTestRunner.class)
public class AppLauncher {
    @Test
    public void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        PackageManager packageManager = app.getPackageManager();
        PackageInfo playServices = new PackageInfo();
        playServices.packageName = "com.google.android.gms";
        shadowOf(packageManager).installPackage(playServices);
        PackageInfo self = packageManager.getPackageInfo(app.getPackageName(), PackageManager.GET_PERMISSIONS);
        // Every permission the manifest requests is granted at once, whereas a device running
        // Android 6 or later grants dangerous permissions only when the user allows them at
        // runtime.
        shadowOf(app).grantPermissions(self.requestedPermissions);
        // AsyncTask work runs inline on the calling thread here, whereas on a device it runs on a
        // background thread.
        ShadowPausedAsyncTask.overrideExecutor(new InlineExecutorService());
        WebServer server = new WebServer(WebServer.PORT, app.getString(R.string.a_user), app.getString(R.string.a_pwd), self.versionName);
        server.start();
        try {
            Intent launch = packageManager.getLaunchIntentForPackage(app.getPackageName());
            Activity front = Robolectric.buildActivity(Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch).setup().get();
            shadowOf(Looper.getMainLooper()).idle();
            for (Intent next; front.isFinishing() && (next = shadowOf(front).getNextStartedActivity()) != null;) {
                front = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
                shadowOf(Looper.getMainLooper()).idle();
            }
            System.out.println("In front: " + front.getClass().getSimpleName());
            print(front.getWindow().getDecorView());
        } finally {
            server.stop();
        }
    }

    private static void print(View view) {
        if (view instanceof TextView && view.isShown()) {
            TextView text = (TextView) view;
            System.out.println("  " + (text.getText().length() > 0 ? text.getText() : "[" + text.getHint() + "]"));
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
