package com.dalmerel;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import com.dalmerel.jdq.Main_Activity;
import java.io.File;
import java.io.FileOutputStream;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start (README): the shop stand-in, then a screen under Robolectric, started by an explicit intent as
 * Android starts it: the class that -Dscreen names, Main_Activity (the launcher) when it is not given; -Dlogin=id
 * logs that user in first, as xj_LoginActivity leaves it. Once the
 * texts on screen have stayed the same for three seconds (its replies have come), prints them and writes
 * target/screenshots/<screen's class name>.png. Run with: mvn -B test -Dtest=Start [-Dscreen=class] [-Dlogin=id]
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start extends ShopTestBase {

    @Test
    public void start() throws Exception {
        if (System.getProperty("login") != null) login(System.getProperty("login"));
        Class<? extends Activity> screen = Class.forName(System.getProperty("screen", Main_Activity.class.getName())).asSubclass(Activity.class);
        Activity a = Robolectric.buildActivity(screen, new Intent(RuntimeEnvironment.getApplication(), screen)).setup().visible().get();
        View decor = a.getWindow().getDecorView();
        String[] seen = {""};
        long[] since = {System.currentTimeMillis()};
        idleMainUntil(() -> {
            String now = texts(decor, new StringBuilder()).toString();
            if (!now.equals(seen[0])) {
                seen[0] = now;
                since[0] = System.currentTimeMillis();
            }
            return System.currentTimeMillis() - since[0] > 3000;
        }, 30000);

        System.out.println("== texts on screen ==");
        System.out.print(seen[0]);
        Bitmap bm = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bm));
        File png = new File("target/screenshots/" + screen.getSimpleName() + ".png");
        png.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(png)) {
            bm.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("== screenshot: " + png.getAbsolutePath());
    }

    private static StringBuilder texts(View v, StringBuilder out) {
        if (!v.isShown()) return out;
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
            out.append(((TextView) v).getText()).append('\n');
        }
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) texts(g.getChildAt(i), out);
        }
        return out;
    }
}
