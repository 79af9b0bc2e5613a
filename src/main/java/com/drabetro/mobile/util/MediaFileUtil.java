/*
 * Image, video and file helpers built around a mobile folder on external storage. A URL cache
 * lives in mobile/home: saveStreamToHome, downloadToCache, getCachedFilePath and deleteCachedFile
 * all name entries through cachedFileName (the MD5 of the URL plus the URL's extension), so each
 * URL maps to one file that is written once and reused afterwards. The other helpers read
 * MediaStore thumbnails, scale, round or convert bitmaps, decode large images with power-of-two
 * sampling, fetch images over HTTP, check a file's image type from its first bytes, and measure
 * sizes in megabytes.
 */
package com.drabetro.mobile.util;

import android.app.Activity;
import android.content.ContentResolver;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;

import com.drabetro.mobile.model.CoverImage;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import com.drabetro.mobile.group.Md5Util;

public class MediaFileUtil {
	public static float roundToOneDecimal(float currentStorageSize) {
		// The float's exact binary value is rounded half-up to one decimal. 1.26f becomes 1.3, but
		// 2.35f, which is stored just below 2.35, becomes 2.3.
		BigDecimal decimal = new BigDecimal(currentStorageSize);
		return decimal.setScale(1, BigDecimal.ROUND_HALF_UP).floatValue();
	}

	public static Bitmap getImageThumbnail(Activity activity, String path) {
		Bitmap bitmap = null;

		// --查询用到SQL语句，用于实时查找根据正确的名称及地址查找到图片的缩略图像--
		int num = 0;
		// Two steps: find the image's _ID by exact DATA path, then find the thumbnail row whose
		// IMAGE_ID matches it. Returns null if either step finds nothing.
		ContentResolver cr = activity.getContentResolver();
		String[] stringArr = { MediaStore.Images.Media._ID };
		Cursor cursor = cr.query(
				MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
				stringArr,
				MediaStore.Images.Media.DATA + "=?",
				new String[] { String.valueOf(path) },
				null);
		if (cursor.moveToFirst()) {
			int index = cursor.getColumnIndex(MediaStore.Images.Media._ID);
			num = cursor.getInt(index);
		}

		cursor.close();

		// A zero _ID means no matching image row was found.
		if (num < 1) {
			return bitmap;
		}

		ContentResolver crThumb = activity.getContentResolver();
		String[] stringArrThumb = { MediaStore.Images.Thumbnails._ID,
				MediaStore.Images.Thumbnails.IMAGE_ID,
				MediaStore.Images.Thumbnails.DATA };
		Cursor cursorThumb = crThumb.query(
				MediaStore.Images.Thumbnails.EXTERNAL_CONTENT_URI,
				stringArrThumb,
				MediaStore.Images.Thumbnails.IMAGE_ID + "=" + num,
				null,
				null);
		String thumbPath = null;
		if (cursorThumb.moveToFirst()) {
			thumbPath = cursorThumb.getString(cursorThumb.getColumnIndex(MediaStore.Images.Thumbnails.DATA));
		}

		if (trimOrEmpty(thumbPath).equals("")) {
			return bitmap;
		}

		cursorThumb.close();

		Bitmap orgBitmap = BitmapFactory.decodeFile(thumbPath);
		if (orgBitmap != null) {
			// Forced to 120x120 whatever the source aspect ratio, so non-square thumbnails are
			// stretched.
			bitmap = Bitmap.createScaledBitmap(orgBitmap, 120, 120, true);
			// 低版本系统需手动回收原图
			if (Integer.parseInt(Build.VERSION.SDK) < Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
				orgBitmap.recycle();
			}
		}

		return bitmap;
	}

	public static Bitmap shrinkTo20(Bitmap orgBitmap) {
		Bitmap bitmap = null;
		// Stretches to exactly 20x20. Example: 200x100 gives scale factors 0.1 and 0.2. Below API
		// 14 the input is recycled, so the caller must not use it afterwards there.
		int width = orgBitmap.getWidth();
		int height = orgBitmap.getHeight();
		// 设置想要的大小
		int newHeight = 20;
		int newWidth = 20;
		// 计算缩放比例
		float scaleWidth = ((float) newWidth) / width;
		float scaleHeight = ((float) newHeight) / height;
		// 取得想要缩放的matrix参数
		Matrix matrix = new Matrix();
		matrix.postScale(scaleWidth, scaleHeight);
		// 得到新的图片
		bitmap = Bitmap.createBitmap(orgBitmap, 0, 0, width, height,matrix, true);
		// 低版本系统需手动回收原图
		if (Integer.parseInt(Build.VERSION.SDK) < Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
			orgBitmap.recycle();
		}

		return bitmap;
	}

	/**
	 * 将图片裁剪成圆角
	 * 
	 * @param roundPx 圆角大小
	 */
	public static Bitmap toRoundedCorners(Bitmap orgBitmap, int roundPx) {
		// Paints an opaque rounded rectangle, then draws the source with SRC_IN so that only
		// pixels inside the rectangle survive. Corners stay transparent from the drawARGB clear.
		// The paint color matters only for its full alpha.
		Bitmap output = Bitmap.createBitmap(orgBitmap.getWidth(), orgBitmap.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(output);
		final int color = 0xff424242;
		final Paint paint = new Paint();
		final Rect rect = new Rect(0, 0, orgBitmap.getWidth(),orgBitmap.getHeight());
		final RectF rectF = new RectF(rect);
		final float roundPx_ = roundPx;

		paint.setAntiAlias(true);
		canvas.drawARGB(0, 0, 0, 0);
		paint.setColor(color);
		canvas.drawRoundRect(rectF, roundPx_, roundPx_, paint);

		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		canvas.drawBitmap(orgBitmap, rect, rect, paint);

		return output;
	}
	
	/**
	 * drawable转bitmap
	 */
	public static Bitmap drawableToBitmap(Drawable drawable) {
		// Sized to the drawable's intrinsic size. Opaque drawables use RGB_565 and all others
		// ARGB_8888, so transparency is kept. A drawable with no intrinsic size reports -1, which
		// createBitmap rejects.
		Bitmap bitmap = Bitmap
				.createBitmap(drawable.getIntrinsicWidth(), drawable
						.getIntrinsicHeight(), drawable.getOpacity() != PixelFormat.OPAQUE ? Bitmap.Config.ARGB_8888
						: Bitmap.Config.RGB_565);
		Canvas canvas = new Canvas(bitmap);
		drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable
				.getIntrinsicHeight());
		drawable.draw(canvas);
		return bitmap;
	}
	
	/**
	 * 加载高分辩率图片
	 */
	public static Bitmap decodeSampledBitmap(File file) {
        Bitmap bitmap = null;
        // Returns null for a missing file or a file that isImageFile does not recognize.
        if (!AppUtils.fileExists(file.getAbsolutePath())) {
            return bitmap;
        }
        
		BitmapFactory.Options options = new BitmapFactory.Options();
		// This first decode only fills outWidth and outHeight; no pixels are allocated.
		options.inJustDecodeBounds = true;
		// 不是图片，不做处理
        if (!isImageFile(file.getPath())) {
        	return bitmap;
        }
		BitmapFactory.decodeFile(file.getPath(),options);
			
		int reqWidth = 1024;
		int reqHeight = 1024;
		// Calculate inSampleSize, retrying with a larger one while decoding fails, until the image
		// would shrink to nothing
		int sampleSize = 0;
		// sampleSize is a power-of-two exponent. Example: for 3000x2000, shifts 0 and 1 leave a
		// side above 1024, and shift 2 gives 750x500, so inSampleSize is 4. If that decode returns
		// null, 8, 16 and so on are tried until both shifted sides reach 0.
		while ((options.outWidth >> sampleSize) > 0 || (options.outHeight >> sampleSize) > 0) {
			if ((options.outWidth >> sampleSize) <= reqWidth && (options.outHeight >> sampleSize) <= reqHeight) {
				options.inSampleSize = (int) Math.pow(2, sampleSize);
				options.inJustDecodeBounds = false;
				bitmap = null;
				try {
					bitmap = BitmapFactory.decodeFile(file.getPath(),options);
				} catch(Exception e) {
					
				}
				if (bitmap != null) {
					return bitmap;
				}
			}
			sampleSize ++;
		}
		return bitmap;
	}
	
	public static CoverImage saveStreamToHome(String url, InputStream in) throws IOException {
		// Writes the stream only if no cache file exists yet. Either way the result carries the
		// URL, absolute path and file Uri. The input stream is not closed here.
		CoverImage bean = new CoverImage();
		String dir = Environment.getExternalStorageDirectory().getPath() + "/mobile/home";
		File dirFile = new File(dir);
		if (!dirFile.exists()) {
			dirFile.mkdirs();
		}
		String md5_file = cachedFileName(url);
		File file = new File(dirFile,md5_file);
		if (!file.exists()) {
			OutputStream os = new FileOutputStream(file);
			
			byte[] buf = new byte[1024];
			int n;
			try {
				while ((n = in.read(buf)) != -1) {
					os.write(buf, 0, n);
				}
			} catch (IOException e) {
				// a partial file would be taken for the cached one later
				os.close();
				file.delete();
				throw e;
			}
			os.close();
			bean.setUrl(url);
			bean.setPath(file.getAbsolutePath());
			bean.setUri(Uri.fromFile(file));
		} else {
			bean.setUrl(url);
			bean.setPath(file.getAbsolutePath());
			bean.setUri(Uri.fromFile(file));
		}
		return bean;
	}
	
	public static String getCachePath(String fileName) throws FileNotFoundException {
		// Throws FileNotFoundException when external storage is not mounted. Otherwise it creates
		// the root folder and appends fileName directly: "a.jpg" gives <root>/mobile/a.jpg.
		String result = "";

		if (AppUtils.isEmpty(MediaFileUtil.getRootPath())) {
			throw new FileNotFoundException("sdcard");
		}

		File file = new File(MediaFileUtil.getRootPath());
		if (!file.exists()) {
			file.mkdirs();
		}

		result = MediaFileUtil.getRootPath() + fileName;

		return result;
	}	
	
	public static String saveBitmap(String name, Bitmap bm) throws FileNotFoundException {  		
        // Returns a status message instead of throwing when compression fails. An existing file is
        // never overwritten, and a null bitmap yields the failure message.
        String dir = Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState()) ? Environment.getExternalStorageDirectory().toString() : null;
        File f = new File(dir + "/mobile/home");
    	if (!f.exists()) {
    		f.mkdirs();
    	}
        
        String path = dir + "/mobile/home/" + name;
        f = new File(path);
        String msg = "";
        if (f.exists()) {
        	msg = "文件已经存在" + f.getAbsolutePath();
        } else if (bm == null) {
        	msg = "保存失败";
        } else {
        	BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(f));
        	// JPEG at quality 100.
        	boolean flag = bm.compress(Bitmap.CompressFormat.JPEG,100,bos);
        	try {
				bos.flush();
			} catch (IOException e) {
				e.printStackTrace();
			}
        	try {
				bos.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
        	
        	if (flag) {
        		msg = "保存成功：" + f.getAbsolutePath();
            } else {
            	msg = "保存失败";
            }
        }
        
        return msg;
    }      
	
	private static void copyStream(InputStream in, OutputStream out) throws IOException {
		// Closes both streams once the input reaches its end, so callers must not reuse them.
		byte buf[] = new byte[1024];
		int len;

		while ((len = in.read(buf)) != -1)
			out.write(buf, 0, len);
		
		in.close();
		out.close();
	}	
	
	public static boolean isSdCardMounted() {
		String status = Environment.getExternalStorageState();
		return status.equals(Environment.MEDIA_MOUNTED);
	}	
	
	public static float getFolderSize(File file) {
		// Sums file lengths in bytes, recursing into subfolders. listFiles returns null for a path
		// that is not a readable directory, which makes the loop throw NullPointerException;
		// getFileSizeMb catches exceptions around its call.
		float size = 0;
		File[] fileList = file.listFiles();
		for (File element : fileList) {
			if (element.isDirectory()) {
				size = size + getFolderSize(element);
			} else {
				size = size + element.length();
			}
		}
		return size;
	}
	
	/**
	 * 获得视频截图
	 */
	public static Bitmap getVideoThumbnail(Activity activity,String path) {
		// Looks up the video's _ID by exact DATA path and asks MediaStore for a MICRO_KIND
		// thumbnail. Returns null when no row matches.
		Bitmap bitmap = null;
		ContentResolver cr = activity.getContentResolver();
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inDither = false;
		options.inPreferredConfig = Bitmap.Config.ARGB_8888;

		// --查询用到SQL语句，用于实时查找根据正确的名称及地址查找到图片的缩略图像--
		String where = MediaStore.Video.Media.DATA + " = ?";
		Cursor cursor = cr.query(
				MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
				new String[] { MediaStore.Video.Media._ID },
				where, new String[] { String.valueOf(path) }, null);
		
		if (cursor == null || cursor.getCount() == 0) {
			return bitmap;
		}
		
		cursor.moveToFirst();

		String id = cursor.getString(cursor.getColumnIndex(MediaStore.Video.Media._ID));
		if (id != null) {
			cursor.close();
			// 获取缩略图
			bitmap = MediaStore.Video.Thumbnails.getThumbnail(cr, Long.parseLong(id), MediaStore.Video.Thumbnails.MICRO_KIND, options);
		}
		  
		return bitmap;
	}
	
	/**
	 * 获得离线路径
	 */
	public static String getOfflinePath() {
		// Returns "" when storage is not mounted. getRootPath ends with "/", so this creates and
		// returns <root>/mobile/offline.
		String result = "";

		if (AppUtils.isEmpty(MediaFileUtil.getRootPath())) {
			return result;
		}

		File file = new File(MediaFileUtil.getRootPath() + "offline");
		if (!file.exists()) {
			file.mkdirs();
		}

		result = file.getAbsolutePath();

		return result;
	}	
	
	public static void deleteCachedFile(String url) {
		// Uses the same naming as the cache writers, so this removes that URL's cached entry. It
		// creates the folder even when there is nothing to delete.
		String dir = Environment.getExternalStorageDirectory().getPath() + "/mobile/home";
		File dirFile = new File(dir);
		if (!dirFile.exists()) {
			dirFile.mkdirs();
		}
		String md5_file = cachedFileName(url);
		File file = new File(dirFile,md5_file);
		if (file.exists()) {
			file.delete();
		}
	}	

    /**
     * 从URL直接生成 Drawable
     * @param url  给定图片url
     * */
    public static Drawable loadDrawableFromUrl(String url) {
    		// Returns null for a bad URL, a failed fetch, or an OutOfMemoryError while decoding.
    		InputStream is = null;
    		Drawable drawable = null;
    		URL geturl;
    		try {
				geturl = new URL(url);
				is = (InputStream) geturl.getContent();
			} catch (Exception e1) {
				e1.printStackTrace(); 
			}
		try {
			if (is != null) {
				drawable = Drawable.createFromStream(is, "src");
			}
		} catch (OutOfMemoryError e) {
		}
		return drawable;
   }
	
	/**
	 * 获得外存根目录
	 */
	public static String getRootPath() {
		// The trailing "/" lets callers append names directly.
		String result = "";

		// sdcard未加载时返回空字符串
		if (Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED))
			result = Environment.getExternalStorageDirectory().toString()
					+ "/mobile/";

		return result;
	}	
	
	public static String getCachedFilePath(String url) {
		// Only computes the path; the file may not exist.
		String filePath = "";
		String dir = Environment.getExternalStorageDirectory().getPath() + "/mobile/home";
		File dirFile = new File(dir);
		if (!dirFile.exists()) {
			dirFile.mkdirs();
		}
		String md5_file = cachedFileName(url);
		filePath = dirFile.getAbsolutePath() + "/" + md5_file;
		return filePath;
	}
	
	public static CoverImage downloadToCache(String url) throws IOException {
		// Returns null for any response other than 200. The download goes to a "temp"-suffixed
		// file that is renamed afterwards, so the cache name appears only once the copy has
		// finished.
		CoverImage bean = new CoverImage();
		
		String dir = Environment.getExternalStorageDirectory().getPath() + "/mobile/home";
		File dirFile = new File(dir);
		if (!dirFile.exists()) {
			dirFile.mkdirs();
		}
		String md5_file = cachedFileName(url);
		File file = new File(dirFile,md5_file);
		if (!file.exists()) {
			String temp = md5_file + "temp";
			File tempFile = new File(dirFile, temp);

			HttpURLConnection con = (HttpURLConnection) new URL(url).openConnection();

			// Five-second connect timeout.
			con.setConnectTimeout(5 * 1000);
			con.setRequestMethod("GET");

			if (con.getResponseCode() == 200) {
				InputStream is = con.getInputStream();
				OutputStream os = new FileOutputStream(tempFile);
				copyStream(is, os);
				tempFile.renameTo(file);
				bean.setUrl(url);
				bean.setPath(file.getAbsolutePath());
				bean.setUri(Uri.fromFile(file));
			} else {
				return null;
			}
		} else {
			bean.setUrl(url);
			bean.setPath(file.getAbsolutePath());
			bean.setUri(Uri.fromFile(file));
		}
		return bean;
	}
	
	public static float getFileSizeMb(String strFile) {
		// Converts bytes to megabytes with one decimal, for example 1572864 bytes gives 1.5. A
		// missing file has length 0 and gives 0.0.
		float size = 0;

		File file = new File(strFile);
		if (file.isDirectory()) {
			try {
				size = getFolderSize(new File(strFile));
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else {
			size = file.length();
		}

		BigDecimal decimal = new BigDecimal(size / 1024 / 1024);
		size = decimal.setScale(1, BigDecimal.ROUND_HALF_UP).floatValue();

		return size;
	}

	private static String cachedFileName(String url) {
		String ext = url.substring(url.lastIndexOf("."));
		ext = ext.replace('/', '_').replace('\\', '_');
		return Md5Util.md5(url) + ext;
	}

	// 如果String为null或者为空，则返回空字符串；否则返回String字符串
	public static String trimOrEmpty(String text) {
		if (text == null || text.trim().equals("")) {
			return "";
		} else {
			return text.trim();
		}
	}
	
	public static Bitmap downloadBitmap(String pathString) {
		// Returns null for a malformed URL, an I/O failure, or a stream BitmapFactory cannot
		// decode.
		URL url = null;
		try {
			url = new URL(pathString);
		} catch (MalformedURLException e) {
			e.printStackTrace();
			return null;
		}

		Bitmap bitmap = null;
		try {
			HttpURLConnection conn = (HttpURLConnection) url.openConnection();
			conn.setDoInput(true);
			conn.connect();
			InputStream is = conn.getInputStream();
			bitmap = BitmapFactory.decodeStream(is);
			is.close();
		} catch (IOException e) {
			e.printStackTrace();
		}

		return bitmap;
	}
	
    /**
     * 判断文件是否是image
     */
    public static boolean isImageFile(String fileName)
    {
        // The decimal values of the first two bytes are concatenated and compared with the cases
        // below. Example: bytes 137 and 80 give "13780", which is the png case. An empty or
        // missing file returns false.
        boolean flag = false;
        FileInputStream is = null;
        try {
            is = new FileInputStream(fileName);
            byte[] b = new byte[2];
            String fileType = "";
            if (is.read(b) != -1) {
                for (int i = 0; i < b.length; i++) {
                    int v = b[i] & 0xFF;
                    String hv = Integer.toString(v);
                    fileType += hv;
                }
                switch (Integer.parseInt(fileType)) {
                    case 255216:
                        fileType = "jpg";
                        flag = true;
                        break;
                    case 13780:
                        fileType = "png";
                        flag = true;
                        break;
                    case 7173:
                        fileType = "gif";
                        flag = true;
                        break;
                    case 6677:
                        fileType = "bmp";
                        flag = true;
                        break;
                    case 7790:
                        flag = false;
                        fileType = "exe";
                        break;
                    case 7784:
                        flag = false;
                        fileType = "midi";
                        break;
                    case 8297:
                        flag = false;
                        fileType = "rar";
                        break;
                    case 8075:
                        flag = false;
                        fileType = "zip";
                        break;
                    default:
                        flag = false;
                        fileType = "unknown type: " + fileType;
                }
            } else {
                flag = false;
                fileType = "";
            }
            System.out.println(fileType + String.valueOf(flag));
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return flag;
    }
}
