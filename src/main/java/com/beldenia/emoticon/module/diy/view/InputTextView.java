/*
 * Text input page of the DIY screen. compose draws the entered text onto the chosen template on a
 * worker thread, as a PNG for a still image or frame by frame for a GIF. It then hands the written
 * file's path to DiyMainFragment on the UI thread.
 */
package com.beldenia.emoticon.module.diy.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.text.TextUtils;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.beldenia.emoticon.R;
import com.beldenia.emoticon.module.diy.DiyMainFragment;
import com.beldenia.emoticon.module.diy.gif.GifFactory;
import com.beldenia.emoticon.module.diy.model.TemplateModel;
import com.missu.base.util.ToastTool;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;

public class InputTextView extends LinearLayout {

    /**
     * Static, so refresh needs no instance and every input view composes onto the same template;
     * null until refresh is called.
     */
    private static TemplateModel templateModel;

    private final TextView progress;

    public InputTextView(Context context) {
        super(context);
        setOrientation(VERTICAL);
        inflate(context, R.layout.view_input_text, this);
        final EditText inputText = (EditText) findViewById(R.id.input_text);
        progress = (TextView) findViewById(R.id.progress);
        findViewById(R.id.compose).setOnClickListener(v -> compose(inputText.getText().toString(), templateModel));
    }

    public static void refresh(TemplateModel _templateModel) {
        templateModel = _templateModel;
    }

    private void compose(final String text, final TemplateModel model) {
        // Empty text is refused before the template is checked, so the toast shows even when no
        // template is set.
        if (TextUtils.isEmpty(text)) {
            ToastTool.showToast("请输入文字");
            return;
        }
        if (model == null) {
            return;
        }
        new Thread(() -> {
            try {
                final String path;
                // The ending of the preview address picks the path: a GIF is split into frames,
                // anything else is decoded as one image.
                if (model.preview.endsWith(".gif")) {
                    ArrayList<Bitmap> bitmaps = GifFactory.gifToBitmaps(getContext(), model.preview);
                    // Null means the split failed, and nothing is posted.
                    if (bitmaps == null) {
                        return;
                    }
                    bitmaps.replaceAll(bitmap -> drawText(bitmap, text));
                    // Progress arrives off the UI thread, so each value is posted to this view.
                    path = GifFactory.bitmapsToGif(bitmaps, value -> post(() -> progress.setText(value + "%")));
                } else {
                    Bitmap bitmap;
                    try (InputStream in = new URL(model.preview).openStream()) {
                        bitmap = drawText(BitmapFactory.decodeStream(in), text);
                    }
                    new File(GifFactory.PIC_PATH).mkdirs();
                    // Named by the current time in milliseconds, so each compose writes a new
                    // file.
                    path = GifFactory.PIC_PATH + System.currentTimeMillis() + ".png";
                    try (FileOutputStream out = new FileOutputStream(path)) {
                        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
                    }
                }
                post(() -> DiyMainFragment.refreshHecheng(path));
            } catch (IOException e) {
                // ToastTool posts to the main looper, so this works from the worker thread.
                ToastTool.showToast("合成失败：" + e.getMessage());
            }
        }).start();
    }

    private static Bitmap drawText(Bitmap bitmap, String text) {
        // Draws on a mutable ARGB_8888 copy and leaves the given bitmap as it is. The text is a
        // quarter of the height, centred, with its baseline half a text size above the bottom: a
        // 200-pixel image gets 50-pixel text on y 175.
        Bitmap result = bitmap.copy(Bitmap.Config.ARGB_8888, true);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(Color.BLACK);
        paint.setTextSize(result.getHeight() / 4f);
        paint.setTextAlign(Paint.Align.CENTER);
        new Canvas(result).drawText(text, result.getWidth() / 2f, result.getHeight() - paint.getTextSize() / 2, paint);
        return result;
    }
}
