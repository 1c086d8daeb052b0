/*
 * Implements the EasyPhotos image-engine interface with Glide loads and adds static helpers for
 * picture handling. These helpers launch a UCrop crop inside MyUCropActivity, and compress a
 * picture with Luban, storing it as Base64 in SpUtils under the key "base64". Two more turn a Uri
 * into a file path and encode a file as Base64. The compression helper returns nothing, so callers
 * read the stored string after its asynchronous callback has run. getRealFilePath and
 * imageToBase64 can be chained, since the latter takes a plain path.
 */
package com.meltatec.school.model;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Base64;
import android.widget.ImageView;

import app.util.SpUtils;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.huantansheng.easyphotos.engine.ImageEngine;
import com.meltatec.school.activity.MyUCropActivity;
import com.yalantis.ucrop.UCrop;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

import top.zibin.luban.CompressionPredicate;
import top.zibin.luban.Luban;
import top.zibin.luban.OnCompressListener;

public class GlideEngineModel implements ImageEngine {

    public static GlideEngineModel instance;


    public GlideEngineModel() {

    }

    /**
     * Creates the shared instance on the first call; the second check inside the lock stops two
     * threads racing on that first call from both creating one.
     */
    public static GlideEngineModel getInstance() {
        if (instance == null) {
            synchronized (GlideEngineModel.class) {
                if (instance == null) {
                    instance = new GlideEngineModel();
                }
            }
        }
        return instance;
    }


    /* 加载图片
     *
     * @param context   上下文
     * @param uri       图片路径uri
     * @param imageView 加载到的imageview
     */
    @Override
    public void loadPhoto(Context context, Uri uri, ImageView imageView) {
        // The loaded picture fades in with a crossfade instead of replacing the old content at
        // once.
        Glide.with(context)
                .load(uri)
                .transition(DrawableTransitionOptions.withCrossFade())
                .into(imageView);
    }

    /**
     * 加载gif动图
     *
     * @param context
     * @param uri
     * @param imageView
     */
    @Override
    public void loadGif(Context context, Uri uri, ImageView imageView) {
        Glide.with(context)
                .asGif()
                .load(uri)
                .transition(DrawableTransitionOptions.withCrossFade())
                .into(imageView);
    }

    @Override
    public void loadGifAsBitmap(Context context, Uri resource, ImageView imageView) {
        // Only a still bitmap is loaded, so a GIF shows its first frame without animating.
        Glide.with(context)
                .asBitmap()
                .load(resource)
                .into(imageView);
    }

    @Override
    public Bitmap getCacheBitmap(Context context, Uri uri, int width, int height)
            throws Exception {
        // Blocks the calling thread until Glide decodes the bitmap at width by height; Glide
        // rejects this call on the main thread, and load failures are thrown from get().
        return Glide.with(context)
                .asBitmap()
                .load(uri)
                .submit(width, height)
                .get();
    }


    public static void beginCrop(Activity activity, Uri source) {

        // The destination is a fixed file named cropped in the cache dir, so each crop overwrites
        // the previous result.
        Uri destination = Uri.fromFile(new File(activity.getCacheDir(), "cropped"));
        // The UCrop intent is redirected to MyUCropActivity, and the result comes back to the
        // activity's onActivityResult with request code UCrop.REQUEST_CROP.
        activity.startActivityForResult(UCrop.of(source, destination).getIntent(activity).setClass(activity, MyUCropActivity.class), UCrop.REQUEST_CROP);
    }



    /**
     * 对图片进行压缩
     *
     * @param context
     * @param image
     */

    public static void LUban(Context context, String image) {

        Luban.Builder lu = Luban.with(context); //图片压缩处理
        lu.load(image);
        // Luban leaves files smaller than 100 KB uncompressed.
        lu.ignoreBy(100);
        lu.filter(new CompressionPredicate() {
            @Override
            public boolean apply(String path) {
                // Empty paths and GIFs are excluded from compression; the lower-casing makes .GIF
                // match too.
                return !(TextUtils.isEmpty(path) || path.toLowerCase().endsWith(".gif"));
            }
        });
        lu.setCompressListener(new OnCompressListener() {
            @Override
            public void onStart() {

            }

            @Override
            public void onSuccess(File file) {
                // The result is stored, not returned, and arrives asynchronously. On error the
                // stored value is cleared, so no earlier picture stands in for this one.
                SpUtils.put("base64", imageToBase64(file.getPath()));
            }

            @Override
            public void onError(Throwable e) {
                SpUtils.put("base64", "");
            }
        });
        // Compression runs in the background, so this method returns before either callback runs.
        lu.launch();
    }

    /**
     * Returns null for a null uri. A uri with no scheme or with the file scheme yields its path
     * directly, and a content uri is looked up through the media DATA column.
     */
    public static String getRealFilePath(final Context context, final Uri uri) {
        if (null == uri) return null;
        final String scheme = uri.getScheme();
        String data = null;
        if (scheme == null)
            data = uri.getPath();
        else if (ContentResolver.SCHEME_FILE.equals(scheme)) {
            data = uri.getPath();
        } else if (ContentResolver.SCHEME_CONTENT.equals(scheme)) {
            Cursor cursor = context.getContentResolver().query(uri, new String[]{MediaStore.Images.ImageColumns.DATA}, null, null, null);
            if (null != cursor) {
                if (cursor.moveToFirst()) {
                    int index = cursor.getColumnIndex(MediaStore.Images.ImageColumns.DATA);
                    if (index > -1) {
                        data = cursor.getString(index);
                    }
                }
                cursor.close();
            }
        }
        if (TextUtils.isEmpty(data) && uri != null) {

            final String uriStr = uri.toString();
            final String fileName = uriStr.substring(uriStr.lastIndexOf("/"));
            final File externalPath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
            File checkFile = new File(externalPath, fileName);
            if (!checkFile.exists()) {
                File file = new File(context.getExternalFilesDir(Environment.DIRECTORY_PICTURES), fileName);
                data = file.getAbsolutePath();
            } else {
                data = checkFile.getAbsolutePath();
            }
        }
        return data;
    }

    /**
     * Returns null for an empty path or when reading fails; the whole file is read into one buffer
     * sized by available().
     */
    public static String imageToBase64(String path) {
        if (TextUtils.isEmpty(path)) {
            return null;
        }
        String base64 = null;
        InputStream is = null;
        try {
            is = new FileInputStream(path);

            byte[] bys = new byte[is.available()];
            is.read(bys);
            // With NO_CLOSE, encodeToString behaves like DEFAULT, so the text has a line break
            // every 76 characters and ends with a newline.
            base64 = Base64.encodeToString(bys, Base64.NO_CLOSE);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return base64;
    }
}
