package cn.albenia.assistant.plugins.httpserver.api;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;

import cn.albenia.assistant.plugins.httpserver.data.GalleryList;
import cn.albenia.assistant.plugins.httpserver.data.Image;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * 从媒体库读取相册和图片
 */
public class ToolListAlbum {
    private static final String[] PROJECTION = {MediaStore.Images.Media._ID, MediaStore.Images.Media.DATA,
            MediaStore.Images.Media.DISPLAY_NAME, MediaStore.Images.Media.DATE_ADDED,
            MediaStore.Images.Media.BUCKET_DISPLAY_NAME};

    //sort为0时新的在前，否则旧的在前
    private static Cursor query(Context context, String gallery, int sort) {
        String selection = null;
        String[] args = null;
        if (!TextUtils.isEmpty(gallery)) {
            selection = MediaStore.Images.Media.BUCKET_DISPLAY_NAME + "=?";
            args = new String[]{gallery};
        }
        return context.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, PROJECTION,
                selection, args, MediaStore.Images.Media.DATE_ADDED + (sort == 0 ? " DESC" : " ASC"));
    }

    //文件已不存在的记录返回null
    private static Image readImage(Cursor cursor) {
        String path = cursor.getString(1);
        if (path == null || !new File(path).isFile()) {
            return null;
        }
        return new Image(cursor.getInt(0), path, cursor.getString(2), cursor.getLong(3));
    }

    //相册列表，封面为最新的一张
    public static List<GalleryList> getGalleryList(Context context) {
        Map<String, GalleryList> galleries = new LinkedHashMap<String, GalleryList>();
        Cursor cursor = query(context, null, 0);
        if (cursor == null) {
            return new ArrayList<GalleryList>();
        }
        while (cursor.moveToNext()) {
            Image image = readImage(cursor);
            if (image == null) {
                continue;
            }
            String name = cursor.getString(4);
            GalleryList gallery = galleries.get(name);
            if (gallery == null) {
                gallery = new GalleryList(name, image);
                galleries.put(name, gallery);
            }
            gallery.addImage();
        }
        cursor.close();
        return new ArrayList<GalleryList>(galleries.values());
    }

    public static boolean canParseInt(String str) {
        try {
            Integer.parseInt(str);
            return true;
        } catch (NumberFormatException e) {
            return false;
        }
    }

    //从第skip条起取count张图片放入images，返回其间跳过的无效记录数
    public static int getImagesMsg(Context context, String gallery, int sort, int skip, int count, List<Image> images) {
        int errorCount = 0;
        Cursor cursor = query(context, gallery, sort);
        if (cursor == null) {
            return 0;
        }
        if (cursor.moveToPosition(skip)) {
            do {
                Image image = readImage(cursor);
                if (image == null) {
                    errorCount++;
                } else {
                    images.add(image);
                }
            } while (images.size() < count && cursor.moveToNext());
        }
        cursor.close();
        return errorCount;
    }

    //SD卡内的文件；SD卡外的路径（如应用私有数据）按文件不存在处理
    public static File storageFile(String path) throws FileNotFoundException {
        File file = new File(path);
        try {
            if (file.getCanonicalPath().startsWith(Environment.getExternalStorageDirectory().getCanonicalPath() + File.separator)) {
                return file;
            }
        } catch (IOException e) {
        }
        throw new FileNotFoundException(path);
    }

    private static Bitmap decode(String path, BitmapFactory.Options options) throws IOException {
        InputStream in = new FileInputStream(storageFile(path));
        try {
            return BitmapFactory.decodeStream(in, null, options);
        } finally {
            in.close();
        }
    }

    //按宽度缩放后的JPEG缩略图，无法解码时返回null
    public static InputStream getImageThumbnail(int id, String path, int width, Context context) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        Bitmap bitmap;
        try {
            decode(path, options);
            if (options.outWidth <= 0 || width <= 0) {
                return null;
            }
            options.inSampleSize = Math.max(1, options.outWidth / width);
            options.inJustDecodeBounds = false;
            bitmap = decode(path, options);
        } catch (IOException e) {
            return null;
        }
        if (bitmap == null) {
            return null;
        }
        if (bitmap.getWidth() > width) {
            bitmap = Bitmap.createScaledBitmap(bitmap, width, Math.max(1, bitmap.getHeight() * width / bitmap.getWidth()), true);
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 80, out);
        return new ByteArrayInputStream(out.toByteArray());
    }

    //把多个文件打包到zipPath，baseDir为存放压缩包的目录；不同相册里的同名文件加序号区分
    public static void writeZip(List<String> paths, String zipPath, String baseDir) throws IOException {
        new File(baseDir).mkdirs();
        ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(zipPath));
        try {
            byte[] buffer = new byte[8192];
            Set<String> names = new HashSet<String>();
            for (String path : paths) {
                File file = storageFile(path);
                String name = file.getName();
                for (int i = 1; !names.add(name); i++) {
                    name = i + "_" + file.getName();
                }
                zip.putNextEntry(new ZipEntry(name));
                InputStream in = new FileInputStream(file);
                try {
                    int count;
                    while ((count = in.read(buffer)) != -1) {
                        zip.write(buffer, 0, count);
                    }
                } finally {
                    in.close();
                }
                zip.closeEntry();
            }
        } finally {
            zip.close();
        }
    }
}
