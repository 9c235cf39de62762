/*
 * Resolves an image Uri to a file path, based on its scheme and provider. File Uris give their
 * path directly. Document Uris from external storage or the media provider are mapped through
 * their document id. Other content Uris are queried for the media DATA column.
 */
package cn.zalterix.utils;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.DocumentsContract;
import android.provider.MediaStore;

/**
 * 图片工具类
 */
public class ImageUtil {

	/**
	 * 把相册选图返回的 Uri 转成文件路径；无法解析时返回 null
	 */
	public static String getPath(Context context, Uri uri) {
		if (uri == null) {
			return null;
		}
		if (ContentResolver.SCHEME_FILE.equals(uri.getScheme())) {
			return uri.getPath();
		}
		if (!ContentResolver.SCHEME_CONTENT.equals(uri.getScheme())) {
			return null;
		}
		if (Build.VERSION.SDK_INT >= 19 && DocumentsContract.isDocumentUri(context, uri)) {
			// Document ids have the form type:rest, e.g. image:42 gives type image and id 42. The
			// limit of 2 keeps any further colons in the second part.
			String[] docId = DocumentsContract.getDocumentId(uri).split(":", 2);
			if (docId.length < 2) {
				return null;
			}
			if ("com.android.externalstorage.documents".equals(uri.getAuthority())) {
				// Only the primary volume maps to a known directory; ids for other volumes return
				// null.
				return "primary".equalsIgnoreCase(docId[0])
						? Environment.getExternalStorageDirectory() + "/" + docId[1] : null;
			}
			if ("com.android.providers.media.documents".equals(uri.getAuthority())) {
				// The id part is looked up as a row _ID in the external images table, whatever
				// type the document id names.
				return queryData(context, MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
						MediaStore.Images.Media._ID + "=?", new String[]{docId[1]});
			}
			// Documents from any other provider cannot be mapped and return null.
			return null;
		}
		return queryData(context, uri, null, null);
	}

	private static String queryData(Context context, Uri uri, String selection, String[] args) {
		String[] projection = {MediaStore.Images.Media.DATA};
		Cursor cursor = null;
		try {
			cursor = context.getContentResolver().query(uri, projection, selection, args, null);
			// Takes the first row only. An empty result, a null cursor or a query error all give
			// null, and the cursor is closed in every case.
			if (cursor != null && cursor.moveToFirst()) {
				return cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA));
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return null;
	}
}
