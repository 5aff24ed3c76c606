package com.jalleza.gpsattitude;

import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

/**
 * Starts the app under Robolectric, its host: DataScreen as the launcher opens it, fed two GPS
 * fixes. Prints the data rows and saves a picture of the screen as target/start.png. Not part of
 * the test run: mvn test -Dtest=StartApp
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp extends AppDriver {

    @Test
    public void start() throws Exception {
        fix(51.5007, -0.1246, 12.0, 5f);
        fix(51.5010, -0.1240, 13.0, 4f);
        for (int id = 1; id <= 12; id++) {
            TextView label = (TextView) ((ViewGroup) rows.getRowView(id).getParent()).getChildAt(0);
            System.out.println(label.getText() + " " + rows.getRowValue(id));
        }
        View root = screen.getWindow().getDecorView().getRootView();
        root.setDrawingCacheEnabled(true);
        try (FileOutputStream out = new FileOutputStream("target/start.png")) {
            Bitmap.createBitmap(root.getDrawingCache()).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screen saved in target/start.png");
    }
}
