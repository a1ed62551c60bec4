package com.dalmerel;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;
import com.dalmerel.jdq.Main_Activity;
import java.io.File;
import java.io.FileOutputStream;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start (README): the shop stand-in, then Main_Activity under Robolectric. Prints the texts
 * on screen and writes target/screenshots/main.png. Run with: mvn -B test -Dtest=Start
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start extends ShopTestBase {

    @Test
    public void start() throws Exception {
        Main_Activity main = Robolectric.buildActivity(Main_Activity.class).setup().visible().get();
        View home = main.getSupportFragmentManager().findFragmentById(R.id.fragement_one).getView();
        ListView list = (ListView) home.findViewById(R.id.lv_main);
        idleMainUntil(() -> list.getAdapter() != null && list.getCount() > 0, 30000);
        long end = System.currentTimeMillis() + 2000; // let the images arrive
        idleMainUntil(() -> System.currentTimeMillis() > end, 5000);

        View decor = main.getWindow().getDecorView();
        System.out.println("== texts on screen ==");
        printTexts(decor);
        Bitmap bm = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bm));
        File png = new File("target/screenshots/main.png");
        png.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(png)) {
            bm.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("== screenshot: " + png.getAbsolutePath());
    }

    private static void printTexts(View v) {
        if (!v.isShown()) return;
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
            System.out.println(((TextView) v).getText());
        }
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) printTexts(g.getChildAt(i));
        }
    }
}
