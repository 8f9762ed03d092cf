/*
 * Activity that decodes the picture named by the launching intent, shows it, and on the OK button
 * writes two JPEG crops and returns their paths. Cancel, a failed decode or a failed save finishes
 * without setting RESULT_OK. Each lifecycle method wraps its super call between MobileDispatcher
 * enter and insert calls.
 */
package com.selnomex.picture;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.ixnodor.agent.app.mobile.events.MobileDispatcher;
import com.zendarel.yiyue.R;
import com.selnomex.constant.Globals;

import java.io.File;
import java.io.FileOutputStream;

/**
 * 裁剪头像: shows the picture of extra "image-path" and, on confirm, cuts its centre to
 * aspectX:aspectY ("image-path" of the result) and a centre square scaled to outputX x outputY
 * ("icon-path" of the result), both saved under Globals.CACHED_PATH.
 */
public class ClipPictureActivity extends Activity implements View.OnClickListener {

    private Bitmap source;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        MobileDispatcher.enterActivityLifeCycleMethod(this);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_clip_picture);
        // decodeFile gives null for a missing or unreadable file; onClick then skips cropping and
        // just finishes.
        source = BitmapFactory.decodeFile(getIntent().getStringExtra("image-path"));
        ((ImageView) findViewById(R.id.iv_clip_picture)).setImageBitmap(source);
        findViewById(R.id.btn_clip_ok).setOnClickListener(this);
        findViewById(R.id.btn_clip_cancel).setOnClickListener(this);
        MobileDispatcher.insertActivityLifeCycleMethod(this, false, "onCreate");
    }

    @Override
    public void onStart() {
        MobileDispatcher.enterActivityLifeCycleMethod(this);
        super.onStart();
        MobileDispatcher.insertActivityLifeCycleMethod(this, false, "onStart");
    }

    @Override
    public void onStop() {
        MobileDispatcher.enterActivityLifeCycleMethod(this);
        super.onStop();
        MobileDispatcher.insertActivityLifeCycleMethod(this, false, "onStop");
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_clip_ok && source != null) {
            Intent intent = getIntent();
            int w = source.getWidth(), h = source.getHeight();
            int ax = intent.getIntExtra("aspectX", 1), ay = intent.getIntExtra("aspectY", 1);
            // Largest centred area of ratio ax:ay, with integer division. For a 400x300 picture at
            // 1:1, cw = min(400, 300) = 300 and ch = min(300, 400) = 300; at 16:9, cw = min(400,
            // 533) = 400 and ch = min(300, 225) = 225.
            int cw = Math.min(w, h * ax / ay), ch = Math.min(h, w * ay / ax);
            // Offsets centre the crop: for 400x300 at 1:1 the left edge is (400 - 300) / 2 = 50
            // and the top is 0.
            Bitmap image = Bitmap.createBitmap(source, (w - cw) / 2, (h - ch) / 2, cw, ch);
            // The icon always starts from the largest centred square, then scales to outputX by
            // outputY, which default to the square's own side.
            int side = Math.min(w, h);
            Bitmap icon = Bitmap.createScaledBitmap(Bitmap.createBitmap(source, (w - side) / 2, (h - side) / 2, side, side),
                    intent.getIntExtra("outputX", side), intent.getIntExtra("outputY", side), true);
            String imagePath = save(image, "clip_image.jpg"), iconPath = save(icon, "clip_icon.jpg");
            // The result is set only when both files were written; otherwise finish below returns
            // without RESULT_OK.
            if (imagePath != null && iconPath != null) {
                setResult(RESULT_OK, new Intent().putExtra("image-path", imagePath).putExtra("icon-path", iconPath));
            }
        }
        finish();
    }

    /**
     * Writes to a fixed name in the cache directory, overwriting the previous file, and returns
     * null if opening or writing throws.
     */
    private String save(Bitmap bitmap, String name) {
        File file = new File(Globals.CACHED_PATH, name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
            return file.getAbsolutePath();
        } catch (Exception e) {
            return null;
        }
    }
}
