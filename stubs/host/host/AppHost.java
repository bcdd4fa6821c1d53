package host;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import standin.Backend;

import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Collections;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The start: the app's host here. It starts the stand-in backend, points the proxy setting at it, launches the
 * launcher activity that the manifest names, and plays a script of a user's actions (-Dapp.script=FILE, one a
 * line: click ID, type ID TEXT, item LISTID POSITION, back, dialog BUTTON, wait, shot FILE.png; in TEXT, {sms}
 * stands for the last verify code the backend "sent" by SMS), printing the screen after each. Run it with: mvn -q test -Dtest=AppHost -Dapp.script=FILE
 * (not named like a test, so a plain `mvn test` leaves it alone).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppHost {

    @Test
    public void run() throws Exception {
        String manifest = new String(Files.readAllBytes(Paths.get("src/main/AndroidManifest.xml")), StandardCharsets.UTF_8);
        String launcher = launcherOf(manifest);
        try {
            Class.forName(launcher);
        } catch (ClassNotFoundException e) {
            System.out.println("The app's own classes are not in the build yet: " + launcher + " is missing. Nothing to start.");
            return;
        }
        Backend backend = new Backend().start();
        try {
            Driver d = new Driver(backend);
            d.answersPhotos = true;
            d.onlyShown = true;
            String pkg = RuntimeEnvironment.getApplication().getPackageName();
            Intent start = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                    .setComponent(new ComponentName(pkg, launcher));
            d.launch(start);
            System.out.print(d.screen());
            String script = System.getProperty("app.script");
            List<String> lines = script == null || script.isEmpty() ? Collections.<String>emptyList()
                    : Files.readAllLines(Paths.get(script), StandardCharsets.UTF_8);
            for (String line : lines) {
                line = line.trim();
                if (line.isEmpty() || line.startsWith("#")) continue;
                System.out.println("> " + line);
                String[] w = line.split("\\s+", 3);
                switch (w[0]) {
                    case "click": d.click(w[1]); break;
                    case "type": d.type(w[1], w.length > 2 ? w[2].replace("{sms}", String.valueOf(backend.lastSms)) : ""); break;
                    case "item": d.item(w[1], Integer.parseInt(w[2])); break;
                    case "back": d.back(); break;
                    case "dialog": d.dialog(line.substring(7).trim()); break;
                    case "wait": d.settle(2000, 30000); break;
                    case "shot": shot(d.top(), w[1]); break;
                    case "push": d.push(line.substring(4).trim()); break;
                    case "notification": d.notification(); break;
                    case "tap": d.tap(line.substring(3).trim()); break;
                    case "technician": d.technician(w[1], w.length > 2 ? w[2] : ""); break;
                    case "menu": d.menu(Integer.parseInt(w[1])); break;
                    case "choose": d.choose(line.substring(6).trim()); break;
                    case "hold": d.hold(w[1], w.length > 2 ? Integer.parseInt(w[2]) : -1); break;
                    case "member": d.member(w[1], w.length > 2 ? w[2] : ""); break;
                    case "adviser": d.adviser(w[1], w.length > 2 ? w[2] : ""); break;
                    case "wheel": d.wheel(w[1], w[2]); break;
                    case "swipe": d.swipe(w[1]); break;
                    case "drag": d.drag(w[1], Float.parseFloat(w[2].split(" ")[0]), Float.parseFloat(w[2].split(" ")[1])); break;
                    default: throw new IllegalArgumentException("unknown action: " + line);
                }
                System.out.print(d.screen());
            }
        } finally {
            backend.stop();
        }
    }

    /** The activity whose intent filter has MAIN and LAUNCHER, with the package written out. */
    static String launcherOf(String manifest) {
        String pkg = find(manifest, "package=\"([^\"]+)\"");
        Matcher m = Pattern.compile("<activity\\b[^>]*android:name=\"([^\"]+)\"[^>]*[^/>]>(.*?)</activity>", Pattern.DOTALL).matcher(manifest);
        while (m.find()) {
            if (m.group(2).contains("android.intent.action.MAIN") && m.group(2).contains("android.intent.category.LAUNCHER")) {
                String name = m.group(1);
                return name.startsWith(".") ? pkg + name : name;
            }
        }
        throw new IllegalStateException("the manifest names no launcher activity");
    }

    private static String find(String s, String regex) {
        Matcher m = Pattern.compile(regex).matcher(s);
        if (!m.find()) throw new IllegalStateException("not found: " + regex);
        return m.group(1);
    }

    private static void shot(Activity a, String file) throws Exception {
        View root = a.getWindow().getDecorView();
        int w = root.getWidth() > 0 ? root.getWidth() : 480, h = root.getHeight() > 0 ? root.getHeight() : 800;
        root.measure(View.MeasureSpec.makeMeasureSpec(w, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(h, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, w, h);
        Bitmap b = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(b));
        try (FileOutputStream o = new FileOutputStream(file)) {
            b.compress(Bitmap.CompressFormat.PNG, 100, o);
        }
        System.out.println("SHOT " + file);
    }
}
