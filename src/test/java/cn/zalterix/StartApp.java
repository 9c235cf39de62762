package cn.zalterix;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.TextView;

import java.io.FileOutputStream;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import cn.zalterix.activity.MainActivity;

/**
 * The start example (README): the server stand-in in-process, MainActivity launched as the host does,
 * a screenshot of the first screen in target/start-screen.png and its visible texts printed.
 * Run with: mvn -q test -Dtest=StartApp
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartApp extends AppTest {

    @Test
    public void start() throws Exception {
        MainActivity main = start(MainActivity.class, null);
        View root = main.getWindow().getDecorView();
        TextView shop = root.findViewById(R.id.item_name_Tv);
        // shop is null when the layout lacks the view, and then the wait never ends.
        waitUntil("the home page", () -> shop != null && shop.isShown() && shop.getText().length() > 0);
        // A real sleep, since images arrive on other threads. The wait after it lets their results
        // reach the views.
        Thread.sleep(500);
        waitUntil("images", () -> true);
        // The qualifiers give 360x640 dp at xhdpi (2x), so the bitmap is 720x1280 px.
        Bitmap bmp = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bmp));
        try (FileOutputStream out = new FileOutputStream("target/start-screen.png")) {
            bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("---- " + main.getClass().getSimpleName() + " (screenshot: target/start-screen.png)");
        System.out.print(texts(root));
    }
}
