/*
 * Starts the WSU server, then sets up NewMainActivity, LoginActivity and MainActivity in turn and
 * prints each one's view tree. show(Activity) finds the content root, and show(View, String) walks
 * it depth-first, one line per view, indenting two more spaces per level. Each line gives the
 * view's class, its resource name, any text and hint, and a WebView's last loaded URL. Nothing is
 * asserted: the printed output is the result.
 */
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.tordevia.vlc.ui.LoginActivity;
import com.tordevia.vlc.ui.MainActivity;
import com.tordevia.vlc.ui.NewMainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import wsu.WsuStandIn;

/**
 * Starts the app in its host (Robolectric), with the WSU stand-in, and prints what its screens
 * show: mvn -q test -Dtest=AppStart
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

    @Test
    public void start() throws Exception {
        // The server is started before any activity is set up, so whatever a screen sends during
        // setup can reach it.
        WsuStandIn.start();
        show(Robolectric.buildActivity(NewMainActivity.class).setup().get());
        show(Robolectric.buildActivity(LoginActivity.class).setup().get());
        show(Robolectric.buildActivity(MainActivity.class).setup().get());
    }

    private static void show(Activity activity) {
        System.out.println("== " + activity.getClass().getSimpleName());
        show(activity.getWindow().getDecorView().findViewById(android.R.id.content), "  ");
    }

    private static void show(View view, String indent) {
        StringBuilder line = new StringBuilder(indent).append(view.getClass().getSimpleName());
        // Views with no id are printed by class alone, because getResourceEntryName throws for
        // NO_ID.
        if (view.getId() != View.NO_ID) {
            line.append(" #").append(view.getResources().getResourceEntryName(view.getId()));
        }
        if (view instanceof TextView) {
            TextView text = (TextView) view;
            line.append(" \"").append(text.getText()).append("\"");
            if (text.getHint() != null) {
                line.append(" hint \"").append(text.getHint()).append("\"");
            }
        }
        if (view instanceof WebView) {
            line.append(" loaded ").append(shadowOf((WebView) view).getLastLoadedUrl());
        }
        System.out.println(line);
        // A WebView is a ViewGroup, but its children are skipped: only its loaded URL is printed.
        if (view instanceof ViewGroup && !(view instanceof WebView)) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                show(((ViewGroup) view).getChildAt(i), indent + "  ");
            }
        }
    }
}
