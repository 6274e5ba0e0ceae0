/*
 * Stand-in for CompressHelper (com.nanchen.compresshelper), which no registry here serves.
 * Written from how this app calls it (db_erp_saver): new CompressHelper.Builder(ctx).setMaxWidth(..)
 * .setMaxHeight(..).setQuality(..).setFileName(..).setCompressFormat(..)
 * .setDestinationDirectoryPath(..).build().compressToFile(file).
 * Decodes the picture, scales it down (keeping its proportions) to fit max width x max height,
 * re-encodes it with the format and quality to <dir>/<fileName>.<jpg|png|webp> and returns that file.
 * Defaults: 720x960, quality 80, JPEG, the source's name, the app's cache dir.
 * A file that is not a picture, or a write failure, throws an unchecked exception.
 */
package com.nanchen.compresshelper;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class CompressHelper {
    private final Context context;
    private float maxWidth = 720f, maxHeight = 960f;
    private int quality = 80;
    private String fileName, directory;
    private Bitmap.CompressFormat format = Bitmap.CompressFormat.JPEG;

    private CompressHelper(Context context) {
        this.context = context;
    }

    public File compressToFile(File file) {
        BitmapFactory.Options opts = new BitmapFactory.Options();
        opts.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(file.getAbsolutePath(), opts);
        int w = opts.outWidth, h = opts.outHeight;
        if (w <= 0 || h <= 0) throw new IllegalArgumentException("not a picture: " + file);
        float scale = Math.min(1f, Math.min(maxWidth / w, maxHeight / h));
        int outW = Math.max(1, Math.round(w * scale)), outH = Math.max(1, Math.round(h * scale));
        int sample = 1;
        while (w / (sample * 2) >= outW && h / (sample * 2) >= outH) sample *= 2;
        opts.inJustDecodeBounds = false;
        opts.inSampleSize = sample;
        Bitmap src = BitmapFactory.decodeFile(file.getAbsolutePath(), opts);
        if (src == null) throw new IllegalArgumentException("not a picture: " + file);
        Bitmap out = src.getWidth() == outW && src.getHeight() == outH ? src : Bitmap.createScaledBitmap(src, outW, outH, true);
        File dir = new File(directory != null ? directory : context.getCacheDir().getAbsolutePath());
        dir.mkdirs();
        String name = fileName;
        if (name == null) {
            name = file.getName();
            if (name.lastIndexOf('.') > 0) name = name.substring(0, name.lastIndexOf('.'));
        }
        String ext = format == Bitmap.CompressFormat.JPEG ? ".jpg" : format == Bitmap.CompressFormat.PNG ? ".png" : ".webp";
        File dest = new File(dir, name + ext);
        try (FileOutputStream fos = new FileOutputStream(dest)) {
            out.compress(format, quality, fos);
        } catch (IOException e) {
            throw new RuntimeException("cannot write " + dest, e);
        } finally {
            if (out != src) out.recycle();
            src.recycle();
        }
        return dest;
    }

    public static class Builder {
        private final CompressHelper helper;

        public Builder(Context context) {
            helper = new CompressHelper(context);
        }

        public Builder setMaxWidth(float maxWidth) { helper.maxWidth = maxWidth; return this; }

        public Builder setMaxHeight(float maxHeight) { helper.maxHeight = maxHeight; return this; }

        public Builder setQuality(int quality) { helper.quality = quality; return this; }

        public Builder setFileName(String fileName) { helper.fileName = fileName; return this; }

        public Builder setCompressFormat(Bitmap.CompressFormat format) { helper.format = format; return this; }

        public Builder setDestinationDirectoryPath(String path) { helper.directory = path; return this; }

        public CompressHelper build() { return helper; }
    }
}
