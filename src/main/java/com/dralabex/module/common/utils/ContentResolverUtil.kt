/*
 * Queries the shared image store for large JPEG photos taken within a time window and turns each
 * row into an Image record. pick builds the query and owns the cursor, closing it whether the
 * query succeeds or fails, while pickFromCursor walks the rows newest first and copies each column
 * into the record. Any exception during the query or the walk yields an empty list instead of
 * propagating.
 */
package com.dralabex.module.common.utils

import android.content.ContentResolver
import android.content.Context
import android.database.Cursor
import android.provider.MediaStore
import com.dralabex.module.common.log.LogUtils

object ContentResolverUtil {

    /**
     * Size floor in bytes, 500 * 1024 = 512000; the query keeps only images strictly larger than
     * this.
     */
    const val MIN_SIZE = 500 * 1024  // 0.5M
    const val MIN_HEIGHT = 1500
    const val MIN_WIDTH = 1500

    fun pick(context: Context, start: Long, end: Long): List<Image> {
        val contentResolver: ContentResolver = context.contentResolver
        var cursor: Cursor? = null
        try {

            val sortOrder = "${MediaStore.Images.Media.DATE_TAKEN} DESC "

            val projection = arrayOf(MediaStore.Images.Media.DATA,
                    MediaStore.Images.Media.DATE_TAKEN,
                    MediaStore.Images.ImageColumns.LATITUDE,
                    MediaStore.Images.ImageColumns.LONGITUDE,
                    MediaStore.Images.Media.HEIGHT,
                    MediaStore.Images.Media.WIDTH,
                    MediaStore.Images.Media.SIZE
            )

            // Both time bounds are exclusive, and a picture passes the pixel check if either side
            // exceeds 1500, so 2000 by 1000 qualifies.
            val selection = "${MediaStore.Images.Media.DATE_TAKEN} < ? and " +
                    "${MediaStore.Images.Media.DATE_TAKEN} > ? and " +
                    "${MediaStore.Images.Media.MIME_TYPE} = 'image/jpeg' " +
                    "and (${MediaStore.Images.Media.HEIGHT} > $MIN_HEIGHT or ${MediaStore.Images.Media.WIDTH} > $MIN_WIDTH) " +
                    "and ${MediaStore.Images.Media.SIZE} > $MIN_SIZE"


            // The order matches the placeholders: end binds to the upper bound and start to the
            // lower, so start 1000 and end 2000 keep dates 1001 to 1999.
            val selectionArgs = arrayOf(end.toString(), start.toString())

            cursor = contentResolver.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                    projection, selection, selectionArgs, sortOrder)

            return pickFromCursor(cursor)
        } catch (e: Exception) {
            LogUtils.e("ContentResolverUtil", "pick error ")
            return emptyList()
        } finally {
            cursor?.close()
        }
    }

    private fun pickFromCursor(cursor: Cursor?): List<Image> {
        if (cursor == null) {
            return emptyList()
        }
        val images = mutableListOf<Image>()

        cursor.moveToFirst()
        while (!cursor.isAfterLast) {

            val path = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.DATA))
            // The match ignores case, so any path containing Screenshot or SCREENSHOT is dropped.
            if (!path.contains("screenshot", true)) {
                val image = Image(path)
                image.date = cursor.getLong(cursor.getColumnIndex(MediaStore.Images.Media.DATE_TAKEN))
                image.lat = cursor.getDouble(cursor.getColumnIndex(MediaStore.Images.ImageColumns.LATITUDE))
                image.lng = cursor.getDouble(cursor.getColumnIndex(MediaStore.Images.ImageColumns.LONGITUDE))
                image.size = cursor.getLong(cursor.getColumnIndex(MediaStore.Images.Media.SIZE))
                image.width = cursor.getInt(cursor.getColumnIndex(MediaStore.Images.Media.WIDTH))
                image.height = cursor.getInt(cursor.getColumnIndex(MediaStore.Images.Media.HEIGHT))
                images.add(image)
            }
            cursor.moveToNext()
        }
        return images
    }
}
